/*
 * Serializable public-field bundle describing one scanned network for display. The model fills
 * SSID, status and security type, and adds the database id, venue fields, passwords and position
 * when it finds a stored record.
 */
package com.dalvivia.elvavan.model.pojo;

import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;

import java.io.Serializable;
import java.util.List;

public final class PhysicalHotSpotBundleData implements Serializable {
    public String hotSpotDbId;
    public String SSID;
    public HotSpotStatus physicalHotSpotStatus;
    public String securityType;
    public String venueTitle;
    public String address;
    public VenueType venueType;
    public List<String> passwords;
    public SerializableLatLng serializableLatLng;
}
