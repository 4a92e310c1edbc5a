/*
 * Top-level result codes: 200 success, 500 fault.
 */
package com.melrirel.common.enums;

public interface ResultCode {
	// 成功
	public final static int SUCESS = 200;
	// 故障
	public final static int FAULT = 500;
}
