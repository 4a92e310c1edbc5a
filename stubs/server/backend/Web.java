// Stands in for the backend's plain HTTP services: the image and voice file server (multipart
// upload, GET/HEAD with Last-Modified, resized names served with the same bytes), the Weibo sign-in
// page, the map tile servers (emap0.mapabc.com, mt3.google.cn: a plain placeholder tile) and the
// geocoder (maps.google.com/maps/geo: a "lat,lon" query resolves to that point, its address and
// area named by those coordinates; anything else is not found).
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Every route runs through wrap, which turns any thrown exception into a 500 with no body and
 * always closes the exchange. Preloaded and uploaded files are held only in process memory, keyed
 * by request path, with a Last-Modified time rounded down to the whole second. Sign-in outcomes
 * come from Users.authorize, which is called while holding State.LOCK.
 */
final class Web {
	static final String HOST = "ds.service.example";
	static final int PORT = 8080;
	static final byte[] SKIN_APK = "placeholder package: not a real APK".getBytes(StandardCharsets.UTF_8);
	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private static final Map<String, Long> modified = new ConcurrentHashMap<>();
	private static final byte[] TILE = png(256, 256, new Color(0xEAE6DC));

	static String base() {
		return "http://" + HOST + ":" + PORT;
	}

	static void put(String path, byte[] bytes) {
		files.put(path, bytes);
		modified.put(path, System.currentTimeMillis() / 1000 * 1000);
	}

	static {
		put("/files/skin/1.png", png(120, 180, new Color(0x1B2A49)));
		put("/files/skin/1.apk", SKIN_APK);
	}

	interface H {
		void run(HttpExchange x) throws Exception;
	}

	/** Any failure becomes a 500; the exchange is always closed. */
	static HttpHandler wrap(H h) {
		return x -> {
			try {
				h.run(x);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					x.sendResponseHeaders(500, -1);
				} catch (IOException ignored) {
				}
			} finally {
				x.close();
			}
		};
	}

	static byte[] read(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(x.getRequestMethod());
		x.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0)
			x.getResponseBody().write(body);
	}

	static void text(HttpExchange x, int status, String type, String body) throws IOException {
		send(x, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void rpc(HttpExchange x) throws IOException {
		String body = new String(read(x.getRequestBody()), StandardCharsets.UTF_8);
		text(x, 200, "application/json", Rpc.handle(body));
	}

	// ---- files ----

	static void files(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		if ("POST".equals(x.getRequestMethod())) {
			upload(x, path);
			return;
		}
		byte[] b = files.get(path);
		if (b == null) {
			path = path.replaceFirst("_(600x800|269x367|100x100|thumb)(\\.[A-Za-z0-9]+)$", "$2");
			b = files.get(path);
		}
		if (b == null) {
			text(x, 404, "text/plain", "not found");
			return;
		}
		x.getResponseHeaders().set("Last-Modified",
				DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified.get(path)).atOffset(ZoneOffset.UTC)));
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		send(x, 200, ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("png") ? "image/png"
				: ext.equals("amr") ? "audio/amr" : ext.equals("apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream", b);
	}

	/** multipart/form-data with a part named "file"; kept under the posted path plus its file name. */
	static void upload(HttpExchange x, String path) throws IOException {
		byte[] body = read(x.getRequestBody());
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		int bi = ct.indexOf("boundary=");
		if (bi < 0) {
			text(x, 400, "text/plain", "multipart expected");
			return;
		}
		byte[] delim = ("--" + ct.substring(bi + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"file\".*?filename=\"([^\"]*)\"", Pattern.DOTALL);
		for (int pos = indexOf(body, delim, 0); pos >= 0;) {
			int start = pos + delim.length, headEnd = indexOf(body, crlf2, start);
			if (headEnd < 0)
				break;
			int next = indexOf(body, delim, headEnd + 4);
			int end = next < 0 ? body.length : next >= 2 && body[next - 2] == '\r' ? next - 2 : next;
			Matcher m = name.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
			if (m.find()) {
				String file = m.group(1).substring(m.group(1).lastIndexOf('/') + 1);
				String dir = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
				put(dir + "/" + file, Arrays.copyOfRange(body, headEnd + 4, end));
				text(x, 200, "text/plain", "OK " + dir + "/" + file);
				return;
			}
			pos = next;
		}
		text(x, 400, "text/plain", "no part named file");
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- sign-in page ----

	static String param(HttpExchange x, String key) {
		String q = x.getRequestURI().getRawQuery();
		if (q == null)
			return null;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0 && kv.substring(0, i).equals(key))
				try {
					return URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					return kv.substring(i + 1);
				}
		}
		return null;
	}

	/**
	 * /oauth/authorize?oauth_token=T[&snsuid=S]: opening it authorises the token and redirects to
	 * /oauth/callback?oauth_token=T&response=R, whose body is R ("200", or "-916" when that SNS
	 * account is already bound to another user).
	 */
	static void oauth(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), token = param(x, "oauth_token");
		if (path.equals("/oauth/authorize")) {
			String r;
			synchronized (State.LOCK) {
				r = Users.authorize(token, param(x, "snsuid"));
			}
			if (r == null) {
				text(x, 404, "text/plain", "unknown token");
				return;
			}
			x.getResponseHeaders().set("Location", "/oauth/callback?oauth_token=" + token + "&response=" + r);
			text(x, 302, "text/html", "<html><body>" + r + "</body></html>");
		} else if (path.equals("/oauth/callback") && param(x, "response") != null) {
			text(x, 200, "text/plain", param(x, "response"));
		} else {
			text(x, 404, "text/plain", "not found");
		}
	}

	// ---- map tiles and geocoder ----

	static byte[] png(int w, int h, Color c) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int i = 0; i < w; i++)
				img.setRGB(i, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * This handler ignores the request path and query. A real tile server returns imagery for the
	 * requested tile coordinates and zoom, but here every tile request gets the same solid-colour
	 * 256 by 256 PNG.
	 */
	static void tile(HttpExchange x) throws IOException {
		send(x, 200, "image/png", TILE);
	}

	static final Pattern LAT_LON = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

	/** Google geocoder v2 shape: {name, Status{code,request}, Placemark[{address, Point{coordinates[lon,lat,0]}}]}. */
	static void geo(HttpExchange x) throws Exception {
		String q = String.valueOf(param(x, "q"));
		Matcher m = LAT_LON.matcher(q);
		JSONObject o = new JSONObject().put("name", q);
		if (m.matches() && Math.abs(Double.parseDouble(m.group(1))) <= 90 && Math.abs(Double.parseDouble(m.group(2))) <= 180) {
			double lat = Double.parseDouble(m.group(1)), lon = Double.parseDouble(m.group(2));
			o.put("Status", new JSONObject().put("code", 200).put("request", "geocode"));
			o.put("Placemark", new JSONArray().put(new JSONObject().put("id", "p1")
					.put("address", m.group(1) + "," + m.group(2))
					.put("AddressDetails", new JSONObject().put("Accuracy", 4).put("Country", new JSONObject().put("AdministrativeArea",
							new JSONObject().put("AdministrativeAreaName", m.group(1) + "," + m.group(2)))))
					.put("Point", new JSONObject().put("coordinates", new JSONArray().put(lon).put(lat).put(0)))));
		} else {
			o.put("Status", new JSONObject().put("code", 602).put("request", "geocode"));
		}
		text(x, 200, "application/json", o.toString());
	}
}
