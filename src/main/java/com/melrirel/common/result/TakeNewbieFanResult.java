/*
 * Reports the outcome of an attempt to claim a newbie fan as a numeric code plus a text shown to
 * the user, and converts both to and from JSON. Each static factory builds a new instance with a
 * fixed code and the given text. The codes are 1 for sucess, 2 for taken, 3 for tooMany, 4 for
 * junior, 5 for notCircleMember and 6 for already.
 */
package com.melrirel.common.result;

import com.melrirel.common.enums.TakeNewbieFanCode;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 抢新人的返回结果
 *
 */
public class TakeNewbieFanResult implements JSONable, TakeNewbieFanCode, Serializable {
    
    private static final long serialVersionUID = 2023881314179011590L;
    
    /**
     * 结果码，见TakeNewbieFanCode
     */
    public int code;
    
    /**
     * 给用户的解释
     */
    public String explaination;

    /**
     * 领取成功
     * @param explaination
     * @return
     */
    public static TakeNewbieFanResult sucess(String explaination){
        // The factories differ only in the code literal. Adding a case means a new factory with an
        // unused number, since fromJSON accepts any integer without checking it.
        TakeNewbieFanResult result = new TakeNewbieFanResult();
        result.code = 1;
        result.explaination = explaination;
        return result;
    }
    
    /**
     * 已被领取
     * @param explaination
     * @return
     */
    public static TakeNewbieFanResult taken(String explaination){
        TakeNewbieFanResult result = new TakeNewbieFanResult();
        result.code = 2;
        result.explaination = explaination;
        return result;
    }
    
    /**
     * 领取太多了
     * @param explaination
     * @return
     */
    public static TakeNewbieFanResult tooMany(String explaination){
        TakeNewbieFanResult result = new TakeNewbieFanResult();
        result.code = 3;
        result.explaination = explaination;
        return result;
    }
    
    /**
     * 错误类型：用户等级太低
     * @param explaination
     * @return
     */
    public static TakeNewbieFanResult junior(String explaination){
        TakeNewbieFanResult result = new TakeNewbieFanResult();
        result.code = 4;
        result.explaination = explaination;
        return result;
    }
    
    /**
     * 错误类型：不是圈子成员
     * @param explaination
     * @return
     */
    public static TakeNewbieFanResult notCircleMember(String explaination){
        TakeNewbieFanResult result = new TakeNewbieFanResult();
        result.code = 5;
        result.explaination = explaination;
        return result;
    }
    
    /**
     *已经给用户分配了一个新人丝
     * @param explaination
     * @return
     */
    public static TakeNewbieFanResult already(String explaination){
        TakeNewbieFanResult result = new TakeNewbieFanResult();
        result.code = 6;
        result.explaination = explaination;
        return result;
    }
    
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getExplaination() {
        return explaination;
    }
    public void setExplaination(String explaination) {
        this.explaination = explaination;
    }

    @Override
    public Object fromJSON(JSONObject jo) throws JSONException {
        // code is required: getInt throws JSONException if the key is missing or not numeric. A
        // missing explaination instead reaches JSONUtil.getString as null.
        code = jo.getInt("code");
        explaination = JSONUtil.getString(jo.opt("explaination"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("code", code);
        // put with a null value removes the key, so a null explaination is absent from the output;
        // fromJSON reads that back through opt without failing.
        jo.put("explaination", explaination);
        return jo;
    }
}
