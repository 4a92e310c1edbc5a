/*
 * Holds one cell tower's radio type, signal strength and four integer codes, and toJSON writes all
 * six under keys that match the field names. It implements RadioType so the "cdma" and "gsm"
 * constants are in scope without qualification; fromJSON hands off to LocatingBasis.
 */
package com.melrirel.common.geo.basis.towers;

import com.melrirel.common.geo.basis.LocatingBasis;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CellTower extends LocatingBasis implements Serializable, RadioType {

	private static final long serialVersionUID = -6590730841709455566L;
	/**
	 * Any string is accepted here and through setRadioType; nothing in this class ties the value
	 * to the RadioType constants.
	 */
	public String radioType;
	/**
	 * Boxed types let each value stay null when unset rather than defaulting to zero.
	 */
	public Float sigStrength;
	public Integer countryCode;
	public Integer networkCode;
	public Integer locationAreaCode;
	public Integer cellID;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		return super.fromJSON(jo);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Unlike the other basis types, this uses put rather than putOpt for every field.
		JSONObject jo = new JSONObject();
		jo.put("radioType", radioType);
		jo.put("sigStrength", sigStrength);
		jo.put("countryCode", countryCode);
		jo.put("networkCode", networkCode);
		jo.put("locationAreaCode", locationAreaCode);
		jo.put("cellID", cellID);
		return jo;
	}

	public String getRadioType() {
		return radioType;
	}

	public void setRadioType(String radioType) {
		this.radioType = radioType;
	}

	public Float getSigStrength() {
		return sigStrength;
	}

	public void setSigStrength(Float sigStrength) {
		this.sigStrength = sigStrength;
	}

	public Integer getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(Integer countryCode) {
		this.countryCode = countryCode;
	}

	public Integer getNetworkCode() {
		return networkCode;
	}

	public void setNetworkCode(Integer networkCode) {
		this.networkCode = networkCode;
	}

	public Integer getLocationAreaCode() {
		return locationAreaCode;
	}

	public void setLocationAreaCode(Integer locationAreaCode) {
		this.locationAreaCode = locationAreaCode;
	}

	public Integer getCellID() {
		return cellID;
	}

	public void setCellID(Integer cellID) {
		this.cellID = cellID;
	}
}
