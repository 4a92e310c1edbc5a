/*
 * Stores and reads app settings in Android SharedPreferences, spread over three kinds of files. A
 * shared "LoginData" file holds login fields, the session id, server addresses, the version and
 * the push type. A per-user file is named from a prefix plus the logged-in uid, and one
 * "Weibo_<type>" file is kept per bound SNS account. All methods share one static
 * SharedPreferences field, and many of them reassign it to the file they need before reading or
 * writing. Methods that do not reassign it use whichever file the previous call left selected,
 * which is why getInstance re-points it at the per-user file whenever GlobalField.myUserInfo is
 * set.
 */
package com.torriren.logic.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.melrirel.common.geo.Point;
import com.melrirel.common.sns.PiaoaoSnsToken;

/**
 * Singleton reached through getInstance. The same key can exist in several files: UID is written
 * to the current file by saveUserId and to LoginData by saveMyUid.
 */
public class PiaoaoPreferenceManager {
	private static final String LOOK_PIAOTU_PROMPT = "look_piaotu_prompt";
	private static final String LOOK_BIG_PHOTO = "look_big_photo";
	private static final String PUBLISH_PHOTO_PROMPT = "publish_photo_prompt";
	/**
	 * Prefix of the per-user file name; a uid of 1001 gives the file "piaoao_preference_1001".
	 */
	private static final String PREFERENCE_NAME = "piaoao_preference_";	
	private static final String SETTING_BANDWIDTH = "setting_bandwidth";
	private static final String SETTING_ALERT_TYPE = "setting_alert_type";
	private static final String SETTING_IM = "setting_im";
	private static final String SETTING_AUTO_LOGIN = "setting_auto_login";
	
	private static final String LAST_LATITUDE = "last_latitude";
	private static final String LAST_LONGITUDE = "last_longitude";
	
	private static final String IMAGE_DOWNLOAD_URL = "image_download_url";
	private static final String IMAGE_UPLOAD_URL = "image_upload_url";
	private static final String VOICE_UPLOAD_URL = "voice_upload_url";
	private static final String VOICE_DOWNLOAD_URL = "voice_download_url";
	private static final String SERVER_IP = "server_ip";
	private static final String UID = "UID";
	private static final String WEIBO_UID = "WEIBO_UID";
	private static final String SERVER_URL = "server_url";
	private static final String ANNOUNCE_ID = "announce_id";
	private static final String SESSIONID = "sessionid";
	private static final String SHOW_PROMPT_MESSAGE = "show_prompt_message";
	
	private static final String SETTING_LIVING_PLACE = "setting_living_place";
	private static final String SETTING_HOMETOWN = "setting_hometown";
	private static final String SETTING_BIRTHDAY = "setting_birthday";
	private static final String SETTING_WORK_EXP = "setting_work_exp";
	private static final String SETTING_STUDY_EXP = "setting_study_exp";
	private static final String SETTING_CELL_PHONE = "setting_cell_phone";
	private static final String SETTING_QQ = "setting_qq";
	private static final String SETTING_MSN = "setting_msn";
	
	private static final String MAP_LATITUDE = "map_latitude";
	private static final String MAP_LONGITUDE = "map_longitude";
	
	private static final String MAP_ZOOM_LEVEL = "map_zoom_level";
	private static final String LOGIN_PIAOAO_EMAIL = "login_piaoao_email";
	private static final String LOGIN_PIAOAO_PASSWORD = "login_piaoao_password";
	private static final String LOGIN_PIAOAO_REMEMBER_PWD = "login_piaoao_remember_pwd";
	private static final String SYSTEM_REMCOMMEND = "system_recommend";
	private static final String CURRENT_VERSION = "current_version";
	private static final String LAST_TAB = "last_tab";
	
	private static final String LAST_CIRCLE_INDEX = "last_circle_index";
	
	private static final String SNS_TYPE = "sns_type";
	private static final String SNS_UID = "sns_uid";
	private static final String SNS_NICK_NAME = "sns_nick_name";
	private static final String SNS_NAME = "sns_name";
	private static final String PIAOAO_TOKEN = "piaoao_token";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ACCESS_TOKEN_SECRET = "access_token_secret";
	
	private static final String CLEAR_DATE = "clear_date";
	
	private static final String SHORTCUT_CREATE = "shortcut_create";
	private static final String UPDATE="update";
	private static final String NEWS_LAST_SELECTED="news_last_selected";
	private static final String PIAOXIN_LAST_SELECTED="piaoxin_last_selected";
	
	private static final String PUBLISH_PHOTO_LEVEL="publish_photo_level";
	
	private static final String PUSH_TYPE="PUSH_TYPE";
	
	/**
	 * Created lazily on the first getInstance call and then reused for every later call.
	 */
	private static PiaoaoPreferenceManager instance;
	/**
	 * Static and shared by every call, so reassigning it in one method changes which file later
	 * methods without their own reassignment read and write.
	 */
	private static SharedPreferences piaoaoPrefereces;
	
	/**
	 * Returns the single instance. On every call, not only the first, it re-selects the per-user
	 * file when a user is logged in; with no user it leaves the field on whatever file was last
	 * selected.
	 */
	public static PiaoaoPreferenceManager getInstance() {
		if (null == instance) {
			instance = new PiaoaoPreferenceManager();
			
		}
		if(GlobalField.myUserInfo != null)
			piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext().getSharedPreferences(PiaoaoPreferenceManager.PREFERENCE_NAME + GlobalField.myUserInfo.uid, Context.MODE_PRIVATE);
		return instance;
	}
	
	/**
	 * Picks the starting file: LoginData when no user is known yet, otherwise the per-user file
	 * for that uid.
	 */
	private PiaoaoPreferenceManager() {
		if(null == GlobalField.myUserInfo) {
			piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		} else {
			long myUid = GlobalField.myUserInfo.uid;
			piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences(PiaoaoPreferenceManager.PREFERENCE_NAME + myUid, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * 保存sns帐号信息
	 * @param snsToken sns帐号信息
	 */
	public void saveSnsParams(PiaoaoSnsToken snsToken) {
		// Switches the shared field to this SNS type's own file, so each SNS type keeps a separate
		// set of the same keys; the field stays on that file after the method returns.
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("Weibo_" + snsToken.getSnsType(), Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putInt(SNS_TYPE, snsToken.getSnsType());
		editor.putString(SNS_UID, snsToken.getSnsUID());
		editor.putString(SNS_NICK_NAME, snsToken.getSnsNickname());
		editor.putString(SNS_NAME, snsToken.getSnsName());
		editor.putString(PIAOAO_TOKEN, snsToken.getPiaoaoToken());
		editor.putString(ACCESS_TOKEN, snsToken.getAccessToken());
		editor.putString(ACCESS_TOKEN_SECRET, snsToken.getAccessTokenSecret());
		editor.commit();
	}
	
	/**
	 * 获得sns帐号信息
	 * @param snsType 微博类型
	 * @return 保存的sns帐号信息
	 */
	public PiaoaoSnsToken getSnsParams(int snsType) {
		// Reads the same per-type file that saveSnsParams writes. Every string falls back to ""
		// when absent, so an unbound type yields a token with only its type set.
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("Weibo_" + snsType, Context.MODE_PRIVATE);
		PiaoaoSnsToken snsToken = new PiaoaoSnsToken();
		snsToken.setSnsType(snsType);
		snsToken.setSnsName(piaoaoPrefereces.getString(SNS_NAME, ""));
		snsToken.setSnsNickname(piaoaoPrefereces.getString(SNS_NICK_NAME, ""));
		snsToken.setPiaoaoToken(piaoaoPrefereces.getString(PIAOAO_TOKEN, ""));
		snsToken.setAccessToken(piaoaoPrefereces.getString(ACCESS_TOKEN, ""));
		snsToken.setAccessTokenSecret(piaoaoPrefereces.getString(ACCESS_TOKEN_SECRET, ""));
		snsToken.setSnsUID(piaoaoPrefereces.getString(SNS_UID, ""));
		return snsToken;
	}
	
	/**
	 * 移除sns帐号信息
	 */
	public void removeSnsParams(int snsType) {
		// clear removes every key in this SNS type's file, which makes hasBindSns return false for
		// that type afterwards.
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("Weibo_" + snsType, Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 是否已经绑定某微薄
	 * @param snsType 微博类型
	 */
	public boolean hasBindSns(int snsType) {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("Weibo_" + snsType, Context.MODE_PRIVATE);
		// Binding is judged only by a non-empty SNS uid, so a file holding other fields but no uid
		// counts as unbound.
		return !piaoaoPrefereces.getString(SNS_UID, "").equals("");
	}
	
	/**
	 * Writes UID into whatever file is currently selected, unlike saveMyUid, which always targets
	 * LoginData.
	 */
	public void saveUserId(long uid) {
		Editor editor = piaoaoPrefereces.edit();
		editor.putLong(UID, uid);
		editor.commit();
	}
	public long getUid() {
		// Returns -1 when the current file has no uid; getMyUid uses 1 as its default instead.
		return piaoaoPrefereces.getLong(UID, -1);
	}
	/**
	 * Stays false until putUpdate stores true in the current file; no method here sets it back to
	 * false.
	 */
	public boolean getUpdate(){
		return piaoaoPrefereces.getBoolean(UPDATE, false);
	}
	
	
	public void putUpdate(){
		Editor editor = piaoaoPrefereces.edit();
		editor.putBoolean(UPDATE, true);
		editor.commit();
	}
		
	/**
	 * Reads an int from the current file and returns 0 when it is absent.
	 */
	public int getPermitLevel(){
		return piaoaoPrefereces.getInt(PUBLISH_PHOTO_LEVEL, 0);
	}
	
	/**
	 * 保存当前登录帐号信息
	 */
	public void savePiaoaoLoginParams(String email,String pw,boolean isRember,boolean isAuto) {
		// Login fields always go to LoginData, whichever user is logged in.
		piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putString(LOGIN_PIAOAO_EMAIL, email);
		editor.putString(LOGIN_PIAOAO_PASSWORD, pw);
		editor.putBoolean(LOGIN_PIAOAO_REMEMBER_PWD,isRember);
		editor.putBoolean(SETTING_AUTO_LOGIN, isAuto);
		editor.commit();
	}
	
	/**
	 * 获得保存的登录信息
	 * @return [0]为邮箱，[1]为密码，[2]为是否记住密码，[3]为是否自动登录
	 */
	public String[] getPiaoaoLoginParams() {
		// Booleans are turned into the strings "true" or "false", so callers must parse indexes 2
		// and 3. With nothing saved, the result is {"", "", "false", "false"}.
		piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return new String[] {piaoaoPrefereces.getString(LOGIN_PIAOAO_EMAIL, ""),
				piaoaoPrefereces.getString(LOGIN_PIAOAO_PASSWORD, ""),
				Boolean.toString(piaoaoPrefereces.getBoolean(LOGIN_PIAOAO_REMEMBER_PWD, false)),
				Boolean.toString(piaoaoPrefereces.getBoolean(SETTING_AUTO_LOGIN, false))};
	}
	/**
	 * 获得是否自动登录
	 */
	public boolean getPiaoaoIsAutoLogin() {
		piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getBoolean(SETTING_AUTO_LOGIN, false);
	}
	
	/**
	 * Writes the flag to LoginData, the same key that savePiaoaoLoginParams sets.
	 */
	public void savePiaoaoIsAutoLogin(boolean isAuto) {
		piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor edit = piaoaoPrefereces.edit();
		edit.putBoolean(SETTING_AUTO_LOGIN, isAuto);
		edit.commit();

		// After the write, restores the per-user file when a user is known; without a user, the
		// field stays on LoginData.
		if(GlobalField.myUserInfo != null)
			piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext().getSharedPreferences(PiaoaoPreferenceManager.PREFERENCE_NAME + GlobalField.myUserInfo.uid, Context.MODE_PRIVATE);

	}

	/**
	 * 获得是否记住密码
	 */
	public boolean getPiaoaoIsRemberLoginPw() {
		piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		// Defaults to true, while getPiaoaoLoginParams reports the same key as "false" when it is
		// absent, so the two disagree before the first save.
		return piaoaoPrefereces.getBoolean(LOGIN_PIAOAO_REMEMBER_PWD, true);
	}
	
	
	/**
	 * Returns latitude then longitude as stored integers; {-1, -1} means no location was saved in
	 * the current file.
	 */
	public int[] getLastLocationParams() {
		return new int[]{piaoaoPrefereces.getInt(LAST_LATITUDE, -1), piaoaoPrefereces.getInt(LAST_LONGITUDE, -1)};
	}
	
	/**
	 * Stores the point's E6 integer fields unchanged, matching the ints that getLastLocationParams
	 * returns.
	 */
	public void saveLocation(Point point){
		Editor editor = piaoaoPrefereces.edit();
		editor.putInt(LAST_LATITUDE, point.latitudeE6);
		editor.putInt(LAST_LONGITUDE, point.longitudeE6);
		editor.commit();
	}
	
	/**
	 * Writes to the current file, so the saved index follows whichever file is selected at call
	 * time.
	 */
	public void saveNewsSelected(int index){
		Editor editor = piaoaoPrefereces.edit();
		editor.putInt(NEWS_LAST_SELECTED, index);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no selection was saved.
	 */
	public int getNewsSelected(){
		return piaoaoPrefereces.getInt(NEWS_LAST_SELECTED, 0);
	}	
	/**
	 * 修改保存的登录密码
	 * @param newPw
	 */
	public void changePiaoaoLoginPw(String newPw) {
		// Only the password changes; the email and the remember and auto-login flags keep their
		// stored values.
		piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext().getSharedPreferences("LoginData", Context.MODE_PRIVATE);

		Editor editor = piaoaoPrefereces.edit();		
		editor.putString(LOGIN_PIAOAO_PASSWORD, newPw);
		editor.commit();
	}
	
	/**
	 * Reads from the current file and returns false by default.
	 */
	public boolean getSystemRecommend() {
		return piaoaoPrefereces.getBoolean(SYSTEM_REMCOMMEND, false);
	}
	
	public void saveSystemRecommend(boolean recommend) {
		Editor editor = piaoaoPrefereces.edit();
		editor.putBoolean(SYSTEM_REMCOMMEND, recommend);
		editor.commit();
	}
	
	/**
	 * The three ints go to the currently selected file and are committed before
	 * savePiaoaoIsAutoLogin switches to LoginData. isAuto is therefore stored in LoginData, not
	 * next to the other settings.
	 */
	public void saveSystemSetting(int bandwidth, int alertType, int setIm, boolean isAuto) {
		Editor editor = piaoaoPrefereces.edit();
		editor.putInt(SETTING_BANDWIDTH, bandwidth);
		editor.putInt(SETTING_ALERT_TYPE, alertType);
		editor.putInt(SETTING_IM, setIm);	
		editor.commit();
		// When a user is logged in, this call leaves the field on the per-user file; otherwise it
		// leaves it on LoginData.
		savePiaoaoIsAutoLogin(isAuto);
	}
	
	
	/**
	 * Writes to the current file, so the tab is kept per user only while the per-user file is
	 * selected.
	 */
	public void saveLastTab(int tab) {
		Editor editor = piaoaoPrefereces.edit();
		editor.putInt(LAST_TAB, tab);
		editor.commit();
	}
	
	/**
	 * Returns -1 when no tab has been saved yet.
	 */
	public int getLastTab() {
		return piaoaoPrefereces.getInt(LAST_TAB, -1);
	}
	
	/**
	 * The session id is kept in LoginData and reads as "" when never saved or after
	 * clearSessionID.
	 */
	public String getSessionID(){
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(SESSIONID, "");
	}
	
	/**
	 * Stores whatever value GlobalField.sessionID holds at call time; nothing is passed in.
	 */
	public void saveSessionID(){
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putString(SESSIONID, GlobalField.sessionID);
		editor.commit();
	}
	
	/**
	 * remove drops only the session key and leaves the other LoginData entries.
	 */
	public void clearSessionID(){
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.remove(SESSIONID);
		editor.commit();
	}
	
	/*
	 * 保存文件服务器地址配置信息
	 */

	public String getImageDownloadUrl() {
		// The server-address methods below all follow one pattern. Each getter and setter first
		// selects LoginData, and each getter returns "" when its address was never saved.
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(IMAGE_DOWNLOAD_URL, "");
	}
	
	public void saveImageDownloadUrl(String imageDownloadUrl) {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putString(IMAGE_DOWNLOAD_URL, imageDownloadUrl);
		editor.commit();
	}
	
	public String getImageUploadUrl() {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(IMAGE_UPLOAD_URL, "");
	}
	
	public void saveImageUploadUrl(String imageUploadUrl) {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putString(IMAGE_UPLOAD_URL, imageUploadUrl);
		editor.commit();
	}
	
	public String getVoiceUploadUrl() {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(VOICE_UPLOAD_URL, "");
	}
	
	public void saveVoiceUploadUrl(String voiceUploadUrl) {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putString(VOICE_UPLOAD_URL, voiceUploadUrl);
		editor.commit();
	}
	
	public String getVoiceDownloadUrl() {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(VOICE_DOWNLOAD_URL, "");
	}
	
	public void saveVoiceDownloadUrl(String voiceDownloadUrl) {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putString(VOICE_DOWNLOAD_URL, voiceDownloadUrl);
		editor.commit();
	}
	
	public String getServerIp() {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(SERVER_IP, "");
	}
	
	public void saveServerIp(String serverIp) {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putString(SERVER_IP, serverIp);
		editor.commit();
	}
	
	public long getMyUid() {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		// Reads UID from LoginData with a default of 1, not -1 as in getUid.
		return piaoaoPrefereces.getLong(UID, 1);
	}
	
	/**
	 * Returns "" until saveCurrentVersion has run once.
	 */
	public String getCurrentVersion() {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(CURRENT_VERSION, "");
	}
	
	public void saveCurrentVersion() {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		// The stored value comes from the app's string resource, not from a parameter.
		editor.putString(CURRENT_VERSION, PiaoaoApplication.globalContext.getResources().getString(R.string.version));
		editor.commit();
	}
	
	/**
	 * Writes the same UID key as saveUserId, but always in LoginData, where getMyUid reads it.
	 */
	public void saveMyUid(long uid) {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putLong(UID, uid);
		editor.commit();
	}
	
	/**
	 * Stored under WEIBO_UID in LoginData, separate from the per-type SNS files written by
	 * saveSnsParams.
	 */
	public void saveMySnsUid(long uid) {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putLong(WEIBO_UID, uid);
		editor.commit();
	}
	
	/**
	 * Uses the current file; getLastCircleIndex returns -1 until a value is saved there.
	 */
	public void saveLastCircleIndex(int lastCircleIndex){
		Editor editor = piaoaoPrefereces.edit();
		editor.putInt(LAST_CIRCLE_INDEX, lastCircleIndex);
		editor.commit();
	}
	
	public int getLastCircleIndex(){
		return piaoaoPrefereces.getInt(LAST_CIRCLE_INDEX, -1);
	}
	
	/**
	 * The push type is kept in LoginData, whose name has no uid in it, so one value serves every
	 * user on the device.
	 */
	public void saveLastPersonPushSetting(int pushType) {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		Editor editor = piaoaoPrefereces.edit();
		editor.putInt(PUSH_TYPE, pushType);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no push type was saved.
	 */
	public int getLastPersonPushType() {
		piaoaoPrefereces = PiaoaoApplication.globalContext.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getInt(PUSH_TYPE, 0);
	}
}
