/*
 * Pairs an actor (name, uid, avatar) with a circle's name and icon for the USER_CIRCLE_TEMPLATE
 * style, and converts them to and from a flat JSON object whose keys match the field names. An
 * empty instance comes from StyleBase.getStyle or the no-argument constructor and is filled by
 * fromJSON or the setters.
 */
package com.melrirel.common.news.styles;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class UserAndCircleStyle extends StyleBase implements JSONable, Serializable {

	private static final long serialVersionUID = 5246206193716377218L;

	String actorName;

	Long actorUid;

	String actorAvatar;

	String cirName;

	String cirIcon;

	public UserAndCircleStyle() {
		super();
	}

	@Override
	public String getStyleType() {
		return USER_CIRCLE_TEMPLATE;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// Null fields are left out of the output by putOpt.
		jo.putOpt("actorName", this.actorName);
		jo.putOpt("actorUid", this.actorUid);
		jo.putOpt("actorAvatar", this.actorAvatar);
		jo.putOpt("cirName", this.cirName);
		jo.putOpt("cirIcon", this.cirIcon);
		return jo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// fromJSON assigns every field from the object, so reading into a reused instance replaces
		// all earlier values, and keys missing from the input reach JSONUtil as null through opt.
		this.actorName = JSONUtil.getString(jo.opt("actorName"));
		this.actorUid = JSONUtil.getLong(jo.opt("actorUid"));
		this.actorAvatar = JSONUtil.getString(jo.opt("actorAvatar"));
		this.cirName = JSONUtil.getString(jo.opt("cirName"));
		this.cirIcon = JSONUtil.getString(jo.opt("cirIcon"));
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

	public String getCirName() {
		return cirName;
	}

	public void setCirName(String cirName) {
		this.cirName = cirName;
	}

	public String getCirIcon() {
		return cirIcon;
	}

	public void setCirIcon(String cirIcon) {
		this.cirIcon = cirIcon;
	}

}
