/*
 * Robolectric tests of the route SplashActivity picks. With no IS_TUTORIAL_COMPLETED flag it opens
 * TutorialActivity, and with the flag set it opens MainActivity; each test reads the intent of the
 * first activity the splash screen starts.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.dalvivia.elvavan.controller.activities.SplashActivity;
import com.dalvivia.elvavan.controller.activities.TutorialActivity;
import com.dalvivia.elvavan.model.Helpers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    private Intent nextScreenAfterSplash() {
        SplashActivity splash = TestSupport.setup(SplashActivity.class, null).get();
        // The splash screen may start its next activity only later, so peek polls without taking
        // the intent, and getNextStartedActivity then takes it.
        TestSupport.waitUntil("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensTheTutorial() {
        assertEquals(TutorialActivity.class.getName(), nextScreenAfterSplash().getComponent().getClassName());
    }

    @Test
    public void completedTutorialOpensTheMainScreen() {
        // The flag is written before the splash screen is built, because the splash screen reads
        // it to pick its route.
        Helpers.spWrite("IS_TUTORIAL_COMPLETED", true);
        assertEquals(MainActivity.class.getName(), nextScreenAfterSplash().getComponent().getClassName());
    }
}
