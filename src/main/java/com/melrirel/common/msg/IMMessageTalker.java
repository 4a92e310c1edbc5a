/*
 * Pairs a from-side and a to-side, each with UID, nickname and avatar URL, with toState, lastTime,
 * the counts imCount and newCount, and the latest IMMessage. toJSON and fromJSON share eleven keys
 * named after the fields, and lastMessage is nested through IMMessage's own JSON methods.
 */
package com.melrirel.common.msg;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class IMMessageTalker implements JSONable, Serializable {
	private static final long serialVersionUID = -8301831773699496801L;
	public Long fromUID;
	public String fromNickName;
	public String fromAvatarURL;
	public Long toUID;
	public String toNickName;
	public String toAvatarURL;
	/**
	 * Only objects created with new and never parsed keep these starting values, since fromJSON
	 * overwrites them.
	 */
	public Integer toState = 1;
	public Long lastTime;
	public Integer imCount = 0;
	public Integer newCount = 0;
	public IMMessage lastMessage;

	public Long getFromUID() {
		return fromUID;
	}

	public void setFromUID(Long fromUID) {
		this.fromUID = fromUID;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getFromAvatarURL() {
		return fromAvatarURL;
	}

	public void setFromAvatarURL(String fromAvatarURL) {
		this.fromAvatarURL = fromAvatarURL;
	}

	public Long getToUID() {
		return toUID;
	}

	public void setToUID(Long toUID) {
		this.toUID = toUID;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getToAvatarURL() {
		return toAvatarURL;
	}

	public void setToAvatarURL(String toAvatarURL) {
		this.toAvatarURL = toAvatarURL;
	}

	public Integer getToState() {
		return toState;
	}

	public void setToState(Integer toState) {
		this.toState = toState;
	}

	public Long getLastTime() {
		return lastTime;
	}

	public void setLastTime(Long lastTime) {
		this.lastTime = lastTime;
	}

	public Integer getImCount() {
		return imCount;
	}

	public void setImCount(Integer imCount) {
		this.imCount = imCount;
	}

	public Integer getNewCount() {
		return newCount;
	}

	public void setNewCount(Integer newCount) {
		this.newCount = newCount;
	}

	public IMMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(IMMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	/**
	 * Builds a new JSONObject from all eleven fields; a null lastMessage is passed to putOpt as
	 * null instead of being converted.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {

		JSONObject rs = new JSONObject();

		rs.putOpt("fromUID", this.fromUID);
		rs.putOpt("toUID", this.toUID);
		rs.putOpt("fromNickName", this.fromNickName);
		rs.putOpt("fromAvatarURL", this.fromAvatarURL);
		rs.putOpt("toNickName", this.toNickName);
		rs.putOpt("toAvatarURL", this.toAvatarURL);
		rs.putOpt("toState", this.toState);
		rs.putOpt("lastTime", this.lastTime);
		rs.putOpt("imCount", this.imCount);
		rs.putOpt("newCount", this.newCount);
		rs.putOpt("lastMessage", this.lastMessage == null ? null
				: this.lastMessage.toJSON());

		return rs;
	}

	/**
	 * Reassigns every field from jo, including the three with initial values, and returns this, so
	 * new IMMessageTalker().fromJSON(jo) gives a filled object.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {

		this.fromUID = JSONUtil.getLong(jo.opt("fromUID"));
		this.fromAvatarURL = (String) JSONUtil
				.getString(jo.opt("fromAvatarURL"));
		this.fromNickName = JSONUtil.getString(jo.opt("fromNickName"));
		// Keys are read in alphabetical order; the order has no effect since each key is read
		// independently.
		this.imCount = JSONUtil.getInteger(jo.opt("imCount"));
		// The nested message is parsed only when "lastMessage" holds a JSON object; otherwise
		// lastMessage becomes null, dropping any earlier value.
		JSONObject im = jo.optJSONObject("lastMessage");
		// IMMessage.fromJSON returns Object, hence the cast; it fills the new IMMessage and
		// returns it.
		this.lastMessage = im == null ? null : (IMMessage) new IMMessage()
				.fromJSON(im);
		this.lastTime = JSONUtil.getLong(jo.opt("lastTime"));
		this.newCount = JSONUtil.getInteger(jo.opt("newCount"));
		this.toAvatarURL = JSONUtil.getString(jo.opt("toAvatarURL"));
		this.toNickName = JSONUtil.getString(jo.opt("toNickName"));
		this.toState = JSONUtil.getInteger(jo.opt("toState"));
		this.toUID = JSONUtil.getLong(jo.opt("toUID"));

		return this;
	}

}
