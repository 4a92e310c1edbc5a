/*
 * Request envelope of an ID, a path and a body, converted to and from JSON under the keys "rid",
 * "reqUrl" and "reqContent". fromJSON fills the current instance and returns it, so new
 * Request().fromJSON(jo) yields a populated object; Response uses the same "rid" key.
 */
package com.melrirel.common.http;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class Request implements JSONable, Serializable {

	private static final long serialVersionUID = 927887605503862588L;
	/**给客户端的请求ID*/
	public String rid;
	/**给客户端的请求路径*/
	public String reqUrl;
	
	/**给客户端的请求正文*/
	public String reqContent;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {

		// Keys are read with opt, so a missing key does not throw at this step.
		this.rid = JSONUtil.getString(jo.opt("rid"));

		this.reqUrl = JSONUtil.getString(jo.opt("reqUrl"));
		
		this.reqContent = JSONUtil.getString(jo.opt("reqContent"));

		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject rs = new JSONObject();

		rs.putOpt("rid", this.rid);
		rs.putOpt("reqUrl", this.reqUrl);
		rs.putOpt("reqContent", this.reqContent);

		return rs;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getReqUrl() {
		return reqUrl;
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

	public String getReqContent() {
		return reqContent;
	}

	public void setReqContent(String reqContent) {
		this.reqContent = reqContent;
	}
	
}
