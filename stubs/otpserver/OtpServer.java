package otpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the enterprise OTP server, written for this project; it keeps everything in
 * memory. The app's addresses name the real server's host: point the JVM's http.proxyHost and
 * http.proxyPort at this one, which answers the proxied requests.
 * - /otp/getsninfonew.aspx?type=...&mackey=M, M the MD5 of the path and query up to "mackey=":
 *   getsninfo makes a token seed, logs it in hex and replies the token info, the seed TEA
 *   encrypted; getsmspassword "sends" a code by logging the message; binduser and unbinduser
 *   check that code. A missing parameter or a wrong M gives -100.
 * - /otp/version.xml: the version given at start and the address of the APK file given.
 * Run alone: java stubs/otpserver/OtpServer.java [port [version [apk]]]
 */
public class OtpServer implements HttpHandler {
	// the key that the app's tea cipher holds
	private static final int[] KEY = { 0, 0, 0, 0 };
	private static final String[] MESSAGES = { "您的验证码是 %s。", "您的驗證碼是 %s。",
			"Your code is %s." };

	/** token serial -> the users bound to it */
	public final Map<String, Set<String>> users = new HashMap<>();
	/** token serial and user id -> the code last sent */
	private final Map<String, String> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final String version;
	private final File apk;
	private final PrintStream log;

	public OtpServer(int port, String version, File apk, PrintStream log) throws IOException {
		this.version = version;
		this.apk = apk;
		this.log = log;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		OtpServer server = new OtpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "V1.0", args.length > 2 ? new File(args[2]) : null,
				System.out);
		System.out.println("OTP server stand-in on 127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		byte[] body;
		if (path.equals("/otp/version.xml")) {
			body = ("<version>" + version + "</version><downloadurl>http://"
					+ exchange.getRequestHeaders().getFirst("Host") + "/otp/update.apk</downloadurl>")
					.getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/otp/update.apk") && apk != null) {
			body = Files.readAllBytes(apk.toPath());
		} else if (path.equals("/otp/getsninfonew.aspx")) {
			body = answer(path + "?" + exchange.getRequestURI().getRawQuery())
					.getBytes(StandardCharsets.UTF_8);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized String answer(String request) {
		int mac = request.indexOf("mackey=") + "mackey=".length();
		if (mac < "mackey=".length() || !md5(request.substring(0, mac)).equals(request.substring(mac))) {
			return "-100";
		}
		Map<String, String> p = new HashMap<>();
		for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && eq < pair.length() - 1) {
				p.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String type = p.getOrDefault("type", "");
		String sn = p.get("tokensn");
		String user = p.get("userid");
		if (sn == null || (!type.equals("getsninfo") && user == null)) {
			return "-100";
		}
		switch (type) {
		case "getsninfo":
			if (!p.containsKey("imei")) {
				return "-100";
			}
			byte[] record = new byte[152];
			random.nextBytes(record);
			log.println("token " + sn + " seed " + hex(record, 20));
			return hex(tea(record), record.length);
		case "getsmspassword":
			String language = p.getOrDefault("language", "");
			if (!language.matches("[123]")) {
				return "-100";
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(sn + " " + user, code);
			log.println("to " + user + " (token " + sn + "): "
					+ String.format(MESSAGES[Integer.parseInt(language) - 1], code));
			return "1";
		case "binduser":
		case "unbinduser":
			String password = p.get("password");
			if (password == null) {
				return "-100";
			}
			if (!password.equals(codes.get(sn + " " + user))) {
				return "-1";
			}
			Set<String> bound = users.computeIfAbsent(sn, k -> new HashSet<>());
			if (type.equals("unbinduser") && !bound.remove(user)) {
				return "-2";
			}
			if (type.equals("binduser")) {
				bound.add(user);
			}
			codes.remove(sn + " " + user);
			log.println(type + " " + user + " (token " + sn + ")");
			return "1";
		default:
			return "-100";
		}
	}

	/** TEA, 16 rounds, on big-endian 32-bit halves of each 8-byte block. */
	private static byte[] tea(byte[] plain) {
		ByteBuffer data = ByteBuffer.wrap(plain.clone());
		for (int i = 0; i < plain.length; i += 8) {
			int y = data.getInt(i);
			int z = data.getInt(i + 4);
			int sum = 0;
			for (int round = 0; round < 16; round++) {
				sum += 0x9e3779b9;
				y += ((z << 4) + KEY[0]) ^ (z + sum) ^ ((z >>> 5) + KEY[1]);
				z += ((y << 4) + KEY[2]) ^ (y + sum) ^ ((y >>> 5) + KEY[3]);
			}
			data.putInt(i, y).putInt(i + 4, z);
		}
		return data.array();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return hex(digest, digest.length);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes, int length) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < length; i++) {
			hex.append(String.format("%02x", bytes[i]));
		}
		return hex.toString();
	}
}
