/*
 * An experience record tied to a user and a point: a nested PointInfo, ids, a type code, a time
 * range, a comment and add/update timestamps. fromJSON rebuilds the nested PointInfo through that
 * class's own fromJSON and reads the remaining fields by key. toJSON mirrors it, delegating the
 * nested object to PointInfo.toJSON. Both directions use the same key names.
 */
package com.melrirel.common.user;

import com.melrirel.common.enums.ExperienceType;
import com.melrirel.common.geo.PointInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class UserExperience implements JSONable, ExperienceType, Serializable {

	private static final long serialVersionUID = -1772776889139551219L;
	public PointInfo pointData;
	public Long pointID;
	public Integer type;
	public Long eid;
	public Long userID;
	public Long fromTime;
	public Long toTime;
	public String comment;
	public Long addTime;
	public Long updateTime;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.json.JSONable#fromJSON(org.json.JSONObject)
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// optJSONObject gives null when "pointData" is absent or not an object, and pointData is
		// then left null instead of becoming an empty PointInfo.
		JSONObject pointDatajo = jo.optJSONObject("pointData");
		pointData = pointDatajo == null ? null
				: (PointInfo) new PointInfo().fromJSON(pointDatajo);
		// pointID is read separately from pointData, so the two can disagree; nothing here checks
		// one against the other.
		pointID = JSONUtil.getLong(jo.opt("pointID"));
		type = JSONUtil.getInteger(jo.opt("type"));
		eid = JSONUtil.getLong(jo.opt("eid"));
		userID = JSONUtil.getLong(jo.opt("userID"));
		// fromTime and toTime are read independently; no ordering between them is enforced.
		fromTime = JSONUtil.getLong(jo.opt("fromTime"));
		toTime = JSONUtil.getLong(jo.opt("toTime"));
		comment = JSONUtil.getString(jo.opt("comment"));
		addTime = JSONUtil.getLong(jo.opt("addTime"));
		updateTime = JSONUtil.getLong(jo.opt("updateTime"));
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.json.JSONable#toJSON()
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// A null pointData becomes a null value, which putOpt skips, so the key is absent rather
		// than JSON null.
		jo.putOpt("pointData", pointData == null ? null : pointData.toJSON());
		jo.putOpt("pointID", pointID);
		jo.putOpt("type", type);
		jo.putOpt("eid", eid);
		jo.putOpt("userID", userID);
		jo.putOpt("fromTime", fromTime);
		jo.putOpt("toTime", toTime);
		jo.putOpt("comment", comment);
		jo.putOpt("addTime", addTime);
		jo.putOpt("updateTime", updateTime);
		return jo;
	}

	public PointInfo getPointData() {
		return pointData;
	}

	public void setPointData(PointInfo pointData) {
		this.pointData = pointData;
	}

	public Long getPointID() {
		return pointID;
	}

	public void setPointID(Long pointID) {
		this.pointID = pointID;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getEid() {
		return eid;
	}

	public void setEid(Long eid) {
		this.eid = eid;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getAddTime() {
		return addTime;
	}

	public void setAddTime(Long addTime) {
		this.addTime = addTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

}
