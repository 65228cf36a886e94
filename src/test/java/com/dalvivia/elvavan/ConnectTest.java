/*
 * Tests auto-connect from the main screen and the connect flow of ChosenPhysicalHotSpotActivity
 * against a local HotSpotServer. Each test puts fake networks in place through the shadow
 * WifiManager or TestSupport.scan. It registers an access point through AccessPoint, which decides
 * the SSID and password that can join. It then waits for a started activity, a button label, a
 * dialog or a change on the server. The connector's wait and the scan period are static fields, so
 * setUp shortens the wait and tearDown restores both for the tests that follow.
 */
package com.dalvivia.elvavan;

import static com.dalvivia.elvavan.TestSupport.KYIV_LAT;
import static com.dalvivia.elvavan.TestSupport.KYIV_LNG;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.dalvivia.elvavan.controller.activities.ChosenPhysicalHotSpotActivity;
import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.dalvivia.elvavan.controller.dialogs.EnterPasswordDialogFragment;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotBundleData;
import com.dalvivia.elvavan.model.pojo.SerializableLatLng;
import com.dalvivia.elvavan.model.services.ConcreteWifiConnectorService;
import com.dalvivia.elvavan.model.utils.WifiManagerExtensions;
import com.elvavan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private HotSpotServer server;

    @Before
    public void setUp() throws Exception {
        // A 3-second wait lets cancelled or failing attempts end quickly.
        ConcreteWifiConnectorService.CONNECTION_WAIT_MILLIS = 3000;
        server = TestSupport.startServer();
        TestSupport.runServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        ConcreteWifiConnectorService.CONNECTION_WAIT_MILLIS = 15 * 1000;
        // Only one test lowers the scan period, but it is reset after every test so the change
        // never carries over.
        ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS = 6 * 1000;
        AccessPoint.current = null;
        server.stop();
    }

    @Test
    public void autoConnectJoinsAnOpenNetworkAndOpensItsScreen() {
        WifiManager wifi = (WifiManager) TestSupport.context().getSystemService(Context.WIFI_SERVICE);
        // The scan results are set before the main screen starts. AccessPoint.open makes Open-1
        // joinable without a password.
        shadowOf(wifi).setScanResults(Arrays.asList(TestSupport.network("Open-1", "[ESS]")));
        AccessPoint.open("Open-1");
        MainActivity activity = TestSupport.setup(MainActivity.class, null).get();
        shadowOf(activity).clickMenuItem(R.id.action_autoconnect_hotspot);
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        TestSupport.scan(TestSupport.network("Open-1", "[ESS]"));

        TestSupport.waitUntil("the active hotspot screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChosenPhysicalHotSpotActivity.class.getName(), opened.getComponent().getClassName());
        // The extra "phys_hs_conn_data" carries the PhysicalHotSpotBundleData. Its hotSpotDbId of
        // "1" is the server's id for Open-1.
        PhysicalHotSpotBundleData data = (PhysicalHotSpotBundleData) opened.getSerializableExtra("phys_hs_conn_data");
        assertEquals("Open-1", data.SSID);
        assertEquals("1", data.hotSpotDbId);
        // getUserSSID confirms the device actually joined Open-1, not just that the screen opened.
        assertEquals("Open-1", WifiManagerExtensions.getUserSSID());
    }

    @Test
    public void autoConnectRunsAgainAfterCancelAndItsActiveScreenReconnectsWithStoredPasswords() {
        // A one-second scan period lets the restarted auto-connect find the networks again
        // quickly.
        ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS = 1000;
        WifiManager wifi = (WifiManager) TestSupport.context().getSystemService(Context.WIFI_SERVICE);
        // Both networks are visible, but only Known-13 is registered as a joinable access point,
        // so the screen that opens is for hotspot 13.
        shadowOf(wifi).setScanResults(Arrays.asList(TestSupport.network("Open-1", "[ESS]"),
                TestSupport.network("Known-13", "[WPA2-PSK-CCMP]")));
        AccessPoint.secured("Known-13", "pass-13");
        MainActivity main = TestSupport.startMainScreen();
        shadowOf(main).clickMenuItem(R.id.action_autoconnect_hotspot);
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        // The first auto-connect run is cancelled while it waits. Its menu icon's animation
        // stopping is the sign that auto-connect has turned off.
        TestSupport.cancelConnectionWait(main);
        AnimationDrawable autoConnecting = (AnimationDrawable) shadowOf(main).getOptionsMenu()
                .findItem(R.id.action_autoconnect_hotspot).getIcon();
        TestSupport.waitUntil("auto-connect off", () -> !autoConnecting.isRunning());

        // A second click turns auto-connect back on, which shows that cancelling did not block a
        // later run.
        shadowOf(main).clickMenuItem(R.id.action_autoconnect_hotspot);
        TestSupport.waitUntil("the active hotspot screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("13", ((PhysicalHotSpotBundleData) opened.getSerializableExtra("phys_hs_conn_data")).hotSpotDbId);

        ChosenPhysicalHotSpotActivity activity = TestSupport.setup(ChosenPhysicalHotSpotActivity.class, opened).get();
        Button connect = activity.findViewById(R.id.btn_connect);
        TestSupport.waitUntil("the disconnect button", () -> "Disconnect".contentEquals(connect.getText()));
        // Clicking while the label reads Disconnect disconnects, and drop() ends the access
        // point's link. The next Connect click must rejoin using only the passwords carried in the
        // bundle.
        connect.performClick();
        AccessPoint.current.drop();
        TestSupport.waitUntil("the connect button", () -> "Connect".contentEquals(connect.getText()));
        connect.performClick();
        TestSupport.waitUntil("the disconnect button again", () -> "Disconnect".contentEquals(connect.getText()));
        assertEquals("Known-13", WifiManagerExtensions.getUserSSID());
    }

    @Test
    public void autoConnectPassesNetworksWithoutPasswordsAndTriesThoseOfTheSameNetworkElsewhere() throws Exception {
        // Known-13 has a second router at hotspot 14's place, and Known-15 a login with no password.
        server.hotspots().get(13).put("ssid", "Known-13");
        server.hotspots().get(14).put("auth", new JSONArray("[{\"login\":\"guest\",\"password\":\"\",\"time\":\"2016-05-01\"}]"));
        // The access point accepts only pass-14. Joining therefore needs the passwords of every
        // hotspot named Known-13, and the bundle must hold both pass-13 and pass-14 in any order,
        // hence the HashSet.
        AccessPoint.secured("Known-13", "pass-14");
        MainActivity main = TestSupport.setup(MainActivity.class, null).get();
        shadowOf(main).clickMenuItem(R.id.action_autoconnect_hotspot);
        TestSupport.deviceFix(KYIV_LAT, KYIV_LNG);
        // Locked-25 has no password on the server, and Known-15 has only a login with an empty
        // password. Auto-connect must pass over both and pick Known-13.
        TestSupport.scan(TestSupport.network("Locked-25", "[WPA2-PSK-CCMP]"), TestSupport.network("Known-15", "[WPA2-PSK-CCMP]"),
                TestSupport.network("Known-13", "[WPA2-PSK-CCMP]"));

        TestSupport.waitUntil("the active hotspot screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        PhysicalHotSpotBundleData data = (PhysicalHotSpotBundleData) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("phys_hs_conn_data");
        assertEquals("Known-13", data.SSID);
        assertEquals(Set.of("pass-13", "pass-14"), new HashSet<>(data.passwords));
    }

    /**
     * The dialog is looked up by its class's simple name as the fragment tag. The lookup returns
     * null until the dialog is shown.
     */
    private static EnterPasswordDialogFragment passwordDialog(ChosenPhysicalHotSpotActivity activity) {
        return (EnterPasswordDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(EnterPasswordDialogFragment.class.getSimpleName());
    }

    /**
     * Fills the dialog's password field and presses the dialog's own btn_connect. That button is a
     * different view from the screen's button with the same id.
     */
    private static void typePassword(ChosenPhysicalHotSpotActivity activity, String password) {
        DialogFragment dialog = passwordDialog(activity);
        ((EditText) dialog.getDialog().findViewById(R.id.edit_text_password)).setText(password);
        dialog.getDialog().findViewById(R.id.btn_connect).performClick();
    }

    /** The active screen of hotspot 25, whose password the server does not know. */
    private static ActivityController<ChosenPhysicalHotSpotActivity> lockedHotspotScreen() {
        // Builds the bundle by hand rather than through the main screen. The UNKNOWN_PASSWORD
        // status and PSK security leave Connect with no password to try, so it must prompt for
        // one.
        PhysicalHotSpotBundleData data = new PhysicalHotSpotBundleData();
        data.SSID = "Locked-25";
        data.hotSpotDbId = "25";
        data.physicalHotSpotStatus = HotSpotStatus.UNKNOWN_PASSWORD;
        data.securityType = WifiManagerExtensions.PSK;
        data.serializableLatLng = new SerializableLatLng((float) KYIV_LAT, (float) KYIV_LNG);
        Intent intent = new Intent(TestSupport.context(), ChosenPhysicalHotSpotActivity.class)
                .putExtra("phys_hs_conn_data", data);
        return TestSupport.setup(ChosenPhysicalHotSpotActivity.class, intent);
    }

    @Test
    public void activeScreenAsksForThePasswordUntilItIsRightAndSendsIt() throws Exception {
        AccessPoint.secured("Locked-25", "secret-25");
        ChosenPhysicalHotSpotActivity activity = lockedHotspotScreen().get();
        Button connect = activity.findViewById(R.id.btn_connect);

        connect.performClick();
        TestSupport.waitUntil("the password dialog", () -> passwordDialog(activity) != null);
        // A wrong password must bring a "Wrong password" toast and the dialog back, not end the
        // attempt.
        typePassword(activity, "wrong");
        TestSupport.waitUntil("the dialog again", () -> passwordDialog(activity) != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        typePassword(activity, "secret-25");
        // Hotspot 25 is list index 24. Its single auth entry holds the typed password, and its
        // status must then read 2.
        TestSupport.waitUntil("the new password on the server", () -> server.hotspots().get(24).optJSONArray("auth").length() == 1);
        JSONObject sent = server.hotspots().get(24);
        assertEquals("secret-25", sent.getJSONArray("auth").getJSONObject(0).getString("password"));
        assertEquals(2, sent.getInt("status"));
        TestSupport.waitUntil("the disconnect button", () -> "Disconnect".contentEquals(connect.getText()));
    }

    @Test
    public void aPromptThatCouldNotShowWhileAwayShowsOnTheNextConnect() {
        ActivityController<ChosenPhysicalHotSpotActivity> controller = lockedHotspotScreen();
        Button connect = controller.get().findViewById(R.id.btn_connect);
        // The click starts an attempt whose prompt arrives while the screen is stopped. settle()
        // lets that happen where no dialog can show.
        connect.performClick();
        // The user leaves the screen before the prompt comes.
        controller.pause().saveInstanceState(new Bundle()).stop();
        TestSupport.settle();

        controller.restart().start().resume();
        // After the screen comes back, the next click must show the prompt that was lost while the
        // screen was away.
        connect.performClick();
        TestSupport.waitUntil("the password dialog", () -> passwordDialog(controller.get()) != null);
    }
}
