package app.download.service;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import app.run.StaticFileServer;
import app.ui.ClientConfig;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** Launch step 3: MainActivity's start-up resource download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.RealDialogs.class) // showDialog(id, args) as a device runs it
public class StartupDownloadTest {
	private StaticFileServer server;
	private DownloadService service;
	private ActivityController<MainActivity> app;
	private File dir;

	@Before
	public void setUp() throws IOException {
		server = Rig.server();
		// Set before start(), because MainActivity hands BASE_URL to the downloader in onCreate.
		ClientConfig.BASE_URL = server.url();
		service = TestApp.bindDownloadService();
		dir = Rig.dir();
		ShadowStatFs.registerStats(dir, 100, 100, 100); // 400.00KB free
	}

	@After
	public void tearDown() {
		server.close();
		// a task still waiting for "下载开始" would hold the task executor for the next test
		if (service.startupTask != null) service.startupTask.cancel(true);
	}

	private MainActivity start() {
		// Kept in the field so a test can later pause and resume the same activity.
		app = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		return app.get();
	}

	private static boolean gameStarted(MainActivity a) {
		// Counts as started only with both a native interface and a JniOnInit call.
		return a.state.host.nativeInterface != null && TestApp.engine(a).calls.toString().contains("JniOnInit(");
	}

	private static String record(boolean completed) {
		// A local ___DL.json record marking start.dat essential. With completed false, the launch
		// resumes the file.
		return "{\"file_list\":[{\"file_name\":\"start.dat\",\"original_size\":43,\"md5\":\"" + Rig.MD5
				+ "\",\"essential\":true,\"completed\":" + completed + "}]}";
	}

	@Test
	public void freshInstallAsksDownloadsChecksAndStartsTheGame() throws IOException {
		MainActivity a = start();
		Rig.waitFor("需要下载：43 byte\n剩余空间：400.00KB");
		// the ongoing notification opens the activity named by the service's activityClassName
		assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(service).getLastForegroundNotification()
				.contentIntent).getSavedIntent().getComponent().getClassName());
		// in a channel that exists before the game creates it
		assertEquals(ClientConfig.CHANNEL_ID_KEY, shadowOf(service).getLastForegroundNotification().getChannelId());
		assertNotNull(((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannel(ClientConfig.CHANNEL_ID_KEY));
		// Held so the not-started check runs while the download is still going.
		server.hold("start.dat");
		Rig.click("需要下载：", BUTTON_POSITIVE);
		Rig.waitFor("正在为您下载最新的资源文件…");
		assertFalse(gameStarted(a));
		server.release("start.dat");
		Rig.click("下载更新完成！", BUTTON_POSITIVE);
		assertTrue(gameStarted(a));
		assertEquals(Rig.DATA, Rig.read(new File(dir, "start.dat")));
		// The local record now marks the file completed, which lets the next launch skip it.
		assertTrue(Rig.read(new File(dir, "___DL.json")).contains("\"completed\":true"));
	}

	@Test
	public void completeFilesGoStraightToTheGame() throws IOException {
		Rig.write(new File(dir, "start.dat"), Rig.DATA);
		Rig.write(new File(dir, "___DL.json"), record(true));
		MainActivity a = start();
		Rig.waitFor(() -> gameStarted(a));
		// A complete record with the file present means the prompt text never appears.
		assertFalse(Rig.shown().contains("是否可以呢"));
	}

	@Test
	public void partFileResumesFromItsSize() throws IOException {
		Rig.write(new File(dir, "start.dat"), Rig.DATA.substring(0, 10));
		Rig.write(new File(dir, "___DL.json"), record(false));
		start();
		// 33 = 43 - 10 bytes still to fetch, so the request asks for bytes 10-42.
		Rig.click("还需要下载： 33 byte", BUTTON_POSITIVE);
		Rig.click("下载更新完成！", BUTTON_POSITIVE);
		assertTrue(server.requests.toString(), server.requests.contains("start.dat bytes=10-42"));
		assertEquals(Rig.DATA, Rig.read(new File(dir, "start.dat")));
	}

	@Test
	public void badFileIsDeletedAndReported() {
		server.answer("___DL.json", 200, Rig.list("start.dat", "0123456789ABCDEF0123456789ABCDEF"));
		MainActivity a = start();
		Rig.click("需要下载：", BUTTON_POSITIVE);
		// The md5 mismatch deletes start.dat, and dismissing the dialog finishes the activity.
		Rig.click("此文件已经损坏！ 重下吧！(start.dat)", BUTTON_POSITIVE);
		assertFalse(new File(dir, "start.dat").exists());
		assertTrue(a.isFinishing());
	}

	@Test
	public void serverErrorsAndNoServerEndInTheErrorDialog() {
		// A 450 with a JSON error body shows its message as is.
		server.answer("start.dat", 450, "{\"error\":{\"message\":\"服务器维护中\"}}");
		MainActivity a = start();
		Rig.click("需要下载：", BUTTON_POSITIVE);
		Rig.click("服务器维护中", BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// Each case starts a fresh activity because the previous one is finishing. A 450 for the
		// manifest gives the parse error.
		server.answer("___DL.json", 450, "");
		a = start();
		Rig.click("无法对新获取的资源文件进行解析。", BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		server.answer("___DL.json", 404, "");
		a = start();
		Rig.click("更新下载失败。(404)", BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		server.close();
		a = start();
		Rig.click("网络连接失败", BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelEndsInTheCancelledDialog() {
		MainActivity a = start();
		Rig.click("需要下载：", BUTTON_NEGATIVE);
		Rig.click("下载更新已被中途取消。", BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertFalse(gameStarted(a));
	}

	@Test
	public void tooLittleSpaceEndsInItsDialog() {
		// With no free blocks, the space check fails before any prompt.
		ShadowStatFs.registerStats(dir, 100, 0, 0);
		MainActivity a = start();
		Rig.click("手机剩余可用空间不足！", BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void pauseAndResumeKeepOneDialogForThePhase() {
		start();
		server.hold("start.dat");
		Rig.click("需要下载：", BUTTON_POSITIVE);
		Rig.waitFor("正在为您下载最新的资源文件…");
		// Pause and resume must not add a second dialog for the same phase.
		app.pause().resume();
		Rig.waitFor("正在为您下载最新的资源文件…");
		// An extra idle gives any late duplicate time to appear before counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("正在为您下载最新的资源文件…|", Rig.showing());
	}

	@Test
	public void fileNameLeavingTheDataFolderIsRefused() {
		// A name with .. must be refused, and nothing may be written outside dir.
		server.answer("___DL.json", 200, Rig.list("../evil.dat", Rig.MD5));
		start();
		Rig.waitFor("资源文件名无效：../evil.dat");
		assertFalse(new File(dir.getParentFile(), "evil.dat").exists());
	}
}
