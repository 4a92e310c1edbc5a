package com.melrirel.common.enums;

/**
 * 领取新人粉丝的返回码定义
 */
public interface TakeNewbieFanCode
{
	// 领取成功
	public static final int SUCCESS = 1;
	// 已被领完
	public static final int TAKEN = 2;
	// 领取次数过多
	public static final int TOO_MANY = 3;
	// 级别不够
	public static final int JUNIOR = 4;
	// 非有效会员
	public static final int NOT_A_MEMBER = 5;
	// 已经是用户的粉丝了
	public static final int ALERAY_A_FAN = 6;

}
