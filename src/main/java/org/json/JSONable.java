/*
 * Lets an object write itself to a JSONObject and fill itself from one.
 */
package org.json;

public interface JSONable {

	public JSONObject toJSON() throws JSONException;
	
	public Object fromJSON(JSONObject json) throws JSONException;
	
}
