/*
 * Connects an Android activity to a native engine reached through nativeInterface. Lifecycle
 * events, HTTP responses, socket.io events and download results are each forwarded to a native
 * method while holding lock. HTTP requests run as ConnectTask instances on an AsyncTask worker:
 * each pushes the response header and then body chunks into native code, and reports completion or
 * an error from the UI thread. Socket.io listeners hop to the UI thread before calling native
 * code, and a trailing ack callback is stored in pendingCallbacks under a numeric id so native
 * code can answer later. The class also manages overlay, input and video views on the root layout,
 * battery state, WebView cookies, AlarmManager notifications and a download service configured
 * through DownloadUi static fields.
 */
package app.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.util.SparseArray;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;

import jp.co.talrovo.kineticlib.KineticNativeInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import app.ui.dialog.AppUtils;
import app.download.service.DownloadService;
import app.download.service.DownloadUi;
import app.download.service.ServiceStarter;
import io.socket.client.Socket;

public class KineticActivityBridge {
	public Context context = null;
	public Activity activity = null;
	/**
	 * Monitor held around every native call in this class and its tasks; it must be assigned
	 * before any of them runs, since synchronizing on null throws NullPointerException.
	 */
	public Object lock = null;
	/**
	 * Set true at the end of onResume, even when the native call there throws.
	 */
	public boolean resumed = false;
	public KineticNativeInterface nativeInterface = null;
	public FrameLayout rootLayout = null;
	public GameView overlayView = null;

	public EditText inputField = null;
	public TouchLayout movieLayout = null;
	public TouchVideoView playerView = null;
	public boolean webViewOpening = false;
	public WebPanel webPanel = null;
	public boolean movieStarting = false;
	public int movieVolume = 0;
    public ScheduledExecutorService scheduler = null;
	/**
	 * Last values from battery broadcasts; 0 until the first broadcast arrives or when an extra is
	 * missing.
	 */
	public int batteryLevel;
	public int batteryStatus;
	public SparseArray<app.ui.KineticActivityBridge.ConnectTask> connectionTasks = null;
	public HttpContext httpContext = null;
	public CookieStore cookieStore = null;
	/**
	 * Domain of the last non-null cookie copied by syncCookies.
	 */
	public String cookieDomain = null;
	/**
	 * Socket used by CallbackTask, SocketEventTask and ResponseTask; while it is null they do
	 * nothing.
	 */
	public Socket callbackHandler = null;
	/**
	 * Ack callbacks keyed by id: registerAckCallback adds them, and ResponseTask calls each once
	 * and then removes it.
	 */
	public HashMap<Integer, io.socket.client.Ack> pendingCallbacks = null;
	public EditText dialogInput = null;
	/**
	 * Ids not in use, taken from the end by allocateId; the list must be non-null before the first
	 * call.
	 */
	public ArrayList<Integer> freeIds = null;
	/**
	 * Count of ids created so far; allocateId doubles it each time freeIds runs empty.
	 */
	public int idPoolSize = 0;
	/**
	 * Minimum milliseconds between drawn frames (set_render_sleep_time_mills).
	 */
	public int frameSleepMillis = 13;
	public PurchaseManager pool;
	public DialogCallbacks settings;
	public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent)
        {
            final int missingValue = 0;
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering in onResume delivers
            // the current state right away.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, missingValue);
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, missingValue);
            }
        }
    };
	/**
	 * Single id passed to native code by the connect, disconnect and receive listeners; it is read
	 * when each posted task runs, not when the event arrived.
	 */
	public int socketId = 0;
	public io.socket.emitter.Emitter.Listener connectListener = new io.socket.emitter.Emitter.Listener() {
		@Override
		public void call(Object... args) {
			// Socket.io calls listeners on its own thread, so the native call is posted to the UI
			// thread and made under lock.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (nativeInterface != null) {
						synchronized (lock) {
							try {
								nativeInterface.JniSocketIOOnConnect(socketId);
							} catch (Exception ex) {
								showToast(ex.toString());
							}
						}
					}
				}
			});
		}
	};
	public io.socket.emitter.Emitter.Listener timeoutListener = new io.socket.emitter.Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The error is not reported further.
					Exception error = (io.socket.engineio.client.EngineIOException) args[0];
					error.toString();
				}
			});
		}
	};
	public io.socket.emitter.Emitter.Listener errorListener = new io.socket.emitter.Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The error is not reported further.
					Exception error = (io.socket.engineio.client.EngineIOException) args[0];
					error.toString();
				}
			});
		}
	};
	public io.socket.emitter.Emitter.Listener disconnectListener = new io.socket.emitter.Emitter.Listener() {
		@Override
		public void call(Object... args) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (nativeInterface != null) {
						synchronized (lock) {
							try {
								nativeInterface.JniSocketIOOnDisconnect(socketId);
							} catch (Exception ex) {
								showToast(ex.toString());
							}
						}
					}
				}
			});
		}
	};
	public io.socket.emitter.Emitter.Listener receiveListener = new io.socket.emitter.Emitter.Listener() {
		@Override
		public void call(final Object... args) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (nativeInterface != null) {
						// The first argument is the event name, a trailing ack callback is registered separately.
						ArrayList<Object> list = new ArrayList<>(Arrays.asList(args));
						// Example: arguments ("update", 5, ack) give event "update", params [5]
						// and the id under which ack was stored.
						String event = (String) list.remove(0);
						int ackId = registerAckCallback(list);
						Object[] params = list.toArray(new Object[list.size()]);
						synchronized (lock) {
							try {
								nativeInterface.JniSocketIOOnReceive(socketId, event, params, ackId);
							} catch (Exception ex) {
								showToast(ex.toString());
							}
						}
					}
				}
			});
		}
	};
    /**
     * Only context, activity, the battery values, pool and settings are set here; lock,
     * nativeInterface, rootLayout, freeIds and pendingCallbacks stay null until assigned
     * elsewhere.
     */
    public KineticActivityBridge(Context context, Activity activity) {
    	this.context = context;
    	this.activity = activity;
    	this.resumed = false;
    	batteryLevel = 0;     
        batteryStatus = 0;  
        pool = new PurchaseManager();
        settings = null;
    }
    /**
     * Rebuilds the PendingIntent used by scheduleNotification, with the same receiver, data URI
     * and request code -1. Extras take no part in intent matching, so AlarmManager.cancel removes
     * that alarm whatever its texts.
     */
    public void cancelAllNotifications(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, -1, new Intent(context, NotificationReceiver.class).setData(Uri.parse(ClientConfig.notificationUri)), PendingIntent.FLAG_UPDATE_CURRENT));
    }
    public void syncCookies() {
        if (cookieStore != null) {
            List<Cookie> list = cookieStore.getCookies();
            for (int i = 0; i < list.size(); i++) {
                Cookie cook = list.get(i);
                if (cook != null) {
                    // Only the name and value are copied, and path, expiry and secure flags are
                    // dropped; e.g. name sid with value 42 becomes "sid=42;".
                    String ck = cook.getName() + "=" + cook.getValue() + ";";
                    CookieManager.getInstance().setCookie(cook.getDomain(), ck);
                    cookieDomain = cook.getDomain();
                }
            }
        }
        // Flushes the CookieManager to storage even when cookieStore is null.
        CookieSyncManager.getInstance().sync();
    }
    public void addOverlayView() {
        // Adds at most one overlay, filling the root in both directions.
        if (rootLayout != null && overlayView == null) {
            GameView view = new GameView(this);
            overlayView = view;
            rootLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Detaches the overlay and input field and nulls them, which lets addOverlayView create a
     * fresh overlay later.
     */
    public void removeOverlays() {
        if (rootLayout != null) {
            if (overlayView != null) {
                rootLayout.removeView(overlayView);
                overlayView = null;
            }
            if (inputField != null) {
                rootLayout.removeView(inputField);
                inputField = null;
            }
        }
    }
    /**
     * Tears down the video views and the scheduler; the overlay and input field stay attached.
     */
    public void clearViews() {
    	try {
    		if (movieLayout != null) {
    			if (playerView != null) {
    				movieLayout.removeView(playerView);
    				playerView = null;
    			}
    		}
    	}
    	catch (NullPointerException e) {}
		if (rootLayout != null) {
			if (movieLayout != null) {
				rootLayout.removeView(movieLayout);
				movieLayout = null;
			}
		}		
		if (scheduler != null) {
			// shutdown refuses new tasks but lets tasks already submitted finish.
			scheduler.shutdown();
			scheduler = null;
		}
    }

    public void showToast(String text) {
    	activity.runOnUiThread(new ToastTask(this, text));
    }

	/**
	 * Runs one HTTP request on the AsyncTask worker thread, streaming the header and body to
	 * native code as they arrive, then reports finish or an error on the UI thread.
	 */
	public class ConnectTask extends AsyncTask<Void, Void, Void> {
		public int connectionId = 0;
		public HttpUriRequest request = null;
		/**
		 * Set by doInBackground when the request fails; onPostExecute treats null as success.
		 */
		public String errorMessage = null;

		public ConnectTask(int connectionId, HttpUriRequest request) {
			this.connectionId = connectionId;
			this.request = request;
			errorMessage = null;
		}

		@Override
		public Void doInBackground(Void... params) {
			AndroidHttpClient httpClient = null;
			try
			{
				httpClient = AndroidHttpClient.newInstance(ClientConfig.USER_AGENT);
				HttpParams httpParams = httpClient.getParams();
				// Allows 30 s to connect; a read timeout of 0 makes reads wait without limit.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 0);
				HttpResponse resp = httpClient.execute(request, httpContext);
				// An answer without a body (HEAD, 204, 304) has no entity: its size is 0 and no data
				// follows.
				HttpEntity entity = resp.getEntity();
				long respSize = entity != null ? entity.getContentLength() : 0;
				int respCode = resp.getStatusLine().getStatusCode();

				Header[] respHeaders = resp.getAllHeaders();
				// The header reaches native code before any body bytes. respSize is the entity's
				// Content-Length, which Apache HTTP gives as negative when unknown; for gzip
				// bodies it counts compressed bytes, while onReceiveData gets decompressed ones.
				onReceiveHeader(connectionId, respSize, respCode, respHeaders);
				InputStream in = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
				Header contentEncoding = resp.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
				{
					in = new GZIPInputStream(in);
				}
				byte[] buf = new byte[1024];
				// Each chunk of at most 1024 bytes is passed on as soon as it is read; buf is
				// reused by the next read, so native code must consume it before returning.
				while (true)
				{
					int readNum = in.read(buf);
					if (readNum <= 0)
					{
						break;
					}
					// Cancellation is checked after each read, so the chunk just read is dropped.
					// A cancelled task gets onCancelled instead of onPostExecute, so native code
					// hears neither finish nor error.
					if (isCancelled())
					{
						break;
					}
					onReceiveData(connectionId, buf, readNum);
				} 
				// Reached only after the whole body was read without an exception or a cancel.
				syncCookies();
			}
			catch (FileNotFoundException ex)
			{
				errorMessage = "无法找到您尝试下载的资源文件。";
			}
			catch (ConnectTimeoutException ex)
			{
				errorMessage = "网络连接超时。请确保网络连接已打开。";
			}
			catch (UnknownHostException ex)
			{
				errorMessage = "无法连接上官方服务器主机，请确认您的网络连接已经打开。";
			}
			catch (ConnectException ex)
			{
				// ConnectException extends SocketException, so this catch must come before the
				// SocketException one; every listed type must likewise come before the final
				// IOException catch.
				errorMessage = "无法连接上官方服务器主机，请确认您的网络连接已经打开。";
			}
			catch (SocketTimeoutException ex)
			{
				errorMessage = "发生网络连接超时。请尽量在网络环境优异的地方再次尝试。";
			}
			catch (SocketException ex)
			{
				errorMessage = "网络连接错误，可能是因为网络环境不稳定的因素。";
			}
			catch (ClientProtocolException ex)
			{
				errorMessage = "客户端连接出错。" + ex.toString();
			}
			catch (IOException ex)
			{
				errorMessage = "IO エラーです。" + ex.toString();
			}
			finally
			{
				if (httpClient != null)
				{
					// Releases the client's connections after success, error or cancel alike.
					httpClient.close();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the UI thread; the error code passed to native code is always 0 here.
			if (errorMessage != null)
			{
				synchronized (lock)
				{
					try
					{
						nativeInterface.JniOnConnectError(connectionId, 0, errorMessage);
					}
					catch (Exception ex)
					{
						showToast(ex.toString());
					}
				}
			}
			else
			{
				synchronized (lock)
				{
					try
					{
						nativeInterface.JniOnFinishConnect(connectionId);
					}
					catch (Exception ex)
					{
						showToast(ex.toString());
					}
				}
			}
		}

		@Override
		public void onCancelled(Void result) {
		}
	}

	// Hands out ids from a pool that doubles in size whenever it runs empty.
	public int allocateId() {
		if (freeIds.size() == 0)
		{
			int startAt = this.idPoolSize;
			int i = startAt;
			for (i = startAt; i < this.idPoolSize * 2; i++) {
				freeIds.add(Integer.valueOf(i));
			}
        	this.idPoolSize *= 2;
		}
    	// Returns the last free id. Example: with idPoolSize 4 and no free ids, ids 4 to 7 are
    	// added, idPoolSize becomes 8 and 7 is returned.
    	int ret = freeIds.get(freeIds.size() - 1);
        freeIds.remove(freeIds.size() - 1);
		return ret;
	}

	/**
	 * With keepOpen false, this closes the same progress indicator and download dialog that
	 * ProgressCloser closes.
	 */
	public void onFocusChanged(boolean keepOpen) {
		if (!keepOpen) {
			AppUtils.dismissProgress(activity);
			DownloadUi.dismissDownloadDialog();
		}
	}

	/**
	 * Fills the static DownloadUi fields, then starts and binds DownloadService for a single
	 * manifest. Results come back through callback, which calls native code under lock.
	 */
	public void startDownload(String manifestName, String remoteDir, String subDir, boolean keepDialogOpen, boolean silent) {
		// A null remoteDir falls back to ClientConfig.defaultRemoteDir.
		if (remoteDir == null) {
			remoteDir = ClientConfig.defaultRemoteDir;
		}
		ArrayList<String> manifestNames = new ArrayList<String>();
        manifestNames.add(manifestName);
        DownloadUi.DownloadCallback callback = new DownloadUi.DownloadCallback() {
            @Override
            public void onError(String errMsg) {
            	synchronized (lock) 
            	{
			    	nativeInterface.JniMarketFuncOnErrorOnDownload(errMsg);
				}
            }

            @Override
            public void onSuccess() {
            	synchronized (lock) 
            	{
			    	nativeInterface.JniMarketFuncOnSuccessOnDownload();
				}
            }

            @Override
            public KineticActivityBridge getOwner() {
            	return KineticActivityBridge.this;
            }
        };
    	Context appContext = activity.getApplicationContext();
		DownloadUi.activity = activity;
        DownloadUi.callback = callback;
        DownloadUi.title = ClientConfig.downloadTitle;
        // Reset so that a missing external directory leaves no path from an earlier call.
        DownloadUi.resourcePath = null;
        DownloadUi.keepDialogOpen = keepDialogOpen;
        DownloadUi.silent = silent;
        File externalDir = activity.getExternalFilesDir(null);
        
        if (externalDir == null) {
            // Reported synchronously on the caller's thread, and the service is not started.
            callback.onError("SD カードがマウントされていません。");
        } else {
            DownloadUi.resourcePath = externalDir.toString();
            DownloadUi.connection = new ServiceStarter(activity.getClass().getName(), ClientConfig.downloadTitle, ClientConfig.downloadVersionCode, remoteDir, manifestNames, subDir, ClientConfig.downloadNotificationId, ClientConfig.downloadIconResId);
            // startService keeps the service running on its own. bindService with flags 0 does not
            // create the service, so the start must come first for the binding to connect.
            appContext.startService(new Intent(appContext, DownloadService.class));
            appContext.bindService(new Intent(appContext, DownloadService.class), DownloadUi.connection, 0);
            
        	DownloadUi.handler = new DownloadUi.ProgressHandler();
        	DownloadUi.handler.removeMessages(0);
            DownloadUi.handler.sendMessageDelayed(DownloadUi.handler.obtainMessage(0), 0);
            DownloadUi.running = true;
        }
	}

	/**
	 * Called from ConnectTask.doInBackground on the worker thread. The lock keeps it from
	 * overlapping UI-thread native calls, and a failure appears as a toast posted to the UI
	 * thread.
	 */
	public void onReceiveData(final int id, final byte[] data, final long size) {
		synchronized (lock) 
    	{
			try 
			{
				nativeInterface.JniOnReceiveData(id, data, size);
			}
			catch (Exception ex) 
			{
				showToast(ex.toString());
			}
		}
	}

	/**
	 * Uses the same locking and error handling as onReceiveData, and is called once per request
	 * before any body data.
	 */
	public void onReceiveHeader(final int id, final long size, final int code, final Header[] headers) {
		synchronized (lock) 
		{
			try
			{
				nativeInterface.JniOnReceiveHeader(id, size, code, headers);
			}
			catch (Exception ex) 
			{
				showToast(ex.toString());
			}
		}
	}

	/**
	 * Clears movieStarting, reattaches rootLayout, adds or resumes the overlay, registers the
	 * battery receiver and notifies native code, all under lock.
	 */
	public void onResume() {
		synchronized (lock) 
		{
			movieStarting = false;
			activity.setContentView(rootLayout);
			if (overlayView == null)
			{
				addOverlayView();
			}
			else if (overlayView != null)
			{
				overlayView.onResume();
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			activity.registerReceiver(batteryReceiver, intentFilter);

			try 
			{
				nativeInterface.JniOnResume();
			}
			catch (Exception ex) 
			{
				showToast("onResume: " + ex.toString());
			}
			// Set even if JniOnResume threw, because that exception is only shown as a toast.
			resumed = true;
		}
	}

	public void onStart() {
		synchronized (lock) 
		{
			try 
			{
				nativeInterface.JniOnStart();
			}
			catch (Exception ex) 
			{
				showToast("onStart: " + ex.toString());
			}
		}
	}

	// Stores a trailing ack callback under a new random id and removes it from the list; 0 means none.
	public int registerAckCallback(List<Object> args) {
		// Only the last argument is checked, so an Ack anywhere else stays in the list as a
		// payload value.
		if (args.size() <= 0 || !(args.get(args.size() - 1) instanceof io.socket.client.Ack))
		{
			return 0;
		}
    	int ret = 0;
    	do
    	{
    		// Draws random ids from 0 to Integer.MAX_VALUE - 1 until one is not already pending;
    		// e.g. a draw of 0.5 gives 1073741823.
    		ret = (int) (Math.random() * Integer.MAX_VALUE);
    	}
    	while (pendingCallbacks.containsKey(ret));
    	pendingCallbacks.put(ret, (io.socket.client.Ack) args.get(args.size() - 1));
    	// Removes the ack from the caller's list, so params built from that list exclude it.
    	args.remove(args.size() - 1);
		return ret;
	}

	/**
	 * Schedules a wall-clock alarm that wakes the device and broadcasts to NotificationReceiver,
	 * carrying the icon, texts and launch class as extras.
	 */
	public void scheduleNotification(Context context, int iconResId, String title, String body, String launchClassName, long timeSec) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationReceiver.class).setData(Uri.parse(ClientConfig.notificationUri));
		intent.putExtra(ClientConfig.ICON_RESOURCE_KEY, iconResId);
		intent.putExtra(ClientConfig.DESCRIPTION_KEY, title);
		intent.putExtra(ClientConfig.MESSAGE_KEY, body);
		intent.putExtra(ClientConfig.LAUNCH_CLASS_KEY, launchClassName);
		 // timeSec is an absolute time in seconds since the epoch, scaled to milliseconds (e.g. 5
		 // becomes 5000). The fixed request code and data URI make each call replace the alarm
		 // scheduled before it.
		 alarmManager.set(AlarmManager.RTC_WAKEUP, timeSec*1000, PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * When no player view exists, this only clears movieStarting.
	 */
	public void stopVideoPlayback() {
		movieStarting = false;
		if (playerView != null)
		{
			playerView.stopPlayback();
			clearViews();
			// clearViews leaves the overlay in place, so this adds one only if it had been removed
			// earlier.
			addOverlayView();
		}
	}
}
