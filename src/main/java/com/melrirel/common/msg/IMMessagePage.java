/*
 * One page of IMMessage items plus the paging values currentPage, totalPage and timeStamp, which
 * are inherited from AbstractPage. A missing "items" array reads as an empty array, while
 * "currentPage" and "totalPage" are read with getInt, which fails when either is missing.
 */
package com.melrirel.common.msg;

import com.melrirel.common.AbstractPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;

public class IMMessagePage extends AbstractPage {

	private static final long serialVersionUID = 7842558426122192571L;

	public IMMessage[] items;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONArray itemsjo = jo.optJSONArray("items");
		if (itemsjo != null) {
			this.items = new IMMessage[itemsjo.length()];
			// Each element is converted by JSONUtil.fromJSONObject as an IMMessage, keeping the
			// JSON array order.
			for (int i = 0; i < itemsjo.length(); i++)
				this.items[i] = (IMMessage) JSONUtil.fromJSONObject(
						itemsjo.opt(i), IMMessage.class);
		} else {
			this.items = new IMMessage[0];
		}
		currentPage = jo.getInt("currentPage");
		totalPage = jo.getInt("totalPage");
		timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject rs = new JSONObject();
		// The two page numbers are written with put on every call, while timeStamp goes through
		// putOpt.
		rs.put("items", JSONUtil.toJSONArray(this.items));
		rs.put("currentPage", currentPage);
		rs.put("totalPage", totalPage);
		rs.putOpt("timeStamp", timeStamp);
		return rs;
	}

	public IMMessage[] getItems() {
		return items;
	}

	public void setItems(IMMessage[] items) {
		this.items = items;
	}

}
