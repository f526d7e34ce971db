package app.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.DialogInterface;

import app.run.StaticFileServer;
import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** In-game download through KineticJavaInterface.market_func_download. */
@RunWith(RobolectricTestRunner.class)
public class MarketDownloadTest {
	private static final String SUCCESS = "JniMarketFuncOnSuccessOnDownload()";
	private StaticFileServer server;
	private KineticJavaInterface java;
	private List<String> calls;
	private File file;
	private File meta;

	@Before
	public void setUp() throws IOException {
		server = Rig.server();
		MainActivity a = TestApp.startGame().get();
		TestApp.bindDownloadService();
		java = TestApp.java(a);
		calls = TestApp.engine(a).calls;
		file = new File(Rig.dir(), "sub/start.dat");
		meta = new File(Rig.dir(), "sub/start.dat.valib_meta");
	}

	@After
	public void tearDown() {
		server.close();
		// Waits for the download UI to finish so it cannot leak into the next test.
		Rig.waitFor(() -> !DownloadUi.running);
	}

	/** The manifest ___DL.json (data_set/version_code/data) from the server, into the folder "sub". */
	private void download(int keepMessage, int silent) {
		// keepMessage 1 leaves the message dialog up after the job ends. silent 1 shows no dialogs
		// at all.
		java.market_func_download("___DL.json", "", server.url(), "sub", keepMessage, silent);
	}

	private void waitForCall(String call) {
		Rig.waitFor(() -> calls.contains(call));
	}

	@Test
	public void downloadShowsCheckProgressVerifyThenSucceeds() throws IOException {
		// Both files are held so each dialog phase can be seen before it ends.
		server.hold("___DL.json");
		server.hold("start.dat");
		download(0, 0);
		Rig.waitFor("国崎往人赛高，国崎往人赛高…");
		server.release("___DL.json");
		Rig.waitFor("正在下载游戏运行必要的资源文件…");
		// let a poll fall due before the task can report its end, so it sees the check phase
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		server.release("start.dat");
		long end = System.currentTimeMillis() + 10000;
		// Spins without idling the looper, so the verify dialog is still up when checked below.
		// Gives up after ten seconds.
		while (!(meta.exists() && Rig.read(meta).contains("\"completed\":true")) && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		TestApp.idle();
		assertEquals("正在解析最近下载的更新资源文件…|", Rig.showing());
		waitForCall(SUCCESS);
		assertEquals("", Rig.showing());
		assertEquals(Rig.DATA, Rig.read(file));
		assertTrue(new File(Rig.dir(), "___DL.json").exists());

		download(0, 0); // all complete: nothing fetched, still success
		Rig.waitFor(() -> calls.lastIndexOf(SUCCESS) > calls.indexOf(SUCCESS));
		// Across both runs, start.dat is requested only once.
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("start.dat")).count());
	}

	@Test
	public void halfDownloadedFileResumesSilently() throws IOException {
		Rig.write(file, Rig.DATA.substring(0, 10));
		// DATA is 43 bytes and 10 are on disk, so the resumed request must ask for bytes 10-42.
		Rig.write(meta, "{\"original_size\":43,\"md5\":\"" + Rig.MD5 + "\",\"completed\":false}");
		download(0, 1);
		waitForCall(SUCCESS);
		assertTrue(server.requests.toString(), server.requests.contains("start.dat bytes=10-42"));
		assertEquals(Rig.DATA, Rig.read(file));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void keptMessageStaysUntilCloseProgress() {
		server.hold("___DL.json");
		// Held so the first message can be seen before the 404 arrives.
		server.answer("___DL.json", 404, "");
		download(1, 0);
		Rig.waitFor("国崎往人赛高");
		server.release("___DL.json");
		waitForCall("JniMarketFuncOnErrorOnDownload(更新下载失败。(404))");
		assertEquals("国崎往人赛高，国崎往人赛高…|", Rig.showing());
		java.market_func_close_progress();
		assertEquals("", Rig.showing());
	}

	@Test
	public void badFileAndNoServerReportTheirErrors() {
		// The listed md5 does not match DATA, so verification fails and the file is removed.
		server.answer("___DL.json", 200, Rig.list("start.dat", "0123456789ABCDEF0123456789ABCDEF"));
		download(0, 0);
		Rig.waitFor(() -> calls.toString().contains("JniMarketFuncOnErrorOnDownload(此文件已经损坏！ 重下吧！(sub/start.dat)"));
		assertFalse(file.exists());
		assertEquals("", Rig.showing());
		// With the server closed, the next run fails at the network.
		server.close();
		download(0, 0);
		Rig.waitFor(() -> calls.toString().contains("JniMarketFuncOnErrorOnDownload(网络连接失败"));
	}

	@Test
	public void cancelReportsCancel() {
		server.hold("start.dat");
		download(0, 0);
		Rig.waitFor("正在下载游戏运行必要的资源文件…");
		// Clicked while start.dat is held, so the download cannot finish first.
		DownloadUi.updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		server.release("start.dat");
		waitForCall("JniMarketFuncOnCancelOnDownload()");
		assertFalse(calls.contains(SUCCESS));
	}

	@Test
	public void noExternalStorageReportsItsError() {
		ShadowEnvironment.setExternalStorageState("unknown");
		download(0, 0);
		// Reported at once, with no wait, so the last call can be read directly.
		assertEquals("JniMarketFuncOnErrorOnDownload(SD カードがマウントされていません。)", calls.get(calls.size() - 1));
	}
}
