/*
 * Stand-in for the item API (the signed taobao.* router that TopUtil calls), which can't be had
 * here. It answers TopUtil's POSTs on a free port of 127.0.0.1: it checks app_key and the md5
 * signature, then computes taobao.itemcats.get, taobao.items.get and taobao.item.get from
 * data.txt beside this file, and serves item.png as the items' picture. Tests and the start run it.
 */
package topapi;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torbevel.TopUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopApiStub {
	static final Path DIR = Paths.get("stubs", "topapi");
	private final List<String[]> cats = new ArrayList<String[]>();
	private final List<String[]> items = new ArrayList<String[]>();
	private final HttpServer server;

	public TopApiStub() throws IOException {
		for (String line : Files.readAllLines(DIR.resolve("data.txt"))) {
			if (line.startsWith("cat\t")) {
				cats.add(line.split("\t"));
			} else if (line.startsWith("item\t")) {
				items.add(line.split("\t"));
			}
		}
		byte[] picture = Files.readAllBytes(DIR.resolve("item.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/router/rest", this::answer);
		server.createContext("/pic/", ex -> send(ex, "image/png", picture));
		server.start();
	}

	public String url() {
		return base() + "/router/rest";
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void answer(HttpExchange ex) throws IOException {
		// TopUtil sends the parameters as its callers join them, without URL encoding.
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Pairs are split on raw "&" and "=" with no percent-decoding. A server that parses
		// application/x-www-form-urlencoded bodies would decode "+" and %XX escapes before using
		// the values.
		for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		JSONObject reply;
		try {
			reply = respond(params);
		} catch (JSONException | RuntimeException e) {
			reply = error(41, "Invalid arguments: " + e);
		}
		send(ex, "application/json;charset=utf-8", reply.toString().getBytes(UTF_8));
	}

	private JSONObject respond(TreeMap<String, String> params) throws JSONException {
		String sign = params.remove("sign");
		if (!TopUtil.appkey.equals(params.get("app_key"))) {
			return error(29, "Invalid app Key");
		}
		if (!signature(params).equals(sign)) {
			return error(25, "Invalid signature");
		}
		switch (String.valueOf(params.get("method"))) {
		case "taobao.itemcats.get":
			return itemcats(params.get("parent_cid"));
		case "taobao.items.get":
			return items(params);
		case "taobao.item.get":
			return item(params.get("num_iid"));
		default:
			return error(22, "Invalid method");
		}
	}

	private static String signature(TreeMap<String, String> params) {
		StringBuilder text = new StringBuilder(TopUtil.appSecret);
		for (Map.Entry<String, String> e : params.entrySet()) {
			text.append(e.getKey()).append(e.getValue());
		}
		text.append(TopUtil.appSecret);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(UTF_8));
			return String.format("%032X", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject itemcats(String parentCid) throws JSONException {
		JSONArray found = new JSONArray();
		for (String[] cat : cats) {
			if (cat[2].equals(parentCid)) {
				found.put(new JSONObject().put("cid", Long.parseLong(cat[1]))
						.put("parent_cid", Long.parseLong(cat[2])).put("name", cat[3])
						.put("is_parent", isParent(cat[1])));
			}
		}
		JSONObject response = new JSONObject();
		if (found.length() > 0) {
			response.put("item_cats", new JSONObject().put("item_cat", found));
		}
		return new JSONObject().put("itemcats_get_response", response);
	}

	private boolean isParent(String cid) {
		for (String[] cat : cats) {
			if (cat[2].equals(cid)) {
				return true;
			}
		}
		return false;
	}

	private boolean inCategory(String itemCid, String cid) {
		for (String c = itemCid; c != null; c = parentCid(c)) {
			if (c.equals(cid)) {
				return true;
			}
		}
		return false;
	}

	private String parentCid(String cid) {
		for (String[] cat : cats) {
			if (cat[1].equals(cid)) {
				return cat[2];
			}
		}
		return null;
	}

	private JSONObject items(TreeMap<String, String> params) throws JSONException {
		Pattern q = Pattern.compile(Pattern.quote(params.get("q")),
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		double low = Double.parseDouble(params.get("start_price"));
		double high = Double.parseDouble(params.get("end_price"));
		int pageNo = Integer.parseInt(params.get("page_no"));
		int pageSize = Integer.parseInt(params.get("page_size"));
		List<String[]> found = new ArrayList<String[]>();
		for (String[] item : items) {
			double price = Double.parseDouble(item[4]);
			if (q.matcher(item[11]).find() && inCategory(item[2], params.get("cid"))
					&& low <= price && price <= high) {
				found.add(item);
			}
		}
		// Cheapest first, as order_by price:asc asks.
		found.sort(Comparator.comparingDouble(item -> Double.parseDouble(item[4])));
		JSONArray page = new JSONArray();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
			String[] item = found.get(i);
			String title = q.matcher(item[11])
					.replaceAll(m -> "<span class=H>" + Matcher.quoteReplacement(m.group()) + "</span>");
			JSONObject row = new JSONObject().put("num_iid", Long.parseLong(item[1]))
					.put("title", title).put("price", item[4]);
			page.put(withPicture(row, item));
		}
		JSONObject response = new JSONObject().put("total_results", found.size());
		if (found.size() > 0) {
			response.put("items", new JSONObject().put("item", page));
		}
		return new JSONObject().put("items_get_response", response);
	}

	private JSONObject item(String numIid) throws JSONException {
		for (String[] item : items) {
			if (item[1].equals(numIid)) {
				JSONObject found = new JSONObject().put("num_iid", Long.parseLong(item[1]))
						.put("cid", Long.parseLong(item[2])).put("type", item[3])
						.put("price", item[4]).put("nick", item[5])
						.put("num", Integer.parseInt(item[6])).put("post_fee", item[7])
						.put("express_fee", item[8]).put("ems_fee", item[9]).put("title", item[11]);
				return new JSONObject().put("item_get_response",
						new JSONObject().put("item", withPicture(found, item)));
			}
		}
		return error(560, "Item not found: " + numIid);
	}

	private JSONObject withPicture(JSONObject row, String[] item) throws JSONException {
		return item[10].equals("yes") ? row.put("pic_url", base() + "/pic/" + item[1] + ".png") : row;
	}

	private static JSONObject error(int code, String msg) {
		try {
			return new JSONObject().put("error_response",
					new JSONObject().put("code", code).put("msg", msg));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
