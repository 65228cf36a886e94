package com.dalvivia.elvavan.model.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalvivia.elvavan.model.App;

public final class WifiManagerExtensions {
    private WifiManagerExtensions() { }

    public static final String WEP = "WEP";
    public static final String WPA = "WPA";
    public static final String PSK = "PSK";
    public static final String EAP = "EAP";

    private final static String[] SECURITY_MODES = { WEP, WPA, PSK, EAP };

    /**
     * Public and not final, so changing it changes the signal buckets everywhere it is read.
     */
    public static int NUMBER_OF_RSSI_LEVELS = 4;

    /**
     * Returns the name of security for the given scan result.
     * If there is no security name for it - null will be returned.
     */
    public static String getScanResultSecurity(ScanResult scanResult) {
        final String cap = scanResult.capabilities;

        // Scanned from last to first so EAP beats PSK and PSK beats WPA: "[WPA2-PSK-CCMP]" gives
        // "PSK", "[WPA2-EAP-CCMP]" gives "EAP", "[WEP]" gives "WEP".
        for (int i = SECURITY_MODES.length - 1; i >= 0; i--) {
            if (cap.contains(SECURITY_MODES[i])) {
                return SECURITY_MODES[i];
            }
        }

        return null;
    }

    /**
     * This function returns SSID of the Wi-Fi network that user is connected to.
     */
    public static String getUserSSID() {
        String ssid = null;

        try {
            WifiManager wifiManager =
                    (WifiManager)App.getAppContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            if(connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                // Android reports the SSID in double quotes; one leading and one trailing quote
                // are stripped. The result stays null unless the supplicant state is COMPLETED, or
                // if any call throws.
                ssid = connectionInfo.getSSID().replaceAll("^\"|\"$", "");
            }
        } catch (Exception ignored) { }

        return ssid;
    }
}
