/*
 * An axis-aligned box given by minimum and maximum longitudeE6 and latitudeE6 ints, with JSON
 * conversion of all four bounds. Nothing here checks that each minimum is no greater than its
 * maximum.
 */
package com.melrirel.common.geo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

/**
 * 长方形。
 * 
 *
 */
public class Rectangle implements JSONable, Serializable{
	private static final long serialVersionUID = -8170335617626857958L;
	
	public int minLongitudeE6;	 //left
	public int minLatitudeE6;	 //bottom
	public int maxLongitudeE6;	 //right
	public int maxLatitudeE6;	 //top
	
	/**
	 * Leaves all four bounds at 0.
	 */
	public Rectangle() {
	}

	/**
	 * The parameters come in the order left, bottom, right, top, which differs from the order the
	 * JSON methods use.
	 */
	public Rectangle(int minLongitudeE6, int minLatitudeE6, int maxLongitudeE6, 
			int maxLatitudeE6){
		this.minLongitudeE6 = minLongitudeE6;
		this.minLatitudeE6 = minLatitudeE6;
		this.maxLongitudeE6 = maxLongitudeE6;
		this.maxLatitudeE6 = maxLatitudeE6;
	}

	public int getMinLongitudeE6() {
		return minLongitudeE6;
	}
	public void setMinLongitudeE6(int minLongitudeE6) {
		this.minLongitudeE6 = minLongitudeE6;
	}
	public int getMinLatitudeE6() {
		return minLatitudeE6;
	}
	public void setMinLatitudeE6(int minLatitudeE6) {
		this.minLatitudeE6 = minLatitudeE6;
	}
	public int getMaxLongitudeE6() {
		return maxLongitudeE6;
	}
	public void setMaxLongitudeE6(int maxLongitudeE6) {
		this.maxLongitudeE6 = maxLongitudeE6;
	}
	public int getMaxLatitudeE6() {
		return maxLatitudeE6;
	}
	public void setMaxLatitudeE6(int maxLatitudeE6) {
		this.maxLatitudeE6 = maxLatitudeE6;
	}

	/**
	 * All four keys are required: getInt throws JSONException when any is missing or not numeric,
	 * and fields read before the failure stay changed.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		minLatitudeE6 = jo.getInt("minLatitudeE6");
		minLongitudeE6 = jo.getInt("minLongitudeE6");
		maxLatitudeE6 = jo.getInt("maxLatitudeE6");
		maxLongitudeE6 = jo.getInt("maxLongitudeE6");
		return this;
	}

	/**
	 * Always writes all four bounds, so the output has exactly the four keys fromJSON needs and
	 * the two methods round-trip.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("minLatitudeE6", minLatitudeE6);
		jo.put("minLongitudeE6", minLongitudeE6);
		jo.put("maxLatitudeE6", maxLatitudeE6);
		jo.put("maxLongitudeE6", maxLongitudeE6);
		return jo;
	}
}
