package com.zaltatia.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the install referrer that the store broadcasts to GSNTracker.install.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GSNTracker.install(intent.getStringExtra("referrer"));
	}
}
