/*
 * Phase codes from the startup task, or from the service, flow into DownloadHandler. The handler
 * keeps one ProgressDialog matched to the phase and, at the end, shows a message dialog through
 * AppUtils by id. serviceConnection fills in the service fields before it creates and executes the
 * DownloadTask, and stopDownload undoes the binding on each terminal phase. dialogState,
 * progressDialog, service and cancelled are shared by the handler, showProgress, dismissProgress
 * and the connection, so a dialog is rebuilt only when the phase code changes.
 */
package app.download.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import java.util.HashMap;

import app.ui.dialog.AppUtils;
import app.ui.dialog.ListenerHolder;
import app.ui.ControllerCallback;

/**
 * Drives the download service from the UI side: binds to DownloadService, starts a
 * DownloadTask when connected, and polls both every 16 ms to keep one dialog in step with the
 * current phase.
 */
public class DownloadController extends ListenerHolder {
	
	/**
	 * Used as the dialog parent, and through getApplicationContext for unbinding and stopping the
	 * service.
	 */
	public Activity activity = null;
	
	public String activityClassName = null;
	public String resourceTitle = null;
	
	public String resourceUrl = null;
	public String listName = null;
	
	public int versionCode = 0;
	/**
	 * Also handed to the DownloadTask in onServiceConnected, so it must be assigned before the
	 * service connects, not only before phase 8.
	 */
	public String dataDir = null;
	
	public int iconResId = 0;
	public boolean checkExisting = false;
	/**
	 * Must be a ControllerCallback by the time phase 7 arrives, since it is cast to that type
	 * there.
	 */
	public Listener listener = null;
	public String updateText = null;
	/**
	 * Set on phase 8 so every later tick skips all dialog handling; the poll loop itself keeps
	 * running while updateHandler is non-null.
	 */
	public boolean cancelled = false;
	
	/**
	 * Polling stops only when this is null; otherwise the handler reschedules itself on every
	 * tick.
	 */
	public DownloadHandler updateHandler = null;
	public ProgressDialog progressDialog = null;
	/**
	 * Phase 1, 2 or 3 whose dialog is currently shown, or 0 after dismissProgress; it is compared
	 * with each tick's status so a dialog is built once per phase.
	 */
	public int dialogState = 0;


	/**
	 * Stores the values onServiceConnected hands to the service. dataDir starts null and must be
	 * set before phase 8 is reached, because StatFs is built from it.
	 */
	public DownloadController(Activity hostActivity, String activityClassName, String title, String remoteBaseUrl, String listName, int versionCode, String tag, boolean checkExisting, int iconResId) {
		activity = hostActivity;
		this.activityClassName = activityClassName;
		resourceTitle = title;
		resourceUrl = remoteBaseUrl;
		this.listName = listName;
		this.versionCode = versionCode;
		dataDir = null;
		this.checkExisting = checkExisting;
		this.iconResId = iconResId;
	}
	
	/**
	 * Each message is one poll: it derives a status code, updates or replaces the dialog for it,
	 * handles terminal codes by unbinding the service, then posts the next message 16 ms later.
	 */
	public class DownloadHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			if (cancelled == false) {
				Context ctx = activity.getApplicationContext();
				int status = 0;
				if (service != null) {
					// タスクの段階から状態を決定
					DownloadTask task = service.startupTask;
					if (task != null) {
						// Task states 0 to 3 pass through and state 4 becomes 8; any other state,
						// or no task, falls back to service.status, the only source of codes 4 to
						// 7. For example, task.state 4 gives status 8, while task.state 6 uses
						// service.status.
						int state = task.state;
						if (state == 0) status = 0;
						else if (state == 1) status = 1;
						else if (state == 2) status = 2;
						else if (state == 3) status = 3;
						else if (state == 4) status = 8;
						else status = service.status;
					}
					else {
						status = service.status;
					}
					// Status 0 and any unlisted code match no branch, so the current dialog is
					// left as it is.
					if (status == 1) {
						if (dialogState != 1) {
							showProgress(activity, "正在寻找最新资源文本进行更新…");
							dialogState = 1;
						}
					}
					else if (status == 2) {
						if (dialogState != 2) {
							String title = resourceTitle;
							DialogInterface.OnClickListener listener = cancelListener;
							// dismissProgress nulls progressDialog, so the null check below always
							// builds a fresh horizontal dialog on entering phase 2.
							dismissProgress();
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(activity);
								progressDialog.setCancelable(false);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setTitle(title);
								progressDialog.setMessage("正在为您下载最新的资源文件…");
								progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", listener);
								progressDialog.setMax(100);
								progressDialog.show();
							}
							dialogState = 2;
						}
						// Runs every tick in phase 2: the maximum becomes the task's totalKb and
						// the position its progress, replacing the placeholder maximum of 100;
						// with no task both are 0.
						progressDialog.setMax(service.startupTask != null ? service.startupTask.totalKb : 0);
						progressDialog.setProgress(service.startupTask != null ? service.startupTask.progress : 0);
					}
					else if (status == 3) {
						if (dialogState != 3) {
							showProgress(activity, "正在解析最近下载的更新资源文件…");
							dialogState = 3;
						}
					}
					else if (status == 8) {
						// started works as a one-shot flag; clearing it, together with setting
						// cancelled, keeps the size check and dialog from repeating on later
						// ticks.
						if (task != null ? task.started : false)
						{
							if (task != null) task.started = false; // 重複実行を回避
							cancelled = true; // このActivity（ハンドラ）を無効化
							dismissProgress();
							
							// Sum of fileSize over all pending files; with no pending map it stays
							// 0.
							long required = 0;
							if (service.startupTask != null && service.startupTask.pendingFiles != null) {
								for(HashMap.Entry<String, DownloadTask.PendingFile> entry : service.startupTask.pendingFiles.entrySet()) {
									required += entry.getValue().fileSize;
								}
							}
							
							// ダウンロードが必要なサイズを再計算
							long remaining = 0;
							// remaining holds the bytes still left to fetch: fileSize minus
							// downloadedBytes for each pending file. If it equals required,
							// nothing has been fetched yet and the fresh-start text is used.
							// Otherwise the resume text is used.
							if (service.startupTask != null && service.startupTask.pendingFiles != null) {
								for(HashMap.Entry<String, DownloadTask.PendingFile> entry : service.startupTask.pendingFiles.entrySet()) {
									remaining += (entry.getValue().fileSize - entry.getValue().downloadedBytes);
								}
							}
							
							// 保存先アプリケーションフォルダの状態を再調査
							StatFs stat = new StatFs(dataDir);
							// getBlockSize returns an int, so the product is formed in the long
							// variable to avoid int overflow: 4096-byte blocks times 1,000,000
							// free blocks is 4,096,000,000, above the int range.
							long available = stat.getBlockSize();
							available *= stat.getAvailableBlocks();
							if (available < remaining) {
								// Unbinding here ends this download attempt before the
								// out-of-space message (dialog id base + 24) is shown.
								stopDownload(ctx);
								
								Bundle bundle = new Bundle();
								bundle.putString("message", "手机剩余可用空间不足！\n\n无法下载游戏运行需要的资源文件。请删除不需要的文件后再次进行尝试。"); // 手机剩余可用空间不足！
								AppUtils.showDialogSafe(activity, AppUtils.dialogIdBase + 24, bundle); // ダウンロード用メッセージウィンドウ表示
							}
							else {
								Bundle bundle = new Bundle();
								String message = "";
								if (remaining == required) {
									message = "下载游戏运行需要的资源文件。是否可以呢？\n\n需要下载：";
									message += formatSize(required);
									message += "\n剩余空间：";
									message += formatSize(available);
									message += "\n当你看到这个消息的时候，说明你没有成功唤醒BW，请将口袋中的数据包放到data后再启动此计划。";
									message += "\n移植家族交流QQ群：123456789";
									bundle.putString("message", message); // ダウンロード開始メッセージ
								}
								else {
									message = "下载游戏运行需要的资源文件。是否可以呢？\n还需要下载： ";
									message += formatSize(remaining);
									message += "\n剩余空间：";
									message += formatSize(available); // 手機空き容量
									message += "\n当你看到这个消息的时候，说明你没有成功唤醒BW，请将口袋中的数据包放到data后再启动此计划。";
									message += "\n移植家族交流QQ群：123456789";
									bundle.putString("message", message); // ダウンロード開始メッセージ（再開時）
								}
								// Both texts go out under dialog id base + 23; they differ only in
								// the size line, which shows the total for a fresh start and the
								// remainder for a resume.
								AppUtils.showDialogSafe(activity, AppUtils.dialogIdBase + 23, bundle); // ダウンロード用メッセージウィンドウ表示
							}
						}
					}
					else if (status == 4) {
						// Phase 4 is completion: the service is released and the completion text
						// is shown under id base + 20.
						dismissProgress();
						
						stopDownload(ctx); // 終了処理
						
						Bundle bundle = new Bundle();
						bundle.putString("message", "下载更新完成！");  // ダウンロード完了
						AppUtils.showDialogSafe(activity, AppUtils.dialogIdBase + 20, bundle); // ダウンロード用メッセージウィンドウ表示
					}
					else if (status == 5) {
						dismissProgress();
						
						// Copied before stopDownload, which sets service to null.
						updateText = service.errorMessage;
						
						stopDownload(ctx); // 終了処理
						
						Bundle bundle = new Bundle();
						bundle.putString("message", updateText);  // ダウンロードエラー
						AppUtils.showDialogSafe(activity, AppUtils.dialogIdBase + 21, bundle); // ダウンロード用メッセージウィンドウ表示
					}
					else if (status == 6) {
						// Phase 6, the cancelled case, follows phase 4 but shows the cancellation
						// text under id base + 22.
						dismissProgress();
						
						stopDownload(ctx); // 終了処理
						
						Bundle bundle = new Bundle();
						bundle.putString("message", "下载更新已被中途取消。"); // ダウンロードキャンセル処理
						AppUtils.showDialogSafe(activity, AppUtils.dialogIdBase + 22, bundle); // ダウンロード用メッセージウィンドウ表示
					}
					else if (status == 7) {
						// Phase 7 shows no message; after releasing the service it initializes the
						// controller reached through the listener field.
						dismissProgress();
						
						stopDownload(ctx); // 終了処理
						
						((ControllerCallback) listener).controller.initialize();
					}
				}
			}
			// 再度実行
			if (updateHandler != null) scheduleUpdate(16); // 1/60 second
		}
		/**
		 * Removes any pending poll before posting, so at most one message 0 is queued and the loop
		 * never speeds up.
		 */
		public void scheduleUpdate(long time)
		{
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), time);
			return;
		}
	};
	
	/**
	 * Picks bytes below 1024, KB below 2^20, MB below 2^30, else GB, and prints truncated
	 * hundredths of that unit. Example: 1536 gives 1536/1024 = 1 and 1536*100/1024 % 100 = 50, so
	 * 1.50KB; 500 gives "500 byte".
	 */
	public final String formatSize(long byteCount)
	{
		if (byteCount < 1024L) return "" + byteCount + " byte"; 	// 容量表記
		else if (byteCount < 1048576L) return String.format("%d.%02dKB", byteCount / 1024L, byteCount * 100 / 1024L % 100);
		else if (byteCount < 1073741824L) return String.format("%d.%02dMB", byteCount / 1024L / 1024L, byteCount / 1024L * 100 / 1024L % 100);
		return String.format("%d.%02dGB", byteCount / 1024L / 1024L / 1024L, byteCount / 1024L / 1024L * 100 / 1024L % 100);
	}
	
	/**
	 * Each of phases 4 to 7 calls this once; clearing service makes every later tick skip phase
	 * handling.
	 */
	public void stopDownload(Context context)
	{
		context.unbindService(serviceConnection);
		Intent intent = new Intent(context, DownloadService.class);
		context.stopService(intent);
		service = null;
	}
	
	/*
	 * サービス変数
	 */
	public DownloadService service = null;
	/**
	 * Resets service.status to 0 before the task starts, so a terminal code left from an earlier
	 * run is not read by the next poll.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder iservice) {
			service = ((DownloadService.LocalBinder)iservice).service;
			
			service.activityClassName = activityClassName;
			service.contentTitle = resourceTitle; // 配信アプリケーション名
			service.notificationId = AppUtils.notificationId; // 通知ID
			service.iconResId = iconResId; // アイコンID
			service.status = 0; // 初期状態設定
			
	     	/*
	     	 * チェック段階表示
	     	 */
			try {
				service.showForegroundNotification();
			} catch (ClassNotFoundException e) {
				// The failure is only reported as a toast, and the download still starts below.
				Toast.makeText(service, "" + e, Toast.LENGTH_LONG).show(); // EXCEPTON ERROR!!
			}
	     	/*
	     	 * ダウンロード開始
	     	 */
			service.startupTask  = new DownloadTask(service, versionCode, resourceUrl, listName, null, dataDir, null, checkExisting, new ServiceHolder(service)); // ダウンロード開始
			// The task is stored on the service before it runs, so the poll loop and
			// cancelListener reach it through service.startupTask.
			service.startupTask.execute();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Later polls then skip all phase handling while the loop keeps rescheduling.
			service = null;
		}
	};
	
	/*
	 * ダウンロードダイアログの[キャンセル]
	 */
	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only asks the startup task to cancel; nothing is dismissed or unbound here.
			if (service != null) {
				DownloadTask task = service.startupTask;
				if (task != null) task.cancel(true);
			}
		}
	};
	
	/*
	 * 進捗ダイアログを表示
	 */
	public final void showProgress(Context context, String message) {
		// dismissProgress resets dialogState to 0 and nulls progressDialog, so a new spinner is
		// always built; callers set dialogState after this returns.
		dismissProgress();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	/*
	 * 進捗ダイアログを消去
	 */
	public final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Resetting even when no dialog exists makes the next tick rebuild the dialog for the
		// current phase.
		dialogState = 0;
	}

}
