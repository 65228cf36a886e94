package com.dalvivia.elvavan.model;

public class ApplicationConstants {

    public static final String COMMON_SP = "com.dalvivia.elvavan.shared_preferences";

    /**
     * Mean Earth radius in kilometres.
     */
    public static final int RADIUS_EARTH_KM = 6371;

    // When we are at an automatic distance to connect to the router
    public static final double MIN_DISTANCE_TO_HOTSPOT_FOR_CONNECT_KM = 0.03;

    /**
     * 60 * 1000 ms = one minute.
     */
    public static final long UPDATE_INTERVAL_MILLIS = 60 * 1000;

    public static final String SP_LAST_LOCATION = "kSP_LAST_LOCATION";

    // The period to scan WiFi
    public static long WIFI_SCAN_PERIOD_MILLIS = 6 * 1000;

    /**
     * Negated character class: matches a run of one or more characters outside the listed code
     * points.
     */
    public static final String PASSWORD_REGEX = "[^\u0410-\u044f\u0451\u0401\u0456\u0457\u0490\u0491\u0404\u0406\u0407\u0454]+";

    public final static String IS_TUTORIAL_COMPLETED = "IS_TUTORIAL_COMPLETED";
}
