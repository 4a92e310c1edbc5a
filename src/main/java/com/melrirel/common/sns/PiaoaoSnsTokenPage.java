/*
 * Carries one page of PiaoaoSnsToken items with paging data from AbstractPage, and converts the
 * page to and from JSON.
 */
package com.melrirel.common.sns;

import com.melrirel.common.AbstractPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;

public class PiaoaoSnsTokenPage extends AbstractPage {
	private static final long serialVersionUID = 7215815015202681623L;

	public PiaoaoSnsToken[] items;

	public PiaoaoSnsToken[] getItems() {
		return items;
	}

	public void setItems(PiaoaoSnsToken[] items) {
		this.items = items;
	}

	/**
	 * Starts as a single complete page: page 0 of 1, stamped with the current time, with hasMore
	 * false.
	 */
	public PiaoaoSnsTokenPage(){
		super();
		this.setCurrentPage(0);
		this.setTotalPage(1);
		this.setTimeStamp(System.currentTimeMillis());
		this.setHasMore(false);
	}
	
	
	/**
	 * An absent items array yields an empty array, so items is non-null after a successful call.
	 * hasMore is not read here, so it keeps its earlier value.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONArray itemsjo = jo.optJSONArray("items");
		if (itemsjo != null) {
			items = new PiaoaoSnsToken[itemsjo.length()];
			for (int i = 0; i < itemsjo.length(); i++) {
				items[i] = (PiaoaoSnsToken) JSONUtil.fromJSONObject(
						itemsjo.opt(i), PiaoaoSnsToken.class);
			}
		} else {
			items = new PiaoaoSnsToken[0];
		}
		this.currentPage = jo.getInt("currentPage");
		this.totalPage = jo.getInt("totalPage");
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
