/*
 * Carries an actor's name, uid and avatar, an Integer action code and two PiaoXin messages for the
 * PIAO_MSG_TEMPLATE style, and writes them to one JSON object in which each message becomes a
 * nested object built by its own toJSON. fromJSON reverses this by reading the scalar fields and
 * rebuilding each nested message in a fresh PiaoXin. The object is mutable and is filled either
 * through setters or through fromJSON, which overwrites every field.
 */
package com.melrirel.common.news.styles;

import com.melrirel.common.msg.PiaoXin;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class PiaoMsgStyle extends StyleBase implements JSONable, Serializable {

	private static final long serialVersionUID = 5875035824638180864L;

	String actorName;

	Long actorUid;

	String actorAvatar;

	Integer action;

	PiaoXin newPiao;

	PiaoXin aimPiao;

	public PiaoMsgStyle() {
		super();
	}

	@Override
	public String getStyleType() {
		return PIAO_MSG_TEMPLATE;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("actorName", this.actorName);
		jo.putOpt("actorUid", this.actorUid);
		jo.putOpt("actorAvatar", this.actorAvatar);
		jo.putOpt("action", this.action);
		// A null message is mapped to null before putOpt, which then omits the key, so toJSON is
		// never called on a missing message.
		jo.putOpt("newPiao", this.newPiao == null ? null : this.newPiao.toJSON());
		jo.putOpt("aimPiao", this.aimPiao == null ? null : this.aimPiao.toJSON());
		return jo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.actorName = JSONUtil.getString(jo.opt("actorName"));
		this.actorUid = JSONUtil.getLong(jo.opt("actorUid"));
		this.actorAvatar = JSONUtil.getString(jo.opt("actorAvatar"));
		this.action = JSONUtil.getInteger(jo.opt("action"));
		// optJSONObject yields null when the key is absent or not an object, so such input leaves
		// the matching message null instead of throwing.
		JSONObject newPiaoJo = jo.optJSONObject("newPiao");
		JSONObject aimPiaoJo = jo.optJSONObject("aimPiao");
		this.newPiao = newPiaoJo == null ? null : (PiaoXin) new PiaoXin().fromJSON(newPiaoJo);
		this.aimPiao = aimPiaoJo == null ? null : (PiaoXin) new PiaoXin().fromJSON(aimPiaoJo);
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

	public Integer getAction() {
		return action;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public PiaoXin getNewPiao() {
		return newPiao;
	}

	public void setNewPiao(PiaoXin newPiao) {
		this.newPiao = newPiao;
	}

	public PiaoXin getAimPiao() {
		return aimPiao;
	}

	public void setAimPiao(PiaoXin aimPiao) {
		this.aimPiao = aimPiao;
	}

}
