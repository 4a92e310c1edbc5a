/*
 * Describes one remote call and renders it as a JSON-RPC request object with an id, a method name
 * and a params array.
 */
package org.json;

public class JSONRpcInvocation implements JSONable {

	public int id;
	public String method;
	public JSONArray params;
	public Object[] args;

	private static short sequence = 1;

	public JSONRpcInvocation(int id, String method, Object[] params) {
		this.id = id;
		this.method = method;
		this.args = params;
	}

	public JSONRpcInvocation(int id, String method, JSONArray params) {
		this.id = id;
		this.method = method;
		this.params = params;
	}

	public Object fromJSON(JSONObject json) throws JSONException {
		id = json.getInt("id");
		method = json.getString("method");
		params = json.getJSONArray("params");
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		// Arguments given as Java objects are marshalled once and kept in params.
		if (params == null)
			params = JSONUtil.toJSONArray(args);

		JSONObject json = new JSONObject();
		int mid;
		synchronized (JSONRpcInvocation.class) {
			// The caller id fills the high 16 bits and a shared counter fills the low 16, so id 3
			// with counter 5 gives 196613.
			mid = (id << 16 | (sequence++ & 0xFFFF));
		}
		json.put("id", mid);
		json.put("method", method);
		json.put("params", params);
		return json;
	}

}
