/*
 * Turns stored notifications into system notifications. A start with change_notification walks the
 * rows in time order, posting and deleting each one whose time has passed, and sets one wakeup
 * alarm for the first future row; that alarm starts this service again with the same action. A
 * start with stop_notification cancels that alarm and every posted notification, then stops the
 * service. The database is opened and closed within each start.
 */
package com.zaltatia.farm.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zaltatia.farmnew.FarmActivity;
import com.zaltatia.farmnew.R;

/**
 * change_notification shows the stored notifications whose time has come and sets an alarm for
 * the next one; stop_notification cancels that alarm and the notifications shown, and stops.
 */
public class NotifyService extends Service {

	private static final String CHANNEL_ID = "notify";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The alarm intent is built the same way on every start, so the cancel in the stop branch
		// matches an alarm set by an earlier start.
		PendingIntent alarm = PendingIntent.getService(this, 0,
				new Intent(this, NotifyService.class).setAction("change_notification"),
				PendingIntent.FLAG_IMMUTABLE);

		// The stop branch returns before a channel is created or the database is touched.
		if ("stop_notification".equals(intent.getAction())) {
			alarmManager.cancel(alarm);
			manager.cancelAll();
			stopSelf();
			return START_NOT_STICKY;
		}

		// The builder below posts to CHANNEL_ID, so the channel must exist; creating it again with
		// the same id leaves it as it was.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent open = PendingIntent.getActivity(this, 0,
				new Intent(this, FarmActivity.class), PendingIntent.FLAG_IMMUTABLE);
		NotifyAdapter adapter = new NotifyAdapter(this).open();
		for (NotifyItem item : adapter.getAllNotification()) {
			// Rows arrive earliest first, so the first future row is the next one due, and break
			// leaves it and every later row stored. With rows due 10 seconds ago and in one hour,
			// the first is posted and deleted, and the alarm is set for the second.
			if (item.getTime() > System.currentTimeMillis()) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, item.getTime(), alarm);
				break;
			}
			// The row's _id doubles as the notification id, so posting again with the same id
			// replaces the earlier notification.
			manager.notify(item.getInt("_id"), new Notification.Builder(this, CHANNEL_ID)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(item.getContentText())
					.setContentIntent(open)
					.setAutoCancel(true)
					.build());
			// Deleting after posting keeps the row from being posted again on the next start.
			adapter.deleteNotification(item.getInt("_id"));
		}
		adapter.close();
		return START_NOT_STICKY;
	}
}
