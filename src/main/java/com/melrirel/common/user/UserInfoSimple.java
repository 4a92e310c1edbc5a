/*
 * Holds a user's everyday account data (state, contact fields, nickname, a Point position, level,
 * avatar path, signature and register and login times) and converts it to and from a JSONObject.
 * fromJSON reads each field from the key of the same name and delegates the nested position to
 * Point.fromJSON. toJSON writes the same keys back, so the two methods share one key set.
 */
package com.melrirel.common.user;

import com.melrirel.common.geo.Point;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 用户常规信息，包括userState, nickName, avatar, phoneNum, email, lastLoginTime等
 *
 */
public class UserInfoSimple implements JSONable,Serializable{
	private static final long serialVersionUID = -7091946369044609714L;
	
	/**
	 * 用户状态
	 */
	public Integer userState;
	/**
	 * 电话号码
	 */
	public String phoneNum;
	/**
	 * 昵称
	 */
	public String nickName;
	/**
	 * 所在城市位置
	 */
	public Point position;
	/**
	 * 电子邮箱
	 */
	public String email;
	/**
	 * 邮箱是否确认
	 */
	public Boolean emailConfirm;
	/**
	 * 用户等级
	 */
	public Integer userLevel;
	/**
	 * 用户头像路径
	 */
	public String avatarURL;
	/**
	 * 个性签名
	 */
	public String signature;
	/**
	 * 用户注册时间
	 */
	public Long registerDate;
	/**
	 * 用户最后登录时间
	 */
	public Long lastLoginTime;
	/**
	 * Overwrites every field on each call and returns this for the caller to cast. Keys are read
	 * with jo.opt, which gives null for an absent key before the JSONUtil converter sees it.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// optJSONObject gives null when position is missing or not an object, so position stays
		// null instead of becoming an empty Point.
		JSONObject positionjo=jo.optJSONObject("position");
		
		userState=JSONUtil.getInteger(jo.opt("userState"));
		phoneNum=JSONUtil.getString(jo.opt("phoneNum"));
		nickName=JSONUtil.getString(jo.opt("nickName"));
		position=positionjo==null?null:(Point) new Point().fromJSON(positionjo);
		email=JSONUtil.getString(jo.opt("email"));
		// emailConfirm is a Boolean object rather than boolean, so null stays distinct from false
		// and toJSON omits it instead of writing false.
		emailConfirm=JSONUtil.getBoolean(jo.opt("emailConfirm"));
		userLevel=JSONUtil.getInteger(jo.opt("userLevel"));
		avatarURL=JSONUtil.getString(jo.opt("avatarURL"));
		signature=JSONUtil.getString(jo.opt("signature"));
		registerDate=JSONUtil.getLong(jo.opt("registerDate"));
		lastLoginTime=JSONUtil.getLong(jo.opt("lastLoginTime"));
		
		return this;
	}

	/**
	 * putOpt drops null values, so a freshly created instance serializes to {} and only set fields
	 * appear. position is nested as its own object via Point.toJSON.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		
		jo.putOpt("userState", userState);
		jo.putOpt("phoneNum", phoneNum);
		jo.putOpt("nickName", nickName);
		jo.putOpt("position", position==null?null:position.toJSON());
		jo.putOpt("email", email);
		jo.putOpt("emailConfirm", emailConfirm);
		jo.putOpt("userLevel", userLevel);
		jo.putOpt("avatarURL", avatarURL);
		jo.putOpt("signature", signature);
		jo.putOpt("registerDate", registerDate);
		jo.putOpt("lastLoginTime", lastLoginTime);
		
		return jo;
	}
	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(Integer userLevel) {
		this.userLevel = userLevel;
	}

	public String getAvatarURL() {
		return avatarURL;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Long getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Long registerDate) {
		this.registerDate = registerDate;
	}

	public Long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * This getter and setter pair sits after the others but acts on the same public field that
	 * both JSON methods read and write.
	 */
	public Boolean getEmailConfirm() {
		return emailConfirm;
	}

	public void setEmailConfirm(Boolean emailConfirm) {
		this.emailConfirm = emailConfirm;
	}

	
}
