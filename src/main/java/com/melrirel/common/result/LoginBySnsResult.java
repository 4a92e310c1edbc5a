/*
 * Carries the outcome of an SNS login: an error code, an auth token string, a binding key, a
 * session id and the user's profile. These are converted to and from JSON under keys that match
 * the field names. The profile goes through UserInfo's own methods, and the other fields are
 * copied directly.
 */
package com.melrirel.common.result;

import com.melrirel.common.user.UserInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class LoginBySnsResult implements JSONable, Serializable {

	private static final long serialVersionUID = 2023881314179011590L;

	/**
	 * 公共错误码
	 */
	public int errorCode;
	
	public String authTokenStr;
	
	public String bindingKey;

	public String sessionID;

	public UserInfo userInfo;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getAuthTokenStr() {
		return authTokenStr;
	}

	public void setAuthTokenStr(String authToken) {
		this.authTokenStr = authToken;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONObject userInfojo = jo.optJSONObject("userInfo");
		// errorCode is the only required key. getInt throws JSONException when it is missing or
		// not numeric, so a response without it cannot be decoded.
		this.errorCode = jo.getInt("errorCode");
		this.authTokenStr = JSONUtil.getString(jo.opt("authTokenStr"));
		this.sessionID = JSONUtil.getString(jo.opt("sessionID"));
		this.userInfo = userInfojo == null ? null : ((UserInfo) new UserInfo().fromJSON(userInfojo));
		this.bindingKey = JSONUtil.getString(jo.opt("bindingKey"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// errorCode is a primitive, so it is always written, as 0 when never set. The other puts
		// drop their key when the value is null.
		jo.put("errorCode", this.errorCode);
		jo.put("authTokenStr", this.authTokenStr);
		jo.put("sessionID", this.sessionID);
		jo.put("userInfo", this.userInfo == null ? null : this.userInfo.toJSON());
		jo.put("bindingKey", this.bindingKey);
		return jo; 
	}

	public void setBindingKey(String bindingKey) {
		this.bindingKey = bindingKey;
	}

	public String getBindingKey() {
		return bindingKey;
	}

}
