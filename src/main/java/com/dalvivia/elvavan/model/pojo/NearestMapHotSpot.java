/*
 * Immutable row for the nearest-hot-spots list, copied from a detailed record together with its
 * distance in kilometres from a reference point.
 */
package com.dalvivia.elvavan.model.pojo;

import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;

public final class NearestMapHotSpot {

    private String _hotSpotDbId;
    private VenueType _venueType;
    private String _venueTitleOrSSID;
    private String _venueAddress;
    private double _distanceKm;
    private HotSpotStatus _hotSpotStatus;

    public NearestMapHotSpot(HotSpotDetailedInfo hotSpotDetailedInfo, double distanceKm) {
        _hotSpotDbId = hotSpotDetailedInfo.getId();
        _venueType = hotSpotDetailedInfo.getVenueType();

        String ssid = hotSpotDetailedInfo.getSSID();
        // Shows the SSID when it has text; a null or empty SSID falls back to the venue title,
        // which may itself be null.
        _venueTitleOrSSID = ssid == null || ssid.isEmpty() ? hotSpotDetailedInfo.getVenueTitle() : ssid;

        _venueAddress = hotSpotDetailedInfo.getAddress();
        _hotSpotStatus = hotSpotDetailedInfo.getStatus();

        // Takes the distance as given; the model passes 0 when it has no position.
        _distanceKm = distanceKm;
    }

    public String getHotSpotDbId() {
        return _hotSpotDbId;
    }

    public VenueType getVenueType() {
        return _venueType;
    }

    public String getVenueTitleOrSSID() {
        return _venueTitleOrSSID;
    }

    public String getVenueAddress() {
        return _venueAddress;
    }

    public double getDistanceKm() {
        return _distanceKm;
    }

    public HotSpotStatus getHotSpotStatus() {
        return _hotSpotStatus;
    }
}
