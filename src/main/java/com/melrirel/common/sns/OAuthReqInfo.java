/*
 * Carries a token, a social network type code and an authorize URL, and converts them to and from
 * a JSON object that uses the field names as keys.
 */
package com.melrirel.common.sns;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class OAuthReqInfo implements Serializable,JSONable{
	private static final long serialVersionUID = 169307508698967918L;
	
	public String piaoaoToken;
	
	public Integer snsType;

	public String authorizeUrl;
	
	public String getPiaoaoToken() {
		return piaoaoToken;
	}

	
	public Integer getSnsType() {
		return snsType;
	}

	public void setSnsType(Integer snsType) {
		this.snsType = snsType;
	}

	public void setPiaoaoToken(String piaoaoToken) {
		this.piaoaoToken = piaoaoToken;
	}

	public String getAuthorizeUrl() {
		return authorizeUrl;
	}

	public void setAuthorizeUrl(String authorizeUrl) {
		this.authorizeUrl = authorizeUrl;
	}

	/**
	 * snsType is written with put, while the two strings use putOpt, so null strings are left out
	 * of the output.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("snsType", this.snsType);
		jo.putOpt("piaoaoToken", this.piaoaoToken);
		jo.putOpt("authorizeUrl",this.authorizeUrl);
		return jo;
	}

	/**
	 * Reads each key with opt, so an absent key reaches JSONUtil as null instead of throwing;
	 * returns this instance.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.snsType = JSONUtil.getInteger(jo.opt("snsType"));
		this.piaoaoToken = JSONUtil.getString(jo.opt("piaoaoToken"));
		this.authorizeUrl=JSONUtil.getString(jo.opt("authorizeUrl"));
		return this;
	}

}
