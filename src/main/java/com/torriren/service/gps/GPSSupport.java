/*
 * Supplies device positions from Android's location service and the MapABC location proxy, turning
 * each fix into a Point whose coordinates are degrees times one million. The constructor picks a
 * provider with getBestProvider and registers this object for updates. Fixes then arrive in
 * onLocationChanged and go to whatever callback setLocationChangeListener last stored.
 * getLatestDevicePosition works on demand instead: it reads last known fixes, trying the best
 * provider, then GPS, then the proxy. getLocationOfCell stands apart: it posts a binary request
 * built by WriteData over HTTP and parses a position from the reply.
 */
package com.torriren.service.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.mapabc.mapapi.LocationManagerProxy;
import com.torriren.PiaoaoApplication;
import com.melrirel.common.geo.Point;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class GPSSupport implements LocationListener {

	/**
	 * Milliseconds between updates; passed to both the system manager and the proxy.
	 */
	private static final int MIN_REPORT_INTERVAL = 1000;
	/**
	 * Zero metres, so updates are requested however little the device has moved.
	 */
	private static final int MIN_REPORT_DISTANCE = 0;

	private LocationManager mLocationManager = null;
	private String mBestProviderName = null;

	/**
	 * MapABC provider wrapper, used only as the fallback in getLatestDevicePosition.
	 */
	LocationManagerProxy proxy;

	/**
	 * A single listener slot; setting a new callback replaces the previous one.
	 */
	private GPSUserInfoCallBack mCallBackUserInfo;

	public GPSSupport() {
		mLocationManager = (LocationManager) PiaoaoApplication.globalContext.getSystemService(Context.LOCATION_SERVICE);
		mBestProviderName = getBestProvider();

		proxy = new LocationManagerProxy(PiaoaoApplication.globalContext, "YOUR_MAPABC_API_KEY");

		// With no provider name, no updates are registered and the system manager never calls
		// onLocationChanged. This overload of requestLocationUpdates delivers on the calling
		// thread's Looper, so the constructor must run on a thread that has one, such as the main
		// thread.
		if (mBestProviderName != null) {
			mLocationManager.requestLocationUpdates(this.mBestProviderName, MIN_REPORT_INTERVAL, MIN_REPORT_DISTANCE, this);
		}
	}

	@Override
	public void finalize() throws Throwable {
	}

	public String getBestProvider() {

		// The criteria prefer coarse, low-power providers that need no bearing, altitude, speed or
		// cost.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setCostAllowed(false);
		criteria.setSpeedRequired(false);

		String bestProv = mLocationManager.getBestProvider(criteria, true);
		// If no enabled provider matches, the second call also accepts disabled ones, so the name
		// may belong to a provider that gives no fixes. The result can still be null.
		if (bestProv == null) {
			bestProv = mLocationManager.getBestProvider(criteria, false);
		}

		return bestProv;

	}

	public Point getLatestDevicePosition() {
		// Fetches the system service again if the field is empty; the constructor normally sets
		// it.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) PiaoaoApplication.globalContext.getSystemService(Context.LOCATION_SERVICE);
		}
		Point point = null;
		Location location = null;
		try {
			location = mLocationManager.getLastKnownLocation(mBestProviderName);
			// Only a network best provider gets the GPS retry, and only when GPS is enabled.
			if (mBestProviderName.equals(LocationManager.NETWORK_PROVIDER)) {
				if (location == null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}
			if (location == null) {
				// fall back to the MapABC location providers
				List<String> providers = proxy.getProviders(true);
				// Only GPS and MapABCNetwork are queried. A later match in list order with a fix
				// overwrites location; one without a fix does not.
				for (String name : providers) {
					if (LocationManager.GPS_PROVIDER.equals(name) || "MapABCNetwork".equals(name)) {
						// Each proxy provider is registered briefly, and removeUpdates below
						// detaches this listener again. The fix comes from getLastKnownLocation;
						// the code does not wait for a new one.
						proxy.requestLocationUpdates(name, MIN_REPORT_INTERVAL, 0, this);
						Location last = proxy.getLastKnownLocation(name);
						if (last != null) {
							location = last;
						}
					}
				}
				proxy.removeUpdates(this);
			}
		} catch (Exception e) {

		}
		// Exceptions from the lookups are caught and ignored above, so a failure and a missing fix
		// both return null.
		if (location == null) {
			point = null;
		} else {

			point = new Point();

			// The int cast truncates toward zero: 116.397128 becomes 116397128 and -33.8688197
			// becomes -33868819. The full ±180 degree range fits in an int.
			point.longitudeE6 = (int) (location.getLongitude() * 1000000);
			point.latitudeE6 = (int) (location.getLatitude() * 1000000);
		}
		return point;
	}

	// 2 when the best provider is GPS, otherwise 3
	public int getLocatingType() {
		return mBestProviderName.equals(LocationManager.GPS_PROVIDER) ? 2 : 3;
	}

	/**
	 * Stores one callback; passing null stops fixes from being forwarded.
	 */
	public void setLocationChangeListener(GPSUserInfoCallBack uiCallBack) {
		this.mCallBackUserInfo = uiCallBack;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Uses the same conversion as getLatestDevicePosition and runs on the Looper thread that
		// registered. With no callback set, the fix is dropped.
		Point point = new Point();

		point.longitudeE6 = (int) (location.getLongitude() * 1000000);
		point.latitudeE6 = (int) (location.getLatitude() * 1000000);

		if (mCallBackUserInfo != null) {
			this.mCallBackUserInfo.newPositionSignal(point);
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public boolean isGpsEnable() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) PiaoaoApplication.globalContext.getSystemService(Context.LOCATION_SERVICE);
		}
		// Reports only whether the GPS provider is switched on, not whether a fix is available.
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/*
	 * Looks up the position of a cell (location area code and cell id)
	 * through Google's mobile map service; returns null if the lookup fails.
	 */
	public Point getLocationOfCell(int lac, int cellID) throws IOException {
		Point location = null;
		String mUrlGoogleAPI = "http://www.google.com/glm/mmap";
		URL url = new URL(mUrlGoogleAPI);

		// Open a connection to that URL.
		URLConnection conn = url.openConnection();

		HttpURLConnection httpConn = (HttpURLConnection) conn;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			// Output must be enabled before connect so that the request body can be written.
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.connect();

			// Get a handle to the outgoing post data stream.
			outputStream = httpConn.getOutputStream();

			WriteData(outputStream, cellID, lac);

			// Read the response.
			inputStream = httpConn.getInputStream();
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			// Skips a short and a byte, then reads the error code; only code 0 carries a position.
			dataInputStream.readShort();
			dataInputStream.readByte();
			final int errCode = dataInputStream.readInt();

			if (errCode == 0) {
				location = new Point();
				// Latitude is read before longitude. Two ints and a string follow and are read
				// only to be discarded. Any other code leaves the result null.
				location.latitudeE6 = dataInputStream.readInt();
				location.longitudeE6 = dataInputStream.readInt();
				dataInputStream.readInt();
				dataInputStream.readInt();
				dataInputStream.readUTF();
			}
		} finally {
			// The streams close and the connection disconnects even when reading fails. Errors on
			// close are ignored, but IOExceptions from the request itself reach the caller.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			httpConn.disconnect();
		}
		return location;
	}

	/*
	 * Writes the cell lookup request (command ID 21) for the given cell id and
	 * location area code to the stream.
	 */
	private void WriteData(OutputStream outputStream, int cellID, int lac) throws IOException {
		// DataOutputStream writes big-endian, and each writeUTF puts a two-byte length before the
		// text.
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

		dataOutputStream.writeShort(21); // Command ID
		dataOutputStream.writeLong(0);

		String language = "en";
		dataOutputStream.writeUTF(language);

		String device = "Android";
		dataOutputStream.writeUTF(device);

		String version = "1.0";
		dataOutputStream.writeUTF(version);

		String web = "Web";
		dataOutputStream.writeUTF(web);

		dataOutputStream.writeByte(0x1B);

		dataOutputStream.writeInt(0);

		dataOutputStream.writeInt(0);

		dataOutputStream.writeInt(3);

		dataOutputStream.writeUTF("");

		// Here the cell id comes before the area code, while getLocationOfCell takes them the
		// other way round and swaps them in its call.
		dataOutputStream.writeInt(cellID);

		dataOutputStream.writeInt(lac);

		dataOutputStream.writeInt(0);

		dataOutputStream.writeInt(0);

		dataOutputStream.writeInt(0);

		dataOutputStream.writeInt(0);

		// Flush hands every written byte to the connection before getLocationOfCell reads the
		// reply.
		dataOutputStream.flush();
	}

}
