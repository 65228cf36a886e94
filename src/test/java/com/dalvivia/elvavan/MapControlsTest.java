/*
 * Tests the main screen's camera controls. Before each test the server and services start, the
 * location permission is granted, the screen is set up and its GoogleMap is taken from
 * CustomMapFragment. moveCamera animates the camera the way a user gesture would. The tests then
 * read the camera position and the state of views.
 */
package com.dalvivia.elvavan;

import static com.dalvivia.elvavan.TestSupport.KYIV_LAT;
import static com.dalvivia.elvavan.TestSupport.KYIV_LNG;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.dalvivia.elvavan.controller.fragments.CustomMapFragment;
import com.elvavan.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class MapControlsTest {
    private HotSpotServer server;
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.runServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = TestSupport.setup(MainActivity.class, null).get();
        map = ((CustomMapFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_custom_map)).getMap();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        server.stop();
    }

    /** What the user's fingers do to the map. */
    private void moveCamera(double lat, double lng, float zoom, float bearing) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), zoom, 0, bearing)));
    }

    @Test
    public void followsTheDeviceFixAndTheCompassAndLocationButtonsMoveTheCamera() {
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        // Zoom reaching 15 is the sign that the camera has moved onto the fix. The target is then
        // checked to within 1e-9 degrees.
        TestSupport.waitUntil("the camera on the fix", () -> map.getCameraPosition().zoom == 15);
        assertEquals(KYIV_LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(KYIV_LNG, map.getCameraPosition().target.longitude, 1e-9);

        moveCamera(50.5, 30.6, 13, 90);
        View compass = activity.findViewById(R.id.btn_compass);
        // The compass turns opposite to the bearing, so a bearing of 90 gives a rotation of -90.
        // Clicking it resets the bearing to 0 and leaves the zoom at 13.
        assertEquals(-90f, compass.getRotation(), 0);
        compass.performClick();
        assertEquals(0f, map.getCameraPosition().bearing, 0);
        assertEquals(0f, compass.getRotation(), 0);
        assertEquals(13f, map.getCameraPosition().zoom, 0);

        // The location button puts the camera back on the fix and restores zoom 15.
        activity.findViewById(R.id.btn_geolocation).performClick();
        assertEquals(KYIV_LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void theZoomMessageShowsBelowZoomElevenOnly() {
        View message = activity.findViewById(R.id.view_zoom_message);
        // At zoom 10.9 the message shows and at exactly 11 it hides, so only zoom strictly below
        // 11 shows it.
        moveCamera(KYIV_LAT, KYIV_LNG, 10.9f, 0);
        TestSupport.waitUntil("the zoom message", () -> message.getVisibility() == View.VISIBLE);
        moveCamera(KYIV_LAT, KYIV_LNG, 11, 0);
        TestSupport.waitUntil("no zoom message", () -> message.getVisibility() == View.GONE);
    }
}
