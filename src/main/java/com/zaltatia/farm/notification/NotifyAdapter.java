/*
 * Stores notifications that wait for their time as rows of an SQLite table holding an id, a text
 * and a time. open creates the database file and table, getNewAlarm hands out the next free id,
 * and saveNotification inserts the row or replaces the one with the same id. getAllNotification
 * reads the rows back sorted by time, and the two delete methods remove one row or all of them.
 * Every method takes the writable database from the one shared helper, so close belongs after the
 * last call.
 */
package com.zaltatia.farm.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite store of the notifications that wait for their time.
 */
public class NotifyAdapter {

	/**
	 * The single table name is used by the schema in onCreate and by every query below.
	 */
	private static final String TABLE = "notification";

	private final SQLiteOpenHelper mHelper;

	public NotifyAdapter(Context context) {
		// At version 1 onUpgrade does nothing, so raising the version number would leave the old
		// table exactly as it is.
		mHelper = new SQLiteOpenHelper(context, "notification.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// An INTEGER PRIMARY KEY column aliases the rowid, so a replace that carries an
				// existing _id overwrites that row.
				db.execSQL("CREATE TABLE " + TABLE
						+ " (_id INTEGER PRIMARY KEY, _content TEXT, _time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public NotifyAdapter open() {
		// Forces the file and table to exist now; returning this allows new
		// NotifyAdapter(context).open().
		mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	/** A new item with the next free _id; it is stored by saveNotification. */
	public NotifyItem getNewAlarm() {
		NotifyItem item = new NotifyItem();
		// On an empty table MAX(_id) is NULL, so IFNULL makes the first id 1; with ids 3 and 7
		// stored, the next one is 8. Two items fetched before either is saved get the same id, and
		// the second save replaces the first.
		item.set("_id", DatabaseUtils.longForQuery(mHelper.getWritableDatabase(),
				"SELECT IFNULL(MAX(_id), 0) + 1 FROM " + TABLE, null));
		return item;
	}

	/** Stores the item; saving it again replaces its row. */
	public void saveNotification(NotifyItem item) {
		// replace is INSERT OR REPLACE keyed on _id.
		mHelper.getWritableDatabase().replace(TABLE, null, item.values);
	}

	/** The stored items, earliest first. */
	public List<NotifyItem> getAllNotification() {
		List<NotifyItem> items = new ArrayList<NotifyItem>();
		// Ascending _time order is what lets NotifyService stop at the first row that is still in
		// the future.
		Cursor cursor = mHelper.getWritableDatabase().query(TABLE, null, null, null, null, null, "_time");
		while (cursor.moveToNext()) {
			NotifyItem item = new NotifyItem();
			// Each column is copied into the item's values with its stored type.
			DatabaseUtils.cursorRowToContentValues(cursor, item.values);
			items.add(item);
		}
		cursor.close();
		return items;
	}

	public void deleteNotification(int id) {
		// A missing id deletes nothing.
		mHelper.getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteAllNotification() {
		mHelper.getWritableDatabase().delete(TABLE, null, null);
	}
}
