/*
 * A scored entry from one user (uid) about another (aimUid), holding a title, content, a score
 * with its unit kept as text, and a creation time. It converts to a flat JSON object keyed by
 * field name and back, with identical keys in both directions.
 */
package com.melrirel.common.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class SocialIndex implements Serializable, JSONable {

	private static final long serialVersionUID = -1620934532692244223L;
	public Long uid;
	public Long aimUid;
	public String title;
	public String content;
	/**
	 * score is held as text beside unit; no arithmetic is done on it here.
	 */
	public String score;
	public String unit;
	public Long crtTime;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Long getAimUid() {
		return aimUid;
	}

	public void setAimUid(Long aimUid) {
		this.aimUid = aimUid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Long getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(Long crtTime) {
		this.crtTime = crtTime;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Null fields are left out by putOpt, so only set fields appear in the output.
		JSONObject jo = new JSONObject();
		jo.putOpt("uid", uid);
		jo.putOpt("aimUid", aimUid);
		jo.putOpt("title", title);
		jo.putOpt("content", content);
		jo.putOpt("score", score);
		jo.putOpt("unit", unit);
		jo.putOpt("crtTime", crtTime);
		return jo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// Keys are read in alphabetical order; each assignment is independent, so the order has no
		// effect.
		aimUid = JSONUtil.getLong(jo.opt("aimUid"));
		content = JSONUtil.getString(jo.opt("content"));
		crtTime = JSONUtil.getLong(jo.opt("crtTime"));
		score = JSONUtil.getString(jo.opt("score"));
		title = JSONUtil.getString(jo.opt("title"));
		uid = JSONUtil.getLong(jo.opt("uid"));
		unit = JSONUtil.getString(jo.opt("unit"));
		return this;
	}

}
