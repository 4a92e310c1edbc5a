/*
 * Holds a single actor's name, uid and avatar for the SINGLE_USER_TEMPLATE style and converts them
 * to and from a flat JSON object whose keys match the field names. StyleBase.getStyle creates an
 * empty instance by that type key through the public no-argument constructor, and fromJSON or the
 * setters then fill it.
 */
package com.melrirel.common.news.styles;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class OneUserStyle extends StyleBase implements JSONable, Serializable {

	private static final long serialVersionUID = -2844277261044911615L;

	String actorName;

	Long actorUid;

	String actorAvatar;

	public OneUserStyle() {
		super();
	}

	@Override
	public String getStyleType() {
		return SINGLE_USER_TEMPLATE;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// putOpt skips null values, so unset fields are absent from the output rather than written
		// as JSON null.
		jo.putOpt("actorName", this.actorName);
		jo.putOpt("actorUid", this.actorUid);
		jo.putOpt("actorAvatar", this.actorAvatar);
		return jo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.actorName = JSONUtil.getString(jo.opt("actorName"));
		this.actorUid = JSONUtil.getLong(jo.opt("actorUid"));
		this.actorAvatar = JSONUtil.getString(jo.opt("actorAvatar"));
		return this;
	}

	public String getActorName() {
		return actorName;
	}

	public void setActorName(String actorName) {
		this.actorName = actorName;
	}

	public Long getActorUid() {
		return actorUid;
	}

	public void setActorUid(Long actorUid) {
		this.actorUid = actorUid;
	}

	public String getActorAvatar() {
		return actorAvatar;
	}

	public void setActorAvatar(String actorAvatar) {
		this.actorAvatar = actorAvatar;
	}

}
