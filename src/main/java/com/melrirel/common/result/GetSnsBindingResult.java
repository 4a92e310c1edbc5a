/*
 * Holds one SNS binding, made up of its type code, token string and SNS user id, and copies these
 * three public fields to and from JSON under their field names.
 */
package com.melrirel.common.result;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class GetSnsBindingResult implements JSONable,Serializable{
	
	private static final long serialVersionUID = 7907343581650302872L;

	public Integer getSnsType() {
		return snsType;
	}
	public void setSnsType(Integer snsType) {
		this.snsType = snsType;
	}
	public String getTokenStr() {
		return tokenStr;
	}
	public void setTokenStr(String tokenStr) {
		this.tokenStr = tokenStr;
	}
	public String getSnsUID() {
		return snsUID;
	}
	public void setSnsUID(String snsUID) {
		this.snsUID = snsUID;
	}
	public Integer snsType;
	public String tokenStr;
	public String snsUID;
	
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// opt yields null for absent keys before JSONUtil converts them, and all three fields are
		// overwritten.
		this.snsType=JSONUtil.getInteger(jo.opt("snsType"));
		this.tokenStr=JSONUtil.getString(jo.opt("tokenStr"));
		this.snsUID=JSONUtil.getString(jo.opt("snsUID"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		// putOpt leaves out null fields, so a binding with nothing set serializes to an empty
		// object.
		jo.putOpt("snsType", this.snsType);
		jo.putOpt("tokenStr", this.tokenStr);
		jo.putOpt("snsUID", this.snsUID);
		return jo;
	}

}
