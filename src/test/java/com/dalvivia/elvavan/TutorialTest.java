/*
 * Robolectric test of the tutorial's single button. It shows Next and then OK as the pages
 * advance, and starts nothing until the last press. That last press saves the
 * IS_TUTORIAL_COMPLETED flag, writes img_banner_sharing.png to the app's files directory, starts
 * MainActivity and finishes the tutorial.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.dalvivia.elvavan.controller.activities.TutorialActivity;
import com.dalvivia.elvavan.model.Helpers;
import com.elvavan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void nextToTheLastPageThenOkSavesTheFlagAndOpensTheMainScreen() {
        TutorialActivity activity = TestSupport.setup(TutorialActivity.class, null).get();
        Button button = activity.findViewById(R.id.btn_tutorial);

        button.performClick();
        assertEquals("Next", button.getText().toString());
        button.performClick();
        assertEquals("OK", button.getText().toString());
        // After two presses the button only changes pages: no activity has been started yet.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // No waitUntil follows this press, so the flag, the banner file, the started MainActivity
        // and the finishing state must all be in place as soon as performClick returns.
        button.performClick();
        assertTrue(Helpers.spRead("IS_TUTORIAL_COMPLETED"));
        assertTrue(new File(activity.getFilesDir(), "img_banner_sharing.png").length() > 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
