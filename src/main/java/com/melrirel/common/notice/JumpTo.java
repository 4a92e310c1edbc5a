package com.melrirel.common.notice;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * Jump target attached to a notice: a jump type and its value.
 */
public class JumpTo implements JSONable {

	/** Jump to something through PiaoID */
	public static final int	PID					= 1;

	/** Jump to something through UserID */
	public static final int	UID					= 2;

	/** Jump to something through CircleID */
	public static final int	CID					= 3;

	/** Jump into re-edit profile page */
	public static final int	JUMP_TO_EDIT_PROFILE	= 4;

	/** Jump into News list page */
	public static final int	JUMP_TO_NEWS_LIST		= 5;

	/** Jump into Piao publishing page */
	public static final int	JUMP_TO_PUBLISH_PIAO	= 6;

	/** Jump into a one-to-one talk page */
	public static final int	JUMP_TO_IM_TALK		= 7;

	/** Jump into talker list page */
	public static final int	JUMP_TO_TALKER_LIST	= 8;

	/** Jump into Piao history page */
	public static final int	JUMP_TO_PIAO_HISTORY	= 9;

	// CHECKSTYLE:OFF
	/**
	 * One of the jump type constants above, e.g.
	 * {@link JumpTo#PID} <br>
	 * {@link JumpTo#UID} <br>
	 * {@link JumpTo#CID}
	 */
	public Integer			jumpType;

	/** id-value */
	public String			jumpVal;

	/**
	 * Has no accessor and is not set by either constructor. It is filled only by direct field
	 * access or by fromJSON.
	 */
	public String			clickHandle;

	public Integer getJumpType() {
		return jumpType;
	}

	public JumpTo() {
	}

	public void setJumpType(Integer jumpType) {
		this.jumpType = jumpType;
	}

	public String getJumpVal() {
		return jumpVal;
	}

	public void setJumpVal(String jumpVal) {
		this.jumpVal = jumpVal;
	}

	/**
	 * Leaves clickHandle null, so toJSON omits that key.
	 */
	public JumpTo(Integer jumpType, String jumpVal) {
		super();
		this.jumpType = jumpType;
		this.jumpVal = jumpVal;
	}

	// CHECKSTYLE:ON
	// CHECKSTYLE:OFF
	@Override
	public JSONObject toJSON() throws JSONException {
		// putOpt skips nulls, so a JumpTo with nothing set serializes to an empty object.
		JSONObject jo = new JSONObject();
		jo.putOpt("jumpType", jumpType);
		jo.putOpt("jumpVal", jumpVal);
		jo.putOpt("clickHandle", clickHandle);
		return jo;
	}

	// CHECKSTYLE:ON
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// jumpType is not checked against the constants above, so any number read here is kept.
		// All three fields are reassigned on every call.
		this.jumpType = JSONUtil.getInteger(jo.opt("jumpType"));
		this.jumpVal = JSONUtil.getString(jo.opt("jumpVal"));
		this.clickHandle = JSONUtil.getString(jo.opt("clickHandle"));
		return this;
	}
}
