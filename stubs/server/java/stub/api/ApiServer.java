/*
 * Stands in for the symposium web API: a small HTTP server on this machine that answers the
 * app's requests from the data file stubs/server/data.json.
 */
package stub.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ApiServer {

	// Status codes of com.calteto.symposium.datatypes.Status
	private static final int SUCCESS = 1;
	private static final int INVALID_API_KEY = 0;
	private static final int MISSING_PARAMETER = -1;
	private static final int INVALID_PARAMETER = -2;
	private static final int NOT_UPDATED = -3;
	private static final int UNKNOWN_PARTNER = -4;
	private static final int INVALID_TOKEN = -5;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static ApiServer running;
	private static byte[] png;

	private final HttpServer server;
	private final int port;
	private final JsonNode data;
	/** The "event notifications" flag of each token, as last posted. */
	private final Map<String, Boolean> notificationsEnabled = new HashMap<>();

	/**
	 * Starts a fresh server (data reloaded, state reset), stopping a running one first.
	 */
	public static synchronized ApiServer start() {
		if (running != null) {
			running.stop();
		}
		try {
			running = new ApiServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return running;
	}

	public static void main(String[] args) throws InterruptedException {
		ApiServer apiServer = start();
		System.out.println("Listening on http://localhost:" + apiServer.port + "/api");
		Thread.currentThread().join();
	}

	private ApiServer() throws IOException {
		port = Integer.getInteger("stub.port", 8765);
		data = MAPPER.readTree(new File(System.getProperty("stub.data", "stubs/server/data.json")));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		synchronized (ApiServer.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			boolean post = exchange.getRequestMethod().equals("POST");
			if (!post && path.matches("/img/[^/]+\\.png")) {
				send(exchange, "image/png", png());
				return;
			}
			Map<String, String> p = post
					? params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true)
					: params(exchange.getRequestURI().getRawQuery(), false);
			ObjectNode answer;
			switch ((post ? "POST " : "GET ") + path) {
				case "GET /api/next_events": answer = nextEvents(p); break;
				case "GET /api/my_events": answer = myEvents(p); break;
				case "GET /api/event": answer = event(p); break;
				case "GET /api/language_validation": answer = languageValidation(p); break;
				case "GET /api/generic_welcome": answer = genericWelcome(p); break;
				case "GET /api/notifications": answer = notifications(p); break;
				case "POST /api/notifications": answer = notificationSetting(p); break;
				case "POST /api/attendance": answer = attendance(p); break;
				default:
					exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
					return;
			}
			send(exchange, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(answer));
		} finally {
			exchange.close();
		}
	}

	private ObjectNode nextEvents(Map<String, String> p) {
		Integer error = check(p, common("offset", "limit"));
		if (error != null) {
			return status(error);
		}
		if (!language(p) || !pageable(p)) {
			return status(INVALID_PARAMETER);
		}
		long now = now();
		List<JsonNode> events = new ArrayList<>();
		for (JsonNode event : data.get("events")) {
			if (event.get("lang").asText().equals(p.get("lang")) && event.get("date_ini").asLong() > now) {
				events.add(event);
			}
		}
		events.sort(Comparator.comparingLong(event -> event.get("date_ini").asLong()));
		ObjectNode answer = status(SUCCESS);
		ArrayNode page = answer.putArray("events");
		for (JsonNode event : page(events, p)) {
			page.add(eventShape(event));
		}
		return answer;
	}

	/** The token's events: the upcoming ones (soonest first), then the past ones (latest first). */
	private ObjectNode myEvents(Map<String, String> p) {
		Integer error = check(p, common("offset", "limit", "token"));
		if (error != null) {
			return status(error);
		}
		if (!language(p) || !pageable(p)) {
			return status(INVALID_PARAMETER);
		}
		JsonNode user = user(p.get("token"));
		if (user == null) {
			return status(INVALID_TOKEN);
		}
		long now = now();
		List<JsonNode> upcoming = new ArrayList<>();
		List<JsonNode> past = new ArrayList<>();
		for (JsonNode event : data.get("events")) {
			if (event.get("lang").asText().equals(p.get("lang")) && attends(event, user)) {
				(event.get("date_ini").asLong() > now ? upcoming : past).add(event);
			}
		}
		upcoming.sort(Comparator.comparingLong(event -> event.get("date_ini").asLong()));
		past.sort(Comparator.comparingLong(event -> -event.get("date_ini").asLong()));
		upcoming.addAll(past);
		ObjectNode answer = status(SUCCESS);
		ArrayNode page = answer.putArray("events");
		for (JsonNode event : page(upcoming, p)) {
			page.add(myEventShape(event, user));
		}
		return answer;
	}

	private ObjectNode event(Map<String, String> p) {
		Integer error = check(p, common("event_id"));
		if (error != null) {
			return status(error);
		}
		JsonNode event = event(p.get("event_id"));
		if (!language(p) || event == null) {
			return status(INVALID_PARAMETER);
		}
		String token = p.get("token");
		JsonNode user = null;
		if (token != null && !token.isEmpty()) {
			user = user(token);
			if (user == null) {
				return status(INVALID_TOKEN);
			}
		}
		boolean attendee = user != null && attends(event, user);
		ObjectNode answer = status(SUCCESS);
		answer.put("is_attendee", attendee);
		answer.set("event", attendee ? myEventShape(event, user) : eventShape(event));
		return answer;
	}

	private ObjectNode languageValidation(Map<String, String> p) {
		Integer error = check(p, common());
		if (error != null) {
			return status(error);
		}
		return status(SUCCESS).put("valid", language(p));
	}

	private ObjectNode genericWelcome(Map<String, String> p) {
		Integer error = check(p, common("token"));
		if (error != null) {
			return status(error);
		}
		if (!language(p)) {
			return status(INVALID_PARAMETER);
		}
		JsonNode user = user(p.get("token"));
		if (user == null) {
			return status(INVALID_TOKEN);
		}
		ObjectNode answer = status(SUCCESS);
		answer.put("user_id", user.get("id").asInt());
		answer.put("fullname", user.get("fullname").asText());
		return answer;
	}

	/** Without event_id the partner-wide list (token optional), with it that event's list (token required). */
	private ObjectNode notifications(Map<String, String> p) {
		boolean perEvent = p.containsKey("event_id");
		Integer error = check(p, perEvent ? common("event_id", "token") : common());
		if (error != null) {
			return status(error);
		}
		JsonNode event = perEvent ? event(p.get("event_id")) : null;
		if (!language(p) || (perEvent && event == null)) {
			return status(INVALID_PARAMETER);
		}
		String token = p.get("token");
		if ((perEvent || (token != null && !token.isEmpty())) && user(token) == null) {
			return status(INVALID_TOKEN);
		}
		ObjectNode answer = status(SUCCESS);
		ArrayNode list = answer.putArray("notifications");
		for (JsonNode notification : data.get("notifications")) {
			if (perEvent ? notification.get("partner_id").asInt() == 0
					&& notification.get("event_id").asInt() == event.get("id").asInt()
					: notification.get("partner_id").asInt() > 0) {
				list.add(notification);
			}
		}
		return answer;
	}

	private ObjectNode notificationSetting(Map<String, String> p) {
		Integer error = check(p, common("token", "enable"));
		if (error != null) {
			return status(error);
		}
		String enable = p.get("enable");
		if (!language(p) || !(enable.equals("true") || enable.equals("false"))) {
			return status(INVALID_PARAMETER);
		}
		if (user(p.get("token")) == null) {
			return status(INVALID_TOKEN);
		}
		notificationsEnabled.put(p.get("token"), Boolean.valueOf(enable));
		return status(SUCCESS);
	}

	/** The single-event app's attendance call: no partner_code and no lang. */
	private ObjectNode attendance(Map<String, String> p) {
		Integer error = check(p, "attendance_token", "version", "api_key", "event_id");
		if (error != null) {
			return status(error);
		}
		JsonNode event = event(p.get("event_id"));
		if (event == null) {
			return status(INVALID_PARAMETER);
		}
		for (JsonNode attendance : data.get("attendance_tokens")) {
			if (attendance.get("token").asText().equals(p.get("attendance_token"))
					&& attendance.get("event_id").asInt() == event.get("id").asInt()) {
				for (JsonNode user : data.get("users")) {
					if (user.get("id").asInt() == attendance.get("user_id").asInt()) {
						ObjectNode answer = status(SUCCESS);
						answer.putObject("user").put("id", user.get("id").asInt()).put("token", user.get("token").asText());
						return answer;
					}
				}
			}
		}
		return status(INVALID_TOKEN);
	}

	/** The status of a failed api_key, parameter, partner_code or version check, or null when all pass. */
	private Integer check(Map<String, String> p, String... required) {
		JsonNode partner = data.get("partner");
		if (!partner.get("api_key").asText().equals(p.get("api_key"))) {
			return INVALID_API_KEY;
		}
		for (String name : required) {
			if (p.get(name) == null) {
				return MISSING_PARAMETER;
			}
		}
		if (p.containsKey("partner_code") && !partner.get("code").asText().equals(p.get("partner_code"))) {
			return UNKNOWN_PARTNER;
		}
		for (JsonNode version : partner.get("versions")) {
			if (version.asText().equals(p.get("version"))) {
				return null;
			}
		}
		return NOT_UPDATED;
	}

	/** The parameters every symposium call sends, plus the given ones. */
	private static String[] common(String... extra) {
		List<String> names = new ArrayList<>(List.of("api_key", "version", "partner_code", "lang"));
		names.addAll(List.of(extra));
		return names.toArray(new String[0]);
	}

	/** Whether the partner has content in the lang parameter. */
	private boolean language(Map<String, String> p) {
		for (JsonNode language : data.get("partner").get("languages")) {
			if (language.asText().equals(p.get("lang"))) {
				return true;
			}
		}
		return false;
	}

	private JsonNode user(String token) {
		for (JsonNode user : data.get("users")) {
			if (user.get("token").asText().equals(token)) {
				return user;
			}
		}
		return null;
	}

	private JsonNode event(String id) {
		Integer eventId = number(id);
		for (JsonNode event : data.get("events")) {
			if (eventId != null && event.get("id").asInt() == eventId) {
				return event;
			}
		}
		return null;
	}

	private static boolean attends(JsonNode event, JsonNode user) {
		for (JsonNode attendee : event.get("attendees")) {
			if (attendee.get("user_id").asInt() == user.get("id").asInt()) {
				return true;
			}
		}
		return false;
	}

	/** EventResponse keys: no attendees, with registration_url. */
	private static ObjectNode eventShape(JsonNode event) {
		ObjectNode shape = event.deepCopy();
		shape.remove(List.of("lang", "attendees"));
		return shape;
	}

	/** MyEventResponse keys: attendees and qr_img, no registration_url. */
	private ObjectNode myEventShape(JsonNode event, JsonNode user) {
		ObjectNode shape = event.deepCopy();
		shape.remove(List.of("lang", "registration_url"));
		shape.put("qr_img", "http://localhost:" + port + "/img/qr-" + event.get("id").asInt() + "-" + user.get("id").asInt() + ".png");
		return shape;
	}

	/** Whether offset and limit are numbers of 0 or more. */
	private static boolean pageable(Map<String, String> p) {
		Integer offset = number(p.get("offset"));
		Integer limit = number(p.get("limit"));
		return offset != null && offset >= 0 && limit != null && limit >= 0;
	}

	/** The slice of list that offset and limit select. */
	private static List<JsonNode> page(List<JsonNode> list, Map<String, String> p) {
		int from = Math.min(number(p.get("offset")), list.size());
		return list.subList(from, (int) Math.min((long) from + number(p.get("limit")), list.size()));
	}

	private static ObjectNode status(int status) {
		return MAPPER.createObjectNode().put("status", status);
	}

	private static Integer number(String value) {
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Parses name=value pairs; query values arrive unencoded, form values are URL-encoded. */
	private static Map<String, String> params(String text, boolean encoded) {
		Map<String, String> params = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return params;
		}
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			params.put(encoded ? URLDecoder.decode(name, StandardCharsets.UTF_8) : name,
					encoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
		}
		return params;
	}

	/** A small solid PNG, made once, served for every /img/<name>.png. */
	private static synchronized byte[] png() throws IOException {
		if (png == null) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					image.setRGB(x, y, 0x2E7D32);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		exchange.getResponseBody().write(body);
	}
}
