package com.torriren.util;

import android.graphics.PointF;

import com.torriren.PiaoaoApplication;
import com.torriren.http.HttpClient;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web Mercator maths for MapView's 256-pixel tiles, and the geocoder look-ups of the URLs that
 * AsyncTaskFactory builds.
 * Screen positions put the given centre point in the middle of the map view
 * (PiaoaoApplication.mapScreenWidth/Height); the scale comes from the corners of the centre tile.
 */
public class GpsUtil {

	public static class Point {
		public double longitude;
		public double latitude;

		public Point(double longitude, double latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
		}
	}

	/**
	 * Mercator y of a latitude: 0 at the northern edge of the world, 1 at the southern one.
	 */
	private static double mercatorY(double latitude) {
		double rad = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2;
	}

	private static double latitude(double mercatorY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
	}

	/**
	 * {x, y, zoom} of the tile that holds the point.
	 */
	public int[] Gps2XY(double longitude, double latitude, int zoom) {
		int n = 1 << zoom;
		return new int[] { (int) Math.floor((longitude + 180) / 360 * n),
				(int) Math.floor(mercatorY(latitude) * n), zoom };
	}

	/**
	 * The north-west corner of tile x, y.
	 */
	public Point XY2Gps(int x, int y, int zoom) {
		int n = 1 << zoom;
		return new Point(x * 360.0 / n - 180, latitude((double) y / n));
	}

	/**
	 * Pixels from the left edge of the tile to the centre point.
	 */
	public int iOffsetX(Point center, Point topLeft, Point bottomRight) {
		return (int) ((center.longitude - topLeft.longitude) * 256 / (bottomRight.longitude - topLeft.longitude));
	}

	public int iOffsetY(Point center, Point topLeft, Point bottomRight) {
		return (int) ((mercatorY(center.latitude) - mercatorY(topLeft.latitude)) * 256
				/ (mercatorY(bottomRight.latitude) - mercatorY(topLeft.latitude)));
	}

	public PointF gps2Point(Point point, Point center, Point bottomRight, Point topLeft) {
		return new PointF(
				(float) (PiaoaoApplication.getInstance().mapScreenWidth / 2
						+ (point.longitude - center.longitude) * 256 / (bottomRight.longitude - topLeft.longitude)),
				(float) (PiaoaoApplication.getInstance().mapScreenHeight / 2
						+ (mercatorY(point.latitude) - mercatorY(center.latitude)) * 256
						/ (mercatorY(bottomRight.latitude) - mercatorY(topLeft.latitude))));
	}

	public Point point2Gps(PointF point, Point center, Point bottomRight, Point topLeft) {
		return new Point(
				center.longitude + (point.x - PiaoaoApplication.getInstance().mapScreenWidth / 2)
						* (bottomRight.longitude - topLeft.longitude) / 256,
				latitude(mercatorY(center.latitude) + (point.y - PiaoaoApplication.getInstance().mapScreenHeight / 2)
						* (mercatorY(bottomRight.latitude) - mercatorY(topLeft.latitude)) / 256));
	}

	/**
	 * Degrees of longitude per pixel.
	 */
	public double getLongitudeScale(Point bottomRight, Point topLeft) {
		return (bottomRight.longitude - topLeft.longitude) / 256;
	}

	/**
	 * Degrees of latitude per pixel across the tile: negative, as y grows southward.
	 */
	public double getLatitudeScale(Point bottomRight, Point topLeft) {
		return (bottomRight.latitude - topLeft.latitude) / 256;
	}

	public static String gpsToLocation(String[] params) {
		return gpsToLocation(false, params);
	}

	/**
	 * Reverse geocoding of params[0], a URL from AsyncTaskFactory.getGpsToLocationURL: the address
	 * of the first placemark, or for a home place (isHome) its province and city when the answer
	 * names them. null when the look-up fails or finds nothing.
	 */
	public static String gpsToLocation(boolean isHome, String[] params) {
		try {
			JSONObject placemark = placemark(params[0]);
			JSONObject country = placemark.getJSONObject("AddressDetails").optJSONObject("Country");
			JSONObject area = country == null ? null : country.optJSONObject("AdministrativeArea");
			if (!isHome || area == null) {
				return placemark.getString("address");
			}
			JSONObject locality = area.optJSONObject("Locality");
			return area.getString("AdministrativeAreaName") + (locality == null ? "" : locality.optString("LocalityName"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Geocoding of a place name (url from AsyncTaskFactory.getNameToGpsUrl, which holds the name
	 * raw; it is sent URL-encoded). Gives the first placemark's point, followed by the north-west
	 * and south-east corners of its box when the answer has one; null when nothing is found.
	 */
	public static Point[] urlToPoint(String url, String name) {
		try {
			JSONObject placemark = placemark(url.replace(name, URLEncoder.encode(name, "UTF-8")));
			JSONArray coordinates = placemark.getJSONObject("Point").getJSONArray("coordinates");
			Point point = new Point(coordinates.getDouble(0), coordinates.getDouble(1));
			JSONObject data = placemark.optJSONObject("ExtendedData");
			JSONObject box = data == null ? null : data.optJSONObject("LatLonBox");
			if (box == null) {
				return new Point[] { point };
			}
			return new Point[] { point, new Point(box.getDouble("west"), box.getDouble("north")),
					new Point(box.getDouble("east"), box.getDouble("south")) };
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first entry of "Placemark" in the geocoder's JSON answer.
	 */
	private static JSONObject placemark(String url) throws Exception {
		return new JSONObject(HttpClient.send(new HttpGet(url))).getJSONArray("Placemark").getJSONObject(0);
	}
}
