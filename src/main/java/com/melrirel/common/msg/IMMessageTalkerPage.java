/*
 * One page of IMMessageTalker items with the inherited paging fields currentPage, totalPage and
 * timeStamp, converted to and from JSON in the same layout as IMMessagePage.
 */
package com.melrirel.common.msg;

import com.melrirel.common.AbstractPage;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;

public class IMMessageTalkerPage extends AbstractPage implements Serializable {
	private static final long serialVersionUID = 8631560801241919609L;
	public IMMessageTalker[] items;

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject rs = new JSONObject();
		rs.put("items", JSONUtil.toJSONArray(this.items));
		rs.put("currentPage", currentPage);
		rs.put("totalPage", totalPage);
		rs.putOpt("timeStamp", timeStamp);
		return rs;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// An absent or non-array "items" yields an empty array, so the items array is not left
		// null after parsing.
		JSONArray itemsjo = jo.optJSONArray("items");
		if (itemsjo != null) {
			this.items = new IMMessageTalker[itemsjo.length()];
			for (int i = 0; i < itemsjo.length(); i++) {
				this.items[i] = (IMMessageTalker) JSONUtil.fromJSONObject(
						itemsjo.opt(i), IMMessageTalker.class);
			}
		} else {
			this.items = new IMMessageTalker[0];
		}
		// getInt throws JSONException when either page number is missing, whereas timeStamp is
		// read through opt instead.
		this.currentPage = jo.getInt("currentPage");
		this.totalPage = jo.getInt("totalPage");
		this.timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		return this;
	}

	public IMMessageTalker[] getItems() {
		return items;
	}

	public void setItems(IMMessageTalker[] items) {
		this.items = items;
	}

}
