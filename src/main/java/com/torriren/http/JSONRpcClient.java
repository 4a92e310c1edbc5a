/*
 * Abstract JSON-RPC client in which subclasses supply only the transport, doPost. execute
 * serializes an invocation, posts it, and turns the reply into a result object or a
 * JSONRpcException. invoke drives a callback through preInvoke, then onSuccess or onException,
 * then postInvoke on the caller's thread, checking isCancel between steps. InvocationTask runs the
 * same sequence as a Runnable, without the cancel checks.
 */
package com.torriren.http;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONRpcCallback;
import org.json.JSONRpcException;
import org.json.JSONRpcInvocation;
import org.json.JSONUtil;
import org.json.JSONable;

public abstract class JSONRpcClient {

    /**
     * Set by LogicHttpTask.cancelTask. Because it belongs to the client, it affects every
     * invocation later run through this client, not only one.
     */
    public boolean isCancel = false;

    // requests may carry credentials and session ids, so they are not printed by default
    public static boolean DEBUG = false;

    /**
     * Runnable form of invoke. A preInvoke or postInvoke failure is printed and ignored, while any
     * failure from execute goes to onException.
     */
    private class InvocationTask implements Runnable {

        private JSONRpcInvocation invocation;

        private JSONRpcCallback callback;

        private InvocationTask(JSONRpcInvocation invocation, JSONRpcCallback callback) {
            this.invocation = invocation;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                callback.preInvoke(invocation);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }

            try {
                Object retval = execute(invocation);
                callback.onSuccess(invocation, retval);
            } catch (JSONRpcException e) {
                callback.onException(invocation, e);
            } catch (Throwable e) {
                callback.onException(invocation, e);
            }

            try {
                callback.postInvoke(invocation);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Runs synchronously. If isCancel becomes true while execute is running, neither onSuccess,
     * onException nor postInvoke is called. A throwing preInvoke is printed and does not stop the
     * request.
     */
    public void invoke(JSONRpcInvocation invocation, JSONRpcCallback callback) {
        try {
            if (isCancel)
                return;
            callback.preInvoke(invocation);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        try {
            if (isCancel)
                return;
            Object retval = execute(invocation);
            if (isCancel)
                return;
            callback.onSuccess(invocation, retval);
        } catch (JSONRpcException e) {
            if (isCancel)
                return;
            callback.onException(invocation, e);
        } catch (Throwable e) {
            if (isCancel)
                return;
            callback.onException(invocation, e);
        }

        try {
			if (!isCancel)
				callback.postInvoke(invocation);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Must return the response body or null. Null becomes error 594, and an IOException is also
     * wrapped as 594.
     */
    protected abstract String doPost(String request, boolean blRetry) throws IOException;

    /**
     * A non-null "error" takes precedence over "result". For example,
     * {"result":{"javaClass":"a.B"}} is converted to an instance of a.B, {"result":5} returns 5
     * unchanged, and a reply with no "result" key returns null. Failures map to 590 for JSON
     * parsing, 592 for an unknown class and 594 for transport.
     */
    public Object execute(JSONRpcInvocation invocation) throws JSONRpcException {
        try {
            String request = invocation.toJSON().toString();
            if (DEBUG) {
                System.out.println("[JSONRpcClient] request: " + request);
            }
            // The invocation must be a LogicHttpTask. Any other type throws ClassCastException,
            // which escapes these catch blocks and reaches invoke's Throwable handler.
            String response = doPost(request, ((LogicHttpTask) invocation).blRetry);
            if (DEBUG) {
                System.out.println("[JSONRpcClient] response: " + response);
            }

            if (response == null) {
                throw new JSONRpcException(594, "response is null", null);
            }
            JSONObject jo = new JSONObject(response);
            if (jo.has("error") && !jo.isNull("error")) {
                JSONObject errorjo = jo.optJSONObject("error");
                JSONRpcException error = (JSONRpcException) new JSONRpcException().fromJSON(errorjo);
                throw error;
            } else {
                Object o;
                if (jo.has("result")) {
                    o = jo.get("result");
                    if (o instanceof JSONObject) {
                        JSONObject joo = (JSONObject) o;
                        String javaClass = joo.optString("javaClass");
                        if (javaClass != null && javaClass.length() > 0) {
                            Class clazz;
                            // Loads the named class without initializing it, using the class
                            // loader of JSONable.
                            clazz = Class.forName(javaClass, false, JSONable.class.getClassLoader());
                            o = JSONUtil.fromJSONObject(joo, clazz);
                        }
                    }
                } else {
                    o = null;
                }
                return o;
            }
        } catch (JSONRpcException e) {
            throw e;
        } catch (JSONException e) {
            throw new JSONRpcException(590, e.getMessage(), e);
        } catch (IOException e) {
            throw new JSONRpcException(594, e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new JSONRpcException(592, e.getMessage(), e);
        }
    }

}
