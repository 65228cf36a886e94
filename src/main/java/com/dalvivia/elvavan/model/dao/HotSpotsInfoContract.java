/*
 * Names the tables and columns that the DAO classes use in their queries, with one nested class
 * per table. Each nested class implements BaseColumns, so every table also has the _ID column that
 * the DAOs use as row key. In the authentication table, FOREIGN_KEY_ID holds the _ID of a
 * HOTSPOTS_INFO row. Names such as SSID or LAT recur in several classes, each belonging to its own
 * table.
 */
package com.dalvivia.elvavan.model.dao;

import android.provider.BaseColumns;

/**
 * The HotSpotsInfoContract defines tables and provides names
 * for the tables and columns.
 * Defines constants and meta information about the tables
 * and their columns in the database
 */
public final class HotSpotsInfoContract {
    /**
     * Private constructor; the class only carries constants and is never instantiated.
     */
    private HotSpotsInfoContract() {

    }

    /* Inner class that defines the table contents */
    public static final class HotSpotInfoEntry implements BaseColumns {
        /**
         * Columns written and read by HotSpotDetailedInfoDao. HOTSPOT_STATUS and VENUE_TYPE hold
         * the integer values of their enums.
         */
        public static final String TABLE_NAME = "HOTSPOTS_INFO";
        public static final String COLUMN_NAME_HOTSPOT_ID = "HOTSPOT_ID";
        public static final String COLUMN_NAME_HOTSPOT_STATUS = "HOTSPOT_STATUS";
        public static final String COLUMN_NAME_LAT = "LAT";
        public static final String COLUMN_NAME_LNG = "LNG";
        public static final String COLUMN_NAME_ADDRESS = "ADDRESS";
        public static final String COLUMN_NAME_SSID = "SSID";
        public static final String COLUMN_NAME_CITY = "CITY";
        public static final String COLUMN_NAME_STATE = "STATE";
        public static final String COLUMN_NAME_COUNTRY = "COUNTRY";
        public static final String COLUMN_NAME_VENUE_TITLE = "VENUE_TITLE";
        public static final String COLUMN_NAME_VENUE_TYPE = "VENUE_TYPE";
        public static final String COLUMN_NAME_RAW = "RAW";
    }

    public static final class HotSpotAuthEntry implements BaseColumns {
        public static final String TABLE_NAME = "HOTSPOTS_AUTHENTICATION";
        /**
         * Holds the _ID of the owning HOTSPOTS_INFO row; the detailed-info readers group
         * credential rows by this value.
         */
        public static final String COLUMN_NAME_FOREIGN_KEY_ID = "FOREIGN_KEY_ID";
        public static final String COLUMN_NAME_LOGIN = "LOGIN";
        public static final String COLUMN_NAME_PASSWORD = "PASSWORD";
        public static final String COLUMN_NAME_TIME_DATE = "TIME_DATE";
    }

    //This table stores hotspots that are waiting to be added
    public static final class HotSpotToAddEntry implements BaseColumns {
        /**
         * LAT and LNG are written and read as doubles by HotSpotToAddDao, and rows are addressed
         * by _ID.
         */
        public static final String TABLE_NAME = "HOTSPOTS_TO_ADD";
        public static final String COLUMN_NAME_LAT = "LAT";
        public static final String COLUMN_NAME_LNG = "LNG";
        public static final String COLUMN_NAME_SSID = "SSID";
        public static final String COLUMN_NAME_ADDRESS = "ADDRESS";
        public static final String COLUMN_NAME_PASSWORD = "PASSWORD";
        public static final String COLUMN_NAME_VENUE_TITLE = "VENUE_TITLE";
        public static final String COLUMN_NAME_VENUE_TYPE = "VENUE_TYPE";
    }

    public static final class HotSpotNewSSIDEntry implements BaseColumns {
        /**
         * Queue written, read and cleared by HotSpotNewSsidDao, with one row per requested SSID
         * change.
         */
        public static final String TABLE_NAME = "HOTSPOTS_NEW_SSIDS";
        public static final String COLUMN_NAME_HOTSPOT_ID = "HOTSPOT_ID";
        public static final String COLUMN_NAME_SSID = "SSID";
    }

    public static final class HotSpotNewPasswordEntry implements BaseColumns {
        /**
         * Queue written, read and cleared by HotSpotNewPasswordDao, with one row per requested
         * password change.
         */
        public static final String TABLE_NAME = "HOTSPOTS_NEW_PASSWORDS";
        public static final String COLUMN_NAME_HOTSPOT_ID = "HOTSPOT_ID";
        public static final String COLUMN_NAME_PASSWORD = "PASSWORD";
    }

    public static final class VoteEntry implements BaseColumns {
        public static final String TABLE_NAME = "VOTES";
        public static final String COLUMN_NAME_HOTSPOT_ID = "HOTSPOT_ID";
        public static final String COLUMN_NAME_VOTE = "VOTE";
    }
}
