/*
 * Copies the notification and download parameters given at construction into the newly bound
 * service and resets its status to 0. It then executes a MarketDownloadTask stored on
 * service.task, where CancelListener and DownloadUi's poll loop find it. The service is published
 * into DownloadUi.service first so polling sees it.
 */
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
	
	public final String activityClassName;
	public final String title;
	
	public final int versionCode;
	public final String remoteDir;
	
	public final ArrayList manifestNames;
	public final String subDir;
	
	public final int notificationId;
	public final int iconResId;

	/*
	 * サービスに必要な固有のデータ構築
	 */
	public ServiceStarter(String activityClassName, String contentTitle, int versionCode, String remoteDir, ArrayList manifestNames, String subDir, int notificationId, int iconResId)
	{
		this.activityClassName = activityClassName;
		title = contentTitle;
		
		this.versionCode = versionCode;
		this.remoteDir = remoteDir;
		
		this.manifestNames = manifestNames;
		this.subDir = subDir;
				
		this.notificationId = notificationId;
		this.iconResId = iconResId;
	}

	/*
	 * サービスに処理を委譲
	 */
	public void onServiceConnected(ComponentName className, IBinder binder) {
		DownloadService service = ((DownloadService.LocalBinder)binder).service;
		DownloadUi.service = service;
		
		// Read at connect time rather than at construction, so resourcePath must be assigned
		// before binding completes.
		String localDir = DownloadUi.resourcePath;
		
		service.activityClassName = activityClassName;
		service.contentTitle = title; // 配信アプリケーション名
		service.notificationId = notificationId;
		service.iconResId = iconResId;
		
		service.status = 0; // 初期状態設定
		
     	/*
     	 * チェック段階表示
     	 */
		try {
			// A ClassNotFoundException is shown as a toast, and the task still starts below.
			service.showForegroundNotification();
		} catch (ClassNotFoundException e) {
			Toast.makeText(service, "" + e, Toast.LENGTH_LONG).show(); // EXCEPTON ERROR!!
		}
     	/*
     	 * ダウンロード開始
     	 */
		service.task  = new MarketDownloadTask(service, versionCode, remoteDir, manifestNames, localDir, subDir, new DownloadServiceHolder(service)); // ダウンロード開始
		service.task.execute();
	}

	/*
	 * サービスの消滅
	 */
	public void onServiceDisconnected(ComponentName className) {
		// Only the shared reference is cleared; running stays true, so the poll loop keeps ticking
		// without phase handling.
		DownloadUi.service = null;
	}

}
