package com.dalvivia.elvavan.model.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PhysicalHotSpotsUtils {
    private PhysicalHotSpotsUtils() { }

    /**
     * This method creates the list of PhysicalHotSpot objects from the list of ScanResult objects
     * @param scanResults List of ScanResult objects returned from WifiManager.getScanResults() method
     * @param allHotSpots Map of all HotSpotDetailedInfo elements
     * @return The generated list.
     */
    public static List<PhysicalHotSpot> generatePhysicalHotSpots(List<ScanResult> scanResults,
                                                                 Map<String, HotSpotDetailedInfo> allHotSpots) {
        if(scanResults == null) return null;

        // One entry per scan result, in the same order. A null list gives null, and an empty one
        // gives an empty list.
        List<PhysicalHotSpot> physicalHotSpots = new ArrayList<>(scanResults.size());

        for (ScanResult scanResult : scanResults) {
            PhysicalHotSpot physicalHotSpot = new PhysicalHotSpot();
            physicalHotSpot.setSSID(scanResult.SSID);
            physicalHotSpot.setSecurityType(WifiManagerExtensions.getScanResultSecurity(scanResult));
            // Maps RSSI to 0..NUMBER_OF_RSSI_LEVELS-1, i.e. 0..3 with the default of 4.
            physicalHotSpot.setSignalLevel(WifiManager.calculateSignalLevel(scanResult.level, WifiManagerExtensions.NUMBER_OF_RSSI_LEVELS));

            HotSpotDetailedInfo correspondingHotspot =
                    HotSpotDetailedInfoSearcher.findHotSpotDetailedInfoBySSID(scanResult.SSID, allHotSpots);
            if(correspondingHotspot != null) {
                physicalHotSpot.setVenueType(correspondingHotspot.getVenueType());
            }
            else {
                // SSIDs with no known hot spot default to OTHERS.
                physicalHotSpot.setVenueType(VenueType.OTHERS);
            }

            // Capabilities containing none of WEP, WPA, PSK or EAP count as open.
            if(WifiManagerExtensions.getScanResultSecurity(scanResult) == null) {
                // The open Wi-Fi signal
                physicalHotSpot.setHotSpotStatus(HotSpotStatus.OPEN);
            }
            else {
                // Authentication data known for this SSID = known password
                if(correspondingHotspot == null || correspondingHotspot.getAuthData() == null) {
                    // KNOWN_PASSWORD needs a matching entry with non-null auth data; an empty auth
                    // list still counts as known.
                    physicalHotSpot.setHotSpotStatus(HotSpotStatus.UNKNOWN_PASSWORD);
                } else {
                    physicalHotSpot.setHotSpotStatus(HotSpotStatus.KNOWN_PASSWORD);
                    // The database id is set only for KNOWN_PASSWORD, so open and unknown spots
                    // keep no id.
                    physicalHotSpot.setDbHotSpotId(correspondingHotspot.getId());
                }
            }

            physicalHotSpots.add(physicalHotSpot);
        }

        return physicalHotSpots;
    }

    /**
     * Keeps only spots with a null or empty database id in a new list; the input list is not
     * changed.
     */
    public static List<PhysicalHotSpot> removePhysicalHotSpotsWithDbId(List<PhysicalHotSpot> physicalHotSpots) {
        if(physicalHotSpots == null) {
            return null;
        }

        List<PhysicalHotSpot> newList = new ArrayList<>(physicalHotSpots.size());
        for(PhysicalHotSpot physicalHotSpot : physicalHotSpots) {
            if(physicalHotSpot.getDbHotSpotId() == null || physicalHotSpot.getDbHotSpotId().isEmpty()) {
                newList.add(physicalHotSpot);
            }
        }

        return newList;
    }

    /**
     * This method tries to find the PhysicalHotSpots object by SSID
     * @param ssid A key to find the object.
     * @param physicalHotSpots A source list which should be used for searching.
     * @return The found object (or NULL)
     */
    public static PhysicalHotSpot findPhysicalHotSpot(String ssid, List<PhysicalHotSpot> physicalHotSpots) {
        if(ssid == null || physicalHotSpots == null) return null;

        // The first spot with an equal SSID wins.
        for (PhysicalHotSpot nextPhysicalHotSpot : physicalHotSpots) {
            if(nextPhysicalHotSpot.getSSID().equals(ssid)) {
                return nextPhysicalHotSpot;
            }
        }
        return null;
    }
}
