/*
 * Holds process-wide mutable state as public static fields: login status, session id, current
 * user, server endpoints, media base URLs, and fixed tables of email domain suffixes and
 * emoticons. LogicHttpTask.onSuccess writes most of the session and endpoint fields after
 * server-info and login calls. Non-final fields start from the defaults below when the class
 * loads. Values written at runtime last only as long as the process, unless the writer also saves
 * them to preferences.
 */
package com.torriren.global;

import android.graphics.Bitmap;

import com.torriren.R;
import com.torriren.http.HttpClient;
import com.melrirel.common.notice.Notice;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.user.UserInfo;

import java.util.ArrayList;
import java.util.Timer;

public class GlobalField {
	public static ArrayList<Notice> notices = new ArrayList<Notice>();

	public static ArrayList<String> toReportStrs = new ArrayList<String>();

	public static final int PUSH_NOTI_CODE = 10086;

	public static final String PUSH_TAG = "pushTag";

	public static final String TO_REPORT = "clickHandle";

	public static Timer pushTimer = null;

	public static int screenAttitude;

	public static final String NOTICE_ACTION = "com.piaoao.notice.event";

	// ---------------------------------------全局参数---------------------------------------
	public static HttpClient httpClient;

	public static Notice globalNotice;

	public static int LocatingType;

	// for DataService
	public static final String DS_POINT = "http://ds.rpc-host.example:8080/DsWebService/JSON-RPC";

	public static Bitmap defaultPhoto;

	/**
	 * Email domain suffixes, each starting with "@", so a user name plus a suffix forms a full
	 * address.
	 */
	public static String[] items = { "@qq.com", "@163.com", "@hotmail.com", "@gmail.com", "@126.com", "@sina.com", "@yahoo.com.cn", "@sohu.com", "@yahoo.cn", "@vip.qq.com", "@139.com", "@tom.com", "@live.cn",
			"@21cn.com", "@msn.com", "@189.cn", "@yahoo.com", "@yeah.net", "@foxmail.com", "@wo.com.cn", "@yahoo.com.tw", "@yahoo.com.hk", "@sina.cn" };

	/**
	 * Holds 24 drawable ids, the same count as the 24 bracketed tags in mFaceContents.
	 */
	public static Integer[] mThumbIds = { R.drawable.tu, R.drawable.xindong, R.drawable.weixiao, R.drawable.jianxiao, R.drawable.weiqu, R.drawable.hahadaxiao, R.drawable.tiaopi, R.drawable.fennu, R.drawable.ku,
			R.drawable.wen, R.drawable.dabing, R.drawable.yun, R.drawable.lipin, R.drawable.jinggao, R.drawable.cool, R.drawable.zhichi, R.drawable.bishi, R.drawable.kun, R.drawable.shoushang, R.drawable.jingxia,
			R.drawable.tianshi, R.drawable.moguigui, R.drawable.yufang, R.drawable.fuck };

	public static String[] mFaceContents = { "[吐]", "[心动]", "[微笑]", "[奸笑]", "[委屈]", "[哈哈大笑]", "[调皮]", "[愤怒]", "[哭]", "[吻]", "[大兵]", "[晕]", "[礼品]", "[警告]", "[酷]", "[支持]", "[鄙视]", "[困]", "[受伤]",
			"[惊吓]", "[天使]", "[魔鬼]", "[预防]", "[安慰]" };

	public static final boolean DEBUG = false;

	// ------------------------------------------END_POINT------------------------------------------------
	public static String END_POINT = "http://ds.rpc-host.example:8080/DsWebService/JSON-RPC";

	/**
	 * Set to true by the login, loginByEmail, regAndBind, loginByChinateleIOT, loginByOAuth and
	 * four-argument bindSns success handlers in LogicHttpTask.
	 */
	public static boolean isLogin = false;

	/**
	 * Replaced on each successful login and whenever getUserInfo returns data for the uid saved in
	 * preferences.
	 */
	public static UserInfo myUserInfo;

	/**
	 * Taken from the sessionID of the login result in each login success handler.
	 */
	public static String sessionID;

	public static String hostUrl = "10.0.0.172";

	public static int hostPort = 80;

	/**
	 * This and the three media URLs below stay null until a reportClientVersion reply fills them
	 * from ServerInfo.
	 */
	public static String imageDownloadBaseURL;

	public static String imageUploadBaseURL;// 图片上传地址

	/**
	 * Filled from the server's audioUploadBaseURL, so "voice" and "audio" name the same value.
	 */
	public static String voiceUploadBaseURL;

	public static String voiceDownloadBaseURL;

	public static String piaoxinImageUrl;

	public static String piaoxinAudioUrl;

	public static boolean isRun = true;
	public static boolean isBigScreen = false;
	public static boolean isNeedRequestStatics = false;
	public static boolean isLoging = false;

	public static int currentTabIndex = 0;

	public static int currentNewsIndex = -1;

	public static boolean isGoogle = false;

	public static boolean isChangeMap = true;

	public static boolean isShowNoticeContent = false;

	public static ClientEnv clientEnv;

	public static boolean isShowSingleNotice = true;
	public static int currentType = 0;
}
