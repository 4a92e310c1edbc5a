/*
 * A page of Blacklist records plus paging fields inherited from AbstractPage. fromJSON rebuilds
 * each array element through JSONUtil and reads the page counters, and toJSON writes them back
 * under the same keys.
 */
package com.melrirel.common.user;

import com.melrirel.common.AbstractPage;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class BlacklistPage extends AbstractPage implements JSONable,Serializable {

	private static final long serialVersionUID = -7443114811556228872L;
	
	public Blacklist[] items;

	public Blacklist[] getItems() {
		return items;
	}

	public void setItems(Blacklist[] items) {
		this.items = items;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONArray itemsjo = jo.optJSONArray("items");
		// A missing or non-array "items" yields an empty array rather than null, so callers can
		// iterate after fromJSON.
		if (itemsjo != null) {
			items = new Blacklist[itemsjo.length()];
			for (int i = 0; i < itemsjo.length(); i++) {
				items[i] = (Blacklist) JSONUtil.fromJSONObject(
						itemsjo.opt(i), Blacklist.class);
			}
		} else {
			items = new Blacklist[0];
		}
		// getInt throws JSONException when "currentPage" or "totalPage" is missing, while
		// timeStamp is fetched with opt, which does not throw on an absent key.
		currentPage = jo.getInt("currentPage");
		totalPage = jo.getInt("totalPage");
		timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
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
