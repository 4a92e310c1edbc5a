/*
 * IM content kinds as single bits; for example, mask 0x3 means text or image.
 */
package com.melrirel.common.enums;

public interface IMContentType
{
	// 文本
	public final static int TEXT = 0x00000001;
	// 图片
	public final static int IMAGE = 0x00000002;
	// 音频
	public final static int AUDIO = 0x00000004;
	// 地理位置
	public final static int LOCATION = 0x00000008;

}
