/*
 * Stand-in for the app's web service: one small server on the JDK's com.sun.net.httpserver. It
 * answers the PHP endpoints under /webservice/, the geocoder (maps/api/geocode/json), the
 * missed-call sign-in service (/v1/...) and the image paths under /files/ (placeholder PNGs).
 * Requests arrive through the JVM's http.proxyHost setting, so it answers by path alone, from any
 * host. Each instance keeps its own in-memory state, loaded fresh from seed.json.
 */
package com.obletra.findplus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	/** Where the seed is looked for by default, relative to the working directory (or on the class path). */
	public static final String SEED = "stubs/server/seed.json";

	/** The business fields a caller may send to add_business.php / update_business.php. */
	static final String[] FIELDS = { "Title", "fname", "Category", "subcat", "Products", "MoreInfo", "WorkingHours",
			"Address", "City", "State", "ZipCode", "OfficeNo", "Mobile", "lat", "lang" };

	private final HttpServer server;
	private final JSONObject db;
	/** Business sid -> the rating of the review addcomment.php last replaced, for ratebusiness.php edit=1. */
	private final Map<String, Double> replaced = new HashMap<String, Double>();

	private StubServer(int port, String seed) throws Exception {
		db = new JSONObject(readSeed(seed));
		for (String name : new String[] { "messages", "gcm" }) {
			if (!db.has(name)) db.put(name, new JSONArray());
		}
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(int port) throws Exception {
		return start(port, SEED);
	}

	/** port 0 takes any free port; seed is a file path, else a class-path resource. */
	public static StubServer start(int port, String seed) throws Exception {
		return new StubServer(port, seed);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts on args[0] (default 8080), seed from args[1] (default SEED); keeps running. */
	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : SEED);
		System.out.println("StubServer listening on port " + s.port());
	}

	static String readSeed(String path) throws IOException {
		InputStream in = new File(path).exists() ? new FileInputStream(path) : StubServer.class.getResourceAsStream("/" + path);
		if (in == null) in = StubServer.class.getResourceAsStream("/seed.json");
		if (in == null) throw new FileNotFoundException(path);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			System.out.println("StubServer " + ex.getRequestMethod() + " " + path + " " + p);
			if (path.startsWith("/files/")) {
				send(ex, 200, "image/png", png(48, 0x3366CC ^ (path.hashCode() & 0x3F3F3F)));
				return;
			}
			JSONObject answer = null;
			// No API key is checked, where the Geocoding API answers REQUEST_DENIED without a
			// valid one.
			if (path.endsWith("/geocode/json")) answer = geocode(v(p, "latlng"));
			else if (path.startsWith("/v1/")) answer = new JSONObject().put("status", "success");
			else if (path.contains("/webservice/")) answer = answer(path.substring(path.indexOf("/webservice/") + 12), p);
			if (answer == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The answer of one /webservice/ endpoint, keyed by the path after /webservice/; null if unknown. */
	private JSONObject answer(String key, Map<String, String> p) throws Exception {
		switch (key) {
		case "fetch_categories.php":
			return new JSONObject().put("categories", db.getJSONArray("categories"));
		case "fetch_timings.php":
			return new JSONObject().put("categories", db.getJSONArray("timings"));
		case "checkno.php":
			return new JSONObject().put("status", String.valueOf(userByMobile(v(p, "mobile")) != null));
		case "fetchprofile.php":
			return userAnswer(userByMobile(v(p, "name")));
		case "fetchnames.php":
			return userAnswer(find("users", "sid", v(p, "sid")));
		case "register.php": {
			JSONObject u = userByMobile(v(p, "mobile"));
			if (u == null) {
				u = new JSONObject().put("sid", nextSid("users")).put("mobile", digits(v(p, "mobile")))
						.put("registration_date", today()).put("Photo", "");
				db.getJSONArray("users").put(u);
			}
			setProfile(u, p);
			return userAnswer(u);
		}
		case "updateprofile.php": {
			JSONObject u = find("users", "sid", v(p, "sid"));
			if (u == null) return fail("User not found");
			setProfile(u, p);
			return ok("Profile updated successfully!");
		}
		case "totallistings.php":
			return new JSONObject().put("total", String.valueOf(filter("businesses", "user_sid", v(p, "sid")).size()));
		case "search.php":
			return search(p);
		case "search4.php":
			return suggest(v(p, "Title").trim().toLowerCase(), v(p, "Location_ZipCode").trim());
		case "search2.php":
			return location(filter("businesses", "user_sid", v(p, "sid")));
		case "search3.php":
		case "search_for_update.php":
			return location(filter("businesses", "sid", v(p, "sid")));
		case "add_business.php": {
			JSONObject b = new JSONObject().put("sid", nextSid("businesses")).put("user_sid", v(p, "user_sid"))
					.put("rates", 0).put("totalratings", 0).put("featured", "0").put("Logo", "").put("Country", "India");
			for (String f : FIELDS) b.put(f, v(p, f));
			db.getJSONArray("businesses").put(b);
			return ok("Business added successfully!").put("sid", b.getString("sid"));
		}
		case "update_business.php": {
			JSONObject b = find("businesses", "sid", v(p, "sid"));
			if (b == null) return fail("Business not found");
			for (String f : FIELDS) {
				if (p.containsKey(f)) b.put(f, p.get(f));
			}
			return ok("Business updated successfully!");
		}
		case "fetchmedia.php":
			return new JSONObject().put("success", "1").put("location", new JSONArray(filter("media", "sid", v(p, "sid"))));
		case "fetchcomments.php": {
			JSONArray out = new JSONArray();
			for (JSONObject r : filter("reviews", "sid", v(p, "sid"))) {
				JSONObject u = find("users", "sid", r.getString("user_sid"));
				out.put(new JSONObject(r.toString()).put("FirstName", u == null ? "" : u.getString("FirstName"))
						.put("LastName", u == null ? "" : u.getString("LastName")).put("user_pic", u == null ? "" : u.getString("Photo")));
			}
			return new JSONObject().put("success", "1").put("location", out);
		}
		case "fetchownreview.php": {
			JSONObject r = ownReview(v(p, "sid"), v(p, "user_sid"));
			if (r == null) return new JSONObject().put("message", "No review found").put("location", new JSONArray());
			return new JSONObject().put("message", "successful").put("location", new JSONArray().put(r));
		}
		case "addcomment.php": {
			JSONObject r = ownReview(v(p, "sid"), v(p, "user_sid"));
			if (r == null) {
				r = new JSONObject().put("sid", v(p, "sid")).put("user_sid", v(p, "user_sid")).put("rating", 0.0);
				db.getJSONArray("reviews").put(r);
			} else {
				replaced.put(v(p, "sid"), r.getDouble("rating"));
			}
			r.put("subject", v(p, "Title")).put("message", v(p, "msg")).put("added", today());
			if (p.containsKey("rating")) r.put("rating", Double.parseDouble(p.get("rating")));
			return ok("Comment inserted successfully!");
		}
		case "ratebusiness.php": {
			JSONObject b = find("businesses", "sid", v(p, "sid"));
			if (b == null) return fail("Business not found");
			int n = b.getInt("totalratings");
			double sum = b.getDouble("rates") * n, rating = Double.parseDouble(v(p, "rating"));
			Double old = replaced.remove(b.getString("sid"));
			if ("1".equals(p.get("edit")) && old != null && n > 0) sum -= old;
			else n++;
			b.put("rates", Math.round((sum + rating) / n * 10) / 10.0).put("totalratings", n);
			return ok("Business Rated successfully!");
		}
		case "add_saved_listings.php": {
			boolean found = false;
			for (JSONObject s : filter("saved", "user_id", v(p, "user_id"))) found |= s.getString("sid").equals(v(p, "sid"));
			if (!found) db.getJSONArray("saved").put(new JSONObject().put("user_id", v(p, "user_id")).put("sid", v(p, "sid")));
			return ok("Listing Saved Successfully!");
		}
		case "fetch_saved_listings.php": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject s : filter("saved", "user_id", v(p, "sid"))) {
				JSONObject b = find("businesses", "sid", s.getString("sid"));
				if (b != null) list.add(b);
			}
			return location(list);
		}
		case "gcm/register.php": {
			JSONArray kept = new JSONArray();
			for (JSONObject g : all("gcm")) {
				if (!g.getString("regId").equals(v(p, "regId"))) kept.put(g);
			}
			if (!"1".equals(p.get("unregister"))) {
				kept.put(new JSONObject().put("name", v(p, "name")).put("email", v(p, "email")).put("regId", v(p, "regId")));
			}
			db.put("gcm", kept);
			return ok("1".equals(p.get("unregister")) ? "Unregistered" : "Registered");
		}
		case "gcm/send_msg.php":
		case "gcm/send_msg2.php": {
			JSONObject m = new JSONObject().put("time", System.currentTimeMillis());
			for (String f : new String[] { "to_sid", "from_sid", "message", "fname", "contactno" }) m.put(f, v(p, f));
			db.getJSONArray("messages").put(m);
			return ok("Message sent successfully!");
		}
		default:
			return null;
		}
	}

	/** search.php: businesses whose title, category, subcategory or products hold the keyword, in the pincode; featured first, 10 from start. */
	private JSONObject search(Map<String, String> p) throws Exception {
		String kw = v(p, "Title").trim().toLowerCase(), zip = v(p, "Location_ZipCode").trim();
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject b : all("businesses")) {
			String text = (b.getString("Title") + "|" + b.getString("Category") + "|" + b.getString("subcat") + "|" + b.getString("Products")).toLowerCase();
			if ((zip.isEmpty() || zip.equals(b.getString("ZipCode"))) && text.contains(kw)) hits.add(b);
		}
		hits.sort((a, b) -> Boolean.compare(!"1".equals(a.optString("featured")), !"1".equals(b.optString("featured"))));
		int start = v(p, "start").isEmpty() ? 0 : Integer.parseInt(v(p, "start"));
		return location(hits.subList(Math.min(start, hits.size()), Math.min(start + 10, hits.size())));
	}

	/** search4.php: keywords (titles, categories, subcategories, products) in the pincode whose words start with the typed text. */
	private JSONObject suggest(String prefix, String zip) throws Exception {
		JSONArray out = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (JSONObject b : all("businesses")) {
			if (prefix.isEmpty() || !(zip.isEmpty() || zip.equals(b.getString("ZipCode")))) continue;
			List<String> words = new ArrayList<String>();
			words.add(b.getString("Title"));
			words.add(b.getString("Category"));
			words.add(b.getString("subcat"));
			for (String s : b.getString("Products").split(",")) words.add(s);
			for (String w : words) {
				String l = w.trim().toLowerCase();
				if ((l.startsWith(prefix) || l.contains(" " + prefix)) && seen.add(l)) {
					out.put(new JSONObject().put("Title", w.trim()).put("Category", b.getString("Category")));
				}
			}
		}
		return new JSONObject().put("success", "1").put("location", out);
	}

	/** The geocoder: the nearest seed place, components ordered so the app's picks (len-5, len-3, len-1) are city, state, pincode. */
	private JSONObject geocode(String latlng) throws Exception {
		JSONObject best = null;
		try {
			String[] ll = latlng.split(",");
			double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim()), dist = Double.MAX_VALUE;
			for (JSONObject pl : all("places")) {
				// The nearest seed place is taken however far away it is, so any valid point gets
				// an answer, where the Geocoding API gives ZERO_RESULTS for a point with no
				// address, such as open sea.
				double d = Math.pow(pl.getDouble("lat") - lat, 2) + Math.pow(pl.getDouble("lng") - lng, 2);
				if (d < dist) {
					dist = d;
					best = pl;
				}
			}
		} catch (RuntimeException e) {
			best = null;
		}
		// A missing or malformed latlng also ends here with ZERO_RESULTS, where the Geocoding API
		// answers INVALID_REQUEST; a lookup by address rather than latlng is never searched and
		// always lands here too.
		if (best == null) return new JSONObject().put("results", new JSONArray()).put("status", "ZERO_RESULTS");
		String area = best.getString("area"), city = best.getString("city"), state = best.getString("state"), pin = best.getString("pincode");
		// The country is always India and every component, the pincode included, is tagged
		// political, where the Geocoding API gives the real country and tags a postal_code
		// component with postal_code alone.
		JSONArray comps = new JSONArray().put(comp(area, "neighborhood")).put(comp(area, "sublocality")).put(comp(city, "locality"))
				.put(comp(city, "administrative_area_level_2")).put(comp(state, "administrative_area_level_1"))
				.put(comp("India", "country").put("short_name", "IN")).put(comp(pin, "postal_code"));
		JSONObject loc = new JSONObject().put("lat", best.getDouble("lat")).put("lng", best.getDouble("lng"));
		JSONObject result = new JSONObject().put("address_components", comps)
				.put("formatted_address", area + ", " + city + ", " + state + " " + pin + ", India")
				.put("geometry", new JSONObject().put("location", loc)).put("types", new JSONArray().put("sublocality"));
		// At most one result, where the Geocoding API usually lists several for a point, from the
		// most to the least precise.
		return new JSONObject().put("results", new JSONArray().put(result)).put("status", "OK");
	}

	static JSONObject comp(String name, String type) throws Exception {
		return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray().put(type).put("political"));
	}

	// ---- store helpers

	private List<JSONObject> all(String name) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = db.getJSONArray(name);
		for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
		return list;
	}

	private List<JSONObject> filter(String name, String key, String value) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : all(name)) {
			if (o.optString(key).equals(value)) list.add(o);
		}
		return list;
	}

	private JSONObject find(String name, String key, String value) throws Exception {
		List<JSONObject> list = filter(name, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	private String nextSid(String name) throws Exception {
		int max = 0;
		for (JSONObject o : all(name)) max = Math.max(max, o.getInt("sid"));
		return String.valueOf(max + 1);
	}

	private JSONObject userByMobile(String mobile) throws Exception {
		String m = digits(mobile);
		return m.isEmpty() ? null : find("users", "mobile", m);
	}

	private JSONObject ownReview(String sid, String userSid) throws Exception {
		for (JSONObject r : filter("reviews", "sid", sid)) {
			if (r.getString("user_sid").equals(userSid)) return r;
		}
		return null;
	}

	static void setProfile(JSONObject u, Map<String, String> p) throws Exception {
		if (p.containsKey("fname")) u.put("FirstName", p.get("fname"));
		if (p.containsKey("lname")) u.put("LastName", p.get("lname"));
		if (p.containsKey("location")) u.put("Location", p.get("location"));
	}

	static JSONObject userAnswer(JSONObject u) throws Exception {
		if (u == null) return fail("User not found").put("user", new JSONArray());
		return new JSONObject().put("success", "1").put("user", new JSONArray().put(u));
	}

	/** {"success":"1","location":[businesses]}, each also under the lower-case "logo" key search_for_update.php's caller reads. */
	static JSONObject location(List<JSONObject> businesses) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject b : businesses) out.put(new JSONObject(b.toString()).put("logo", b.optString("Logo")));
		return new JSONObject().put("success", "1").put("location", out);
	}

	static JSONObject ok(String message) throws Exception {
		return new JSONObject().put("success", "1").put("message", message);
	}

	static JSONObject fail(String message) throws Exception {
		return new JSONObject().put("success", "0").put("message", message);
	}

	// ---- request and answer plumbing

	static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s;
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Query strings and form bodies; a repeated name keeps its last value, as PHP does. */
	static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), val = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A solid-colour size x size RGB PNG. */
	static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16 & 255);
				raw.write(rgb >> 8 & 255);
				raw.write(rgb & 255);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw.toByteArray());
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(data, "IHDR", ihdr.toByteArray());
		chunk(data, "IDAT", z.toByteArray());
		chunk(data, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.writeInt(body.length);
		out.write(t);
		out.write(body);
		out.writeInt((int) crc.getValue());
	}
}
