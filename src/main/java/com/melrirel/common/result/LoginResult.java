/*
 * Carries a login's session id, user profile and UpdateSite behind private fields with getters and
 * setters. Its JSON form holds only the session id and the profile, so updateSite does not pass
 * through toJSON or fromJSON.
 */
package com.melrirel.common.result;

import com.melrirel.common.user.UserInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class LoginResult implements Serializable,JSONable {
	private static final long serialVersionUID = 6488933588930755177L;
	
	private String sessionID;
	private UserInfo userInfo;
	private UpdateSite updateSite;
	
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
	public UpdateSite getUpdateSite() {
		return updateSite;
	}
	public void setUpdateSite(UpdateSite updateSite) {
		this.updateSite = updateSite;
	}
	

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONObject userInfojo=jo.optJSONObject("userInfo");
		this.sessionID=JSONUtil.getString(jo.opt("sessionID"));
		// The profile is decoded only when userInfo is a JSON object and is set to null otherwise;
		// updateSite keeps whatever value it had.
		this.userInfo= userInfojo==null ? null : ((UserInfo)new UserInfo().fromJSON(userInfojo)); 
		return this;
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		jo.put("sessionID", sessionID);
		jo.put("userInfo", this.userInfo==null ? null : this.userInfo.toJSON());
		return jo; 
	}
	

}
