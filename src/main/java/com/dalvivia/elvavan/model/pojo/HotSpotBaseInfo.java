/*
 * Base hot-spot record holding an id, a status and a float latitude and longitude, plus the map
 * marker icon chosen by status. HotSpotDetailedInfo extends it with venue, SSID and login data.
 */
package com.dalvivia.elvavan.model.pojo;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.elvavan.R;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;

import java.io.Serializable;

public class HotSpotBaseInfo implements Serializable {

    private float _latitude;
    private String _id;
    private float _longtitude;
    private HotSpotStatus _status;

    /**
     * Status may be null; markerIcon and the grouping code both treat null as UNKNOWN_PASSWORD.
     */
    public HotSpotBaseInfo(String _id, HotSpotStatus _status, float _latitude, float _longtitude) {
        this._id = _id;
        this._status = _status;
        this._latitude = _latitude;
        this._longtitude = _longtitude;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public HotSpotStatus getStatus() {
        return this._status;
    }

    /**
     * Returns a green pin for OPEN, yellow for KNOWN_PASSWORD and red for every other status. A
     * null status is first written back as UNKNOWN_PASSWORD, so after this call getStatus returns
     * UNKNOWN_PASSWORD instead of null.
     */
    public BitmapDescriptor markerIcon() {
        if (_status == null)
            _status = HotSpotStatus.UNKNOWN_PASSWORD;
        switch (_status) {
            case OPEN:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_green_long);
            case KNOWN_PASSWORD:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_yellow_long);
            default:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_red_long);
        }
    }

    public void setStatus(HotSpotStatus _status) {
        this._status = _status;
    }

    public float getLatitude() {
        return _latitude;
    }

    public void setLatitude(float _latitude) {
        this._latitude = _latitude;
    }

    public float getLongtitude() {
        return _longtitude;
    }

    public void setLongtitude(float _longtitude) {
        this._longtitude = _longtitude;
    }
}
