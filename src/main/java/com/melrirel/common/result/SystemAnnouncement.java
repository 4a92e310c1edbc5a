/*
 * Converts one announcement between JSON and fields: fromJSON fills id and content and returns
 * this, and toJSON builds a fresh object from them.
 */
package com.melrirel.common.result;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * One system announcement (the item of SystemAnnouncementResult).
 */
public class SystemAnnouncement implements JSONable, Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String content;

	public SystemAnnouncement() {
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		id = jo.getLong("id");
		content = JSONUtil.getString(jo.opt("content"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		// putOpt skips a null content, so the key is left out rather than written as null.
		jo.putOpt("content", content);
		return jo;
	}
}
