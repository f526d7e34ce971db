/*
 * Static state here is shared by ServiceStarter, CancelListener and ProgressHandler: the bound
 * service, host activity, dialogs and callback. ServiceStarter writes service on connect, and
 * ProgressHandler polls it every 16 ms while running is true. Each tick maps the task stage or
 * service status onto a message dialog or a horizontal progress bar, and stopServiceStatic ends
 * the run. activity must be set before polling, and callback and connection before a terminal
 * phase, since the handler dereferences them unchecked.
 */
package app.download.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import app.ui.KineticActivityBridge;

public class DownloadUi {
	
	/**
	 * Gates the poll: while it is false a tick does nothing and does not reschedule;
	 * stopServiceStatic clears it.
	 */
	public static boolean running = false;
	public static boolean keepDialogOpen = false;
	/**
	 * Stops the message and progress dialogs from being created; a progress dialog that is already
	 * showing still gets its bar updated.
	 */
	public static boolean silent = false;
	
	public static Activity activity = null;
	public static String title = null;
	
	public static String resourcePath = null;
	
	public static ProgressDialog downloadDialog = null;
	public static ProgressDialog updateDialog = null;
	
	public static DownloadService service = null;
	public static ServiceConnection connection = null;
	
	public static DownloadCallback callback = null;
	
	public static ProgressHandler handler = null;
	
	public static class ProgressHandler extends Handler {
		/*
		 * ステート確認
		 */
		public void handleMessage(Message message) {
			if (running) {
				Context context = activity.getApplicationContext();
				int state = 0;
				/*
				 * ダウンロードサービスのステートから表示状態を判断
				 */
				if (service != null) {
					if (service.task != null) {
						// Stages 0 to 3 pass through; any other stage, or no task, falls back to
						// service.status, the only source of the terminal codes 4 to 7.
						int stage = service.task.stage;
						if (stage == 0) state = 0;
						else if (stage == 1) state = 1;
						else if (stage == 2) state = 2;
						else if (stage == 3) state = 3;
						else state = service.status;
					}
					else {
						state = service.status;
					}
					/*
					 * メッセージウィンドウの管理
					 */
					switch (state) {
					case 1:
						if (silent) break;
						showMessage("国崎往人赛高，国崎往人赛高…"); // ダウンロード用メッセージウィンドウ表示
						break;
					case 2:
						// Phase 2 replaces the message dialog with a horizontal bar; when silent,
						// no bar is created, but one already showing keeps updating.
						dismissDownloadDialog();
						if (!silent) {
							if (updateDialog == null) {
								updateDialog = new ProgressDialog(activity);
								updateDialog.setCancelable(false);
								updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								updateDialog.setTitle(title);
								updateDialog.setMessage("正在下载游戏运行必要的资源文件…");
								updateDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new CancelListener());
								updateDialog.setMax(100);
								updateDialog.show();
							}
							else {
								updateDialog.setMessage("正在下载游戏运行必要的资源文件…");
							}
						}
						
						if (updateDialog != null) {
							// Maximum and position are in KB from the task, or 0 when the task is
							// gone.
							updateDialog.setMax(service.task != null ? service.task.totalKb : 0);
							updateDialog.setProgress(service.task != null ? service.task.progressKb : 0);
						}
						break;
					case 3:
						dismissUpdateDialog();
						if (silent) break;
						showMessage("正在解析最近下载的更新资源文件…"); // ダウンロード用メッセージウィンドウ表示
						break;
					case 4: {
						// When keepDialogOpen is set, the message dialog is left open after the
						// download ends.
						if (!keepDialogOpen) dismissDownloadDialog();
						dismissUpdateDialog();
						// stopServiceStatic clears service and running before the callback runs;
						// the reschedule below still fires once, and that next tick stops the
						// loop.
						stopServiceStatic(context);
						callback.onSuccess();
						break;
					}
					case 5: {
						if (!keepDialogOpen) dismissDownloadDialog();
						dismissUpdateDialog();
						// Read before stopServiceStatic sets service to null.
						String errorMessage = service.errorMessage;
						stopServiceStatic(context);
						callback.onError(errorMessage);
						break;
					}
					
					// ダウンロードキャンセルをネイティブ側へ通知
					case 6: {
						if (!keepDialogOpen) dismissDownloadDialog();
						dismissUpdateDialog();
						stopServiceStatic(context);
						KineticActivityBridge owner = callback.getOwner();
						synchronized (owner.lock) {
							owner.nativeInterface.JniMarketFuncOnCancelOnDownload();
						}
						break;
					}
					
					// Phase 7 ends the same way as phase 4, reporting success.
					case 7: {
						if (!keepDialogOpen) dismissDownloadDialog();
						dismissUpdateDialog();
						stopServiceStatic(context);
						callback.onSuccess();
						break;
					}
					}
				}
				if (handler != null) { // 再帰実行
					// Any queued tick is removed first, so only one poll is ever pending.
					removeMessages(0);
					sendMessageDelayed(obtainMessage(0), 16);
				}
			}
		}

	};
	/*
	 * メッセージを表示
	 */
	public static void showMessage(String value) {
		// Reuses an open message dialog and only swaps its text, so phases 1 and 3 share one
		// window.
		if (downloadDialog == null) {
			downloadDialog = new ProgressDialog(activity);
			downloadDialog.setMessage(value);
			downloadDialog.setCancelable(false);
			downloadDialog.show();
		}
		else {
			downloadDialog.setMessage(value);
		}
	}
	
	/*
	 * 更新ダイアログを消去
	 */
	public static void dismissUpdateDialog() {
		if (updateDialog != null) {
			updateDialog.dismiss();
			updateDialog = null;
		}
	}

	/*
	 * ダウンロードダイアログを消去
	 */
	public static void dismissDownloadDialog() {
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}
	
	/**
	 * Unbinds DownloadUi.connection, so that field must hold the connection used for binding; it
	 * also stops the service and ends the poll loop.
	 */
	public static void stopServiceStatic(Context context)
	{
		context.unbindService(DownloadUi.connection);
		Intent intent = new Intent(context, DownloadService.class);
		context.stopService(intent);
		DownloadUi.service = null;
		running = false;
	}

	public static interface DownloadCallback {
		void onSuccess();
		void onError(String message);
		KineticActivityBridge getOwner();
	}

}
