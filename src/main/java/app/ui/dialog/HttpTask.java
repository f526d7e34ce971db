/*
 * Runs one HTTP request on a prepared HttpURLConnection in the background while a progress dialog
 * shows, then passes the text reply or an error message to a ResponseCallback on the UI thread.
 * start stores its arguments in fields and calls execute. doInBackground fills either result or
 * error, and onPostExecute or onCancelled closes the dialog unless keepDialog is set, then calls
 * one callback method. AsyncTask allows execute only once per instance.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpTask extends AsyncTask<Void, Integer, Boolean> {

	public Activity activity = null;
	public HttpURLConnection connection = null;
	public byte[] body = null;
	public String message = null;
	/**
	 * When true, the dialog stays open after completion or cancellation, so a later task finds it
	 * and only replaces its message.
	 */
	public boolean keepDialog = false;
	public ResponseCallback callback = null;

	/**
	 * result is set only on a 200 reply; any non-null error sends the outcome to onError instead.
	 */
	public String result = null;
	public String error = null;

	// ========================================================================================
	// コンストラクタ
	public HttpTask() {
		super();
	}

	// ========================================================================================
	// メイン処理

	public void start(Activity act, HttpURLConnection con, byte[] requestBody, String msg, boolean keepDialog, final ResponseCallback cb) {
		activity = act;
		connection = con;
		body = requestBody;
		message = msg;
		this.keepDialog = keepDialog;
		callback = cb;
		this.result = null;
		this.error = null;
		execute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			error = null;

			// 通信を開始
			if ( null != body ) {
				// Writing a body through getOutputStream opens the connection itself, so connect
				// is needed only when there is no body.
				OutputStream os = connection.getOutputStream();
				os.write(body);	os.flush(); os.close();
			} else {
				connection.connect();
			}

			// 返信データを読出し文字列に変換
			BufferedReader reader = new BufferedReader(new InputStreamReader( connection.getInputStream(), "UTF-8"));
			// readLine drops line endings, so a reply of the lines "a" and "b" is stored as "ab".
			StringBuilder builder = new StringBuilder();
			String line;
			while( null != (line = reader.readLine()) ) {
				builder.append(line);
			}
			builder.toString();

			// 通信状態チェック
			final int code = connection.getResponseCode();
			// Only 200 counts as success; any other code, such as 204, puts the code in error, as
			// "(204)", and leaves result null.
			if ( HttpURLConnection.HTTP_OK != code ) {
				error = "HTTP エラーです。(" + Integer.toString(code) + ")";
			} else if ( HttpURLConnection.HTTP_OK == code ) {
				result = builder.toString(); // 成功
			}

		} catch (FileNotFoundException e) {
			// getInputStream throws FileNotFoundException for statuses such as 404, so the error
			// body is read the same way and added after a newline to the status message.
			try {
				// An error answer without a body has no error stream; it reads as an empty body.
				InputStream errorStream = connection.getErrorStream();
				if ( null == errorStream ) {
					errorStream = new ByteArrayInputStream(new byte[0]);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader( errorStream, "UTF-8"));
				StringBuilder builder = new StringBuilder();
				String line;
				while( null != (line = reader.readLine()) ) {
					builder.append(line);
				}
				builder.toString();

				// 通信状態チェック
				final int code = connection.getResponseCode();
				if ( HttpURLConnection.HTTP_OK != code ) {
					error = "HTTP エラーです。(" + Integer.toString(code) + ")" + "\n" + builder.toString();
				} else if ( HttpURLConnection.HTTP_OK == code ) {
					error = "无法找到您尝试下载的资源文件。"; // 失敗
				}

			} catch (IOException ie) {
				error = "IO エラーです。" + e.toString();
			}

		} catch (UnknownHostException e) {
			error = "无法连接上官方服务器主机，请确认您的网络连接已经打开。";
		} catch (ConnectException e) {
			// ConnectException is a subclass of SocketException, so this catch must stay above the
			// SocketException one.
			error = "网络连接失败，清确认您的网络是否连接。";
		} catch (SocketTimeoutException e) {
			error = "网络连接错误，请在网络信号优益的地方再次尝试。";
		} catch (SocketException e) {
			error = "网络连接错误，请在网络环境好的地方再次尝试。";
		} catch (IOException e) {
			error = "IO エラーです。" + e.toString();
		} finally {
			if ( null != connection ) {
				connection.disconnect();
			}
		}
		return true;
	}

	@Override
    protected void onPreExecute() {
		// プログレスダイアログ表示
		String msg = message;

		ProgressDialog progress = AppUtils.progressDialog;
		if (progress == null) {
			// With no existing dialog, busy is set and the message goes in a Bundle to
			// showDialogSafe; otherwise the open dialog just gets the new text.
			AppUtils.busy = true;
			Bundle arg = new Bundle();
			arg.putString("message", msg);
			AppUtils.showDialogSafe(activity, AppUtils.dialogIdBase + 3, arg);
		} else {
			progress.setMessage(msg);
		}
	}

	@Override
    protected void onProgressUpdate(Integer... progress) {

    }

	@Override
    protected void onPostExecute(Boolean result) {
		// プログレスダイアログ消去
		if ( !keepDialog ){
			AppUtils.dismissProgress(activity);
		}

		if ( null != error ) {
			callback.onError(error);
		} else {
			callback.onSuccess(this.result);
		}
	}

	/**
	 * AsyncTask calls either this or onPostExecute, never both, so a cancelled task closes the
	 * dialog and informs the callback here.
	 */
	@Override
	protected void onCancelled() {
		// プログレスダイアログ消去
		if ( !keepDialog ){
			AppUtils.dismissProgress(activity);
		}

		callback.onCancel();
	}

	public interface ResponseCallback {

		// 受信成功
		public void onSuccess(String response);

		// エラー
		public void onError(String response);

		// キャンセル
		public void onCancel();
	}

}
