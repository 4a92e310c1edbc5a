/*
 * Upload bandwidth modes as ints: 0 favours experience, 1 saves bandwidth.
 */
package com.melrirel.common.enums;

/**
 * 上传多媒体（包括头像）时的带宽模式
 */
public interface BandwidthMode
{
	public static final int EXPERIENCE_FIRST = 0; // 体验为主
	public static final int BANDWIDTH_SAVING = 1; // 带宽为主

}
