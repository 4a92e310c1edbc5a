/*
 * A JSON-RPC invocation that is also the Runnable handed to the pool and its own callback. run
 * calls mClient.invoke(this, this), so the reply comes back into onSuccess or onException on the
 * same object. onSuccess switches on the invocation id, updates GlobalField, preferences and the
 * application data store for some ids, converts JSON arrays into typed arrays, and then passes the
 * value to activityCallback.onRefresh. Results reach the IFActivityCallback through runOnUiThread
 * when it is an Activity, otherwise directly on the worker thread.
 */
package com.torriren.http;

import android.app.Activity;
import android.content.Intent;

import com.torriren.PiaoaoApplication;
import com.torriren.global.GlobalField;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.news.NNews;
import com.melrirel.common.result.GetSnsBindingResult;
import com.melrirel.common.result.LoginByEmailResult;
import com.melrirel.common.result.LoginByOAuthResult;
import com.melrirel.common.result.LoginResult;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.sns.PiaoaoSnsToken;
import com.melrirel.common.sns.PiaoaoSnsTokenPage;
import com.melrirel.common.user.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONRpcCallback;
import org.json.JSONRpcException;
import org.json.JSONRpcInvocation;
import org.json.JSONUtil;

public class LogicHttpTask extends JSONRpcInvocation implements Task, JSONRpcCallback {

    /**
     * Receives onRefresh and onException. When it is an Activity, those calls are posted to its UI
     * thread.
     */
    public IFActivityCallback activityCallback;

    /**
     * Set to true by every constructor and passed to doPost by JSONRpcClient.execute.
     */
    public boolean blRetry;

    public boolean isCanceled;

    /**
     * The four-argument constructor leaves this null, so it must be assigned before run or
     * cancelTask is called.
     */
    public HttpClient mClient;

    public LogicHttpTask(int id, String method, Object[] args, IFActivityCallback ac) {
        super(id, method, args);
        this.activityCallback = ac;
        this.isCanceled = false;
        this.blRetry = true;
    }

    public LogicHttpTask(int id, String method, Object[] args, IFActivityCallback ac, HttpClient client) {
        super(id, method, args);
        this.activityCallback = ac;
        this.isCanceled = false;
        this.blRetry = true;
        this.mClient = client;
    }

    /**
     * Copies the id, method and args of an existing invocation.
     */
    public LogicHttpTask(JSONRpcInvocation invocation, IFActivityCallback activity, HttpClient client) {
        super(invocation.id, invocation.method, invocation.args);
        this.activityCallback = activity;
        this.isCanceled = false;
        this.blRetry = true;
        this.mClient = client;
    }

    public void run() {
        mClient.invoke(this, this);
    }

    /**
     * Sets the shared client's isCancel rather than this task's isCanceled field.
     */
    public void cancelTask() {
        mClient.isCancel = true;
    }

    @Override
    public void preInvoke(JSONRpcInvocation invocation) {
    }

    /**
     * Code 490 means the detail holds a server PiaoException. The callback then receives that
     * PiaoException instead of the original, and code -207 also broadcasts a session-timeout
     * intent. If the detail fails to parse, the original exception is delivered by the generic
     * path below.
     */
    @Override
    public void onException(final JSONRpcInvocation invocation, final JSONRpcException exception) {
        // 490: the detail carries a server-side PiaoException
        if (exception.code == 490) {
            try {
                PiaoException pe = new PiaoException();
                pe.fromJSON((JSONObject) exception.detail);
                // -207: session timed out
                if (pe.getCode() == -207) {
                    PiaoaoApplication.globalContext.sendBroadcast(new Intent("com.piaoao.session_timeout"));
                }
                if (((LogicHttpTask) invocation).activityCallback instanceof Activity) {
                    ((Activity) ((LogicHttpTask) invocation).activityCallback).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, pe);
                        }
                    });

                } else {
                    activityCallback.onException(((LogicHttpTask) invocation), pe);
                }
                // Returning here ensures the callback gets exactly one onException for a 490
                // error.
                return;
            } catch (JSONException e) {
                // unparsable detail: report the original exception below
            }
        }

        if (((LogicHttpTask) invocation).activityCallback instanceof Activity) {
            ((Activity) ((LogicHttpTask) invocation).activityCallback).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, exception);
                }
            });
        } else {
            ((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, exception);
        }
    }

    /**
     * Reached from invoke's Throwable handler and from onSuccess when converting array elements
     * fails.
     */
    @Override
    public void onException(final JSONRpcInvocation invocation, final Throwable exception) {

        if (((LogicHttpTask) invocation).activityCallback instanceof Activity) {
            ((Activity) ((LogicHttpTask) invocation).activityCallback).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, exception);
                }
            });
        } else {
            ((LogicHttpTask) invocation).activityCallback.onException((LogicHttpTask) invocation, exception);
        }

    }

    /**
     * o starts null. Each case either sets it or leaves it null, and callbackMethod is then called
     * unless a conversion failure has already returned through onException. For example, a
     * three-element getUnreadedMsg array yields IMMessage[3], and a null array yields null.
     */
    @Override
    public void onSuccess(JSONRpcInvocation invocation, Object result) {
        Object o = null;
        switch (invocation.id) {
            // Stores the server-supplied media URLs and the logical server URL both in GlobalField
            // and in preferences, and switches END_POINT to the new server.
            case InvocationIds.reportClientVersion: { // server info
                ServerInfo serverInfo = (ServerInfo) result;
                GlobalField.imageDownloadBaseURL = serverInfo.imageDownloadBaseURL;
                GlobalField.imageUploadBaseURL = serverInfo.imageUploadBaseURL;
                GlobalField.voiceUploadBaseURL = serverInfo.audioUploadBaseURL;
                GlobalField.voiceDownloadBaseURL = serverInfo.audioDownloadBaseURL;
                String serverIP = serverInfo.logicalServerURL;
                GlobalField.END_POINT = serverIP;
                PiaoaoPreferenceManager.getInstance().saveImageDownloadUrl(GlobalField.imageDownloadBaseURL);
                PiaoaoPreferenceManager.getInstance().saveImageUploadUrl(GlobalField.imageUploadBaseURL);
                PiaoaoPreferenceManager.getInstance().saveVoiceDownloadUrl(GlobalField.voiceDownloadBaseURL);
                PiaoaoPreferenceManager.getInstance().saveVoiceUploadUrl(GlobalField.voiceUploadBaseURL);
                PiaoaoPreferenceManager.getInstance().saveServerIp(serverIP);
                o = result;
                break;
            }
            case InvocationIds.getUserInfo: { // user info; keep it globally when it is the current user's
                // args[1] must be a Long uid. The result becomes myUserInfo only when that uid
                // equals the uid saved in preferences.
                Long uid = (Long) invocation.args[1];
                UserInfo userInfo = (UserInfo) result;
                if (uid.longValue() == PiaoaoPreferenceManager.getInstance().getMyUid()) {
                    GlobalField.myUserInfo = userInfo;
                }
                o = result;
                break;
            }
            // With four args the call falls through to the login handling below. With any other
            // count it breaks with o still null, so onRefresh receives null whatever the server
            // returned.
            case InvocationIds.bindSns:
                // only the four-argument call is handled as a login
                if (invocation.args.length != 4) {
                    break;
                }
                // fall through
            case InvocationIds.loginByEmail:
            case InvocationIds.regAndBind:
            case InvocationIds.loginByChinateleIOT:
                // For all four ids the result is cast to LoginByEmailResult. A null result leaves
                // login state unchanged and delivers null.
                if (result != null) {
                    LoginByEmailResult byResult = ((LoginByEmailResult) result);
                    GlobalField.sessionID = ((LoginByEmailResult) result).sessionID;
                    GlobalField.myUserInfo = ((LoginByEmailResult) result).userInfo;
                    o = result;
                    GlobalField.isLogin = true;
                    PiaoaoPreferenceManager.getInstance().saveMyUid(byResult.userInfo.uid);
                    PiaoaoPreferenceManager.getInstance().saveSessionID();
                }
                break;
            case InvocationIds.getRelatedCircles:
            case InvocationIds.queryPiaoCircles:
            case InvocationIds.searchPiaoCircles: {
                PiaoCirclePage page = (PiaoCirclePage) result;
                // Each circle in the page is added to the data store, and the page itself is
                // passed on.
                if (page != null && page.items.length > 0) {
                    for (PiaoCircle circle : page.items) {
                        PiaoaoApplication.getInstance().ds.addPiaoCircle(circle);
                    }
                }
                o = result;
                break;
            }
            case InvocationIds.changeUserCircleRelation: {
                // args[1] is the circle name and the result is the new relation as an Integer,
                // which is written to the data store before delivery.
                String circleName = (String) invocation.args[1];
                Integer newRelation = (Integer) result;
                PiaoaoApplication.getInstance().ds.updatePiaoCircleRelation(circleName, newRelation);
                o = result;
                break;
            }
            case InvocationIds.getUnreadedMsg: {
                JSONArray ja = (JSONArray) result;
                if (ja != null) {
                    try {
                        // If any element fails to convert, onException is called and the method
                        // returns, so onRefresh is not called at all.
                        IMMessage[] msgs = new IMMessage[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            msgs[i] = (IMMessage) JSONUtil.fromJSONObject(ja.opt(i), IMMessage.class);
                        }
                        o = msgs;
                    } catch (Exception e) {
                        onException(invocation, e);
                        return;
                    }
                }
                break;
            }
            case InvocationIds.queryCircleAround: {
                JSONArray ja = (JSONArray) result;
                if (ja != null) {
                    // All elements are converted before any is added to the data store, so a
                    // failure partway through adds none of them.
                    PiaoCircle[] piaoCircles = new PiaoCircle[ja.length()];
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            piaoCircles[i] = (PiaoCircle) JSONUtil.fromJSONObject(ja.opt(i), PiaoCircle.class);
                        } catch (JSONRpcException e) {
                            onException(invocation, e);
                            return;
                        }
                    }
                    for (PiaoCircle circle : piaoCircles) {
                        PiaoaoApplication.getInstance().ds.addPiaoCircle(circle);
                    }
                    o = piaoCircles;
                }
                break;
            }
            case InvocationIds.getNews:
            case InvocationIds.getMoreNews: {
                JSONArray ja = (JSONArray) result;
                if (ja != null) {
                    try {
                        NNews[] news = new NNews[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            news[i] = (NNews) JSONUtil.fromJSONObject(ja.opt(i), NNews.class);
                        }
                        o = news;
                    } catch (Exception e) {
                        onException(invocation, e);
                        return;
                    }
                }
                break;
            }
            case InvocationIds.getSnsBinding: {
                JSONArray ja = null;
                // A reply that is not a JSON array, such as JSON null, breaks with o null.
                if (result instanceof JSONArray) {
                    ja = (JSONArray) result;
                }
                if (ja == null) {
                    break;
                }
                try {
                    GetSnsBindingResult[] results = new GetSnsBindingResult[ja.length()];
                    for (int i = 0; i < ja.length(); i++) {
                        results[i] = (GetSnsBindingResult) JSONUtil.fromJSONObject(ja.opt(i), GetSnsBindingResult.class);
                    }
                    o = results;
                } catch (Exception e) {
                    onException(invocation, e);
                    return;
                }
                break;
            }
            // Same login bookkeeping as the other login cases, plus saving the SNS token that
            // comes with the result.
            case InvocationIds.loginByOAuth: // login through a social network account
                if (result != null) {
                    LoginByOAuthResult oauthResult = (LoginByOAuthResult) result;
                    GlobalField.sessionID = oauthResult.sessionID;
                    GlobalField.myUserInfo = oauthResult.userInfo;
                    o = result;
                    GlobalField.isLogin = true;
                    PiaoaoPreferenceManager.getInstance().saveMyUid(oauthResult.getUserInfo().uid);
                    PiaoaoPreferenceManager.getInstance().saveSessionID();
                    PiaoaoSnsToken token = oauthResult.piaoaoSnsToken;
                    PiaoaoPreferenceManager.getInstance().saveSnsParams(token);
                }
                break;
            case InvocationIds.login:
                if (result != null) {
                    LoginResult loginResult = (LoginResult) result;
                    GlobalField.sessionID = loginResult.getSessionID();
                    GlobalField.myUserInfo = loginResult.getUserInfo();
                    o = result;
                    GlobalField.isLogin = true;
                    PiaoaoPreferenceManager.getInstance().saveMyUid(loginResult.getUserInfo().uid);
                    PiaoaoPreferenceManager.getInstance().saveSessionID();
                }
                break;
            // o is set to the raw page first. Each token in the page is saved, and an empty or
            // missing item list calls removeSnsParams(5) instead.
            case InvocationIds.getPiaoaoSnsTokens: { // social network tokens
                o = result;
                PiaoaoSnsTokenPage page = (PiaoaoSnsTokenPage) result;
                if (page.items != null && page.items.length > 0) {
                    for (PiaoaoSnsToken token : page.items) {
                        PiaoaoPreferenceManager.getInstance().saveSnsParams(token);
                    }
                } else {
                    PiaoaoPreferenceManager.getInstance().removeSnsParams(5);
                }
                break;
            }
            // Ids not listed above pass the converted result through unchanged.
            default:
                o = result;
                break;
        }
        callbackMethod((LogicHttpTask) invocation, o);

    }

    @Override
    public void postInvoke(JSONRpcInvocation invocation) {
    }

    /**
     * Delivers the processed value to onRefresh, on the UI thread when the callback is an
     * Activity, otherwise on the current thread.
     */
    public void callbackMethod(final LogicHttpTask task, final Object result) {
        if (task.activityCallback instanceof Activity) {
            ((Activity) task.activityCallback).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.activityCallback.onRefresh(task, result);
                }
            });

        } else {
            task.activityCallback.onRefresh(task, result);
        }
    }
}
