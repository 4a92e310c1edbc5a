/*
 * Describes a point of interest on a map: an id, a position, a name, a people count, the founding
 * user's id and an add date. Every field is optional in both directions. fromJSON reads scalars
 * through JSONUtil and position through Point, while toJSON leaves null fields out.
 */
package com.melrirel.common.geo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 地图上表示兴趣点的类。
 *
 */
public class PointInfo implements JSONable, Serializable{
	
	private static final long serialVersionUID = -6343417921626172374L;

	public Long pointID;
	
	public Point position;
	
	public String name;
	
	public Integer peopleNum;
	
	public Long founderUID;
	
	public Long addDate;

	/**
	 * Each call overwrites every field, so a key missing from the JSON clears the value that was
	 * there before.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONObject positionjo = jo.optJSONObject("position");
		pointID = JSONUtil.getLong(jo.opt("pointID"));
		// A new Point is built only when "position" holds an object; anything else sets position
		// to null instead of failing.
		position = positionjo == null ? null : (Point)new Point().fromJSON(positionjo);
		name = JSONUtil.getString(jo.opt("name"));
		peopleNum = JSONUtil.getInteger(jo.opt("peopleNum"));
		founderUID = JSONUtil.getLong(jo.opt("founderUID"));
		addDate = JSONUtil.getLong(jo.opt("addDate"));
		return this;
	}

	/**
	 * putOpt skips null values, so the output holds only the fields that are set, and position is
	 * nested as Point's JSON.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("pointID", pointID);
		jo.putOpt("position", position==null?null:position.toJSON());
		jo.putOpt("name", name);
		jo.putOpt("peopleNum", peopleNum);
		jo.putOpt("founderUID", founderUID);
		jo.putOpt("addDate", addDate);
		return jo;
	}

	public Long getPointID() {
		return pointID;
	}

	public void setPointID(Long pointID) {
		this.pointID = pointID;
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(Integer peopleNum) {
		this.peopleNum = peopleNum;
	}

	public Long getFounderUID() {
		return founderUID;
	}

	public void setFounderUID(Long founderUID) {
		this.founderUID = founderUID;
	}

	public Long getAddDate() {
		return addDate;
	}

	public void setAddDate(Long addDate) {
		this.addDate = addDate;
	}
}
