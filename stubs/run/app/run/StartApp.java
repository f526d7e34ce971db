/*
 * The start command (see README): launches MainActivity under Robolectric as a device would, with
 * ClientConfig.BASE_URL pointed at a local StaticFileServer that serves stubs/run/resources. It
 * answers each dialog with its first button, and prints what each screen showed and the calls the
 * engine stand-in received. Run only by name: mvn -B test -Dtest=StartApp
 */
package app.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.ui.ClientConfig;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.RealDialogs.class) // showDialog(id, args) as a device runs it
public class StartApp {
	@Test
	public void start() throws Exception {
		try (StaticFileServer server = new StaticFileServer(new File("stubs/run/resources"), 0)) {
			ClientConfig.BASE_URL = server.url();
			Application app = RuntimeEnvironment.getApplication();
			ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, 1 << 19, 1 << 19);
			TestApp.bindDownloadService();
			System.out.println("== resource server " + server.url());
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity activity = controller.get();
			Set<Dialog> seen = new HashSet<>();
			long end = System.currentTimeMillis() + 60_000;
			while (activity.state.step != 4 && !activity.isFinishing() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing() && seen.add(dialog)) {
						answer(dialog);
					}
				}
				Thread.sleep(5);
			}
			System.out.println("== files: " + String.join(", ", app.getExternalFilesDir(null).list()));
			ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
			ViewGroup screen = (ViewGroup) root.getChildAt(0);
			StringBuilder views = new StringBuilder();
			for (int i = 0; i < screen.getChildCount(); i++) {
				views.append(' ').append(screen.getChildAt(i).getClass().getSimpleName());
			}
			System.out.println("== screen: " + screen.getClass().getSimpleName() + " holding" + views + ", step "
					+ activity.state.step);
			if (activity.state.host != null && activity.state.host.nativeInterface != null) {
				System.out.println("== engine calls: " + activity.state.host.nativeInterface.calls);
			}
			controller.pause().stop().destroy();
		}
	}

	private static void answer(Dialog dialog) {
		shadowOf(Looper.getMainLooper()).idle();
		if (dialog instanceof ProgressDialog) {
			System.out.println("== progress: " + shadowOf((ProgressDialog) dialog).getMessage());
		} else if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			System.out.println("== dialog: " + shadowOf(alert).getTitle() + " | "
					+ String.valueOf(shadowOf(alert).getMessage()).replace('\n', ' '));
			if (alert.getButton(AlertDialog.BUTTON_POSITIVE) != null && alert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
				System.out.println("   -> " + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
				alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
		}
	}
}
