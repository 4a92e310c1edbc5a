/*
 * Holds one piao circle record, with its geometry, identifiers, manager and announcement details
 * and its relation to the viewing user, and converts it to and from JSON. Nearly every field is a
 * boxed type, so null can mean a value was not supplied. fromJSON fills this instance in place
 * from keys named after the fields and returns it. toJSON writes the same keys and leaves out any
 * whose value is null. toString reuses toJSON, so printed instances show the JSON form.
 */
package com.melrirel.common.circle;

import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class PiaoCircle implements JSONable, Serializable {
	private static final long serialVersionUID = 5863211950590831877L;

	/** ID */
	public Long id;

	/** uuId */
	public String uuid;

	/** 圆心坐标 */
	public Point center;

	/** 外接矩形对象 */
	public Rectangle outRect;

	/** 圈密度 */
	public String density;

	/** CID */
	public String CID;

	/** 父CID */
	public String parentCID;
	
	/** 经理人id */
	public Long managerID;

	/** 飘圈主任期就位时间 **/
	public Long inaugurationTime;
	
	/** 飘圈公告内容 */
	public String announcement;

	/** 发布公告时间 */
	public Long date;
	
	/** 经理人昵称 */
	public String managerNickname;
	
	/** 飘圈头像 */
	public String iconURL;
	
	/** 与用户的关系 */
	public Integer relationWithMe;
	
	/** 圈属性 */
	public Integer circleAttribute;

	public Object fromJSON(JSONObject jo) throws JSONException {
		// optJSONObject returns null for a missing or non-object value, which turns into a null
		// center or outRect instead of a parse failure.
		JSONObject centerJo = jo.optJSONObject("center");
		JSONObject outRectJo = jo.optJSONObject("outRect");

		this.id = JSONUtil.getLong(jo.opt("id"));
		this.uuid = JSONUtil.getString(jo.opt("uuid"));
		// The cast is required because fromJSON returns Object; the new Point is filled by its own
		// fromJSON.
		this.center = centerJo == null ? null : (Point) (new Point()
				.fromJSON(centerJo));
		this.outRect = outRectJo == null ? null : ((Rectangle) (new Rectangle()
				.fromJSON(outRectJo)));
		this.density = JSONUtil.getString(jo.opt("density"));
		this.CID = JSONUtil.getString(jo.opt("CID"));
		this.parentCID = JSONUtil.getString(jo.opt("parentCID"));
		this.managerID = JSONUtil.getLong(jo.opt("managerID"));
		this.managerNickname = JSONUtil.getString(jo.opt("managerNickname"));
		this.inaugurationTime = JSONUtil.getLong(jo.opt("inaugurationTime"));
		this.announcement = JSONUtil.getString(jo.opt("announcement"));
		this.date = JSONUtil.getLong(jo.opt("date"));
		this.iconURL = JSONUtil.getString(jo.opt("iconURL"));
		this.relationWithMe = JSONUtil.getInteger(jo.opt("relationWithMe"));
		// relationWithMe is the only field given a default: when JSONUtil.getInteger returns null
		// it becomes 0, so callers can unbox it without a null check, and toJSON then writes 0
		// instead of omitting the key.
		if(this.relationWithMe == null)
			this.relationWithMe = 0;
		this.circleAttribute = JSONUtil.getInteger(jo.opt("circleAttribute"));
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// putOpt drops null values, so unset boxed fields and absent nested objects produce no key
		// at all in the output.
		jo.putOpt("id", this.id);
		jo.putOpt("uuid", this.uuid);
		jo.putOpt("center", this.center == null ? null : this.center.toJSON());
		jo.putOpt("outRect", this.outRect == null ? null : this.outRect
				.toJSON());
		jo.putOpt("density", this.density);
		jo.putOpt("CID", this.CID);
		jo.putOpt("parentCID", this.parentCID);
		jo.putOpt("managerID", this.managerID);
		jo.putOpt("managerNickname", this.managerNickname);
		jo.putOpt("inaugurationTime", this.inaugurationTime);
		jo.putOpt("announcement", this.announcement);
		jo.putOpt("date", this.date);
		jo.putOpt("iconURL", this.iconURL);
		jo.putOpt("relationWithMe", this.relationWithMe);
		jo.putOpt("circleAttribute", this.circleAttribute);
		return jo;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Point getCenter() {
		return center;
	}

	public void setCenter(Point center) {
		this.center = center;
	}

	public Rectangle getOutRect() {
		return outRect;
	}

	public void setOutRect(Rectangle outRect) {
		this.outRect = outRect;
	}

	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public String getCID() {
		return CID;
	}

	/**
	 * The parameter differs from the field only in letter case, so the unqualified CID here refers
	 * to the field.
	 */
	public void setCID(String cID) {
		CID = cID;
	}

	public String getParentCID() {
		return parentCID;
	}

	public void setParentCID(String parentCID) {
		this.parentCID = parentCID;
	}

	public Long getManagerID() {
		return managerID;
	}

	public void setManagerID(Long managerID) {
		this.managerID = managerID;
	}

	public Long getInaugurationTime() {
		return inaugurationTime;
	}

	public void setInaugurationTime(Long inaugurationTime) {
		this.inaugurationTime = inaugurationTime;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public String getManagerNickname() {
		return managerNickname;
	}

	public void setManagerNickname(String managerNickname) {
		this.managerNickname = managerNickname;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public Integer getRelationWithMe() {
		return relationWithMe;
	}

	public void setRelationWithMe(Integer relationWithMe) {
		this.relationWithMe = relationWithMe;
	}

	public Integer getCircleAttribute() {
		return circleAttribute;
	}

	public void setCircleAttribute(Integer circleAttribute) {
		this.circleAttribute = circleAttribute;
	}

	@Override
	public String toString() {
		String st;
		// Falls back to Object's identity string if building the JSON fails, so a JSONException
		// never escapes toString.
		try {
			st = this.toJSON().toString();
		} catch (JSONException e) {
			st = super.toString();
		}
		return st;
	}
}
