// Stand-in for the cloud push service behind ConnectionApis (the real service cannot be had): a
// small HTTP server on loopback that keeps users, sessions, panel accounts and their subscribed
// devices in memory. Tests point the setting "galaxy.cloud.prod" (or "galaxy.cloud.qa") at url().
package host.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Answers every call of ConnectionApis with the status codes and JSON bodies its Javadoc gives.
 * The captcha is a PNG of a random text, tied to the requestId header it is sent with; a password
 * reset sets a new password and marks the user, so that logins say "password reset" until the
 * password is changed.
 */
public class CloudServer {

	private static final String PREFIX = "/api/v1/";
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static class User {
		String password;
		/** Set by a password reset until the password is changed: logins say "password reset". */
		boolean reset;
	}

	private static class Account {
		String owner;
		String name;
		String number;
		/** Device name to push token. */
		final Map<String, String> devices = new LinkedHashMap<>();
	}

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private String latestCaptcha;
	private int nextAccountNumber = 100001;

	/** Starts the server on a free loopback port. */
	public CloudServer() throws IOException {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext(PREFIX, this::handle);
		http.start();
	}

	/** The base URL the app's ApiClient is pointed at. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The text of the captcha issued last, as a person reads it from the picture. */
	public synchronized String captchaText() {
		return latestCaptcha;
	}

	/** The password the reset call sent to this email address, as a person reads the mail. */
	public synchronized String mailedPassword(String email) {
		return users.get(email.toLowerCase()).password;
	}

	/** The devices subscribed to a panel account: name to push token. */
	public synchronized Map<String, String> devices(String accountNumber) {
		return new LinkedHashMap<>(accounts.get(accountNumber).devices);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
			String call = exchange.getRequestMethod() + " " + path[0] + (path.length > 2 ? " " + path[2] : "");
			switch (call) {
			case "GET captcha":
				captcha(exchange);
				return;
			case "POST users":
				createUser(exchange, body(exchange));
				return;
			case "POST sessions":
				authenticate(exchange);
				return;
			case "POST users password-reset":
				resetPassword(exchange, path[1]);
				return;
			case "PUT users password":
				changePassword(exchange, path[1], body(exchange));
				return;
			case "POST accounts":
			case "GET accounts":
			case "POST accounts devices":
			case "DELETE accounts devices":
				accountCall(exchange, call, path.length > 1 ? path[1] : null);
				return;
			default:
				fail(exchange, 404, "NOT_FOUND");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			fail(exchange, 500, "PROCESSING_ERROR");
		}
	}

	private void captcha(HttpExchange exchange) throws IOException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		}
		String requestId = UUID.randomUUID().toString();
		captchas.put(requestId, text.toString());
		latestCaptcha = text.toString();

		BufferedImage image = new BufferedImage(160, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 160, 50);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		for (int i = 0; i < text.length(); i++) {
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			g.drawString(String.valueOf(text.charAt(i)), 12 + i * 28, 32 + random.nextInt(10));
		}
		g.setStroke(new BasicStroke(2));
		g.setColor(Color.GRAY);
		g.drawLine(0, random.nextInt(50), 160, random.nextInt(50));
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);

		exchange.getResponseHeaders().set("requestId", requestId);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private void createUser(HttpExchange exchange, JsonObject body) throws IOException {
		String text = captchas.remove(String.valueOf(exchange.getRequestHeaders().getFirst("requestId")));
		if (text == null || !text.equalsIgnoreCase(exchange.getRequestHeaders().getFirst("captcha"))) {
			fail(exchange, 400, "INVALID_CAPTCHA");
			return;
		}
		String email = string(body, "username").toLowerCase();
		String password = string(body, "password");
		boolean withAccount = body.has("createPanelAccount") && body.get("createPanelAccount").getAsBoolean();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty()
				|| withAccount && string(body, "accountName").trim().isEmpty()) {
			fail(exchange, 400, "INVALID_INPUTS");
		} else if (users.containsKey(email)) {
			fail(exchange, 409, "USER_ALREADY_EXISTS");
		} else {
			User user = new User();
			user.password = password;
			users.put(email, user);
			if (withAccount) {
				reply(exchange, newAccount(email, string(body, "accountName")));
			} else {
				reply(exchange, Map.of("message", "success"));
			}
		}
	}

	private void authenticate(HttpExchange exchange) throws IOException {
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		String credentials = "";
		if (authorization.startsWith("Basic ")) {
			credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
		}
		int colon = credentials.indexOf(':');
		String email = colon < 0 ? "" : credentials.substring(0, colon).toLowerCase();
		User user = users.get(email);
		if (user == null || !user.password.equals(credentials.substring(colon + 1))) {
			fail(exchange, 401, "LOGIN_FAILED");
			return;
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, email);
		reply(exchange, Map.of("message", user.reset ? "password reset" : "success", "sessionToken", token));
	}

	private void resetPassword(HttpExchange exchange, String email) throws IOException {
		User user = users.get(email.toLowerCase());
		if (user == null) {
			fail(exchange, 400, "INVALID_INPUTS");
			return;
		}
		user.password = "Pw" + (10000000 + random.nextInt(90000000));
		user.reset = true;
		reply(exchange, Map.of("message", "success"));
	}

	private void changePassword(HttpExchange exchange, String email, JsonObject body) throws IOException {
		String owner = sessions.get(exchange.getRequestHeaders().getFirst("sessionId"));
		User user = users.get(email.toLowerCase());
		if (owner == null) {
			fail(exchange, 406, "INVALID_SESSION");
		} else if (!owner.equals(email.toLowerCase())) {
			fail(exchange, 401, "ACCESS_DENIED");
		} else if (!user.password.equals(string(body, "oldPassword")) || string(body, "newPassword").isEmpty()) {
			fail(exchange, 400, "INVALID_INPUTS");
		} else {
			user.password = string(body, "newPassword");
			user.reset = false;
			reply(exchange, Map.of("message", "success", "sessionToken", exchange.getRequestHeaders().getFirst("sessionId")));
		}
	}

	/** The calls on panel accounts, made with the session of a login. */
	private void accountCall(HttpExchange exchange, String call, String number) throws IOException {
		String owner = sessions.get(exchange.getRequestHeaders().getFirst("sessionId"));
		if (owner == null) {
			fail(exchange, 406, "INVALID_SESSION");
			return;
		}
		if (call.equals("GET accounts")) {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Account account : accounts.values()) {
				if (account.owner.equals(owner)) {
					List<Map<String, String>> devices = new ArrayList<>();
					for (String name : account.devices.keySet()) {
						devices.add(Map.of("deviceName", name));
					}
					list.add(Map.of("accountName", account.name, "accountNumber", account.number,
							"serverAddress", serverAddress(), "subscribedDevices", devices));
				}
			}
			if (list.isEmpty()) {
				fail(exchange, 404, "NO_ACCOUNTS_FOUND");
			} else {
				reply(exchange, Map.of("siteList", list));
			}
			return;
		}
		JsonObject body = body(exchange);
		if (call.equals("POST accounts")) {
			String name = string(body, "accountName").trim();
			if (name.isEmpty()) {
				fail(exchange, 400, "INVALID_INPUTS");
				return;
			}
			for (Account account : accounts.values()) {
				if (account.owner.equals(owner) && account.name.equalsIgnoreCase(name)) {
					fail(exchange, 409, "ACCOUNT_ALREADY_EXISTS");
					return;
				}
			}
			reply(exchange, newAccount(owner, name));
			return;
		}
		Account account = accounts.get(number);
		if (account == null || !account.owner.equals(owner)) {
			fail(exchange, 401, "ACCESS_DENIED");
		} else if (call.equals("POST accounts devices")) {
			String name = string(body, "deviceName").trim();
			String token = string(body, "platformToken");
			if (name.isEmpty() || token.isEmpty()) {
				fail(exchange, 400, "INVALID_INPUTS");
			} else if (account.devices.containsValue(token)) {
				fail(exchange, 409, "DEVICE_ALREADY_SUBSCRIBED");
			} else if (account.devices.containsKey(name)) {
				fail(exchange, 409, "DEVICE_ALREADY_EXISTS");
			} else {
				account.devices.put(name, token);
				reply(exchange, Map.of("message", "success"));
			}
		} else {
			List<String> names = new ArrayList<>();
			if (body.has("deviceList")) {
				body.getAsJsonArray("deviceList").forEach(name -> names.add(name.getAsString()));
			}
			List<String> removed = new ArrayList<>();
			List<String> failed = new ArrayList<>();
			int code = names.isEmpty() ? 3 : 1;
			if (names.isEmpty()) {
				names.addAll(account.devices.keySet());
			}
			for (String name : names) {
				(account.devices.remove(name) != null ? removed : failed).add(name);
			}
			reply(exchange, Map.of("code", failed.isEmpty() ? code : 2, "removedDevices", removed, "failedDevices", failed));
		}
	}

	private Map<String, String> newAccount(String owner, String name) {
		Account account = new Account();
		account.owner = owner;
		account.name = name;
		account.number = String.valueOf(nextAccountNumber++);
		accounts.put(account.number, account);
		return Map.of("accountNumber", account.number, "serverAddress", serverAddress());
	}

	/** Where a panel sends its events for its account: this machine. */
	private String serverAddress() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	private JsonObject body(HttpExchange exchange) {
		JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
		return body == null ? new JsonObject() : body;
	}

	private static String string(JsonObject body, String name) {
		return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
	}

	private void reply(HttpExchange exchange, Object body) throws IOException {
		send(exchange, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private void fail(HttpExchange exchange, int code, String status) throws IOException {
		send(exchange, code, "application/json", gson.toJson(Map.of("message", status)).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
