package com.dalvivia.elvavan.model.pojo;

import android.location.Location;

import com.dalvivia.elvavan.model.ApplicationConstants;

import java.io.Serializable;

/**
 * Object which stores the Latitude and Longitude coordinates.
 */
public final class SerializableLatLng implements Serializable {
    public float lat = 0;
    public float lon = 0;

    public SerializableLatLng(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * A null location leaves both coordinates at 0, 0 instead of throwing.
     */
    public SerializableLatLng(Location location) {
        if (location != null) {
            this.lat = (float) location.getLatitude();
            this.lon = (float) location.getLongitude();
        }
    }

    public SerializableLatLng(HotSpotBaseInfo hotSpotBaseInfo) {
        if(hotSpotBaseInfo != null) {
            lat = hotSpotBaseInfo.getLatitude();
            lon = hotSpotBaseInfo.getLongtitude();
        }
    }

    public SerializableLatLng(HotSpotDetailedInfo hotSpotDetailedInfo) {
        if(hotSpotDetailedInfo != null) {
            lat = hotSpotDetailedInfo.getLatitude();
            lon = hotSpotDetailedInfo.getLongtitude();
        }
    }

    /**
     * Calculates the distance between 2 points in kilometers using Haversine formula
     * @return The number of km between 2 points on the map
     */
    public static double calculateDistanceInKm(SerializableLatLng location1, SerializableLatLng location2) {
        // A missing point yields 0, the same result as two identical points.
        if(location1 == null || location2 == null) return 0;

        // The floats are widened before subtracting, so the difference is computed in double.
        double dLat = Math.toRadians((double) location2.lat - (double) location1.lat);
        double dLon = Math.toRadians((double) location2.lon - (double) location1.lon);
        double lat1 = Math.toRadians(location1.lat);
        double lat2 = Math.toRadians(location2.lat);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        // Points one degree of latitude apart give RADIUS_EARTH_KM * π/180 ≈ 111.19 km.
        return ApplicationConstants.RADIUS_EARTH_KM * c;
    }
}
