/*
 * Turns an alarm broadcast into a status bar notification built from the intent extras title,
 * text, icon, code and repeat. The code extra is used three ways: as the notification id, as the
 * request code of the tap PendingIntent, and as the key for the stored row. After posting, a
 * non-repeating alarm's row is looked up through DBFetcher by that code and deleted.
 */
package com.sydelix.lcm.localnotification.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sydelix.lcm.localnotification.LNLog;
import com.sydelix.lcm.localnotification.db.DBFetcher;
import com.sydelix.lcm.localnotification.entity.LocalNotificationEntity;

/**
 * Fired by the alarm LCMAlarmManager sets: posts the notification under its request code (a tap
 * opens the app) and forgets a one-shot notification once it has been shown.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        int icon = intent.getIntExtra("icon", 0);
        // A missing extra gives 0, so alarms sent without a code all share notification id 0 and
        // replace one another.
        int code = intent.getIntExtra("code", 0);
        boolean repeat = intent.getBooleanExtra("repeat", false);
        LNLog.d(TAG, "alarm " + code + ": " + title);

        Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Using the alarm's code as the request code keeps one PendingIntent per code;
        // FLAG_UPDATE_CURRENT refreshes the existing one for a code that repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, code, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // An icon of 0 means none was passed, so the app's own launcher icon is used.
        builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setTicker(text);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(code, builder.build());

        if (!repeat) {
            DBFetcher fetcher = DBFetcher.getInstance(context);
            LocalNotificationEntity entity = fetcher.getNotificationByRequestCode(code);
            // The row may already be gone, so a null lookup just skips the delete.
            if (entity != null) {
                fetcher.delNotification(entity);
            }
        }
    }
}
