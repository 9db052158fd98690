/*
 * Robolectric tests for the local notification calls the engine makes on LcmAdapter: one-shot,
 * daily and weekly alarms, their removal, and the scheduling rules behind them. Each test
 * initializes the adapter on a fresh BULL activity. It then checks the shadow AlarmManager's
 * latest alarm and the DBFetcher store to see what was scheduled and kept.
 */
package com.sydelix.lcm.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.sydelix.cpp.lcm.proxy.LcmAdapter;
import com.sydelix.lcm.localnotification.db.DBFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import host.Launch;
import jp.ixdaro.Yggdrasil.BULL;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * One day in milliseconds; repeating intervals are checked against multiples of it.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    private BULL bull;
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        bull = Launch.bull();
        LcmAdapter.initialize(bull);
        alarms = shadowOf((AlarmManager) bull.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the most recently scheduled alarm, so each check must follow the registration it
     * tests. It throws if nothing has been scheduled.
     */
    private ScheduledAlarm alarm() {
        List<ScheduledAlarm> list = alarms.getScheduledAlarms();
        return list.get(list.size() - 1);
    }

    /** Milliseconds from now until the alarm. */
    private static long inMs(ScheduledAlarm alarm) {
        // Trigger times are on the elapsedRealtime clock, so this is the delay from now. For
        // example, an alarm five days off gives at most 5 * DAY.
        return alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
    }

    @Test
    public void theEngineSetsFiresAndRemovesNotifications() {
        // A one-shot at 23:59 (GMT+8): stored, scheduled, and posted under its code when it fires.
        LcmAdapter.setOnce(7, 23, 59, "Stamina", "Your stamina is full", "icon");
        ScheduledAlarm once = alarm();
        // An interval of 0 marks a one-shot alarm.
        assertEquals(0, once.getIntervalMs());
        assertNotNull(DBFetcher.getInstance(bull).getNotificationByRequestCode(7));
        // Firing the alarm and settling lets the notification be posted under id 7, the request
        // code. Its small icon is the drawable named by the last argument.
        alarms.fireAlarm(once);
        Launch.settle();
        Notification posted = shadowOf((NotificationManager) bull.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7);
        assertEquals("Your stamina is full", shadowOf(posted).getContentText());
        assertEquals(bull.getResources().getIdentifier("icon", "drawable", bull.getPackageName()), posted.getSmallIcon().getResId());
        // A shown one-shot is forgotten, so removing it finds nothing.
        assertNull(DBFetcher.getInstance(bull).getNotificationByRequestCode(7));
        assertFalse(LcmAdapter.removeLocalNotification(7));

        LcmAdapter.setRepeatingEveryDay(8, 9, 0, "Daily", "Daily bonus", "icon");
        assertEquals(DAY, alarm().getIntervalMs());
        LcmAdapter.setRepeatingDayOfWeek(Calendar.MONDAY, 9, 20, 0, "Weekly", "Weekly raid", "icon");
        assertEquals(7 * DAY, alarm().getIntervalMs());
        // The extra argument after the code delays only the first alarm by that many days (see the
        // delay test), and the interval stays one day.
        LcmAdapter.setRepeatingEveryDay(10, 3, 12, 0, "Later", "Come back", "icon");
        assertEquals(DAY, alarm().getIntervalMs());

        assertTrue(LcmAdapter.removeLocalNotification(8));
        // Code 8 is already removed and code 7 was forgotten once shown, so two remain: the weekly
        // alarm and the delayed daily one.
        assertEquals(2, LcmAdapter.removeAllNotification());
        assertTrue(DBFetcher.getInstance(bull).getAllNotifications().isEmpty());
    }

    @Test
    public void aWeeklyAlarmWhoseTimePassedTodayComesNextWeek() {
        // Registers an 11:00 alarm for today's weekday in GMT+8. The first alarm is expected more
        // than six and at most seven days away.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        LcmAdapter.setRepeatingDayOfWeek(now.get(Calendar.DAY_OF_WEEK), 11, 0, 0, "Weekly", "Today's raid is over", "icon");
        long in = inMs(alarm());
        assertTrue("first alarm in " + in + " ms", in > 6 * DAY && in <= 7 * DAY);
    }

    @Test
    public void aDelayCountsFromTheFirstRegistrationAndBadInputIsRefused() {
        LcmAdapter.setRepeatingEveryDay(12, 5, 0, 0, "Later", "Come back", "icon");
        long first = inMs(alarm());
        assertTrue(first > 4 * DAY && first <= 5 * DAY);
        // Registering the code again keeps the start date: the first alarm does not move.
        LcmAdapter.setRepeatingEveryDay(12, 5, 0, 0, "Later", "Come back again", "icon");
        // The delay must match within one second: registering code 12 again keeps the start date,
        // while the stored text is replaced.
        assertEquals(first, inMs(alarm()), 1000);
        assertEquals("Come back again", DBFetcher.getInstance(bull).getNotificationByRequestCode(12).getText());

        int before = alarms.getScheduledAlarms().size();
        // An empty title and an hour of -1 are both refused: no alarm is added, and nothing is
        // stored for code 13.
        LcmAdapter.setOnce(13, 10, 0, "", "no title", "icon");
        LcmAdapter.setOnce(14, -1, 0, "title", "bad hour", "icon");
        assertEquals(before, alarms.getScheduledAlarms().size());
        assertNull(DBFetcher.getInstance(bull).getNotificationByRequestCode(13));
    }
}
