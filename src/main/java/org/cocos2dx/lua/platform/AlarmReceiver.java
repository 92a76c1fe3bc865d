/*
 * Runs when an alarm set by NativeProxy fires: it posts a notification titled with the app's label
 * and carrying the intent's "msg" text, which opens the app's launch activity when tapped and then
 * clears itself. The intent's "id" extra becomes the notification id, so a second alarm with the
 * same id replaces the first notification.
 */
package org.cocos2dx.lua.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.cocos2dx.lua.R;

/** Posts the local notification that NativeProxy.registerLocalNotification set an alarm for. */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and above a notification needs a channel; creating one whose id already
            // exists changes only its name, so doing it on every alarm is harmless.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(appName)
                .setContentText(intent.getStringExtra("msg"))
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(intent.getIntExtra("id", 0), builder.build());
    }
}
