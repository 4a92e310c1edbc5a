/*
 * Holds one intermediate locating result: the result type and the source, drawn from the string
 * constants declared here, plus positions, rectangles, accuracy, creation time and the locating
 * data it came from. toJSON writes every field under its own name, and the two arrays go through
 * JSONUtil.
 */
package com.melrirel.common.geo;

import com.melrirel.common.geo.basis.LocatingBasis;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 定位解析的中间结果.
 * 
 *
 */
public class LocatingRes implements JSONable, Serializable{
	
	private static final long serialVersionUID = -2399687211355074042L;

	/**
	 * 解析结果的类型。（cell类型，如基站等；wifi类型，point是一个，但是Rectangle可能有多个；IP类型）
	 */
	String resType;

	/**
	 * 定位结果的源。（取值有google, sina，定义在本类中）
	 */
	String source;
	
	/**
	 * Values for source.
	 */
	public static final String SOURCE_GOOGLE = "google";
	
	public static final String SOURCE_SINA = "sina";
	/**
	 * 定位数据。
	 */
	LocatingBasis lb;
	
	/**
	 * Positions found for this result; a wifi result may come with several rectangles in rect.
	 */
	Point[] pos;
	
	Rectangle [] rect;
	
	/**
	 * Values for resType, matching the cell, wifi and IP cases described on that field.
	 */
	public static final String RES_TYPE_CELL = "res_type_cell";
	
	public static final String RES_TYPE_WIFI = "res_type_wifi";
	
	public static final String RES_TYPE_IP = "res_type_ip";
	
	/**
	 * 精度（单位：米）
	 */
	Float accuracy;
	
	/**
	 * 创建时间.
	 */
	Long crtTime;
	
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		return null;
	}

	/**
	 * Null resType, source, crtTime and accuracy are left out by putOpt, while pos and rect always
	 * go through JSONUtil.toJSONArray. lb is dereferenced with no guard, so it must be set before
	 * calling.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("resType", resType);
		jo.putOpt("source", source);
		jo.putOpt("crtTime", crtTime);
		jo.putOpt("accuracy", accuracy);
		jo.put("pos", JSONUtil.toJSONArray(pos));
		jo.put("rect", JSONUtil.toJSONArray(rect));
		jo.put("lb", lb.toJSON());
		return jo;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public LocatingBasis getLb() {
		return lb;
	}

	public void setLb(LocatingBasis lb) {
		this.lb = lb;
	}

	public Point[] getPos() {
		return pos;
	}

	public void setPos(Point[] pos) {
		this.pos = pos;
	}

	public Rectangle[] getRect() {
		return rect;
	}

	public void setRect(Rectangle[] rect) {
		this.rect = rect;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Long getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(Long crtTime) {
		this.crtTime = crtTime;
	}

	public Float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}
	

}
