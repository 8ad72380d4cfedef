package com.norbera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the event's content server, the host the defines name as ROOT_DOMAIN (http://127.0.0.1:8090/):
 * the event manifest and its update packages, the alert and ad feeds, the list of events (projects.xml) with the
 * other events' data, and the media, slide and image files the download libraries fetch. It serves GET and HEAD
 * of the files under one folder (stubs/www by default), a URL's path being the file's path there; a missing file
 * is a 404. Its files ask for no credentials. Each path prefix has its handler (Start adds them); a later endpoint is
 * one more context there.
 * It also stands in for the sign-in services, with one user store kept in memory while the server runs:
 * - the user-profile service (UserProfile.USERPROFILE_PATH, "/userprofile/"): POST form fields, answer text lines
 *   key=value with "code" (0 = success) and "msg". register (username = e-mail, password, password_confirm,
 *   name_first, name_last) keeps the user: 5001 a field missing, 5004 passwords differ, 5003 e-mail already
 *   registered. login (username, password): 1003 either missing, 1001 unknown user, 1002 wrong password; success
 *   adds user (the login), rate (seconds between syncs) and time (server time, seconds).
 *   sync (see ProfileSyncHandler) keeps the users' synced profile items while the server runs.
 * - the app-password token (EP_APP_PASSWORD_TOKEN_URL, "/secure/token.txt"): GET with HTTP Basic auth; a known user
 *   and password get "received", anything else 401.
 * It stands in for the schedule-sync service (EP_ICS_UPLOAD_URL, "/schedule/sync"): a POST of the multipart field
 * "schedulesync" (a ScheduleSync request) with the HTTP Basic auth of a known user (else 401). It keeps each user's
 * schedule of each event in memory, merges the posted items (store/remove, the newer ts wins) and answers a
 * ScheduleSync with the items changed since the request's lastts (and a new lastts, the server's change stamp).
 * The same URL takes the iCal upload (EP_ICS_MODE other than "Sync"): a POST of the multipart field "schedule" (the
 * user's schedule as iCal text), with the same auth, is kept as the user's calendar while the server runs (answer
 * "kept"); a GET with that auth gives it back (text/calendar, 404 before any upload).
 * And for the Twitter search (TWITTER_SEARCH_URL, "/twitter/search.atom?q=..."): an Atom feed of the tweets of
 * twitter/tweets.xml (under the folder) whose text holds every word of q, newest first.
 */
public class ContentServer {

	public static final int PORT = 8090;

	private static HttpServer server = null;

	/** Serves stubs/www, the sample event's server data. */
	public static void Start() throws IOException {
		Start(new File("stubs/www"));
	}

	/** Serves the files under folder on 127.0.0.1:8090 until Stop. */
	public static synchronized void Start(File folder) throws IOException {
		Stop();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new FileHandler(folder));
		users.clear();
		server.createContext("/userprofile/", new SignInHandler());
		server.createContext("/userprofile/sync", new ProfileSyncHandler());
		server.createContext("/secure/token.txt", new TokenHandler());
		schedules.clear();
		calendars.clear();
		server.createContext("/schedule/sync", new ScheduleSyncHandler());
		server.createContext("/twitter/search.atom", new TwitterSearchHandler(new File(folder, "twitter/tweets.xml")));
		server.start();
	}

	public static synchronized void Stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** GET and HEAD of the file under the folder whose path is the URL's path. */
	static class FileHandler implements HttpHandler {
		private final File folder;

		FileHandler(File folder) {
			this.folder = folder;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String method = exchange.getRequestMethod();
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
			File file = new File(folder, path);
			if (!method.equals("GET") && !method.equals("HEAD")) {
				exchange.sendResponseHeaders(405, -1);
			} else if (path.contains("..") || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", ContentType(file.getName()));
				if (method.equals("HEAD")) {
					exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream out = exchange.getResponseBody()) {
						Files.copy(file.toPath(), out);
					}
				}
			}
			exchange.close();
		}
	}

	/** The registered users: login (e-mail) to password, first and last name. */
	private static final Map<String, String[]> users = new ConcurrentHashMap<>();

	/** 0 when user and pass are a registered user's, else 1003 (not given), 1001 (unknown) or 1002 (wrong password). */
	static int Check(String user, String pass) {
		if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
			return 1003;
		}
		String[] known = users.get(user);
		return known == null ? 1001 : known[0].equals(pass) ? 0 : 1002;
	}

	static void Answer(HttpExchange exchange, int status, String text) throws IOException {
		Answer(exchange, status, "text/plain; charset=utf-8", text);
	}

	static void Answer(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The fields of a POSTed url-encoded form. */
	static Map<String, String> Form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		try (InputStream in = exchange.getRequestBody()) {
			for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return form;
	}

	/** The answer to credentials that Check refused with code. */
	static String Refusal(int code) {
		return "code=" + code + "\nmsg=" + (code == 1003 ? "username or password not set"
				: code == 1001 ? "unknown user" : "wrong password") + "\n";
	}

	/** The login of the request's HTTP Basic credentials when they are a registered user's, else null. */
	static String BasicUser(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String[] userPass = { "", "" };
		if (auth != null && auth.startsWith("Basic ")) {
			userPass = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		}
		return userPass.length == 2 && Check(userPass[0], userPass[1]) == 0 ? userPass[0] : null;
	}

	/** The user-profile service: POST /userprofile/register and /userprofile/login (see the top). */
	static class SignInHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String op = exchange.getRequestURI().getPath().substring("/userprofile/".length());
			if (!exchange.getRequestMethod().equals("POST") || !(op.equals("register") || op.equals("login"))) {
				Answer(exchange, 404, "");
				return;
			}
			Map<String, String> form = Form(exchange);
			String user = form.getOrDefault("username", "");
			String pass = form.getOrDefault("password", "");
			if (op.equals("register")) {
				String first = form.getOrDefault("name_first", "");
				String last = form.getOrDefault("name_last", "");
				if (user.isEmpty() || pass.isEmpty() || first.isEmpty() || last.isEmpty()) {
					Answer(exchange, 200, "code=5001\nmsg=missing registration information\n");
				} else if (!pass.equals(form.get("password_confirm"))) {
					Answer(exchange, 200, "code=5004\nmsg=passwords do not match\n");
				} else if (users.putIfAbsent(user, new String[] { pass, first, last }) != null) {
					Answer(exchange, 200, "code=5003\nmsg=" + user + " is already registered\n");
				} else {
					Answer(exchange, 200, "code=0\nmsg=registered\n");
				}
			} else {
				int code = Check(user, pass);
				if (code != 0) {
					Answer(exchange, 200, Refusal(code));
				} else {
					Answer(exchange, 200, "code=0\nmsg=logged in\nuser=" + user + "\nrate=60\ntime="
							+ System.currentTimeMillis() / 1000 + "\n");
				}
			}
		}
	}

	/**
	 * The user-profile sync, POST /userprofile/sync: username and password (as login, Check), channel ("normal" or
	 * "disc"), since (the server time of the user's last sync on that channel) and items, the user's changed items
	 * one a line: perm user tbl type tid idx oper val ts, each URL-encoded, separated by spaces. It keeps, in memory
	 * for the life of the server, each user's own items (a later ts replaces an item; a message also by its text),
	 * a one-to-one message (perm oto) also for its recipient as a received one (perm nfrom, user the recipient),
	 * and everyone's comments (perm disc) and spam marks. The answer: code (0, or Check's refusal), msg, time
	 * (server seconds), an attendee line per registered user (login first last, encoded the same way) and an item
	 * line per item kept for the user since since: "normal" the user's own and received ones, "disc" the comments
	 * and spam marks.
	 */
	static class ProfileSyncHandler implements HttpHandler {
		/** Items (the 9 fields, then the server time they were kept) by owner and key; owner "" holds the comments and spam marks. */
		private final Map<String, Map<String, String[]>> kept = new HashMap<>();

		@Override
		public synchronized void handle(HttpExchange exchange) throws IOException {
			if (!exchange.getRequestMethod().equals("POST")) {
				Answer(exchange, 404, "");
				return;
			}
			Map<String, String> form = Form(exchange);
			String user = form.getOrDefault("username", "");
			int code = Check(user, form.get("password"));
			if (code != 0) {
				Answer(exchange, 200, Refusal(code));
				return;
			}
			String now = String.valueOf(System.currentTimeMillis() / 1000);
			for (String line : form.getOrDefault("items", "").split("\n")) {
				String[] f = line.split(" ", -1);
				if (f.length != 9) {
					continue;
				}
				for (int i = 0; i < 9; i++) {
					f[i] = URLDecoder.decode(f[i], "UTF-8");
				}
				f[1] = user;
				boolean shared = f[0].equals("disc") || f[3].equals("spam");
				Keep(shared ? "" : user, (shared ? user + "\t" : "") + Key(f), f, now);
				if (f[0].equals("oto") && f[2].equals("message") && f[3].equals("to") && users.containsKey(f[4])) {
					// the recipient's copy is made once: later only the recipient changes it (read)
					String[] received = { "nfrom", f[4], "message", "from", user, f[5], f[6], f[7], f[8] };
					if (!kept.computeIfAbsent(f[4], k -> new LinkedHashMap<>()).containsKey(Key(received))) {
						Keep(f[4], Key(received), received, now);
					}
				}
			}
			StringBuilder answer = new StringBuilder("code=0\nmsg=synced\ntime=" + now + "\n");
			for (Map.Entry<String, String[]> known : users.entrySet()) {
				answer.append("attendee=").append(Encode(known.getKey(), known.getValue()[1], known.getValue()[2])).append('\n');
			}
			long since = Long.parseLong(form.getOrDefault("since", "0"));
			for (String[] f : kept.getOrDefault(form.getOrDefault("channel", "").equals("disc") ? "" : user, Map.of()).values()) {
				if (Long.parseLong(f[9]) >= since) {
					answer.append("item=").append(Encode(Arrays.copyOf(f, 9))).append('\n');
				}
			}
			Answer(exchange, 200, answer.toString());
		}

		/** An item's key in its owner's items: tbl type tid idx, and a message's text. */
		private static String Key(String[] f) {
			return f[2] + "\t" + f[3] + "\t" + f[4] + "\t" + f[5] + (f[2].equals("message") ? "\t" + f[7] : "");
		}

		/** Keeps the item, kept at now, unless the owner holds it unchanged or changed later (ts). */
		private void Keep(String owner, String key, String[] f, String now) {
			Map<String, String[]> items = kept.computeIfAbsent(owner, k -> new LinkedHashMap<>());
			String[] old = items.get(key);
			if (old == null || (Long.parseLong(f[8]) >= Long.parseLong(old[8]) && !Arrays.equals(f, Arrays.copyOf(old, 9)))) {
				String[] item = Arrays.copyOf(f, 10);
				item[9] = now;
				items.put(key, item);
			}
		}

		private static String Encode(String... fields) throws IOException {
			StringBuilder line = new StringBuilder();
			for (String field : fields) {
				line.append(line.length() > 0 ? " " : "").append(URLEncoder.encode(field, "UTF-8"));
			}
			return line.toString();
		}
	}

	/** The app-password token: "received" for a known user's HTTP Basic credentials, else 401. */
	static class TokenHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			if (BasicUser(exchange) != null) {
				Answer(exchange, 200, "received\n");
			} else {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"token\"");
				Answer(exchange, 401, "");
			}
		}
	}

	/** Each user's schedule of each event ("user confid"): session id to oper, the device's ts, the server's change stamp. */
	private static final Map<String, Map<String, String[]>> schedules = new HashMap<>();

	/** Each user's calendar, the iCal text the user's device uploaded last. */
	private static final Map<String, String> calendars = new ConcurrentHashMap<>();

	/** The last change stamp: seconds, each sync's one past the one before, so a reply's lastts parts what it saw. */
	private static long stamp = 0;

	/** The schedule sync: merges the posted items into the user's schedule and answers the changes the device lacks. */
	static class ScheduleSyncHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String user = BasicUser(exchange);
			if (user == null) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"schedule\"");
				Answer(exchange, 401, "");
				return;
			}
			if (!exchange.getRequestMethod().equals("POST")) {
				String calendar = calendars.get(user);
				Answer(exchange, calendar != null ? 200 : 404, "text/calendar", calendar != null ? calendar : "");
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			String xml = null;
			for (String part : body.split(boundary)) {
				if (part.contains("name=\"schedulesync\"")) {
					xml = part.substring(part.indexOf("\r\n\r\n") + 4, part.lastIndexOf("\r\n"));
				} else if (part.contains("name=\"schedule\"")) {
					calendars.put(user, part.substring(part.indexOf("\r\n\r\n") + 4, part.lastIndexOf("\r\n")));
					Answer(exchange, 200, "kept");
					return;
				}
			}
			Element request;
			try {
				request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			} catch (Exception e) {
				Answer(exchange, 400, "");
				return;
			}
			String confid = request.getAttribute("confid");
			long lastTs = Long.parseLong(request.getAttribute("lastts"));
			StringBuilder reply = new StringBuilder();
			int received = 0;
			int sent = 0;
			synchronized (schedules) {
				stamp = Math.max(stamp + 1, System.currentTimeMillis() / 1000);
				Map<String, String[]> schedule = schedules.computeIfAbsent(user + " " + confid, k -> new HashMap<>());
				Set<String> kept = new HashSet<>(); // the device's items that won: it has them already
				NodeList items = request.getElementsByTagName("Item");
				for (int i = 0; i < items.getLength(); i++) {
					Element item = (Element) items.item(i);
					String id = item.getAttribute("id");
					String oper = item.getAttribute("oper");
					String[] known = schedule.get(id);
					if (known == null || Long.parseLong(item.getAttribute("ts")) > Long.parseLong(known[1])) {
						boolean changed = known == null || !known[0].equals(oper);
						schedule.put(id, new String[] { oper, item.getAttribute("ts"), changed ? String.valueOf(stamp) : known[2] });
						kept.add(id);
						received += changed ? 1 : 0;
					}
				}
				for (Map.Entry<String, String[]> item : schedule.entrySet()) {
					if (!kept.contains(item.getKey()) && Long.parseLong(item.getValue()[2]) > lastTs) {
						reply.append("<Item ts=\"").append(item.getValue()[1]).append("\" oper=\"").append(item.getValue()[0])
								.append("\" id=\"").append(item.getKey()).append("\"/>");
						sent++;
					}
				}
			}
			Answer(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ScheduleSync confid=\"" + confid + "\" lastts=\""
					+ stamp + "\" error=\"false\" comment=\"" + received + " changes kept, " + sent + " sent\">" + reply + "</ScheduleSync>");
		}
	}

	/** The Twitter search: the tweets of the set whose text holds every word of the query q, newest first. */
	static class TwitterSearchHandler implements HttpHandler {
		private final File tweets;

		TwitterSearchHandler(File tweets) {
			this.tweets = tweets;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String query = "";
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				if (pair.startsWith("q=")) {
					query = URLDecoder.decode(pair.substring(2), "UTF-8").toLowerCase();
				}
			}
			try {
				Document feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tweets);
				List<Element> found = new ArrayList<>();
				NodeList entries = feed.getElementsByTagName("entry");
				for (int i = entries.getLength() - 1; i >= 0; i--) {
					Element entry = (Element) entries.item(i);
					String text = entry.getElementsByTagName("title").item(0).getTextContent().toLowerCase();
					if (Arrays.stream(query.split("\\s+")).allMatch(text::contains)) {
						found.add(entry);
					}
					entry.getParentNode().removeChild(entry);
				}
				found.sort(Comparator.comparing((Element entry) ->
						Instant.parse(entry.getElementsByTagName("published").item(0).getTextContent().trim())).reversed());
				for (Element entry : found) {
					feed.getDocumentElement().appendChild(entry);
				}
				StringWriter out = new StringWriter();
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(feed), new StreamResult(out));
				Answer(exchange, 200, "application/atom+xml; charset=utf-8", out.toString());
			} catch (Exception e) {
				Answer(exchange, 500, "");
			}
		}
	}

	static String ContentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "xml":
			case "opf":
				return "text/xml";
			case "html":
				return "text/html";
			case "png":
				return "image/png";
			case "jpg":
				return "image/jpeg";
			case "pdf":
				return "application/pdf";
			case "mp4":
				return "video/mp4";
			case "zip":
				return "application/zip";
			default:
				return "application/octet-stream";
		}
	}
}
