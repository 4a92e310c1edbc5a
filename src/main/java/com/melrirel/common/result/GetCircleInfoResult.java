/*
 * Bundles a PiaoCircle, a UserInfo for the circle's manager and an Integer relation code into one
 * JSON-convertible result. Nested objects are decoded and encoded by delegating to their own
 * fromJSON and toJSON.
 */
package com.melrirel.common.result;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.user.UserInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class GetCircleInfoResult implements JSONable,Serializable{
	private static final long serialVersionUID = 7120608848915393442L;
	public PiaoCircle getPiaoCircle() {
		return piaoCircle;
	}
	public void setPiaoCircle(PiaoCircle piaoCircle) {
		this.piaoCircle = piaoCircle;
	}
	public UserInfo getCircleManager() {
		return circleManager;
	}
	public void setCircleManager(UserInfo circleOwner) {
		this.circleManager = circleOwner;
	}
	public Integer getRelation() {
		return relation;
	}
	public void setRelation(Integer relation) {
		this.relation = relation;
	}
	public PiaoCircle piaoCircle;
	public UserInfo circleManager;
	public Integer relation;
	
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONObject piaoCircleJo = jo.optJSONObject("piaoCircle");
		JSONObject circleManagerJo = jo.optJSONObject("circleManager");
		
		// optJSONObject returns null for an absent or non-object value. A fresh instance is
		// created only when there is an object to decode, so either field can end up null.
		this.piaoCircle = piaoCircleJo == null ? null : ((PiaoCircle)new PiaoCircle().fromJSON(piaoCircleJo));
		this.circleManager = circleManagerJo != null ? ((UserInfo)new UserInfo().fromJSON(circleManagerJo)) :null;
		this.relation=JSONUtil.getInteger(jo.opt("relation"));
		return this;
	}
	

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		// putOpt with a null value adds nothing, so a missing circle, manager or relation is left
		// out of the output instead of being written as JSON null.
		jo.putOpt("piaoCircle",this.piaoCircle==null ? null:this.piaoCircle.toJSON());
		jo.putOpt("circleManager",this.circleManager!=null ?this.circleManager.toJSON():null);
		jo.putOpt("relation",this.relation);
		
		return jo;
	}

}
