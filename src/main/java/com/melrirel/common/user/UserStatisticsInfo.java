package com.melrirel.common.user;

import com.melrirel.common.msg.PiaoXin;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * <p>用户统计的一些数据</p>
 *
 */
public class UserStatisticsInfo implements JSONable, Serializable{
	/**
	 * Changing this value breaks deserialization of instances serialized with the current one.
	 */
	private static final long serialVersionUID = 5157031744007139593L;
	/** 等级 **/
	public Integer  level;
	/** 用户最近有发布信件数 **/
	public Integer  publishedNum;
	/** 用户最后发布信件时间 **/
	public Long     lastPubTime;
	/** 收藏信件数 **/
	public Integer  collectedNum;
	/** 收藏时间 **/
	public Long     lastCollectTime;
	/** 用户关注的人数 **/
	public Integer  starNum;
	/** 用户的听众数 **/
	public Integer  fansNum;
	/** 用户今天私信数 **/
	public Integer  priMsgNum;
	/** 用户最后私信时间 **/
	public Long     lastPriMsgTime;
	/** 上一次聊天的人数 **/
	public Integer  talkerNum;
	/** 用户最近一次的登录时间 **/
	public Long     lastLoginTime;
	/** 记录的是用户访问过几个人 **/
	public Integer  visitorNum;
	/** 用户最后发布涂鸦时间 **/
	public Long     lastPubTuTime;
	/** 用户最后参与时间 **/
	public Long     lastAttendTime;
	/** 记录的是用户参与圈子的数量 **/
	public Integer  attendCircleNum;
	/**
	 * Nested letter object. It round-trips through PiaoXin's own fromJSON and toJSON, and it is
	 * omitted from the output when null.
	 */
	public PiaoXin lastPiaoXin;
	
	/** 用户最后访问时间 **/
	public Long     lastVisitTime;
	
	/** 记录的是用户涂鸦数量 **/
	public Integer  pubTuNum;
	
	/**社会化指标情况**/
	public SocialIndex[] socialIndexes;
	
	/**高分票数**/
	public Integer  highScorePiaoNum;
	
	/**最后一次获得高分票时间**/
	public Long     lastHighScoreTime;
	
	
	/**
	 * @param level the level to set
	 */
	public void setLevel(Integer level) {
		this.level = level;
	}
	/**
	 * @return the level
	 */
	public Integer getLevel() {
		return level;
	}
	/**
	 * @param publishedNum the publishedNum to set
	 */
	public void setPublishedNum(Integer publishedNum) {
		this.publishedNum = publishedNum;
	}
	/**
	 * @return the publishedNum
	 */
	public Integer getPublishedNum() {
		return publishedNum;
	}
	/**
	 * @param lastPubTime the lastPubTime to set
	 */
	public void setLastPubTime(Long lastPubTime) {
		this.lastPubTime = lastPubTime;
	}
	/**
	 * @return the lastPubTime
	 */
	public Long getLastPubTime() {
		return lastPubTime;
	}
	/**
	 * @param collectedNum the collectedNum to set
	 */
	public void setCollectedNum(Integer collectedNum) {
		this.collectedNum = collectedNum;
	}
	/**
	 * @return the collectedNum
	 */
	public Integer getCollectedNum() {
		return collectedNum;
	}
	/**
	 * @param lastCollectTime the lastCollectTime to set
	 */
	public void setLastCollectTime(Long lastCollectTime) {
		this.lastCollectTime = lastCollectTime;
	}
	/**
	 * @return the lastCollectTime
	 */
	public Long getLastCollectTime() {
		return lastCollectTime;
	}
	/**
	 * @param starNum the starNum to set
	 */
	public void setStarNum(Integer starNum) {
		this.starNum = starNum;
	}
	/**
	 * @return the starNum
	 */
	public Integer getStarNum() {
		return starNum;
	}
	/**
	 * @param fansNum the fansNum to set
	 */
	public void setFansNum(Integer fansNum) {
		this.fansNum = fansNum;
	}
	/**
	 * @return the fansNum
	 */
	public Integer getFansNum() {
		return fansNum;
	}
	/**
	 * @param priMsgNum the priMsgNum to set
	 */
	public void setPriMsgNum(Integer priMsgNum) {
		this.priMsgNum = priMsgNum;
	}
	/**
	 * @return the priMsgNum
	 */
	public Integer getPriMsgNum() {
		return priMsgNum;
	}
	/**
	 * @param lastPriMsgTime the lastPriMsgTime to set
	 */
	public void setLastPriMsgTime(Long lastPriMsgTime) {
		this.lastPriMsgTime = lastPriMsgTime;
	}
	/**
	 * @return the lastPriMsgTime
	 */
	public Long getLastPriMsgTime() {
		return lastPriMsgTime;
	}
	/**
	 * @param talkerNum the talkerNum to set
	 */
	public void setTalkerNum(Integer talkerNum) {
		this.talkerNum = talkerNum;
	}
	/**
	 * @return the talkerNum
	 */
	public Integer getTalkerNum() {
		return talkerNum;
	}
	/**
	 * @param lastLoginTime the lastLoginTime to set
	 */
	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	/**
	 * @return the lastLoginTime
	 */
	public Long getLastLoginTime() {
		return lastLoginTime;
	}
	/**
	 * @return the visitorNum
	 */
	public Integer getVisitorNum() {
		return visitorNum;
	}
	/**
	 * @param visitorNum the visitorNum to set
	 */
	public void setVisitorNum(Integer visitorNum) {
		this.visitorNum = visitorNum;
	}
	/**
	 * @return the lastVisitTime
	 */
	public Long getLastVisitTime() {
		return lastVisitTime;
	}
	/**
	 * @param lastVisitTime the lastVisitTime to set
	 */
	public void setLastVisitTime(Long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}
	/**
	 * Reads only the keys listed below. lastPubTuTime, lastAttendTime, attendCircleNum and
	 * pubTuNum have no key here or in toJSON. They are not carried over JSON and keep whatever
	 * value the instance already had.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// Each read uses opt, so a missing key reaches JSONUtil as null instead of throwing.
		collectedNum   =JSONUtil.getInteger(jo.opt("collectedNum"));    //用户收藏别人的信件数
		fansNum        =JSONUtil.getInteger(jo.opt("fansNum"));         //粉丝数
		lastCollectTime=JSONUtil.getLong   (jo.opt("lastCollectTime")); //上次收藏别人的信件时间
		lastLoginTime  =JSONUtil.getLong   (jo.opt("lastLoginTime"));       //用户上次登陆的时间
		lastPriMsgTime =JSONUtil.getLong   (jo.opt("lastPriMsgTime"));  //上次发私信的时间
		lastPubTime    =JSONUtil.getLong   (jo.opt("lastPubTime"));     //上次发表的时间
		level          =JSONUtil.getInteger(jo.opt("level"));           //用户等级
		priMsgNum      =JSONUtil.getInteger(jo.opt("priMsgNum"));       //用户今天私信数数量
		publishedNum   =JSONUtil.getInteger(jo.opt("publishedNum"));    //用户有信的数量
		starNum        =JSONUtil.getInteger(jo.opt("starNum"));         //用户关注的数量
		talkerNum      =JSONUtil.getInteger(jo.opt("talkerNum"));       //用户聊天的数量
		highScorePiaoNum    =JSONUtil.getInteger(jo.opt("highScorePiaoNum"));            //获得高分的票数
		lastHighScoreTime   =JSONUtil.getLong   (jo.opt("lastHighScoreTime"));           //最后一次获得高分的时间
		visitorNum=JSONUtil.getInteger(jo.opt("visitorNum"));           //记录的是用户访问过几个人
		lastVisitTime=JSONUtil.getLong   (jo.opt("lastVisitTime"));     //用户最后访问时间
		
		// A missing or empty socialIndexes array yields a zero-length array, so after fromJSON
		// this field is never null. fromJSONArray is only called when there is at least one
		// element.
		JSONArray o  = jo.optJSONArray("socialIndexes");
		this.socialIndexes = (o != null && o.length() > 0) ? (SocialIndex[])JSONUtil.fromJSONArray(o, SocialIndex.class).toArray(new SocialIndex[0]) : new SocialIndex[0];
		
		JSONObject lastPiaoXinJo=jo.optJSONObject("lastPiaoXin");
		lastPiaoXin=lastPiaoXinJo==null?null:(PiaoXin) new PiaoXin().fromJSON(lastPiaoXinJo);
		return this;
		
		
	}
	
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		// putOpt drops null values, so unset counters and times are left out of the output rather
		// than written as JSON null. The keys must stay the same as in fromJSON.
		jo.putOpt("collectedNum",     collectedNum     );
		jo.putOpt("fansNum",          fansNum          );
		jo.putOpt("lastCollectTime",  lastCollectTime  );
		jo.putOpt("lastLoginTime",    lastLoginTime    );
		jo.putOpt("lastPriMsgTime",   lastPriMsgTime   );
		jo.putOpt("lastPubTime",      lastPubTime      );
		jo.putOpt("level",            level            );
		jo.putOpt("priMsgNum",        priMsgNum        );
		jo.putOpt("publishedNum",     publishedNum     );
		jo.putOpt("starNum",          starNum          );
		jo.putOpt("talkerNum",        talkerNum        );
		jo.putOpt("highScorePiaoNum", highScorePiaoNum );    
		jo.putOpt("lastHighScoreTime", lastHighScoreTime);    
		jo.putOpt("visitorNum",       visitorNum       );    
		jo.putOpt("lastVisitTime",    lastVisitTime    );   
		// A null socialIndexes is written as an empty array, which matches what fromJSON produces
		// for a missing key. JSONUtil.toJSONArray is never handed null.
		JSONArray ja=JSONUtil.toJSONArray(socialIndexes==null?new SocialIndex[0]:(socialIndexes));   //社会化指标
        jo.putOpt("socialIndexes", ja);
		// lastPiaoXin is nested as an object through its own toJSON and dropped when null.
		jo.putOpt("lastPiaoXin",lastPiaoXin==null?null:lastPiaoXin.toJSON());
        return jo;

	}
	public void setHighScorePiaoNum(Integer highScorePiaoNum) {
		this.highScorePiaoNum = highScorePiaoNum;
	}
	public Integer getHighScorePiaoNum() {
		return highScorePiaoNum;
	}
	public void setLastHighScoreTime(Long lastHighScoreTime) {
		this.lastHighScoreTime = lastHighScoreTime;
	}
	public Long getLastHighScoreTime() {
		return lastHighScoreTime;
	}
	

}
