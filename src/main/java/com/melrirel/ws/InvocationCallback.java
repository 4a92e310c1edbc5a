/*
 * JSON-RPC callback whose methods do nothing, meant to be overridden selectively. Only a
 * JSONRpcException with code 490 and parseable detail is passed on, to the PiaoException overload;
 * other such exceptions and parse failures are dropped.
 */
package com.melrirel.ws;

import com.melrirel.common.error.PiaoException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONRpcCallback;
import org.json.JSONRpcException;
import org.json.JSONRpcInvocation;

public class InvocationCallback implements JSONRpcCallback {

	@Override
	public void preInvoke(JSONRpcInvocation invocation) {
		// do nothing
	}

	@Override
	public void onSuccess(JSONRpcInvocation invocation, Object retval) {
		// do nothing
	}

	@Override
	public void onException(JSONRpcInvocation invocation, JSONRpcException e) {		
		if (e.code == 490) // 应用层错误码
		{
			try {
				PiaoException pe = new PiaoException();
				pe.fromJSON((JSONObject)e.detail);
				// pe is typed PiaoException, so this call picks the PiaoException overload, not
				// the Throwable one.
				onException(invocation, pe);
			} catch (JSONException e2) {
				// ignore it
			}
		} 
	}

	@Override
	public void onException(JSONRpcInvocation invocation, Throwable e) {
		// do nothing
	}
	
	public void onException(JSONRpcInvocation invocation, PiaoException e) {
		// do nothing
	}

	@Override
	public void postInvoke(JSONRpcInvocation invocation) {
		// do nothing		
	}
	
}
