/*
 * Stand-in for the web store's in-app item API that BillingConfig's URLs name: nonce, purchased
 * items (in pages joined by a continuation token), item details and purchase. Served on 127.0.0.1
 * for runs and tests; start() points BillingConfig at it. It answers unpaid: no purchased items and
 * a purchase answers error 402, unless a test's own call sets it otherwise (owned, item, approve,
 * answer, status).
 */
package app.run;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.billing.purchase.BillingConfig;

public final class StoreServer {
	public static final int PAGE_SIZE = 2;

	/** Ids of the items the user holds. */
	public final List<String> owned = new CopyOnWriteArrayList<String>();
	/** When true a purchase succeeds and the item is held from then on. */
	public volatile boolean approve;
	/** When set, the raw answer to every request but the nonce. */
	public volatile String answer;
	/** When not 200, the status of every answer but the nonce's, sent with no body. */
	public volatile int status = 200;

	private final Map<String, String> items = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	private StoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StoreServer start() throws IOException {
		StoreServer s = new StoreServer();
		String base = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
		BillingConfig.chargeUrl = base + "charge/";
		BillingConfig.apiBaseUrl = base + "api/";
		BillingConfig.nonceUrl = BillingConfig.apiBaseUrl + "iai/3/nonce";
		BillingConfig.purchaseUrl = BillingConfig.apiBaseUrl + "iai/3/purchase/in_app_item";
		BillingConfig.inAppItemsUrl = BillingConfig.apiBaseUrl + "iai/3/in_app_items";
		BillingConfig.purchaseUrlAlt = BillingConfig.purchaseUrl;
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	/** Puts an item on sale. */
	public void item(String id, String name, int price) {
		items.put(id, "{\"in_app_item_id\":\"" + id + "\",\"in_app_item_name\":\"" + name
				+ "\",\"description\":\"\",\"price\":" + price + "}");
	}

	private void handle(HttpExchange ex) throws IOException {
		boolean post = "POST".equals(ex.getRequestMethod());
		String path = ex.getRequestURI().getPath();
		String query = post ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: ex.getRequestURI().getRawQuery();
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String out;
		if (status != 200 && !path.endsWith("/nonce")) {
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		if (path.endsWith("/nonce")) {
			out = "{\"nonce\":\"n" + System.nanoTime() + "\"}";
		} else if (answer != null) {
			out = answer;
		} else if (path.endsWith("/in_app_items")) {
			String item = items.get(String.valueOf(q.get("in_app_item_ids[]")));
			out = item == null ? error(404, "no such item") : "{\"in_app_items\":[" + item + "]}";
		} else if (post) {
			String id = q.get("in_app_item_id");
			if (owned.contains(id)) {
				out = error(403, "already purchased");
			} else if (approve) {
				owned.add(id);
				out = "{\"inapp_purchase_data\":\"{}\",\"inapp_data_signature\":\"\"}";
			} else {
				out = error(402, "payment required");
			}
		} else {
			int from = q.containsKey("continuation_token") ? Integer.parseInt(q.get("continuation_token")) : 0;
			int to = Math.min(owned.size(), from + PAGE_SIZE);
			StringBuilder sb = new StringBuilder("{\"in_app_items\":[");
			for (int i = from; i < to; i++) {
				sb.append(i > from ? "," : "").append("{\"in_app_item_id\":\"").append(owned.get(i))
						.append("\",\"purchase_data\":\"{}\",\"signature\":\"\"}");
			}
			out = sb.append(']').append(to < owned.size() ? ",\"continuation_token\":\"" + to + "\"" : "")
					.append('}').toString();
		}
		byte[] b = out.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private static String error(int code, String description) {
		return "{\"error\":" + code + ",\"error_description\":\"" + description + "\"}";
	}
}
