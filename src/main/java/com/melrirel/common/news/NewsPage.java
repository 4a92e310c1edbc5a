/*
 * Holds one page of notifications with the current and total page numbers and an optional
 * timestamp, and converts it to and from JSON. Unlike the message page, it declares its paging
 * fields itself instead of inheriting them.
 */
package com.melrirel.common.news;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class NewsPage implements JSONable, Serializable {
	private static final long serialVersionUID = -4105080732310746562L;
	public NNews[] items;
	public int currentPage;
	public int totalPage;
	public Long timeStamp;

	public NNews[] getItems() {
		return items;
	}

	public void setItems(NNews[] items) {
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

	public Long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// An absent items array is normalised to an empty array, so items is non-null after
		// parsing.
		JSONArray itemsjo = jo.optJSONArray("items");
		if (itemsjo != null) {
			items = new NNews[itemsjo.length()];

			for (int i = 0; i < itemsjo.length(); i++) {
				// Each element is turned into a notification by JSONUtil; how a null or non-object
				// element is handled is left to that helper.
				items[i] = (NNews) JSONUtil.fromJSONObject(itemsjo.opt(i), NNews.class);
			}
		} else {
			items = new NNews[0];
		}
		// Both page counters are required: getInt throws JSONException if either key is missing,
		// while timeStamp may be absent.
		this.currentPage = jo.getInt("currentPage");
		this.totalPage = jo.getInt("totalPage");
		this.timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// put is used here rather than putOpt, so the items and counter keys are always written
		// even when items is empty.
		jo.put("items", JSONUtil.toJSONArray(items));
		jo.put("currentPage", currentPage);
		jo.put("totalPage", totalPage);
		jo.putOpt("timeStamp", timeStamp);
		return jo;
	}
}
