/*
 * Holds app-wide mutable static settings: a user agent, session and retry state, notification keys
 * and icons, a dialog id base, and in-game download settings. None of these fields are final or
 * synchronized, so any code can reassign them, and Java gives no cross-thread visibility guarantee
 * for such writes.
 */
package app.ui;

import app.util.StringUtils;

public class ClientConfig {

	/**
	 * The user agent is built once, when the class loads, from the OS release, device model and
	 * build display string. For example, release 10 and model X give a string that starts with the
	 * engine name and then "(Android 10; X Build/".
	 */
	public static String USER_AGENT = StringUtils.wrap(StringUtils.newBuilder("FlixEngine/1.0.0 (Android ")
			.append(android.os.Build.VERSION.RELEASE)
			.append("; ")
			.append(android.os.Build.MODEL)
			.append(" Build/")
			, android.os.Build.DISPLAY, ")");
	
	public static String sessionId = null;
	public static String pendingText = "";
	public static int retryCount = 0;
	
	public static String defaultRemoteDir = null;
	public static int notificationIcon = 0;
	public static int status = 0;
	
	public static String launchClassName = null;
	public static int counter = 0;
	public static int flags = 0;
	
	/**
	 * The trailing slash suggests paths are appended directly to this base.
	 */
	public static String BASE_URL = "http://www.sample-site.example/";
	public static String CHANNEL_ID_KEY = "channel_id_kinetic";
	public static String LAUNCH_CLASS_KEY = "launch_class_name";
	public static String ICON_RESOURCE_KEY = "icon_resource_id";
	public static String MESSAGE_KEY = "message";
	public static String DESCRIPTION_KEY = "description";

	/**
	 * Game dialog ids are offsets from dialogIdBase (+2000 to +2002).
	 */
	public static int dialogIdBase = 0;
	public static String APP_NAME = "Loopers";
	public static String ERROR_TITLE = "错误";
	public static String NOTIFICATION_TITLE = "Loopers";
	/**
	 * Resource ids come from the app's generated R class, so renaming those drawables breaks
	 * compilation here.
	 */
	public static int ICON_RESOURCE = jp.co.talrovo.kn.loopers.R.drawable.icon;
	public static int INIT_MODE = 0;

	/**
	 * In-game download settings: the title, the version code the market manifests are checked
	 * against, the download notification id and its icon.
	 */
	public static String downloadTitle = "Loopers";
	public static int downloadVersionCode = 1;
	public static int downloadNotificationId = 1;
	public static int downloadIconResId = jp.co.talrovo.kn.loopers.R.drawable.__vamarketlib__dl_notification;
	public static String notificationUri = "kinetic://notification";
	
}
