/*
 * Full hot-spot record that adds a venue title and type, an SSID, address parts, a raw string and
 * a list of authentication data to the base id, status and position. Two records count as equal
 * when they share a position and their SSIDs match ignoring case, so hash collections treat the
 * same network under different ids as one entry.
 */
package com.dalvivia.elvavan.model.pojo;

import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;

import java.io.Serializable;
import java.util.ArrayList;

public class HotSpotDetailedInfo extends HotSpotBaseInfo implements Serializable {

    private String venueTitle;
    private VenueType venueType;
    private String ssid;
    private String address;
    private String city;
    private String state;
    private String country;
    private String raw;

    private ArrayList<AuthenticationData> authData;

    /**
     * No argument is checked, so any of them may be null.
     */
    public HotSpotDetailedInfo(String _id, HotSpotStatus _status, float _latitude, float _longtitude, String venueTitle, VenueType venueType, String ssid, String address, String city, String state, String country, String raw, ArrayList<AuthenticationData> authData) {
        super(_id, _status, _latitude, _longtitude);
        this.venueTitle = venueTitle;
        this.venueType = venueType;
        this.ssid = ssid;
        this.address = address;
        this.city = city;
        this.state = state;
        this.country = country;
        this.raw = raw;
        this.authData = authData;
    }

    /**
     * Copies only the base fields; every detailed field, authData included, stays null.
     */
    public HotSpotDetailedInfo(HotSpotBaseInfo hotSpotBaseInfo) {
        super(hotSpotBaseInfo.getId(), hotSpotBaseInfo.getStatus(), hotSpotBaseInfo.getLatitude(), hotSpotBaseInfo.getLongtitude());
    }

    public String getVenueTitle() {
        return venueTitle;
    }

    public void setVenueTitle(String venueTitle) {
        this.venueTitle = venueTitle;
    }

    public VenueType getVenueType() {
        return venueType;
    }

    public void setVenueType(VenueType venueType) {
        this.venueType = venueType;
    }

    public String getSSID() {
        return this.ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getRaw() {
        return raw;
    }

    /**
     * Returns the stored list itself, so changes made to it show up in the record.
     */
    public ArrayList<AuthenticationData> getAuthData() {
        return authData;
    }

    /**
     * Hash key built from latitude, longitude and SSID in lower case, as equals compares it. For
     * example 50.45, 30.52 and "Cafe" give "50.45_30.52cafe"; a null SSID is left out.
     */
    @Override
    public int hashCode() {

        String key = getLatitude() + "_" + getLongtitude();

        if (this.ssid != null)
            key += this.ssid.toLowerCase();

        return key.hashCode();
    }

    @Override
    public boolean equals(Object o) {

        // True when latitude and longitude match exactly as floats and both SSIDs are non-null and
        // equal after lower-casing, such as "Cafe" and "CAFE" at the same point. Otherwise it
        // falls back to identity, because HotSpotBaseInfo does not override equals, so a record
        // without an SSID equals only itself.
        if (o instanceof HotSpotDetailedInfo) {
            HotSpotDetailedInfo instance = (HotSpotDetailedInfo) o;
            if (instance.getLatitude() == getLatitude() &&
                    instance.getLongtitude() == getLongtitude() &&
                    this.ssid != null &&
                    instance.ssid != null &&
                    this.ssid.toLowerCase().equals(instance.ssid.toLowerCase())) {
                return true;
            }
        }
        return super.equals(o);
    }
}
