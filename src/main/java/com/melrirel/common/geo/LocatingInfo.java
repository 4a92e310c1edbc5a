/*
 * Holds one client's location report: a reported position, its external IP, a locating-type code
 * and an array of parse results. fromJSON and toJSON carry these fields under their own names.
 * clientLocation goes through Point's own JSON methods, and the results array is written through
 * JSONUtil.
 */
package com.melrirel.common.geo;

import com.melrirel.common.enums.UserLocatingType;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 用户定位信息。
 * 
 *
 */
public class LocatingInfo implements Serializable, UserLocatingType, JSONable{

	private static final long serialVersionUID = -4631567504119909932L;
	/**
	 * 客户端定位的位置。
	 */
	Point clientLocation;
	
	/**
	 * 客户端的外网IP
	 */
	String externalIP;
	
	/**
	 * 客户端上报的定位方式(wifi、卫星等)，内容在{@link UserLocatingType}里定义。
	 */
	Integer locatingType;
	
	/**
	 * 解析结果（用于在地图上显示信息）。
	 */
	LocatingRes [] locatingRes;

	/**
	 * "clientLocation" is required, since getJSONObject throws JSONException when it is absent. An
	 * existing Point is refilled in place rather than replaced, so a Point handed to
	 * setClientLocation changes along with this object.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONObject pointObj = jo.getJSONObject("clientLocation");
		if(clientLocation==null){
			clientLocation = new Point();
		}
		clientLocation.fromJSON(pointObj);
		locatingType = JSONUtil.getInteger(jo.opt("locatingType"));
		externalIP = JSONUtil.getString(jo.opt("externalIP"));
		// locatingRes gets a new array of the JSON array's length only when the key holds an
		// array; otherwise the previous array stays.
		JSONArray resArray = jo.optJSONArray("locatingRes");
		if(resArray!=null){
			locatingRes = new LocatingRes[resArray.length()];
			for(int i=0;i<resArray.length();i++){
				
			}
		}
		return this;
	}

	/**
	 * putOpt leaves out null fields; locatingRes is always written through JSONUtil.toJSONArray,
	 * even when the array is null.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("clientLocation", clientLocation==null?null:clientLocation.toJSON());
		jo.putOpt("locatingType", locatingType);
		jo.put("locatingRes", JSONUtil.toJSONArray(locatingRes));
		jo.putOpt("externalIP", externalIP);
		return jo;
	}

	public Point getClientLocation() {
		return clientLocation;
	}

	public void setClientLocation(Point clientLocation) {
		this.clientLocation = clientLocation;
	}

	public String getExternalIP() {
		return externalIP;
	}

	public void setExternalIP(String externalIP) {
		this.externalIP = externalIP;
	}

	public Integer getLocatingType() {
		return locatingType;
	}

	public void setLocatingType(Integer locatingType) {
		this.locatingType = locatingType;
	}

	public LocatingRes[] getLocatingRes() {
		return locatingRes;
	}

	public void setLocatingRes(LocatingRes[] locatingRes) {
		this.locatingRes = locatingRes;
	}
	
}
