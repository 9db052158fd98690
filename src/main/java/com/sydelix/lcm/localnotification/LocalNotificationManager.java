package com.sydelix.lcm.localnotification;

import android.content.Context;

import com.sydelix.lcm.localnotification.db.DBFetcher;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class provide the interface to our service developer to using the
 * service.
 * <p>
 * It provided the interface to set the local notification, which will be show on
 * the Android operate system's notification when the time is out. It is no
 * relevant to the Android activity, or than, when as we want to send the
 * notification to user, there must be a runtime running on the phone of the
 * user.
 * 
 * 这个类给开发者提供了相关的接口，来让开发者使用相关的服务，比如：发送通知，取消通知以及清除
 * 所有的通知等等。
 * 
 */
public class LocalNotificationManager {

	public static final String TAG = "MobageLocalNotification";
	/**
	 * The Sunday of one week.
	 */
	public static final int EVERY_SUNDAY = Calendar.SUNDAY;
	/**
	 * The Monday of one week.
	 */
	public static final int EVERY_MONDAY = Calendar.MONDAY;
	/**
	 * The Tuesday of one week.
	 */
	public static final int EVERY_TUESDAY = Calendar.TUESDAY;
	/**
	 * The Wednesday of one week.
	 */
	public static final int EVERY_WEDNESDAY = Calendar.WEDNESDAY;
	/**
	 * The Thursday of one week.
	 */
	public static final int EVERY_THURSDAY = Calendar.THURSDAY;
	/**
	 * The Friday of one week.
	 */
	public static final int EVERY_FRIDAY = Calendar.FRIDAY;
	/**
	 * The Saturday of one week.
	 */
	public static final int EVERY_SATURDAY = Calendar.SATURDAY;

	/**
	 * Must equal LCMAlarmManager.EVERY_DAY, which marks daily repetition. Week days use Calendar's
	 * 1..7, so they never collide with it.
	 */
	private static final int EVERY_DAY = 5236;

	/**
	 * Re-reads the logging flag on every call. Title and text must be non-empty, and hour and
	 * minute must be non-negative. No upper bound is checked here. Returns true once saved, even
	 * if LCMAlarmManager then drops a one-shot whose time has passed.
	 */
	private static boolean commit(Context context, LocalNotificationEntity entity) {
		LNLog.init(context);
		if (entity.getTitle() == null || entity.getTitle().equals("")) {
			LNLog.e(TAG, "通知的标题没有设置");
			return false;
		} else if (entity.getText() == null || entity.getText().equals("")) {
			LNLog.e(TAG, "通知的内容没有设置");
			return false;
		} else if (!(entity.getHour() >= 0 && entity.getMinute() >= 0)) {
			LNLog.e(TAG, "开始时间设置错误");
			return false;
		}
		DBFetcher fetcher = DBFetcher.getInstance(context);
		// The row is saved before scheduling, so a later cancel can find it by request code.
		fetcher.saveNotificationEntity(entity);
		LCMAlarmManager manager = new LCMAlarmManager(context);
		manager.setLocalNotification(entity);
		return true;
	}

	/**
	 * This method can remove all the notification, which has been set
	 * successfully before. It returns the number of notifications removed,
	 * or 0 if no notification has been set before.
	 * 
	 * 这个方法用来清除所有的通知，这些通知之前已经被设置过了。返回被删除的通知的个数，
	 * 如果还没有设置任何通知则返回0。
	 * 
	 * @param context
	 *            the runtime context of the caller.
	 * @return the number of removed notifications.
	 */
	public static int removeAllNotification(Context context) {
		LCMAlarmManager manager = new LCMAlarmManager(context);
		return manager.removeAllNotification();
	}

	/**
	 * Remove the notification with the Specific request code.
	 * <p>
	 * If the notification has been set, and then remove successfully, the
	 * method will return true, otherwise, return false, which means the
	 * notification maybe not be set.
	 * 
	 * 这个方法用来删除一个特定的通知，这个通知通过它的请求码来指定。
	 * <p>
	 * 如果这个通知已经存在，然后成功的删除了这个通知，则方法返回true，否则返回false
	 * ，这说明，这个通知并没有被设置过，而要删除它，我们什么都不用做。
	 * 
	 * @param context
	 *            the runtime context of the caller.
	 * @param requestCode
	 *            the request code, which will determine the unique notification.
	 * @return return true means remove successfully, otherwise return false.
	 */
	public static boolean removeLocalNotification(Context context,
			int requestCode) {
		LCMAlarmManager manager = new LCMAlarmManager(context);
		return manager.cancelLocalNotification(requestCode);
	}

	/**
	 * Set a notification only once, notice if the start time has been expired,
	 * then the notification will not be set anymore.
	 * <p>
	 * the notification must be set before set time, otherwise, the notification
	 * will be not set.
	 * 
	 * 这个方法设置一次性的通知，这个通知和一般的通知一样，但是请注意的是，接口
	 * 参数中的setHour()和setMinute()一定要设置成一个精确的适合的值，因为这个
	 * 通知只发送一次。
	 * 
	 * @param context
	 *            the runtime context of the caller.
	 * @param requestCode
	 *            this define the uniqueness of the notification.
	 * @param notification
	 *            the set the alarm, which will be set.
	 * @return if successfully set, return true, otherwise, false.
	 */
	public static boolean setOnce(Context context, int requestCode,
			LocalNotification notification) {
		// No start date is set, so LCMAlarmManager skips all delay handling for this entity.
		LocalNotificationEntity entity = new LocalNotificationEntity();
		entity.setRepeat(false);
		entity.setRepeatTime(EVERY_DAY);
		entity.setRequestCode(requestCode);
		entity.setDelay(0);
		entity.setHour(notification.getHour());
		entity.setMinute(notification.getMinute());
		entity.setTitle(notification.getTitle());
		entity.setText(notification.getText());
		entity.setIconResourceId(notification.getIconResourceId());
		return commit(context, entity);
	}

	/**
	 * Send alarm after specific time, and repeat every week on a specific day.
	 * 
	 * @param context
	 *            the runtime context of the caller.
	 * @param requestCode
	 *            this be used to identity the uniqueness of the alarm.
	 * @param dayOfWeek
	 *            the specific day of of one week, like EVERY_SUNDAY and so on.
	 * @param notification notification
	 *            from Java bean.
	 */
	public static boolean setRepeatingDayOfWeek(Context context,
			int requestCode, int dayOfWeek, LocalNotification notification) {
		// dayOfWeek should be one of the EVERY_* constants. Any value other than the daily
		// sentinel is treated as a weekly day.
		LocalNotificationEntity entity = new LocalNotificationEntity();
		entity.setRepeat(true);
		entity.setRepeatTime(dayOfWeek);
		entity.setRequestCode(requestCode);
		entity.setDelay(0);
		entity.setHour(notification.getHour());
		entity.setMinute(notification.getMinute());
		entity.setTitle(notification.getTitle());
		entity.setText(notification.getText());
		entity.setIconResourceId(notification.getIconResourceId());
		return commit(context, entity);
	}

	/**
	 * Send alarm repeatedly every time every day.
	 * 
	 * @param context
	 *            the runtime context of the caller.
	 * @param requestCode
	 *            this be used to identity the uniqueness of the alarm.
	 * @param notification
	 *            from Java bean
	 * @return true if successfully set, otherwise false.
	 */
	public static boolean setRepeatingEveryDay(Context context, int requestCode,
			LocalNotification notification) {
		LocalNotificationEntity entity = new LocalNotificationEntity();
		entity.setRepeat(true);
		entity.setRepeatTime(EVERY_DAY);
		entity.setRequestCode(requestCode);
		entity.setDelay(0);
		entity.setHour(notification.getHour());
		entity.setMinute(notification.getMinute());
		entity.setTitle(notification.getTitle());
		entity.setText(notification.getText());
		entity.setIconResourceId(notification.getIconResourceId());
		return commit(context, entity);
	}

	/**
	 * Send alarm repeatedly every day at the set time, starting delayDay days
	 * after the start date stored for this request code, or after today if
	 * no start date has been stored yet.
	 * 
	 * @param context
	 *            the runtime context of the caller.
	 * @param requestCode
	 *            used to identify the request code, which one can explicitly
	 *            remove the alarm main business.
	 * @param delayDay
	 *            the number of days after the start date before the first
	 *            notification.
	 * @param notification
	 *            notification.
	 */
	public static boolean setRepeatingEveryDay(Context context, int requestCode,
			LocalNotification notification, int delayDay) {
		// "Now" is read in GMT+8 with a 1-based month, as LCMAlarmManager reads its own "now".
		Calendar calSet = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		calSet.setTimeInMillis(System.currentTimeMillis());
		int nowYear = calSet.get(Calendar.YEAR);
		int nowMonth = calSet.get(Calendar.MONTH) + 1;
		int nowDay = calSet.get(Calendar.DAY_OF_MONTH);

		DBFetcher fetcher = DBFetcher.getInstance(context);
		LocalNotificationEntity entity = fetcher
				.getNotificationByRequestCode(requestCode);
		// Re-registering a request code keeps its first stored start date, so the delay counts
		// from that first registration. Zero fields mean no start date was stored.
		if (entity != null
				&& entity.getYear() != 0
				&& entity.getMonth() != 0
				&& entity.getDay() != 0) {
			nowYear = entity.getYear();
			nowMonth = entity.getMonth();
			nowDay = entity.getDay();
		}
		LocalNotificationEntity entityNew = new LocalNotificationEntity();
		entityNew.setRepeat(true);
		entityNew.setRepeatTime(EVERY_DAY);
		entityNew.setRequestCode(requestCode);
		entityNew.setDelay(delayDay);
		entityNew.setHour(notification.getHour());
		entityNew.setMinute(notification.getMinute());
		entityNew.setTitle(notification.getTitle());
		entityNew.setText(notification.getText());
		entityNew.setIconResourceId(notification.getIconResourceId());
		entityNew.setYear(nowYear);
		entityNew.setMonth(nowMonth);
		entityNew.setDay(nowDay);
		return commit(context, entityNew);
	}
}
