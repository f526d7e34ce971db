package app.download.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Connection callback that publishes the bound DownloadService into DownloadUi and starts a
 * MarketDownloadTask on it.
 */
public final class ServiceStarter implements ServiceConnection {
	
	public final String url;
	public final String title;
	
	public final int connectionCount;
	public final String path;
	
	public final ArrayList urls;
	public final String fileName;
	
	public final int mode;
	public final int flags;

	/*
	 * サービスに必要な固有のデータ構築
	 */
	public ServiceStarter(String base, String name, int number, String dir, ArrayList list, String fullName, int size, int id)
	{
		url = base;
		title = name;
		
		connectionCount = number;
		path = dir;
		
		urls = list;
		fileName = fullName;
				
		mode = size;
		flags = id;
	}

	/*
	 * サービスに処理を委譲
	 */
	public void onServiceConnected(ComponentName className, IBinder binder) {
		DownloadService service = ((DownloadService.LocalBinder)binder).service;
		// Published before the setup below, so DownloadUi's handler and CancelListener can act on
		// this service straight away.
		DownloadUi.service = service;
		
		String ah = url;
		String kn = title; // 配信アプリケーション名
		int sc = connectionCount;
		String in = path;
		ArrayList out = urls;
		// resourcePath is read when the connection happens, not when this object is built, so a
		// later assignment still takes effect.
		String fn = DownloadUi.resourcePath;
		String pn = fileName;
		
		int notificationId = mode; // 通知ID
		int iconResId = flags; // アイコンID
		
		service.fileName = ah;
		service.contentTitle = kn;
		service.notificationId = notificationId;
		service.iconResId = iconResId;
		
		service.status = 0; // 初期状態設定
		
     	/*
     	 * チェック段階表示
     	 */
		try {
			service.showForegroundNotification();
		} catch (ClassNotFoundException e) {
			Toast.makeText(service, "" + e, Toast.LENGTH_LONG).show(); // EXCEPTON ERROR!!
		}
     	/*
     	 * ダウンロード開始
     	 */
		service.task  = new MarketDownloadTask(service, sc, in, out, fn, pn, new DownloadServiceHolder(service)); // ダウンロード開始
		service.task.execute();
	}

	/*
	 * サービスの消滅
	 */
	public void onServiceDisconnected(ComponentName className) {
		// Clearing this makes the polling handler and CancelListener skip all service work.
		DownloadUi.service = null;
	}

}
