/*
 * A self-contained page of ChannelUserInfo records with its own counters: current page, total
 * pages, total number and effective number. fromJSON turns each array element into a
 * ChannelUserInfo through JSONUtil and then reads the four counters, and toJSON writes the same
 * five keys back. Unlike BlacklistPage, it keeps its counters itself instead of inheriting them.
 */
package com.melrirel.common.user;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class ChannelUserInfoPage implements JSONable, Serializable {

	private static final long serialVersionUID = -4105080732310746562L;

	public ChannelUserInfo[] items;
	public int currentPage;
	public int totalPage;
	public int totalNum;
	public int effectiveNum;

	public ChannelUserInfo[] getItems() {
		return items;
	}

	public void setItems(ChannelUserInfo[] items) {
		this.items = items;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getEffectiveNum() {
		return effectiveNum;
	}

	public void setEffectiveNum(int effectiveNum) {
		this.effectiveNum = effectiveNum;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONArray itemsjo = jo.optJSONArray("items");
		// A missing or non-array "items" gives an empty array, never null.
		if (itemsjo != null) {
			items = new ChannelUserInfo[itemsjo.length()];
			for (int i = 0; i < itemsjo.length(); i++) {
				items[i] = (ChannelUserInfo) JSONUtil.fromJSONObject(itemsjo.opt(i),
						ChannelUserInfo.class);
			}
		} else {
			items = new ChannelUserInfo[0];
		}

		// All four counters are mandatory: getInt throws JSONException if a key is missing or not
		// numeric, and by then items has already been replaced.
		currentPage = jo.getInt("currentPage");
		totalPage = jo.getInt("totalPage");
		totalNum = jo.getInt("totalNum");
		effectiveNum = jo.getInt("effectiveNum");
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("items", JSONUtil.toJSONArray(items));
		jo.put("currentPage", currentPage);
		jo.put("totalPage", totalPage);
		jo.put("totalNum", totalNum);
		jo.put("effectiveNum", effectiveNum);
		return jo;
	}
}
