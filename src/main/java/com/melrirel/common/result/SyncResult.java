/*
 * Holds the server's reply to a client sync: a sync id plus an optional notice and an optional
 * refined position. fromJSON fills the fields from JSON, while toJSON returns null rather than
 * building an object.
 */
package com.melrirel.common.result;

import com.melrirel.common.geo.PointRefineResult;
import com.melrirel.common.notice.Notice;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class SyncResult implements JSONable, Serializable {

    private static final long serialVersionUID = 2024991314179011590L;
    
    

    public Integer syncID;
    /**
     * 当有客户端没有见过的notice，则返回，否则为null
     */
    public Notice notice;
    
    /**
     * 当Server对于客户端主动上报的位置进行了refine处理，则会返回RefinedPos，否则为null
     */
    public PointRefineResult refinedPos;


    @Override
    public Object fromJSON(JSONObject jo) throws JSONException {
        syncID = JSONUtil.getInteger(jo.opt("syncID"));
        // optJSONObject returns null when the key is absent or holds a non-object, and that case
        // sets notice to null.
        JSONObject infoObj = jo.optJSONObject("notice");
        if(infoObj != null){
            notice = (Notice) JSONUtil.fromJSONObject(infoObj, Notice.class);
        }
        else{
            // Clearing explicitly matters when an instance is refilled, since otherwise a notice
            // from an earlier fromJSON call would survive a reply that has none.
            notice = null;
        }
        JSONObject refinedPosObj = jo.optJSONObject("refinedPos");
        if(refinedPosObj != null){
            // The nested object goes to JSONUtil.fromJSONObject with the target class and the
            // result is cast back; refinedPos follows the same absent-means-null rule as notice.
            refinedPos = (PointRefineResult) JSONUtil.fromJSONObject(refinedPosObj, PointRefineResult.class);
        }
        else{
            refinedPos = null;
        }
        
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // no need
        return null;
    }


    public Integer getSyncID() {
        return syncID;
    }


    public void setSyncID(Integer syncID) {
        this.syncID = syncID;
    }


    public Notice getNotice() {
        return notice;
    }


    public void setNotice(Notice notice) {
        this.notice = notice;
    }


    public PointRefineResult getRefinedPos() {
        return refinedPos;
    }


    public void setRefinedPos(PointRefineResult refinedPos) {
        this.refinedPos = refinedPos;
    }
}
