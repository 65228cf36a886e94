/*
 * End-to-end Robolectric tests of adding a hotspot. They go from the main screen's menu to the
 * list of scanned networks, then to the form, and finally to the local HotSpotServer. Each test
 * starts a fresh server, runs the app's services through TestSupport and grants fine location so
 * the screens can use the fix that deviceFix supplies. The server starts with 36 hotspots, so one
 * successful add makes 37.
 */
package com.dalvivia.elvavan;

import static com.dalvivia.elvavan.TestSupport.KYIV_LAT;
import static com.dalvivia.elvavan.TestSupport.KYIV_LNG;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvivia.elvavan.controller.activities.AddHotSpotActivity;
import com.dalvivia.elvavan.controller.activities.ChooseHotSpotToAddActivity;
import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.dalvivia.elvavan.controller.dialogs.VenueTypeDialogFragment;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.elvavan.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class AddHotSpotTest {
    private HotSpotServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.runServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        // This puts back the scan period that the pause test lowers to 1000 ms, because the field
        // is static and outlives the test.
        ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS = 6 * 1000;
        server.stop();
    }

    /**
     * Activities start asynchronously, so it waits until one is pending and then takes it. Taking
     * it removes it from the queue of started activities.
     */
    private static Intent nextStarted(Activity activity) {
        TestSupport.waitUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** From the map's menu to the form for the scanned network with this SSID. */
    private static AddHotSpotActivity openForm(MainActivity main, String ssid) {
        shadowOf(main).clickMenuItem(R.id.action_add_hotspot);
        ChooseHotSpotToAddActivity choose = TestSupport.setup(ChooseHotSpotToAddActivity.class, nextStarted(main)).get();
        // The location fix is set after the choose screen exists and before the scan it will list.
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        TestSupport.scan(TestSupport.network("New-Cafe", "[ESS]"), TestSupport.network("New-Home", "[WPA2-PSK-CCMP]"),
                TestSupport.network("Known-13", "[WPA2-PSK-CCMP]"));
        ListView list = ((ListFragment) choose.getFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
        // Three networks are scanned but two rows are expected. Known-13 is the SSID that hotspot
        // 13 has on the server in ChosenMapHotSpotModelTest, and this test expects it to be left
        // out.
        TestSupport.waitUntil("the networks to add", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        // The order of the two rows is not fixed, so the position is picked by SSID: 0 if the
        // first row matches and 1 otherwise.
        int position = ((PhysicalHotSpot) adapter.getItem(0)).getSSID().equals(ssid) ? 0 : 1;
        list.performItemClick(adapter.getView(position, null, list), position, 0);

        AddHotSpotActivity form = TestSupport.setup(AddHotSpotActivity.class, nextStarted(choose)).get();
        // The form is used only once its root view is visible.
        TestSupport.waitUntil("the form", () -> form.findViewById(R.id.view_root).getVisibility() == View.VISIBLE);
        return form;
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static CharSequence errorOf(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    /**
     * It waits for the server to hold count hotspots and returns the newest one, at index count -
     * 1.
     */
    private static JSONObject lastOnServer(HotSpotServer server, int count) {
        TestSupport.waitUntil("the new hotspot on the server", () -> server.hotspots().size() == count);
        return server.hotspots().get(count - 1);
    }

    @Test
    public void addsAnOpenNetworkWithItsVenueType() throws Exception {
        MainActivity main = TestSupport.setup(MainActivity.class, null).get();
        AddHotSpotActivity form = openForm(main, "New-Cafe");
        // An open network gets no password field.
        assertEquals(View.GONE, form.findViewById(R.id.edit_text_password).getVisibility());

        type(form, R.id.edit_text_venue_title, "Corner Cafe");
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch at the spinner's origin opens the venue-type dialog, which is found
        // by using the fragment's simple class name as its tag.
        form.findViewById(R.id.spinner_venue_type).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.waitUntil("the venue types", () -> form.getFragmentManager()
                .findFragmentByTag(VenueTypeDialogFragment.class.getSimpleName()) != null);
        DialogFragment types = (DialogFragment) form.getFragmentManager().findFragmentByTag(VenueTypeDialogFragment.class.getSimpleName());
        ListView typeList = types.getDialog().findViewById(R.id.list_venue_types);
        // The third row, position 2, is chosen, and the server is expected to record it as
        // venueType 3.
        typeList.performItemClick(typeList.getAdapter().getView(2, null, typeList), 2, 0);

        form.findViewById(R.id.btn_add_hotspot).performClick();
        JSONObject added = lastOnServer(server, 37);
        assertEquals("New-Cafe", added.getString("ssid"));
        assertEquals("Corner Cafe", added.getString("venueTitle"));
        assertEquals(3, added.getInt("venueType"));
        // The open network is expected with status 1, while the password network in the last test
        // is expected with status 2.
        assertEquals(1, added.getInt("status"));
        assertEquals(KYIV_LAT, added.getDouble("lat"), 1e-6);

        // The form closes with RESULT_OK. The test hands that result to the main screen with
        // receiveResult, and the main screen answers with the toast.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent chooseIntent = new Intent(main, ChooseHotSpotToAddActivity.class);
        shadowOf(main).receiveResult(chooseIntent, Activity.RESULT_OK, new Intent());
        assertEquals("The hotspot was added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNetworksToAddFollowTheScansAfterTheScreenWasPaused() {
        // A 1 s scan period lets the scan after resume show up in the list quickly.
        ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS = 1000;
        MainActivity main = TestSupport.setup(MainActivity.class, null).get();
        shadowOf(main).clickMenuItem(R.id.action_add_hotspot);
        ActivityController<ChooseHotSpotToAddActivity> choose = TestSupport.setup(ChooseHotSpotToAddActivity.class, nextStarted(main));
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        TestSupport.scan(TestSupport.network("New-Cafe", "[ESS]"));
        ListView list = ((ListFragment) choose.get().getFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
        TestSupport.waitUntil("one network to add", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // A dialog over the screen pauses it without stopping it.
        choose.pause().resume();
        TestSupport.scan(TestSupport.network("New-Cafe", "[ESS]"), TestSupport.network("New-Home", "[WPA2-PSK-CCMP]"));
        // The list must grow from one row to two after pause and resume, which shows the screen
        // still follows scans.
        TestSupport.waitUntil("two networks to add", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aPasswordNetworkNeedsAPasswordWithoutCyrillicAndAVenueName() throws Exception {
        MainActivity main = TestSupport.setup(MainActivity.class, null).get();
        AddHotSpotActivity form = openForm(main, "New-Home");
        View add = form.findViewById(R.id.btn_add_hotspot);

        // Validation checks the password first. The venue-name error appears only after the
        // password passes, and nothing reaches the server while any error remains, which is why
        // the count is still 36.
        add.performClick();
        assertEquals("Enter the password", errorOf(form, R.id.edit_text_password).toString());
        // A password that contains Cyrillic letters is rejected with its own message.
        type(form, R.id.edit_text_password, "пароль1");
        add.performClick();
        assertEquals("The password must have no Cyrillic letters", errorOf(form, R.id.edit_text_password).toString());
        type(form, R.id.edit_text_password, "home-pass");
        add.performClick();
        assertEquals(null, errorOf(form, R.id.edit_text_password));
        assertEquals("Enter the venue name", errorOf(form, R.id.edit_text_venue_title).toString());
        assertEquals(36, server.hotspots().size());

        type(form, R.id.edit_text_venue_title, "Home");
        add.performClick();
        JSONObject added = lastOnServer(server, 37);
        assertEquals("New-Home", added.getString("ssid"));
        assertEquals(2, added.getInt("status"));
        // The password is stored as the first entry of the auth array.
        assertEquals("home-pass", added.getJSONArray("auth").getJSONObject(0).getString("password"));
        // No venue type was picked in this test, and the server is expected to record 8.
        assertEquals(8, added.getInt("venueType"));
    }
}
