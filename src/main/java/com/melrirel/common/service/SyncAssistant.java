/*
 * Carries the client state that ILogicalServer.sync receives, namely a location record and a list
 * of click report strings, and converts it to and from JSON. fromJSON overwrites both fields from
 * the given object and returns this, and toJSON writes only the fields that are set.
 */
package com.melrirel.common.service;

import com.melrirel.common.geo.LocatingInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * Both fields are public and can also be set directly.
 */
public class SyncAssistant implements JSONable, Serializable {

    private static final long serialVersionUID = -6523602855206520696L;

	public LocatingInfo locInfo;
    public List<String> clickReports;

    public LocatingInfo getLocInfo() {
        return locInfo;
    }

    public void setLocInfo(LocatingInfo locInfo) {
        this.locInfo = locInfo;
    }

    @Override
    public Object fromJSON(JSONObject jsonObject) throws JSONException {
        JSONObject o=jsonObject.optJSONObject("locInfo");
        if(o!=null){
            // Fills the existing locInfo object in place, or a new one when none is set yet. When
            // the entry is missing or null, the field is cleared.
            if(locInfo==null){
                locInfo=new LocatingInfo();
            }
            locInfo.fromJSON(o);
        }else{
            locInfo=null;
        }
        // A missing or null clickReports entry clears the list.
        JSONArray ja=jsonObject.optJSONArray("clickReports");
        if(ja!=null){
            // A fresh list is built on each call, while locInfo above is reused when present.
            clickReports=new ArrayList<String>();
            for(int i=0;i<ja.length();i++){
                clickReports.add(ja.getString(i));
            }
        }else{
            clickReports=null;
        }
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo=new JSONObject();
        // putOpt skips null values, so an unset locInfo is left out and fromJSON then reads it
        // back as null.
        jo.putOpt("locInfo",locInfo==null?null:locInfo.toJSON());
        JSONArray ja= JSONUtil.toJSONArray(clickReports==null?null:clickReports.toArray(new String[clickReports.size()]));
        jo.putOpt("clickReports",ja);
        return jo;
    }
}
