/*
 * Circle membership actions: 1 attends, and its negation -1 unattends.
 */
package com.melrirel.common.enums;

public interface UserCircleAction
{
	public final static int ACTION_UNATTEND = -1;
	public static final int ACTION_ATTEND = 1;

}
