/*
 * Stores LocalNotificationEntity objects in one SQLite table keyed by request code, through one
 * shared helper. Saving is an insert-or-replace, reads rebuild entities from the twelve columns,
 * and deletion matches on the request code alone. The public methods are synchronized on the
 * shared instance, so reads and writes from different threads do not interleave.
 */
package com.sydelix.lcm.localnotification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydelix.lcm.localnotification.LNLog;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the scheduled local notifications, one row per request code (a new one replaces the old),
 * so they can be found again to cancel them.
 */
public class DBFetcher extends SQLiteOpenHelper {
	private static final String TAG = DBFetcher.class.getSimpleName();

	private static final String DATABASE_NAME = "LCM_LOCAL_NOTIFICATION.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "TB_LOCAL_NOTIFICATION";
	/**
	 * This order fixes the cursor indexes that select reads, so a new column must take the same
	 * position in both places.
	 */
	private static final String[] COLUMNS = {"REQUEST_CODE", "REPEAT", "REPEAT_TIME", "DELAY", "HOUR", "MINUTE",
			"TITLE", "TEXT", "ICON", "YEAR", "MONTH", "DAY"};

	private static DBFetcher instance;

	private DBFetcher(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DBFetcher getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the helper from pinning whichever activity or
			// service called first.
			instance = new DBFetcher(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(REQUEST_CODE integer PRIMARY KEY, REPEAT integer, REPEAT_TIME integer,"
				+ " DELAY integer, HOUR integer, MINUTE integer, TITLE text, TEXT text, ICON integer,"
				+ " YEAR integer, MONTH integer, DAY integer);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so every stored notification is lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public synchronized boolean saveNotificationEntity(LocalNotificationEntity entity) {
		ContentValues values = new ContentValues();
		values.put("REQUEST_CODE", entity.getRequestCode());
		// SQLite has no boolean type, so repeat is kept as 1 or 0 and read back by comparing with
		// 1.
		values.put("REPEAT", entity.getRepeat() ? 1 : 0);
		values.put("REPEAT_TIME", entity.getRepeatTime());
		values.put("DELAY", entity.getDelay());
		values.put("HOUR", entity.getHour());
		values.put("MINUTE", entity.getMinute());
		values.put("TITLE", entity.getTitle());
		values.put("TEXT", entity.getText());
		values.put("ICON", entity.getIconResourceId());
		values.put("YEAR", entity.getYear());
		values.put("MONTH", entity.getMonth());
		values.put("DAY", entity.getDay());
		// REQUEST_CODE is the primary key, so saving a code already present replaces that row.
		// insertWithOnConflict returns -1 on failure, which becomes false.
		long row = getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		LNLog.d(TAG, "save requestCode " + entity.getRequestCode() + ": " + row);
		return row != -1;
	}

	public synchronized LocalNotificationEntity getNotificationByRequestCode(int requestCode) {
		List<LocalNotificationEntity> list = select("REQUEST_CODE = ?", new String[]{String.valueOf(requestCode)});
		// Returns null when no row has that code; the primary key allows at most one match.
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized List<LocalNotificationEntity> getAllNotifications() {
		return select(null, null);
	}

	public synchronized boolean delNotification(LocalNotificationEntity entity) {
		// Only the request code is matched, and the result is true only when a row was actually
		// removed.
		return getWritableDatabase().delete(TABLE_NAME, "REQUEST_CODE = ?",
				new String[]{String.valueOf(entity.getRequestCode())}) > 0;
	}

	private List<LocalNotificationEntity> select(String selection, String[] args) {
		List<LocalNotificationEntity> list = new ArrayList<LocalNotificationEntity>();
		// No ordering is requested, so getAllNotifications returns rows in whatever order SQLite
		// yields.
		Cursor c = getReadableDatabase().query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
		while (c.moveToNext()) {
			LocalNotificationEntity e = new LocalNotificationEntity();
			e.setRequestCode(c.getInt(0));
			e.setRepeat(c.getInt(1) == 1);
			e.setRepeatTime(c.getInt(2));
			e.setDelay(c.getInt(3));
			e.setHour(c.getInt(4));
			e.setMinute(c.getInt(5));
			e.setTitle(c.getString(6));
			e.setText(c.getString(7));
			e.setIconResourceId(c.getInt(8));
			e.setYear(c.getInt(9));
			e.setMonth(c.getInt(10));
			e.setDay(c.getInt(11));
			list.add(e);
		}
		c.close();
		return list;
	}
}
