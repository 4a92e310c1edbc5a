/*
 * The core user record: ids, optional nested simple and detail sections, sync and relation codes,
 * visit time, upgrade progress, mail confirmation, a groups value and a memo name. toJSON writes
 * each field under its own name plus a "javaClass" key naming the runtime class, and fromJSON
 * reads them back, parsing the two nested sections with their own fromJSON. toString prints that
 * JSON form. FriendUserInfo extends this class and chains both methods.
 */
package com.melrirel.common.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class UserInfo implements JSONable, Serializable {

	private static final long serialVersionUID = -8679041752331092860L;
	/**
	 * 用户标识
	 */
	public Long uid;
	/**
	 * 用户UUID
	 */
	public String uuid;
	/**
	 * 用户信息简项
	 */
	public UserInfoSimple userInfoSimple;
	/**
	 * 用户信息详项
	 */
	public UserInfoDetail userInfoDetail;
	/**
	 * 同步标识
	 */
	public Integer syncID;

	/**
	 * 和我的关系
	 */
	public Integer relationWithMe;
	public Long lastVisitTime;

	public Integer upgradeProgress;
	public Boolean mailConfirm;

	public Long userGroups;
	/**
	 * memoname has no getter or setter but is read and written by the JSON methods like the other
	 * fields.
	 */
	public String memoname;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uID) {
		this.uid = uID;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public UserInfoSimple getUserInfoSimple() {
		return userInfoSimple;
	}

	public void setUserInfoSimple(UserInfoSimple userInfoSimple) {
		this.userInfoSimple = userInfoSimple;
	}

	public UserInfoDetail getUserInfoDetail() {
		return userInfoDetail;
	}

	public void setUserInfoDetail(UserInfoDetail userInfoDetail) {
		this.userInfoDetail = userInfoDetail;
	}

	public Integer getSyncID() {
		return syncID;
	}

	public void setSyncID(Integer syncID) {
		this.syncID = syncID;
	}

	public Integer getRelationWithMe() {
		return relationWithMe;
	}

	public void setRelationWithMe(Integer relationWithMe) {
		this.relationWithMe = relationWithMe;
	}

	public Long getLastVisitTime() {
		return lastVisitTime;
	}

	public void setLastVisitTime(Long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	public Integer getUpgradeProgress() {
		return upgradeProgress;
	}

	public void setUpgradeProgress(Integer upgradeProgress) {
		this.upgradeProgress = upgradeProgress;
	}

	public Boolean getMailConfirm() {
		return mailConfirm;
	}

	public void setMailConfirm(Boolean mailConfirm) {
		this.mailConfirm = mailConfirm;
	}

	public Long getUserGroups() {
		return userGroups;
	}

	public void setUserGroups(Long userGroups) {
		this.userGroups = userGroups;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// Both nested objects are fetched up front; optJSONObject returns null when a key is
		// missing or not an object, and that section is then left null rather than built empty.
		JSONObject userInfoSimplejo = jo.optJSONObject("userInfoSimple");
		JSONObject userInfoDetailjo = jo.optJSONObject("userInfoDetail");
		uid = JSONUtil.getLong(jo.opt("uid"));
		uuid = JSONUtil.getString(jo.opt("uuid"));

		userInfoSimple = userInfoSimplejo == null ? null
				: (UserInfoSimple) new UserInfoSimple()
						.fromJSON(userInfoSimplejo);

		userInfoDetail = userInfoDetailjo != null ? (UserInfoDetail) new UserInfoDetail()
				.fromJSON(userInfoDetailjo) : null;
		syncID = JSONUtil.getInteger(jo.opt("syncID"));
		relationWithMe = JSONUtil.getInteger(jo.opt("relationWithMe"));
		lastVisitTime = JSONUtil.getLong(jo.opt("lastVisitTime"));
		upgradeProgress = JSONUtil.getInteger(jo.opt("upgradeProgress"));
		mailConfirm = JSONUtil.getBoolean(jo.opt("mailConfirm"));
		userGroups = JSONUtil.getLong(jo.opt("userGroups"));
		memoname = JSONUtil.getString(jo.opt("memoname"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// The class name lets a reader of the JSON tell a plain UserInfo from a subclass such as
		// FriendUserInfo; fromJSON here does not read it back.
		jo.put("javaClass", getClass().getName());
		jo.putOpt("uid", uid);
		jo.putOpt("uuid", uuid);
		// putOpt skips null values, so absent sections leave no key at all.
		jo.putOpt("userInfoSimple",
				userInfoSimple == null ? null : userInfoSimple.toJSON());
		jo.putOpt("userInfoDetail",
				userInfoDetail != null ? userInfoDetail.toJSON() : null);
		jo.putOpt("syncID", syncID);
		jo.putOpt("relationWithMe", relationWithMe);
		jo.putOpt("lastVisitTime", lastVisitTime);
		jo.putOpt("upgradeProgress", upgradeProgress);
		jo.putOpt("mailConfirm", mailConfirm);
		jo.putOpt("userGroups", userGroups);
		jo.putOpt("memoname", memoname);
		return jo;
	}

	@Override
	public String toString() {
		String s;
		try {
			// If serialization fails, Object.toString is used instead, so toString never
			// propagates the checked exception.
			s = this.toJSON().toString();
		} catch (JSONException e) {
			s = super.toString();
		}
		return s;
	}
}
