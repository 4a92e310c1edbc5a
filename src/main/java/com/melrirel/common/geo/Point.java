/*
 * Models a coordinate pair stored as two ints named longitudeE6 and latitudeE6, with an optional
 * accuracy radius. It converts to and from JSON, and two points count as equal when both
 * coordinates match.
 */
package com.melrirel.common.geo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 平面上的点,2D、3D平面上都可以用，二维情况下第一个值是经度(longitude),第二个值是纬度(latitude)
 *
 */
public class Point implements JSONable, Serializable
{
	private static final long serialVersionUID = -6184254894040934928L;
	public int longitudeE6; //经度			
	public int latitudeE6;	//纬度

	public Point()
	{
		
	}
	
	public Point(int longitudeE6, int latitudeE6)
	{
		this.longitudeE6 = longitudeE6;
		this.latitudeE6 = latitudeE6;
	}

	public int getLongitudeE6()
	{
		return longitudeE6;
	}
	
	public void setLongitudeE6(int longitudeE6)
	{
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6()
	{
		return latitudeE6;
	}
	
	public void setLatitudeE6(int latitudeE6)
	{
		this.latitudeE6 = latitudeE6;
	}
	
	/**
	 * 精度（半径，单位：米）
	 */
	public Float accuracy;
	
	/**
	 * Both coordinate keys are required, since getInt throws JSONException when either is missing;
	 * accuracy may be absent.
	 */
	public Object fromJSON(JSONObject jo) throws JSONException
	{
		latitudeE6 = jo.getInt("latitudeE6");
		longitudeE6 = jo.getInt("longitudeE6");
		accuracy = JSONUtil.getFloat(jo.opt("accuracy"));
		return this;
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject jo = new JSONObject();
		jo.put("latitudeE6", latitudeE6);
		jo.put("longitudeE6", longitudeE6);
		jo.putOpt("accuracy", accuracy);
		return jo;
	}
	
	/**
	 * Compares only the two coordinates, so points that differ only in accuracy are equal.
	 */
	public boolean equals(Object obj){
		boolean res = false;
		if(obj!=null && obj instanceof Point){
			Point other = (Point)obj;
			if(other.latitudeE6==this.latitudeE6 && other.longitudeE6==this.longitudeE6){
				res = true;
			}
		}
		return res;
	}

	/**
	 * Uses the same two fields as equals, which keeps the two methods consistent. For example, lat
	 * 1 and lon 2 give 31*1+2 = 33. Large values wrap around in int arithmetic, which still gives
	 * a valid hash.
	 */
	public int hashCode(){
		return 31 * latitudeE6 + longitudeE6;
	}

}
