/*
 * Robolectric tests of the nearest-hotspots screen against a HotSpotServer whose URL
 * TestSupport.startServer puts into WifiApi's system property. Each test drives
 * NearestHotSpotsActivity with GPS fixes, Wi-Fi scans and connectivity changes from TestSupport,
 * and polls with waitUntil until the list's adapter has the expected type before it reads any
 * rows. The map tab must sort hotspots by distance and open ChosenMapHotSpotActivity on a tap. The
 * active tab must follow scans after a pause and resume. Offline starts must fall back to hotspots
 * stored in the local database.
 */
package com.dalvivia.elvavan;

import static com.dalvivia.elvavan.TestSupport.KYIV_LAT;
import static com.dalvivia.elvavan.TestSupport.KYIV_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivia.elvavan.controller.activities.ChosenMapHotSpotActivity;
import com.dalvivia.elvavan.controller.activities.NearestHotSpotsActivity;
import com.dalvivia.elvavan.controller.adapters.NearestMapHotSpotsListAdapter;
import com.dalvivia.elvavan.controller.adapters.NearestPhysicalHotSpotsListAdapter;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.api.WifiApi;
import com.dalvivia.elvavan.model.dao.HotSpotDetailedInfoDao;
import com.dalvivia.elvavan.model.pojo.ChosenHotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.NearestMapHotSpot;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.elvavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class NearestListTest {
    /**
     * Replaced in every setUp and stopped in every tearDown, so no test sees another test's
     * server.
     */
    private HotSpotServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Granted before any activity is built, so the app may ask for a GPS fix; deviceFix feeds
        // the GPS provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        // The second test lowers this static field to 1000 ms, and a static field outlives the
        // test, so it is put back to 6000 ms here; closeAll runs first so that the app's threads
        // end while the server still answers.
        ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS = 6 * 1000;
        server.stop();
    }

    private static ListView list(NearestHotSpotsActivity activity) {
        // The list is looked up again on each call, so a waitUntil condition always reads
        // whichever ListFragment holds fragment_container at that moment.
        return ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
    }

    @Test
    public void onTheMapTabListsTheNearestByDistanceAndOpensOne() {
        NearestHotSpotsActivity activity = TestSupport.setup(NearestHotSpotsActivity.class, null).get();
        // The fix comes after setup so that it reaches the location listener the started activity
        // registered.
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        TestSupport.waitUntil("the nearest list", () -> list(activity).getAdapter() instanceof NearestMapHotSpotsListAdapter);

        ListAdapter adapter = list(activity).getAdapter();
        // The fix lies beside hotspot 1, so that hotspot must head the list with a distance of 0.0
        // km.
        assertEquals(36, adapter.getCount());
        // Each pair of neighbours is compared, for example rows 0 and 1 when i is 1, so the order
        // must be ascending, with ties allowed.
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(((NearestMapHotSpot) adapter.getItem(i - 1)).getDistanceKm()
                    <= ((NearestMapHotSpot) adapter.getItem(i)).getDistanceKm());
        }
        // With a null convertView the adapter binds a new row, so the text checks read what it
        // sets for position 0.
        View row = adapter.getView(0, null, list(activity));
        assertEquals("Open-1", ((TextView) row.findViewById(R.id.text_venue_title_or_ssid)).getText().toString());
        assertEquals("1 Volodymyrska St", ((TextView) row.findViewById(R.id.text_address)).getText().toString());
        assertEquals("0.0 km", ((TextView) row.findViewById(R.id.text_distance)).getText().toString());

        // Position 0 and id 0 go to the list's item click listener as a tap would; the next
        // activity can start after background work, so peek waits without taking the intent.
        list(activity).performItemClick(row, 0, 0);
        TestSupport.waitUntil("the hotspot's screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChosenMapHotSpotActivity.class.getName(), opened.getComponent().getClassName());
        // The opened screen gets the tapped hotspot's ChosenHotSpotDetailedInfo under the extra
        // key map_hotspot.
        assertEquals("Library 1", ((ChosenHotSpotDetailedInfo) opened.getSerializableExtra("map_hotspot"))
                .hotSpotDetailedInfo.getVenueTitle());
    }

    @Test
    public void activeTabListsTheScannedNetworksAndFollowsTheScansAfterAPause() {
        // A 1 s scan period lets the later scans show up quickly within waitUntil's 20 s limit;
        // tearDown restores the period.
        ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS = 1000;
        ActivityController<NearestHotSpotsActivity> controller = TestSupport.setup(NearestHotSpotsActivity.class, null);
        NearestHotSpotsActivity activity = controller.get();
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        TestSupport.waitUntil("the nearest list", () -> list(activity).getAdapter() instanceof NearestMapHotSpotsListAdapter);

        // Tab 1 is the active tab, which lists the networks the Wi-Fi scan sees rather than map
        // hotspots.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        TestSupport.scan(TestSupport.network("Known-13", "[WPA2-PSK-CCMP]"), TestSupport.network("Cafe-Free", ""));
        // The pause and resume come after the scan, so the list has to be refilled from the scan
        // results once the activity resumes.
        controller.pause().resume();
        TestSupport.waitUntil("the scanned list", () -> list(activity).getAdapter() instanceof NearestPhysicalHotSpotsListAdapter);

        ListAdapter adapter = list(activity).getAdapter();
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++) {
            PhysicalHotSpot network = (PhysicalHotSpot) adapter.getItem(i);
            // Only the secured Known-13 is matched to stored hotspot id 13; the open Cafe-Free
            // gets a null id.
            assertEquals(network.getSSID().equals("Known-13") ? "13" : null, network.getDbHotSpotId());
        }
        TestSupport.scan(TestSupport.network("Known-13", "[WPA2-PSK-CCMP]"), TestSupport.network("Cafe-Free", ""),
                TestSupport.network("New-Home", "[WPA2-PSK-CCMP]"));
        // A third network appears only through the scan that follows the resume, so a count of 3
        // shows the tab still follows scans.
        TestSupport.waitUntil("the next scan listed", () -> list(activity).getAdapter().getCount() == 3);
    }

    @Test
    public void offlineWithoutAnyLocationListsTheStoredHotspots() {
        // Hotspots 1 to 3 are fetched while the server still runs and are saved to the local
        // database before the device goes offline.
        HotSpotDetailedInfoDao.insertHotSpotsDetailedInfo(TestSupport.context(),
                WifiApi.getHotSpotsDetailedInfo(Arrays.asList("1", "2", "3")));
        server.stop();
        // setOnline(false) clears the active network and broadcasts CONNECTIVITY_ACTION, so the
        // app sees the change.
        TestSupport.setOnline(false);

        // No deviceFix is given in this test, so the list must come from storage without any
        // location.
        NearestHotSpotsActivity activity = TestSupport.setup(NearestHotSpotsActivity.class, null).get();
        TestSupport.waitUntil("the stored list", () -> list(activity).getAdapter() instanceof NearestMapHotSpotsListAdapter);
        assertEquals(3, list(activity).getAdapter().getCount());
    }

    @Test
    public void offlineRestoresTheStoredHotspots() {
        HotSpotDetailedInfoDao.insertHotSpotsDetailedInfo(TestSupport.context(),
                WifiApi.getHotSpotsDetailedInfo(Arrays.asList("1", "2", "3")));
        server.stop();
        TestSupport.setOnline(false);
        // The fix set before setup is already there when the activity starts, and the one after
        // setup reaches its listener.
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);

        NearestHotSpotsActivity activity = TestSupport.setup(NearestHotSpotsActivity.class, null).get();
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        TestSupport.waitUntil("the stored list", () -> list(activity).getAdapter() instanceof NearestMapHotSpotsListAdapter);
        assertEquals(3, list(activity).getAdapter().getCount());
        // Hotspot 1 lies beside the fix, so it comes first among the three stored hotspots.
        assertEquals("Open-1", ((NearestMapHotSpot) list(activity).getAdapter().getItem(0)).getVenueTitleOrSSID());
    }
}
