// Stand-in for the Play Billing library's logger.
package b.b.a.a.a.a;

import android.util.Log;

public class a_2 {
	public static void a(String tag, String message) {
		Log.v(tag, message);
	}

	public static void b(String tag, String message) {
		Log.w(tag, message);
	}
}
