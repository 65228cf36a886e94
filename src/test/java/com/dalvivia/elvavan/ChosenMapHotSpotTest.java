/*
 * Drives the map screen end to end under Robolectric. A local HotSpotServer and the app's services
 * are started, and a device fix near hotspot 13 brings its marker up. Tapping the marker opens
 * ChosenMapHotSpotActivity, whose venue details are checked. A first connect attempt is cancelled,
 * then a matching secured access point is registered through AccessPoint and a second attempt is
 * made. The test expects exactly one vote for hotspot 13 on the server. Teardown closes the shared
 * TestSupport resources and stops the server.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.dalvivia.elvavan.controller.activities.ChosenMapHotSpotActivity;
import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.elvavan.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class ChosenMapHotSpotTest {
    /** Hotspot 13 of the seed: Known-13, password pass-13. */
    private static final double LAT = 50.453517;
    private static final double LNG = 30.522264;
    private HotSpotServer server;

    @Before
    public void setUp() throws Exception {
        // The fine-location permission is granted up front so the main screen can take the device
        // fix without asking for it first.
        server = TestSupport.startServer();
        TestSupport.runServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        // AccessPoint.current is static, so clearing it keeps one test's access point from being
        // joinable in the next test.
        AccessPoint.current = null;
        server.stop();
    }

    /**
     * Scans every Marker that TestSupport finds for the activity and returns the one whose data
     * equals the given id. It returns null when none matches, which the first wait below reads as
     * "not drawn yet".
     */
    private static Marker marker(MainActivity activity, String id) {
        for (Marker marker : TestSupport.viewsOf(activity, Marker.class)) {
            if (id.equals(marker.getData())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void tappedMarkerOpensTheHotspotWhichConnectsWithItsStoredPasswordAndVotesNotForACancel() throws Exception {
        MainActivity main = TestSupport.startMainScreen();
        TestSupport.deviceFix(LAT, LNG);
        // The marker must exist before the next wait clicks it, or marker(...) would return null
        // and the click would throw.
        TestSupport.waitUntil("hotspot 13's marker", () -> marker(main, "13") != null);
        // The click is repeated on each poll, so a click that starts no activity is simply retried
        // until the screen records one.
        TestSupport.waitUntil("the hotspots' details", () -> {
            marker(main, "13").performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChosenMapHotSpotActivity.class.getName(), opened.getComponent().getClassName());

        ChosenMapHotSpotActivity activity = TestSupport.setup(ChosenMapHotSpotActivity.class, opened).get();
        // A scan result with the hotspot's SSID and WPA2 capabilities is reported only after the
        // screen is set up, so the screen receives it.
        TestSupport.scan(TestSupport.network("Known-13", "[WPA2-PSK-CCMP]"));
        TestSupport.waitUntil("the venue", () -> activity.findViewById(R.id.text_venue_title).getVisibility() == View.VISIBLE);
        assertEquals("Market 13", ((TextView) activity.findViewById(R.id.text_venue_title)).getText().toString());
        assertEquals("13 Volodymyrska St", ((TextView) activity.findViewById(R.id.text_address)).getText().toString());
        // The distance reads 0.0 km because the device fix was given at the hotspot's own
        // coordinates.
        assertEquals("0.0 km", ((TextView) activity.findViewById(R.id.text_distance)).getText().toString());
        assertNotNull(TestSupport.viewsOf(activity, Marker.class).get(0));

        activity.findViewById(R.id.btn_connect).performClick();
        // The first attempt is cancelled, and the wait for an empty configured-network list shows
        // it has ended. Only then is the matching access point created, so the second click is the
        // one that succeeds.
        TestSupport.cancelConnectionWait(activity);
        WifiManager wifi = (WifiManager) TestSupport.context().getSystemService(Context.WIFI_SERVICE);
        TestSupport.waitUntil("the cancelled attempt's end", () -> wifi.getConfiguredNetworks().isEmpty());
        AccessPoint.secured("Known-13", "pass-13");
        activity.findViewById(R.id.btn_connect).performClick();
        // Only the successful connect is expected to vote. The first recorded vote must carry id
        // 13 and value 1.
        TestSupport.waitUntil("the vote on the server", () -> server.votes().size() == 1);
        JSONObject vote = server.votes().get(0);
        assertEquals("13", vote.getString("id"));
        assertEquals(1, vote.getInt("vote"));
    }
}
