/*
 * A Robolectric test that opens the About screen, clicks each of its link controls in turn and
 * checks the intent each click starts.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvivia.elvavan.controller.activities.AboutActivity;
import com.elvavan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void eachLinkStartsItsIntent() {
        // The screen is built with a null intent, as it would be when opened with no extras.
        AboutActivity activity = TestSupport.setup(AboutActivity.class, null).get();

        // getNextStartedActivity removes the intent it returns, so each check has to follow its
        // own click, in the same order.
        activity.findViewById(R.id.btn_share).performClick();
        // The share intent is read from EXTRA_INTENT, where a chooser carries its target, and not
        // from the started intent itself.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Free Wi-Fi hotspots on a map.\n\nhttps://www.example.com/", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btn_write_review).performClick();
        // The review, site and social links are started directly, so their data string is checked.
        assertEquals("market://details?id=com.elvavan", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.text_app_site).performClick();
        assertEquals("https://www.example.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.img_fb_url).performClick();
        assertEquals("https://www.example.com/social/facebook", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.text_mail).performClick();
        // Like share, the mail intent is wrapped, and the test checks only the first recipient
        // address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
