/*
 * Schedules, cancels and removes local notifications by pairing each stored
 * LocalNotificationEntity with an AlarmManager broadcast to AlarmReceiver, keyed by the entity's
 * request code. setLocalNotification turns the entity's hour and minute, plus a weekday or a day
 * delay, into a wall-clock time and then into an elapsed-realtime trigger. cancelLocalNotification
 * rebuilds the same PendingIntent to cancel the alarm and deletes the row through DBFetcher, and
 * removeAllNotification runs that path for each stored entity.
 */
package com.sydelix.lcm.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sydelix.lcm.localnotification.db.DBFetcher;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;
import com.sydelix.lcm.localnotification.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** 
 * The class to manage the Alarm, provide the method to set 
 * notification or cancel the notification
 * 
 * 管理AlarmManager，它提供了方法用来
 * 设置通知或者取消一个通知。
 */
public class LCMAlarmManager {
    
    private static final String TAG = LCMAlarmManager.class.getSimpleName();
    private static final String ALARM_ACTION = "com.sydelix.lcm.localnotification.alarm.ACTION";
    /**
     * Stored in repeatTime to mean a daily alarm; any other value is read as a Calendar day of
     * week, 1 (Sunday) to 7 (Saturday).
     */
    private static final int EVERY_DAY = 5236;
    private Context context;
    private DBFetcher fetcher;
    
    public LCMAlarmManager(Context context) {
        this.context = context;
        this.fetcher = DBFetcher.getInstance(context);
    }
    
    /**
     * Calculate the total day of specific year and month.
     */
    private int getTotalDay(int year, int month) {
        int day = 30;
        if (month == 2) {
            // Gregorian leap rule: 2024 gives 29, 1900 gives 28, 2000 gives 29.
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                day = 29;
            } else {
                day = 28;
            }
            return day;
        }
        // The month is 1-based; up to July odd months have 31 days, from August even months do, so
        // 7 gives 31, 8 gives 31 and 11 gives 30.
        if (month <= 7) {
            if (month % 2 == 0) {
                day = 30;
            } else {
                day = 31;
            }
        } else {
            if (month % 2 == 0) {
                day = 31;
            } else {
                day = 30;
            }
        }
        return day;
    }
    
    /**
     * cancel a specific pending intent , if there is no match pending intent.
     * the method will do nothing.
     * 这个方法用来取消一个匹配的PendingIntent，如果
     * 没有匹配的，则这个方法什么也不做。
     * @param requestCode the specific request code, code 和 pending intent 一一对应
     */
    public boolean cancelLocalNotification(int requestCode) {
        synchronized (this) {
            boolean isDelSuccess = false;
            // Component and action must match setLocalNotification's Intent, because PendingIntent
            // lookup compares them with the request code and ignores extras; otherwise the
            // scheduled alarm would not be found.
            Intent i = new Intent(context, AlarmReceiver.class);
            i.setAction(ALARM_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            LocalNotificationEntity entity = fetcher
                    .getNotificationByRequestCode(requestCode);
            // Returns true only when a row exists for the code and DBFetcher reports it deleted;
            // the alarm is cancelled either way.
            if (entity != null) {
                isDelSuccess = fetcher.delNotification(entity);
            } else {
                LNLog.e(TAG, "have no requestCode as " + requestCode);
            }
            return isDelSuccess;
        }

    }
    
    /**
     * remove all the notification
     */
    public int removeAllNotification() {
        synchronized (this) {
            int count = 0;
            // Each entity goes through cancelLocalNotification, which takes the same lock again;
            // Java monitors are reentrant, so this does not block. The count covers only rows
            // actually deleted.
            List<LocalNotificationEntity> list = fetcher.getAllNotifications();
            if (list != null && list.size() != 0) {
                for (LocalNotificationEntity entity : list) {
                    if (cancelLocalNotification(entity.getRequestCode())) {
                        count++;
                    }
                }
            }
            return count;
        }
    }
    
    /**
     * send a alarm base on specific clock time, every day and minute.
     * 设置一个定时的通知，时分是固定的。
     */
    public void setLocalNotification(LocalNotificationEntity entity) {
        if (entity == null) {
            LNLog.e(TAG, "LocalNotificationEntity is null");
            return;
        }
        Intent i = new Intent(context, AlarmReceiver.class);
        i.setAction(ALARM_ACTION);
        i.putExtra("title", entity.getTitle());
        i.putExtra("text", entity.getText());
        i.putExtra("icon", entity.getIconResourceId());
        i.putExtra("code", entity.getRequestCode());
        i.putExtra("repeat", entity.getRepeat());
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, so
        // rescheduling a code carries the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                entity.getRequestCode(), i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Both clocks are sampled together so a wall-clock target becomes an elapsed-realtime
        // trigger: base + (target - now). Now 10:00 and target 10:30 give base + 1,800,000 ms.
        long base = SystemClock.elapsedRealtime();
        long systemTime = System.currentTimeMillis();
        
        Calendar calSet = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calSet.setTimeInMillis(System.currentTimeMillis());
        // Today's date and the hour and minute set below are read in GMT+8, whatever the device
        // zone.
        calSet.set(Calendar.MINUTE, entity.getMinute());
        calSet.set(Calendar.HOUR_OF_DAY, entity.getHour());
        calSet.set(Calendar.SECOND, 0);
        calSet.set(Calendar.MILLISECOND, 0);

        if (entity.getRepeat() == false) {
            LNLog.d(TAG, "not repeat notification");
            long setTime = calSet.getTimeInMillis();
            // A one-shot whose time today has already passed is not scheduled at all and is not
            // rolled to the next day.
            if (setTime >= systemTime) {
              LNLog.d(TAG, "sent not repeat notification");
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, base + setTime - systemTime, pendingIntent);
            }
        } else {
          LNLog.d(TAG, "repeat notification");
            long intervalTime = AlarmManager.INTERVAL_DAY;
            // The stored start date (year, 1-based month, day) is compared with today to count
            // elapsed days, and the trigger moves forward by the rest of the delay. Start day 10,
            // today 12, delay 5: 2 elapsed, add 3. Start 28 January 2023, today 2 February: 2 - 28
            // + 31 = 5 elapsed, delay 7 adds 2.
            if (entity.getDelay() != 0) {
                int nowYear = calSet.get(Calendar.YEAR);
                int nowMonth = calSet.get(Calendar.MONTH) + 1;
                int nowDay = calSet.get(Calendar.DAY_OF_MONTH);
                // Matches only a December start with today in January, counting December as 31
                // days.
                if (nowYear - entity.getYear() == 1 && nowMonth + 12 - entity.getMonth() == 1 && nowDay - entity.getDay() + 31 < entity.getDelay()) {
                    calSet.add(Calendar.DAY_OF_MONTH, entity.getDelay() - (nowDay - entity.getDay() + 31));
                } else if (nowYear == entity.getYear() && nowMonth - entity.getMonth() == 1 
                        && nowDay - entity.getDay() + getTotalDay(entity.getYear(), entity.getMonth()) < entity.getDelay()) {
                    calSet.add(Calendar.DAY_OF_MONTH, entity.getDelay() - (nowDay - entity.getDay() + getTotalDay(entity.getYear(), entity.getMonth())));
                } else if (nowYear == entity.getYear() && nowMonth == entity.getMonth()
                        && nowDay - entity.getDay() < entity.getDelay()) {
                    calSet.add(Calendar.DAY_OF_MONTH, entity.getDelay() - (nowDay - entity.getDay()));
                } else if (nowYear == entity.getYear() && nowMonth == entity.getMonth()
                        && nowDay == entity.getDay()) {
                    calSet.add(Calendar.DAY_OF_MONTH, entity.getDelay());
                }
            } else {
                if (entity.getRepeatTime() != EVERY_DAY) {
                    intervalTime = AlarmManager.INTERVAL_DAY * 7;
                    // Moves to the target weekday, wrapping past Saturday: today Tuesday (3),
                    // target Friday (6) adds 3; today Friday, target Monday (2) adds 2 - 6 + 7 =
                    // 3. On the target weekday no shift is made.
                    int nowDayOfWeek = calSet.get(Calendar.DAY_OF_WEEK);
                    if (nowDayOfWeek < entity.getRepeatTime()) {
                        calSet.add(Calendar.DAY_OF_MONTH, entity.getRepeatTime() - nowDayOfWeek);
                    } else if (nowDayOfWeek > entity.getRepeatTime()) {
                        calSet.add(Calendar.DAY_OF_MONTH, entity.getRepeatTime() - nowDayOfWeek + 7);
                    }
                }
            }
            long setTime = calSet.getTimeInMillis();
            // Keeps the first trigger from lying in the past by moving it forward one interval
            // (a day, or a week for a weekly alarm).
            if (systemTime > setTime) {
                calSet.add(Calendar.DAY_OF_MONTH, (int) (intervalTime / AlarmManager.INTERVAL_DAY));
                setTime = calSet.getTimeInMillis();
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, base + setTime - systemTime, intervalTime, pendingIntent);
        }
        LNLog.d(TAG, "send alram");
    }
}
