/*
 * Carries one page of SoftExchange entries together with the paging fields inherited from
 * AbstractPage, and converts the page to and from a JSONObject. fromJSON decodes each array
 * element through JSONUtil into a SoftExchange. toJSON writes the array back out along with
 * currentPage, totalPage and timeStamp.
 */
package com.melrirel.common.partner;

import com.melrirel.common.AbstractPage;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 软件交换仓库一页
 * 
 */
public class SoftExchangePage extends AbstractPage implements JSONable, Serializable {

	private static final long serialVersionUID = -7443114811556228871L;
	
	public SoftExchange[] items;

	public SoftExchange[] getItems() {
		return items;
	}

	public void setItems(SoftExchange[] items) {
		this.items = items;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// optJSONArray yields null when the key is absent or not an array, and both cases leave
		// items as an empty array, so after a successful call items is never null.
		JSONArray itemsjo = jo.optJSONArray("items");
		if(itemsjo != null){
			items = new SoftExchange[itemsjo.length()];
			for(int i = 0; i < itemsjo.length(); i++){
				// Elements are decoded in order, so a three-element array gives items of length 3
				// with slot i filled from element i.
				items[i] = (SoftExchange) JSONUtil.fromJSONObject(itemsjo.opt(i), SoftExchange.class);
			}
		}else{
			items = new SoftExchange[0];
		}
		
		// getInt throws JSONException when currentPage or totalPage is missing or not numeric, and
		// by then items has already been replaced.
		this.currentPage = jo.getInt("currentPage");
		this.totalPage = jo.getInt("totalPage");
		this.timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("items", JSONUtil.toJSONArray(items));
		jo.put("currentPage", this.currentPage);
		jo.put("totalPage", this.totalPage);
		jo.putOpt("timeStamp", this.timeStamp);
		return jo;
	}

}
