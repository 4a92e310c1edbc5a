/*
 * Owns the app's external-storage folder paths, creating them when the single instance is first
 * obtained. It also starts background tasks that download voice clips, turn GPS positions into
 * place text, and download an APK with progress. Voice and location requests are deduplicated by
 * their first parameter: voice keys sit in requestQueue until the task finishes, while location
 * keys are registered through Utils before the task starts. Each task keeps its callback from an
 * execute overload, does its work in doInBackground and reports on the UI thread in onPostExecute.
 * Static helpers build map tile and geocoding request URLs.
 */
package com.torriren.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.torriren.PiaoaoApplication;
import com.torriren.global.GlobalField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Creates the app's storage folders and starts the AsyncTasks for voice,
 * location and APK downloads.
 */
public class AsyncTaskFactory {

	private static final String TAG = "AsyncTaskFactory # init";
	
	/**
	 * Paths under external storage are fixed when the single instance is built; folderMap gets its
	 * provider suffix only in the constructor and in changeMap.
	 */
	public String folder = Environment.getExternalStorageDirectory()
			+ "/melrirel/.userhead";
	public String folderCircle = Environment.getExternalStorageDirectory()
			+ "/melrirel/.circleHead";
	public String folderPiaotu = Environment.getExternalStorageDirectory()
			+ "/melrirel/.piaotu";
	
	public String folderMap = Environment.getExternalStorageDirectory()
			+ "/melrirel/";
	public String folderWeibo = Environment.getExternalStorageDirectory()
			+ "/melrirel/.sinaweibo/";

	public String folderSoft = Environment.getExternalStorageDirectory()
			+ "/melrirel/.soft";
	
	
	
	public String folderVoice = Environment.getExternalStorageDirectory()
			+ "/melrirel/.voice";

	public String folderAPK = Environment.getExternalStorageDirectory()
	+ "/melrirel/";

	public static final String TYPE_USERHEAD = "userhead";
	public static final String TYPE_CIRLCE_HEAD = "circlehead";
	public static final String TYPE_PIAOTU = "piaotu";
	// keys of the voice downloads that are still running
	private LinkedList<String> requestQueue = new LinkedList<String>();


	/**
	 * Private, so getInstance is the only way in. Appends the map suffix chosen by
	 * GlobalField.isGoogle, then creates each missing folder with mkdirs, which also creates the
	 * shared parent that folderAPK points to.
	 */
	private AsyncTaskFactory() {
		if (GlobalField.isGoogle) {
			folderMap += ".googlemap";
		}else {
			folderMap += ".gaode";
		}
		File f = new File(folderPiaotu);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folder);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderMap);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderSoft);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderCircle);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderWeibo);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderVoice);
		if (!f.exists()) {
			f.mkdirs();
		}
		System.out.println(TAG);
	}

	/**
	 * Recomputes folderMap from the current GlobalField.isGoogle; only the path changes, no
	 * directory is created here.
	 */
	public void changeMap() {
		if (GlobalField.isGoogle) {
			folderMap = Environment.getExternalStorageDirectory()
					+ "/melrirel/.googlemap";
		}else {
			folderMap = Environment.getExternalStorageDirectory()
			+ "/melrirel/.gaode";
		}
	}

	// 0 -- google, otherwise gaode
	public void changeMap(int mapType) {
		// Only 0 selects the Google folder; any other value, negative ones included, selects the
		// other folder.
		if (mapType==0) {
			folderMap = Environment.getExternalStorageDirectory()
			+ "/melrirel/.googlemap";
		}else {
			folderMap = Environment.getExternalStorageDirectory()
			+ "/melrirel/.gaode";
		}
	}

	private static AsyncTaskFactory _instance;

	/**
	 * Built lazily on the first call, which is also when the storage folders are created.
	 */
	public static final AsyncTaskFactory getInstance() {
		if (_instance == null) {
			_instance = new AsyncTaskFactory();
		}
		return _instance;
	}

	/**
	 * Starts a voice download unless a download for the same key is already
	 * in the queue.
	 */
	public final void addVoiceTask(ILocationStrCallback resultCallback,
			String... params) {
		// A repeated key is dropped without any callback. The key stays queued until onPostExecute
		// removes it, so both changes to the list happen on the UI thread that AsyncTask.execute
		// is called from.
		if (requestQueue.contains(params[0])) {
			return;
		} else {
			requestQueue.add(params[0]);
		}
		new GetVoiceAsyncTask().execute(resultCallback, params);
	}


	/**
	 * Starts a location lookup unless one for the same key was already started.
	 */
	public final void addLocationTask(IResultCallback resultCallback,
			String... params) {
		// The key is registered with a null value before the task runs, so a second call for the
		// same key returns at once; onPostExecute later replaces the null with the result.
		if (Utils.isExistLocationKey(params[0])) {
			return;
		} else {
			Utils.putlocationKey(params[0], null);
		}
		new GetFromLocationAsyncTask().execute(resultCallback, params);
	}


	/**
	 * Downloads params[0] to an APK file under folderAPK and returns 100 on success or -1 on any
	 * failure; callers keep the instance to call cancel().
	 */
	public class DownLoadUpdateAPK extends AsyncTask<String, Integer, Integer>{

		private ProgressCallback _resultCallback;
		/**
		 * volatile because cancel() is called from a different thread than the one running
		 * doInBackground.
		 */
		private volatile boolean cancel;
		
		public void cancel(){
			cancel = true;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// No network connection, or a null URL, fails before any request is made.
			if (!Utils.IsConnectedToNetwork(PiaoaoApplication.globalContext)) {
				return -1;
			}
			HttpClient client = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet;
			String _url = params[0];
			if (_url == null) {
				return -1;
			}
			HttpEntity entity;
			InputStream is = null;
			FileOutputStream fos = null;
			try {

				// When Utils reports that a proxy is needed, the request is routed through
				// GlobalField's host and port.
				if (Utils.isNeedProxy()) {
					HttpHost proxy = new HttpHost(GlobalField.hostUrl,GlobalField.hostPort, "http");
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					httpGet = new HttpGet(_url);
				} else {
					httpGet = new HttpGet(_url);
				}

				// 设置超时时间
				HttpParams httpParams = client.getParams();
				// Allows 3 s to connect and 5 s between reads; a timeout surfaces as an exception
				// and becomes -1.
				int connectTimeout = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParams,
						connectTimeout);
				int socketTimeout = 5000;
				HttpConnectionParams
						.setSoTimeout(httpParams, socketTimeout);
				HttpResponse response = client.execute(httpGet,
						localContext);
				// Any status other than 200 aborts the request and fails.
				if (response.getStatusLine().getStatusCode() != 200) {
					httpGet.abort();
					return -1;
				}
				entity = response.getEntity();
				// 判断文件是否存在
				File apk = null;
				try {
					// With one parameter the file is piaoxin.apk; a second parameter names it,
					// e.g. "update" gives update.apk. Any existing file is replaced.
					if (params.length == 1) {
						apk = new File(folderAPK+"piaoxin.apk");
					}else{
						apk = new File(folderAPK+params[1]+".apk");
					}
					if (apk.exists()) {
						apk.delete();
					}
					apk.createNewFile();
				} catch (IOException e) {
					return -1;
				}
				fos = new FileOutputStream(apk);
				is = entity.getContent();
				// write the stream to the file, reporting each new percentage
				byte[] bt = new byte[1024];
				int now = 0;
				int currentProgress = 0;
				int length = 0;
				int totalLength = (int) entity.getContentLength();
				while ((length = is.read(bt)) > 0) {
					now += length;
					// The percentage is computed in long so that now * 100 cannot overflow int.
					// After 2048 of 204800 bytes it is 1, so progress is published once per whole
					// percent, not once per 1 KB read.
					int tempProgress = (int) ((now * 100L) / totalLength);
					if (currentProgress != tempProgress){
						// Cancellation is checked only when the percentage changes; it deletes the
						// partial file and returns -1.
						if (cancel) {
							apk.delete();
							return -1;
						}
						currentProgress = tempProgress;
						publishProgress(currentProgress);
					}
					fos.write(bt, 0, length);
				}
			} catch (Exception e) {
				return -1;
			} finally {
				// Runs on every exit path, success or failure: streams are closed quietly and this
				// call's own client is shut down.
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
				client.getConnectionManager().shutdown();
			}
			return 100;
		}
		

	    @Override
		protected void onProgressUpdate(Integer... values) {
			// 100 is filtered out here so that completion is reported only once, by onPostExecute.
			if (_resultCallback != null && values[0]!=100) {
				_resultCallback.resultCallback(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A callback therefore receives percentages during the download, then one final value
			// of 100 or -1.
			if (_resultCallback != null) {
				_resultCallback.resultCallback(result);
			}
		}


		/**
		 * Stores the callback before starting, so onProgressUpdate and onPostExecute can see it.
		 */
		public final void execute(ProgressCallback resultCallback,String... params){
			_resultCallback = resultCallback;
			execute(params);
		}

	}

	/**
	 * Starts the download at once and returns the task so the caller can cancel it.
	 */
	public final DownLoadUpdateAPK addDownLoadAPK(ProgressCallback cb,String...params){
		DownLoadUpdateAPK download = new DownLoadUpdateAPK();
		download.execute(cb, params);
		return download;
	}
	
	
	private class GetFromLocationAsyncTask extends AsyncTask<String, Integer, String> {

		// used for ui thread
		private IResultCallback _resultCallback;
		private boolean isHome;
		private String url;

		@Override
		protected String doInBackground(String... params) {
			// Four parameters mark a home lookup; params[0] is also the key under which the result
			// is stored.
			isHome = params.length == 4;
			url = params[0];
			return GpsUtil.gpsToLocation(isHome,params);
		}

		@Override
		protected void onPostExecute(String result) {
			// The callback only signals completion, with null; the text is kept in Utils under the
			// key.
			Utils.putlocationKey(url, result);
			if (_resultCallback != null) {
				_resultCallback.resultCallback(null);
			}
		}

		public final void execute(IResultCallback resultCallback,
				String... params) {
			_resultCallback = resultCallback;
			execute(params);
		}
	};
	
	private class GetVoiceAsyncTask extends AsyncTask<String, Integer, String> {

		// used for ui thread
		private ILocationStrCallback _resultCallback;
		private String key;

		/**
		 * Downloads the voice file and returns its local path, or null on failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			// Both parameters go to Utils.downloadVoice. On success the path is built from
			// params[1], e.g. "abc" yields folderVoice/abc.amr.
			key = params[0];
			if (Utils.downloadVoice(params[0], params[1])) {
				return folderVoice+"/"+params[1]+".amr";
			}else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The key is freed even on failure, so the same clip can be requested again.
			requestQueue.remove(key);
			if (_resultCallback != null) {
				_resultCallback.resultCallback(result);
			}
		}

		public final void execute(ILocationStrCallback resultCallback,
				String... params) {
			_resultCallback = resultCallback;
			execute(params);
		}
	};

	/**
	 * Picks the tile server by GlobalField.isGoogle and puts x, y and z into its query.
	 */
	public static String getMapUrl(int x, int y, int z) {
		String url;
		if (GlobalField.isGoogle) {
			url = "http://mt3.google.cn/vt/lyrs=m@130&hl=zh-CN&gl=cn&x=" + x + "&y="+ y + "&z=" + z;
		} else {
			url = "http://emap0.mapabc.com/mapabc/maptile?v=w2.61&x=" + x
					+ "&y=" + y + "&z=" + z;
		}
		return url;
	}
	
	/**
	 * give a location's name and get the line that has gps information of this location
	 * @param locationName
	 * @return
	 */
	public static String getNameToGpsUrl(String locationName){
		// locationName is concatenated as is into the query string.
		return "http://maps.google.com/maps/geo?q="
			+ locationName + "&output=json";
	}
	
	public static String getGpsToLocationURL(double lon,double lat){
		// Longitude is written before latitude in the query.
		return "http://maps.google.com/maps/geo?q=" + lon + "," + lat+ "&output=json&sensor=false&accuracy=4&oe=utf-8";
	}

	public boolean isNeedDownLoad(long preDate) {
		// Counts whole days since preDate, rounded down: 15 days gives true, while 14 days and 23
		// hours gives 14 and false.
		int count = (int) ((System.currentTimeMillis() - preDate) / (24 * 3600 * 1000));
		return count > 14;
	}
	
	public static interface IResultCallback {
		public void resultCallback(AsyncResult res);
	}
	
	public static interface ProgressCallback{
		public void resultCallback(int progress);
	}
	
	public static interface ILocationStrCallback {
		public void resultCallback(String string);
	}

	public static class AsyncResult {
		public int[] datas;
		public Bitmap _byteBuffer;
		public String _url;
	}

}
