/*
 * Describes two people, A and B, each with a name, uid and avatar, for the TWO_PERSON_TEMPLATE
 * style, and maps them to a flat JSON object with A- and B-suffixed keys. toJSON and fromJSON use
 * the same six key names, so an object written by one is read back field for field by the other.
 * The style type itself is not stored in the JSON, so the caller must keep it to pick this class
 * through StyleBase.getStyle.
 */
package com.melrirel.common.news.styles;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class TwoPersonStyle extends StyleBase implements JSONable, Serializable {

	private static final long serialVersionUID = 5720021973723118605L;

	String nameA;

	Long uidA;

	String avatarA;

	String nameB;

	Long uidB;

	String avatarB;

	public TwoPersonStyle() {
		super();
	}

	@Override
	public String getStyleType() {
		return TWO_PERSON_TEMPLATE;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// putOpt drops null values, so a person with unset fields contributes only the keys that
		// are set.
		jo.putOpt("nameA", this.nameA);
		jo.putOpt("uidA", this.uidA);
		jo.putOpt("avatarA", this.avatarA);

		jo.putOpt("nameB", this.nameB);
		jo.putOpt("uidB", this.uidB);
		jo.putOpt("avatarB", this.avatarB);

		return jo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.nameA = JSONUtil.getString(jo.opt("nameA"));
		this.uidA = JSONUtil.getLong(jo.opt("uidA"));
		this.avatarA = JSONUtil.getString(jo.opt("avatarA"));

		this.nameB = JSONUtil.getString(jo.opt("nameB"));
		this.uidB = JSONUtil.getLong(jo.opt("uidB"));
		this.avatarB = JSONUtil.getString(jo.opt("avatarB"));

		return this;
	}

	public String getNameA() {
		return nameA;
	}

	public void setNameA(String nameA) {
		this.nameA = nameA;
	}

	public Long getUidA() {
		return uidA;
	}

	public void setUidA(Long uidA) {
		this.uidA = uidA;
	}

	public String getAvatarA() {
		return avatarA;
	}

	public void setAvatarA(String avatarA) {
		this.avatarA = avatarA;
	}

	public String getNameB() {
		return nameB;
	}

	public void setNameB(String nameB) {
		this.nameB = nameB;
	}

	public Long getUidB() {
		return uidB;
	}

	public void setUidB(Long uidB) {
		this.uidB = uidB;
	}

	public String getAvatarB() {
		return avatarB;
	}

	public void setAvatarB(String avatarB) {
		this.avatarB = avatarB;
	}

}
