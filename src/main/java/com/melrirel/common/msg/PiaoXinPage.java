/*
 * Wraps one page of message records together with page counters and a timestamp for JSON transfer.
 * The counters are fields inherited from AbstractPage.
 */
package com.melrirel.common.msg;

import com.melrirel.common.AbstractPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class PiaoXinPage extends AbstractPage implements JSONable {

	private static final long serialVersionUID = 207770425129284103L;
	public PiaoXin[] items;

	public PiaoXin[] getItems() {
		return items;
	}

	public void setItems(PiaoXin[] items) {
		this.items = items;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// A missing items array becomes an empty array rather than null, so toJSON and callers can
		// iterate it without a null check.
		JSONArray itemsjo = jo.optJSONArray("items");
		if (itemsjo != null) {
			items = new PiaoXin[itemsjo.length()];

			for (int i = 0; i < itemsjo.length(); i++) {
				// Each element is handed to JSONUtil to build a record of the message class.
				items[i] = (PiaoXin) JSONUtil.fromJSONObject(itemsjo.opt(i), PiaoXin.class);
			}
		} else {
			items = new PiaoXin[0];
		}
		// getInt throws JSONException when either counter is missing, so both are required, unlike
		// the optional timeStamp.
		this.currentPage = jo.getInt("currentPage");
		this.totalPage = jo.getInt("totalPage");
		this.timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("items", JSONUtil.toJSONArray(items));
		jo.put("currentPage", currentPage);
		jo.put("totalPage", totalPage);
		jo.putOpt("timeStamp", timeStamp);
		return jo;
	}

}
