/*
 * Sends JSON-RPC requests and turns each response into a Java value or a JSONRpcException, while
 * subclasses supply the transport through doPost and the threading through asyncExec. execute
 * makes the blocking round trip. invoke wraps that same call in a task that asyncExec runs, and
 * the task reports to a callback in the order preInvoke, then onSuccess or onException, then
 * postInvoke. The static counters are shared by every client instance.
 */
package org.json;

import java.io.IOException;

public abstract class JSONRpcClient {

	/**
	 * When true, execute prints every request and response to standard output.
	 */
	public static boolean DEBUG = true;

	public static int requestCount;
	public static int successCount;
	public static int failureCount;

	public JSONRpcClient() {
	}

	public void invoke(JSONRpcInvocation invocation, JSONRpcCallback callback) {
		asyncExec(new InvocationTask(invocation, callback));
	}

	/**
	 * convenience synchronous call for direct invocation, which bypass
	 * invoke/signal callback
	 * 
	 * @param invocation
	 * @return json parsed object
	 * @throws JSONRpcException
	 */
	public Object execute(JSONRpcInvocation invocation) throws JSONRpcException {
		Object retval;
		try {
			String request = invocation.toJSON().toString();
			if (DEBUG)
				System.out.println("[JSONRpcClient] request: " + request);
			String response = doPost(request);
			if (DEBUG)
				System.out.println("[JSONRpcClient] response: " + response);

			// A null from doPost is reported as an I/O error rather than a parse error.
			if (response == null)
				throw new JSONRpcException(JSONRpcException.CODE_ERR_IOEXCEPTION, "response is null", null);

			JSONObject respJson = new JSONObject(response);

			// An error member that is present and not JSON null takes priority over any result,
			// and its code, message and detail become the thrown exception.
			if (respJson.has("error") && !respJson.isNull("error")) {
				JSONObject errorjo = respJson.optJSONObject("error");
				JSONRpcException error = (JSONRpcException) new JSONRpcException().fromJSON(errorjo);
				throw error;
			} else {
				if (respJson.has("result")) {
					retval = respJson.get("result");
					if (retval instanceof JSONObject) {
						JSONObject jo = (JSONObject) retval;
						// A result object naming a javaClass is rebuilt as that class, which is
						// loaded without initialization by the loader of JSONable; otherwise the
						// raw JSONObject is returned.
						String javaClass = jo.optString("javaClass");
						if (javaClass != null && javaClass.length() > 0) {
							Class clazz = Class.forName(javaClass, false, JSONable.class.getClassLoader());
							retval = JSONUtil.fromJSONObject(jo, clazz);
						}
					}
				} else {
					retval = null;
				}
			}
		} catch (JSONRpcException e) {
			throw e;
		} catch (JSONException e) {
			throw new JSONRpcException(JSONRpcException.CODE_ERR_PARSE, e.getMessage(), e);
		} catch (IOException e) {
			throw new JSONRpcException(JSONRpcException.CODE_ERR_IOEXCEPTION, e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			throw new JSONRpcException(JSONRpcException.CODE_ERR_UNMARSHALL, e.getMessage(), e);
		}

		return retval;
	}

	protected abstract void asyncExec(Runnable r);

	protected abstract String doPost(String request) throws IOException;

	private class InvocationTask implements Runnable {

		final JSONRpcClient client = JSONRpcClient.this;

		private JSONRpcInvocation invocation;
		private JSONRpcCallback callback;

		private InvocationTask(JSONRpcInvocation invocation, JSONRpcCallback callback) {
			this.invocation = invocation;
			this.callback = callback;
		}

		public void run() {
			// Exceptions from preInvoke and postInvoke are printed and swallowed, so the call
			// itself still runs.
			try {
				callback.preInvoke(invocation);
			} catch (Throwable ignore) {
				ignore.printStackTrace();
			}

			try {
				Object retval = client.execute(invocation);
				// If onSuccess throws, the call is counted as a failure and is also passed to
				// onException.
				callback.onSuccess(invocation, retval); 
				successCount++;
			} catch (JSONRpcException ex) {
				failureCount++;
				callback.onException(invocation, ex);
			}catch (Throwable t){
				failureCount++;
				callback.onException(invocation, t);
			}finally {
				requestCount++;
			}

			try {
				callback.postInvoke(invocation);
			} catch (Throwable ignore) {
				ignore.printStackTrace();
			}
		}

	}

}
