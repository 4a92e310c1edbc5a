package com.melrirel.common.enums;

/**
 * 好友类型
 */
public interface BuddyType
{
	// 推荐用户群组
	public final static int RECOMMENDED = 0x00000001;
	// 最热用户群组
	public final static int HOTTEST = 0x00000002;
	// 老乡群组
	public final static int TOWNFELLOW = 0x00000004;
	// 邻居群组
	public final static int NEIGHBOUR = 0x00000008;
	// 同事群组
	public final static int COLLEAGUE = 0x00000010;
	// 同学群组
	public final static int ALUMNI = 0x00000020;
	// 新用户群组
	public final static int NEWUSER = 0x00000040;
	// 在线用户群组
	public final static int ONLINE = 0x00000080;
	// 精华贴用户推荐群组
	public static final int RECOMMENDED2 = 0x00000100;
}
