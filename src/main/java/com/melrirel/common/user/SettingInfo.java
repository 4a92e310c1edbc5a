/*
 * Eight on/off privacy and messaging switches for a user, with defaults applied in the constructor
 * and a JSON form that carries every switch under its field name. toJSON always writes all eight
 * keys and fromJSON requires all eight, so a partial settings object cannot be read. Default can
 * also be called later to reset an existing instance.
 */
package com.melrirel.common.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

public class SettingInfo implements JSONable,Serializable {
	private static final long serialVersionUID = -2294963893156761937L;
	
	/**
	 * The boolean fields have no initializers, so the values Default sets here survive
	 * construction. A new instance therefore starts with every blocking switch off, the phone
	 * shown to friends only, and the position shown to strangers, friends and the server.
	 */
	public SettingInfo(){
		Default();
	}

	/**
	 * 不接收陌生人的message
	 */
	public boolean blockStrangerMsg;
	/**
	 * 不被搜到
	 */
	public boolean blockSearch;
	/**
	 * 将地址同步给陌生人
	 */
	public boolean exposePosToStranger;
	/**
	 * 将地址同步给朋友
	 */
	public boolean exposePosToFriend;
	/**
	 * 将地址同步给服务器
	 */
	public boolean exposePosToServer;

	/**
	 * 不接收洒酒
	 */
	public boolean blockShout;

	/**
	 * 让陌生人看到手机号码
	 */
	public boolean exposePhoneToStranger;
	/**
	 * 让朋友看到手机号码
	 */
	public boolean exposePhoneToFriend;
	
	/**
	 * Sets the three blocking switches and exposePhoneToStranger to false and the other four
	 * exposure switches to true.
	 */
	public void Default(){
		blockSearch=false;
		blockShout=false;
		blockStrangerMsg=false;
		exposePhoneToFriend=true;
		exposePhoneToStranger=false;
		exposePosToFriend=true;
		exposePosToServer=true;
		exposePosToStranger=true;
	}

	public boolean isBlockStrangerMsg() {
		return blockStrangerMsg;
	}

	public void setBlockStrangerMsg(boolean blockStrangerMsg) {
		this.blockStrangerMsg = blockStrangerMsg;
	}

	public boolean isBlockSearch() {
		return blockSearch;
	}

	public void setBlockSearch(boolean blockSearch) {
		this.blockSearch = blockSearch;
	}

	public boolean isExposePosToStranger() {
		return exposePosToStranger;
	}

	public void setExposePosToStranger(boolean exposePosToStranger) {
		this.exposePosToStranger = exposePosToStranger;
	}

	public boolean isExposePosToFriend() {
		return exposePosToFriend;
	}

	public void setExposePosToFriend(boolean exposePosToFriend) {
		this.exposePosToFriend = exposePosToFriend;
	}

	public boolean isExposePosToServer() {
		return exposePosToServer;
	}

	public void setExposePosToServer(boolean exposePosToServer) {
		this.exposePosToServer = exposePosToServer;
	}

	public boolean isBlockShout() {
		return blockShout;
	}

	public void setBlockShout(boolean blockShout) {
		this.blockShout = blockShout;
	}

	public boolean isExposePhoneToStranger() {
		return exposePhoneToStranger;
	}

	public void setExposePhoneToStranger(boolean exposePhoneToStranger) {
		this.exposePhoneToStranger = exposePhoneToStranger;
	}

	public boolean isExposePhoneToFriend() {
		return exposePhoneToFriend;
	}

	public void setExposePhoneToFriend(boolean exposePhoneToFriend) {
		this.exposePhoneToFriend = exposePhoneToFriend;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// getBoolean throws JSONException when a key is missing or is neither a boolean nor the
		// text true/false. Fields are assigned one by one, so a failure part way leaves the
		// earlier ones already overwritten.
		blockStrangerMsg = jo.getBoolean("blockStrangerMsg");
		blockSearch = jo.getBoolean("blockSearch");
		exposePosToStranger = jo.getBoolean("exposePosToStranger");
		exposePosToFriend = jo.getBoolean("exposePosToFriend");
		exposePosToServer = jo.getBoolean("exposePosToServer");
		blockShout = jo.getBoolean("blockShout");
		exposePhoneToStranger = jo.getBoolean("exposePhoneToStranger");
		exposePhoneToFriend = jo.getBoolean("exposePhoneToFriend");
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// put is used rather than putOpt because primitive booleans are never null, so every key
		// is always present.
		jo.put("blockStrangerMsg", blockStrangerMsg);
		jo.put("blockSearch", blockSearch);
		jo.put("exposePosToStranger", exposePosToStranger);
		jo.put("exposePosToFriend", exposePosToFriend);
		jo.put("exposePosToServer", exposePosToServer);
		jo.put("blockShout", blockShout);
		jo.put("exposePhoneToStranger", exposePhoneToStranger);
		jo.put("exposePhoneToFriend", exposePhoneToFriend);
		return jo;
	}

}
