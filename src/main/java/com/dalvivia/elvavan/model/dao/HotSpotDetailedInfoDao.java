/*
 * Mirrors a list of hotspots in two SQLite tables: one row per hotspot, plus any number of
 * credential rows linked to it through the hotspot row's _ID. Writes go through
 * insertHotSpotsDetailedInfo. It first reads the whole stored set back through
 * getHotSpotsDetailedInfo and merges it with the new entries in a HashSet. It then clears both
 * tables and rewrites the merged set inside one transaction. The two readers use the same two
 * passes, first grouping every credential row by its foreign key and then building one
 * HotSpotDetailedInfo per hotspot row with its list attached; they differ only in the key of the
 * returned map. Each method opens and closes its own HotSpotsInfoDbHelper, so no connection or
 * state is kept between calls.
 */
package com.dalvivia.elvavan.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalvivia.elvavan.model.dao.HotSpotsInfoContract.HotSpotAuthEntry;
import com.dalvivia.elvavan.model.dao.HotSpotsInfoContract.HotSpotInfoEntry;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.pojo.AuthenticationData;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and take a Context on every call, because no helper or database handle is
 * held between calls.
 */
public final class HotSpotDetailedInfoDao {

    /**
     * Builds the set that insertHotSpotsDetailedInfo writes: every stored hotspot plus every given
     * one. Entries are matched by HotSpotDetailedInfo's equals and hashCode. Stored values go in
     * first, and HashSet.addAll keeps an element that is already present. So when a given entry
     * equals a stored one, the stored instance is the one rewritten. The keys of both maps are
     * ignored; only the values count.
     */
    private static Set<HotSpotDetailedInfo> removeDuplications(Context context,
                                                               Map<String, HotSpotDetailedInfo> hotSpotsMap) {
        Map<String, HotSpotDetailedInfo> dbMap =
                getHotSpotsDetailedInfo(context);
        Set<HotSpotDetailedInfo> result = new HashSet<>();
        if (dbMap != null) {
            result.addAll(dbMap.values());
        }
        // A null map from the caller adds nothing, so the insert then rewrites just the rows
        // already stored.
        if (hotSpotsMap != null) {
            result.addAll(hotSpotsMap.values());
        }

        return result;
    }

    /*
    Replaces the whole stored content with the union of the stored
    and the given hotspots
     */
    public static void insertHotSpotsDetailedInfo(Context context, Map<String, HotSpotDetailedInfo> hotSpotsMap) {
        // Only the count of incoming entries is logged; null input skips the log but still goes on
        // to the merge and rewrite.
        if (hotSpotsMap != null) {
            Log.e("DEBUG", "inserting " + hotSpotsMap.size());
        }
        // The merge must run before the delete below, because it is the only step that reads the
        // current rows out, and the delete wipes them. It opens and closes its own helper, so it
        // completes before the writable database is opened here.
        Set<HotSpotDetailedInfo> newHotSpotsSet = removeDuplications(context, hotSpotsMap);

        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = hotSpotsInfoDbHelper.getWritableDatabase();

        try {
            // The deletes and every insert share one transaction. If an SQLException escapes any
            // step, setTransactionSuccessful is never reached, and endTransaction in finally rolls
            // back, leaving the previous contents in place.
            database.beginTransaction();

            // Credential rows are cleared together with hotspot rows, because their foreign keys
            // refer to _ID values that the reinsert below assigns afresh.
            database.delete(HotSpotAuthEntry.TABLE_NAME, null, null);
            database.delete(HotSpotInfoEntry.TABLE_NAME, null, null);

            for (HotSpotDetailedInfo hotSpotDetailedInfo : newHotSpotsSet) {
                ContentValues values = new ContentValues();
                values.put(HotSpotInfoEntry.COLUMN_NAME_HOTSPOT_ID, hotSpotDetailedInfo.getId());
                // Status and venue type are stored as the integer from their enum's getValue and
                // turned back into enums with fromInteger when read. Both getters must return
                // non-null here, since getValue is called on their result.
                values.put(HotSpotInfoEntry.COLUMN_NAME_HOTSPOT_STATUS, hotSpotDetailedInfo.getStatus().getValue());
                values.put(HotSpotInfoEntry.COLUMN_NAME_LAT, hotSpotDetailedInfo.getLatitude());
                values.put(HotSpotInfoEntry.COLUMN_NAME_LNG, hotSpotDetailedInfo.getLongtitude());
                values.put(HotSpotInfoEntry.COLUMN_NAME_ADDRESS, hotSpotDetailedInfo.getAddress());
                values.put(HotSpotInfoEntry.COLUMN_NAME_SSID, hotSpotDetailedInfo.getSSID());
                values.put(HotSpotInfoEntry.COLUMN_NAME_CITY, hotSpotDetailedInfo.getCity());
                values.put(HotSpotInfoEntry.COLUMN_NAME_STATE, hotSpotDetailedInfo.getState());
                values.put(HotSpotInfoEntry.COLUMN_NAME_COUNTRY, hotSpotDetailedInfo.getCountry());
                values.put(HotSpotInfoEntry.COLUMN_NAME_VENUE_TITLE, hotSpotDetailedInfo.getVenueTitle());
                values.put(HotSpotInfoEntry.COLUMN_NAME_VENUE_TYPE, hotSpotDetailedInfo.getVenueType().getValue());
                values.put(HotSpotInfoEntry.COLUMN_NAME_RAW, hotSpotDetailedInfo.getRaw());

                // insert returns the rowid of the new hotspot row, which becomes the
                // FOREIGN_KEY_ID of each credential row written for this hotspot; the readers
                // match the two through the _ID column. Example: if this row gets id 7 and the
                // hotspot has two credentials, two auth rows with FOREIGN_KEY_ID 7 are inserted.
                long id = database.insert(HotSpotInfoEntry.TABLE_NAME, null, values);

                ArrayList<AuthenticationData> authenticationDatas = hotSpotDetailedInfo.getAuthData();
                // A hotspot whose auth data is null or empty gets only its main row and no
                // credential rows.
                if (authenticationDatas == null || authenticationDatas.size() == 0) {
                    continue;
                }
                for (AuthenticationData data : authenticationDatas) {

                    ContentValues authValues = new ContentValues();
                    authValues.put(HotSpotAuthEntry.COLUMN_NAME_FOREIGN_KEY_ID, id);
                    authValues.put(HotSpotAuthEntry.COLUMN_NAME_LOGIN, data.getLogin());
                    authValues.put(HotSpotAuthEntry.COLUMN_NAME_PASSWORD, data.getPassword());
                    authValues.put(HotSpotAuthEntry.COLUMN_NAME_TIME_DATE, data.getTimeDate());

                    database.insert(HotSpotAuthEntry.TABLE_NAME, null, authValues);
                }
            }
            // Reached only when every statement above ran without throwing, so the delete and all
            // inserts are committed together.
            database.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            // endTransaction commits or rolls back depending on whether the flag above was set,
            // and it has to run before the helper closes the database.
            database.endTransaction();
            hotSpotsInfoDbHelper.close();
        }
    }

    /**
     * Reads every stored hotspot with its credentials into a map keyed by HOTSPOT_ID. Credential
     * rows are grouped first, so each hotspot row picks up its list by its own _ID with a single
     * lookup. A hotspot with no credential rows gets null, not an empty list, as its auth data.
     * When two rows share a HOTSPOT_ID, the one read later replaces the earlier one. An empty
     * database yields an empty map, never null.
     */
    public static Map<String, HotSpotDetailedInfo> getHotSpotsDetailedInfo(Context context) {

        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase db = hotSpotsInfoDbHelper.getReadableDatabase();

        Map<String, HotSpotDetailedInfo> map = new HashMap<>();
        Cursor cursorHotSpotsInfo = null;
        Cursor cursorAuth = null;
        // Maps a hotspot row's _ID to every credential row whose FOREIGN_KEY_ID holds that value.
        Map<Integer, ArrayList<AuthenticationData>> authenticationDataMap =
                new HashMap<>();

        try {
            cursorHotSpotsInfo = db.query(
                    HotSpotInfoEntry.TABLE_NAME,  // The table to query
                    null,             // The columns to return
                    null,                                // The columns for the WHERE clause
                    null,                          // The values for the WHERE clause
                    null,                                // don't group the rows
                    null,                                // don't filter by row groups
                    null                                 // The sort order
            );

            cursorAuth = db.query(
                    HotSpotAuthEntry.TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            // Example: credential rows with FOREIGN_KEY_ID 3, 3 and 5 give {3: [first, second], 5:
            // [third]}, with each list in cursor order.
            while (cursorAuth.moveToNext()) {
                int foreignKeyId = cursorAuth.getInt(cursorAuth.getColumnIndex(HotSpotAuthEntry.COLUMN_NAME_FOREIGN_KEY_ID));
                String login = cursorAuth.getString(cursorAuth.getColumnIndex(HotSpotAuthEntry.COLUMN_NAME_LOGIN));
                String password = cursorAuth.getString(cursorAuth.getColumnIndex(HotSpotAuthEntry.COLUMN_NAME_PASSWORD));
                String timeDate = cursorAuth.getString(cursorAuth.getColumnIndex(HotSpotAuthEntry.COLUMN_NAME_TIME_DATE));
                AuthenticationData data = new AuthenticationData(login, password, timeDate);

                if (authenticationDataMap.containsKey(foreignKeyId)) {
                    authenticationDataMap.get(foreignKeyId).add(data);
                } else {
                    ArrayList<AuthenticationData> authenticationDatas = new ArrayList<>();
                    authenticationDatas.add(data);
                    authenticationDataMap.put(foreignKeyId, authenticationDatas);
                }
            }

            // Continuing the example, a hotspot row with _ID 3 receives the two-item list and one
            // with _ID 4 receives null.
            while (cursorHotSpotsInfo.moveToNext()) {
                // _ID is read as an int to match the Integer keys built from FOREIGN_KEY_ID;
                // get(rowID) boxes it and compares by value.
                int rowID = cursorHotSpotsInfo.getInt(cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry._ID));
                String hotspotID = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_HOTSPOT_ID));
                float lat =
                        cursorHotSpotsInfo.getFloat(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_LAT));
                float lng =
                        cursorHotSpotsInfo.getFloat(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_LNG));
                HotSpotStatus status = HotSpotStatus.fromInteger(
                        cursorHotSpotsInfo.getInt(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_HOTSPOT_STATUS)));
                String venueTitle = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_VENUE_TITLE));
                VenueType venueType = VenueType.fromInteger(
                        cursorHotSpotsInfo.getInt(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_VENUE_TYPE)));
                String SSID = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_SSID));
                String country = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_COUNTRY));
                String state = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_STATE));
                String city = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_CITY));
                String address = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_ADDRESS));
                String raw = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_RAW));

                map.put(hotspotID,
                        new HotSpotDetailedInfo(
                                hotspotID, status, lat, lng, venueTitle, venueType,
                                SSID, address, city, state, country, raw, authenticationDataMap.get(rowID))
                );
            }
        } finally {
            // Both cursors are closed in finally so they are released even when a read throws; a
            // query that threw leaves its variable null, hence the checks.
            if (cursorAuth != null) {
                cursorAuth.close();
            }
            if (cursorHotSpotsInfo != null) {
                cursorHotSpotsInfo.close();
            }
            // Closing the helper closes the database it opened; the caller keeps only the returned
            // map.
            hotSpotsInfoDbHelper.close();
        }

        return map;
    }

    /**
     * Same two-pass read as getHotSpotsDetailedInfo, but keyed by SSID for lookups by network
     * name. Hotspots that share an SSID collapse into one entry, the last one the cursor returns.
     * A null SSID becomes the HashMap's null key.
     */
    public static Map<String, HotSpotDetailedInfo> getHotSpotsDetailedInfoSSIDKey(Context context) {

        HotSpotsInfoDbHelper hotSpotsInfoDbHelper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase db = hotSpotsInfoDbHelper.getReadableDatabase();

        Map<String, HotSpotDetailedInfo> map = new HashMap<>();
        Cursor cursorHotSpotsInfo = null;
        Cursor cursorAuth = null;
        Map<Integer, ArrayList<AuthenticationData>> authenticationDataMap =
                new HashMap<>();

        try {
            cursorHotSpotsInfo = db.query(
                    HotSpotInfoEntry.TABLE_NAME,  // The table to query
                    null,             // The columns to return
                    null,                                // The columns for the WHERE clause
                    null,                          // The values for the WHERE clause
                    null,                                // don't group the rows
                    null,                                // don't filter by row groups
                    null                                 // The sort order
            );

            cursorAuth = db.query(
                    HotSpotAuthEntry.TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            while (cursorAuth.moveToNext()) {
                int foreignKeyId = cursorAuth.getInt(cursorAuth.getColumnIndex(HotSpotAuthEntry.COLUMN_NAME_FOREIGN_KEY_ID));
                String login = cursorAuth.getString(cursorAuth.getColumnIndex(HotSpotAuthEntry.COLUMN_NAME_LOGIN));
                String password = cursorAuth.getString(cursorAuth.getColumnIndex(HotSpotAuthEntry.COLUMN_NAME_PASSWORD));
                String timeDate = cursorAuth.getString(cursorAuth.getColumnIndex(HotSpotAuthEntry.COLUMN_NAME_TIME_DATE));
                AuthenticationData data = new AuthenticationData(login, password, timeDate);

                if (authenticationDataMap.containsKey(foreignKeyId)) {
                    authenticationDataMap.get(foreignKeyId).add(data);
                } else {
                    ArrayList<AuthenticationData> authenticationDatas = new ArrayList<>();
                    authenticationDatas.add(data);
                    authenticationDataMap.put(foreignKeyId, authenticationDatas);
                }
            }

            while (cursorHotSpotsInfo.moveToNext()) {
                int rowID = cursorHotSpotsInfo.getInt(cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry._ID));
                String hotspotID = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_HOTSPOT_ID));
                float lat =
                        cursorHotSpotsInfo.getFloat(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_LAT));
                float lng =
                        cursorHotSpotsInfo.getFloat(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_LNG));
                HotSpotStatus status = HotSpotStatus.fromInteger(
                        cursorHotSpotsInfo.getInt(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_HOTSPOT_STATUS)));
                String venueTitle = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_VENUE_TITLE));
                VenueType venueType = VenueType.fromInteger(
                        cursorHotSpotsInfo.getInt(
                                cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_VENUE_TYPE)));
                String SSID = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_SSID));
                String country = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_COUNTRY));
                String state = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_STATE));
                String city = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_CITY));
                String address = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_ADDRESS));
                String raw = cursorHotSpotsInfo.getString(
                        cursorHotSpotsInfo.getColumnIndex(HotSpotInfoEntry.COLUMN_NAME_RAW));

                // SSID is the key here, while HOTSPOT_ID stays inside the value object.
                map.put(SSID,
                        new HotSpotDetailedInfo(
                                hotspotID, status, lat, lng, venueTitle, venueType,
                                SSID, address, city, state, country, raw, authenticationDataMap.get(rowID))
                );
            }
        } finally {
            if (cursorAuth != null) {
                cursorAuth.close();
            }
            if (cursorHotSpotsInfo != null) {
                cursorHotSpotsInfo.close();
            }
            hotSpotsInfoDbHelper.close();
        }

        return map;
    }


}
