/*
 * All web calls go through makeHttpRequest. It encodes the params, sends them by GET or POST over
 * HttpURLConnection, reads the whole answer as UTF-8 text through readAll, and parses that text
 * into a JSONObject.
 */
package com.prajas.utilities;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the web service and parses its answer as one JSON object. HttpURLConnection
 * honours the JVM's http.proxyHost/http.proxyPort, so every address can be pointed at one server.
 */
public class JSONParser {

	/**
	 * GET puts the params in the query string, POST sends them form-encoded. Returns null when
	 * the server can't be reached; an answer that is not JSON throws JSONException.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) throws JSONException {
		// Form encoding in UTF-8: params a=1 and b="x y" become "a=1&b=x+y".
		String query = URLEncodedUtils.format(params, "utf-8");
		String json;
		try {
			HttpURLConnection conn;
			if (method.equals("POST")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.getBytes("UTF-8"));
				os.close();
			} else {
				// With no params the url is used unchanged, without a trailing question mark.
				conn = (HttpURLConnection) new URL(query.length() > 0 ? url + "?" + query : url).openConnection();
			}
			// An error status makes getInputStream throw an IOException, so it also returns null.
			json = readAll(conn.getInputStream());
		} catch (IOException e) {
			Log.e("JSON Parser", "Error reaching " + url + ": " + e);
			return null;
		}
		// Kept outside the try, so a body that is not JSON throws instead of returning null.
		return new JSONObject(json);
	}

	static String readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = is.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		is.close();
		// Decoded only after all bytes are in, so a multibyte character split across two chunks
		// stays whole.
		return out.toString("UTF-8");
	}
}
