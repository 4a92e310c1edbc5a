/*
 * Holds one campus circle record as a mutable value object with public fields and matching getters
 * and setters, and converts it to and from a JSON object. fromJSON fills this same instance in
 * place from keys named after each field and returns it, so a caller can chain or cast the result.
 * toJSON builds a fresh JSONObject with the same keys. The nested centerPoint and outterRect are
 * handed to the Point and Rectangle JSON methods, so their shapes are defined there.
 */
package com.melrirel.common.circle;

import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 校园圈
 */
public class CampusCircle implements JSONable,Serializable {
	/**
	 * Fixed so that serialized copies still deserialize after recompilation, as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = 2229497060031278698L;

	/** 圈逻辑id */
	public long id;
	/** 飘圈id */
	public long piaoCircleId;
	/** Uuid */
	public String uuid;
	/** 初始圈名 */
	public String initCircleName;
	/** 中心点 */
	public Point centerPoint;
	/** 外接矩形 */
	public Rectangle outterRect;
	/** 所在学校 */ 
	public String campusName;
	/** 行政区划 */
	public String divisionCode;
	/** 校园圈标签 */
	public String infoTags;
	/** 校园圈成员数量 */
	public int memberCount;
	/** 状态 */
	public int state;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPiaoCircleId() {
		return piaoCircleId;
	}

	public void setPiaoCircleId(long piaoCircleId) {
		this.piaoCircleId = piaoCircleId;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getInitCircleName() {
		return initCircleName;
	}

	public void setInitCircleName(String initCircleName) {
		this.initCircleName = initCircleName;
	}

	public Point getCenterPoint() {
		return centerPoint;
	}

	public void setCenterPoint(Point centerPoint) {
		this.centerPoint = centerPoint;
	}

	public Rectangle getOutterRect() {
		return outterRect;
	}

	public void setOutterRect(Rectangle outterRect) {
		this.outterRect = outterRect;
	}

	public String getCampusName() {
		return campusName;
	}

	public void setCampusName(String campusName) {
		this.campusName = campusName;
	}

	public String getDivisionCode() {
		return divisionCode;
	}

	public void setDivisionCode(String divisionCode) {
		this.divisionCode = divisionCode;
	}

	public String getInfoTags() {
		return infoTags;
	}

	public void setInfoTags(String infoTags) {
		this.infoTags = infoTags;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// optJSONObject yields null when the key is missing or holds a non-object value; that null
		// becomes a null centerPoint or outterRect below rather than an exception.
		JSONObject joCenterPoint = jo.optJSONObject("centerPoint");
		JSONObject joOutterRect = jo.optJSONObject("outterRect");
		this.id = JSONUtil.getLong(jo.opt("id"));
		this.piaoCircleId = JSONUtil.getLong(jo.opt("piaoCircleId"));
		this.uuid = JSONUtil.getString(jo.opt("uuid"));
		this.initCircleName = JSONUtil.getString(jo.opt("initCircleName"));
		// A fresh Point parses the nested object; the cast is needed because fromJSON is declared
		// to return Object.
		this.centerPoint = joCenterPoint == null ? null : (Point)(new Point().fromJSON(joCenterPoint));
		this.outterRect = joOutterRect == null ? null : ((Rectangle)(new Rectangle().fromJSON(joOutterRect)));
		this.campusName = JSONUtil.getString(jo.opt("campusName"));
		this.divisionCode = JSONUtil.getString(jo.opt("divisionCode"));
		this.infoTags = JSONUtil.getString(jo.opt("infoTags"));
		this.memberCount = JSONUtil.getInteger(jo.opt("memberCount"));
		this.state = JSONUtil.getInteger(jo.opt("state"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// putOpt skips null values, so a null uuid, name, tag string, point or rectangle leaves
		// its key out, while the primitive numbers are autoboxed and written every time.
		jo.putOpt("id", this.id);
		jo.putOpt("piaoCircleId", this.piaoCircleId);
		jo.putOpt("uuid", this.uuid);
		jo.putOpt("initCircleName", this.initCircleName);
		jo.putOpt("centerPoint", this.centerPoint == null ? null : this.centerPoint.toJSON());
		jo.putOpt("outterRect", this.outterRect == null ? null : this.outterRect.toJSON());
		jo.putOpt("campusName", this.campusName);
		jo.putOpt("divisionCode", this.divisionCode);
		jo.putOpt("infoTags", this.infoTags);
		jo.putOpt("memberCount", this.memberCount);
		jo.putOpt("state", this.state);
		return jo;
	}

}
