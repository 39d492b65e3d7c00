/*
 * Stand-in for the Adjust SDK (not served here): trackEvent records and logs the event's token
 * instead of sending it.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

	public static final List<String> trackedTokens = new ArrayList<String>();

	public static void trackEvent(AdjustEvent event) {
		trackedTokens.add(event.eventToken);
		Log.i("Adjust", "trackEvent " + event.eventToken);
	}
}
