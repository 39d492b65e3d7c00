/*
 * The start on this machine (see README): launches FarmActivity under Robolectric with the
 * stand-ins and the tracking server, lets the main looper run a few seconds, then prints
 * Android's log and the calls that reached the C++ game's stand-in.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.tracker.TrackingServer;
import com.zaltatia.farmnew.FarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		TrackingServer.start();
		Robolectric.buildActivity(FarmActivity.class).setup();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
		System.out.println("Calls that reached the game: " + ShadowUtilityHelper.calls);
		System.out.println("Requests that reached the tracking server: " + TrackingServer.requests);
	}
}
