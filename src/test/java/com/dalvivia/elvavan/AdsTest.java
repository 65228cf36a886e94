/*
 * Checks which banner the main screen puts in its bottom holder. With the values loaded after the
 * splash screen, it is the Appodeal banner. With cached values whose Appodeal key is empty, an
 * AdMob AdView takes the slot. Each test starts the local server and the app's services first.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.dalvivia.elvavan.controller.activities.SplashActivity;
import com.dalvivia.elvavan.model.GTMHolder;
import com.elvavan.R;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private HotSpotServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.runServices();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        server.stop();
    }

    /** The bottom holder of a new main screen, once a banner is in it. */
    private static RelativeLayout bottomBannerOfTheMainScreen() {
        MainActivity activity = TestSupport.setup(MainActivity.class, null).get();
        RelativeLayout bottom = activity.findViewById(R.id.bottom_banner_holder);
        // The banner is added asynchronously, so the test waits for the holder to have one child.
        // It then expects only the bottom holder to be visible and the top one to be gone.
        TestSupport.waitUntil("a banner", () -> bottom.getChildCount() == 1);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.top_banner_holder).getVisibility());
        return bottom;
    }

    @Test
    public void theContainerPutsAppodealsBannerAtTheBottom() {
        // The splash screen runs until it starts its next screen, and only then is a main screen
        // built. The AdMob test skips this step and sets the cached values itself.
        SplashActivity splash = TestSupport.setup(SplashActivity.class, null).get();
        TestSupport.waitUntil("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);

        RelativeLayout bottom = bottomBannerOfTheMainScreen();
        // Pending main-thread tasks are run before the banner's text and visibility are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Appodeal", ((TextView) bottom.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, bottom.getChildAt(0).getVisibility());
    }

    @Test
    public void admobTakesOverWhenAppodealFailsToLoad() throws Exception {
        // No live container: the holder reads its cached values, which name no Appodeal key.
        GTMHolder.getInstance().setup(null);
        // Reflection reaches the singleton's private preferences. commit writes them
        // synchronously, so they are in place before the main screen reads them.
        Field cache = GTMHolder.class.getDeclaredField("sharedPreferences");
        cache.setAccessible(true);
        ((SharedPreferences) cache.get(GTMHolder.getInstance())).edit()
                .putBoolean(GTMHolder.SHOW_MAP_VIEW_BANNER_BOTTOM, true)
                .putString(GTMHolder.APPODEAL_APP_KEY, "")
                .putString(GTMHolder.ADMOB_MAP_VIEW_KEY, "admob-map-view").commit();

        RelativeLayout bottom = bottomBannerOfTheMainScreen();
        // The first child is not an AdView until the fallback has run, so the test waits for it.
        TestSupport.waitUntil("the AdMob banner", () -> bottom.getChildAt(0) instanceof AdView);
        assertEquals("AdMob admob-map-view", ((TextView) bottom.getChildAt(0)).getText().toString());
        // A single child shows that the AdMob view takes the Appodeal banner's place instead of
        // being added beside it.
        assertEquals(1, bottom.getChildCount());
    }
}
