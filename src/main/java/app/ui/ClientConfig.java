package app.ui;

import support.lang.text.builder.StringUtils;

public class ClientConfig {

	/**
	 * Example form: "FlixEngine/1.0.0 (Android <release>; <model> Build/<display>)".
	 */
	public static String USER_AGENT = StringUtils.wrap(StringUtils.newBuilder("FlixEngine/1.0.0 (Android ")
			.append(android.os.Build.VERSION.RELEASE)
			.append("; ")
			.append(android.os.Build.MODEL)
			.append(" Build/")
			, android.os.Build.DISPLAY, ")");
	
	/**
	 * Mutable static state shared process-wide with no synchronization.
	 */
	public static String sessionId = null;
	public static String pendingText = "";
	public static int retryCount = 0;
	
	public static String lastError = null;
	public static int mode = 0;
	public static int status = 0;
	
	public static String endpoint = null;
	public static int counter = 0;
	public static int flags = 0;
	
	/**
	 * Keys below name entries read or written elsewhere; renaming them changes what matches.
	 */
	public static String BASE_URL = "http://www.sample-site.example/";
	public static String CHANNEL_ID_KEY = "channel_id_kinetic";
	public static String LAUNCH_CLASS_KEY = "launch_class_name";
	public static String ICON_RESOURCE_KEY = "icon_resource_id";
	public static String MESSAGE_KEY = "message";
	public static String DESCRIPTION_KEY = "description";
	
}
