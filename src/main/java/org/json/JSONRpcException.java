/*
 * Carries a JSON-RPC error code, message and detail. It is either built locally with one of the
 * codes below or filled from a server error object by fromJSON.
 */
package org.json;

public class JSONRpcException extends JSONException implements JSONable {

	private static final long serialVersionUID = 3521240434471333968L;

	public static final int CODE_SUCCESS = 0;
	public static final int CODE_REMOTE_EXCEPTION = 490;

	public static final int CODE_ERR_PARSE = 590;
	public static final int CODE_ERR_NOMETHOD = 591;
	public static final int CODE_ERR_UNMARSHALL = 592;
	public static final int CODE_ERR_MARSHALL = 593;
	public static final int CODE_ERR_IOEXCEPTION = 594;

	public int code;
	public String message;
	public Object detail;

	public JSONRpcException() {
		super((String) null);
	}

	public JSONRpcException(int code, String message, Object detail) {
		super(message);
		this.code = code;
		this.message = message;
		this.detail = detail;
	}

	public JSONObject toJSON() throws JSONException {
		return null;
	}

	public Object fromJSON(JSONObject json) throws JSONException {
		// A missing code throws, while an absent message becomes empty and an absent detail null.
		// Only the public fields change, not the Throwable message.
		code = json.getInt("code");
		message = json.optString("message");
		detail = json.optJSONObject("detail");
		return this;
	}

}
