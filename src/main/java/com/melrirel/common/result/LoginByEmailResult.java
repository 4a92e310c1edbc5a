/*
 * Carries the session id and user profile returned by an email login and converts them to and from
 * JSON. The profile is handled by UserInfo's own methods.
 */
package com.melrirel.common.result;

import com.melrirel.common.user.UserInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class LoginByEmailResult implements JSONable,Serializable{
	private static final long serialVersionUID = 2023881314179011590L;
	public String sessionID;
	public UserInfo userInfo;
	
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
		JSONObject userInfojo=jo.optJSONObject("userInfo");
		this.sessionID=JSONUtil.getString(jo.opt("sessionID"));
		// A fresh UserInfo is built only when userInfo holds a JSON object; otherwise the field
		// becomes null.
		this.userInfo= userInfojo==null ? null : ((UserInfo)new UserInfo().fromJSON(userInfojo));
		return this;
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		// put with a null value removes the key, so a null session id or profile is simply absent
		// from the output.
		jo.put("sessionID", sessionID);
		jo.put("userInfo", this.userInfo==null ? null : this.userInfo.toJSON());
		return jo; 
	}
	

	
}
