/*
 * Integer codes for four screen-resolution classes, numbered 1 to 4 from smallest to largest.
 */
package com.torriren.global;

public interface ScreenAttribute {

	/**
	 * 以下为QVGA(320*240)属性
	 */
	public static final int QVGA = 1;

	/**
	 * 以下为WQVGA(400*240)属性
	 */
	public static final int WQVGA = 2;

	/**
	 * 以下为WVGA(800*480)属性
	 */
	public static final int WVGA = 3;

	/**
	 * 以下为FWVGA(854*480)属性
	 */
	public static final int FWVGA = 4;
}
