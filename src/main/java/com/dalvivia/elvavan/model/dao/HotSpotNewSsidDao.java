/*
 * Keeps a queue of SSID changes for hotspots in the HOTSPOTS_NEW_SSIDS table. Rows are appended
 * one per call, read back all at once keyed by row _ID, and deleted by those ids once handled.
 * Each method opens and closes its own helper, so calls can be made in any order.
 */
package com.dalvivia.elvavan.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvivia.elvavan.model.pojo.HotSpotNewSSIDInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HotSpotNewSsidDao {

    /**
     * Appends one row per call. Several rows for the same hotspot id may coexist, each with its
     * own _ID.
     */
    public static void insertHotSpotNewSSID(Context context, String hotSpotId, String newSSID) {
        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = hotSpotsInfoDbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(HotSpotsInfoContract.HotSpotNewSSIDEntry.COLUMN_NAME_HOTSPOT_ID, hotSpotId);
            values.put(HotSpotsInfoContract.HotSpotNewSSIDEntry.COLUMN_NAME_SSID, newSSID);

            database.insert(HotSpotsInfoContract.HotSpotNewSSIDEntry.TABLE_NAME, null, values);

        } catch (SQLException ex) {

        } finally {
            hotSpotsInfoDbHelper.close();
        }
    }

    /**
     * Returns every queued SSID change keyed by _ID, the same key deleteHotSpotsNewSSIDInfo takes.
     * An empty table yields an empty map.
     */
    public static Map<Integer, HotSpotNewSSIDInfo> getHotSpotsNewSSIDInfo(Context context) {

        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase db = hotSpotsInfoDbHelper.getReadableDatabase();

        Map<Integer, HotSpotNewSSIDInfo> map = new HashMap<>();
        Cursor cursorHotSpotsInfo = null;

        try {
            cursorHotSpotsInfo = db.query(
                    HotSpotsInfoContract.HotSpotNewSSIDEntry.TABLE_NAME,  // The table to query
                    null,             // The columns to return
                    null,                                // The columns for the WHERE clause
                    null,                          // The values for the WHERE clause
                    null,                                // don't group the rows
                    null,                                // don't filter by row groups
                    null                                 // The sort order
            );

            while (cursorHotSpotsInfo.moveToNext()) {
                HotSpotNewSSIDInfo hotSpotNewSSIDInfo = new HotSpotNewSSIDInfo();

                int id = cursorHotSpotsInfo.getInt(cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotNewSSIDEntry._ID));
                hotSpotNewSSIDInfo.hotSpotId = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotNewSSIDEntry.COLUMN_NAME_HOTSPOT_ID));
                hotSpotNewSSIDInfo.SSID =
                        cursorHotSpotsInfo.getString(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotNewSSIDEntry.COLUMN_NAME_SSID));


                map.put(id, hotSpotNewSSIDInfo);
            }
        } finally {
            if (cursorHotSpotsInfo != null) {
                cursorHotSpotsInfo.close();
            }
            hotSpotsInfoDbHelper.close();
        }

        return map;
    }

    public static void deleteHotSpotsNewSSIDInfo(Context context, Collection<Integer> ids) {
        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = hotSpotsInfoDbHelper.getWritableDatabase();

        try {
            StringBuilder builder = new StringBuilder();
            // The whole batch of deletes commits or rolls back as one. An empty collection deletes
            // nothing, and unknown ids are ignored.
            database.beginTransaction();
            for (int id : ids) {
                // Resetting the builder makes each where clause "_id=N" for a single id; e.g. id 4
                // gives "_id=4".
                builder.setLength(0);
                builder.append(HotSpotsInfoContract.HotSpotNewSSIDEntry._ID);
                builder.append("=");
                builder.append(id);
                database.delete(HotSpotsInfoContract.HotSpotNewSSIDEntry.TABLE_NAME,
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
