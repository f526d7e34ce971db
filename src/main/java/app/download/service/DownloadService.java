/*
 * Bound service whose binder hands clients this same instance, so they can set its public fields
 * directly; task, startupTask, status and errorMessage are never read here. Before calling
 * showForegroundNotification, a client must set activityClassName, contentTitle and
 * notificationId, and may set iconResId. That call puts the service in the foreground under
 * notificationId, and onDestroy cancels the notification with that same id.
 */
package app.download.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import app.ui.ClientConfig;
import jp.co.talrovo.kn.loopers.R;

import a.h.b.d_2;

public class DownloadService extends Service {

    public class LocalBinder extends Binder {

        public final DownloadService service = DownloadService.this;

    }

    /**
     * Created once per service, so every onBind call returns the same binder and every bound
     * client reaches the same instance.
     */
    public IBinder binder = new LocalBinder();

    public MarketDownloadTask task = null;

    public DownloadTask startupTask = null;

    public int status = 0;

    public String errorMessage = null;

    public String activityClassName = null;

    public String contentTitle = null;

    /**
     * Used by both startForeground and cancel in onDestroy, so changing it after the notification
     * is shown leaves the old one uncancelled; startForeground rejects 0.
     */
    public int notificationId = 0;

    /**
     * Zero means unset, and the built-in download icon is used instead.
     */
    public int iconResId = 0;

    public DownloadService() {
        super();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    public final void showForegroundNotification() throws ClassNotFoundException {
        // The intent's target class is the class named by activityClassName, so that must be set
        // before this is called or it throws.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, Class.forName(activityClassName)), 0);

        int id = iconResId;
        if (id == 0) {
            id = R.drawable.__vamarketlib__dl_notification;
        }
        d_2 notibuilder = new d_2(getApplicationContext(), null);
        notibuilder.d(contentTitle);
        notibuilder.c("下载中…");
        notibuilder.g = contentIntent;
        notibuilder.l.icon = id;
        notibuilder.l.when = System.currentTimeMillis();
        notibuilder.e(true);
        // On API 26 and later a foreground notification needs an existing channel. The start-up
        // download runs before LaunchController creates it, so it is created here the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ClientConfig.CHANNEL_ID_KEY, ClientConfig.APP_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            notibuilder.j = ClientConfig.CHANNEL_ID_KEY;
        }
        Notification notification = notibuilder.a();
        // Goes into the foreground with the channel already in place on newer APIs.
        startForeground(notificationId, notification);
    }

}
