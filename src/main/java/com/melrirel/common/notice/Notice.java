/*
 * Holds one notification (id, body text, an optional JumpTo target, score, the uids of the user
 * who triggered it and of the one who receives it, and a time) and converts it to and from a JSON
 * object in which the jump target is nested through JumpTo's own toJSON and fromJSON. The time
 * field takes part in neither JSON method, so it is set and read only through its accessors.
 */
package com.melrirel.common.notice;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class Notice implements JSONable, Serializable {

	private static final long	serialVersionUID	= 1122035720459941548L;

	private Long				noticeID;

	private String				content;

	/**
	 * Null when the notice has no jump target, and toJSON then omits the key.
	 */
	private JumpTo				jumpTo;

	private Integer				score;

	private Long				actorUid;

	private Long				toUid;
	
	private Long				time;

	/**
	 * Notice ID
	 * @return
	 */
	public Long getNoticeID() {
		return noticeID;
	}

	/**
	 * Notice ID
	 * @param noticeID
	 */
	public void setNoticeID(Long noticeID) {
		this.noticeID = noticeID;
	}

	/**
	 * 通知正文内容
	 * @return
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 通知正文内容
	 * @param content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 通知的跳转结构
	 * @return
	 */
	public JumpTo getJumpTo() {
		return jumpTo;
	}

	/**
	 * 通知的跳转结构
	 * @param jumpTo
	 */
	public void setJumpTo(JumpTo jumpTo) {
		this.jumpTo = jumpTo;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	/**
	 * 通知的触发者
	 * @return
	 */
	public Long getActorUid() {
		return actorUid;
	}

	/**
	 * 通知的触发者
	 * @param actorUid
	 */
	public void setActorUid(Long actorUid) {
		this.actorUid = actorUid;
	}

	/**
	 * 接收通知的人
	 * @return
	 */
	public Long getToUid() {
		return toUid;
	}

	/**
	 * 接收通知的人
	 * @param toUid
	 */
	public void setToUid(Long toUid) {
		this.toUid = toUid;
	}
	
	/**
	 * 通知的时间
	 * @return
	 */
	public Long getTime() {
		return time;
	}
	
	/**
	 * 通知的时间
	 * @param time
	 */
	public void setTime(Long time) {
		this.time = time;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("content", this.content);
		// The null check keeps toJSON from being called on an absent target, and putOpt then
		// leaves the key out.
		jo.putOpt("jumpTo", this.jumpTo == null ? null : this.jumpTo.toJSON());
		jo.putOpt("noticeID", this.noticeID);
		jo.putOpt("score", this.score);
		jo.putOpt("actorUid", this.actorUid);
		jo.putOpt("toUid", this.toUid);
		return jo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.content = JSONUtil.getString(jo.opt("content"));
		// optJSONObject returns null for a missing or non-object jumpTo, which leaves the target
		// null rather than failing.
		JSONObject jumpToJo = jo.optJSONObject("jumpTo");
		this.jumpTo = jumpToJo == null ? null : (JumpTo) new JumpTo().fromJSON(jumpToJo);
		this.noticeID = JSONUtil.getLong(jo.opt("noticeID"));
		this.score = JSONUtil.getInteger(jo.opt("score"));
		this.actorUid = JSONUtil.getLong(jo.opt("actorUid"));
		this.toUid = JSONUtil.getLong(jo.opt("toUid"));
		return this;
	}

}
