/*
 * Joins a point of interest with one user's time range there, given by fromTime and toTime.
 * fromJSON and toJSON nest the PointInfo's own JSON under "pointData" and carry the two times as
 * optional longs.
 */
package com.melrirel.common.geo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 各个用户针对兴趣点信息的定制。
 * 
 *
 */
public class PointInfoForUser implements JSONable, Serializable{

	private static final long serialVersionUID = 6828905326803133092L;

	/**
	 * 兴趣点信息。
	 */
	public PointInfo pointData;

	/**
	 * 从什么时间开始来这里的
	 */
	public Long fromTime;
	
	/**
	 * 到什么时候为止来过这里的。
	 */
	public Long toTime;
	
	/**
	 * Every field is reassigned. pointData becomes a new PointInfo when the key holds an object
	 * and null otherwise, so an earlier PointInfo is never refilled in place.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONObject pointDatajo = jo.optJSONObject("pointData");
		pointData = pointDatajo == null ? null : (PointInfo)new PointInfo().fromJSON(pointDatajo);
		fromTime = JSONUtil.getLong(jo.opt("fromTime"));
		toTime = JSONUtil.getLong(jo.opt("toTime"));
		return this;
	}

	/**
	 * Null fields are left out by putOpt, so an object with nothing set writes {}.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("pointData", pointData==null?null:pointData.toJSON());
		jo.putOpt("fromTime", fromTime);
		jo.putOpt("toTime", toTime);
		return jo;
	}

	public PointInfo getPointData() {
		return pointData;
	}

	public void setPointData(PointInfo pointData) {
		this.pointData = pointData;
	}

	public Long getFromTime() {
		return fromTime;
	}

	public void setFromTime(Long fromTime) {
		this.fromTime = fromTime;
	}

	public Long getToTime() {
		return toTime;
	}

	public void setToTime(Long toTime) {
		this.toTime = toTime;
	}
}
