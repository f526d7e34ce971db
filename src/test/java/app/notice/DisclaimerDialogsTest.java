package app.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerDialogsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Shows the variant's dialog, presses its button and returns what it started, if anything. */
    private Intent showAndPress(Runnable variant) {
        variant.run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("【本游戏由「示例社团」进行移植、汉化以及破解】", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so anything the click posts runs before the started activity is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the button started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachVariantShowsItsDialogAndItsButtonRunsTheGameOrOpensTheSite() {
        // The plain notice only closes. The other two variants start the game's activity or a
        // browser view of the site.
        assertNull(showAndPress(() -> DisclaimerDialogs.showNotice(activity)));
        Intent run = showAndPress(() -> DisclaimerDialogs.showNoticeThenRun(activity));
        assertEquals("jp.co.talrovo.kn.loopers.MainActivity", run.getComponent().getClassName());
        Intent site = showAndPress(() -> DisclaimerDialogs.showNoticeWithSiteLink(activity));
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.summerpockets.com/", site.getDataString());
    }
}
