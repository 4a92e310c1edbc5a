/*
 * Reads a refined position result from JSON: the refined point, which map the backend expects, the
 * locating type, the client's external IP, and Request items the client is to fill in. The point's
 * concrete class is chosen from the "javaClass" name inside its JSON object, and the requests are
 * decoded item by item through JSONUtil.
 */
package com.melrirel.common.geo;

import com.melrirel.common.http.Request;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 点的精炼结果。
 * 
 *
 */
public class PointRefineResult implements JSONable, Serializable{
	
	private static final long serialVersionUID = 2820877559221088989L;

	/**
	 * 精炼出来的位置。
	 */
	Point refinedPos;
	
	/**
	 * 后台认为用户在使用哪种地图，缺省为0。
	 */ 
	Integer mapToUse = 0;
	
	/**
	 * 客户端上报的定位方式，内容在{@link com.melrirel.common.enums.UserLocatingType}里定义。
	 */
	Integer locatingType;
	
	/**
	 * 客户端的外网IP
	 */
	String clientExternalIP;
	
	/**
	 * 由客户端来填充的数据的内容。
	 */
	Request [] dataToFill;
	
	

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		//点
		JSONObject posObj = jo.optJSONObject("refinedPos");
		// refinedPos is set only when the named class loads and is Point or a subclass of it.
		// optString gives a non-null string, and a name that loads no class ends in the catch,
		// which leaves refinedPos as it was.
		if(posObj!=null){
			String javaClass = posObj.optString("javaClass");
			if(javaClass!=null){
				try {
					// Passing false loads the class without running its static initializers, and
					// Point's class loader is used for the lookup.
					Class clazz = Class.forName(javaClass, false, Point.class.getClassLoader());
					if(Point.class.isAssignableFrom(clazz)){
						refinedPos = (Point)JSONUtil.fromJSONObject(posObj, clazz);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}else{
			refinedPos = null;
		}
		mapToUse = JSONUtil.getInteger(jo.opt("mapToUse"));
		if(mapToUse==null){
			mapToUse = 0;
		}
		locatingType = JSONUtil.getInteger(jo.opt("locatingType"));
		clientExternalIP = JSONUtil.getString(jo.opt("clientExternalIP"));
		JSONArray itemsjo = jo.optJSONArray("dataToFill");
		// After this step dataToFill is never null: it is an empty array when the key is absent.
		// Each element is cast to Request, so an item that decodes to another type throws
		// ClassCastException.
		if(itemsjo!=null){
			dataToFill = new Request[itemsjo.length()];
			for(int i=0;i<itemsjo.length();i++){
				dataToFill[i] = (Request)JSONUtil.fromJSONObject(itemsjo.opt(i));
			}
		}else{
			dataToFill = new Request[0];
		}
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return null;
	}

	public Point getRefinedPos() {
		return refinedPos;
	}

	public void setRefinedPos(Point refinedPos) {
		this.refinedPos = refinedPos;
	}

	public Integer getMapToUse() {
		return mapToUse;
	}

	public void setMapToUse(Integer mapToUse) {
		this.mapToUse = mapToUse;
	}

	public Integer getLocatingType() {
		return locatingType;
	}

	public void setLocatingType(Integer locatingType) {
		this.locatingType = locatingType;
	}

	public String getClientExternalIP() {
		return clientExternalIP;
	}

	public void setClientExternalIP(String clientExternalIP) {
		this.clientExternalIP = clientExternalIP;
	}

	public Request[] getDataToFill() {
		return dataToFill;
	}

	public void setDataToFill(Request[] dataToFill) {
		this.dataToFill = dataToFill;
	}

}
