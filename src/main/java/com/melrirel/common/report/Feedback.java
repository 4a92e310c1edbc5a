/*
 * Records one piece of user feedback in a serializable bean that converts to and from JSON: the
 * user and the text, plus the client, operating system, network and region it came from. All
 * fifteen fields are written by toJSON and read back by fromJSON under keys equal to their field
 * names, which keeps the two methods symmetric. The client environment here is held as a plain
 * string, not as a structured object.
 */
package com.melrirel.common.report;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class Feedback implements Serializable, JSONable {
	/**
	 * A fixed value keeps Java serialization accepting earlier serialized forms while the fields
	 * stay compatible; changing it makes those forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4025389756615620917L;
	/**
	 * 用户ID
	 */
	private Long uid;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 要反馈给工作人员的内容
	 */
	private String content;
	/**
	 * 反馈时的网络运营商
	 */
	private String networkOperator;

	/**
	 * 反馈时的设备类型
	 */
	private String clientType;
	/**
	 * 反馈时的软件版本号
	 */
	private String clientVersion;
	
	/**
	 * 反馈时的客户端环境
	 */
	private String clientEnv;
	
	/**
	 * 优先级，默认为 0
	 */
	private Integer grade= 0;
	
	/**
	 * 创建时间
	 */
	private long crtTime;
	
	/**
	 * 操作系统类型
	 */
	private String osName;
	
	/**
	 * 操作系统版本
	 */
	private String osVersion;
	
	/**
	 * 接入方式
	 */
	private String accessType;
	/**
	 * 渠道
	 */
	private String channel;
	
	/**
	 * 地区
	 */
	private String district;
	
	/**
	 * 用户昵称
	 */
	private String nickname;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Integer getGrade() {
		return grade;
	}

	/**
	 * It accepts null, which replaces the initial 0 and leaves grade out of toJSON output.
	 */
	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getClientEnv() {
		return clientEnv;
	}

	public void setClientEnv(String clientEnv) {
		this.clientEnv = clientEnv;
	}
	
	/**
	 * crtTime is a primitive long, so an unset creation time reads as 0 rather than null.
	 */
	public long getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(long crtTime) {
		this.crtTime = crtTime;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	
	public String getNetworkOperator() {
		return networkOperator;
	}

	public void setNetworkOperator(String networkOperator) {
		this.networkOperator = networkOperator;
	}

	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// putOpt omits null properties. crtTime is boxed from a primitive and so is always
		// written, as 0 when unset. grade is written as 0 unless it was set to null.
		JSONObject o = new JSONObject();
		o.putOpt("uid", this.uid);
		o.putOpt("nickname", this.nickname);
		o.putOpt("clientType", this.clientType);
		o.putOpt("clientVersion", this.clientVersion);
		o.putOpt("clientEnv", this.clientEnv);
		o.putOpt("grade", this.grade);
		o.putOpt("title", this.title);
		o.putOpt("content", this.content);
		o.putOpt("crtTime", this.crtTime);
		o.putOpt("osName", this.osName);
		o.putOpt("osVersion", this.osVersion);
		o.putOpt("networkOperator", this.networkOperator);
		o.putOpt("accessType", this.accessType);
		o.putOpt("channel", this.channel);
		o.putOpt("district", this.district);
		return o;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// Each key is read with opt, which gives null when absent, and is passed to JSONUtil.
		// Every field is overwritten, so grade takes whatever JSONUtil returns for its key instead
		// of keeping its initial 0.
		this.uid = JSONUtil.getLong(jo.opt("uid"));
		this.nickname = JSONUtil.getString(jo.opt("nickname"));
		this.clientType = JSONUtil.getString(jo.opt("clientType"));
		this.clientVersion = JSONUtil.getString(jo.opt("clientVersion"));
		this.clientEnv = JSONUtil.getString(jo.opt("clientEnv"));
		this.grade = JSONUtil.getInteger(jo.opt("grade"));
		this.title = JSONUtil.getString(jo.opt("title"));
		this.content = JSONUtil.getString(jo.opt("content"));
		this.crtTime = JSONUtil.getLong(jo.opt("crtTime"));
		this.osName = JSONUtil.getString(jo.opt("osName"));
		this.osVersion = JSONUtil.getString(jo.opt("osVersion"));
		this.networkOperator = JSONUtil.getString(jo.opt("networkOperator"));
		this.accessType = JSONUtil.getString(jo.opt("accessType"));
		this.channel = JSONUtil.getString(jo.opt("channel"));
		this.district = JSONUtil.getString(jo.opt("district"));
		return this;
	}
}
