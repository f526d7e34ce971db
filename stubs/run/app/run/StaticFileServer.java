/*
 * Stand-in for the resource server the downloads read from (the start-up list ___DL.json, the
 * market manifests and their files): a plain static file server on 127.0.0.1 that serves one
 * folder, answering 200, or 206 for a "Range: bytes=a-b" request. A test may make it answer a
 * given status and body for one path, or hold a path's requests until it releases them.
 * Run: java app.run.StaticFileServer <folder> [port]; base URL http://127.0.0.1:<port> (no
 * trailing slash: the JDK server refuses a path that starts with "//").
 */
package app.run;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class StaticFileServer implements Closeable {
	public final File root;
	public final HttpServer server;
	/** Every request as "name" or "name bytes=a-b" (name without the leading slashes). */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	private final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();

	public StaticFileServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The base URL, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** From now on the path answers this status and body instead of the file. */
	public void answer(String name, int status, String body) {
		answers.put(name, new Object[] {status, body});
	}

	/** Requests for the path wait (at most 10 s) until release(name). */
	public void hold(String name) {
		gates.put(name, new CountDownLatch(1));
	}

	public void release(String name) {
		CountDownLatch gate = gates.remove(name);
		if (gate != null) gate.countDown();
	}

	private void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		String range = ex.getRequestHeaders().getFirst("Range");
		requests.add(range == null ? name : name + " " + range);
		CountDownLatch gate = gates.get(name);
		try {
			if (gate != null) gate.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Object[] answer = answers.get(name);
		File file = new File(root, name).getCanonicalFile();
		if (answer == null && !(file.isFile() && file.getPath().startsWith(root.getPath() + File.separator))) {
			answer = new Object[] {404, "not found"};
		}
		int status = 200;
		byte[] body;
		if (answer != null) {
			status = (Integer) answer[0];
			body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
		} else {
			body = Files.readAllBytes(file.toPath());
			if (range != null && range.startsWith("bytes=")) {
				String[] ends = range.substring(6).split("-", -1);
				int from = Integer.parseInt(ends[0]);
				int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
				byte[] part = new byte[Math.max(0, to - from + 1)];
				System.arraycopy(body, from, part, 0, part.length);
				body = part;
				status = 206;
			}
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void close() {
		for (String name : gates.keySet()) release(name);
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StaticFileServer s = new StaticFileServer(new File(args.length > 0 ? args[0] : "."),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + s.root + " at " + s.url());
	}
}
