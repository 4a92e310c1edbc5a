/*
 * Holds one message record with its author, text, position, reply count and optional image and
 * audio, and converts it to and from a flat JSON object. fromJSON and toJSON use the same key for
 * each field, and a nested position object goes through Point's own fromJSON/toJSON. The public
 * fields and the accessors share one set of state. The helper methods derive a display text and
 * image URLs from content and imageUrl, and they act only when hasImage is true and hasPickoff is
 * not.
 */
package com.melrirel.common.msg;

import com.melrirel.common.enums.PiaoLocatingType;
import com.melrirel.common.geo.Point;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class PiaoXin implements JSONable, Serializable, PiaoLocatingType {

	private static final long serialVersionUID = 6006920437606150139L;
	/**
	 * 唯一标识UUID
	 */
	public String uuid;
	/**
	 * 漂信唯一标识
	 */
	public Long pid;
	/**
	 * 漂信发布日期
	 */
	public Long publishDate;
	/**
	 * 作者UID
	 */
	public Long authorUID;
	/**
	 * 作者昵称
	 */
	public String authorNickName;
	/**
	 * 作者头像URL
	 */
	public String authorAvatarURL;
	/**
	 * 动作类型
	 */
	public Integer action;
	/**
	 * 分数
	 */
	public Integer score;
	/**
	 * 主题
	 */
	public String subject;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * 主漂PID
	 */
	public Long parentPID;
	/**
	 * 漂信位置
	 */
	public Point position;
	/**
	 * 所在漫游圈
	 */
	public String circle;
	/**
	 * 回复数量
	 */
	public Integer replies;
	/**
	 * 包括图片
	 */
	public Boolean hasImage;
	/**
	 * 图片URL
	 */
	public String imageUrl;
	/**
	 * 是图片投稿吗?
	 */
	public Boolean hasPickoff;
	/**
	 * 国别
	 */
	public String locale;
	/**
	 * 位置描述文字
	 */
	public String posText;
	/**
	 * 定位类型
	 */
	public Integer positionType;
	/**
	 * 标志位
	 */
	public Integer flag;
	/**
	 * 客户端类型
	 */
	public String clientType;
	/**
	 * 作者性别
	 */
	public Integer authorSex;

	/**
	 * 是否有语音
	 */
	public Boolean hasAudio;
	/**
	 * 语音URL
	 */
	public String audioUrl;
	/**
	 * 语音描述
	 */
	public String audioInfo;
	/**
	 * 根漂PID
	 */
	public Long rootPID;
	/**
	 * 漂信楼层
	 */
	public Integer layer;
	/**
	 * 地图类型
	 */
	public Integer mapType;
	/**
	 * 是否有分享
	 */
	public Boolean hasSnsShare;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// The position object is fetched up front; optJSONObject returns null when the key is
		// absent or not an object, so position stays null in those cases.
		JSONObject positionjo = jo.optJSONObject("position");
		// Every field is assigned here whether or not its key is present, so calling this on a
		// filled instance overwrites it completely rather than merging.
		this.pid = JSONUtil.getLong(jo.opt("pid"));
		this.uuid = JSONUtil.getString(jo.opt("uuid"));
		this.publishDate = JSONUtil.getLong(jo.opt("publishDate"));
		this.authorUID = JSONUtil.getLong(jo.opt("authorUID"));
		this.authorNickName = JSONUtil.getString(jo.opt("authorNickName"));
		this.authorAvatarURL = JSONUtil.getString(jo.opt("authorAvatarURL"));
		this.action = JSONUtil.getInteger(jo.opt("action"));
		this.score = JSONUtil.getInteger(jo.opt("score"));
		this.subject = JSONUtil.getString(jo.opt("subject"));
		this.content = JSONUtil.getString(jo.opt("content"));
		this.parentPID = JSONUtil.getLong(jo.opt("parentPID"));
		this.position = (positionjo == null) ? null : (Point) (new Point()).fromJSON(positionjo);
		this.circle = JSONUtil.getString(jo.opt("circle"));
		this.replies = JSONUtil.getInteger(jo.opt("replies"));
		// replies is the only field given a default: an absent count becomes 0, so callers can
		// unbox it after parsing and toJSON will always emit it.
		if (this.replies == null) {
			this.replies = 0;
		}
		this.hasImage = JSONUtil.getBoolean(jo.opt("hasImage"));
		this.imageUrl = JSONUtil.getString(jo.opt("imageUrl"));
		this.hasPickoff = JSONUtil.getBoolean(jo.opt("hasPickoff"));
		this.locale = JSONUtil.getString(jo.opt("locale"));
		this.posText = JSONUtil.getString(jo.opt("posText"));
		this.positionType = JSONUtil.getInteger(jo.opt("positionType"));
		this.flag = JSONUtil.getInteger(jo.opt("flag"));
		this.clientType = JSONUtil.getString(jo.opt("clientType"));
		this.authorSex = JSONUtil.getInteger(jo.opt("authorSex"));
		this.rootPID = JSONUtil.getLong(jo.opt("rootPID"));
		this.layer = JSONUtil.getInteger(jo.opt("layer"));
		this.hasAudio = JSONUtil.getBoolean(jo.opt("hasAudio"));
		this.audioUrl = JSONUtil.getString(jo.opt("audioUrl"));
		this.audioInfo = JSONUtil.getString(jo.opt("audioInfo"));
		this.mapType = JSONUtil.getInteger(jo.opt("mapType"));
		this.hasSnsShare = JSONUtil.getBoolean(jo.opt("hasSnsShare"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// putOpt skips null values, so a field left null is omitted from the output instead of
		// being written as JSON null; fromJSON then reads it back as absent.
		jo.putOpt("pid", this.pid);
		jo.putOpt("uuid", this.uuid);
		jo.putOpt("publishDate", this.publishDate);
		jo.putOpt("authorUID", this.authorUID);
		jo.putOpt("authorNickName", this.authorNickName);
		jo.putOpt("authorAvatarURL", this.authorAvatarURL);
		jo.putOpt("action", this.action);
		jo.putOpt("score", this.score);
		jo.putOpt("subject", this.subject);
		jo.putOpt("content", this.content);
		jo.putOpt("parentPID", this.parentPID);
		// Only the nested Point is converted explicitly; a null position drops the key altogether.
		jo.putOpt("position", (this.position == null) ? null : this.position.toJSON());
		jo.putOpt("circle", this.circle);
		jo.putOpt("replies", this.replies);
		jo.putOpt("hasImage", this.hasImage);
		jo.putOpt("imageUrl", this.imageUrl);
		jo.putOpt("hasPickoff", this.hasPickoff);
		jo.putOpt("locale", this.locale);
		jo.putOpt("posText", this.posText);
		jo.putOpt("positionType", this.positionType);
		jo.putOpt("flag", this.flag);
		jo.putOpt("clientType", this.clientType);
		jo.putOpt("authorSex", this.authorSex);
		jo.putOpt("hasAudio", this.hasAudio);
		jo.putOpt("audioUrl", this.audioUrl);
		jo.putOpt("audioInfo", this.audioInfo);
		jo.putOpt("rootPID", this.rootPID);
		jo.putOpt("layer", this.layer);
		jo.putOpt("mapType", this.mapType);
		jo.putOpt("hasSnsShare", this.hasSnsShare);

		return jo;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pID) {
		pid = pID;
	}

	public Long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Long publishDate) {
		this.publishDate = publishDate;
	}

	public Long getAuthorUID() {
		return authorUID;
	}

	public void setAuthorUID(Long authorUID) {
		this.authorUID = authorUID;
	}

	public String getAuthorNickName() {
		return authorNickName;
	}

	public void setAuthorNickName(String authorNickName) {
		this.authorNickName = authorNickName;
	}

	public String getAuthorAvatarURL() {
		return authorAvatarURL;
	}

	public void setAuthorAvatarURL(String authorAvatarURL) {
		this.authorAvatarURL = authorAvatarURL;
	}

	public Integer getAction() {
		return action;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getParentPID() {
		return parentPID;
	}

	public void setParentPID(Long parentPID) {
		this.parentPID = parentPID;
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public String getCircle() {
		return circle;
	}

	public void setCircle(String circle) {
		this.circle = circle;
	}

	public Integer getReplies() {
		return replies;
	}

	public void setReplies(Integer replies) {
		this.replies = replies;
	}

	public Boolean getHasImage() {
		return hasImage;
	}

	public void setHasImage(Boolean hasImage) {
		this.hasImage = hasImage;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Boolean getHasPickoff() {
		return hasPickoff;
	}

	public void setHasPickoff(Boolean hasPickoff) {
		this.hasPickoff = hasPickoff;
	}

	/**
	 * Returns the text before the first embedded image tag. For example, "hello<img src=..." gives
	 * "hello". When there is no image, or hasPickoff is set, the whole content is returned
	 * unchanged.
	 */
	public String retrieveTextContent() {
		String result = content;
		// This assumes content is non-null whenever hasImage is true.
		if (containsImage() && !hasPickoff()) {
			int start = 0;
			int end = content.indexOf("<img src=");

			// end is -1 when there is no tag and 0 when the tag opens the content; in both cases
			// the full content is kept, so the result is never an empty prefix.
			if (end > 0) {
				result = content.substring(start, end);
			}

		}
		return result;
	}

	/**
	 * Null-tolerant view of hasImage: a null Boolean counts as false, so callers need not unbox
	 * the raw field.
	 */
	public boolean containsImage() {
		return hasImage != null && hasImage;
	}

	/**
	 * Same null-as-false rule as containsImage, applied to hasPickoff.
	 */
	public boolean hasPickoff() {
		return hasPickoff != null && hasPickoff;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getPosText() {
		return posText;
	}

	public void setPosText(String posText) {
		this.posText = posText;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Integer getPositionType() {
		return positionType;
	}

	public void setPositionType(Integer positionType) {
		this.positionType = positionType;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public Integer getMapType() {
		return mapType;
	}

	public void setMapType(Integer mapType) {
		this.mapType = mapType;
	}

	public Boolean getHasSnsShare() {
		return hasSnsShare;
	}

	public void setHasSnsShare(Boolean hasSnsShare) {
		this.hasSnsShare = hasSnsShare;
	}

	public String retrieveImageUrl() {
		return imageUrl;
	}

	/**
	 * Builds the large variant by cutting imageUrl at the first ".jpg" and appending a size
	 * suffix. For example, "h/p/abc.jpg" becomes "h/p/abc_600x800.jpg". Anything after the first
	 * ".jpg" is dropped.
	 */
	public String getBigImageUrl() {
		String result = null;
		if (containsImage() && !hasPickoff()) {
			String url = retrieveImageUrl();
			if (url != null) {
				// URLs with no ".jpg" at all produce null, as do missing image data and pickoff
				// records.
				int start = url.indexOf(".jpg");
				if (start != -1) {
					String base = url.substring(0, start);
					result = base + "_600x800.jpg";
				}
			}
		}
		return result;
	}

	/**
	 * Same derivation as getBigImageUrl with the suffix "_269x367.jpg", for example "h/p/abc.jpg"
	 * becomes "h/p/abc_269x367.jpg".
	 */
	public String getMiddleUrl() {
		String result = null;
		if (containsImage() && !hasPickoff()) {
			String url = retrieveImageUrl();
			if (url != null) {
				int start = url.indexOf(".jpg");
				if (start != -1) {
					String base = url.substring(0, start);
					result = base + "_269x367.jpg";
				}
			}
		}
		return result;
	}

	/**
	 * Same derivation as getBigImageUrl with the suffix "_100x100.jpg".
	 */
	public String getSmallUrl() {
		String result = null;
		if (containsImage() && !hasPickoff()) {
			String url = retrieveImageUrl();
			if (url != null) {
				int start = url.indexOf(".jpg");
				if (start != -1) {
					String base = url.substring(0, start);
					result = base + "_100x100.jpg";

				}
			}
		}
		return result;
	}

	/**
	 * Unlike the size getters, this reads the image path out of the last img tag in content, not
	 * from imageUrl, and keeps that file's own extension.
	 */
	public String retrieveThumbImageUrl() {
		String result = null;
		if (containsImage() && !hasPickoff()) {
			int start = content.lastIndexOf("<img src=\"");
			// A tag starting at index 0 is treated like no tag, so it yields null.
			if (start > 0) {
				start += "<img src=\"".length();
				// The path must be closed by the exact sequence quote, slash, angle bracket; any
				// other tag ending yields null.
				int end = content.indexOf("\"/>", start);
				if (end > 0) {
					String src = content.substring(start, end);
					// Worked example: content "hi<img src=\"p/a.png\"/>" gives src "p/a.png",
					// extension "png", a base of "p/a", and a result of "p/a_thumb.png".
					int lastIndexOfDot = src.lastIndexOf('.');
					if (lastIndexOfDot != -1) {
						String extension = src.substring(lastIndexOfDot + 1);
						end = src.indexOf("." + extension);
						src = src.substring(0, end);
						result = src + "_thumb." + extension;
					}
				}
			}
		}
		return result;
	}
}
