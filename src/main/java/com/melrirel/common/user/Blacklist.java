/*
 * A serializable record pairing an owner id with a blocked uid, a nickname, a type, a creation
 * time and an expiry, converted to and from a flat JSON object with one key per field. toJSON and
 * fromJSON use the same key names, except that fromJSON also accepts "ownerid" for the owner.
 */
package com.melrirel.common.user;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class Blacklist implements JSONable,Serializable {
	
	private static final long serialVersionUID = 2229497060031278697L;
	public Long id;
	/**
	 * Each new instance gets a fresh random UUID string, so objects built in code carry one before
	 * any JSON is read; fromJSON replaces it with whatever the "uuid" key holds.
	 */
	public String uuid = UUID.randomUUID().toString();
	public Integer type;
	public Long onwerid;
	public Long uid;
	public String nickName;
	public Long crttime;
	public Long expiried;
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Long getOnwerid() {
		return onwerid;
	}
	public void setOnwerid(Long onwerid) {
		this.onwerid = onwerid;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public Long getCrttime() {
		return crttime;
	}
	public void setCrttime(Long crttime) {
		this.crttime = crttime;
	}
	public Long getExpiried() {
		return expiried;
	}
	public void setExpiried(Long expiried) {
		this.expiried = expiried;
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		// putOpt leaves out any key whose field is null, so a record with only id set serializes
		// to a one-key object.
		JSONObject jo = new JSONObject();
		jo.putOpt("id", id);
		jo.putOpt("uuid", uuid);
		jo.putOpt("type", type);
		jo.putOpt("onwerid", onwerid);
		jo.putOpt("uid", uid);
		jo.putOpt("nickName", nickName);
		jo.putOpt("crttime", crttime);
		jo.putOpt("expiried", expiried);
		return jo;
	}
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		id = JSONUtil.getLong(jo.opt("id"));
		uuid = JSONUtil.getString(jo.opt("uuid"));
		type = JSONUtil.getInteger(jo.opt("type"));
		// The "onwerid" key wins when present, even when its value is JSON null; "ownerid" is read
		// only when "onwerid" is absent.
		onwerid = JSONUtil.getLong(jo.has("onwerid") ? jo.opt("onwerid") : jo.opt("ownerid"));
		uid = JSONUtil.getLong(jo.opt("uid"));
		nickName = JSONUtil.getString(jo.opt("nickName"));
		crttime = JSONUtil.getLong(jo.opt("crttime"));
		expiried = JSONUtil.getLong(jo.opt("expiried"));
		return this;
	}
	
}
