/*
 * Wraps one page of PiaoCircle results together with the paging fields inherited from
 * AbstractPage, and converts the page to and from JSON.
 */
package com.melrirel.common.circle;

import com.melrirel.common.AbstractPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 飘圈分页
 */
public class PiaoCirclePage extends AbstractPage implements JSONable {

	private static final long serialVersionUID = 5116260725774260825L;

	/** 数据集合 */
	public PiaoCircle[] items;

	public PiaoCircle[] getItems() {
		return items;
	}

	public void setItems(PiaoCircle[] items) {
		this.items = items;
	}

	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONArray itemsjo = jo.optJSONArray("items");
		// A missing items array gives an empty array rather than null, so callers can iterate the
		// result without a check.
		if (itemsjo != null) {
			this.items = new PiaoCircle[itemsjo.length()];
			for (int i = 0; i < itemsjo.length(); i++) {
				this.items[i] = (PiaoCircle) JSONUtil.fromJSONObject(itemsjo
						.opt(i), PiaoCircle.class);
			}
		} else {
			this.items = new PiaoCircle[0];
		}
		// getInt throws JSONException when currentPage or totalPage is missing or not numeric, so
		// both are required, unlike timeStamp.
		this.currentPage = jo.getInt("currentPage");
		this.totalPage = jo.getInt("totalPage");
		this.timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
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
