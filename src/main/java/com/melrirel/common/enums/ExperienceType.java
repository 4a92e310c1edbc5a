/*
 * Experience kinds as exclusive ints: 0 unknown, 1 study, 2 work.
 */
package com.melrirel.common.enums;

public interface ExperienceType {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_STUDY = 1;
	public static final int TYPE_WORK = 2;

}
