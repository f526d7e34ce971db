package app.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link string in whatever app views it.
 */
public class LinkOpener {

    /**
     * Throws ActivityNotFoundException when no installed app can view the link.
     */
    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
