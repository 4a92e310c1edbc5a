/*
 * Shared error codes as int constants, grouped by topic under banner comments. Every code is
 * negative and no two share a value. Values are not in order within or across groups, so a new
 * number has to be checked against the whole list. A class that implements the interface can use
 * the names unqualified.
 */
package com.melrirel.common.enums;

/**
 * Some values in the -2xx run are unassigned, such as -214, -226 to -228, -232 and -241 to -244.
 * The numbers that sit near them are spread over several banners.
 */
public interface ErrorCode
{
	/******************************************************************************
	 * 系统内部错误
	 ******************************************************************************/
	// 服务器内部错误
	public final static int SERVER_INNER_ERROR = -500;
	// 服务器忙
	public final static int SERVER_BUSY = -600;

	/******************************************************************************
	 * 请求交互控制错误
	 ******************************************************************************/
	// 无访问权限
	public final static int NO_AUTHOR = -1000;
	// 黑名单(被拒绝服务)
	public final static int BLACKLIST_OTHER = -1010;
	// 类型不匹配
	public final static int TYPE_DISMATCH = -198;
	// 请求超时
	public final static int TIME_OUT = -199;
	// 非法指令
	public final static int ILLEGAL_COMM = -200;
	// 非法参数
	public final static int ILLEGAL_PARAM = -201;
	// 内容为空
	public final static int EMPTY_CONTENT = -202;
	// 重复信息内容
	public final static int DUPLICATE_CONTENT = -203;
	// 用户已存在
	public final static int USER_EXIST_ALREADY = -204;
	// 用户不存在
	public final static int USER_NOT_EXIST = -205;
	// 用户不在线
	public final static int USER_NOT_ONLINE = -206;
	// 会话超时
	public final static int SESSION_TIMEOUT = -207;
	// 非法用户名
	public final static int ILLEGAL_USER_NAME = -208;
	// 无效电子邮箱
	public final static int ILLEGAL_EMAIL = -209;
	// 非法昵称
	public final static int ILLEGAL_NICK_NAME = -210;
	// 联系人超出上限
	public final static int TO_MUCH_CONTACT = -211;
	// 非法设备类型
	public final static int ILLEGAL_DEVICE = -213;
	// 可选属性已经设置过
	public final static int VAL_ALREADY_SET = -212;
	// 联系人已经存在
	public final static int CONTACT_IN_LIST_ALREADY = -215;
	// 联系人不存在
	public final static int CONTACT_NOT_IN_LIST = -216;
	// 关系已经存在
	public final static int RELATION_EXIST_ALREADY = -218;
	// 关系不存在
	public final static int RELATION_NOT_EXIST = -219;
	// 星标账号已到达上限
	public final static int TOO_MUCH_STAR = -220;
	// 参加圈子数量到达上限
	public final static int TOO_MUCH_ATTEND_CIRCLE = -221;
	// 圈子列表项目超过上限
	public final static int TOO_MUCH_FOLLOW_CIRCLE = -222;
	// 群组列表项目超过上限
	public final static int TO_MUCH_GROUP = -223;
	// 不合法群组名称
	public final static int ILLEGLE_GROUP_NAME = -224;
	// 不在此群组内
	public final static int NOT_IN_GROUP = -225;
	// 群组未建立
	public final static int GROUP_NOT_EXIST = -230;
	// 群组已建立
	public final static int GROUP_ALREADY_EXIST = -231;
	// 群组名称超过最大允许字节数
	public final static int GROUP_NAME_TOO_LONG = -229;
	// 圈子已建立
	public final static int CIRCLE_ALREADY_EXIST = -235;
	// 圈子不存在
	public final static int CIRCLE_NOT_EXIST = -234;
	// 非圈子成员
	public final static int NOT_CIRCLE_MEMBER = -233;
	// 数据不存在
	public final static int DATA_NOT_EXIST = -237;
	// 没有对应的请求
	public final static int NO_CORRESPONDING_REQUEST = -217;
	/**
	 * These four have no comment of their own. CIRCLE_CLOSED takes -236, which lies between
	 * CIRCLE_NOT_EXIST at -234 and DATA_NOT_EXIST at -237.
	 */
	public final static int CIRCLE_CLOSED = -236;
	/**
	 * MAIL_NOT_CONFIRM at -246 and MAIL_ALREADY_CONFIRM at -245 are declared in reverse numeric
	 * order. The order of declaration does not show the next free number.
	 */
	public final static int MAIL_NOT_CONFIRM = -246;
	public final static int MAIL_ALREADY_CONFIRM = -245;
	/**
	 * With -248 and -249 declared further down and -250 later, the run from -245 to -250 is fully
	 * used.
	 */
	public final static int PASSWD_ALREADY_RESET = -247;

	/******************************************************************************
	 * 信鸽
	 ******************************************************************************/
	// 信鸽不存在
	public final static int WING_LETTER_NOT_EXIST = -400;
	// 即时消息不存在
	public final static int IMMESSAGE_NOT_EXIST = -401;

	/******************************************************************************
	 * 安全问题
	 ******************************************************************************/
	// 未设置安全问题
	public final static int SAFE_QUESTION_NOT_SETTED = -301;
	/**
	 * TICKET_ERROR sits under the safety-question banner, but its -911 is numerically next to
	 * PASSWORD_NOT_MATCH at -912 and the -915 to -918 codes near the end. -913 and -914 are
	 * unassigned.
	 */
	public final static int TICKET_ERROR = -911;

	/******************************************************************************
	 * 飘飘活动
	 ******************************************************************************/

	// 不合法的分数
	public final static int ILLEGAL_SCORE = -240;

	/**
	 * TOO_MUCH_EXP takes -250, the last value of the -245 to -250 run, and shares its banner with
	 * ILLEGAL_SCORE.
	 */
	public final static int TOO_MUCH_EXP = -250;

	/**
	 * 昵称保留，请求中不允许更改昵称
	 */
	public final static int NICKNAME_RESERVED = -1300;
	/**
	 * 圈/群名称保留，请求中不允许更改圈/群名称
	 */
	public final static int CIRCLENAME_RESERVED = -1400;

	// 第三方绑定失败
	public final static int SNS_BOUND_FAILED = -916;

	/**
	 * 包含敏感词
	 */
	public final static int CONTAINS_SENSITIVE_WORDS = -248;
	/**
	 * 过于频繁 由于业务导致调用过于频繁，此时不应该再试
	 */
	public final static int TOO_FREQUENTLY = -249;

	/**
	 * 客户端版本过低
	 */
	public final static int CLIENT_VERSION_TOO_LOW = -1100;
	/**
	 * 内容过长 请求中的内容超出系统允许范围
	 */
	public final static int CONTENT_TOO_LONG = -1200;

	/********************************************************* 第三方集成 *****************************************/
	/**
	 * 不支持该类型
	 */
	public final static int SNS_TYPE_NOT_SUPPORT = -1505;

	/**
	 * 缺少请求参数request_key
	 */
	public final static int REQUEST_KEY_NOT_FOUND = -1506;
	/**
	 * 内部错误：未找到缓冲的数据
	 */
	public final static int BINDING_KEY_NOT_FOUND = -1500;
	/**
	 * 已经绑定该社交网站
	 */
	public final static int SNS_ALREADY_BOUND = -1501;
	/**
	 * 桌面产品不支持授权浏览
	 */
	public final static int SNS_DESKTOP_DONOT_SUPPORT_BROWSE = -1502;
	/**
	 * 不支持该类型的第三方平台邮箱地址
	 */
	public final static int SNS_NOT_SUPPORT_THIS_TYPE_MAIL = -1503;
	/**
	 * 不是真正的社交网站回调请求，参数被篡改，请检查参数完整性
	 */
	public final static int SNS_NOT_THE_TRUE_CALLBACK_REQUEST = -1504;

	/**
	 * 所有第三方绑定登入密码错误
	 */
	public final static int SNS_PASSWORD_NOT_MATCH = -915;

	/**
	 * 第三方授权成功进入了密码绑定等待
	 */
	public final static int SNS_BIND_WAIT = -917;

	/**********************************************************************/
	// 电信物联网服务访问失败
	public final static int CHINATELE_IOT_WS_ACCESS_FAILED = -1507;

	/**
	 * 第三方令牌无效
	 */
	public final static int INVALID_PIAOAOSNS_TOKEN = -918;
	/** 密码错误 */
	public final static int PASSWORD_NOT_MATCH = -912;
	/******************************************************************************
	 * 设备令牌错误
	 ******************************************************************************/
	public final static int DEVICE_TOKEN_NOT_MATCH = -1510;

}
