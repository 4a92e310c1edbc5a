/*
 * Describes one downloadable skin package: its title, client type and version, preview image and
 * download addresses, package size, support count and a timestamp. It converts to and from JSON
 * using the field names as keys. Every field is a nullable object type, and both JSON methods
 * treat each key as optional.
 */
package com.melrirel.common.setting;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class SkinInfo implements Serializable,JSONable {

	private static final long serialVersionUID = 4176237048063796462L;

	/**
	 * 皮肤标题
	 */
	private String title;

	/**
	 * 客户端类型
	 */
	private String clientType;

	/**
	 * 客户端版本
	 */
	private String clientVersion;

	/**
	 * 效果图地址
	 */
	private String effectImageUrl;

	/**
	 * 皮肤包字节大小
	 */
	private Long skinPkgBytes;

	/**
	 * 皮肤包下载地址
	 */
	private String downloadUrl;

	/**
	 * 支持的数目
	 */
	private Long favCount;

	/**
	 * 创建/修改当前皮肤时间戳
	 */
	private Long crtTime;


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getEffectImageUrl() {
		return effectImageUrl;
	}

	public void setEffectImageUrl(String effectImageUrl) {
		this.effectImageUrl = effectImageUrl;
	}

	public Long getSkinPkgBytes() {
		return skinPkgBytes;
	}

	public void setSkinPkgBytes(Long skinPkgBytes) {
		this.skinPkgBytes = skinPkgBytes;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public Long getFavCount() {
		return favCount;
	}

	public void setFavCount(Long favCount) {
		this.favCount = favCount;
	}

	public Long getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(Long crtTime) {
		this.crtTime = crtTime;
	}

	/**
	 * Uses putOpt, so any null field is left out of the object rather than written as a key.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject o = new JSONObject();
		o.putOpt("title", title);
		o.putOpt("clientType", clientType);
		o.putOpt("clientVersion", clientVersion);
		
		o.putOpt("effectImageUrl", effectImageUrl);
		o.putOpt("skinPkgBytes", skinPkgBytes);
		o.putOpt("downloadUrl", downloadUrl);
		o.putOpt("favCount", favCount);
		o.putOpt("crtTime",crtTime);
		return o;
	}

	/**
	 * Reads every key with opt, so a missing key reaches JSONUtil as null instead of throwing at
	 * the lookup. No key is checked as required, and the method returns this instance.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.title=JSONUtil.getString(jo.opt("title"));
		this.clientType=JSONUtil.getString(jo.opt("clientType"));
		this.clientVersion=JSONUtil.getString(jo.opt("clientVersion"));
		
		this.effectImageUrl=JSONUtil.getString(jo.opt("effectImageUrl"));
		this.skinPkgBytes=JSONUtil.getLong(jo.opt("skinPkgBytes"));
		this.downloadUrl=JSONUtil.getString(jo.opt("downloadUrl"));
		this.favCount=JSONUtil.getLong(jo.opt("favCount"));
		this.crtTime=JSONUtil.getLong(jo.opt("crtTime"));
		return this;
	}

	/**
	 * Joins all eight fields with newlines in declaration order; string concatenation prints a
	 * null field as the text null.
	 */
	@Override
	public String toString() {
		return title+"\n"+clientType+"\n"+clientVersion+"\n"
				+effectImageUrl+"\n"+skinPkgBytes+"\n"+downloadUrl+"\n"+favCount+"\n"+crtTime;
	}

}
