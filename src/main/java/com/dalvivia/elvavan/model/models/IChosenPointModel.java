/*
 * Lists state queries and Wi-Fi commands for a chosen hotspot. The queries cover distance, status,
 * whether data is needed and base info, and the commands update connection status, connect, cancel
 * and clear a typed password.
 */
package com.dalvivia.elvavan.model.models;

import com.dalvivia.elvavan.model.enums.DistanceToHotSpot;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.WifiConnectionStatus;
import com.dalvivia.elvavan.model.pojo.HotSpotBaseInfo;

public interface IChosenPointModel {

    DistanceToHotSpot getDistanceToHotSpot();

    boolean isDataNeeded();

    HotSpotStatus getHotSpotStatus();

    HotSpotBaseInfo getHotSpotBaseInfo();

    void updateWifiConnectionStatusAsync(String SSID, WifiConnectionStatus wifiConnectionStatus);

    void clearPassword();

    void beginWifiConnectivityActionAsync(boolean considerConnected);

    void cancelConnectivityActionAsync();

}
