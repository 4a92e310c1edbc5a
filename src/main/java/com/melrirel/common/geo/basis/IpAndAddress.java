/*
 * Carries an IP string and an address string as a LocatingBasis, and toJSON writes them under the
 * keys "IP" and "address"; fromJSON hands off to the base class.
 */
package com.melrirel.common.geo.basis;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IpAndAddress extends LocatingBasis implements Serializable {
	private static final long serialVersionUID = -8253340901160218320L;
	public String IP;
	public String address;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		return super.fromJSON(jo);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("IP", IP);
		jo.putOpt("address", address);
		return jo;
	}

}
