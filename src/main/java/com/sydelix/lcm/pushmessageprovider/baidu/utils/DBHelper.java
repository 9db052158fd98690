/*
 * Stores push notifications in one SQLite table so a clicked notification can be traced back to
 * the id it was given when it arrived. The table is created in onOpen with CREATE TABLE IF NOT
 * EXISTS instead of in onCreate, so it exists whenever the database is opened, including after
 * onUpgrade drops it. insert writes a row and selectNotificationId reads one back by message and
 * extras. Both close the database when they finish, so the next call reopens it and runs onOpen
 * again.
 */
package com.sydelix.lcm.pushmessageprovider.baidu.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydelix.lcm.pushmessageprovider.baidu.BPPLog;

public class DBHelper extends SQLiteOpenHelper {
    // Constant --------------------------------------------------------------------------------------------------------
    public final static String TAG = DBHelper.class.getSimpleName();

    // DB
    private static final String DATABASE_NAME = "LCM_DB.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which discards all stored notifications.
     */
    private static final int DATABASE_VERSION = 1;

    // Table Name
    private static final String TABLE_NAME = "TB_NOTIFICATION";

    // Table Column Name
    private static final String ID = "ID";

    private static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    private static final String MESSAGE = "MESSAGE";

    private static final String EXTRAS = "EXTRAS";

    /**
     * Milliseconds since the epoch at insert time; no method here reads it back.
     */
    private static final String TIME = "TIME";


    // Construct method ------------------------------------------------------------------------------------------------
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        BPPLog.d(TAG, "Create DBHelper instance: [Name:" + DATABASE_NAME + ", Version:" + DATABASE_VERSION + "]");
    }

    // Override --------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(SQLiteDatabase db) {
        BPPLog.d(TAG, "onCreate");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Running the table creation here, on every open, is what guarantees the table for insert
        // and selectNotificationId.
        super.onOpen(db);
        BPPLog.d(TAG, "onOpen");

        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + ID + " integer PRIMARY KEY AUTOINCREMENT,"
                + NOTIFICATION_ID + " integer,"
                + MESSAGE + " text,"
                + EXTRAS + " text,"
                + TIME + " integer);";
        BPPLog.d(TAG, sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BPPLog.w(TAG, "DATABASE needs upgrade. oldVersion:" + oldVersion + ", newVersion:" + newVersion);

        BPPLog.d(TAG, "DROP TABLE IF EXISTS: [TABLE_NAME:" + TABLE_NAME + "]");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // onCreate only logs, so the dropped table is rebuilt by onOpen the next time the database
        // is opened, not here.
        onCreate(db);
    }

    // Public method ---------------------------------------------------------------------------------------------------
    public int insert(long notificationId, String message, String extras) {
        int rowId;

        // Rejects ids of zero or below and null message or extras before touching the database.
        if (notificationId <= 0 || message == null || extras == null) {
            BPPLog.e(TAG, "notificationId, message, extras is null");
            throw new IllegalArgumentException("notificationId, message, extras");
        }

        long time = System.currentTimeMillis();

        BPPLog.d(TAG, "insert record.");
        BPPLog.d(TAG, NOTIFICATION_ID + ": " + notificationId);
        BPPLog.d(TAG, MESSAGE + ": " + message);
        BPPLog.d(TAG, EXTRAS + ": "+ extras);
        BPPLog.d(TAG, TIME + ": " + time);

        // Inserting Row
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_ID, notificationId);
        values.put(MESSAGE, message);
        values.put(EXTRAS, extras);
        values.put(TIME, time);

        getWritableDatabase().insert(TABLE_NAME, "", values);

        // last_insert_rowid() belongs to the connection, so it is read from the same cached
        // writable database that did the insert. The query returns one row per table row, all
        // holding the same value, and only the first is read.
        String selectSql = "SELECT last_insert_rowid() FROM " + TABLE_NAME;
        Cursor cursor = getWritableDatabase().rawQuery(selectSql, null);
        cursor.moveToFirst();
        rowId = cursor.getInt(0);
        cursor.close();

        // Closing database connection
        getWritableDatabase().close();

        // The autoincrement ID of the new row is returned, not notificationId.
        return rowId;
    }

    public int selectNotificationId(String message, String extras) {
        int notificationId = -1;

        // Opening here also runs onOpen, so the table exists even if nothing was ever inserted.
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{NOTIFICATION_ID}
                , MESSAGE + " = ? AND " + EXTRAS + " = ?", new String[]{message, extras}
                , null, null, null);
        // Each match overwrites the previous one, so the result is the NOTIFICATION_ID of the last
        // matching row the cursor yields, or -1 when none match; with no ORDER BY, the query does
        // not fix which row comes last.
        while (cursor != null && cursor.moveToNext()) {
            notificationId = cursor.getInt(cursor.getColumnIndex(NOTIFICATION_ID));
        }
        cursor.close();

        // Closing database connection
        sqLiteDatabase.close();

        BPPLog.i(TAG, "notificationId:" + notificationId);

        return notificationId;
    }
}
