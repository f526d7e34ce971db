package app.notice;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands on to an activity of this app: the class that the string names, or the app's launch
 * activity when the string is empty.
 */
public class ActivityNavigator {

    /**
     * An empty name opens the launch activity. A null name throws before any intent is built.
     */
    public static void open(Activity activity, String className) {
        Intent intent;
        if (className.isEmpty()) {
            intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        } else {
            intent = new Intent().setClassName(activity, className);
        }
        activity.startActivity(intent);
    }
}
