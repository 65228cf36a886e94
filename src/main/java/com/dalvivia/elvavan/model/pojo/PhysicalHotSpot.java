/*
 * One Wi-Fi network as seen in a scan, with its SSID, security type and signal level, plus fields
 * for the id, status and venue type of a stored record. Identity is the SSID alone, which the
 * model relies on to drop duplicate networks through a HashSet.
 */
package com.dalvivia.elvavan.model.pojo;

import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;

import java.io.Serializable;

public final class PhysicalHotSpot implements Serializable, Comparable<PhysicalHotSpot> {

    private String securityType;
    private int signalLevel;
    private String dbHotSpotId;
    private String ssid;
    private HotSpotStatus hotSpotStatus;
    private VenueType venueType;

    public PhysicalHotSpot() {
    }

    public VenueType getVenueType() {
        return venueType;
    }

    public void setVenueType(VenueType venueType) {
        this.venueType = venueType;
    }

    public String getDbHotSpotId() {
        return dbHotSpotId;
    }

    public void setDbHotSpotId(String dbHotSpotId) {
        this.dbHotSpotId = dbHotSpotId;
    }

    public String getSSID() {
        return this.ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public HotSpotStatus getHotSpotStatus() {
        return hotSpotStatus;
    }

    public void setHotSpotStatus(HotSpotStatus hotSpotStatus) {
        this.hotSpotStatus = hotSpotStatus;
    }

    /**
     * Ranks only by whether the security type is null, and a null type sorts after a non-null one:
     * a null on this side gives 1, and a null on the other side gives -1. Both null, or both
     * non-null (empty ones included), give 0; signal level and SSID play no part.
     */
    @Override
    public int compareTo(PhysicalHotSpot o) {

        String otherSecurityType = o.getSecurityType();
        String securityType = this.getSecurityType();

        if (securityType != null &&
                otherSecurityType != null &&
                securityType.length() > 0 &&
                otherSecurityType.length() > 0) {
            //don't care about this situation
        } else if (securityType == null && otherSecurityType == null) {

        } else if (securityType == null) {
            return 1;
        } else if (otherSecurityType == null) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof PhysicalHotSpot) {

            PhysicalHotSpot physicalHotSpot = (PhysicalHotSpot) o;
            // Compares SSIDs exactly, case included, unlike HotSpotDetailedInfo.equals.
            return this.getSSID().equals(physicalHotSpot.getSSID());
        }

        return false;
    }

    // consistent with equals so that hash-based de-duplication by SSID works
    @Override
    public int hashCode() {
        return ssid != null ? ssid.hashCode() : 0;
    }
}
