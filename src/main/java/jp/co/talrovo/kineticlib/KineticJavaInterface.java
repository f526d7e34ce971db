/*
 * Lets a caller drive an Android activity through a shared KineticActivityBridge: video playback,
 * web panels, dialogs, a text input box, notifications, sockets, HTTP requests, billing, file I/O,
 * hashing, AES and gzip. Methods that touch views or start activities post a Runnable through
 * runOnUiThread and return at once, so their effects land later on the UI thread. Getters and
 * utility methods run synchronously on the caller's thread. Mutable state sits on the bridge
 * object (movieStarting, webViewOpening, inputField, socketId, cookieStore, freeIds), and the
 * billing getters read BillingManager's static lists and maps. Several purchase and notification
 * calls branch on whether the bridge still has an activity, and MD5 digests live under numeric
 * handles between md5_init and md5_free.
 */
package jp.co.talrovo.kineticlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.billing.BillingManager;
import app.download.service.DownloadUi;
import app.ui.DelayedRequest;
import app.ui.ClientConfig;
import app.ui.NotificationCanceler;
import app.ui.TouchLayout;
import app.ui.DeferredRunnable;
import app.ui.TouchVideoView;
import app.ui.CheckRunnable;
import app.ui.MarketCheckCallback;
import app.ui.PurchaseTask;
import app.ui.PurchaseResultListener;
import app.ui.DownloadStarter;
import app.ui.KineticActivityBridge;
import app.ui.ToastTask;
import app.ui.BridgeNoopTask;
import app.ui.CallbackTask;
import app.ui.ParamsTask;
import app.ui.SocketEventTask;
import app.ui.ProgressCloser;
import app.ui.ResponseTask;
import app.ui.PurchaseRequest;
import app.ui.WebPanelOpener;
import app.ui.PurchaseCallback;
import app.ui.SdkInitializer;
import app.ui.WebPanelCloser;
import app.ui.ItemInfoTaskRunner;
import app.ui.NoOpRunnable;
import app.ui.TextTaskRunner;
import app.ui.MoviePreparedListener;
import app.ui.PurchaseTaskRunner;
import app.ui.MovieCompletionListener;
import app.ui.AcknowledgeTaskRunner;
import app.ui.FrameTimerTask;
import app.ui.UseItemTaskRunner;
import app.ui.AlertDialogTask;
import app.ui.ConnectTaskStarter;
import app.ui.TaskCanceler;
import app.ui.SocketConnector;
import app.ui.SocketDisconnector;
import app.ui.SocketReset;
import app.ui.dialog.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Its only state of its own is the MD5 handle table; any other state it reads or writes lives on
 * the bridge passed to the constructor.
 */
public class KineticJavaInterface {
	/**
	 * Bridge that owns the activity, context, views and flags; methods dereference it without a
	 * null check.
	 */
	private KineticActivityBridge KINETIC = null;
	/**
	 * Maps handles from md5_init to live digests until md5_free removes them; HashMap is
	 * unsynchronized, so concurrent md5 calls need outside synchronization.
	 */
	private HashMap <Integer, MessageDigest> m_md5_map = null;

	/**
	 * No digest handles exist until md5_init runs.
	 */
	public KineticJavaInterface(KineticActivityBridge ka) {
		KINETIC = ka;
		m_md5_map = new HashMap<Integer,MessageDigest>();
	}

	public int check_movie_is_alive() {
		// A movie counts as alive from the moment play_movie sets movieStarting on the caller's
		// thread until playerView is cleared, which covers the gap before the posted Runnable
		// builds the view.
		if (KINETIC.movieStarting || KINETIC.playerView != null) {
			return 1;
		} else {
			return 0;
		}
	}

	public void play_movie(
			String url, int color, int volume, int resize, int audio_check) {
		// Set before posting so check_movie_is_alive returns 1 at once, although the player views
		// are created later on the UI thread.
		KINETIC.movieStarting = true;
		final boolean resize_flag = (resize != 0);
		final boolean audio_check_flag = (audio_check != 0);

		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				// The request is dropped when the activity is paused or a player already exists,
				// so a second play_movie during playback does not stack a second player.
				if (KINETIC.resumed && KINETIC.playerView == null) {
					// resumed is tested again after removeOverlays; when that second test fails no
					// views are built, but movieStarting is still cleared below.
					KINETIC.removeOverlays();
					if (KINETIC.resumed) {
						KINETIC.movieVolume = volume;
						KINETIC.movieLayout = new TouchLayout(KINETIC, resize_flag, audio_check_flag);
						KINETIC.movieLayout.setGravity(Gravity.CENTER);
						KINETIC.movieLayout.setBackgroundColor(color);
						// Inserted at child index 0 so the movie sits beneath the root layout's
						// other children, which are drawn after it.
						KINETIC.rootLayout.addView(KINETIC.movieLayout, 0,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT));
						KINETIC.playerView = new TouchVideoView(KINETIC, resize_flag, audio_check_flag);
						KINETIC.playerView.setVideoPath(url);
						KINETIC.movieLayout.addView(KINETIC.playerView,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT));
						KINETIC.playerView.setOnPreparedListener(new MoviePreparedListener(KINETIC));
						KINETIC.playerView.setOnCompletionListener(new MovieCompletionListener(KINETIC));
						// A new single-thread scheduler runs FrameTimerTask immediately and then
						// every 100 ms; the reference is kept on the bridge.
						KINETIC.scheduler = Executors.newSingleThreadScheduledExecutor();
						KINETIC.scheduler.scheduleAtFixedRate(
								new FrameTimerTask(KINETIC), 0, 100, TimeUnit.MILLISECONDS);
					}
					// Cleared only after playerView is assigned, so check_movie_is_alive moves
					// from the flag to the view with no interval reporting 0.
					KINETIC.movieStarting = false;
				}
			}
		});
	}

	public void stop_movie() {
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				// check_movie_is_alive reads playerView, so it reports the movie alive until the
				// bridge clears that field.
				KINETIC.stopVideoPlayback();
			}
		});
	}

	public String url_decode(String str) {
		try {
			// Decodes percent escapes as UTF-8 and turns '+' into a space, so "a%20b+c" becomes "a
			// b c"; well-formed escapes are a precondition, as URLDecoder throws
			// IllegalArgumentException for input such as "%zz".
			return URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public String url_encode(String str) {
		try {
			// Checked encoding failures become an empty string, the same convention url_decode
			// uses.
			return AppUtils.urlEncode(str);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public void open_facebook(String str1, String str2) {
	}

	public void open_twitter(String str) {
		// str = share_message
		final String msg = str;
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The message is URL-encoded before being appended as the text parameter, so
					// spaces, ampersands and non-ASCII text survive; if encoding fails nothing is
					// launched.
					Uri uri = Uri.parse(
							"https://twitter.com/intent/tweet?text=" + AppUtils.urlEncode(msg));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					KINETIC.activity.startActivity(intent);
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
	}

	public void open_url(String url) {
		final String str = url;
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				Uri uri = Uri.parse(str);
				// ACTION_VIEW lets the system pick a handler for the URI; with no matching
				// activity startActivity throws ActivityNotFoundException on the UI thread.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				KINETIC.activity.startActivity(intent);
			}
		});
	}

	public void open_mailer(String address, String subject, String text) {
		final String mail_address = address;
		final String mail_subject = subject;
		final String mail_text = text;
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				// ACTION_SENDTO with a mailto: URI limits the choice to mail apps; Intent.setData
				// clears the type set on the next line, so matching rests on the mailto: scheme
				// alone.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setType("text/plain");
				intent.setData(Uri.parse("mailto:" + mail_address));
				intent.putExtra(Intent.EXTRA_SUBJECT, mail_subject);
				intent.putExtra(Intent.EXTRA_TEXT, mail_text);
				KINETIC.activity.startActivity(intent);
			}
		});
	}

	public Bitmap load_bitmap(String f) {
		// Decodes an encoded image file; BitmapFactory returns null when the file is missing or
		// cannot be decoded.
		return BitmapFactory.decodeFile(f);
	}

	public void set_orientation_fix(int orientation) {
		// -1 releases the lock, 0 allows either landscape direction by sensor, 1 either portrait
		// direction; any other value is ignored and leaves the current request.
		switch (orientation) {
		case -1:
			KINETIC.activity.runOnUiThread(new Runnable() {
				public void run() {
					KINETIC.activity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			});
			break;
		case 0:
			KINETIC.activity.runOnUiThread(new Runnable() {
				public void run() {
					KINETIC.activity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			});
			break;
		case 1:
			KINETIC.activity.runOnUiThread(new Runnable() {
				public void run() {
					KINETIC.activity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			});
			break;
		}
	}

	public int get_app_version_code() {
		int v;
		try {
			// 0 stands for a failed package lookup.
			v = KINETIC.activity.getPackageManager().getPackageInfo(
					KINETIC.activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			v = 0;
		}
		return v;		
	}

	public String get_app_version() {
		String v;
		try {
			v = KINETIC.activity.getPackageManager().getPackageInfo(
					KINETIC.activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			v = "";
		}
		return v;
	}

	public int get_display_orientation() {
		// Display.getOrientation gives the rotation index 0 to 3 (Surface.ROTATION_0 to
		// ROTATION_270), not a portrait or landscape flag.
		return KINETIC.activity.getWindowManager().
				getDefaultDisplay().getOrientation();
	}

	public void copy_text_to_clipboard(String text) {
		final String str = text;
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				// The legacy android.text ClipboardManager takes plain text only; the write
				// happens on the UI thread after this method has returned.
				ClipboardManager clipboard = 
						(ClipboardManager)KINETIC.activity.getSystemService(
								Context.CLIPBOARD_SERVICE);
				clipboard.setText(str);
			}
		});
	}

	public void sleep(int milli) {
		try {
			// Blocks the calling thread; an interrupt ends the wait early and is swallowed, so the
			// caller cannot tell a full sleep from a cut one.
			Thread.sleep(milli);
		} catch (Exception e) {
		}
	}

	public void finish_game() {
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				// finish closes only this activity; exit_force below throws on the UI thread
				// instead.
				KINETIC.activity.finish();
			}
		});
	}

	public long get_unix_time() {
		// The value is in milliseconds since the epoch, so divide by 1000 for seconds.
		return Calendar.getInstance().getTimeInMillis();
	}

	public void exit_force() {
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				// Raises an unchecked exception on the UI thread instead of calling finish;
				// nothing here catches it.
				throw new NullPointerException();
			}
		});
	}

	public int check_web_view() {
		// Returns 1 while a panel is being opened or is open; webViewOpening covers the time
		// before webPanel is assigned.
		if (!KINETIC.webViewOpening && KINETIC.webPanel == null) {
			return 0;
		} else {
			return 1;
		}
	}

	public void open_web_view(String url, String button_text) {
		// Set on the caller's thread before posting so an immediate check_web_view already returns
		// 1.
		KINETIC.webViewOpening = true;
		KINETIC.activity.runOnUiThread(new WebPanelOpener(KINETIC, url, button_text));
	}

	public void close_web_view() {
		// Both open and close are posted from a non-UI thread in call order, so a close issued
		// right after open_web_view runs after the opener.
		KINETIC.activity.runOnUiThread(new WebPanelCloser(KINETIC));
	}

	public void reserve_notification(String title, String body, long sec) {
		final String noti_title = title;
		final String noti_body = body;
		final long noti_time = sec;
		Activity activity = KINETIC.activity;
		// With an activity the request is posted to the UI thread; without one it is scheduled
		// directly against the bridge context, using the icon and launch class from ClientConfig.
		if (activity != null) {
			activity.runOnUiThread(new DelayedRequest(
					KINETIC, noti_title, noti_body, noti_time));
		} else {
			KINETIC.scheduleNotification(KINETIC.context,
					ClientConfig.notificationIcon, noti_title, noti_body,
					ClientConfig.launchClassName, noti_time);
		}
	}

	public void cancel_notification() {
		// With an activity NotificationCanceler runs on the UI thread; otherwise
		// cancelAllNotifications runs right here on the caller's thread.
		Activity activity = KINETIC.activity;
		if (activity != null) {
			activity.runOnUiThread(new NotificationCanceler(KINETIC));
		} else {
			KINETIC.cancelAllNotifications(KINETIC.context);
		}
	}

	public void cancel_all_notification() {
		// Both paths match cancel_notification exactly, so the two methods behave the same.
		Activity activity = KINETIC.activity;
		if (activity != null) {
			activity.runOnUiThread(new NotificationCanceler(KINETIC));
		} else {
			KINETIC.cancelAllNotifications(KINETIC.context);
		}
	}

	public int CopyFile(String src_path, String dst_path) {
		File src_file = new File(src_path);
		File dst_file = new File(dst_path);
		// FileOutputStream creates or truncates dst_path, and transferTo copies from offset 0 up
		// to the source size read here; 1 means the copy ran, 0 an I/O error.
		try {
			FileInputStream src_Stream = new FileInputStream(src_file);
			FileOutputStream dst_Stream = new FileOutputStream(dst_file);
			FileChannel src_channel = src_Stream.getChannel();
			FileChannel dst_channel = dst_Stream.getChannel();
			src_channel.transferTo(0, src_channel.size(), dst_channel);
			dst_channel.close();
			src_channel.close();
			dst_Stream.close();
			src_Stream.close();
		} catch (FileNotFoundException e) {
			// The toast says CopyFile failed and appends the exception text; a missing source
			// shows FileNotFoundException with its path.
			KINETIC.showToast("CopyFile に失敗しました。"+e.toString());    	
			return 0;
		} catch (IOException e) {
			KINETIC.showToast("CopyFile に失敗しました。"+e.toString());    	
			return 0;
		}
		return 1;
	}

	public int RenameFile(String org_path, String dst_path) {
		File src = new File(org_path);
		File dst = new File(dst_path);
		// File.renameTo reports failure by returning false, e.g. when the target directory does
		// not exist; that false maps to 0.
		if (!src.renameTo(dst) ) return 0;
		return 1;
	}

	public int CheckFileExist(String path) {
		File fi = new File(path);
		// Files and directories both give 1, since File.exists does not tell them apart.
		if (fi.exists()) return 1;
		return 0;
	}

	public int CreateDirectory(String path) {
		File fi = new File(path);
		// mkdir creates one level only and returns false if the path already exists or its parent
		// is missing, so "a/b" with no "a" gives 0, as does a second call.
		if (!fi.mkdir()) return 0;
		return 1;
	}

	public String GetActivityExternalFilesDir() throws InterruptedException {
		String str = "";
		try {
			// getExternalFilesDir returns null while shared storage is unavailable, making
			// toString throw; the catch waits 100 ms and tries once more, and a second failure
			// propagates.
			str = KINETIC.context.getExternalFilesDir(null).toString();
		} catch(Exception e) {
			Thread.sleep(100);
			str = KINETIC.context.getExternalFilesDir(null).toString();
		}
		return  str;
	}

	public String GetEnvironmentExternalStorageDirectory() {
		// Root of shared external storage, unlike GetActivityExternalFilesDir, which returns the
		// app-specific directory.
		return  Environment.getExternalStorageDirectory().toString();
	}

	public void show_alert_dialog(String message) {
		final String msg = message;
		KINETIC.activity.runOnUiThread(new AlertDialogTask(KINETIC, msg));
	}

	/**
	 * The get_spec_ getters return fixed Build fields and need no activity.
	 */
	public String get_spec_manufacture() {
		return Build.MANUFACTURER;
	}
	public String get_spec_product() {
		return Build.PRODUCT;
	}
	public String get_spec_brand() {
		return Build.BRAND;
	}
	public String get_spec_device() {
		return Build.DEVICE;
	}
	public String get_spec_model() {
		return Build.MODEL;
	}
	public String get_spec_cpu_abi() {
		return Build.CPU_ABI;
	}
	public int get_spec_sdk_version() {
		return Build.VERSION.SDK_INT;
	}

	public int get_spec_connected_state() {
		// Three-way result: -1 with no active network, 0 when one exists but is not connected,
		// otherwise its ConnectivityManager type constant such as TYPE_WIFI (1).
		ConnectivityManager conn_manager = (ConnectivityManager)
				KINETIC.context.
				getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
		if (network_info == null) {
			return -1;
		} else if (!network_info.isConnected()) {
			return 0;
		} else return network_info.getType();
	}
	public String get_spec_sim_name() {
		TelephonyManager telephony_manager =
				(TelephonyManager) KINETIC.context.
				getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service the name is empty; getSimOperatorName can also return an empty
		// string when no SIM is present.
		if (telephony_manager == null) {
			return "";
		}
		return telephony_manager.getSimOperatorName();
	}

	public void set_status_bar_disp(int disp) {
		// 0 hides the status bar by setting FLAG_FULLSCREEN; any other value clears it and shows
		// the bar.
		if (disp == 0) {
			KINETIC.activity.runOnUiThread(new Runnable() {
				public void run() {
					KINETIC.activity.
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			});
		} else {
			KINETIC.activity.runOnUiThread(new Runnable() {
				public void run() {
					KINETIC.activity.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			});
		}
	}

	public void set_auto_power_off(int disp) {
		// 0 sets FLAG_KEEP_SCREEN_ON so the display stays awake; any other value clears it and
		// lets the screen time out. The null checks run when the posted Runnable executes.
		if (disp == 0) {
			KINETIC.activity.runOnUiThread(new Runnable() {
				public void run() {
					if (KINETIC.activity != null)
						if (KINETIC.activity.getWindow() != null)
							KINETIC.activity.getWindow().addFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else {
			KINETIC.activity.runOnUiThread(new Runnable() {
				public void run() {
					if (KINETIC.activity != null)
						if (KINETIC.activity.getWindow() != null)
							KINETIC.activity.getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
	}

	public int get_internet_connect_state() {
		// Binary form of get_spec_connected_state: 1 only for a connected active network; this one
		// goes through the activity, not the context.
		ConnectivityManager cm =
				(ConnectivityManager) KINETIC.activity.
				getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return 0;
		} else if (!ni.isConnected()) {
			return 0;
		} else return 1;
	}

	public int get_status_bar_height() {
		DisplayMetrics dm=new DisplayMetrics();
		KINETIC.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Estimates the bar as 25 dp rather than measuring it: density 3.0 gives 75 px, density
		// 1.5 gives 37.5, rounded up to 38.
		return (int)Math.ceil(25 * dm.density);
	}

	public int get_display_width() {
		DisplayMetrics md = new DisplayMetrics();
		// getMetrics follows the current rotation, so width and height swap when the device turns.
		KINETIC.activity.getWindowManager().getDefaultDisplay().getMetrics(md);
		return md.widthPixels;
	}

	public int get_display_height() {
		DisplayMetrics md = new DisplayMetrics();
		KINETIC.activity.getWindowManager().getDefaultDisplay().getMetrics(md);
		return md.heightPixels;
	}

	public double get_display_scale() {
		DisplayMetrics md = new DisplayMetrics();
		KINETIC.activity.getWindowManager().getDefaultDisplay().getMetrics(md);
		// densityDpi is the density bucket in dots per inch (e.g. 480.0), not a factor such as
		// 3.0; dividing by 160 gives the factor.
		return md.densityDpi;
	}

	public double get_display_dpi() {
		DisplayMetrics md = new DisplayMetrics();
		KINETIC.activity.getWindowManager().getDefaultDisplay().getMetrics(md);
		// xdpi is the measured horizontal density, which can differ from the densityDpi bucket
		// that get_display_scale returns.
		return md.xdpi;
	}

	public Context get_activity_context() {
		// Null when the bridge has no activity.
		return KINETIC.activity;
	}

	public int save_png(String filename, byte[] byte_data, int width, int height) {
		FileOutputStream out = null;
		int ret = 1;
		try {
			File file = new File(filename);
			out = new FileOutputStream(file);
			// byte_data must hold width * height * 4 raw pixel bytes in the bitmap's ARGB_8888
			// memory layout, e.g. 320 x 240 needs 307200 bytes; a shorter buffer makes
			// copyPixelsFromBuffer throw a RuntimeException.
			ByteBuffer buf = ByteBuffer.wrap(byte_data);
			Bitmap  bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(buf);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			return 0;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		// Only FileNotFoundException produces 0; the boolean returned by compress is not
		// consulted.
		return ret;
	}

	public int save_jpg(String filename, byte[] byte_data, int width, int height, int quality) {
		FileOutputStream out = null;
		int ret = 1;
		try {
			File file = new File(filename);
			out = new FileOutputStream(file);
			ByteBuffer buf = ByteBuffer.wrap(byte_data);
			Bitmap  bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(buf);
			// Takes the same raw pixel input as save_png; quality runs 0 to 100, higher keeping
			// more detail in a larger file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (FileNotFoundException e) {
			return 0;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		return ret;
	}

	public void socketio_connect(int socket_id, String subprotocol, String url, String a4) {
		// The bridge keeps one socket id, so each connect overwrites the previous one; the last
		// argument is not passed on.
		KINETIC.socketId = socket_id;
		KINETIC.activity.runOnUiThread(new SocketConnector(KINETIC, url, subprotocol));
	}

	public void socketio_send(int socket_id, String event_name, Object[] args) {
		// socket_id is not passed on; the event goes to whatever socket the bridge holds.
		KINETIC.activity.runOnUiThread(new CallbackTask(KINETIC, event_name, args));
	}

	public void socketio_send_callback(
			int socket_id, Object[] args, int ack_id) {
		// Replies to the server acknowledgement identified by ack_id with args.
		KINETIC.activity.runOnUiThread(new ResponseTask(KINETIC, ack_id, args));
	}

	public void socketio_send_with_ack(
			int socket_id,
			String event_name, int[] numbers, String[] names, Object[] args) {
		// Unlike socketio_send, the socket id and the numbers and names arrays travel with the
		// event, handed over without length checks here.
		KINETIC.activity.runOnUiThread(new SocketEventTask(
				KINETIC, event_name, args, socket_id, numbers, names));
	}

	public void socketio_disconnect(int a) {
		// The argument is ignored; the task acts on the bridge's one socket.
		KINETIC.activity.runOnUiThread(new SocketDisconnector(KINETIC));
	}

	public void socketio_free(int a) {
		KINETIC.activity.runOnUiThread(new SocketReset(KINETIC));
	}

	public void websocket_open(int a1, String a2) {
		// nothing
	}

	public void websocket_close(int a) {
		// nothing
	}

	public void websocket_send(int a1, String a2) {
		// nothing
	}

	// HTTP通信系
	public void delete_cookie(String url) {
		// Each name in the WebView cookie header is expired twice: in the WebView store with an
		// empty value, and in the bridge's cookieStore for the URL's host and path "/". "sid=abc;
		// lang=ja" yields sid and lang; a malformed URL stops the loop and skips the sync below.
		try {
			String cookies = CookieManager.getInstance().getCookie(url);
			if (cookies != null) {
				String[] cookie_array = cookies.split(";");
				for (String cookie : cookie_array) {
					String[] pair = cookie.trim().split("=");
					if (pair.length >= 1) {
						String name = pair[0];
						CookieManager.getInstance().setCookie(url, name + "=;Expires=" + new Date());
						BasicClientCookie client_cookie = new BasicClientCookie(name, "");
						client_cookie.setDomain(new URL(url).getHost());
						client_cookie.setPath("/");
						client_cookie.setExpiryDate(new Date());
						KINETIC.cookieStore.addCookie(client_cookie);
					}
				}
			}
			CookieSyncManager sync_manager =
					CookieSyncManager.createInstance(KINETIC.context.getApplicationContext());
			sync_manager.startSync();
			// After the per-name expiry, every WebView cookie and session cookie is removed, not
			// only those for url.
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeSessionCookie();
			sync_manager.stopSync();
			// sync pushes the cookie changes to persistent storage.
			sync_manager.sync();
		} catch (MalformedURLException e) {
		}
	}

	public void delete_cookie(String url, String key) {
		// Like delete_cookie(url), but only the cookie whose trimmed name equals key exactly is
		// expired, and other WebView cookies stay in place.
		try {
			String cookies = CookieManager.getInstance().getCookie(url);
			if (cookies != null) {
				String[] cookie_array = cookies.split(";");
				for (String cookie : cookie_array) {
					String[] pair = cookie.trim().split("=");
					if (pair.length >= 1) {
						String name = pair[0];
						if (name.equals(key)) {
							CookieManager.getInstance().setCookie(url, name + "=;Expires=" + new Date());
							BasicClientCookie client_cookie = new BasicClientCookie(name, "");
							client_cookie.setDomain(new URL(url).getHost());
							client_cookie.setPath("/");
							client_cookie.setExpiryDate(new Date());
							KINETIC.cookieStore.addCookie(client_cookie);
						}
					}
				}
			}
			CookieSyncManager sync_manager =
					CookieSyncManager.createInstance(KINETIC.context.getApplicationContext());
			sync_manager.startSync();
			sync_manager.stopSync();
			sync_manager.sync();
		} catch (MalformedURLException e) {
		}
	}

	public int get_battery_state() {
		// Returns whatever the bridge last cached, not a fresh query.
		return KINETIC.batteryStatus;
	}

	public int get_battery_level() {
		return KINETIC.batteryLevel;
	}

	public void start_connect(int request_id, HttpUriRequest request) {
		// request_id ties this request to a later stop_connect with the same id.
		KINETIC.activity.runOnUiThread(new ConnectTaskStarter(KINETIC, request_id, request));
	}

	public void stop_connect(int request_id) {
		KINETIC.activity.runOnUiThread(new TaskCanceler(KINETIC, request_id));
	}

	public String base_64_encode(byte[] arg) {
		return AppUtils.base64Encode(arg);
	}

	public byte[] base_64_decode(String arg) {
		return AppUtils.base64Decode(arg);
	}

	public String get_platform_device_id() {
		String device_id = ((TelephonyManager)KINETIC.activity.
				getSystemService(KINETIC.activity.TELEPHONY_SERVICE)).getDeviceId();
		return device_id;
	}

	public String get_advertising_id(int arg) {
		String ad_id = "";
		try {
			// Returns AppUtils.deviceId for the context; arg is ignored, and a missing hash
			// algorithm gives an empty string.
			ad_id = AppUtils.deviceId(KINETIC.context);
		} catch (NoSuchAlgorithmException e) {
		}
		return ad_id;
	}

	public int market_func_download_get_kbytes() {
		int kbytes = 0;
		return kbytes;
	}

	public int market_func_download_get_max_kbytes() {
		int max_kbytes = 0;
		return max_kbytes;
	}

	public String market_func_get_device_id() {
		String device_id = null;
		return device_id;
	}

	public String market_func_get_save_game_token() {
		String next_token = null;
		return next_token;
	}

	public void market_func_delete_save_game_token() {
		// void
	}

	public String market_func_get_save_shared_key() {
		String shared_key = null;
		return shared_key;
	}

	public void market_func_check_item_in_hand(String item_id, int is_verification) {
		final String str = item_id;
		final boolean flag = (is_verification != 0);
		Activity activity = KINETIC.activity;
		// With an activity the check is posted to the UI thread; otherwise the pool is called on
		// this thread with the null activity and true, and MarketCheckCallback gets the
		// verification flag.
		if (activity != null) {
			activity.runOnUiThread(new CheckRunnable(KINETIC, str, flag));
		} else {
			KINETIC.pool.checkItemInHand(
					activity, str, true, new MarketCheckCallback(KINETIC, flag));
		}
	}

	public void market_func_delete_save_item_in_hand(String char_key) {
		// void
	}

	public void market_func_purchase_item(String item_id, int is_verification) {
		final String str = item_id;
		final boolean flag = (is_verification != 0);
		Activity activity = KINETIC.activity;
		// PurchaseTask runs on the UI thread, or purchaseItem is called directly with the null
		// activity and a PurchaseResultListener.
		if (activity != null) {
			activity.runOnUiThread(new PurchaseTask(KINETIC, str, flag));
		} else {
			KINETIC.pool.purchaseItem(
					activity, str, true, new PurchaseResultListener(KINETIC, flag));
		}
	}

	public void start_purchase(int a1, String a2, String a3) {
		final String item_id = a2;
		Activity activity = KINETIC.activity;
		// Only a2 is used; without an activity this runs an ownership check through
		// checkItemInHand rather than a purchase, with PurchaseCallback given false and the item
		// id.
		if (activity != null) {
			activity.runOnUiThread(new PurchaseRequest(KINETIC, item_id));
		} else {
			KINETIC.pool.checkItemInHand(
					activity, item_id, true, new PurchaseCallback(KINETIC, false, item_id));
		}
	}

	public void market_func_download(String item_id, String zip_url, String path, String file_name, int file_size, int is_file_check) {
		// file_size becomes a flag, so 1048576 and 1 are both true and only 0 is false; zip_url is
		// not passed on.
		final boolean file_size_flag = (file_size != 0);
		final boolean file_check_flag = (is_file_check != 0);
		Activity activity = KINETIC.activity;
		if (activity != null) {
			activity.runOnUiThread(new DownloadStarter(
					KINETIC, item_id, path, file_name, file_size_flag, file_check_flag));
		} else {
			KINETIC.startDownload(item_id, path, file_name, file_size_flag, file_check_flag);
		}
	}

	public void market_func_download_multi(String[] item_id_array, String zip_url, int file_size) {
		for (String id : item_id_array) {
		}
	}

	public void market_func_cancel_download() {
		// Does nothing without an activity.
		if (KINETIC.activity != null) {
			KINETIC.activity.runOnUiThread(new BridgeNoopTask(KINETIC));
		}
	}

	public void market_func_close_progress() {
		Activity activity = KINETIC.activity;
		if (activity != null) {
			activity.runOnUiThread(new ProgressCloser(KINETIC));
		} else {
			// Reached only with a null activity, which is passed to dismissProgress; the download
			// dialog is dismissed on this thread.
			AppUtils.dismissProgress(activity);
			DownloadUi.dismissDownloadDialog();
		}
	}

	public void market_func_check_download_completed(String _item_id, String item_id, String zip_url, String path, int file_size) {
		final boolean file_size_flag = (file_size != 0);
		// Without an activity the request is dropped and no task is posted.
		if (KINETIC.activity != null) {
			KINETIC.activity.runOnUiThread(new ParamsTask(
					KINETIC, _item_id, item_id, zip_url, path, file_size_flag));
		}
	}

	public void market_func_check_game_purchased(String item_id, int is_verification) {
		final String str = item_id;
		final boolean flag = (is_verification != 0);
		// Without an activity no check is posted.
		if (KINETIC.activity != null) {
			KINETIC.activity.runOnUiThread(new DeferredRunnable(KINETIC, str, flag));
		}
	}

	public void market_func_login(int is_force_login) {
		// void
	}

	public void market_func_logout(int is_force_logout) {
		// void
	}

	public int mobage_func_get_market_type() {
		int market_type = 0;
		return market_type;
	}

	public void open_edit_box(String title, String edit_start, String edit_initial, String ok_button, String cancel_button, String init_button) {
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				// The bundle keys are the contract with the dialog for id dialogIdBase + 2001; a
				// renamed key reaches that dialog as a missing value.
				Bundle bundle = new Bundle();
				bundle.putString("title_str", title);
				bundle.putString("edit_start_str", edit_start);
				bundle.putString("edit_initial_str", edit_initial);
				bundle.putString("ok_button_str", ok_button);
				bundle.putString("cancel_button_str", cancel_button);
				bundle.putString("init_button_str", init_button);
				AppUtils.showDialogSafe(KINETIC.activity, ClientConfig.dialogIdBase + 2001, bundle);
			}
		});
	}

	public void open_edit_msg(String title, String edit_start, String edit_initial, String ok_button, String cancel_button, String init_button) {
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				// Same keys as open_edit_box under id dialogIdBase + 2002, so the two differ only
				// in dialog id.
				Bundle bundle = new Bundle();
				bundle.putString("title_str", title);
				bundle.putString("edit_start_str", edit_start);
				bundle.putString("edit_initial_str", edit_initial);
				bundle.putString("ok_button_str", ok_button);
				bundle.putString("cancel_button_str", cancel_button);
				bundle.putString("init_button_str", init_button);
				AppUtils.showDialogSafe(KINETIC.activity, ClientConfig.dialogIdBase + 2002, bundle);
			}
		});
	}

	public void start_input_name(String name) {
		final String default_name = name;
		KINETIC.activity.runOnUiThread(new Runnable() {
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("default_name", default_name);
				// Calls Activity.showDialog directly rather than AppUtils.showDialogSafe, with id
				// dialogIdBase + 2000 and one key.
				KINETIC.activity.showDialog(ClientConfig.dialogIdBase + 2000, bundle);
			}
		});
	}

	public void partytrack_func_set_configure(String url, String id) {
		// void
	}

	public void partytrack_func_send_event(int event_id) {
		// void
	}

	public void partytrack_func_start(int is_slave, String api_key) {
		// void
	}

	public void partytrack_func_send_payment(
			String product_name, double price, String currency, int send_iap_event) {
		// void
	}

	public void partytrack_func_set_debug_mode(int enable) {
		// void
	}

	public void google_play_func_start_up() {
		// Returns before the posted initializer has run.
		KINETIC.activity.runOnUiThread(new SdkInitializer(KINETIC));
	}

	public void google_play_func_get_item_info(String str) {
		// Split without trimming: "a,b" gives a and b, but "a, b" gives a and " b"; a null str
		// throws here on the caller's thread.
		final String[] id_array = str.split(",");
		KINETIC.activity.runOnUiThread(new ItemInfoTaskRunner(KINETIC, id_array));
	}

	public int google_play_func_get_item_num() {
		// Size of the static skuList that the index getters check against.
		return BillingManager.skuList.size();
	}

	public String google_play_get_item_description_for_index(int idx) {
		String name = null;
		// An index outside 0..size-1 or a null field returns an empty string: with three items,
		// idx 3 gives "".
		if (idx >= 0 && idx < BillingManager.skuList.size()) {
			name = BillingManager.skuList.get(idx).description;
		}
		if (name == null) return "";
		return name;
	}

	public String google_play_get_item_title_for_index(int idx) {
		String name = null;
		if (idx >= 0 && idx < BillingManager.skuList.size()) {
			name = BillingManager.skuList.get(idx).title;
		}
		if (name == null) return "";
		return name;
	}

	public String google_play_get_item_price_for_index(int idx) {
		String price = null;
		if (idx >= 0 && idx < BillingManager.skuList.size()) {
			price = BillingManager.skuList.get(idx).price;
		}
		if (price == null) return "";
		return price;
	}

	public String google_play_func_get_item_id_for_index(int idx) {
		String id = null;
		if (idx >= 0 && idx < BillingManager.skuList.size()) {
			id = BillingManager.skuList.get(idx).productId;
		}
		if (id == null) return "";
		return id;
	}

	public String google_play_get_item_description_for_id(String item_id) {
		String des = null;
		// Looked up by product id in skuMap; an unknown id or null field gives an empty string.
		if (BillingManager.skuMap.containsKey(item_id)) {
			des = BillingManager.skuMap.get(item_id).description;
		}
		if (des == null) return "";
		return des;
	}

	public String google_play_get_item_title_for_id(String item_id) {
		String title = null;
		if (BillingManager.skuMap.containsKey(item_id)) {
			title = BillingManager.skuMap.get(item_id).title;
		}
		if (title == null) return "";
		return title;
	}

	public String google_play_get_item_price_for_id(String item_id) {
		String price = null;
		if (BillingManager.skuMap.containsKey(item_id)) {
			price = BillingManager.skuMap.get(item_id).price;
		}
		if (price == null) return "";
		return price;
	}

	public String google_play_func_get_item_id_for_id(String item_id) {
		String id = null;
		if (BillingManager.skuMap.containsKey(item_id)) {
			// Returns the productId stored under item_id, or an empty string when skuMap has no
			// such entry.
			id = BillingManager.skuMap.get(item_id).productId;
		}
		if (id == null) return "";
		return id;
	}

	public String google_play_func_get_purchase_data(String item_id) {
		String data = null;
		// originalJson, signature and token come from the same purchaseMap entry, so all three are
		// empty for an item absent from the map.
		if (BillingManager.purchaseMap.containsKey(item_id)) {
			data = BillingManager.purchaseMap.get(item_id).originalJson;
		}
		if (data == null) return "";
		return data;
	}

	public String google_play_func_get_purchase_signature(String item_id) {
		String signature = null;
		if (BillingManager.purchaseMap.containsKey(item_id)) {
			signature = BillingManager.purchaseMap.get(item_id).signature;
		}
		if (signature == null) return "";
		return signature;
	}

	public String google_play_func_get_purchase_token(String item_id) {
		String token = null;
		if (BillingManager.purchaseMap.containsKey(item_id)) {
			token = BillingManager.purchaseMap.get(item_id).token;
		}
		if (token == null) return "";
		return token;
	}

	public int google_play_func_check_item_in_hand_local(String item_id) {
		int is_can_use = 0;
		boolean flag_use = false;
		Context ctx = KINETIC.activity;
		try {
			SharedPreferences sp;
			sp = ctx.getSharedPreferences(
					"VAMarketPref",
					Context.MODE_PRIVATE);
			// Key and expected value both come from BillingManager for this item; ownership needs
			// the stored string to equal versionedPurchaseKey.
			String get_str = sp.getString(BillingManager.purchaseKey(ctx, item_id), "");
			if (get_str.equals(BillingManager.versionedPurchaseKey(ctx, item_id))) {
				flag_use = true;
			}
		} catch (NoSuchAlgorithmException e) {
			flag_use = false;
		}
		// 79: item in hand, 56: not in hand
		if (flag_use) {
			// A NoSuchAlgorithmException also ends at 56, the same as not owned.
			is_can_use = 79;
		} else {
			is_can_use = 56;
		}
		return is_can_use;
	}

	public void google_play_func_check_item_in_hand(String item_id) {
		final String id = item_id;
		// Unlike the _local variant this returns nothing; any result comes through the posted
		// task.
		KINETIC.activity.runOnUiThread(new TextTaskRunner(KINETIC, id));
	}

	public void google_play_func_use_item(String item_id) {
		final String str = item_id;
		KINETIC.activity.runOnUiThread(new UseItemTaskRunner(KINETIC, str));
	}

	public int check_purchase(String item_id) {
		boolean flag_use = false;
		int is_can_use = 0;
		String key, str;
		Activity activity = KINETIC.activity;
		try {
			// (String) null + item_id concatenates the text "null" before the item id, so for item
			// x the hashed input begins "nullx", then the device id and the suffix; changing any
			// part invalidates records already stored.
			key = AppUtils.sha256HexOfString(
					(String) null +
					item_id+
					AppUtils.deviceId(activity)+"apurichankeyKineticAnigema_Old_PurchaseItem");
			// The expected value hashes the same input plus "_True", so a stored entry matches
			// only for this item on this device.
			str = AppUtils.sha256HexOfString(
					(String) null +
					item_id+
					AppUtils.deviceId(activity)+"apurichankeyKineticAnigema_Old_PurchaseItem_True");
			SharedPreferences sp;
			sp = activity.getSharedPreferences(
					"VAMarketPref",
					Context.MODE_PRIVATE);
			String gets = sp.getString(key, "");
			// A missing key reads as the default empty string before the comparison.
			if (gets.equals(str)) {
				flag_use = true;
			}
		} catch (NoSuchAlgorithmException e) {
			flag_use = false;
		}
		// 79: purchased, 56: not purchased
		if (flag_use) {
			is_can_use = 79;
		} else {
			is_can_use = 56;
		}
		return is_can_use;
	}

	public void google_play_func_acknowledge_item(String arg) {
		final String str = arg;
		KINETIC.activity.runOnUiThread(new AcknowledgeTaskRunner(KINETIC, str));
	}

	public void google_play_func_purchase_item(String arg1, int arg2) {
		final String str = arg1;
		final int _flag = arg2; 
		final boolean flag = (_flag != 0);
		// Logged at error level on every purchase request.
		Log.e("TAG", "★google_play_func_purchase_item_on_ui_thread");
		KINETIC.activity.runOnUiThread(new PurchaseTaskRunner(KINETIC, str, flag));
	}

	public String md5_to_hex_string(int arg) {
		String hex_md5 = "";
		// An unknown or freed handle gives an empty string; the digest stays in the map until
		// md5_free.
		final MessageDigest digest = m_md5_map.get(arg); 
		if (digest != null) {
			hex_md5 = AppUtils.digestToHex(digest);
		}
		return hex_md5;
	}

	public void md5_append(int md5_id, byte[] data) {
		MessageDigest digest = m_md5_map.get(md5_id);
		if (digest != null) {
			// Feeds the whole array; an unknown handle is skipped silently.
			digest.update(data, 0, data.length);
		}
	}

	public int md5_init() {
		// -1 is returned when MD5 is unavailable, and then no id is allocated; md5_free returns
		// ids to KINETIC.freeIds.
		int md5_id = -1;
		MessageDigest digest;
		try{
			digest = MessageDigest.getInstance("MD5");
			md5_id = KINETIC.allocateId();
			m_md5_map.put(md5_id, digest);
		} catch (NoSuchAlgorithmException e) {
		}
		return md5_id;
	}

	public void md5_free(int arg) {
		m_md5_map.remove(arg);
		// The contains check keeps an id from entering freeIds twice when md5_free runs again for
		// the same handle.
		if (!KINETIC.freeIds.contains(arg)) KINETIC.freeIds.add(arg);
	}

	public String appsflyer_func_get_appsflyer_id() {
		String af_id = "";
		return af_id;
	}

	public void appsflyer_func_set_customoer_user_id(String arg) {
		// nothing
	}

	public void appsflyer_func_track_event(String arg1, HashMap<String, Object> arg2) {
		// nothing
	}

	public void appsflyer_func_track_event_level_achieved(HashMap<String, Object> arg) {
		// nothing
	}

	public void firebase_func_log_event(String _event_name_, Bundle bundle) {
	}

	public void firebase_func_set_user_property(String _property_name_, String _property_value_) {
	}

	public void smartbeat_func_add_extra_data(String _tag_, String _data_) {
	}

	public void smartbeat_func_leave_bread_crumbs(String _crumbs_text_) {
	}

	public void smartbeat_func_set_user_id(String _uid_) {
	}

	public void mobage_func_authorize_token(String str) {
		// void
	}

	public void mobage_func_continue_debit_transaction(String token) {
		// void
	}

	public void mobage_func_get_current_user() {
		// void
	}

	public void mobage_func_get_remote_notification_request() {
		// void
	}

	public void mobage_func_logout() {
		// void
	}

	public void mobage_func_open_document_agreement() {
	}

	public void mobage_func_open_document_contact() {
		// void
	}

	public void mobage_func_open_document_legal() {
		// void
	}

	public void mobage_func_open_friend_picker(String a1, String a2) {
	}

	public void mobage_func_open_portal() {
		// void
	}

	public void mobage_func_open_user_profile(String a) {
	}

	public void mobage_func_set_remote_notification_request(int arg) {
		// void
	}

	public byte[] aes_encrypt(String _str_key_, byte[] _data_, String _algorizm_) {
		String str_key = _str_key_;
		byte[] data = _data_;
		String algorizm = _algorizm_;
		byte[] enc_data = new byte[]{};

		try {
			// The key is the string's bytes in the default charset and must be 16, 24 or 32 bytes
			// long; other lengths throw InvalidKeyException and an empty array is returned.
			SecretKey key = new SecretKeySpec(str_key.getBytes(), "AES");
			// algorizm is a full transformation string such as AES/ECB/PKCS5Padding; init gets no
			// IV.
			Cipher cip = Cipher.getInstance(algorizm);
			cip.init(Cipher.ENCRYPT_MODE, key);
			enc_data = cip.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (InvalidKeyException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		}
		return enc_data;
	}

	public byte[] aes_decrypt(String _str_key_, byte[] _data_, String _algorizm_) {
		String str_key = _str_key_;
		byte[] data = _data_;
		String algorizm = _algorizm_;
		byte[] dec_data = new byte[]{};
		// Input is a 16-byte IV followed by ciphertext, so 48 bytes split into 16 IV and 32
		// ciphertext; data needs at least 16 bytes for this split.
		byte[] ivdata = Arrays.copyOfRange(data, 0, 16);
		byte[] secret_data = Arrays.copyOfRange(data, 16, data.length);

		try {
			AlgorithmParameterSpec IVspec = new IvParameterSpec(ivdata);
			SecretKey skeyspec =
					new SecretKeySpec(str_key.substring(0,16).getBytes(), "AES");
			Cipher cip = Cipher.getInstance(algorizm);
			cip.init(Cipher.DECRYPT_MODE, skeyspec, IVspec);
			dec_data = cip.doFinal(secret_data);
		} catch (NoSuchAlgorithmException e) {
			e.toString();
		} catch (NoSuchPaddingException e) {
			e.toString();
		} catch (InvalidKeyException e) {
			e.toString();
		} catch (IllegalBlockSizeException e) {
			e.toString();
		} catch (BadPaddingException e) {
			e.toString();
		} catch (Exception e) {
			e.toString();
		}
		return dec_data;
	}

	public String sha_1_encode(String _data_) {
		String sha1 = "";
		try {
			// getBytes uses the default charset, so non-ASCII text hashes as that encoding's
			// bytes.
			sha1 = AppUtils.sha1Hex(_data_.getBytes());
		} catch (NoSuchAlgorithmException e) {
		}
		return sha1;
	}

	public String hmac_sha_1_encode(byte[] _data_, String _str_key_) {
		byte[] data = _data_;
		String str_key = _str_key_;
		String hmac_sha1 = "";
		try {
			// An unavailable algorithm and a rejected key both give an empty string.
			hmac_sha1 = AppUtils.hmacSha1(data, str_key);
		} catch(NoSuchAlgorithmException e) {
		} catch (InvalidKeyException e) {
		}
		
		return hmac_sha1;
	}

	public String sha_256_encode(String data) {
		String hash = "";
		try {
			hash = AppUtils.sha256Hex(data.getBytes());
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}

	public String hmac_sha_256_encode(byte[] _data_, String _str_key_) {
		byte[] byte_data = _data_;
		String str_key = _str_key_;
		String hash = "";
		try {
			hash = AppUtils.hmacSha256(byte_data, str_key);
		} catch(NoSuchAlgorithmException e) {
		} catch (InvalidKeyException e) {
		}
		
		return hash;
	}

	public byte[] gzip_compress(byte[] _data_) {
		byte[] data = _data_;

		byte[] dst_data = null;
		try {
			// An IOException yields an empty array, not null.
			dst_data = AppUtils.gzip(data);
		} catch (IOException e) {
			dst_data = new byte[]{};
		}

		return dst_data;
	}

	public byte[] gzip_expand(byte[] _data_) {
		byte[] data = _data_;

		byte[] dst_data = null;
		try {
			// Corrupt or non-gzip input raises an IOException and yields an empty array.
			dst_data = AppUtils.gunzip(data);
		} catch (IOException e) {
			dst_data = new byte[]{};
		}
		return dst_data;
	}

	public byte[] bitmap_to_byte_array(Bitmap arg) {
		final Bitmap bitmap = arg;
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		// getByteCount is row bytes times height, e.g. 100 x 50 in ARGB_8888 gives 20000; this raw
		// layout is what save_png and save_jpg read.
		byte[] data = new byte[bitmap.getByteCount()];
		ByteBuffer buf = ByteBuffer.wrap(data);
		bitmap.copyPixelsToBuffer(buf);
		return data;
	}

	public Bitmap byte_to_bitmap(byte[] data) {
		// Expects an encoded image such as PNG or JPEG, not raw pixels from bitmap_to_byte_array;
		// undecodable data returns null.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap;
	}

	public void init_render_sleep_time_mills() {
		// Resets the frame delay on the bridge to 13 ms.
		KINETIC.frameSleepMillis = 13;
	}

	public void set_render_sleep_time_mills(int mills) {
		// Any value is stored as given, with no bounds.
		KINETIC.frameSleepMillis = mills;
	}

	public void location_request() {
		KINETIC.activity.runOnUiThread(new NoOpRunnable(KINETIC));
	}

	public void location_delete() {
		// nothing
	}

	public void set_thread_priority_max() {
		// Affects only the thread making this call.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	}

	public void LOG(String s) {
	}

	public void disp_toast(String text) {
		final String str = text;
		KINETIC.activity.runOnUiThread(new ToastTask(KINETIC, str));
	}

	public String sha_1_encode(byte[] _data_) {
		byte[] sha1_data = _data_;
		String sha1 = "";
		try {
			sha1 = AppUtils.sha1Hex(sha1_data);
		} catch (NoSuchAlgorithmException e) {
		}
		return sha1;
	}

	public String sha_256_encode(byte[] _data_) {
		byte[] data = _data_;
		String hash = "";
		try {
			hash = AppUtils.sha256Hex(data);
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}

	public void chatbox_create(String default_text, int x, int y, int dot_w, int dot_h, int disp) {
		final boolean visible_flag = (disp != 0);
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				// Any previous field is detached first, so repeated calls keep a single input box.
				if (KINETIC.inputField != null) {
					if (KINETIC.rootLayout != null) {
						KINETIC.rootLayout.removeView(KINETIC.inputField);
					}
					KINETIC.inputField = null;
				}
				KINETIC.inputField = new EditText(KINETIC.activity);
				KINETIC.inputField.setBackgroundColor(0xffffffff);
				KINETIC.inputField.setTextColor(0xff000000);
				KINETIC.inputField.setWidth(dot_w);
				KINETIC.inputField.setHeight(dot_h);
				KINETIC.inputField.setText(default_text);
				KINETIC.inputField.setPadding(0,0,0,0);
				if (visible_flag) {
					KINETIC.inputField.setVisibility(View.VISIBLE);
				} else {
					KINETIC.inputField.setVisibility(View.INVISIBLE);
				}
				// Clearing the multi-line bit keeps the other input-type bits and makes the field
				// single-line.
				KINETIC.inputField.setInputType(
						KINETIC.inputField.getInputType()&(~InputType.TYPE_TEXT_FLAG_MULTI_LINE));
				FrameLayout.LayoutParams lp =
						new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
				// Position is held as top and left margins in pixels; the later position setters
				// edit these same FrameLayout params.
				lp.topMargin = y;
				lp.leftMargin = x;
				// With no root layout the field is still stored on the bridge but is not shown.
				if (KINETIC.rootLayout != null) {
					KINETIC.rootLayout.addView(KINETIC.inputField, lp);
				}
			}
		});
	}

	public void chatbox_delete() {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					if (KINETIC.rootLayout != null) {
						KINETIC.rootLayout.removeView(KINETIC.inputField);
					}
					KINETIC.inputField = null;
				}
			}
		});
	}

	public void chatbox_set_background_color(int alpha, int red, int green, int blue) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					// Each channel is expected in 0..255.
					KINETIC.inputField.setBackgroundColor(Color.argb(alpha, red, green, blue));
				}
			}
		});
	}

	public void chatbox_set_disp(int disp) {
		final boolean visible_flag = (disp != 0);
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					if (visible_flag) {
						KINETIC.inputField.setVisibility(View.VISIBLE);
					} else {
						KINETIC.inputField.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	public void chatbox_set_height(int height) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					KINETIC.inputField.setHeight(height);
				}
			}
		});
	}

	public void chatbox_set_moji_color(int alpha, int red, int green, int blue) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					KINETIC.inputField.setTextColor(Color.argb(alpha, red, green, blue));
				}
			}
		});
	}

	public void chatbox_set_moji_size(int size) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					// setTextSize takes sp, so dividing by scaledDensity makes the final size size
					// pixels: 48 with scaledDensity 3.0 becomes 16 sp, drawn at 48 px.
					KINETIC.inputField.setTextSize(
							size/KINETIC.context.getResources().getDisplayMetrics().scaledDensity);
				}
			}
		});
	}

	public void chatbox_set_pos(int x, int y) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					// Casts the params set by chatbox_create, so the field must have been added
					// with FrameLayout params.
					FrameLayout.LayoutParams lp =
							(FrameLayout.LayoutParams)KINETIC.inputField.getLayoutParams();
					lp.topMargin    = y;
					lp.leftMargin   = x;
					KINETIC.inputField.setLayoutParams(lp);
				}
			}
		});
	}

	public void chatbox_set_rect(int x, int y, int dot_w, int dot_h) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					KINETIC.inputField.setWidth(dot_w);
					KINETIC.inputField.setHeight(dot_h);
					FrameLayout.LayoutParams lp =
							(FrameLayout.LayoutParams)KINETIC.inputField.getLayoutParams();
					lp.topMargin    = y;
					lp.leftMargin   = x;
					KINETIC.inputField.setLayoutParams(lp);
				}
			}
		});
	}

	public void chatbox_set_size(int dot_w, int dot_h) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					KINETIC.inputField.setWidth(dot_w);
					KINETIC.inputField.setHeight(dot_h);
				}
			}
		});
	}

	public void chatbox_set_value(String text) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					KINETIC.inputField.setText(text);
				}
			}
		});
	}

	public void chatbox_set_width(int dot_w) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					KINETIC.inputField.setWidth(dot_w);
				}
			}
		});
	}

	public void chatbox_set_x(int x) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					FrameLayout.LayoutParams lp =
							(FrameLayout.LayoutParams)KINETIC.inputField.getLayoutParams();
					lp.leftMargin   = x;
					KINETIC.inputField.setLayoutParams(lp);					
				}
			}
		});
	}

	public void chatbox_set_y(int y) {
		KINETIC.activity.runOnUiThread(new Runnable(){
			public void run(){
				if (KINETIC.inputField != null) {
					FrameLayout.LayoutParams lp =
							(FrameLayout.LayoutParams)KINETIC.inputField.getLayoutParams();
					lp.topMargin    = y;
					KINETIC.inputField.setLayoutParams(lp);
				}
			}
		});
	}

	public int chatbox_check_exist() {
		// Read on the caller's thread, so right after chatbox_create or chatbox_delete it can
		// still show the old state until the posted Runnable runs.
		if (KINETIC.inputField != null) return 1;
		return 0;
	}

	public String chatbox_get_value() {
		if (KINETIC.inputField != null) {
			// The text is read off the UI thread and passed through AppUtils.removeSurrogatePairs
			// before it is returned.
			return AppUtils.removeSurrogatePairs(KINETIC.inputField.getText().toString());
		}
		return "";
	}
}
