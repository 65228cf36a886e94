/*
 * Queues hotspots that are yet to be added, in the HOTSPOTS_TO_ADD table. Each insert stores one
 * candidate with its location, address, SSID, password and venue. The reader returns all queued
 * rows as HotSpotToAddInfo objects keyed by row _ID, and the delete removes rows by those ids. A
 * caller is therefore expected to read, handle some entries, and delete exactly the handled keys.
 * Every method opens its own helper and closes it before returning.
 */
package com.dalvivia.elvavan.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.pojo.HotSpotToAddInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class HotSpotToAddDao {
    /**
     * Private constructor, so the class serves only as a holder of static methods.
     */
    private HotSpotToAddDao() {

    }

    /**
     * Stores one pending hotspot as a new row; duplicates are not detected, so calling twice with
     * the same values queues two rows. venueType must be non-null, since getValue is called on it
     * to get the integer stored in VENUE_TYPE.
     */
    public static void insertHotSpotToAddInfo(Context context,
                                              double lat, double lng,
                                              String address,
                                              String SSID,
                                              String password,
                                              String venueTitle,
                                              VenueType venueType) {
        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = hotSpotsInfoDbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // Coordinates are put as doubles and read back with getDouble, so they round-trip at
            // full double precision.
            values.put(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_LAT, lat);
            values.put(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_LNG, lng);
            values.put(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_ADDRESS, address);
            values.put(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_SSID, SSID);
            values.put(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_PASSWORD, password);
            values.put(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_VENUE_TITLE, venueTitle);
            values.put(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_VENUE_TYPE, venueType.getValue());

            database.insert(HotSpotsInfoContract.HotSpotToAddEntry.TABLE_NAME, null, values);

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            hotSpotsInfoDbHelper.close();
        }
    }

    /**
     * Reads all pending hotspots into a map keyed by _ID, the key that deleteHotSpotsToAddInfo
     * takes. An empty table gives an empty map.
     */
    public static Map<Integer, HotSpotToAddInfo> getHotSpotsToAddInfo(Context context) {

        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase db = hotSpotsInfoDbHelper.getReadableDatabase();

        Map<Integer, HotSpotToAddInfo> map = new HashMap<>();
        Cursor cursorHotSpotsInfo = null;

        try {
            cursorHotSpotsInfo = db.query(
                    HotSpotsInfoContract.HotSpotToAddEntry.TABLE_NAME,  // The table to query
                    null,             // The columns to return
                    null,                                // The columns for the WHERE clause
                    null,                          // The values for the WHERE clause
                    null,                                // don't group the rows
                    null,                                // don't filter by row groups
                    null                                 // The sort order
            );

            while (cursorHotSpotsInfo.moveToNext()) {
                HotSpotToAddInfo hotSpotToAddInfo = new HotSpotToAddInfo();

                int id = cursorHotSpotsInfo.getInt(cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotToAddEntry._ID));
                hotSpotToAddInfo.lat =
                        cursorHotSpotsInfo.getDouble(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_LAT));
                hotSpotToAddInfo.lng =
                        cursorHotSpotsInfo.getDouble(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_LNG));
                hotSpotToAddInfo.address =
                        cursorHotSpotsInfo.getString(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_ADDRESS));
                hotSpotToAddInfo.ssid =
                        cursorHotSpotsInfo.getString(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_SSID));
                hotSpotToAddInfo.password =
                        cursorHotSpotsInfo.getString(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_PASSWORD));
                hotSpotToAddInfo.venueTitle =
                        cursorHotSpotsInfo.getString(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_VENUE_TITLE));
                // The integer written from getValue at insert time is turned back into a VenueType
                // with fromInteger.
                hotSpotToAddInfo.venueType =
                        VenueType.fromInteger(
                                cursorHotSpotsInfo.getInt(
                                        cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotToAddEntry.COLUMN_NAME_VENUE_TYPE)));


                map.put(id, hotSpotToAddInfo);
            }
        } finally {
            if (cursorHotSpotsInfo != null) {
                cursorHotSpotsInfo.close();
            }
            hotSpotsInfoDbHelper.close();
        }

        return map;
    }

    public static void deleteHotSpotsToAddInfo(Context context, Collection<Integer> ids) {
        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = hotSpotsInfoDbHelper.getWritableDatabase();

        try {
            StringBuilder builder = new StringBuilder();
            // All deletes share one transaction, so either every listed row is removed or, if a
            // delete throws, none is. An empty collection deletes nothing.
            database.beginTransaction();
            for (int id : ids) {
                // The builder is cleared on each pass so each clause targets a single row, e.g. id
                // 9 gives "_id=9".
                builder.setLength(0);
                builder.append(HotSpotsInfoContract.HotSpotToAddEntry._ID);
                builder.append("=");
                builder.append(id);
                database.delete(HotSpotsInfoContract.HotSpotToAddEntry.TABLE_NAME,
                        builder.toString(), null);
            }
            database.setTransactionSuccessful();
        } catch (SQLException ex) {

        } finally {
            database.endTransaction();
            hotSpotsInfoDbHelper.close();
        }
    }


}
