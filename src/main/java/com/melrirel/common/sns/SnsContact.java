/*
 * Pairs a contact's unique id and relation code with the contact's details, which are kept as a
 * JSON object, and converts all three to and from JSON.
 */
package com.melrirel.common.sns;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class SnsContact implements JSONable {

	String uniqueUID;

	//what he is to me ,I follow him, he follow me ,friend	
	Integer relationType;
	
	JSONObject contactInfo;
	
	
	public Integer getRelationType() {
		return relationType;
	}

	public void setRelationType(Integer relationType) {
		this.relationType = relationType;
	}

	public JSONObject getContactInfo() {
		return contactInfo;
	}


	/**
	 * Stores the result of contactInfo.toJSON(), so getContactInfo returns JSON rather than the
	 * SnsUserInfo passed in. A null argument throws NullPointerException.
	 */
	public void setContactInfo(SnsUserInfo contactInfo) throws JSONException {
		this.contactInfo = contactInfo.toJSON();
	}


	public String getUniqueUID() {
		return uniqueUID;
	}

	public void setUniqueUID(String uniqueUID) {
		this.uniqueUID = uniqueUID;
	}

	
	/**
	 * optJSONObject leaves contactInfo null when the key is missing or does not hold an object.
	 */
	@Override
	public Object fromJSON(JSONObject jo){
		this.contactInfo=jo.optJSONObject("contactInfo");
		this.relationType=JSONUtil.getInteger(jo.opt("relationType"));
		this.uniqueUID=JSONUtil.getString(jo.opt("uniqueUID"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("relationType", this.relationType);
		jo.putOpt("uniqueUID", this.uniqueUID);
		jo.putOpt("contactInfo", this.contactInfo);		
		return jo;
	}

}
