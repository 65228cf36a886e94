/*
 * Public fields describing a hot spot to add: double coordinates, venue details, SSID and
 * password.
 */
package com.dalvivia.elvavan.model.pojo;

import com.dalvivia.elvavan.model.enums.VenueType;

public class HotSpotToAddInfo {

    public double lat;
    public double lng;
    public String venueTitle;
    public VenueType venueType;
    public String address;
    public String ssid;
    public String password;
}
