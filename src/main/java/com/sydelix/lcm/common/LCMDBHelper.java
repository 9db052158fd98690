/*
 * Reads the push notification table into NotificationBean objects and deletes rows by ID. Each
 * method opens the database, works on it and closes it before returning, so no connection is held
 * between calls.
 */
package com.sydelix.lcm.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydelix.lcm.pushmessageprovider.baidu.utils.DBHelper;
import com.sydelix.lcm.sdk.push.NotificationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's reading side of the push notification table that DBHelper writes.
 */
public class LCMDBHelper extends DBHelper {

    private static final String TABLE_NAME = "TB_NOTIFICATION";

    public LCMDBHelper(Context context) {
        super(context);
    }

    public List<NotificationBean> selectAll() {
        List<NotificationBean> beans = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The column indexes read below follow this projection order, and rows come back sorted by
        // ID ascending. An empty table gives an empty list.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"ID", "NOTIFICATION_ID", "MESSAGE", "EXTRAS"},
                null, null, null, null, "ID");
        while (cursor.moveToNext()) {
            beans.add(new NotificationBean(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        db.close();
        return beans;
    }

    public void delete(int[] rowIds) {
        SQLiteDatabase db = getWritableDatabase();
        for (int rowId : rowIds) {
            // This runs one delete per ID, and an ID with no row deletes nothing.
            db.delete(TABLE_NAME, "ID = ?", new String[]{String.valueOf(rowId)});
        }
        db.close();
    }
}
