/*
 * Common supertype of the geo locating inputs; both JSONable methods return null here, so JSON
 * support comes only from a subtype's overrides.
 */
package com.melrirel.common.geo.basis;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

public class LocatingBasis implements JSONable, Serializable {

	private static final long serialVersionUID = 8047161428588983173L;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		return null;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return null;
	}
}
