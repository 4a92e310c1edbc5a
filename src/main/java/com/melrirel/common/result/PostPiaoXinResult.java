/*
 * Holds a numeric pid, a uuid string and an explanation text as a result that is copied to and
 * from JSON under the field names.
 */
package com.melrirel.common.result;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class PostPiaoXinResult implements JSONable,Serializable{

	private static final long serialVersionUID = 2023881314179011590L;

	public Long pid;

	public String uuid;
	
	public String explaination;
	
	public Long getPid() {
		return pid;
	}
	public void setPid(Long pid) {
		this.pid = pid;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getExplaination() {
		return explaination;
	}
	public void setExplaination(String explaination) {
		this.explaination = explaination;
	}
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.pid = JSONUtil.getLong(jo.opt("pid")); 
		this.uuid = JSONUtil.getString(jo.opt("uuid"));
		// Reading and writing both use the key "explaination", so the two sides must change
		// together or the value stops round-tripping.
		this.explaination = JSONUtil.getString(jo.opt("explaination"));
		return this;
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		// put drops the key when the value is null.
		jo.put("pid",this.pid);
		jo.put("uuid",this.uuid);
		jo.put("explaination",this.explaination);
		return jo; 
	}
}
