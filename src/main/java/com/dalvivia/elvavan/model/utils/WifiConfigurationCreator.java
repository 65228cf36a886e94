package com.dalvivia.elvavan.model.utils;

import android.net.wifi.WifiConfiguration;

/**
 * This class helps creating the WifiConfiguration object with some particular encryption.
 *
 */
public final class WifiConfigurationCreator {
    private WifiConfigurationCreator() {
    }

    /**
     * This function creates WifiConfiguration object for Open Wi-Fi
     * @param ssid SSID of Wi-Fi hot spot
     */
    public static WifiConfiguration createOpen(String ssid)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Android reads a quoted SSID as plain text; an unquoted value is taken as hex.
        wifiConfig.SSID = "\"" + ssid + "\"";
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return wifiConfig;
    }

    /**
     * This function creates WifiConfiguration object for WPA encrypted Wi-Fi hot spot.
     * @param ssid SSID of Wi-Fi hot spot
     * @param password Password of Wi-Fi hot spot
     */
    public static WifiConfiguration createWpaEncrypted(String ssid, String password)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // The passphrase is quoted as well; an unquoted preSharedKey would be read as a 64-digit
        // hex key.
        wifiConfig.SSID = "\"" + ssid + "\"";

        // For WPA encrypted Wi-Fi no need to set 'wifiConfig.allowedKeyManagement.set(...)'
        wifiConfig.preSharedKey = "\"" + password + "\"";
        return wifiConfig;
    }

    /**
     * This function creates WifiConfiguration object for WEP encrypted Wi-Fi hot spot.
     * @param ssid SSID of Wi-Fi hot spot
     * @param wepKey WEP Key
     */
    public static WifiConfiguration createWepEncrypted(String ssid, String wepKey)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + ssid + "\"";
        // A quoted WEP key is ASCII text. Slot 0 holds the key and is also selected for transmit.
        wifiConfig.wepKeys[0] = "\"" + wepKey + "\"";
        wifiConfig.wepTxKeyIndex = 0;
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        return wifiConfig;
    }
}
