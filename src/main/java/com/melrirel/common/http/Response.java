/*
 * Response envelope holding the request ID, a response string and an integer code, mapped to and
 * from JSON under the keys "rid", "response" and "code". The "rid" key and its String type match
 * Request.rid. fromJSON fills and returns the current instance.
 */
package com.melrirel.common.http;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class Response implements JSONable, Serializable{
	
	private static final long serialVersionUID = 4564317390110990564L;

	/**给客户端的请求ID*/
	public String rid;
	/**客户端的响应*/
	public String response;
	/**客户端的响应码*/
	public Integer code;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {

		this.rid = JSONUtil.getString(jo.opt("rid"));

		this.response = JSONUtil.getString(jo.opt("response"));
		
		// code is read through getInteger into a boxed Integer, so unlike an int it can hold null.
		this.code = JSONUtil.getInteger(jo.opt("code"));

		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject rs = new JSONObject();

		rs.putOpt("rid", this.rid);
		rs.putOpt("response", this.response);
		rs.putOpt("code", this.code);

		return rs;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}
	
}
