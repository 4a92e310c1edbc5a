/*
 * Extends UserInfo with an optional nested CustomizedUserInfo, parsed and written alongside
 * everything the parent handles.
 */
package com.melrirel.common.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendUserInfo extends UserInfo implements Serializable {

	private static final long serialVersionUID = -4011638671321640175L;

	public CustomizedUserInfo customizeUserInfo;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONObject customizeUserInfojo = jo.optJSONObject("customizeUserInfo");
		// The nested object is parsed first; the parent then fills its own fields and returns
		// this, so the returned object is this same instance.
		customizeUserInfo = customizeUserInfojo == null ? null
				: (CustomizedUserInfo) new CustomizedUserInfo()
						.fromJSON(customizeUserInfojo);
		return super.fromJSON(jo);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Building on the parent's object keeps its keys, including "javaClass", which holds this
		// subclass's name because getClass is resolved at run time.
		JSONObject jo = super.toJSON();
		jo.putOpt("customizeUserInfo",
				customizeUserInfo == null ? null : customizeUserInfo.toJSON());
		return jo;
	}

	public CustomizedUserInfo getCustomizeUserInfo() {
		return customizeUserInfo;
	}

	public void setCustomizeUserInfo(CustomizedUserInfo customizeUserInfo) {
		this.customizeUserInfo = customizeUserInfo;
	}
}
