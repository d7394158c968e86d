/*
 * Routes each request by path: files under files/ are read from disk, service.ashx actions read
 * and change in-memory maps, and flickr/ answers from the seed's flickr section. start() refills
 * those maps from seed.json through reset(), so each test begins from the same data. Answers are
 * built by the item methods, which turn "files/" paths into URLs on this server and plain ISO
 * dates into "/Date(millis-0000)/" strings. A failure becomes a 400, or a 404 for a missing file,
 * with the exception's message as the body. Requests are handled one at a time under the object's
 * lock.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's web service (service.ashx) and for the two Flickr REST methods it calls,
 * neither of which can be had here. It listens on 127.0.0.1 on a free port, starts from the seed
 * in stubs/server/seed.json, keeps what each call changes, and serves the placeholder files in
 * stubs/server/files. start() points the app at it through the system properties
 * service.apiEndpoint and flickr.serviceRoot.
 */
public class ServiceStandIn implements HttpHandler {

	private static final String DIR = "stubs/server/";
	private static final String[] SECTIONS = {"news", "productLines", "documents", "videoCategories", "videos", "bidPackages", "content", "help"};
	/** Notification_Type ordinal of each seed section. */
	private static final int[] SECTION_TYPES = {1, 6, 6, 5, 5, 4, 0, 8};
	private static final int TYPE_COLLECTION = 2, TYPE_FAVORITE = 3, TYPE_UPDATE = 7;

	private static ServiceStandIn running;

	private HttpServer server;
	private int port;
	private JSONObject seed;

	private final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
	private final Map<Integer, JSONObject> collections = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, List<String>> collectionItems = new HashMap<Integer, List<String>>();

	public final Map<Integer, JSONObject> users = new HashMap<Integer, JSONObject>();
	public final Map<Integer, List<String>> favorites = new HashMap<Integer, List<String>>();
	public final Map<Integer, Set<String>> viewed = new HashMap<Integer, Set<String>>();
	public final Map<Integer, Set<String>> following = new HashMap<Integer, Set<String>>();
	public final Map<Integer, Set<Integer>> shared = new HashMap<Integer, Set<Integer>>();
	/** Device token to whether notifications are enabled for it. */
	public final Map<String, Boolean> devices = new HashMap<String, Boolean>();
	/** Each sent e-mail, decoded: to, from, subject and body. */
	public final List<Map<String, String>> outbox = new ArrayList<Map<String, String>>();

	/**
	 * The running stand-in, started on first use, with its state back at the seed.
	 */
	public static synchronized ServiceStandIn start() throws IOException {
		if (running == null) {
			running = new ServiceStandIn();
			running.listen(0);
			System.setProperty("service.apiEndpoint", running.baseUrl() + "service.ashx?v=2&action=");
			System.setProperty("flickr.serviceRoot", running.baseUrl() + "flickr/?format=json&method=");
		} else if (running.server == null) {
			running.listen(running.port);
		}
		running.reset();
		return running;
	}

	/**
	 * Takes the stand-in off the network, as when the service is down; start() brings it back on
	 * the same port.
	 */
	public synchronized void stop() {
		server.stop(0);
		server = null;
	}

	/**
	 * The items of a collection, as "DataTable-ObjectID" keys.
	 */
	public synchronized List<String> itemsInCollection(int collectionID) {
		return new ArrayList<String>(collectionItems.get(collectionID));
	}

	/**
	 * Publishes a news item, given with the keys of a seed item.
	 */
	public synchronized void addNews(JSONObject item) throws JSONException {
		catalogue.put(key(item.getString("DataTable"), item.getInt("ObjectID")), item.put("Type", 1));
	}

	/**
	 * Withdraws a published news item.
	 */
	public synchronized void removeNews(int objectID) {
		catalogue.remove(key("News", objectID));
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	private void listen(int onPort) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), onPort), 0);
		server.createContext("/", this);
		server.start();
		port = server.getAddress().getPort();
	}

	public synchronized void reset() throws IOException {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(new File(DIR + "seed.json").toPath()), StandardCharsets.UTF_8));
			catalogue.clear();
			for (int s = 0; s < SECTIONS.length; s++) {
				JSONArray section = seed.getJSONArray(SECTIONS[s]);
				for (int i = 0; i < section.length(); i++) {
					JSONObject item = section.getJSONObject(i);
					item.put("Type", SECTION_TYPES[s]);
					catalogue.put(key(item.getString("DataTable"), item.getInt("ObjectID")), item);
				}
			}
			collections.clear();
			collectionItems.clear();
			shared.clear();
			JSONArray c = seed.getJSONArray("collections");
			for (int i = 0; i < c.length(); i++) {
				JSONObject collection = c.getJSONObject(i);
				int id = collection.getInt("ObjectID");
				collections.put(id, collection);
				collectionItems.put(id, keys(collection.getJSONArray("items")));
				if (collection.getBoolean("shared")) {
					sharedBy(collection.getInt("owner")).add(id);
				}
			}
			users.clear();
			favorites.clear();
			JSONArray u = seed.getJSONArray("users");
			for (int i = 0; i < u.length(); i++) {
				JSONObject user = u.getJSONObject(i);
				users.put(user.getInt("id"), user);
				JSONArray favs = seed.getJSONObject("favorites").optJSONArray(user.getString("id"));
				favorites.put(user.getInt("id"), favs == null ? new ArrayList<String>() : keys(favs));
			}
		} catch (JSONException e) {
			throw new IOException("bad seed", e);
		}
		viewed.clear();
		following.clear();
		devices.clear();
		outbox.clear();
	}

	private static String key(String dataTable, int objectID) {
		return dataTable + "-" + objectID;
	}

	private static List<String> keys(JSONArray pairs) throws JSONException {
		List<String> rtn = new ArrayList<String>();
		for (int i = 0; i < pairs.length(); i++) {
			rtn.add(key(pairs.getJSONArray(i).getString(0), pairs.getJSONArray(i).getInt(1)));
		}
		return rtn;
	}

	private Set<Integer> sharedBy(int owner) {
		if (!shared.containsKey(owner)) {
			shared.put(owner, new HashSet<Integer>());
		}
		return shared.get(owner);
	}

	private static <T> Set<T> setOf(Map<Integer, Set<T>> map, int userID) {
		if (!map.containsKey(userID)) {
			map.put(userID, new HashSet<T>());
		}
		return map.get(userID);
	}

	// ---- HTTP ----

	/**
	 * One request at a time: a test that holds the stand-in's lock holds back its answers.
	 */
	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String contentType = "text/plain; charset=utf-8";
		byte[] body;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("/files/") && !path.contains("..")) {
				File file = new File(DIR + path.substring(1));
				body = Files.readAllBytes(file.toPath());
				contentType = path.endsWith(".pdf") ? "application/pdf" : "image/png";
			} else if (path.equals("/service.ashx")) {
				String answer = action(query.get("action"), form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
				body = answer.getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/flickr/")) {
				body = ("jsonFlickrApi(" + flickr(query) + ")").getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (IOException | JSONException | RuntimeException e) {
			status = e instanceof java.nio.file.NoSuchFileException ? 404 : 400;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> rtn = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				rtn.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return rtn;
	}

	// ---- service actions ----

	private String action(String action, Map<String, String> p) throws JSONException {
		int userID = p.containsKey("userID") ? Integer.parseInt(p.get("userID")) : -1;
		switch (action) {
		case "getNotificationsForUser":
			return notificationsFor(userID).toString();
		case "getCollectionItems": {
			JSONArray rtn = new JSONArray();
			int id = Integer.parseInt(p.get("collectionID"));
			JSONObject collection = collections.get(id);
			if (collection != null && (collection.getInt("owner") == 0 || collection.getInt("owner") == userID)) {
				for (String k : collectionItems.get(id)) {
					rtn.put(item(k, userID));
				}
			}
			return rtn.toString();
		}
		case "getSubmittalItems": {
			JSONArray rtn = new JSONArray();
			JSONObject bidPackage = catalogue.get(key("BidPackages", Integer.parseInt(p.get("collectionID"))));
			if (bidPackage != null) {
				JSONArray ids = bidPackage.getJSONArray("collections");
				for (int i = 0; i < ids.length(); i++) {
					rtn.put(collection(ids.getInt(i)));
				}
			}
			return rtn.toString();
		}
		case "getProductLineItems":
			return itemsOf("documents", Integer.parseInt(p.get("categoryID")), Integer.parseInt(p.get("documentType")), userID).toString();
		case "getVideoItems":
			return itemsOf("videos", Integer.parseInt(p.get("categoryID")), -1, userID).toString();
		case "setCollectionItems": {
			JSONArray list = new JSONArray(p.get("list"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject update = list.getJSONObject(i);
				JSONObject n = update.getJSONObject("n");
				int id = update.getJSONObject("collection").getInt("ObjectID");
				if (collections.containsKey(id) && collections.get(id).getInt("owner") == userID) {
					String k = key(n.getString("DataTable"), n.getInt("ObjectID"));
					collectionItems.get(id).remove(k);
					if (update.getBoolean("shouldAdd")) {
						collectionItems.get(id).add(k);
					}
				}
			}
			return notificationsFor(userID).toString();
		}
		case "setFavorite": {
			JSONObject n = new JSONObject(p.get("n"));
			String k = key(n.getString("DataTable"), n.getInt("ObjectID"));
			List<String> favs = favorites.get(userID);
			if (favs != null) {
				favs.remove(k);
				if (Boolean.parseBoolean(p.get("add"))) {
					favs.add(k);
				}
			}
			return notificationsFor(userID).toString();
		}
		case "share": {
			int id = new JSONObject(p.get("n")).getInt("ObjectID");
			if (collections.containsKey(id) && collections.get(id).getInt("owner") == userID) {
				sharedBy(userID).add(id);
				return "Shared";
			}
			return "Not found";
		}
		case "setFollowing": {
			JSONObject n = new JSONObject(p.get("n"));
			String k = key(n.getString("DataTable"), n.getInt("ObjectID"));
			Set<String> follows = setOf(following, userID);
			if (follows.remove(k)) {
				return "Not following";
			}
			follows.add(k);
			return "Following";
		}
		case "login":
			for (JSONObject user : users.values()) {
				if (user.getString("userName").equals(p.get("userName"))) {
					if (user.getString("password").equals(p.get("password"))) {
						return login("Welcome", user.getInt("id"), true, user.getString("email"));
					}
					break;
				}
			}
			return login("The user name or password is incorrect.", -1, false, "");
		case "checkLogin":
			if (users.containsKey(userID)) {
				return login("Welcome", userID, true, users.get(userID).getString("email"));
			}
			return login("Your login has expired. Please login again.", -1, false, "");
		case "getSettingsForUser":
			return users.containsKey(userID) ? users.get(userID).getJSONObject("settings").toString() : "{}";
		case "setSettingsForUser":
			if (users.containsKey(userID)) {
				users.get(userID).put("settings", new JSONObject(p.get("r")));
			}
			return "OK";
		case "setViewed":
			setOf(viewed, userID).add(key(p.get("ObjectTable"), Integer.parseInt(p.get("objectID"))));
			return "OK";
		case "enableNotifications":
			devices.put(p.get("APNSToken"), true);
			return "OK";
		case "disableNotifications":
			devices.put(p.get("APNSToken"), false);
			return "OK";
		case "sendEmail": {
			Map<String, String> mail = new HashMap<String, String>();
			for (String field : new String[] {"to", "from", "subject", "body"}) {
				mail.put(field, new String(Base64.getMimeDecoder().decode(p.get(field)), StandardCharsets.UTF_8));
			}
			outbox.add(mail);
			return "OK";
		}
		default:
			throw new IllegalArgumentException("unknown action " + action);
		}
	}

	private static String login(String message, int id, boolean success, String email) throws JSONException {
		return new JSONObject().put("message", message).put("id", id).put("succes", success).put("email", email).toString();
	}

	/**
	 * The public items, newest news first, then for a known user that user's collections,
	 * favourites and updates.
	 */
	private JSONArray notificationsFor(int userID) throws JSONException {
		JSONArray rtn = new JSONArray();
		List<JSONObject> news = new ArrayList<JSONObject>();
		for (JSONObject n : catalogue.values()) {
			if (n.getInt("Type") == 1) {
				news.add(n);
			}
		}
		news.sort((a, b) -> b.optString("Updated").compareTo(a.optString("Updated")));
		for (JSONObject n : news) {
			rtn.put(item(n, userID));
		}
		for (String section : new String[] {"productLines", "videoCategories", "bidPackages", "help"}) {
			JSONArray items = seed.getJSONArray(section);
			for (int i = 0; i < items.length(); i++) {
				rtn.put(item(items.getJSONObject(i), userID));
			}
		}
		if (users.containsKey(userID)) {
			for (JSONObject c : collections.values()) {
				if (c.getInt("owner") == userID) {
					rtn.put(collection(c.getInt("ObjectID")));
				}
			}
			for (String k : favorites.get(userID)) {
				JSONObject f = item(k, userID);
				rtn.put(f.put("OriginalType", f.getInt("Type")).put("Type", TYPE_FAVORITE));
			}
			JSONArray updates = seed.getJSONObject("updates").optJSONArray(Integer.toString(userID));
			for (int i = 0; updates != null && i < updates.length(); i++) {
				JSONObject update = updates.getJSONObject(i);
				String k = keys(new JSONArray().put(update.getJSONArray("item"))).get(0);
				JSONObject u = item(k, userID);
				u.put("OriginalType", u.getInt("Type")).put("Type", TYPE_UPDATE).put("Updated", date(update.getString("Updated")));
				rtn.put(u.put("Viewed", update.optBoolean("viewed") || setOf(viewed, userID).contains(k)));
			}
		}
		return rtn;
	}

	private JSONArray itemsOf(String section, int categoryID, int docType, int userID) throws JSONException {
		JSONArray rtn = new JSONArray();
		JSONArray items = seed.getJSONArray(section);
		for (int i = 0; i < items.length(); i++) {
			JSONObject n = items.getJSONObject(i);
			if ((categoryID == -1 || n.getInt("categoryID") == categoryID) && (docType == -1 || n.getInt("DocType") == docType)) {
				rtn.put(item(n, userID));
			}
		}
		return rtn;
	}

	private JSONObject item(String k, int userID) throws JSONException {
		if (k.startsWith("Collections-")) {
			return collection(Integer.parseInt(k.substring("Collections-".length())));
		}
		return item(catalogue.get(k), userID);
	}

	private JSONObject collection(int id) throws JSONException {
		JSONObject c = collections.get(id);
		JSONObject n = new JSONObject().put("DataTable", "Collections").put("ObjectID", id).put("Title", c.getString("Title"))
				.put("Type", TYPE_COLLECTION).put("Document_Type", 4).put("Updated", c.getString("Updated"))
				.put("Link", "http://www.company.example/collections/" + id)
				.put("FileUrl", sharedBy(c.getInt("owner")).contains(id) ? "True" : "False");
		return item(n, c.getInt("owner"));
	}

	/**
	 * A copy of a seed item with every key Notification reads, in its formats.
	 */
	private JSONObject item(JSONObject seedItem, int userID) throws JSONException {
		JSONObject n = new JSONObject();
		String[] strings = {"SubDocType", "Title", "Category", "Description", "DescriptionNoHtml", "ImageUrl", "ImageUrl2x", "Link", "DataTable", "FileUrl", "SubType"};
		for (String s : strings) {
			String value = seedItem.optString(s, "");
			n.put(s, value.startsWith("files/") ? baseUrl() + value : value);
		}
		String[] ints = {"ObjectID", "Type", "OriginalType", "Document_Type", "FileType", "zOrder", "DocType"};
		for (String s : ints) {
			n.put(s, seedItem.optInt(s, 0));
		}
		n.put("SubscribedNotification", setOf(following, userID).contains(key(n.getString("DataTable"), n.getInt("ObjectID"))));
		n.put("Viewed", false);
		String updated = seedItem.getString("Updated");
		n.put("Updated", updated.startsWith("/Date(") ? updated : date(updated));
		return n;
	}

	private static String date(String isoDate) {
		return "/Date(" + LocalDate.parse(isoDate).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() + "-0000)/";
	}

	// ---- Flickr ----

	private String flickr(Map<String, String> query) throws JSONException {
		JSONObject photos = seed.getJSONObject("flickr").getJSONObject("photos");
		// Flickr checks api_key and answers an unknown method with error code 112, but this stub
		// ignores api_key and answers any unknown method, photo set or photo with code 1. Its
		// photos carry only id, title and isprimary, without the secret, server and farm that
		// Flickr returns.
		String method = query.get("method");
		if ("flickr.photosets.getPhotos".equals(method)) {
			JSONArray ids = seed.getJSONObject("flickr").getJSONObject("photosets").optJSONArray(String.valueOf(query.get("photoset_id")));
			if (ids != null) {
				JSONArray photo = new JSONArray();
				for (int i = 0; i < ids.length(); i++) {
					photo.put(new JSONObject().put("id", ids.getString(i)).put("title", photos.getJSONObject(ids.getString(i)).getString("title")).put("isprimary", i == 0));
				}
				return new JSONObject().put("photoset", new JSONObject().put("id", query.get("photoset_id")).put("photo", photo)).put("stat", "ok").toString();
			}
		} else if ("flickr.photos.getSizes".equals(method)) {
			JSONObject photo = photos.optJSONObject(String.valueOf(query.get("photo_id")));
			if (photo != null) {
				JSONArray sizes = new JSONArray(photo.getJSONArray("sizes").toString());
				for (int i = 0; i < sizes.length(); i++) {
					sizes.getJSONObject(i).put("source", baseUrl() + sizes.getJSONObject(i).getString("source"));
				}
				return new JSONObject().put("sizes", new JSONObject().put("size", sizes)).put("stat", "ok").toString();
			}
		}
		return new JSONObject().put("stat", "fail").put("code", 1).put("message", "Not found").toString();
	}
}
