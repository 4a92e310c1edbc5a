/*
 * Wraps a numeric error code in a checked exception that converts to and from a JSON object
 * holding only that code. toJSON and fromJSON both use the single key "code", and toString prints
 * that JSON in place of the usual exception text.
 */
package com.melrirel.common.error;

import com.melrirel.common.enums.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

/**
 * 加一个ErrorCode，可绑定一些服务器端错误码。
 *
 */
public class PiaoException extends Exception implements JSONable, ErrorCode
{
	private static final long serialVersionUID = -7414024298295830080L;
	private int code; //错误码
	
	/**
	 * Leaves code at the int default 0.
	 */
	public PiaoException()
	{		
	}

	public PiaoException(int code)
	{
		super();
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	/**
	 * Fills this instance in place; a null object returns null and leaves code as it was. A
	 * missing or non-integer "code" makes getInt throw JSONException.
	 */
	public Object fromJSON(JSONObject jo) throws JSONException
	{
		PiaoException res = this;
		if (jo==null) {
			res = null;
		} else {
			code = jo.getInt("code");
		}
		return res;
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject jo = new JSONObject();
		jo.put("code", code);
		return jo;
	}
	
	/**
	 * Prints {"code":N}, e.g. {"code":404}; it falls back to Throwable's text only when building
	 * the JSON throws.
	 */
	public String toString(){
		String s;
		try{
			JSONObject jo = this.toJSON();
			s = jo.toString();
		}catch(JSONException e){
			s = super.toString();
		}
		return s;
	}

}
