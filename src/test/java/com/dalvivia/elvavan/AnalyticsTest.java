/*
 * Runs the splash screen and then the About screen, clicks share, and checks that the screen view
 * and the click event appear in the log lines of the two tracker tags.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertTrue;

import com.dalvivia.elvavan.controller.activities.AboutActivity;
import com.dalvivia.elvavan.controller.activities.SplashActivity;
import com.elvavan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /**
     * All messages for the tag are joined with newlines, so one contains check searches every
     * logged line.
     */
    private static String logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void screensAndEventsReachTheTrackers() {
        TestSupport.setup(SplashActivity.class, null);
        AboutActivity about = TestSupport.setup(AboutActivity.class, null).get();
        about.findViewById(R.id.btn_share).performClick();

        String analytics = logged("GoogleAnalytics");
        // The whole log is the failure message, so a failing check prints what was actually
        // logged.
        assertTrue(analytics, analytics.contains("&cd=Экран о приложении, &t=appview"));
        assertTrue(analytics, analytics.contains("&ea=Нажатие кнопки, &ec=Экран о приложении, &el=Поделиться"));
        // The tracker line puts a tab between the event name and its label.
        assertTrue(logged("FlurryAgent").contains("event Нажатие кнопки\tПоделиться"));
    }
}
