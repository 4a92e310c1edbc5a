/*
 * Receives the stages of one asynchronous call: before it, after it, and its result or failure.
 */
package org.json;

public interface JSONRpcCallback {

	void preInvoke(JSONRpcInvocation invocation);

	void postInvoke(JSONRpcInvocation invocation);

	void onSuccess(JSONRpcInvocation invocation, Object retval);

	void onException(JSONRpcInvocation invocation, JSONRpcException ex);

	void onException(JSONRpcInvocation invocation, Throwable t);

}
