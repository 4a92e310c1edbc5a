/*
 * Callbacks an activity receives from a LogicHttpTask: onRefresh carries result data, and three
 * onException overloads separate PiaoException, JSONRpcException and any other Throwable.
 */
package com.torriren.logic;

import com.torriren.http.LogicHttpTask;
import com.melrirel.common.error.PiaoException;

import org.json.JSONRpcException;

public interface IFActivityCallback {
	public void onRefresh(LogicHttpTask task, Object data);

	public void onException(LogicHttpTask task, PiaoException pe);

	public void onException(LogicHttpTask task, JSONRpcException je);
	
	public void onException(LogicHttpTask task, Throwable tr);

}
