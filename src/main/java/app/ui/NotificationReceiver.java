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
    public void onReceive(Context ex, Intent intent) {
        try {
            // The extras name the activity to launch, the icon resource, and the text; a missing
            // icon falls back to 0.
            String className = intent.getStringExtra(ClientConfig.LAUNCH_CLASS_KEY);
            int icon = intent.getIntExtra(ClientConfig.ICON_RESOURCE_KEY, 0);
            String message = intent.getStringExtra(ClientConfig.MESSAGE_KEY);
            intent.getStringExtra(ClientConfig.DESCRIPTION_KEY);
            // throws ClassNotFoundException when the launch class does not exist
            Class.forName(className);
            Intent launchIntent = new Intent("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.setClassName(ex.getApplicationContext().getPackageName(), className);
            // This fixed flag set is applied to the launcher intent as is.
            launchIntent.setFlags(270532608);
            // Request code 0 with no flags: every notification shares one PendingIntent slot.
            PendingIntent pendingIntent = PendingIntent.getActivity(ex, 0, launchIntent, 0);
            d_2 large = new d_2(ex, null);
            Notification notification = large.l;
            notification.icon = icon;
            notification.tickerText = d_2.b(message);
            large.d(ClientConfig.NOTIFICATION_TITLE);
            large.c(message);
            large.g = pendingIntent;
            large.l.when = System.currentTimeMillis();
            // On API 26 and later a notification needs a channel id.
            if (Build.VERSION.SDK_INT >= 26) {
                large.j = ClientConfig.CHANNEL_ID_KEY;
            }
            Notification a = large.a();
            ((NotificationManager) ex.getSystemService("notification")).notify(472387, a);
        } catch (ClassNotFoundException e) {
            e.toString();
        }
    }
}
