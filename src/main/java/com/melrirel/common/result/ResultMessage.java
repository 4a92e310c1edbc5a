/*
 * Pairs an integer result code with a message string, can be built empty or from both values, and
 * converts the pair to and from JSON.
 */
package com.melrirel.common.result;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 结果消息
 * 
 */
public class ResultMessage implements JSONable, Serializable {

	private static final long serialVersionUID = -5421221485385521903L;

	/**
	 * 结果码
	 */
	private int rsltCode;
	/**
	 * 结果消息
	 */
	private String rsltMessage;

	public ResultMessage() {
	}

	public ResultMessage(int rsltCode, String rsltMessage) {
		this.rsltCode = rsltCode;
		this.rsltMessage = rsltMessage;
	}

	public int getRsltCode() {
		return rsltCode;
	}

	public void setRsltCode(int rsltCode) {
		this.rsltCode = rsltCode;
	}

	public String getRsltMessage() {
		return rsltMessage;
	}

	public void setRsltMessage(String rsltMessage) {
		this.rsltMessage = rsltMessage;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// rsltCode is a primitive int, so putOpt always writes it, as 0 when unset; rsltMessage is
		// left out when null.
		jo.putOpt("rsltCode", this.rsltCode);
		jo.putOpt("rsltMessage", this.rsltMessage);
		return jo;
	}


	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// Both fields are overwritten from the same keys toJSON writes, so an object's output
		// reads back through this method.
		this.rsltCode=JSONUtil.getInteger(jo.opt("rsltCode"));
		this.rsltMessage=JSONUtil.getString(jo.opt("rsltMessage"));
		return this;
	}

}
