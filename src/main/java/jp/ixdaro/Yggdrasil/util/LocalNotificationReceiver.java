/*
 * Builds and shows a notification when its broadcast arrives. The message text and notification id
 * come from the intent extras, and tapping the notification opens this app's launch activity.
 */
package jp.ixdaro.Yggdrasil.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.helpshift.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0; notify with an id already shown replaces that notification
        // instead of adding another one.
        int id = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");

        PackageManager manager = context.getPackageManager();
        // REORDER_TO_FRONT brings an existing instance of the launch activity forward instead of
        // stacking a new one.
        Intent openIntent = manager.getLaunchIntentForPackage(context.getPackageName());
        openIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated each time one is built.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context,
                        0,
                        openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The title is looked up by resource name at run time, so a string named app_name must
        // exist in the app package.
        builder.setContentTitle(context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName())));
        builder.setContentText(message);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setSmallIcon(R.drawable.dena_store_cn_payment_btn_wechat_p);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.dena_store_cn_payment_btn_wechat_p));
        builder.setTicker(message);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }
}
