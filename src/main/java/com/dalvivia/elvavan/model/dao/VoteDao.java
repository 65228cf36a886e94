/*
 * Stores, lists and removes rows of the VOTES table. Each call builds its own helper, takes the
 * shared database lock through it and closes the helper in finally, so the lock is released.
 * getVotesInfo keys its map by row _id, and those keys are the ids deleteVoteInfo accepts.
 */
package com.dalvivia.elvavan.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvivia.elvavan.model.dao.HotSpotsInfoContract.VoteEntry;
import com.dalvivia.elvavan.model.enums.VoteType;
import com.dalvivia.elvavan.model.pojo.VoteData;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteDao {

    /**
     * Inserts all votes in one transaction; an SQLException is swallowed with the transaction left
     * unmarked, so endTransaction rolls back the whole batch. A null list returns before the
     * database is opened, while a null voteType throws a NullPointerException that escapes after
     * the rollback and close.
     */
    public static void insertNewVoteInfo(final Context context, final List<VoteData> votes) {

        if (votes == null) {
            return;
        }

        HotSpotsInfoDbHelper helper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = helper.getWritableDatabase();

        try {
            database.beginTransaction();

            for (final VoteData vote : votes) {
                ContentValues values = new ContentValues();

                values.put(VoteEntry.COLUMN_NAME_HOTSPOT_ID, vote.hotSpotDbId);
                values.put(VoteEntry.COLUMN_NAME_VOTE, vote.voteType.getValue());

                database.insert(VoteEntry.TABLE_NAME, null, values);
            }

            database.setTransactionSuccessful();
        } catch (SQLException ignored) {

        } finally {
            database.endTransaction();
            helper.close();
        }
    }

    /**
     * Reads every VOTES row into a new map keyed by _id, and an empty table yields an empty map.
     * Query errors propagate, but the cursor and helper are still closed.
     */
    public static Map<Integer, VoteData> getVotesInfo(final Context context) {
        HotSpotsInfoDbHelper helper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();

        Map<Integer, VoteData> result = new HashMap<>();
        Cursor cursor = null;

        try {
            cursor = database.query(VoteEntry.TABLE_NAME, null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                int voteDbId = cursor.getInt(cursor.getColumnIndex(VoteEntry._ID));

                VoteData vote = new VoteData();

                vote.hotSpotDbId = cursor.getString(cursor.getColumnIndex(VoteEntry.COLUMN_NAME_HOTSPOT_ID));
                vote.voteType = VoteType.fromInteger(cursor.getInt(cursor.getColumnIndex(VoteEntry.COLUMN_NAME_VOTE)));

                result.put(voteDbId, vote);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            helper.close();
        }

        return result;
    }

    /**
     * Deletes each id with its own _id=<n> clause inside one transaction, so an SQLException
     * undoes every delete of the call; an empty collection commits nothing.
     */
    public static void deleteVoteInfo(final Context context, final Collection<Integer> voteDbIds) {
        HotSpotsInfoDbHelper helper = new HotSpotsInfoDbHelper(context);
        SQLiteDatabase database = helper.getWritableDatabase();

        try {
            StringBuilder builder = new StringBuilder();

            database.beginTransaction();

            for (int voteDbId : voteDbIds) {
                // Resets the reused builder so the clause for id 7 reads _id=7 instead of being
                // appended to the previous clause.
                builder.setLength(0);

                builder.append(VoteEntry._ID).append("=").append(voteDbId);

                database.delete(VoteEntry.TABLE_NAME, builder.toString(), null);
            }

            database.setTransactionSuccessful();
        } catch (SQLException ignored) {

        } finally {
            database.endTransaction();
            helper.close();
        }
    }
}
