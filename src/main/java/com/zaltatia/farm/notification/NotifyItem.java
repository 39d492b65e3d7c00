/*
 * Wraps one notification row in a ContentValues that NotifyAdapter reads and writes directly
 * through the package-private values field, while callers get typed columns. getTimeString formats
 * _time with the default locale's date-and-time style.
 */
package com.zaltatia.farm.notification;

import android.content.ContentValues;

import java.text.DateFormat;
import java.util.Date;

/**
 * One stored notification: the columns _id, _content and _time (milliseconds).
 */
public class NotifyItem {

	final ContentValues values = new ContentValues();

	public void set(String name, String value) {
		values.put(name, value);
	}

	public void set(String name, long value) {
		values.put(name, value);
	}

	public int getInt(String name) {
		// getAsInteger returns null for a missing column, and unboxing that null throws
		// NullPointerException.
		return values.getAsInteger(name);
	}

	long getTime() {
		return values.getAsLong("_time");
	}

	public String getContentText() {
		return values.getAsString("_content");
	}

	public String getTimeString() {
		return DateFormat.getDateTimeInstance().format(new Date(getTime()));
	}
}
