// Stand-in for the maker's "mCloud" server (http://<host>:29203/api/mCloud?), which cannot be had:
// a small HTTP server on this machine's loopback that keeps what the app sends and answers each
// service the app calls from that data, in the server's envelope (errorCode, errorMsg, service,
// sessionId, result ...). Provisioned data that only the maker's back office would hold (service
// organisations, the member limit, the hotline) comes from seed.json beside this file. It holds no
// service cards: only a test's own call (addCard) adds one. Start it, then point the app at it with
// the system property that AToolHttp reads (start() sets it).
package mcloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.zhulin.android.atools.AToolHttp;

public class MCloudServer {
	/** A service refused the request: the message goes to the app in errorMsg. */
	static class Refused extends Exception {
		Refused(String service, String message) {
			super("E:" + service + ":" + message);
		}

		/** A message the app compares whole, as it stands. */
		Refused(String message) {
			super(message);
		}
	}

	interface Service {
		void answer(JsonObject info, JsonObject reply) throws Refused;
	}

	private final HttpServer http;
	private final Map<String, Service> services = new HashMap<String, Service>();
	final JsonObject seed;
	/** Accounts by service number; each holds its login names, password, card, org and members. */
	final Map<String, JsonObject> accounts = new LinkedHashMap<String, JsonObject>();
	/** Service cards by card number: cardPwd and, once bound, serviceNo. */
	final Map<String, JsonObject> cards = new LinkedHashMap<String, JsonObject>();
	/** The crash reports the app uploaded. */
	public final List<JsonObject> crashReports = new ArrayList<JsonObject>();
	/** The files the server keeps (documents clinics uploaded), by the path they are served at. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** Requests being answered, and when the last one ended. */
	private int answering;
	private long lastAnswered;

	public static MCloudServer start() throws IOException {
		MCloudServer server = new MCloudServer();
		System.setProperty(AToolHttp.SERVER_PROPERTY, server.url());
		return server;
	}

	MCloudServer() throws IOException {
		seed = load("seed.json");
		AccountServices.register(this);
		SystemServices.register(this);
		PeopleServices.register(this);
		MedicationServices.register(this);
		MoneyServices.register(this);
		EcgServices.register(this);
		LipidOxygenServices.register(this);
		ReportServices.register(this);
		HomeServices.register(this);
		MeasureServices.register(this);
		DoctorServices.register(this);
		GeneServices.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				synchronized (MCloudServer.this) {
					answering++;
				}
				try {
					answer(exchange);
				} finally {
					synchronized (MCloudServer.this) {
						answering--;
						lastAnswered = System.currentTimeMillis();
					}
				}
			}

			private void answer(HttpExchange exchange) throws IOException {
				byte[] file = files.get(exchange.getRequestURI().getPath());
				if (file == null && !"/api/mCloud".equals(exchange.getRequestURI().getPath())) {
					// neither the service address nor a file it holds: not found, as a web server answers
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = file != null ? file : reply(form(exchange)).toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		http.start();
	}

	/** A seed data file beside this class. */
	static JsonObject load(String resource) throws IOException {
		InputStream in = MCloudServer.class.getResourceAsStream(resource);
		JsonObject data = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		in.close();
		return data;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Whether no request is being answered and none ended in the last quietMillis. */
	public synchronized boolean isQuiet(long quietMillis) {
		return answering == 0 && System.currentTimeMillis() - lastAnswered >= quietMillis;
	}

	public void stop() {
		http.stop(0);
	}

	void service(String name, Service service) {
		services.put(name, service);
	}

	/** Adds a service card to the stock, as the maker's back office would. */
	public void addCard(String cardNo, String cardPwd) {
		JsonObject card = new JsonObject();
		card.addProperty("cardNo", cardNo);
		card.addProperty("cardPwd", cardPwd);
		cards.put(cardNo, card);
	}

	private JsonObject reply(Map<String, String> form) {
		String name = form.get("service");
		JsonObject reply = new JsonObject();
		reply.addProperty("errorCode", "1");
		reply.addProperty("errorMsg", "");
		reply.addProperty("service", name);
		reply.addProperty("sessionId", form.containsKey("sessionId") ? form.get("sessionId") : "");
		Service service = services.get(name);
		try {
			if (service == null) {
				throw new Refused(String.valueOf(name), "service is not found!");
			}
			String info = form.get("info");
			JsonElement parsed = info == null || info.length() == 0 ? new JsonObject() : JsonParser.parseString(info);
			synchronized (this) {
				service.answer(parsed.getAsJsonObject(), reply);
			}
		} catch (Refused e) {
			reply.addProperty("errorCode", "0");
			reply.addProperty("errorMsg", e.getMessage());
		}
		return reply;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		for (String text : new String[] { query, body.toString("UTF-8") }) {
			if (text == null) {
				continue;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return form;
	}

	static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static List<JsonObject> list(JsonArray array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	static final Gson GSON = new Gson();
}
