/*
 * Three string fields for a user as seen on a channel, registration date, IMEI code and nickname,
 * that round-trip through a flat JSON object whose keys match the field names.
 */
package com.melrirel.common.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class ChannelUserInfo implements JSONable, Serializable {
	private static final long serialVersionUID = 1L;
	public String regDate;
	public String imeiCode;
	public String nickname;

	@Override
	public JSONObject toJSON() throws JSONException {
		// Null fields are skipped by putOpt, so a fresh instance serializes to an empty object.
		JSONObject jo = new JSONObject();
		jo.putOpt("regDate", regDate);
		jo.putOpt("imeiCode", imeiCode);
		jo.putOpt("nickname", nickname);
		return jo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// Each key is fetched with opt, so a missing key does not throw here.
		regDate=JSONUtil.getString(jo.opt("regDate"));
		imeiCode=JSONUtil.getString(jo.opt("imeiCode"));
		nickname=JSONUtil.getString(jo.opt("nickname"));
		return this;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getImeiCode() {
		return imeiCode;
	}

	public void setImeiCode(String imeiCode) {
		this.imeiCode = imeiCode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String email) {
		this.nickname = email;
	}

}
