/*
 * Drives three interstitial adapter classes directly, as the ad SDK would. Each ad unit's settings
 * are added as JSON to the static AdRequests.adUnits list, and the unit's index in that list is
 * what load and show receive. Results are read back as the messages logged under the
 * AdStatusReporter tag, in order.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Intent;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdRequests;
import com.appodeal.ads.VideoActivity;
import com.appodeal.ads.adapters.FlurryInterstitialAdapter;
import com.appodeal.ads.adapters.InMobiInterstitialAdapter;
import com.appodeal.ads.adapters.MraidInterstitialAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Each adapter as the Appodeal SDK drives it: ad unit settings, getInstance, load, show. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    /**
     * This is a plain Activity built for each test and used as the context for every load and show
     * call.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // adUnits is static, so it is cleared to make the first unit of each test index 0. The log
        // is cleared so that reported() returns only this test's messages.
        AdRequests.adUnits.clear();
        ShadowLog.clear();
        activity = TestSupport.setup(Activity.class, null).get();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /**
     * It appends one unit and returns its index. The first call in a test returns 0 and the next
     * returns 1.
     */
    private static int adUnit(String settings) throws Exception {
        AdRequests.adUnits.add(new AdRequests.AdUnit(new JSONObject(settings)));
        return AdRequests.adUnits.size() - 1;
    }

    /**
     * It keeps the log's order, so the list can be compared with an expected sequence using
     * equals.
     */
    private static List<String> reported() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStatusReporter")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void flurryFailsAShowBeforeALoadThenLoadsAndShows() throws Exception {
        AdNetworkAdapter adapter = FlurryInterstitialAdapter.getInstance("flurry", new String[0]).getAdapter();
        int unit = adUnit("{\"app_key\":\"flurry-key\",\"placement_key\":\"fullscreen\"}");
        // Show is called before any load, which the expected list records as "show failed".
        adapter.show(activity, unit);
        adapter.load(activity, unit, 0);
        adapter.show(activity, unit);
        // The three messages must appear in exactly this order: the failed show, then the load,
        // then the show.
        assertEquals(List.of("show failed", "loaded flurry 0/0", "shown flurry 0"), reported());
    }

    @Test
    public void inMobiLoadsAndShowsAndRefusesABadPlacement() throws Exception {
        AdNetworkAdapter adapter = InMobiInterstitialAdapter.getInstance("inmobi", new String[0]).getAdapter();
        int unit = adUnit("{\"acc_id\":\"account\",\"placement_id\":\"1234\"}");
        // The last load argument is 1 here, and it appears after the slash in the expected "0/1",
        // where the flurry test passes 0 and expects "0/0".
        adapter.load(activity, unit, 1);
        adapter.show(activity, unit);
        assertEquals(List.of("loaded inmobi 0/1", "shown inmobi 0"), reported());

        // This unit is index 1, and its placement_id is not numeric, so the load is expected to
        // throw NumberFormatException.
        int bad = adUnit("{\"acc_id\":\"account\",\"placement_id\":\"not-a-number\"}");
        assertThrows(NumberFormatException.class, () -> adapter.load(activity, bad, 0));
    }

    @Test
    public void mraidLoadsThenShowsInTheVideoActivity() throws Exception {
        AdNetworkAdapter adapter = MraidInterstitialAdapter.getInstance("mraid", new String[0]).getAdapter();
        int unit = adUnit("{\"html\":\"<b>ad</b>\",\"width\":\"320\",\"height\":\"480\"}");
        adapter.load(activity, unit, 0);
        adapter.show(activity, unit);
        // Showing the mraid ad starts an activity. The test builds that VideoActivity from the
        // started intent so the adapter can be checked for holding it.
        Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        VideoActivity video = TestSupport.setup(VideoActivity.class, opened).get();
        assertEquals(video, adapter.getVideoActivity());
        assertEquals(List.of("loaded mraid 0/0", "shown mraid 0"), reported());

        // A width that is not a number makes load throw, in the same way as the bad placement in
        // the inMobi test.
        int bad = adUnit("{\"html\":\"<b>ad</b>\",\"width\":\"wide\",\"height\":\"480\"}");
        assertThrows(NumberFormatException.class, () -> adapter.load(activity, bad, 0));
    }
}
