package app.download.service;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import app.run.StaticFileServer;
import app.ui.ClientConfig;
import jp.co.talrovo.kn.loopers.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
	static String dbg(DownloadController c) {
		return c == null ? "null" : c.dialogState + " canc " + c.cancelled + " h " + c.updateHandler + " svc " + c.service + " file " + c.fileName + " msgs " + (c.updateHandler != null && c.updateHandler.hasMessages(0)) + " " + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
	}
	@Test
	public void dbg() throws Exception {
		StaticFileServer server = Rig.server();
		ClientConfig.BASE_URL = server.url();
		DownloadService service = Rig.bindable();
		File dir = Rig.dir();
		System.out.println("DIR " + dir);
		ShadowStatFs.registerStats(dir, 100, 100, 100);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			DownloadTask t = service.downloadListener;
			if (i % 10 == 0) System.out.println("step " + a.state.step + " status " + service.status + " task " + (t == null ? null : t.state + " " + t.errorMessage) + " req " + server.requests + " dialogs " + Rig.showing() + " ctl " + dbg((DownloadController) a.state.downloader));
		}
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String s = java.util.Arrays.toString(e.getValue());
			if (s.contains("app.download")) System.out.println(e.getKey() + " " + s.replace(", ", "\n  "));
		}
		server.close();
	}
}
