/*
 * Holds one page of UserInfo results with the paging counters inherited from AbstractPage, and
 * converts it to and from a JSONObject. fromJSON rebuilds each item through
 * JSONUtil.fromJSONObject and reads the counters. toJSON writes the same keys back.
 */
package com.melrirel.common.user;

import com.melrirel.common.AbstractPage;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class UserInfoPage extends AbstractPage implements JSONable,Serializable{

	private static final long serialVersionUID = -4105080732310746562L;
	public UserInfo[] items;

	public UserInfo[] getItems() {
		return items;
	}

	public void setItems(UserInfo[] items) {
		this.items = items;
	}
	
	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public int getTotalPage() {
		return totalPage;
	}

	@Override
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public Long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONArray itemsjo=jo.optJSONArray("items");
		// A missing items key yields an empty array rather than null, so callers can iterate
		// without a null check.
		if (itemsjo!=null) {
			items=new UserInfo[itemsjo.length()];
			for (int i = 0; i < itemsjo.length(); i++) {
				// Each decoded element is cast to UserInfo, so a non-null element of another type
				// fails with ClassCastException.
				items[i]=(UserInfo)JSONUtil.fromJSONObject(itemsjo.opt(i));
			}
		}else {
			items=new UserInfo[0];
		}
		// getInt throws JSONException when currentPage or totalPage is absent or not numeric,
		// while timeStamp is optional; items has already been replaced by then.
		currentPage=jo.getInt("currentPage");
		totalPage=jo.getInt("totalPage");
		timeStamp=JSONUtil.getLong(jo.opt("timeStamp"));
		
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		
		jo.put("items", JSONUtil.toJSONArray(items));
		jo.put("currentPage", currentPage);
		jo.put("totalPage", totalPage);
		// putOpt leaves timeStamp out when it is null, whereas both page counters are always
		// written.
		jo.putOpt("timeStamp", timeStamp);
		
		return jo;
	}


	
}
