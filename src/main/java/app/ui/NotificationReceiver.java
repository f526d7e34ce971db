/*
 * Turns a broadcast into a notification: the intent's extras name the activity class, the icon and
 * the message, and tapping the notification opens that class as a launcher activity of this app.
 * Nothing is posted if the named class cannot be loaded.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import a.h.b.d_2;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String className = intent.getStringExtra(ClientConfig.LAUNCH_CLASS_KEY);
            int icon = intent.getIntExtra(ClientConfig.ICON_RESOURCE_KEY, 0);
            String message = intent.getStringExtra(ClientConfig.MESSAGE_KEY);
            intent.getStringExtra(ClientConfig.DESCRIPTION_KEY);
            // throws ClassNotFoundException when the launch class does not exist
            Class.forName(className);
            Intent launchIntent = new Intent("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            // The class is looked up in this application's own package, so the launch intent
            // targets an activity of this app.
            launchIntent.setClassName(context.getApplicationContext().getPackageName(), className);
            launchIntent.setFlags(270532608);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
            d_2 builder = new d_2(context, null);
            Notification notification = builder.l;
            notification.icon = icon;
            notification.tickerText = d_2.b(message);
            builder.d(ClientConfig.NOTIFICATION_TITLE);
            builder.c(message);
            builder.g = pendingIntent;
            builder.l.when = System.currentTimeMillis();
            // A channel id is set only on Android O and later, where notifications need a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.j = ClientConfig.CHANNEL_ID_KEY;
            }
            // Posted under one fixed id, so each new broadcast replaces the notification shown
            // before.
            Notification built = builder.a();
            ((NotificationManager) context.getSystemService("notification")).notify(472387, built);
        } catch (ClassNotFoundException e) {
            // A missing launch class ends the broadcast without posting anything.
            e.toString();
        }
    }
}
