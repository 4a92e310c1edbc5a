/*
 * Issues JSON-RPC calls to a fixed endpoint on the asynchronous client and routes their outcomes
 * to an activity callback. invoke wraps each invocation in a LogicHttpTask that carries the
 * activity callback and HTTP client, and wraps the JSON-RPC callback in a JSONInterceptor that
 * converts return values by invocation id first. Both call methods pass this adapter as that
 * callback, so results come back to onSuccess or onException here and are forwarded to the
 * activity callback stored on the task.
 */
package com.melrirel.ws;

import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.service.InvocationIds;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONRpcCallback;
import org.json.JSONRpcException;
import org.json.JSONRpcInvocation;

public class DistributeServerAdapter extends WebServiceAsyncClient implements InvocationIds, JSONRpcCallback
{

    public static final String END_POINT = "http://10.45.23.191:8080/DsWebService/JSON-RPC";

    public DistributeServerAdapter()
    {
        super(END_POINT);
    }
    
    public void invoke(JSONRpcInvocation invocation, JSONRpcCallback callback, IFActivityCallback activityCallback,
            HttpClient client)
    {
        // The casts in the callbacks below rely on this: the invocation they receive is expected
        // to be the LogicHttpTask built here.
        super.invoke(new LogicHttpTask(invocation, activityCallback, client),
                new JSONInterceptor(callback));
    }

    public void reportClientVersion(String clientOS, String clientLang, String clientVer, String clientArch,
            IFActivityCallback callback, HttpClient client)
    {
        // Neither reportClientVersion nor getSystemAnnouncements has a case in JSONInterceptor's
        // switch, so their raw return values reach onSuccess unchanged.
        invoke(new JSONRpcInvocation(reportClientVersion, "ds.reportClientVersion", new Object[]{clientOS, clientLang,
                clientVer, clientArch}), this, callback, client);
    }
    
    public void getSystemAnnouncements(Long clientLastId, IFActivityCallback callback, HttpClient client)
    {
        invoke(new JSONRpcInvocation(getSystemAnnouncements, "ds.getSystemAnnouncements", new Object[]{clientLastId}), this, callback, client);
    }

    @Override
    public void onException(JSONRpcInvocation invocation, JSONRpcException e)
    {
        // With code 490 the detail is parsed into a PiaoException and the activity receives that
        // instead; if parsing throws, the catch falls through and the original exception is
        // forwarded.
        if (e.code == 490)// 应用层错误码
        {
            try
            {
                PiaoException pe = new PiaoException();
                pe.fromJSON((JSONObject) e.detail);
                ((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, pe);
                // Returning here keeps the activity from being notified twice.
                return;
            }
            catch (JSONException e1)
            {
                // ignore it
            }
        }
        ((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, e);
    }

    @Override
    public void onException(JSONRpcInvocation invocation, Throwable e)
    {
        ((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, e);
    }

    @Override
    public void onSuccess(JSONRpcInvocation invocation, Object retval)
    {
        ((LogicHttpTask) invocation).activityCallback.onRefresh((LogicHttpTask) invocation, retval);
    }

    @Override
    public void preInvoke(JSONRpcInvocation invocation)
    {
    }

    @Override
    public void postInvoke(JSONRpcInvocation invocation)
    {
    }

}
