/*
 * Stand-in for the support library's notification builder (kept under its shortened name a.h.b.d_2):
 * d = title, c = text, g = content intent, j = channel id, l = the Notification whose icon, when
 * and ticker the callers set directly, e = ongoing, a() = build, static b = trims a CharSequence.
 * It builds through the platform's Notification.Builder.
 */
package a.h.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

@SuppressWarnings("deprecation")
public class d_2 {
	private static final int MAX_LENGTH = 5 * 1024;

	public final Context context;
	public CharSequence title;
	public CharSequence text;
	public PendingIntent g;
	public String j;
	public Notification l = new Notification();
	public boolean ongoing;

	public d_2(Context context, String channelId) {
		this.context = context;
		this.j = channelId;
		l.when = System.currentTimeMillis();
	}

	/** Cuts a text to the length a notification keeps; null stays null. */
	public static CharSequence b(CharSequence cs) {
		if (cs != null && cs.length() > MAX_LENGTH) {
			return cs.subSequence(0, MAX_LENGTH);
		}
		return cs;
	}

	public d_2 d(CharSequence title) {
		this.title = b(title);
		return this;
	}

	public d_2 c(CharSequence text) {
		this.text = b(text);
		return this;
	}

	public d_2 e(boolean ongoing) {
		this.ongoing = ongoing;
		return this;
	}

	public Notification a() {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 && j != null
				? new Notification.Builder(context, j) : new Notification.Builder(context);
		// Only l's icon, when and ticker carry over, while the support library carries l's flags
		// and sound.
		return builder.setSmallIcon(l.icon).setWhen(l.when).setTicker(l.tickerText)
				.setContentTitle(title).setContentText(text).setContentIntent(g).setOngoing(ongoing).build();
	}
}
