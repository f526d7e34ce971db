// Stand-in for the game's socket.io server (not rebuilt), for runs and tests: a socket.io server
// (netty-socketio, Engine.IO 3) on 127.0.0.1 that sends each event back to its sender as "any" with the
// event's name first, and answers an event's ack with the args it got. It keeps the Cookie headers of the
// last connection, and the acks the client answers to its echoes (echoes ask for one only when askAck is set).
package app.run;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.protocol.Event;
import com.corundumstudio.socketio.protocol.JacksonJsonSupport;

import io.netty.buffer.ByteBufInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EchoSocketServer {
	public final int port;
	public final SocketIOServer server;
	public volatile String cookie;
	public volatile boolean askAck;
	public final List<String> acks = Collections.synchronizedList(new ArrayList<String>());
	private final Set<String> names = ConcurrentHashMap.newKeySet();

	public EchoSocketServer() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		// Events of any name are read with all their args (the plain reader keeps only named ones).
		config.setJsonSupport(new JacksonJsonSupport() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T readValue(String nsp, ByteBufInputStream in, Class<T> type) throws IOException {
				if (type != Event.class)
					return super.readValue(nsp, in, type);
				List<Object> args = objectMapper.readValue((InputStream) in, List.class);
				String name = (String) args.remove(0);
				if (names.add(name))
					EchoSocketServer.this.server.addEventListener(name, Object.class, (c, d, ack) -> { });
				return (T) new Event(name, args);
			}
		});
		server = new SocketIOServer(config);
		server.addConnectListener(c -> cookie = String.valueOf(c.getHandshakeData().getHttpHeaders().getAll("Cookie")));
		server.addEventInterceptor((c, name, args, ack) -> {
			List<Object> echo = new ArrayList<Object>(args);
			echo.add(0, name);
			if (askAck)
				c.sendEvent("any", new AckCallback<Object>(Object.class) {
					@Override
					public void onSuccess(Object result) {
						acks.add(String.valueOf(result));
					}
				}, echo.toArray());
			else
				c.sendEvent("any", echo.toArray());
			if (ack.isAckRequested())
				ack.sendAckData(args);
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	public void stop() {
		server.stop();
	}
}
