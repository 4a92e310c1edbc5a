/*
 * Carries what an OAuth login hands back: a session id, the user's UserInfo and a PiaoaoSnsToken.
 * Both nested objects are converted through their own fromJSON and toJSON. The three-argument
 * constructor fills all fields at once, while the no-argument one leaves them null for setters or
 * fromJSON to fill later.
 */
package com.melrirel.common.result;

import com.melrirel.common.sns.PiaoaoSnsToken;
import com.melrirel.common.user.UserInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * OAuth 登录返回的一些信息.
 * 
 */
public class LoginByOAuthResult implements Serializable, JSONable {

	private static final long serialVersionUID = -4275122571192817430L;
	
	public String sessionID;
	public UserInfo userInfo;
	public PiaoaoSnsToken piaoaoSnsToken;
	
	public LoginByOAuthResult() {
	}

	public LoginByOAuthResult(String sessionID, UserInfo userInfo, PiaoaoSnsToken piaoTokenExts) {
		this.sessionID = sessionID;
		this.userInfo = userInfo;
		this.piaoaoSnsToken = piaoTokenExts;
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
		JSONObject userInfojo=jo.optJSONObject("userInfo");
		// This local has the same name as the field and shadows it for the rest of the method,
		// which is why the field is assigned through this.
		JSONObject piaoaoSnsToken=jo.optJSONObject("piaoaoSnsToken");
		this.sessionID=JSONUtil.getString(jo.opt("sessionID"));
		this.userInfo= userInfojo==null ? null : ((UserInfo)new UserInfo().fromJSON(userInfojo)); 
		this.piaoaoSnsToken = piaoaoSnsToken != null ? ((PiaoaoSnsToken) new PiaoaoSnsToken().fromJSON(piaoaoSnsToken)) : null;
		return this;
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		jo.put("sessionID", sessionID);
		jo.put("userInfo", this.userInfo==null ? null : this.userInfo.toJSON());
		// Here piaoaoSnsToken refers to the field, and a null value makes put drop the key.
		jo.put("piaoaoSnsToken", piaoaoSnsToken != null ? piaoaoSnsToken.toJSON() : null);
		return jo; 
	}

}
