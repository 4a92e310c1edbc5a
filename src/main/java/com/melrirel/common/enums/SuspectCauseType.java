package com.melrirel.common.enums;

/**
 * 飘飘可疑原因类型
 */
public interface SuspectCauseType
{
	// 违规图片
	public static final int VIOLATION_IMAGE = (0x00000001);

	// 低俗内容
	public static final int VULGAR_CONTENT = (0x00000002);

	// 垃圾内容
	public static final int JUNK_CONTETN = (0x00000004);

	// 被投诉
	public static final int COMPLAINT = (0x00000040);

}
