package app.ui;

import static org.junit.Assert.*;

import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** start_connect / stop_connect and the cookies they share with the web view, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {
	private HttpServer server;
	private String base;
	/**
	 * Volatile because the server handler thread writes it and the test thread reads it.
	 */
	private volatile String sentCookie;
	/**
	 * Holds the /slow handler after its first byte. stop() counts it down too, so a blocked
	 * handler never outlives its test.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private byte[] gz;
	private MainActivity a;
	private KineticActivityBridge b;
	private KineticJavaInterface j;
	private List<String> calls;

	@Before
	public void start() throws Exception {
		// Zipped once up front so the handler can send a fixed length and the header call can be
		// checked against it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write("hello loopers".getBytes(StandardCharsets.UTF_8));
		}
		gz = bytes.toByteArray();
		// Port 0 lets the system choose a free port, which is read back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A pool lets /slow block without stalling other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/data", (HttpExchange x) -> {
			sentCookie = x.getRequestHeaders().getFirst("Cookie");
			x.getResponseHeaders().add("Content-Encoding", "gzip");
			// Two Set-Cookie headers, to check that both reach the client store and the web view.
			x.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
			x.getResponseHeaders().add("Set-Cookie", "lang=ja; Path=/");
			x.sendResponseHeaders(200, gz.length);
			x.getResponseBody().write(gz);
			x.close();
		});
		server.createContext("/none", (HttpExchange x) -> {
			// A length of -1 means the response has no body at all.
			x.sendResponseHeaders(204, -1);
			x.close();
		});
		server.createContext("/slow", (HttpExchange x) -> {
			// A length of 0 means chunked, so 'a' reaches the client before the handler blocks.
			x.sendResponseHeaders(200, 0);
			OutputStream out = x.getResponseBody();
			out.write('a');
			out.flush();
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			out.write('b');
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		a = TestApp.startGame().get();
		b = TestApp.bridge(a);
		j = TestApp.java(a);
		calls = TestApp.engine(a).calls;
		calls.clear();
	}

	@After
	public void stop() {
		release.countDown();
		server.stop(0);
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 seconds. Each round drains the looper, because
		// results reach the engine through posted work.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			TestApp.idle();
			Thread.sleep(20);
		}
		assertTrue("timed out; calls: " + calls, done.getAsBoolean());
	}

	private void connect(int id) throws InterruptedException {
		j.start_connect(id, new HttpGet(base + "/data"));
		until(() -> calls.contains("JniOnFinishConnect(" + id + ")"));
	}

	private List<String> storeCookies() {
		List<String> names = new ArrayList<>();
		for (Cookie c : b.cookieStore.getCookies())
			names.add(c.getName() + "=" + c.getValue() + "@" + c.getDomain());
		return names;
	}

	@Test
	public void connectGivesHeadersThenGunzippedDataThenFinishAndSharesCookies() throws Exception {
		connect(3);
		// Exactly three calls: header, data, finish.
		assertEquals(3, calls.size());
		String head = calls.get(0);
		// The header carries the compressed length, while the data call carries the unzipped text.
		assertTrue(head, head.startsWith("JniOnReceiveHeader(3, " + gz.length + ", 200, ["));
		assertTrue(head, head.contains("Content-encoding: gzip"));
		assertEquals("JniOnReceiveData(3, hello loopers)", calls.get(1));
		// Cookies are stored under the request host, and the same pair is copied into the web
		// view's CookieManager.
		assertEquals("[lang=ja@127.0.0.1, sid=abc@127.0.0.1]", storeCookies().toString());
		assertEquals("127.0.0.1", b.cookieDomain);
		assertEquals("lang=ja; sid=abc", CookieManager.getInstance().getCookie(base + "/"));
		assertNull(b.connectionTasks.get(3).errorMessage);
	}

	@Test
	public void answerWithoutBodyGivesHeaderThenFinish() throws Exception {
		j.start_connect(10, new HttpGet(base + "/none"));
		until(() -> calls.contains("JniOnFinishConnect(10)"));
		assertEquals(2, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith("JniOnReceiveHeader(10, 0, 204, ["));
	}

	@Test
	public void refusedConnectionGivesTheConnectError() throws Exception {
		int port;
		// Binds a port and closes it again, so nothing listens there and the connect is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		j.start_connect(4, new HttpGet("http://127.0.0.1:" + port + "/"));
		until(() -> !calls.isEmpty());
		// One more drain lets any further call show up before the list is compared.
		TestApp.idle();
		// Only the error, with code 0 and the fixed message, is sent. No finish follows it.
		assertEquals("[JniOnConnectError(4, 0, 无法连接上官方服务器主机，请确认您的网络连接已经打开。)]", calls.toString());
	}

	@Test
	public void stopConnectCancelsWithoutFinishOrError() throws Exception {
		j.start_connect(5, new HttpGet(base + "/slow"));
		until(() -> calls.contains("JniOnReceiveData(5, a)"));
		// Kept before stopping because stop_connect removes the task from the map.
		KineticActivityBridge.ConnectTask task = b.connectionTasks.get(5);
		j.stop_connect(5);
		TestApp.idle();
		assertTrue(task.isCancelled());
		assertNull(b.connectionTasks.get(5));
		// Lets the handler finish. After cancelling, neither the 'b' nor a finish may reach the
		// engine.
		release.countDown();
		until(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertEquals(2, calls.size());
		// Stopping an id that has no task must not throw.
		j.stop_connect(5);
	}

	@Test
	public void deleteCookieExpiresOneOrAllCookies() throws Exception {
		connect(6);
		// Naming a cookie expires only that one, in both stores. Without a name, every cookie for
		// the URL goes.
		j.delete_cookie(base + "/", "sid");
		assertEquals("[lang=ja@127.0.0.1]", storeCookies().toString());
		assertTrue(CookieManager.getInstance().getCookie(base + "/").startsWith("lang=ja"));
		connect(7);
		j.delete_cookie(base + "/");
		assertTrue(b.cookieStore.getCookies().isEmpty());
		assertNull(CookieManager.getInstance().getCookie(base + "/"));
	}

	@Test
	public void webLoginHandsTheWebViewCookiesToLaterRequests() throws Exception {
		connect(8);
		j.open_web_view(base + "/login", "login");
		TestApp.idle();
		// Set in the web view after the first connect. The login button copies it over the client
		// store's sid.
		CookieManager.getInstance().setCookie("127.0.0.1", "sid=web2==");
		b.webPanel.loginButton.performClick();
		assertNull(b.webPanel);
		connect(9);
		// The next request carries the copied value with its trailing equals signs intact.
		assertEquals("lang=ja; sid=web2==", sentCookie);
	}
}
