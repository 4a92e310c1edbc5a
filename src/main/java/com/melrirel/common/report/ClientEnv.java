/*
 * Holds ten client-environment properties, nine strings and one Integer, in a serializable bean
 * that converts to and from JSON. Each property is a plain getter/setter pair with no checks.
 * toJSON and fromJSON both use the field name as the JSON key for every property, so the output of
 * one reads back through the other.
 */
package com.melrirel.common.report;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public final class ClientEnv implements Serializable,JSONable {
	/**
	 * A fixed value keeps Java serialization accepting earlier serialized forms while the fields
	 * stay compatible; changing it makes those forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -1716066061213573218L;

	private String locale;
	private String timeZone;
	private String ipAddress;
	private String clientType;
	private String clientVer;
	
	private String channel;
	private String imei;
	private String district;
	private String pushToken;
	/**
	 * It is boxed, so an unset action stays null and is left out of the JSON rather than written
	 * as 0.
	 */
	private Integer snsAction;
	
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public String getClientVer() {
		return clientVer;
	}
	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getPushToken() {
		return pushToken;
	}
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
	public Integer getSnsAction() {
		return snsAction;
	}
	public void setSnsAction(Integer snsAction) {
		this.snsAction = snsAction;
	}
	
	@Override
	public JSONObject toJSON() throws JSONException {
		// putOpt skips null values, so only properties that have been set appear, and a bean with
		// nothing set produces an empty object.
		JSONObject o = new JSONObject();
		o.putOpt("locale", locale);
		o.putOpt("timeZone", timeZone);
		o.putOpt("ipAddress", ipAddress);
		o.putOpt("clientType", clientType);
		o.putOpt("clientVer", clientVer);
		o.putOpt("channel", channel);
		o.putOpt("imei", imei);
		o.putOpt("district", district);
		o.putOpt("pushToken", pushToken);
		o.putOpt("snsAction", snsAction);
		return o;
	}
	
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// opt returns null for an absent key, and each value then goes through JSONUtil. Every
		// field is overwritten, including any that were set before the call.
		this.locale = JSONUtil.getString(jo.opt("locale"));
		this.timeZone = JSONUtil.getString(jo.opt("timeZone"));
		this.ipAddress = JSONUtil.getString(jo.opt("ipAddress"));
		this.clientType = JSONUtil.getString(jo.opt("clientType"));
		this.clientVer = JSONUtil.getString(jo.opt("clientVer"));
		this.channel = JSONUtil.getString(jo.opt("channel"));
		this.imei = JSONUtil.getString(jo.opt("imei"));
		this.district = JSONUtil.getString(jo.opt("district"));
		this.pushToken = JSONUtil.getString(jo.opt("pushToken"));
		this.snsAction = JSONUtil.getInteger(jo.opt("snsAction"));
		return this;
	}
}
