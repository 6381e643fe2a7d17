package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server, whose PHP pages can't be had: a small HTTP server on 127.0.0.1
 * that answers every page the app calls. Users, favourites, goals and uploaded pictures live in
 * memory while it runs; articles, topics, authors and tags come from seed.json beside this file.
 * The SMS gateway behind send_message.php is a stand-in too: it prints the message it would send.
 * Run: java stubserver.AppServer PORT (the folder stubs/stubserver is read from the working folder).
 */
public class AppServer {

	static final Path DIR = Paths.get("stubs", "stubserver");
	private static final Gson gson = new Gson();

	static class Author {
		String id, name, avatar_id, introduce;
	}

	static class Tag {
		int id;
		String name;
	}

	static class Topic {
		String nid, title, miaoshu, image_id;
		List<String> articles;
	}

	static class Article {
		String nid, title, author_id, image_id, promo, jianjie, content;
		long created;
		int view_count;
		List<Integer> tags;
	}

	static class Seed {
		List<Author> authors;
		List<Tag> tags;
		List<Topic> topics;
		List<Article> articles;
	}

	static class User {
		String uid, mobile, password, nickname, avatar = "", gender = "0", profession = "0";
	}

	static class Favorite {
		int favorite_id;
		String uid, nid;
	}

	private final Seed seed;
	private final HttpServer server;
	private final List<User> users = new ArrayList<User>();
	private final List<Favorite> favorites = new ArrayList<Favorite>();
	private final List<Map<String, String>> goals = new ArrayList<Map<String, String>>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<String> requests = new ArrayList<String>();
	private int nextFavoriteId = 1;

	public AppServer(int port) throws IOException {
		try (InputStreamReader in = new InputStreamReader(Files.newInputStream(DIR.resolve("seed.json")),
				StandardCharsets.UTF_8)) {
			seed = gson.fromJson(in, Seed.class);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The goals post_target.php recorded, each with uid, title and day. */
	public synchronized List<Map<String, String>> getGoals() {
		return new ArrayList<Map<String, String>>(goals);
	}

	/** Each request so far as its page and its JSON, such as get_content.php {"nid":"3",...}. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	public static void main(String[] args) throws IOException {
		AppServer server = new AppServer(Integer.parseInt(args[0]));
		System.out.println("server replacement on http://127.0.0.1:" + server.getPort() + "/");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring(1);
		Object answer;
		String type = "text/plain; charset=UTF-8";
		try {
			if (page.equals("get_image.php")) {
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				byte[] picture = uploads.get(query.get("id"));
				send(exchange, 200, picture != null ? "image/jpeg" : "image/png",
						picture != null ? picture : Files.readAllBytes(DIR.resolve("placeholder.png")));
				return;
			}
			if (page.equals("article.php")) {
				Article article = article(parseQuery(exchange.getRequestURI().getRawQuery()).get("nid"));
				send(exchange, article == null ? 404 : 200, "text/html; charset=UTF-8", article == null ? new byte[0]
						: ("<h1>" + article.title + "</h1><p>" + article.content + "</p>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Part> parts = parseMultipart(exchange);
			requests.add(page + (parts.containsKey("data") ? " " + parts.get("data").text() : ""));
			if (page.equals("get_time.php")) {
				answer = System.currentTimeMillis() / 1000;
			} else {
				JsonObject data = parts.containsKey("data")
						? JsonParser.parseString(parts.get("data").text()).getAsJsonObject() : null;
				answer = data == null ? Integer.valueOf(-997) : checkKey(data);
				if (answer == null)
					answer = answer(page, data, parts, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = -995;
		}
		if (answer == null) {
			send(exchange, 404, type, new byte[0]);
			return;
		}
		send(exchange, 200, type, (answer instanceof Map ? gson.toJson(answer) : answer.toString())
				.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * -998 without a key; -999 when the key is not the app's encoding of the time, or the time is
	 * more than an hour off (the app keeps a fetched time for 25 minutes); else null.
	 */
	private static Integer checkKey(JsonObject data) {
		String time = str(data, "secure_time"), key = str(data, "secure_key");
		if (time == null || key == null)
			return -998;
		boolean fresh = Math.abs(System.currentTimeMillis() / 1000 - Integer.parseInt(time)) <= 3600;
		return fresh && key.equals(encode(Integer.parseInt(time))) ? null : -999;
	}

	/** The app's key rule: MD5 of the SHA-256 hex of the MD5 of (time - 6666). */
	static String encode(int time) {
		return hex("MD5", hex("SHA-256", hex("MD5", (time - 6666) + "")));
	}

	private static String hex(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String str(JsonObject data, String name) {
		return data.has(name) && !data.get(name).isJsonNull() ? data.get(name).getAsString() : null;
	}

	/** The answer to one page: a Map sent as JSON, an error code, or null for an unknown page. */
	private Object answer(String page, JsonObject data, Map<String, Part> parts, String base) {
		String type = str(data, "type"), uid = str(data, "uid"), mobile = str(data, "mobile");
		User user = uid != null ? userBy(uid, null) : null;
		switch (page) {
		case "get_version.php":
			return map("status", "1", "version", "1.0");
		case "user_check.php":
			if (!"1".equals(type))
				return -996;
			return map("status", userBy(null, mobile) == null ? "1" : "0");
		case "send_message.php":
			if (mobile == null || str(data, "code") == null)
				return map("status", -1);
			System.out.println("SMS to " + mobile + ": 您的验证码是 " + str(data, "code") + "，" + str(data, "minute")
					+ " 分钟内有效。");
			return map("status", 1);
		case "user_register.php":
			if ("1".equals(type)) {
				if (mobile == null || userBy(null, mobile) != null)
					return map("status", "0");
				User created = new User();
				created.uid = String.valueOf(users.size() + 1);
				created.mobile = mobile;
				created.password = str(data, "password");
				created.nickname = mobile;
				created.avatar = base + "get_image.php?type=4&id=user" + created.uid;
				users.add(created);
				return map("status", "1", "uid", created.uid, "mobile", mobile);
			}
			if (!"2".equals(type))
				return -996;
			if (user == null)
				return -1007;
			user.gender = orElse(str(data, "gender"), user.gender);
			user.profession = orElse(str(data, "profession"), user.profession);
			Map<String, Object> profile = profile(user);
			profile.put("birthday", "0");
			profile.put("location", "");
			return profile;
		case "user_login.php":
			if ("2".equals(type))
				return user == null ? -1007 : map("status", "1");
			if (!"1".equals(type))
				return -996;
			User known = userBy(null, mobile);
			if (known == null)
				return -1002;
			return known.password.equals(str(data, "password")) ? profile(known) : -1001;
		case "user_profile.php":
			if ("3".equals(type)) {
				User owner = userBy(null, mobile);
				if (owner == null)
					return -1002;
				owner.password = str(data, "password");
				return map("status", "1");
			}
			if (!"2".equals(type))
				return -996;
			if (user == null)
				return -1007;
			user.nickname = orElse(str(data, "nickname"), user.nickname);
			user.gender = orElse(str(data, "gender"), user.gender);
			user.profession = orElse(str(data, "profession"), user.profession);
			Part file = parts.get("upload_file[]");
			if (file == null)
				return map("status", "1");
			String id = "avatar" + user.uid + "_" + uploads.size();
			uploads.put(id, file.bytes);
			user.avatar = base + "get_image.php?type=4&id=" + id;
			return map("status", "1", "avatar", user.avatar);
		case "get_content_list.php":
			return list(seed.articles, data, false);
		case "get_topic_list.php":
			List<Object> topics = new ArrayList<Object>();
			for (Topic topic : seed.topics)
				topics.add(map("nid", topic.nid, "title", topic.title, "miaoshu", topic.miaoshu, "image_id", topic.image_id));
			return page(topics, data, "nid", "from_nid");
		case "get_topic.php":
			for (Topic topic : seed.topics)
				if (topic.nid.equals(str(data, "tid"))) {
					List<Article> articles = new ArrayList<Article>();
					for (String nid : topic.articles)
						articles.add(article(nid));
					return list(articles, data, false);
				}
			return -1007;
		case "get_tag_content_list.php":
			List<Article> tagged = new ArrayList<Article>();
			for (Article article : seed.articles)
				if (article.tags.contains(Integer.valueOf(orElse(str(data, "tag_id"), "0"))))
					tagged.add(article);
			return tagged.isEmpty() ? -1007 : list(tagged, data, false);
		case "get_author_content_list.php":
			List<Article> written = new ArrayList<Article>();
			for (Article article : seed.articles)
				if (article.author_id.equals(str(data, "author_id")))
					written.add(article);
			return written.isEmpty() ? -1007 : list(written, data, true);
		case "get_content.php":
			return content(article(str(data, "nid")), uid, base);
		case "add_favorite.php":
		case "del_favorite.php":
			if (user == null || article(str(data, "nid")) == null)
				return -1007;
			Favorite old = favoriteOf(uid, str(data, "nid"));
			if (page.equals("del_favorite.php"))
				favorites.remove(old);
			else if (old == null) {
				Favorite favorite = new Favorite();
				favorite.favorite_id = nextFavoriteId++;
				favorite.uid = uid;
				favorite.nid = str(data, "nid");
				favorites.add(favorite);
			}
			return map("status", "1");
		case "get_favorite.php":
			if (user == null)
				return -1007;
			List<Object> mine = new ArrayList<Object>();
			for (Favorite favorite : favorites)
				if (favorite.uid.equals(uid)) {
					Map<String, Object> item = item(article(favorite.nid), false);
					item.put("favorite_id", String.valueOf(favorite.favorite_id));
					mine.add(item);
				}
			return page(mine, data, "favorite_id", "from_id");
		case "post_target.php":
			Map<String, String> goal = new LinkedHashMap<String, String>();
			goal.put("uid", uid);
			goal.put("title", str(data, "title"));
			goal.put("day", str(data, "day"));
			goals.add(goal);
			return map("status", "1");
		}
		return null;
	}

	private static String orElse(String value, String fallback) {
		return value != null ? value : fallback;
	}

	private User userBy(String uid, String mobile) {
		for (User user : users)
			if (user.uid.equals(uid) || user.mobile.equals(mobile))
				return user;
		return null;
	}

	private Map<String, Object> profile(User user) {
		return map("status", "1", "uid", user.uid, "nickname", user.nickname, "avatar", user.avatar, "mobile",
				user.mobile, "gender", user.gender, "profession", user.profession);
	}

	private Article article(String nid) {
		for (Article article : seed.articles)
			if (article.nid.equals(nid))
				return article;
		return null;
	}

	private Author author(String id) {
		for (Author author : seed.authors)
			if (author.id.equals(id))
				return author;
		return null;
	}

	private Favorite favoriteOf(String uid, String nid) {
		for (Favorite favorite : favorites)
			if (favorite.uid.equals(uid) && favorite.nid.equals(nid))
				return favorite;
		return null;
	}

	private int favoriteCount(String nid) {
		int count = 0;
		for (Favorite favorite : favorites)
			if (favorite.nid.equals(nid))
				count++;
		return count;
	}

	private Map<String, Object> item(Article article, boolean introduce) {
		Map<String, Object> item = map("nid", article.nid, "title", article.title, "image_id", article.image_id,
				"view_count", article.view_count, "favorite_count", favoriteCount(article.nid), "author",
				author(article.author_id).name, "promo", article.promo);
		if (introduce)
			item.put("introduce", author(article.author_id).introduce);
		return item;
	}

	private Map<String, Object> list(List<Article> articles, JsonObject data, boolean introduce) {
		List<Object> items = new ArrayList<Object>();
		for (Article article : articles)
			items.add(item(article, introduce));
		return page(items, data, "nid", "from_nid");
	}

	/** At most number items, those after the one whose key is the request's from field, else the first. */
	private static Map<String, Object> page(List<Object> items, JsonObject data, String key, String from) {
		int start = 0;
		for (int i = 0; i < items.size(); i++)
			if (((Map<?, ?>) items.get(i)).get(key).equals(str(data, from)))
				start = i + 1;
		int end = Math.min(items.size(), start + Integer.parseInt(orElse(str(data, "number"), "10")));
		return map("status", "1", "list", items.subList(Math.min(start, end), end));
	}

	private Object content(Article article, String uid, String base) {
		if (article == null)
			return -1007;
		article.view_count++;
		Author author = author(article.author_id);
		List<Object> tags = new ArrayList<Object>();
		for (Integer id : article.tags)
			for (Tag tag : seed.tags)
				if (tag.id == id)
					tags.add(map("tag_id", tag.id, "tag_name", tag.name));
		List<Object> related = new ArrayList<Object>();
		for (Article other : seed.articles)
			if (other != article && related.size() < 3 && other.tags.contains(article.tags.get(0)))
				related.add(item(other, false));
		return map("status", "1", "nid", article.nid, "title", article.title, "author", author.name, "created",
				article.created, "image_id", article.image_id, "content", article.content, "author_id", author.id,
				"url", base + "article.php?nid=" + article.nid, "avatar_id", author.avatar_id, "jianjie",
				article.jianjie, "author_jianjie", author.introduce, "tags", tags, "related", related, "favorite",
				favoriteOf(uid, article.nid) != null ? "1" : "0");
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				try {
					map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		return map;
	}

	static class Part {
		byte[] bytes;

		String text() {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	/** The parts of a multipart/form-data body by name; an empty map for any other body. */
	private static Map<String, Part> parseMultipart(HttpExchange exchange) throws IOException {
		Map<String, Part> parts = new HashMap<String, Part>();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		if (contentType == null || !contentType.contains("boundary="))
			return parts;
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		// ISO-8859-1 maps each byte to one char, so files survive the split unchanged.
		String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
		for (String chunk : text.split(java.util.regex.Pattern.quote(boundary))) {
			int split = chunk.indexOf("\r\n\r\n");
			int name = chunk.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split)
				continue;
			Part part = new Part();
			part.bytes = chunk.substring(split + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			parts.put(chunk.substring(name + 6, chunk.indexOf('"', name + 6)), part);
		}
		return parts;
	}
}
