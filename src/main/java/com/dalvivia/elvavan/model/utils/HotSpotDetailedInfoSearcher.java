package com.dalvivia.elvavan.model.utils;

import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;

import java.util.Map;

public final class HotSpotDetailedInfoSearcher {
    private HotSpotDetailedInfoSearcher() { }

    /**
     * This method tries to find the hot spot detailed info object in the map using SSID as a key.
     * If not found - NULL is returned.
     *
     * @param ssid SSID of the hot spot
     * @param hotspots Hot spots map that should be searched.
     */
    public static HotSpotDetailedInfo findHotSpotDetailedInfoBySSID(String ssid,
                                                                   Map<String, HotSpotDetailedInfo> hotspots) {
        if(hotspots == null) {
            return null;
        }

        // Linear scan; with duplicate SSIDs, the first match in the map's iteration order wins. A
        // null ssid matches nothing and yields null, and entries without an SSID are skipped.
        for(Map.Entry<String, HotSpotDetailedInfo> entry : hotspots.entrySet()) {
            HotSpotDetailedInfo hotSpotDetailedInfo = entry.getValue();
            if(hotSpotDetailedInfo.getSSID() != null && hotSpotDetailedInfo.getSSID().equals(ssid)) {
                return hotSpotDetailedInfo;
            }
        }

        return null;
    }
}
