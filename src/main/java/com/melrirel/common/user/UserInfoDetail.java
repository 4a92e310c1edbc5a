/*
 * Holds a user's extended profile (numeric codes, free-text fields and two Point locations) and
 * converts it to and from an org.json JSONObject. fromJSON reads each field from the key of the
 * same name and rebuilds the two nested points by delegating to Point.fromJSON. toJSON writes the
 * fields back under the same keys, turning each nested point into its own object. The public
 * fields and the getter/setter pairs are two ways to reach the same state.
 */
package com.melrirel.common.user;

import com.melrirel.common.geo.Point;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * Implements JSONable so generic JSON helpers can convert it, and Serializable with a fixed
 * serialVersionUID so stored instances stay readable while the field layout stays compatible.
 */
public class UserInfoDetail implements JSONable, Serializable{
	private static final long serialVersionUID = 5746483432955304302L;
	/**
	 * 性别
	 */
	public Integer sex;
	/**
	 * 年龄
	 */
	public Integer age;
	/**
	 * 真实姓名
	 */
	public String realName;
	/**
	 * 血型
	 */
	public String bloodType;
	/**
	 * 生日
	 */
	public Long birthday;
	/**
	 * 星座
	 */
	public Integer horoscope;
	/**
	 * 职业
	 */
	public String career;
	/**
	 * 自我介绍
	 */
	public String selfIntroduce;
	/**
	 * 地址
	 */
	public String address;
	/**
	 *地理位置描述 
	 */
	public String positionDisc;
	/**
	 * 居住地
	 */
	public Point livingPlace;
	/**
	 * 居住地描述信息
	 */
	public String livingPlaceDisc;
	/**
	 * 住家地址
	 */
	public Point homePlace;
	/**
	 * 住家地址描述信息
	 */
	public String homePlaceDisc;
	/**
	 * 教育程度
	 */
	public String educationDegree;
	/**
	 * qq
	 */
	public String qq;
	/**
	 * msn
	 */
	public String msn;
	/**
	 * googleTalk
	 */
	public String googleTalk;
	
	/**
	 * Fills this instance in place and returns it, so a caller writes (UserInfoDetail) new
	 * UserInfoDetail().fromJSON(jo). Every field is assigned on each call, so a reused instance
	 * keeps no value from an earlier parse; scalar fields pass through JSONUtil converters on
	 * jo.opt, which gives null for an absent key.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// optJSONObject returns null when the key is missing or holds a non-object value such as a
		// string, which lets the ternaries below choose between null and a fresh Point.
		JSONObject livingPlacejo=jo.optJSONObject("livingPlace");
		JSONObject homePlacejo=jo.optJSONObject("homePlace");
		
		sex=JSONUtil.getInteger(jo.opt("sex"));
		age=JSONUtil.getInteger(jo.opt("age"));
		realName=JSONUtil.getString(jo.opt("realName"));
		bloodType=JSONUtil.getString(jo.opt("bloodType"));
		birthday=JSONUtil.getLong(jo.opt("birthday"));
		horoscope=JSONUtil.getInteger(jo.opt("horoscope"));
		career=JSONUtil.getString(jo.opt("career"));
		selfIntroduce=JSONUtil.getString(jo.opt("selfIntroduce"));
		address=JSONUtil.getString(jo.opt("address"));
		positionDisc=JSONUtil.getString(jo.opt("positionDisc"));
		// A missing livingPlace object leaves the field null rather than an empty Point; homePlace
		// below follows the same rule.
		livingPlace=livingPlacejo==null?null:(Point) new Point().fromJSON(livingPlacejo);
		livingPlaceDisc=JSONUtil.getString(jo.opt("livingPlaceDisc"));
		homePlace=homePlacejo==null?null:(Point) new Point().fromJSON(homePlacejo);
		homePlaceDisc=JSONUtil.getString(jo.opt("homePlaceDisc"));
		educationDegree=JSONUtil.getString(jo.opt("educationDegree"));
		qq=JSONUtil.getString(jo.opt("qq"));
		msn=JSONUtil.getString(jo.opt("msn"));
		googleTalk=JSONUtil.getString(jo.opt("googleTalk"));
		
		return this;
	}

	/**
	 * Builds a new object on each call. putOpt skips null values, so unset fields are absent from
	 * the output instead of appearing as JSON null; for example, with only sex=1 and age=20 set
	 * the result is {"sex":1,"age":20}.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo=new JSONObject();
		
		jo.putOpt("sex", sex);
		jo.putOpt("age", age);
		jo.putOpt("realName", realName);
		jo.putOpt("bloodType", bloodType);
		jo.putOpt("birthday", birthday);
		jo.putOpt("horoscope", horoscope);
		jo.putOpt("career", career);
		jo.putOpt("selfIntroduce", selfIntroduce);
		jo.putOpt("address", address);
		jo.putOpt("positionDisc", positionDisc);
		// Nested points go through Point.toJSON so the output has the shape fromJSON reads back; a
		// null point yields a null value that putOpt drops.
		jo.putOpt("livingPlace", livingPlace==null?null:livingPlace.toJSON());
		jo.putOpt("livingPlaceDisc", livingPlaceDisc);
		jo.putOpt("homePlace", homePlace==null?null:homePlace.toJSON());
		jo.putOpt("homePlaceDisc", homePlaceDisc);
		jo.putOpt("educationDegree", educationDegree);
		jo.putOpt("qq", qq);
		jo.putOpt("msn", msn);
		jo.putOpt("googleTalk", googleTalk);
		
		return jo;
	}

	/**
	 * The getter/setter pairs read and write the same public fields the JSON methods use and add
	 * no checks, so any value set here is serialized as given.
	 */
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public Long getBirthday() {
		return birthday;
	}

	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}

	public Integer getHoroscope() {
		return horoscope;
	}

	public void setHoroscope(Integer horoscope) {
		this.horoscope = horoscope;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getSelfIntroduce() {
		return selfIntroduce;
	}

	public void setSelfIntroduce(String selfIntroduce) {
		this.selfIntroduce = selfIntroduce;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPositionDisc() {
		return positionDisc;
	}

	public void setPositionDisc(String positionDisc) {
		this.positionDisc = positionDisc;
	}

	public Point getLivingPlace() {
		return livingPlace;
	}

	public void setLivingPlace(Point livingPlace) {
		this.livingPlace = livingPlace;
	}

	public Point getHomePlace() {
		return homePlace;
	}

	public void setHomePlace(Point homePlace) {
		this.homePlace = homePlace;
	}

	public String getLivingPlaceDisc() {
		return livingPlaceDisc;
	}

	public void setLivingPlaceDisc(String livingPlaceDisc) {
		this.livingPlaceDisc = livingPlaceDisc;
	}

	public String getHomePlaceDisc() {
		return homePlaceDisc;
	}

	public void setHomePlaceDisc(String homePlaceDisc) {
		this.homePlaceDisc = homePlaceDisc;
	}

	public String getEducationDegree() {
		return educationDegree;
	}

	public void setEducationDegree(String educationDegree) {
		this.educationDegree = educationDegree;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getGoogleTalk() {
		return googleTalk;
	}

	public void setGoogleTalk(String googleTalk) {
		this.googleTalk = googleTalk;
	}

	
	
	
}
