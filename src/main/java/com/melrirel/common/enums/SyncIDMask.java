package com.melrirel.common.enums;

/**
 * 客户端通过使用这些同步id的掩码来决定是否向服务器发送同步请求。
 */
public interface SyncIDMask
{
	/**
	 * 系统同步ID（用于丢弃或接收系统公告）
	 */
	public final static int NEWS = 0x00000001;

	/**
	 * 即时消息同步ID
	 */
	public final static int IMMSG = 0x00000002;

	/**
	 * 飘飘信息同步ID
	 */
	public final static int PIAOMSG = 0x00000004;
}
