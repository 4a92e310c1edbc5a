/*
 * Describes one Wi-Fi access point by MAC address, name and signal strength, and converts it to
 * and from JSON. toJSON and fromJSON use the same three snake_case keys, so an object written by
 * one is read back by the other.
 */
package com.melrirel.common.geo.basis.towers;

import com.melrirel.common.geo.basis.LocatingBasis;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;

public class WifiTower extends LocatingBasis implements Serializable {

	private static final long serialVersionUID = 4246234560284606361L;
	public String mac_address;
	public String mac_name;
	public Float signal_strength;

	public String getMac_address() {
		return mac_address;
	}

	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}

	public String getMac_name() {
		return mac_name;
	}

	public void setMac_name(String mac_name) {
		this.mac_name = mac_name;
	}

	public Float getSignal_strength() {
		return signal_strength;
	}

	public void setSignal_strength(Float signal_strength) {
		this.signal_strength = signal_strength;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		
		jo.putOpt("mac_address", mac_address);
		jo.putOpt("mac_name", mac_name);
		jo.putOpt("signal_strength", signal_strength);
		
		return jo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// opt yields null for an absent key instead of throwing, so a partial object still parses;
		// all three fields are reassigned on each call.
		mac_address=JSONUtil.getString(jo.opt("mac_address"));
		mac_name=JSONUtil.getString(jo.opt("mac_name"));
		signal_strength=JSONUtil.getFloat(jo.opt("signal_strength"));
		return this;
	}

}
