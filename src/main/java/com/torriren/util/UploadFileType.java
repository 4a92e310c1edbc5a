/*
 * Integer codes for kinds of uploaded image, each a distinct bit.
 */
package com.torriren.util;

public interface UploadFileType {
	public static final int TYPE_USER_HEAD = 1;
	public static final int TYPE_CIRCLE_HEAD = 2;
	public static final int TYPE_PIAO_TU = 4;
}
