/*
 * Schedules and cancels delayed local notifications with AlarmManager, each alarm firing a
 * broadcast to LocalNotificationReceiver that carries the message and the notification ID. The ID
 * is also the PendingIntent request code, so send and cancel reach the same alarm through equal
 * intents, and scheduling an ID again replaces its earlier alarm.
 */
package jp.ixdaro.Yggdrasil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.ixdaro.Yggdrasil.util.LocalNotificationReceiver;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalNotificationHelper {
	/**
	 * Extras play no part in PendingIntent matching, so cancel can pass a null message and still
	 * find the alarm. FLAG_UPDATE_CURRENT swaps in the new extras on an existing one.
	 */
	private static PendingIntent getPendingIntent(String message, int notificationID) {
		Intent intent = new Intent(Cocos2dxActivity.getContext(),
				LocalNotificationReceiver.class);
		intent.putExtra("notification_id", notificationID);
		intent.putExtra("message", message);
		return PendingIntent.getBroadcast(
				Cocos2dxActivity.getContext(), notificationID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void send(String message, int delaySeconds,
			int notificationID) {
		if (delaySeconds < 0) {
			return;
		}

		cancel(notificationID);
		PendingIntent pendingIntent = getPendingIntent(message, notificationID);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// The due time is now plus the delay, so 60 gives a wall-clock time one minute ahead.
		// RTC_WAKEUP wakes the device for it.
		c.add(Calendar.SECOND, delaySeconds);

		AlarmManager am = (AlarmManager) BULL.getInstance().getSystemService(
				Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
				pendingIntent);

	}

	public static void cancel(int notificationID) {
		AlarmManager am = (AlarmManager) BULL.getInstance().getSystemService(
				Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(null, notificationID);
		am.cancel(pendingIntent);
	}
}
