/*
 * One instant message between two users, with sender and receiver IDs, nicknames and avatar URLs,
 * a timestamp, an optional position, the content with its type, and a media URL. fromJSON and
 * toJSON use the same twelve keys, named after the fields, so a message survives a round trip.
 * position is the only nested object and goes through Point's own JSON methods. getMiddleUrl
 * derives a resized image URL from rscUrl for image messages.
 */
package com.melrirel.common.msg;

import com.melrirel.common.geo.Point;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class IMMessage implements JSONable, Serializable {
	private static final long serialVersionUID = -5210581005316778770L;
	
	/**消息ID*/
	public Long mid;
	/**发送者UID*/
	public Long fromUID;
	/**接收者UID*/
	public Long toUID;
	/**创建时间*/
	public Long timeStamp;
	/**消息地理位置信息*/
	public Point position;
	/**消息内容*/
	public String content;
	/**消息内容类型，2-图片*/
	public Integer contentType;
	/**发送IM时，对话方的昵称*/
	public String fromNickName;
	/**发送IM时，对话方的头像URL*/
	public String fromAvatarURL;
	/**发送IM时，对话方的昵称*/
	public String toNickName;
	/**发送IM时，对话方的头像URL*/
	public String toAvatarURL;
	/**媒体资源URL*/
	public String rscUrl;

	/**
	 * Every field is reassigned from jo, so calling this on a used instance replaces its earlier
	 * values; it returns this for chaining.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {

		// optJSONObject gives null when "position" is absent or not an object, and that null is
		// kept rather than building an empty Point.
		JSONObject positionjo = jo.optJSONObject("position");

		this.mid = JSONUtil.getLong(jo.opt("mid"));
		this.fromUID = JSONUtil.getLong(jo.opt("fromUID"));
		this.toUID = JSONUtil.getLong(jo.opt("toUID"));
		this.timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		// Point.fromJSON returns Object, hence the cast.
		this.position = (Point) (positionjo == null ? null : new Point()
				.fromJSON(positionjo));
		this.content = JSONUtil.getString(jo.opt("content"));
		this.contentType= JSONUtil.getInteger(jo.opt("contentType"));
		this.fromNickName = JSONUtil.getString(jo.opt("fromNickName"));
		this.fromAvatarURL = (String) JSONUtil
				.getString(jo.opt("fromAvatarURL"));
		this.toNickName = JSONUtil.getString(jo.opt("toNickName"));
		this.toAvatarURL = JSONUtil.getString(jo.opt("toAvatarURL"));
		this.rscUrl=JSONUtil.getString(jo.opt("rscUrl"));
		return this;
	}

	/**
	 * Writes a new JSONObject on each call and leaves this message unchanged.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject rs = new JSONObject();

		rs.putOpt("mid", this.mid);
		rs.putOpt("fromUID", this.fromUID);
		rs.putOpt("toUID", this.toUID);
		rs.putOpt("timeStamp", this.timeStamp);
		// A null position is handed to putOpt as null rather than calling toJSON on it.
		rs.putOpt("position", this.position == null ? null : this.position
				.toJSON());
		rs.putOpt("content", this.content);
		rs.putOpt("contentType", this.contentType);
		rs.putOpt("fromNickName", this.fromNickName);
		rs.putOpt("fromAvatarURL", this.fromAvatarURL);
		rs.putOpt("toNickName", this.toNickName);
		rs.putOpt("toAvatarURL", this.toAvatarURL);
		rs.putOpt("rscUrl", this.rscUrl);

		return rs;
	}

	public Long getMid() {
		return mid;
	}

	public void setMid(Long iD) {
		mid = iD;
	}

	public Long getFromUID() {
		return fromUID;
	}

	public void setFromUID(Long fromUID) {
		this.fromUID = fromUID;
	}

	public Long getToUID() {
		return toUID;
	}

	public void setToUID(Long toUID) {
		this.toUID = toUID;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getFromAvatarURL() {
		return fromAvatarURL;
	}

	public void setFromAvatarURL(String fromAvatarURL) {
		this.fromAvatarURL = fromAvatarURL;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getToAvatarURL() {
		return toAvatarURL;
	}

	public void setToAvatarURL(String toAvatarURL) {
		this.toAvatarURL = toAvatarURL;
	}

	public Integer getContentType() {
		return contentType;
	}

	/**
	 * Any Integer is stored; only the value 2 changes what getMiddleUrl returns.
	 */
	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

	public String getRscUrl() {
		return rscUrl;
	}

	public void setRscUrl(String rscUrl) {
		this.rscUrl = rscUrl;
	}
	
	/** Medium-size (269x367) variant of an image message's resource URL. */
	public String getMiddleUrl() {
		// w stays null unless every check below passes, so callers must handle a null result.
		String w = null;
		if (null != this.rscUrl) {
			// A null contentType is treated as not an image.
			if (null != this.contentType && 2 == this.contentType) {
				// Null is returned when rscUrl does not contain ".jpg".
				// Text after the first ".jpg" is dropped. For example, "p/a.jpg?v=1" becomes
				// "p/a_269x367.jpg".
				int index = this.rscUrl.indexOf(".jpg");
				// index is checked first because substring(0, -1) would throw; indexOf is also
				// case-sensitive, so ".JPG" is not matched.
				if (index >= 0) {
					// With ".jpg" at the very start, index 0 gives just "_269x367.jpg".
					String url = this.rscUrl.substring(0, index);
					w = url + "_" + "269x367" + ".jpg";
				}
			}
		}
		return w;
	}
}
