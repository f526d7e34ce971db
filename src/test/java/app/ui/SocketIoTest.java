package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.run.EchoSocketServer;
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** socketio_* from the engine against the local echo server. */
@RunWith(RobolectricTestRunner.class)
public class SocketIoTest {
	/**
	 * One server serves the whole class. Its per-test state is reset in setUp.
	 */
	private static EchoSocketServer server;
	private MainActivity activity;
	private KineticActivityBridge bridge;
	private KineticJavaInterface java;
	private Socket socket;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new EchoSocketServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// askAck and acks are shared across tests, so they start clean each time.
		server.askAck = false;
		server.acks.clear();
		activity = TestApp.startGame().get();
		bridge = TestApp.bridge(activity);
		java = TestApp.java(activity);
	}

	@After
	public void tearDown() {
		// Disconnects so one test's socket stops talking to the shared server.
		if (socket != null)
			socket.disconnect();
	}

	private String call(String prefix) {
		// Iterates a copy, since socket threads may add to the log during the loop.
		for (String c : new ArrayList<>(TestApp.engine(activity).calls))
			if (c.startsWith(prefix))
				return c;
		return null;
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		// 10 s deadline, polling every 20 ms and draining the looper each round.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out; calls: " + TestApp.engine(activity).calls, System.currentTimeMillis() < end);
			TestApp.idle();
		}
	}

	private String await(String prefix) throws InterruptedException {
		until(() -> call(prefix) != null);
		return call(prefix);
	}

	private void connect() throws InterruptedException {
		java.socketio_connect(7, "websocket", server.url(), null);
		// The socket that connect created and keeps on the bridge.
		socket = bridge.callbackHandler;
		assertEquals("JniSocketIOOnConnect(7)", await("JniSocketIOOnConnect"));
	}

	private int receiveWithServerAck() throws InterruptedException {
		server.askAck = true;
		connect();
		java.socketio_send(7, "hello", new Object[] {"hi"});
		String got = await("JniSocketIOOnReceive");
		assertTrue(got, got.startsWith("JniSocketIOOnReceive(7, hello, [hi], "));
		// The trailing number in the call is the ack id, which the pattern allows to be negative.
		return Integer.parseInt(got.replaceAll(".*, (-?\\d+)\\)$", "$1"));
	}

	@Test
	public void connectReachesEngineSendingTheHostsCookies() throws Exception {
		BasicClientCookie mine = new BasicClientCookie("sid", "abc");
		mine.setDomain("127.0.0.1");
		BasicClientCookie other = new BasicClientCookie("other", "x");
		other.setDomain("example.com");
		bridge.cookieStore.addCookie(mine);
		bridge.cookieStore.addCookie(other);
		connect();
		// Only the cookie whose domain matches the server host is sent, as "name=value;".
		assertEquals("[sid=abc;]", server.cookie);
	}

	@Test
	public void malformedUrlShowsToastAndOpensNothing() {
		java.socketio_connect(7, "http://bad host", "http://bad host", null);
		TestApp.idle();
		// A malformed URL is reported in a toast naming the exception, and no socket is kept.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("URISyntaxException"));
		assertNull(bridge.callbackHandler);
	}

	@Test
	public void sendEchoReachesEngineWithoutAck() throws Exception {
		connect();
		java.socketio_send(7, "hello", new Object[] {"hi", 3});
		// The trailing 0 means the server asked for no ack, and nothing is left pending.
		assertEquals("JniSocketIOOnReceive(7, hello, [hi, 3], 0)", await("JniSocketIOOnReceive"));
		assertTrue(bridge.pendingCallbacks.isEmpty());
	}

	@Test
	public void serverAckIsRegisteredAndAnsweredOnce() throws Exception {
		int ackId = receiveWithServerAck();
		// The server's ack stays registered under its id until it is answered.
		assertEquals(Collections.singleton(ackId), bridge.pendingCallbacks.keySet());
		java.socketio_send_callback(7, new Object[] {"back"}, ackId);
		// A second answer to the same id is dropped, because the first removes the entry.
		java.socketio_send_callback(7, new Object[] {"again"}, ackId);
		assertTrue(bridge.pendingCallbacks.isEmpty());
		until(() -> !server.acks.isEmpty());
		// Gives a stray second ack time to arrive before the list is compared.
		Thread.sleep(300);
		assertEquals("[back]", server.acks.toString());
	}

	@Test
	public void sendWithAckPassesServerAckWithIdNumbersAndNames() throws Exception {
		connect();
		// Ids, names and values reach the engine as lists. The trailing 0 means no ack was asked.
		java.socketio_send_with_ack(42, "ask", new int[] {1, 2}, new String[] {"a", "b"}, new Object[] {"q", 5});
		assertEquals("JniSocketIOOnReceiveWithAckParams(42, ask, [1, 2], [a, b], [q, 5], 0)",
				await("JniSocketIOOnReceiveWithAckParams"));
	}

	@Test
	public void disconnectReachesEngine() throws Exception {
		connect();
		java.socketio_disconnect(7);
		assertEquals("JniSocketIOOnDisconnect(7)", await("JniSocketIOOnDisconnect"));
	}

	@Test
	public void freeDropsListenersAndPendingAcks() throws Exception {
		receiveWithServerAck();
		// Free drops the socket, its listeners and any pending acks together.
		java.socketio_free(7);
		assertNull(bridge.callbackHandler);
		assertTrue(bridge.pendingCallbacks.isEmpty());
		assertFalse(socket.hasListeners("any"));
		assertFalse(socket.hasListeners("disconnect"));
	}
}
