/*
 * Represents one notification: its id, type, recipient uid, time, position, HTML and plain
 * content, a style payload and a jump target, together with JSON conversion. fromJSON reads
 * styleType before styleData, because StyleBase.getStyle picks the concrete style object from that
 * name and only then fills it from the nested JSON. The readed flag and collapsedTo are not part
 * of the JSON form, so they keep their current values across fromJSON and are absent from toJSON.
 * Nested objects are converted through their own fromJSON/toJSON.
 */
package com.melrirel.common.news;

import com.melrirel.common.enums.NewsType;
import com.melrirel.common.geo.Point;
import com.melrirel.common.news.styles.StyleBase;
import com.melrirel.common.notice.JumpTo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class NNews implements JSONable, NewsType, Serializable, Cloneable {
	private static final long serialVersionUID = -2153868608110961218L;
	/**
	 * 漂信通知的流水号
	 */
	private Long nnID;

	/**
	 * 漂信通知大类别
	 */
	private Integer type;

	/**
	 * 用户UID
	 */
	private Long uid;

	/**
	 * 时戳
	 */
	private Long date;

	/**
	 * 漂信位置
	 */
	private Point position;

	/**
	 * 通知明细内容，HTML格式
	 */
	private String content;

	/**
	 * Read and written under its own key next to content; nothing here derives it from content.
	 */
	private String pureContent;

	/**
	 * 已读未读状态
	 */
	private boolean readed = false;
	/**
	 * 通知样式的类型名称
	 */
	private String styleType;
	/**
	 * 按样式类型解析的样式数据
	 */
	private StyleBase styleData;

	/**
	 * Neither fromJSON nor toJSON touches this field, so it does not survive a JSON round trip.
	 */
	public Long collapsedTo;
	/**
	 * 是否有更多的通知
	 */
	public Boolean hasMore = false;

	/**
	 * 漂信通知总ID
	 */
	private String TID;

	/**
	 * 前台转向的信息
	 */
	private JumpTo jumpTo;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.content = JSONUtil.getString(jo.opt("content"));
		this.date = JSONUtil.getLong(jo.opt("date"));
		this.nnID = JSONUtil.getLong(jo.opt("nnID"));
		JSONObject positionjo = jo.optJSONObject("position");
		this.position = (positionjo == null) ? null : (Point) (new Point()).fromJSON(positionjo);
		this.type = JSONUtil.getInteger(jo.opt("type"));
		this.uid = JSONUtil.getLong(jo.opt("uid"));
		this.styleType = JSONUtil.getString(jo.opt("styleType"));

		// styleData depends on the already-parsed styleType; reordering these steps would pass a
		// stale or null type to getStyle.
		JSONObject styleDataJo = jo.optJSONObject("styleData");
		if (styleDataJo != null) {
			this.styleData = StyleBase.getStyle(this.styleType);
			// If getStyle returns nothing for this styleType, the style JSON is silently dropped
			// and styleData stays null.
			if (this.styleData != null) {
				styleData.fromJSON(styleDataJo);
			}
		} else {
			this.styleData = null;
		}
		this.TID = JSONUtil.getString(jo.opt("TID"));

		JSONObject jumpToJo = jo.optJSONObject("jumpTo");
		this.jumpTo = (jumpToJo == null) ? null : (JumpTo) (new JumpTo()).fromJSON(jumpToJo);

		this.pureContent = JSONUtil.getString(jo.opt("pureContent"));

		// An absent hasMore becomes false, which keeps the field non-null after parsing and
		// matches its initial value.
		this.hasMore = JSONUtil.getBoolean(jo.opt("hasMore"));
		if (this.hasMore == null) {
			this.hasMore = false;
		}
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.putOpt("content", content);
		jo.putOpt("date", date);
		jo.putOpt("nnID", nnID);
		jo.putOpt("position", (this.position == null) ? null : this.position.toJSON());
		jo.putOpt("type", type);
		jo.putOpt("uid", uid);
		jo.putOpt("styleType", styleType);
		// styleType and styleData are written separately, so a reader needs both to rebuild the
		// style object.
		jo.putOpt("styleData", styleData == null ? null : styleData.toJSON());
		jo.putOpt("TID", TID);
		jo.putOpt("jumpTo", (jumpTo != null) ? jumpTo.toJSON() : null);
		jo.putOpt("pureContent", this.pureContent);
		jo.putOpt("hasMore", this.hasMore);
		return jo;
	}

	public Long getNnID() {
		return nnID;
	}

	public void setNnID(Long nnID) {
		this.nnID = nnID;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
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

	public String getPureContent() {
		return pureContent;
	}

	public void setPureContent(String pureContent) {
		this.pureContent = pureContent;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public String getStyleType() {
		return styleType;
	}

	public void setStyleType(String styleType) {
		this.styleType = styleType;
	}

	public StyleBase getStyleData() {
		return styleData;
	}

	public void setStyleData(StyleBase styleData) {
		this.styleData = styleData;
	}

	public String getTID() {
		return TID;
	}

	public void setTID(String tID) {
		TID = tID;
	}

	public JumpTo getJumpTo() {
		return jumpTo;
	}

	public void setJumpTo(JumpTo jumpTo) {
		this.jumpTo = jumpTo;
	}

	/**
	 * Object.clone makes a shallow copy, so the copy shares the same Point, StyleBase and JumpTo
	 * instances; changing one of them through either copy affects both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();

	}
}
