/*
 * Carries one page of SkinInfo items plus paging data from AbstractPage, and converts the page to
 * and from JSON.
 */
package com.melrirel.common.setting;

import com.melrirel.common.AbstractPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class SkinInfoPage extends AbstractPage implements JSONable {
	private static final long serialVersionUID = 8353687110315514940L;
	
	public SkinInfo[] items;

	public SkinInfo[] getItems() {
		return items;
	}

	public void setItems(SkinInfo[] items) {
		this.items = items;
	}

	/**
	 * If the items array is absent, items keeps its previous value. currentPage and totalPage are
	 * required and throw JSONException when missing. Each element is rebuilt as a SkinInfo through
	 * JSONUtil.fromJSONObject.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONArray itemsjo=jo.optJSONArray("items");
		if(itemsjo!=null){
			items = new SkinInfo[itemsjo.length()];
			for(int i=0;i<itemsjo.length();i++){
				items[i] =(SkinInfo) JSONUtil.fromJSONObject(itemsjo.opt(i),SkinInfo.class);
			}
		}
		this.currentPage=jo.getInt("currentPage");
		this.totalPage=jo.getInt("totalPage");
		timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("items", JSONUtil.toJSONArray(this.items));
		jo.put("currentPage", this.currentPage);
		jo.put("totalPage", this.totalPage);
		jo.putOpt("timeStamp", this.timeStamp);
		return jo;
	}
}
