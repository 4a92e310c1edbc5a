/*
 * A user's group id and custom display name, written to and read from a two-key JSON object;
 * FriendUserInfo nests it under "customizeUserInfo".
 */
package com.melrirel.common.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class CustomizedUserInfo implements JSONable,Serializable{

	private static final long serialVersionUID = -5535023807565589959L;
	public Integer groupID;
	public String customizedName;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// opt does not throw for an absent key, so either key may be left out of the input.
		groupID = JSONUtil.getInteger(jo.opt("groupID"));
		customizedName = JSONUtil.getString(jo.opt("customizedName"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// putOpt drops null fields, so an unset groupID produces no "groupID" key.
		jo.putOpt("groupID", groupID);
		jo.putOpt("customizedName", customizedName);

		return jo;
	}

	public Integer getGroupID() {
		return groupID;
	}

	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}

	public String getCustomizedName() {
		return customizedName;
	}

	public void setCustomizedName(String customizedName) {
		this.customizedName = customizedName;
	}

}
