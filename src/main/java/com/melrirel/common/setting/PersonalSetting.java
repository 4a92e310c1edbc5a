/*
 * Holds one user's profile visibility values and client system options as public int fields,
 * mirrored by getters and setters, and converts them to and from a flat JSON object with one key
 * per field. The constructor fills every field except userID through resetDefaults, which runs the
 * personal reset and then the system reset, so a fresh instance has values before fromJSON runs.
 * fromJSON and toJSON both use the field names as keys.
 */
package com.melrirel.common.setting;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class PersonalSetting implements JSONable, Serializable{
	private static final long serialVersionUID = 169307508698967927L;
	
	/**
	 * Boxed so it can stay null; neither reset touches it, so a new instance has a null userID
	 * until it is set or read from JSON.
	 */
	public Long userID;
	
	public int birthdayVisibility;
	public int homePlaceVisibility;
	public int livingPlaceVisibility;
	public int studyExperienceVisibility;
	public int workExperienceVisibility;
	public int qqVisibility;
	public int msnVisibility;
	public int mobilePhoneVisibility;
	
	public int bandwidthMode;
	public int systemReminderType;
	public int imMessagePermission;
	
	public int pushType;
	
	public boolean autoLogin;
	
	public PersonalSetting() {
		resetDefaults();
	}
	
	/**
	 * Overwrites fields in order and returns this instance. The visibility fields, the three
	 * system ints and autoLogin are read with getInt or getBoolean, which throw JSONException when
	 * a key is missing, and fields assigned before the throw keep their new values. pushType alone
	 * is read with optInt, so JSON without that key still parses and pushType becomes 0.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		userID = JSONUtil.getLong(jo.opt("userID"));
		birthdayVisibility = jo.getInt("birthdayVisibility");
		homePlaceVisibility = jo.getInt("homePlaceVisibility");
		livingPlaceVisibility = jo.getInt("livingPlaceVisibility");
		studyExperienceVisibility = jo
				.getInt("studyExperienceVisibility");
		workExperienceVisibility = jo.getInt("workExperienceVisibility");
		qqVisibility = jo.getInt("qqVisibility");
		msnVisibility = jo.getInt("msnVisibility");
		mobilePhoneVisibility = jo.getInt("mobilePhoneVisibility");
		
		bandwidthMode = jo.getInt("bandwidthMode");
		systemReminderType = jo.getInt("systemReminderType");
		imMessagePermission = jo.getInt("imMessagePermission");
		
		autoLogin = jo.getBoolean("autoLogin");
		pushType = jo.optInt("pushType");
		
		return this;
	}

	/**
	 * Writes every field, pushType included, under its own name, so the output carries every key
	 * that fromJSON requires.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("userID", userID);
		jo.put("birthdayVisibility", birthdayVisibility);
		jo.put("homePlaceVisibility", homePlaceVisibility);
		jo.put("livingPlaceVisibility", livingPlaceVisibility);
		jo.put("studyExperienceVisibility", studyExperienceVisibility);
		jo.put("workExperienceVisibility", workExperienceVisibility);
		jo.put("qqVisibility", qqVisibility);
		jo.put("msnVisibility", msnVisibility);
		jo.put("mobilePhoneVisibility", mobilePhoneVisibility);
		
		jo.put("bandwidthMode", bandwidthMode);
		jo.put("systemReminderType", systemReminderType);
		jo.put("imMessagePermission", imMessagePermission);
		
		jo.put("autoLogin", autoLogin);
		jo.put("pushType", pushType);
		
		return jo;
	}
	
	public void resetDefaults(){
		resetPersonalSetting();
		resetSystemSetting();
	}

	/**
	 * Changes only the eight visibility fields. The mobile phone field gets 0x20 and the other
	 * seven get 0x3F.
	 */
	public void resetPersonalSetting(){
		this.birthdayVisibility = 0x3F;
		this.homePlaceVisibility = 0x3F;
		this.livingPlaceVisibility = 0x3F;
		this.studyExperienceVisibility = 0x3F;
		this.workExperienceVisibility = 0x3F;
		this.qqVisibility = 0x3F;
		this.msnVisibility = 0x3F;
		this.mobilePhoneVisibility = 0x20;
	}
	
	/**
	 * Changes only the five system fields. The pushType value 0 equals PushType.PUSH_ON, and
	 * userID is left as it is.
	 */
	public void resetSystemSetting(){
		this.bandwidthMode=0;
		this.systemReminderType = 0;
		this.imMessagePermission = 2;
		this.pushType=0;
		this.autoLogin = false;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public int getBirthdayVisibility() {
		return birthdayVisibility;
	}

	public void setBirthdayVisibility(int birthdayVisibility) {
		this.birthdayVisibility = birthdayVisibility;
	}

	public int getHomePlaceVisibility() {
		return homePlaceVisibility;
	}

	public void setHomePlaceVisibility(int homePlaceVisibility) {
		this.homePlaceVisibility = homePlaceVisibility;
	}

	public int getLivingPlaceVisibility() {
		return livingPlaceVisibility;
	}

	public void setLivingPlaceVisibility(int livingPlaceVisibility) {
		this.livingPlaceVisibility = livingPlaceVisibility;
	}

	public int getStudyExperienceVisibility() {
		return studyExperienceVisibility;
	}

	public void setStudyExperienceVisibility(int studyExperienceVisibility) {
		this.studyExperienceVisibility = studyExperienceVisibility;
	}

	public int getWorkExperienceVisibility() {
		return workExperienceVisibility;
	}

	public void setWorkExperienceVisibility(int workExperienceVisibility) {
		this.workExperienceVisibility = workExperienceVisibility;
	}

	public int getQqVisibility() {
		return qqVisibility;
	}

	public void setQqVisibility(int qqVisibility) {
		this.qqVisibility = qqVisibility;
	}

	public int getMsnVisibility() {
		return msnVisibility;
	}

	public void setMsnVisibility(int msnVisibility) {
		this.msnVisibility = msnVisibility;
	}

	public int getMobilePhoneVisibility() {
		return mobilePhoneVisibility;
	}

	public void setMobilePhoneVisibility(int mobilePhoneVisibility) {
		this.mobilePhoneVisibility = mobilePhoneVisibility;
	}

	public int getBandwidthMode() {
		return bandwidthMode;
	}

	public void setBandwidthMode(int bandwidthMode) {
		this.bandwidthMode = bandwidthMode;
	}

	public int getSystemReminderType() {
		return systemReminderType;
	}

	public void setSystemReminderType(int systemReminderType) {
		this.systemReminderType = systemReminderType;
	}

	public int getImMessagePermission() {
		return imMessagePermission;
	}

	public void setImMessagePermission(int imMessagePermition) {
		this.imMessagePermission = imMessagePermition;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

}
