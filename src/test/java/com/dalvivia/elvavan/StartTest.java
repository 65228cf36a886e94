package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.dalvivia.elvavan.controller.activities.SplashActivity;
import com.dalvivia.elvavan.controller.activities.TutorialActivity;
import com.dalvivia.elvavan.model.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent nextScreenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensTheTutorial() {
        assertEquals(TutorialActivity.class.getName(), nextScreenAfterSplash().getComponent().getClassName());
    }

    @Test
    public void completedTutorialOpensTheMainScreen() {
        Helpers.spWrite("IS_TUTORIAL_COMPLETED", true);
        assertEquals(MainActivity.class.getName(), nextScreenAfterSplash().getComponent().getClassName());
    }
}
