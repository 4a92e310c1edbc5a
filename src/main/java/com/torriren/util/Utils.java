/*
 * Static helpers shared across the app: great-circle distance and its localized text, whitespace
 * stripping, network and carrier-proxy detection, emoticon markup, multipart uploads of images and
 * audio, HTTP downloads, and a few small string-keyed caches. isNeedProxy is the hub of the
 * network code: it inspects the active connection and the preferred APN and, as a side effect,
 * writes GlobalField.hostUrl and hostPort, which the upload and download methods read right after
 * calling it. Uploads build a multipart body by hand and report success only on HTTP 200.
 * Downloads and HEAD requests create a fresh HttpClient per call and shut it down in finally.
 */
package com.torriren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.melrirel.common.geo.Point;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Utils {
    public static HashMap<String, Bitmap> portraitCacheMap = new HashMap<String, Bitmap>();
    public static HashMap<String, Bitmap> thumbnailCacheMap = new HashMap<String, Bitmap>();
    /**
     * Counts failures per caller-chosen key; putFailKey increments it and getFailData reads it,
     * and nothing in this class ever removes or resets an entry.
     */
    public static HashMap<String, Integer> requestFailMap = new HashMap<String, Integer>();
    /**
     * Private string cache reached only through putlocationKey, isExistLocationKey and
     * getlocationData; a later put for the same key replaces the earlier value.
     */
    private static HashMap<String, String> locationStringCache = new HashMap<String, String>();
    public static HashMap<String, SoftReference<Bitmap>> cahes = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * The first failure stores 1 and each later one adds 1, so three calls with the same key leave
     * the count at 3.
     */
    public static void putFailKey(String key) {
        Integer data = requestFailMap.get(key);
        if (data == null) {
            requestFailMap.put(key, 1);
        } else {
            requestFailMap.put(key, data + 1);
        }
    }

    /**
     * Unknown keys read as 0, so callers can compare the count against a limit without a null
     * check.
     */
    public static int getFailData(String key) {
        Integer data = requestFailMap.get(key);
        return (data == null) ? 0 : requestFailMap.get(key);
    }

    public static void putlocationKey(String key, String value) {
        locationStringCache.put(key, value);
    }

    /**
     * Tests key presence rather than the stored value, so a key stored with a null value still
     * counts as present, while getlocationData returns null both for that key and for a missing
     * one.
     */
    public static boolean isExistLocationKey(String key) {
        return locationStringCache.keySet().contains(key);
    }

    public static String getlocationData(String key) {
        return locationStringCache.get(key);
    }

    /**
     * Radius in kilometres; getDistance multiplies by 1000 afterwards to return metres.
     */
    private static final double EARTH_RADIUS = 6378.137;

    /**
     * Converts degrees to radians; 180 degrees becomes PI.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 计算两个点之间的距离
     * 
     * @param point1
     * @param point2
     * @return
     */
    public static int getDistance(Point point1, Point point2) {
        // Point stores coordinates as integer microdegrees, so dividing by one million gives
        // decimal degrees before rad() turns them into radians.
        double radLat1 = point1.latitudeE6 / 1000000d;
        double radLng1 = point1.longitudeE6 / 1000000d;
        double radLat2 = point2.latitudeE6 / 1000000d;
        double radLng2 = point2.longitudeE6 / 1000000d;
        double a = rad(radLat1) - rad(radLat2);
        double b = rad(radLng1) - rad(radLng2);
        // Haversine central angle: 2*asin(sqrt(sin²(dLat/2) + cos(lat1)*cos(lat2)*sin²(dLng/2))).
        // Two points one degree of latitude apart (latitudeE6 differing by 1000000) give an angle
        // of about 0.0174533 rad, so 0.0174533 * 6378.137 ≈ 111.3195 km, returned as 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(rad(radLat1))
                * Math.cos(rad(radLat2)) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = s * 1000;
        // The cast truncates toward zero, so any fraction of a metre is dropped; identical points
        // give 0.
        return (int) s;
    }

    /**
     * 距用户多远
     * 
     * @param loc1
     * @param loc2
     * @return 依照长度显示单位， 米，千米
     */
    public static String getDistanceDisc(Context context, Point loc1, Point loc2) {
        // Turns the two points into a whole-metre distance and hands it to the int overload for
        // unit selection and pluralization.
        int s = getDistance(loc1, loc2);
        return getDistanceDisc(context, s);
    }

    /**
     * Prefixes the distance_to_me string and always uses the singular meter or kilometer strings,
     * unlike getDistanceDisc which picks a plural form by count.
     */
    public static String getDistanceDiscHaveDistance(Context context, Point loc1, Point loc2) {
        int s = getDistance(loc1, loc2);
        String distance = context.getResources().getString(R.string.distance_to_me);
        StringBuffer buffer = new StringBuffer();
        if (s < 1000) {
            buffer.append(distance).append(" ").append(s).append(" ")
                    .append(context.getResources().getString(R.string.meter));
        } else {
            // Integer division truncates, so 2999 m is shown as 2 km and 1000 m as 1 km.
            buffer.append(distance).append(" ").append(s / 1000).append(" ")
                    .append(context.getResources().getString(R.string.kilometer));
        }
        return buffer.toString();
    }

    /**
     * 算好的距离描述
     * 
     * @param context
     * @param s
     * @return
     */
    public static String getDistanceDisc(Context context, int s) {
        String ls = "";
        // Below 1000 the value is shown in metres; exactly 1 takes the singular string and every
        // other count, including 0, takes the plural.
        if (s < 1000) {
            if (s == 1) {
                ls = String.valueOf(s) + " "
                        + context.getResources().getString(R.string.meter);
            } else {
                ls = String.valueOf(s) + " "
                        + context.getResources().getString(R.string.meters);
            }

        } else {
            // From 1000 up the value is truncated to whole kilometres, so 1000–1999 m show as 1
            // with the singular string and 2000 m or more take the plural (2500 gives 2).
            if ((s / 1000) == 1) {
                ls = String.valueOf(s / 1000) + " "
                        + context.getResources().getString(R.string.kilometer);
            } else {
                ls = String.valueOf(s / 1000) + " "
                        + context.getResources().getString(R.string.kilometers);
            }

        }
        return ls;
    }

    /**
     * replace空格 table 和换行
     * 
     * @param originStr
     * @return
     */
    public static String replaceSpaceTabEnter(String originStr) {
        // Null input gives null back instead of throwing, so callers can pass optional text
        // straight through.
        String destStr = null;
        if (originStr == null) {
            destStr = null;
        } else {
            // "\\s*" matches any run of whitespace, including space, tab, CR, LF and form feed, so
            // every whitespace character is removed. "a b\tc" becomes "abc"; the \t, \r and \n
            // alternatives are already covered by \s.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(originStr);
            destStr = m.replaceAll("");
        }
        return destStr;
    }

    /**
     * replace table、换行和换页
     * 
     * @param originStr
     * @return
     */
    public static String replaceTabEnter(String originStr) {
        String destStr = null;
        if (originStr == null) {
            destStr = null;
        } else {
            // Unlike replaceSpaceTabEnter, ordinary spaces are kept; only tab, CR, LF and form
            // feed are removed, so "a b\n" becomes "a b".
            Pattern p = Pattern.compile("\t|\r|\n|\f");
            Matcher m = p.matcher(originStr);
            destStr = m.replaceAll("");
        }
        return destStr;
    }

    /**
     * Detect if Wifi is connected
     * 
     * @return true if it's connected
     */
    public static boolean connectWifi() {

        // Reads the process-wide PiaoaoApplication.globalContext, so it must be set before any of
        // these network checks run.
        ConnectivityManager connectivityManager = (ConnectivityManager) PiaoaoApplication.globalContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reports true only for the CONNECTED state; CONNECTING and a device with no Wi-Fi
        // NetworkInfo both give false.
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Detect if mobile is connected
     * 
     * @return true if it's connected
     */
    public static boolean connectMobile() {
        ConnectivityManager connectivityManager = (ConnectivityManager) PiaoaoApplication.globalContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * 是否有网络连接
     * 
     * @return
     */
    public static boolean IsConnectedToNetwork(Context context) {
        // Returns true when any known network, of any type, is CONNECTED; an empty array leaves
        // the result false.
        boolean IsConnectedToNetwork = false;
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cManager.getAllNetworkInfo();
        // The loop does not stop at the first hit, but the outcome is the same because the flag is
        // only ever set to true.
        for (int i = 0; i < info.length; i++) {
            NetworkInfo currNetworkInfo = info[i];

            if (currNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                IsConnectedToNetwork = true;
            }
        }
        return IsConnectedToNetwork;
    }

    /**
     * 判断是不是使用代理
     */
    public static boolean isNeedProxy() {
        // Besides answering the question, this method may overwrite GlobalField.hostUrl and
        // hostPort, which callers then use as the proxy address; it queries the system again on
        // each call rather than caching the answer.
        ConnectivityManager connManger = (ConnectivityManager) PiaoaoApplication.globalContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManger.getActiveNetworkInfo();
        if (info != null) {
            String type = info.getTypeName();
            // Wi-Fi connections are never proxied, and any type other than WIFI or MOBILE, or no
            // active network, falls through to false.
            if (type.equalsIgnoreCase("WIFI")) {
                return false;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                // Reads the preferred APN row from the telephony content provider to learn the
                // carrier's proxy host, port and APN name.
                Uri preferredAPN = Uri.parse("content://telephony/carriers/preferapn");
                Cursor cursor = PiaoaoApplication.globalContext.getContentResolver().query(
                        preferredAPN,
                        null,
                        null,
                        null,
                        null);
                if (cursor != null) {
                    // An empty result means no preferred APN is configured, so no proxy is used.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return false;
                    }
                    String proxyIp = cursor.getString(cursor.getColumnIndex("proxy"));
                    String proxyPort = cursor.getString(cursor.getColumnIndex("port"));
                    String apnString = cursor.getString(cursor.getColumnIndex("apn"));
                    cursor.close();
                    // Only a non-empty proxy host together with a port takes this branch; hostUrl
                    // is assigned before the port is parsed, so a port that fails to parse still
                    // leaves hostUrl changed while returning false.
                    if (proxyIp != null && !"".equals(proxyIp) && !"".equals(proxyPort)) {
                        GlobalField.hostUrl = proxyIp;
                        try {
                            GlobalField.hostPort = Integer.parseInt(proxyPort);
                        } catch (Exception e) {
                            return false;
                        }
                        // With that proxy host the APN name must equal "ctwap" for the proxy to be
                        // used; any other combination with a valid port returns true.
                        if ((proxyIp.equals("10.0.0.200")) && !apnString.equals("ctwap")) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        // When the APN row carries no proxy but its name ends with "ctwap", a
                        // fixed host and port 80 are written to GlobalField and the proxy is used.
                        if (apnString != null && apnString.endsWith("ctwap")) {
                            GlobalField.hostUrl = "10.0.0.200";
                            GlobalField.hostPort = 80;
                            return true;
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 解析表情符号
     */
    public static CharSequence parsePiaoxinContent(String contentString) {

        // contentString must be non-null, since indexOf is called on it directly. Text with no "["
        // is returned unchanged as a plain CharSequence, skipping HTML parsing.
        String subString = "";
        subString = contentString;
        if (subString.indexOf("[") != -1) {
            int index = 0;
            // Walks each "[...]" pair from left to right; an opening bracket with no closing one
            // ends the scan, leaving the rest of the text as it is.
            while (subString.indexOf("[", index) != -1) {
                index = subString.indexOf("[", index);
                int nextIndex = subString.indexOf("]", index);
                if (nextIndex == -1) {
                    break;
                }
                String temString = subString.substring(index, nextIndex + 1);
                int position = findPositionByFace(temString);
                // Advancing past the closing bracket moves the scan on whether or not the token
                // was a known face, so unknown bracketed text is left in place.
                index = nextIndex + 1;
                if (position != -1) {
                    // Builds a regex by escaping the two brackets: for a face token "[x]" the
                    // pattern becomes "\[x\]". replaceAll then swaps every occurrence in the whole
                    // string at once, so repeated faces are handled on their first sighting.
                    String newString = temString.substring(0, temString.length() - 1);
                    newString = "\\" + newString + "\\" + "]";
                    // The img src is the drawable resource id at the same index in mThumbIds as
                    // the face in mFaceContents, so the two arrays must stay aligned.
                    subString = subString.replaceAll(newString, "<img src=\""
                            + GlobalField.mThumbIds[position] + "\">");
                }
            }

            Html.ImageGetter imageGetter = new Html.ImageGetter() {

                // Html calls this for each img tag: the src is parsed back into a resource id and
                // the drawable is sized to its intrinsic bounds. A src that is not a number or an
                // id with no resource yields null.
                public Drawable getDrawable(String source) {
                    Drawable drawable = null;
                    try {
                        int id = Integer.parseInt(source);
                        drawable = PiaoaoApplication.globalContext.getResources().getDrawable(id);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                    } catch (NumberFormatException e) {
                    } catch (Resources.NotFoundException e) {
                    }
                    return drawable;
                }
            };
            return Html.fromHtml(subString, imageGetter, null);
        } else {
            return subString;
        }
    }

    /**
     * Linear search returning the index of the first exact match in mFaceContents, or -1 when the
     * token is not a known face.
     */
    private static int findPositionByFace(String face) {
        int positon = -1;
        for (int i = 0, size = GlobalField.mFaceContents.length; i < size; i++) {
            if (face.equals(GlobalField.mFaceContents[i])) {
                positon = i;
                break;
            }
        }
        return positon;
    }

    /**
     * upload image
     * 
     * @param transid
     * @param type
     * @param bitmap
     * @return
     */
    public static boolean uploadImage(Long transid, int type, Bitmap bitmap) {
        // Returns false up front when no network is connected, before the bitmap is compressed or
        // any connection is opened.
        if (!IsConnectedToNetwork(PiaoaoApplication.globalContext)) {
            return false;
        }
        URL url;
        HttpURLConnection httpConn = null;
        OutputStream os = null;
        byte[] fileName = null;
        int responseCode;
        // HEADER1, filename, HEADER2, file bytes and TAIL together form one multipart/form-data
        // part; the boundary text here must match the one declared in the Content-Type header
        // below.
        final byte[] HEADER1 = ("\r\n------WebKitFormBoundaryfxWtza51lRI2LJUy\r\n" + "Content-Disposition: form-data; name=\"file\"; filename=\"")
                .getBytes();
        final byte[] HEADER2 = ("\"\r\n" + "Content-Type: application/octet-stream\r\n\r\n")
                .getBytes();
        final byte[] TAIL = "\r\n------WebKitFormBoundaryfxWtza51lRI2LJUy--".getBytes();
        // prepare image file data
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compressed at JPEG quality 100 fully in memory, so the whole image is held as a byte
        // array before sending.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] content = bos.toByteArray();
        try {

            // Any other type leaves httpConn and fileName null, so the setup below throws, the
            // exception is caught and false is returned.
            switch (type) {
                case UploadFileType.TYPE_USER_HEAD:
                    // Avatars go into a folder bucket of transid / 10000: transid 123456789 is
                    // posted under avatar/12345 with the file name 123456789.jpg.
                    fileName = (transid + ".jpg").getBytes("UTF-8");
                    if (isNeedProxy()) {
                        // Through a carrier proxy the request goes to GlobalField.hostUrl and
                        // hostPort, which isNeedProxy has just set, with the path from
                        // findProxyIp. The real host name travels in X-Online-Host.
                        String[] headurl = findProxyIp();
                        url = new URL("http://" + GlobalField.hostUrl + ":" + GlobalField.hostPort
                                + headurl[1] + "/avatar/" + (transid / 10000));
                        httpConn = (HttpURLConnection) url.openConnection();
                        httpConn.setRequestProperty("X-Online-Host", headurl[0]);
                    } else {
                        url = new URL(GlobalField.imageUploadBaseURL + "/" + "avatar/"
                                + (transid / 10000));
                        httpConn = (HttpURLConnection) url.openConnection();
                    }
                    break;
                case UploadFileType.TYPE_CIRCLE_HEAD:
                    fileName = (transid + ".jpg").getBytes("UTF-8");
                    if (isNeedProxy()) {
                        String[] headurl = findProxyIp();
                        url = new URL("http://" + GlobalField.hostUrl + ":" + GlobalField.hostPort
                                + headurl[1] + "/circle/" + (transid / 10000));
                        httpConn = (HttpURLConnection) url.openConnection();
                        httpConn.setRequestProperty("X-Online-Host", headurl[0]);
                    } else {
                        url = new URL(GlobalField.imageUploadBaseURL + "/" + "circle/"
                                + (transid / 10000));
                        httpConn = (HttpURLConnection) url.openConnection();
                    }
                    break;
                case UploadFileType.TYPE_PIAO_TU:
                    // The server path is bucketed by year and month and by transid; the file name
                    // is the current time in milliseconds so each upload gets its own name.
                    String date = DateFormat.format("yyyyMM", Calendar.getInstance()).toString();
                    Long dateMill = Calendar.getInstance().getTimeInMillis();
                    fileName = (dateMill + ".jpg").getBytes("UTF-8");
                    // The public URL is written to GlobalField before the upload runs, so it is
                    // set even if the upload later fails; callers should check the return value
                    // before using it.
                    GlobalField.piaoxinImageUrl = GlobalField.imageDownloadBaseURL + "/" + "piaotu"
                            + "/" + date + "/" + transid + "/" + dateMill + ".jpg";
                    if (isNeedProxy()) {
                        String[] headurl = findProxyIp();
                        url = new URL("http://" + GlobalField.hostUrl + ":" + GlobalField.hostPort
                                + headurl[1] + "/" + "piaotu" + "/" + date + "/" + transid + "/");
                        httpConn = (HttpURLConnection) url.openConnection();
                        httpConn.setRequestProperty("X-Online-Host", headurl[0]);
                    } else {
                        url = new URL(GlobalField.imageUploadBaseURL + "/" + "piaotu" + "/" + date
                                + "/" + transid);
                        httpConn = (HttpURLConnection) url.openConnection();
                    }
                    break;
                default:
                    break;
            }
            // setting the HttpURLConnection info
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("POST");
            // the Content-Length should equal to the request body size.
            String length = String.valueOf(HEADER1.length + fileName.length + HEADER2.length
                    + content.length + TAIL.length);
            // Content-Length is set to the sum of the five byte arrays written below, so any
            // change to the written parts must be reflected here.
            httpConn.setRequestProperty("Content-Length", length);
            httpConn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=----WebKitFormBoundaryfxWtza51lRI2LJUy");
            // Nickname is URL-encoded so non-ASCII characters can go in the cookie; myUserInfo and
            // its userInfoSimple must be non-null here, otherwise the upload fails through the
            // catch.
            String uname = URLEncoder.encode(
                    GlobalField.myUserInfo.userInfoSimple.nickName,
                    "UTF-8");
            String sid = GlobalField.sessionID;

            // The session and name cookie is only attached on direct connections; a second
            // isNeedProxy call is made here, so the APN is queried again.
            if (!isNeedProxy()) {
                httpConn.setRequestProperty("Cookie", "PIAOAO-Sid=\"" + sid + "\"; PIAOAO-Uname="
                        + "\"" + uname + "\"");
            }
            // connectting the server
            httpConn.connect();
            os = httpConn.getOutputStream();
            // write the body of the file data
            os.write(HEADER1);
            os.write(fileName);
            os.write(HEADER2);
            os.write(content);
            os.write(TAIL);
            // Reading the response code finishes the request; the try block must reach here for
            // responseCode to be assigned, and every earlier failure returns false from the catch.
            responseCode = httpConn.getResponseCode();
        } catch (Exception e) {
            return false;
        } finally {
            // Stream and connection are released on every path, and errors while closing are
            // ignored so they cannot hide the result.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if (httpConn != null) {
                try {
                    httpConn.disconnect();
                } catch (Exception e) {
                }
            }
        }
        // Only HTTP 200 counts as success; other 2xx codes return false.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * upload audio file
     * 
     * @param transid
     * @param file
     * @return
     */
    public static boolean uploadAudio(Long transid, File file) {
        // Same multipart format as uploadImage, but the body comes from a file on disk instead of
        // a compressed bitmap.
        if (!IsConnectedToNetwork(PiaoaoApplication.globalContext)) {
            return false;
        }
        URL url;
        HttpURLConnection httpConn = null;
        OutputStream os = null;
        int responseCode;
        byte[] content;
        final byte[] HEADER1 = ("\r\n------WebKitFormBoundaryfxWtza51lRI2LJUy\r\n" + "Content-Disposition: form-data; name=\"file\"; filename=\"")
                .getBytes();
        final byte[] HEADER2 = ("\"\r\n" + "Content-Type: application/octet-stream\r\n\r\n")
                .getBytes();
        final byte[] TAIL = "\r\n------WebKitFormBoundaryfxWtza51lRI2LJUy--".getBytes();
        FileInputStream fis = null;
        ByteArrayOutputStream bis = new ByteArrayOutputStream();
        try {
            fis = new FileInputStream(file);
            // Copies the file into memory one byte at a time, so the whole file is held before
            // anything is sent; a missing or unreadable file returns false.
            int ch;
            while ((ch = fis.read()) != -1) {
                bis.write(ch);
            }
            // prepare audio file data
            content = bis.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        try {

            String date = DateFormat.format("yyyyMM", Calendar.getInstance()).toString();
            // Each upload gets a random UUID file name with the .amr extension, so repeated
            // uploads for the same transid never collide.
            String UUIDString = UUID.randomUUID().toString() + ".amr";
            byte[] fileName = (UUIDString).getBytes("UTF-8");
            // The public audio URL is stored in GlobalField before the upload, under
            // voice/yyyyMM/(transid/10000)/transid/, mirroring the upload path below.
            GlobalField.piaoxinAudioUrl = GlobalField.voiceDownloadBaseURL + "/" + "voice" + "/"
                    + date + "/" + (transid / 10000) + "/" + transid + "/" + UUIDString;
            if (isNeedProxy()) {
                // Uses findVoiceIp, which splits voiceUploadBaseURL the same way findProxyIp
                // splits the image base URL.
                String[] headurl = findVoiceIp();
                url = new URL("http://" + GlobalField.hostUrl + ":" + GlobalField.hostPort
                        + headurl[1] + "/" + "voice" + "/" + date + "/" + (transid / 10000) + "/"
                        + transid + "/");
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestProperty("X-Online-Host", headurl[0]);
            } else {
                url = new URL(GlobalField.voiceUploadBaseURL + "/" + "voice" + "/" + date + "/"
                        + (transid / 10000) + "/" + transid + "/");
                httpConn = (HttpURLConnection) url.openConnection();
            }
            // setting the HttpURLConnection info
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("POST");
            // the Content-Length should equal to the request body size.
            String length = String.valueOf(HEADER1.length + fileName.length + HEADER2.length
                    + content.length + TAIL.length);
            // Unlike uploadImage, no Cookie header is sent on either route.
            httpConn.setRequestProperty("Content-Length", length);
            httpConn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=----WebKitFormBoundaryfxWtza51lRI2LJUy");
            // connectting the server
            httpConn.connect();
            os = httpConn.getOutputStream();
            // write the body of the file data
            os.write(HEADER1);
            os.write(fileName);
            os.write(HEADER2);
            os.write(content);
            os.write(TAIL);
            responseCode = httpConn.getResponseCode();
        } catch (Exception e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if (httpConn != null) {
                try {
                    httpConn.disconnect();
                } catch (Exception e) {
                }
            }
        }
        // As with images, only HTTP 200 is treated as success.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 找到http请求头的ip和端口还有请求url
     * 
     * @return
     */
    private static String[] findProxyIp() {
        String url = "";
        int host = GlobalField.imageUploadBaseURL.indexOf("/") + 2;
        int file = GlobalField.imageUploadBaseURL.substring(host).indexOf("/");
        String[] result = new String[2];
        result[0] = "";
        result[1] = "";
        url = GlobalField.imageUploadBaseURL.substring(host, (file + 7));
        result[0] = url;
        url = GlobalField.imageUploadBaseURL.substring((file + 7));
        result[1] = url;
        return result;
    }

    private static String[] findVoiceIp() {

        String url = "";
        int host = GlobalField.voiceUploadBaseURL.indexOf("/") + 2;
        int file = GlobalField.voiceUploadBaseURL.substring(host).indexOf("/");
        String[] result = new String[2];
        result[0] = "";
        result[1] = "";
        url = GlobalField.voiceUploadBaseURL.substring(host, (file + 7));
        result[0] = url;
        url = GlobalField.voiceUploadBaseURL.substring((file + 7));
        result[1] = url;
        return result;
    }

    /**
     * download image
     * 
     * @param url image's url
     * @return
     */
    public static Bitmap downloadImage(String url) {
        // Returns null when there is no network, the url is null, the status is not 200, decoding
        // fails or memory runs out, so callers must treat null as a failed download.
        Bitmap bmImg = null;
        HttpClient client;
        HttpContext localContext;
        if (!IsConnectedToNetwork(PiaoaoApplication.globalContext)) {
            return bmImg;
        }
        // A new client per call, shut down in finally, so no connection is reused between
        // downloads.
        client = new DefaultHttpClient();
        localContext = new BasicHttpContext();
        if (url != null) {
            try {
                HttpGet getRequest;
                if (isNeedProxy()) {
                    HttpHost proxy = new HttpHost(GlobalField.hostUrl,
                            GlobalField.hostPort,
                            "http");
                    // Routes the request through the proxy host and port that isNeedProxy just
                    // wrote to GlobalField; the target URL itself is unchanged.
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    getRequest = new HttpGet(url);
                } else {
                    getRequest = new HttpGet(url);
                }
                // get network data
                // TODO --------------如果下载图片有卡顿,就与此处有联系
                HttpParams httpParameters = new BasicHttpParams();
                // set the timeout is 3 seconds
                int timeoutConnection = 3000;
                // A 3 s connect timeout and a 5 s read timeout are applied to this request only.
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // set the response timeout is 5 seconds
                int timeoutSocket = 5000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                getRequest.setParams(httpParameters);
                HttpResponse getResponse = client.execute(getRequest, localContext);
                if (getResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    // Aborting releases the connection without reading the error body.
                    getRequest.abort();
                    return bmImg;
                }
                HttpEntity entity = getResponse.getEntity();
                // Decodes straight from the response stream; an out-of-memory error during
                // decoding is swallowed and leaves the result null.
                bmImg = BitmapFactory.decodeStream(entity.getContent());
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                Log.e("download exception: ", e.toString());
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
        return bmImg;
    }

    /**
     * download voice file
     * 
     * @param url
     * @param mid
     * @return
     */
    public static boolean downloadVoice(String url, String mid) {

        // Saves the response body to folderVoice/mid.amr and returns true only once the whole body
        // has been written and flushed.
        if (!IsConnectedToNetwork(PiaoaoApplication.globalContext)) {
            return false;
        }
        HttpClient client;
        HttpContext localContext;
        client = new DefaultHttpClient();
        localContext = new BasicHttpContext();
        if (url != null) {
            try {
                HttpGet getRequest;
                if (isNeedProxy()) {
                    HttpHost proxy = new HttpHost(GlobalField.hostUrl,
                            GlobalField.hostPort,
                            "http");
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    getRequest = new HttpGet(url);
                } else {
                    getRequest = new HttpGet(url);
                }
                //get http connect timeout set
                HttpParams httpParameters = new BasicHttpParams();
                // set the timeout is 3 seconds
                int timeoutConnection = 3000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // set the response timeout is 5 seconds
                int timeoutSocket = 5000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                getRequest.setParams(httpParameters);
                HttpResponse getResponse = client.execute(getRequest, localContext);
                if (getResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    getRequest.abort();
                    return false;
                }
                HttpEntity entity = getResponse.getEntity();
                // folderVoice is turned into a string and joined with mid, so mid decides the
                // final file name.
                String voiceFolder = String.valueOf(AsyncTaskFactory.getInstance().folderVoice);
                File file = new File(voiceFolder + "/" + mid
                        + ".amr");
                // A mid that would resolve outside the voice folder, for example one containing
                // "../", makes the download stop and return false before any file is created.
                if (!isInsideFolder(file, voiceFolder)) {
                    getRequest.abort();
                    return false;
                }
                if (!file.exists()) {
                    // An existing file is kept and then overwritten from the start by the
                    // FileOutputStream below.
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                boolean written = false;
                try {
                    entity.writeTo(fos);
                    fos.flush();
                    written = true;
                } finally {
                    fos.close();
                    // On any write failure the partial file is deleted, so a file is left behind
                    // only after a complete write.
                    if (!written) {
                        file.delete();
                    }
                }
                return true;
            } catch (Exception e) {
                // Any exception, including failure to create or open the file, gives false; the
                // client is still shut down in finally.
                return false;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
        return false;
    }

    /**
     * Both paths are canonicalized, which resolves "..", "." and symbolic links before comparing.
     */
    private static boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder + "/").getCanonicalPath();
        // The trailing separator stops a sibling with the same prefix from matching: with a base
        // of "voice", a file in "voice2" fails the check.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * read the Last-Modified time of the url, in milliseconds
     * 
     * @param url
     * @return
     */
    public static String getLastModifyTime(String url) {
        // Sends a HEAD request and returns the Last-Modified header as epoch milliseconds in
        // string form, or null on no network, null url, non-200 status or any error.
        String modifiedTime = null;
        if (!IsConnectedToNetwork(PiaoaoApplication.globalContext)) {
            return modifiedTime;
        }
        HttpClient client;
        HttpContext localContext;
        client = new DefaultHttpClient();
        localContext = new BasicHttpContext();
        if (url != null) {
            try {
                HttpHead headRequest;
                if (isNeedProxy()) {
                    HttpHost proxy = new HttpHost(GlobalField.hostUrl,
                            GlobalField.hostPort,
                            "http");
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    headRequest = new HttpHead(url);
                } else {
                    headRequest = new HttpHead(url);
                }
                HttpResponse getResponse = client.execute(headRequest, localContext);
                if (getResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    headRequest.abort();
                    return modifiedTime;
                }
                // A response with no Last-Modified header gives a null header; the resulting
                // exception is caught and null is returned.
                Header head = getResponse.getLastHeader("Last-Modified");
                // The header text is parsed with the Date(String) constructor, and the resulting
                // time is converted to milliseconds since the epoch.
                Date date = new Date(head.getValue());
                modifiedTime = String.valueOf(date.getTime());
            } catch (Exception e) {
                return modifiedTime;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
        return modifiedTime;
    }

    /**
     * to install new apk
     * 
     * @param activity
     */
    public static void installAPP(Activity activity, String version_name) {
        // The folder and version_name are joined without a separator, so one of them must supply
        // it.
        String path = AsyncTaskFactory.getInstance().folderAPK + version_name;
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the package installer as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This MIME type makes the system hand the file to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * get the first non-loopback local ip address
     * 
     * @return
     */
    public static String getLocalIpAddress() {
        // Returns the first non-loopback address in the order the system lists interfaces and
        // their addresses; that may be an IPv6 address.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // No non-loopback address, or a SocketException while listing interfaces, gives null.
        return null;
    }

}
