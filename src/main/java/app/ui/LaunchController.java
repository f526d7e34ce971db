/*
 * Runs app startup as a small state machine and then builds the runtime around the native layer.
 * advanceStep moves step from 0 to 3: it posts the activity-helper and market tasks to a Handler
 * or starts the download service, and skips ahead when a stage has nothing to do. initialize sets
 * step to 4, prepares the bridge's shared state (lock, id pool, HTTP cookie context, callbacks)
 * and starts the native side. It then installs the root view, and finally starts and resumes the
 * bridge.
 */
package app.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.talrovo.kineticlib.KineticNativeInterface;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

import app.download.service.DownloadController;
import app.download.service.DownloadService;
import app.ui.dialog.AppUtils;
import app.ui.dialog.BaseHolder;
import app.ui.dialog.ClearAndNotifyTask;
import app.ui.dialog.ConfirmHolder;
import app.ui.dialog.ListenerHolder;
import app.ui.dialog.MarketClient;
import app.ui.dialog.MarketService;
import app.ui.dialog.MarketTask;
import app.ui.dialog.MessageException;

public class LaunchController {
	/**
	 * Startup stage: 0 means not started, 1 to 3 are set by advanceStep as each stage is entered,
	 * and 4 is set once initialize has run.
	 */
	public int step = 0;
	public Activity activity = null;
	public KineticActivityBridge host = null;
	public Bundle savedState = null;
	public RelativeLayout rootLayout = null;
	public BaseHolder activityHelper = null;
	public MarketService market = null;
	public ListenerHolder downloader = null;
	public DialogCallbacks billingHandler = null;

	public LaunchController(Activity activity) {
		this.activity = activity;
		step = 0;
		savedState = null;
		rootLayout = null;
		activityHelper = null;
		market = null;
		downloader = null;
		billingHandler = null;
		host = new KineticActivityBridge(activity, activity);
	}

	// Runs the startup steps in order: activity helper, market, download, then initialization.
	public final void advanceStep() {
		// Each call handles only the current stage. With no activityHelper, the recursive call
		// moves straight on to posting the market task. Calls made once step is 3 or more do
		// nothing.
		if (step == 0) {
			step = 1;
			if (activityHelper != null) {
				ActivityHolder holder = new ActivityHolder(this);
				Handler handler = new Handler();
				handler.post(new ClearAndNotifyTask((ConfirmHolder)activityHelper, holder));
			} else {
				advanceStep();
			}
		} else if (step == 1) {
			step = 2;
			StateHolder holder = new StateHolder(this);
			Handler handler = new Handler();
			handler.post(new MarketTask((MarketClient)market, holder));
		} else if (step == 2) {
			step = 3;
			if (downloader != null) {
				ControllerCallback callback = new ControllerCallback(this);
				DownloadController controller = (DownloadController)downloader;
				controller.listener = callback;
				try {
					// The data directory comes from external app storage only when none is set
					// yet. If that storage is unavailable, the MessageException ends this stage
					// with an error dialog instead of starting the service.
					Context context = controller.activity.getApplicationContext();
					if (controller.dataDir == null) {
						File externalDir = context.getExternalFilesDir(null);
						if (externalDir == null) {
							throw new MessageException("SD カードがマウントされていません。");
						}
						controller.dataDir = externalDir.toString();
					}
					// startService comes first because bindService with flags 0 does not create
					// the service; it only connects to one that is already running.
					context.startService(new Intent(context, DownloadService.class));
					context.bindService(new Intent(context, DownloadService.class), controller.serviceConnection, 0);
					controller.updateHandler = controller.new DownloadHandler();
					controller.updateHandler.scheduleUpdate(0);
				} catch (MessageException e) {
					Bundle args = new Bundle();
					args.putString("message", new StringBuilder().append("更新下载失败。").append(e.message).toString());
					AppUtils.showDialogSafe(controller.activity, AppUtils.dialogIdBase + 0x15, args);
				}
			} else {
				initialize();
			}
		}
	}

	public void initialize() {
		downloader = null;
		AppUtils.dismissProgress(activity);
		step = 4;
		KineticActivityBridge bridge = host;
		Bundle saved = savedState;
		// resumed is cleared and a fresh lock is made before the native interface exists, so
		// FrameRenderer callbacks skip native calls until the bridge is resumed.
		bridge.resumed = false;
		bridge.lock = new Object();
		bridge.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		bridge.freeIds = new ArrayList<>();
		// The id pool starts with one free id, 0, which matches idPoolSize 1.
		for (int i = 0; i < 1; ++i) {
			bridge.freeIds.add(Integer.valueOf(i));
		}
		bridge.idPoolSize = 1;
		bridge.connectionTasks = new SparseArray<>();
		CookieSyncManager.createInstance(bridge.activity);
		CookieSyncManager.getInstance().startSync();
		bridge.httpContext = new BasicHttpContext();
		bridge.cookieStore = new BasicCookieStore();
		// Registering the store under the attribute name that Apache HttpClient reads for its
		// cookie store lets requests made with httpContext share these cookies, including those
		// WebPanel copies in.
		bridge.httpContext.setAttribute("http.cookie-store", bridge.cookieStore);
		bridge.pendingCallbacks = new HashMap<>();
		bridge.settings = billingHandler;
		bridge.nativeInterface = new KineticNativeInterface(bridge);
		// Native init must come before JniOnCreate. The create flag is 1 for a fresh start with no
		// saved state, and 0 when restoring.
		bridge.nativeInterface.JniOnInit(ClientConfig.INIT_MODE);
		synchronized (bridge.lock) {
			if (saved == null) {
				bridge.nativeInterface.JniOnCreate(1);
			} else {
				bridge.nativeInterface.JniOnCreate(0);
			}
		}
		bridge.rootLayout = new FrameLayout(bridge.activity);
		bridge.rootLayout.setBackgroundColor(0xFF000000);
		bridge.activity.setContentView(bridge.rootLayout);
		bridge.inputField = null;
		// Notification channels exist only from API 26, so older devices skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notifMgr = (NotificationManager)bridge.activity.getSystemService("notification");
			NotificationChannel channel = new NotificationChannel(ClientConfig.CHANNEL_ID_KEY, ClientConfig.APP_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notifMgr.createNotificationChannel(channel);
		}
		// Start and resume run last, so the native side exists and the content view is set before
		// these hooks fire.
		host.onStart();
		host.onResume();
	}
}
