/*
 * Holds one user's binding to a social network account: the user and token ids, the network type
 * code, the account id and names, an access token and secret, and creation and update times.
 * toJSON and fromJSON use the field names as keys. toJSON also writes an accessTokenString built
 * from the token and the secret.
 */
package com.melrirel.common.sns;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class PiaoaoSnsToken implements Serializable, JSONable {
	private static final long serialVersionUID = 1480922709192452635L;

	private Long uid;

	private String piaoaoToken;

	private Integer snsType;

	private String snsUID;
	private String snsName;
	private String snsNickname;

	private String accessToken;
	private String accessTokenSecret;
	// Used by json utils only, do not use this field.
	private String accessTokenString;

	/**
	 * Primitive longs, so they default to 0, and toJSON always writes them.
	 */
	private long crtTime;
	private long updTime;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Integer getSnsType() {
		return snsType;
	}

	public void setSnsType(Integer snsType) {
		this.snsType = snsType;
	}

	public String getSnsUID() {
		return snsUID;
	}

	public void setSnsUID(String snsUID) {
		this.snsUID = snsUID;
	}

	public String getSnsName() {
		return snsName;
	}

	public void setSnsName(String snsName) {
		this.snsName = snsName;
	}

	public String getSnsNickname() {
		return snsNickname;
	}

	public void setSnsNickname(String snsNickname) {
		this.snsNickname = snsNickname;
	}

	public String getPiaoaoToken() {
		return piaoaoToken;
	}

	public void setPiaoaoToken(String piaoaoToken) {
		this.piaoaoToken = piaoaoToken;
	}

	/**
	 * Formats the two token fields as query-style pairs. With token abc and secret xyz it returns
	 * access_token=abc&access_token_secret=xyz, and a null field appears as the text null.
	 */
	public String getAccessTokenString() {
		return String.format("access_token=%1$s&access_token_secret=%2$s",
				this.getAccessToken(), this.getAccessTokenSecret());
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	public long getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(long crtTime) {
		this.crtTime = crtTime;
	}

	public long getUpdTime() {
		return updTime;
	}

	public void setUpdTime(long updTime) {
		this.updTime = updTime;
	}

	/**
	 * Every key goes through putOpt, so null object fields are left out. The two times and the
	 * composed accessTokenString are never null, so they are always present.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("uid", this.uid);
		jo.putOpt("piaoaoToken", this.piaoaoToken);
		jo.putOpt("snsType", this.snsType);
		jo.putOpt("snsUID", this.snsUID);
		jo.putOpt("snsName", this.snsName);
		jo.putOpt("snsNickname", this.snsNickname);
		jo.putOpt("accessTokenString", this.getAccessTokenString());
		jo.putOpt("accessToken", this.accessToken);
		jo.putOpt("accessTokenSecret", this.accessTokenSecret);
		jo.putOpt("crtTime", this.crtTime);
		jo.putOpt("updTime", this.updTime);

		return jo;
	}

	/**
	 * Reads every key with opt, so an absent key reaches JSONUtil as null; returns this instance.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.uid = JSONUtil.getLong(jo.opt("uid"));
		this.piaoaoToken = JSONUtil.getString(jo.opt("piaoaoToken"));
		this.snsType = JSONUtil.getInteger(jo.opt("snsType"));
		this.snsUID = JSONUtil.getString(jo.opt("snsUID"));
		this.snsName = JSONUtil.getString(jo.opt("snsName"));
		this.snsNickname = JSONUtil.getString(jo.opt("snsNickname"));

		this.accessTokenString = JSONUtil.getString(jo
				.opt("accessTokenString"));
		this.accessToken = JSONUtil.getString(jo.opt("accessToken"));
		this.accessTokenSecret = JSONUtil.getString(jo
				.opt("accessTokenSecret"));
		this.crtTime = JSONUtil.getLong(jo.opt("crtTime"));
		this.updTime = JSONUtil.getLong(jo.opt("updTime"));
		return this;
	}


}
