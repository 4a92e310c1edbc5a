package com.melrirel.common.partner;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

/**
 * One entry of the software-exchange repository (the item of SoftExchangePage). No field of it is
 * read by the client, so it carries the object as it came.
 */
public class SoftExchange implements JSONable, Serializable {
	private static final long serialVersionUID = 1L;
	private String json = "{}";

	public SoftExchange() {
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		json = jo.toString();
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return new JSONObject(json);
	}
}
