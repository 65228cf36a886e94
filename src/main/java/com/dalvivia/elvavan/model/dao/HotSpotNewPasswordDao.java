/*
 * Keeps a queue of password changes for hotspots in the HOTSPOTS_NEW_PASSWORDS table. Entries are
 * appended one per call, read back all at once keyed by row _ID, and removed by those same ids. A
 * caller therefore reads the map, handles its entries, then passes the handled keys to the delete.
 * Every method opens and closes its own helper.
 */
package com.dalvivia.elvavan.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvivia.elvavan.model.pojo.HotSpotNewPasswordInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HotSpotNewPasswordDao {

    /**
     * Appends one row per call. Nothing here prevents several rows for the same hotspot id; each
     * gets its own _ID and appears separately when read.
     */
    public static void insertHotSpotNewPasswordInfo(Context context, String hotSpotId, String newPassword) {
        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = hotSpotsInfoDbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(HotSpotsInfoContract.HotSpotNewPasswordEntry.COLUMN_NAME_HOTSPOT_ID, hotSpotId);
            values.put(HotSpotsInfoContract.HotSpotNewPasswordEntry.COLUMN_NAME_PASSWORD, newPassword);

            database.insert(HotSpotsInfoContract.HotSpotNewPasswordEntry.TABLE_NAME, null, values);

        } catch (SQLException ex) {

        } finally {
            hotSpotsInfoDbHelper.close();
        }
    }

    /**
     * Returns every queued change keyed by _ID, which is the key deleteHotSpotsNewPasswordsInfo
     * expects. An empty table gives an empty map.
     */
    public static Map<Integer, HotSpotNewPasswordInfo> getHotSpotsNewPasswordsInfo(Context context) {

        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase db = hotSpotsInfoDbHelper.getReadableDatabase();

        Map<Integer, HotSpotNewPasswordInfo> map = new HashMap<>();
        Cursor cursorHotSpotsInfo = null;

        try {
            cursorHotSpotsInfo = db.query(
                    HotSpotsInfoContract.HotSpotNewPasswordEntry.TABLE_NAME,  // The table to query
                    null,             // The columns to return
                    null,                                // The columns for the WHERE clause
                    null,                          // The values for the WHERE clause
                    null,                                // don't group the rows
                    null,                                // don't filter by row groups
                    null                                 // The sort order
            );

            while (cursorHotSpotsInfo.moveToNext()) {
                HotSpotNewPasswordInfo hotSpotNewPasswordInfo = new HotSpotNewPasswordInfo();

                int id = cursorHotSpotsInfo.getInt(cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotNewPasswordEntry._ID));
                hotSpotNewPasswordInfo.hotSpotId = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotNewPasswordEntry.COLUMN_NAME_HOTSPOT_ID));
                hotSpotNewPasswordInfo.password =
                        cursorHotSpotsInfo.getString(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotsInfoContract.HotSpotNewPasswordEntry.COLUMN_NAME_PASSWORD));


                map.put(id, hotSpotNewPasswordInfo);
            }
        } finally {
            if (cursorHotSpotsInfo != null) {
                cursorHotSpotsInfo.close();
            }
            hotSpotsInfoDbHelper.close();
        }

        return map;
    }

    public static void deleteHotSpotsNewPasswordsInfo(Context context, Collection<Integer> ids) {
        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = hotSpotsInfoDbHelper.getWritableDatabase();

        try {
            StringBuilder builder = new StringBuilder();
            // All deletes run in one transaction; if one throws, the flag is never set and none is
            // committed. An empty collection commits an empty transaction, and an id with no
            // matching row deletes nothing.
            database.beginTransaction();
            for (int id : ids) {
                // The builder is reset on each pass so each where clause names exactly one id,
                // e.g. id 12 gives "_id=12". Being an int, id adds only digits and possibly a
                // minus sign.
                builder.setLength(0);
                builder.append(HotSpotsInfoContract.HotSpotNewPasswordEntry._ID);
                builder.append("=");
                builder.append(id);
                database.delete(HotSpotsInfoContract.HotSpotNewPasswordEntry.TABLE_NAME,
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
