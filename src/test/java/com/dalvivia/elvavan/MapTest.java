/*
 * Tests the hotspot markers on the main map against a local server. Markers are counted through
 * TestSupport.viewsOf after a device fix. The tests cover filter choices, a location permission
 * granted after being asked for, and an offline restart that draws the hotspots stored in the
 * database.
 */
package com.dalvivia.elvavan;

import static com.dalvivia.elvavan.TestSupport.KYIV_LAT;
import static com.dalvivia.elvavan.TestSupport.KYIV_LNG;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;

import com.androidmapsextensions.Marker;
import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.elvavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private HotSpotServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.runServices();
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        server.stop();
    }

    /**
     * Counts every Marker that TestSupport finds for the activity.
     */
    private static int markers(MainActivity activity) {
        return TestSupport.viewsOf(activity, Marker.class).size();
    }

    @Test
    public void showsTheServersHotspotsAroundTheDeviceAndFiltersThem() {
        MainActivity activity = TestSupport.setup(MainActivity.class, null).get();
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        TestSupport.waitUntil("36 markers", () -> markers(activity) == 36);

        // Choosing navigation item 1 must leave the 12 open hotspots, and item 3 the 12 hotspots
        // with unknown passwords.
        activity.onNavigationItemSelected(1, 1);
        TestSupport.waitUntil("the 12 open hotspots", () -> markers(activity) == 12);
        activity.onNavigationItemSelected(3, 3);
        TestSupport.waitUntil("the 12 unknown-password hotspots", () -> markers(activity) == 12);
    }

    @Test
    public void theLocationPermissionGrantedWhenAskedGivesOneLocationRequest() {
        // The permission is denied before start so the screen asks for it. The answer comes while
        // the screen is paused, and the grant is in place before it resumes. Exactly one location
        // listener afterwards shows that the answer and the resume did not each register their own
        // listener.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = TestSupport.setup(MainActivity.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();

        // The permission screen pauses the map, which has the answer before it resumes.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        TestSupport.waitUntil("36 markers", () -> markers(controller.get()) == 36);
        LocationManager location = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
    }

    @Test
    public void offlineShowsTheMessageAndTheStoredHotspots() {
        ActivityController<MainActivity> online = TestSupport.setup(MainActivity.class, null);
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        TestSupport.waitUntil("36 markers", () -> markers(online.get()) == 36);
        // The offline screen draws from the store, so the test waits for stored hotspots before
        // stopping the first screen and the server.
        TestSupport.waitUntil("the hotspots stored", () -> !com.dalvivia.elvavan.model.dao.HotSpotDetailedInfoDao
                .getHotSpotsDetailedInfo(TestSupport.context()).isEmpty());
        online.pause().stop();
        server.stop();

        TestSupport.setOnline(false);
        MainActivity activity = TestSupport.setup(MainActivity.class, null).get();
        TestSupport.setOnline(false);
        // With the server stopped and the device offline, the new screen must show the same 36
        // markers from the store, along with the offline text.
        TestSupport.waitUntil("the stored 36 markers", () -> markers(activity) == 36);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_offline).getVisibility());
    }
}
