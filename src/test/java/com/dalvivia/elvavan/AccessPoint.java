package com.dalvivia.elvavan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The test plays one access point: when the app enables a network with its SSID and the right
 * key (none for an open one), the device reports it connected. TestSupport.waitUntil lets it act.
 */
public final class AccessPoint {
    static AccessPoint current;

    private final String ssid;
    private final String key;
    private Pair<Integer, Boolean> seen;
    private WifiInfo reported;

    private AccessPoint(String ssid, String key) {
        this.ssid = ssid;
        this.key = key;
    }

    public static AccessPoint open(String ssid) {
        return current = new AccessPoint(ssid, null);
    }

    public static AccessPoint secured(String ssid, String key) {
        return current = new AccessPoint(ssid, key);
    }

    private static WifiManager wifi() {
        return (WifiManager) TestSupport.context().getSystemService(Context.WIFI_SERVICE);
    }

    void answer() {
        // Robolectric's own reconnect, on the app's thread, may put its WifiInfo back after the
        // report: the device stays where the access point put it.
        if (reported != null && wifi().getConnectionInfo() != reported) {
            shadowOf(wifi()).setConnectionInfo(reported);
        }
        Pair<Integer, Boolean> enabled = shadowOf(wifi()).getLastEnabledNetwork();
        if (enabled == null || enabled == seen) {
            return;
        }
        // The app's thread adds the network before enabling it; until this thread sees it, look
        // again on the next pass.
        WifiConfiguration config = shadowOf(wifi()).getWifiConfiguration(enabled.first);
        if (config == null) {
            return;
        }
        seen = enabled;
        if (config.SSID.equals("\"" + ssid + "\"")
                && (key == null ? config.preSharedKey == null && config.wepKeys[0] == null
                : ("\"" + key + "\"").equals(config.preSharedKey))) {
            connect();
        }
    }

    private void connect() {
        report(SupplicantState.COMPLETED, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    /** The network drops the device, as after the app's disconnect, which Robolectric ignores. */
    void drop() {
        report(SupplicantState.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    /** Sticky, as the phone sends it: a receiver registered later hears the last state. */
    private void report(SupplicantState supplicantState, NetworkInfo.DetailedState detailedState, NetworkInfo.State state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(supplicantState);
        shadowOf(wifi()).setConnectionInfo(info);
        reported = info;
        NetworkInfo network = ShadowNetworkInfo.newInstance(detailedState,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        TestSupport.context().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
    }
}
