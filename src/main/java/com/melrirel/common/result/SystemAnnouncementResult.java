/*
 * Wraps a list of system announcements with a count, and converts both to and from a JSON object
 * with the keys count and items. The array constructor derives count from the array. fromJSON
 * refills this instance and creates a new items array on each call.
 */
package com.melrirel.common.result;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class SystemAnnouncementResult implements JSONable, Serializable {

    private static final long serialVersionUID = -5421221485385521902L;

    /**
     * items
     */
    public SystemAnnouncement[] items;

    /**
     * count
     */
    public int count;

    /**
     * @return an array of SystemAnnouncement
     */
    public SystemAnnouncement[] getItems() {
        return items;
    }

    /**
     * @param items an array of SystemAnnouncement
     */
    public void setItems(SystemAnnouncement[] items) {
        this.items = items;
    }


    /**
     * @return count
     */
    public int getCount() {
        return count;
    }

    /** set count
     *
     * @param count
     */
    public void setCount(int count) {
        this.count = count;
    }

    public SystemAnnouncementResult() {
        count = 0;
    }

    public SystemAnnouncementResult(SystemAnnouncement[] items) {
        this.items = items;
        // A null array gives count 0.
        count = (items == null ? 0 : items.length);
    }

    @Override
    public Object fromJSON(JSONObject jo) throws JSONException {
        // The count key is required: getInt throws JSONException when it is missing or not
        // numeric, even though the next steps may replace it.
        count = jo.getInt("count");
        JSONArray itemsjo = jo.optJSONArray("items");
        if(itemsjo != null){
            // When an items array is present its length wins over the sent count, e.g. count 10
            // with 3 items leaves count 3; without the array, count keeps the sent value while
            // items becomes empty.
            count = itemsjo.length();
            items = new SystemAnnouncement[count];
            for(int i = 0; i < count; i++){
                items[i] = (SystemAnnouncement) JSONUtil.fromJSONObject(itemsjo.get(i), SystemAnnouncement.class);
            }
        }
        else{
            items = new SystemAnnouncement[0];
        }
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("count", count);
        jo.put("items", JSONUtil.toJSONArray(items));
        return jo;
    }
}
