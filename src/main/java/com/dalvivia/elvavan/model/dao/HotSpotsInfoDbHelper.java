/*
 * Opens one SQLite file that holds six tables, and guards every open with one lock shared by all
 * instances of the helper. getWritableDatabase and getReadableDatabase take the lock before
 * handing out a database, and close releases it. Each successful get must therefore be matched by
 * one close on the same thread, and other threads block until then. The lock is reentrant, so a
 * thread that gets twice holds it twice and needs two closes. Any version upgrade drops all tables
 * and recreates them empty.
 */
package com.dalvivia.elvavan.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HotSpotsInfoDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework run onUpgrade on the next open of an existing file,
     * which deletes every stored row.
     */
    public static final int DATABASE_VERSION = 451;
    public static final String DATABASE_NAME = "HotSpots.db";

    /**
     * Every table uses an AUTOINCREMENT _id, so SQLite does not reuse the ids of deleted rows; in
     * this table HOTSPOT_STATUS is the only column besides _id that rejects null.
     */
    private static final String SQL_CREATE_TABLE_HOTSPOTS_INFO =
            "CREATE TABLE IF NOT EXISTS HOTSPOTS_INFO (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE DEFAULT 0, " +

                    "HOTSPOT_ID TEXT, " +
                    "HOTSPOT_STATUS INTEGER NOT NULL, " +
                    "VENUE_TITLE TEXT, " +

                    "VENUE_TYPE INTEGER, " +
                    "SSID TEXT, " +
                    "ADDRESS TEXT, " +

                    "CITY TEXT, " +
                    "STATE TEXT, " +
                    "COUNTRY TEXT, " +

                    "LAT REAL, " +
                    "LNG REAL, " +
                    "RAW TEXT" +
                    ")";

    private static final String SQL_DELETE_TABLE_HOTSPOTS_INFO =
            "DROP TABLE IF EXISTS HOTSPOTS_INFO";

    private static final String SQL_CREATE_TABLE_HOTSPOTS_AUTHENTICATION =
            "CREATE TABLE IF NOT EXISTS HOTSPOTS_AUTHENTICATION (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE DEFAULT 0, " +

                    "FOREIGN_KEY_ID INTEGER NOT NULL, " +
                    "LOGIN TEXT, " +
                    "PASSWORD TEXT, " +
                    "TIME_DATE TEXT, " +
                    "FOREIGN KEY (FOREIGN_KEY_ID) REFERENCES HOTSPOTS_INFO (_id)" +
                    ")";

    private static final String SQL_DELETE_TABLE_HOTSPOTS_AUTHENTICATION =
            "DROP TABLE IF EXISTS HOTSPOTS_AUTHENTICATION";

    private static final String SQL_CREATE_TABLE_HOTSPOTS_TO_ADD =
            "CREATE TABLE IF NOT EXISTS HOTSPOTS_TO_ADD (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE DEFAULT 0, " +

                    "VENUE_TITLE TEXT, " +
                    "VENUE_TYPE INTEGER, " +
                    "SSID TEXT, " +
                    "PASSWORD TEXT, " +
                    "ADDRESS TEXT, " +
                    "LAT REAL, " +
                    "LNG REAL" +
                    ")";

    private static final String SQL_DELETE_TABLE_HOTSPOTS_TO_ADD =
            "DROP TABLE IF EXISTS HOTSPOTS_TO_ADD";


    private static final String SQL_CREATE_TABLE_HOTSPOTS_NEW_PASSWORDS =
            "CREATE TABLE IF NOT EXISTS HOTSPOTS_NEW_PASSWORDS (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE DEFAULT 0, " +

                    "HOTSPOT_ID TEXT, " +
                    "PASSWORD TEXT" +
                    ")";

    private static final String SQL_DELETE_TABLE_HOTSPOTS_NEW_PASSWORDS =
            "DROP TABLE IF EXISTS HOTSPOTS_NEW_PASSWORDS";

    private static final String SQL_CREATE_TABLE_HOTSPOTS_NEW_SSIDS =
            "CREATE TABLE IF NOT EXISTS HOTSPOTS_NEW_SSIDS (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE DEFAULT 0, " +

                    "HOTSPOT_ID TEXT, " +
                    "SSID TEXT" +
                    ")";

    private static final String SQL_DELETE_TABLE_HOTSPOTS_NEW_SSIDS =
            "DROP TABLE IF EXISTS HOTSPOTS_NEW_SSIDS";


    /**
     * VoteDao writes the hotspot id into HOTSPOT_ID and the VoteType code from getValue into VOTE.
     */
    private static final String SQL_CREATE_TABLE_VOTES =
            "CREATE TABLE IF NOT EXISTS VOTES (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE DEFAULT 0, " +

                    "HOTSPOT_ID TEXT, VOTE INTEGER" +
                    ")";

    private static final String SQL_DELETE_TABLE_VOTES =
            "DROP TABLE IF EXISTS VOTES";

    /**
     * Being static, it serializes access across every helper instance in the process; false
     * selects non-fair mode, so waiting threads are not guaranteed arrival order.
     */
    private static final Lock _lock_DBAccess = new ReentrantLock(false);

    public HotSpotsInfoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Blocks until the lock is free, then returns the database with the lock still held; the
     * caller releases it by calling close.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        _lock_DBAccess.lock();

        try {
            return super.getWritableDatabase();
        } catch (RuntimeException e) {
            // The caller never gets a database to close, so the hold is released here.
            _lock_DBAccess.unlock();
            throw e;
        }
    }

    /**
     * Like getWritableDatabase, the lock stays held after a normal return until close, and is
     * released here only if opening throws.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        _lock_DBAccess.lock();

        try {
            return super.getReadableDatabase();
        } catch (RuntimeException e) {
            _lock_DBAccess.unlock();
            throw e;
        }
    }

    /**
     * Releases one hold of the lock in finally, so the hold is dropped even when closing throws;
     * an IllegalMonitorStateException from closing is swallowed.
     */
    @Override
    public synchronized void close() {
        try {
            super.close();
        } catch (IllegalMonitorStateException e) {

        } finally {
            _lock_DBAccess.unlock();
        }
    }

    /**
     * The framework calls this for a new database, and onUpgrade calls it after the drops; IF NOT
     * EXISTS keeps each statement harmless if a table is already there.
     */
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(SQL_CREATE_TABLE_HOTSPOTS_INFO);
        database.execSQL(SQL_CREATE_TABLE_HOTSPOTS_AUTHENTICATION);
        database.execSQL(SQL_CREATE_TABLE_HOTSPOTS_TO_ADD);

        database.execSQL(SQL_CREATE_TABLE_HOTSPOTS_NEW_PASSWORDS);
        database.execSQL(SQL_CREATE_TABLE_HOTSPOTS_NEW_SSIDS);

        database.execSQL(SQL_CREATE_TABLE_VOTES);
    }

    /**
     * Ignores both version numbers and discards all data: every table is dropped,
     * HOTSPOTS_AUTHENTICATION before the HOTSPOTS_INFO it references, and onCreate rebuilds the
     * empty schema.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL(SQL_DELETE_TABLE_HOTSPOTS_AUTHENTICATION);
        database.execSQL(SQL_DELETE_TABLE_HOTSPOTS_INFO);
        database.execSQL(SQL_DELETE_TABLE_HOTSPOTS_TO_ADD);

        database.execSQL(SQL_DELETE_TABLE_HOTSPOTS_NEW_PASSWORDS);
        database.execSQL(SQL_DELETE_TABLE_HOTSPOTS_NEW_SSIDS);

        database.execSQL(SQL_DELETE_TABLE_VOTES);

        onCreate(database);
    }
}
