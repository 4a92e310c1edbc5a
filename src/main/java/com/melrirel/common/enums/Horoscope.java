package com.melrirel.common.enums;

/**
 * Values run 0 to 11 in order from Aries to Pisces, so a value can index a 12-element array.
 */
public interface Horoscope
{
	// Aries 牡羊座
	public static final int Aries = 0;
	// Taurus 金牛座
	public static final int Taurus = 1;
	// Gemini 双子座
	public static final int Gemini = 2;
	// Cancer 巨蟹座
	public static final int Cancer = 3;
	// Leo 狮子座
	public static final int Leo = 4;
	// Virgo 处女座
	public static final int Virgo = 5;
	// Libra 天秤座
	public static final int Libra = 6;
	// Scorpio 天蝎座
	public static final int Scorpio = 7;
	// Sagittarius 射手座
	public static final int Sagittarius = 8;
	// Capricorn 魔羯座
	public static final int Capricorn = 9;
	// Aquarius 水瓶座
	public static final int Aquarius = 10;
	// Pisces 双鱼座
	public static final int Pisces = 11;
}
