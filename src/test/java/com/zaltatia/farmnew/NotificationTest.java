/*
 * Runs the notification path end to end. UtilityHelper.addNotify stores rows, while showNotify and
 * cancelAllNotification ask for NotifyService with an action. runStartedService takes that
 * recorded request from the activity and runs the service by hand, because the test runner only
 * records started services. The test then checks what was posted, what is still stored and which
 * alarm is set.
 */
package com.zaltatia.farmnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zaltatia.farm.notification.NotifyAdapter;
import com.zaltatia.farm.notification.NotifyService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends FarmTestBase {

	private void runStartedService(String action) {
		// Each call consumes one recorded start request, so the requests are seen in order.
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());
		assertEquals(action, intent.getAction());
		// Runs the whole service lifecycle up to one onStartCommand, with flags 0 and startId 1.
		Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void dueNotificationIsShownAndTheLaterOneWaitsForItsAlarm() {
		// addNotify takes times in seconds, while the service compares milliseconds; the alarm
		// check below multiplies by 1000.
		long now = System.currentTimeMillis() / 1000;
		UtilityHelper.addNotify("Your crops are ready", now - 10);
		UtilityHelper.addNotify("Your cows are hungry", now + 3600);
		UtilityHelper.showNotify();
		runStartedService("change_notification");

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the row due 10 seconds ago is posted.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Your crops are ready", shown.extras.getString(Notification.EXTRA_TEXT));
		// The row due in an hour stays stored.
		assertEquals(1, new NotifyAdapter(activity).open().getAllNotification().size());
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The alarm fires at the stored time in milliseconds, for example (now + 3600) * 1000.
		assertEquals((now + 3600) * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

		UtilityHelper.cancelAllNotification();
		runStartedService("stop_notification");
		// The stop branch never touches the database, so the empty table shows that
		// cancelAllNotification removed the rows.
		assertTrue(new NotifyAdapter(activity).open().getAllNotification().isEmpty());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void addNotifySavesOneRow() {
		// A time of 1 second is long past, yet the row is only stored, because nothing starts the
		// service here.
		UtilityHelper.addNotify("Your crops are ready", 1);
		assertEquals(1, new NotifyAdapter(activity).open().getAllNotification().size());
	}
}
