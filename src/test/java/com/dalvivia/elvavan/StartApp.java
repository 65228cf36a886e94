/*
 * Starts the whole app from SplashActivity with the server and services running and a GPS fix in
 * Kyiv, follows the intent the splash screen starts to whichever screen it picks, then draws that
 * screen's decor view into an ARGB bitmap and writes it as a PNG.
 */
package com.dalvivia.elvavan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvivia.elvavan.controller.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.HotSpotServer;

/**
 * The start command (see README): boots the app from its launcher screen with the hotspot server
 * stand-in running and the device near the seeded city, prints the first real screen and saves it
 * as target/screen.png. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HotSpotServer server = TestSupport.startServer();
        TestSupport.runServices();
        // Granting the permission before the splash screen starts lets the first screen ask for
        // location without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.deviceFix(TestSupport.KYIV_LAT, TestSupport.KYIV_LNG);

        Activity splash = TestSupport.setup(SplashActivity.class, null).get();
        Intent next = null;
        // There is no time limit here: the loop runs the main looper 100 ms at a time until the
        // splash screen starts its next activity.
        while (next == null) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The class comes from the intent's component, so the same code builds the tutorial or the
        // main screen, whichever the splash screen chose.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = TestSupport.setup(screen, next).get();
        // This second fix reaches the location listener that the newly built screen registered.
        TestSupport.deviceFix(TestSupport.KYIV_LAT, TestSupport.KYIV_LNG);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.out.println("First screen: " + screen.getSimpleName());

        View root = activity.getWindow().getDecorView();
        // The decor view needs a size from layout by now, since createBitmap throws on a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        TestSupport.closeAll();
        server.stop();
    }
}
