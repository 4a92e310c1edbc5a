/*
 * Sits in front of another JSON-RPC callback and forwards every event to it. On success it turns
 * the raw JSON return value into a typed result chosen by invocation.id: Boolean, Long or Integer
 * for scalar calls, or arrays of strings or model objects for list calls. Ids without a case pass
 * the value through unchanged. If conversion throws JSONRpcException, next gets onException
 * instead of onSuccess, never both.
 */
package com.melrirel.ws;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.PointInfo;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.news.NNews;
import com.melrirel.common.result.GetSnsBindingResult;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.user.UserExperience;
import com.melrirel.common.user.UserInfo;

import org.json.JSONArray;
import org.json.JSONRpcCallback;
import org.json.JSONRpcException;
import org.json.JSONRpcInvocation;
import org.json.JSONUtil;

public class JSONInterceptor implements JSONRpcCallback, InvocationIds {

	/**
	 * The wrapped callback; must not be null, since every method calls it.
	 */
	private JSONRpcCallback next;

	public JSONInterceptor(JSONRpcCallback next) {
		this.next = next;
	}

	@Override
	public void onException(JSONRpcInvocation invocation, JSONRpcException e) {
		next.onException(invocation, e);
	}

	@Override
	public void onException(JSONRpcInvocation invocation, Throwable e) {
		next.onException(invocation, e);
	}

	/**
	 * 将 JSONObject 的结果值解析成 POJO 类
	 */
	@Override
	public void onSuccess(JSONRpcInvocation invocation, Object retval) {
		Object o = retval;
		try {
			switch (invocation.id) {
			case answerSafeQuestion:
			case unbindSns:
				o = JSONUtil.getBoolean(retval);
				break;
			case registerNewUser:
				o = JSONUtil.getLong(retval);
				break;
			case changeUserRelation:
				o = JSONUtil.getInteger(retval);
				break;
			case publishPiaoXin:
				o = JSONUtil.getLong(retval);
				break;
			case changeUserPiaoRelation:
			case getRelationWithPiao:
				o = JSONUtil.getInteger(retval);
				break;
			case getTopSearch:
				// ja is declared in this case and reused by later cases, because a switch body is
				// one scope; the later assignments depend on this declaration. A null array gives
				// a null result.
				JSONArray ja = (JSONArray) retval;
				if (ja == null) {
					o = null;
					break;
				}
				String[] strings = new String[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					// Each element goes through JSONUtil.getString, so a two-element array gives a
					// two-element String[].
					strings[i] = JSONUtil.getString(ja.opt(i));
				}
				o = strings;
				break;
			case addUserExperience:
				o = JSONUtil.getLong(retval);
				break;
			case getUserExperience:
				ja = (JSONArray) retval;
				if (ja == null) {
					o = null;
					break;
				}
				
				UserExperience[] experiences = new UserExperience[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					// Each element is mapped into the given class by JSONUtil.fromJSONObject; the
					// point, user, message, circle and news cases below build their arrays the
					// same way, one slot per JSON element.
					experiences[i] = (UserExperience) JSONUtil.fromJSONObject(ja.opt(i),UserExperience.class);
				}
				o = experiences;
				break;
			case addPointInfo:
				o = JSONUtil.getLong(retval);
				break;
			case queryPointInRect:
				ja = (JSONArray) retval;
				if (ja == null) {
					o = null;
					break;
				}
				
				PointInfo[] points = new PointInfo[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					points[i] = (PointInfo) JSONUtil.fromJSONObject(ja.opt(i), PointInfo.class);
				}
				o = points;
				break;
			case changeUserCircleRelation:
				o = JSONUtil.getInteger(retval);
				break;
			case getPermitedLevel:
				o = JSONUtil.getInteger(retval);
				break;
			case getPermitedGroups:
				o =JSONUtil.getLong(retval);
				break;
			case getSyncID:
				o =JSONUtil.getInteger(retval);
				break;
			case modifyHostInfo:
				o =JSONUtil.getInteger(retval);
				break;
			case queryUserAround:
				ja = (JSONArray) retval;
				if (ja == null) {
					o = null;
					break;
				}
				
				UserInfo[] userInfos = new UserInfo[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					userInfos[i] = (UserInfo)JSONUtil.fromJSONObject(ja.opt(i), UserInfo.class);
				}
				o = userInfos;
				break;
			case getUnreadedMsg:
				ja = (JSONArray) retval;
				if (ja == null) {
					o = null;
					break;
				}
				IMMessage[] messages = new IMMessage[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					messages[i] = (IMMessage)JSONUtil.fromJSONObject(ja.opt(i), IMMessage.class);
				}
				o = messages;
				break;
			case getRelatedCircle:
			case queryCircleAround:
				 ja = (JSONArray) retval;
					if (ja == null) {
						o = null;
						break;
					}
					
					PiaoCircle[] piaocricles = new PiaoCircle[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						piaocricles[i] = (PiaoCircle)JSONUtil.fromJSONObject(ja.opt(i), PiaoCircle.class);
					}
					o = piaocricles;
					break;
			case getNews:
				ja = (JSONArray) retval;
				if (ja == null) {
					o = null;
					break;
				}
				
				NNews[] nnews = new NNews[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					nnews[i] = (NNews)JSONUtil.fromJSONObject(ja.opt(i), NNews.class);
				}
				o = nnews;
				break;
			case getSnsBinding:
				// Only a JSONArray is converted; any other value, including null, gives a null
				// result.
				if (retval instanceof JSONArray) {
					ja = (JSONArray) retval;
					if (ja == null) {
						o = null;
						break;
					}
					
					GetSnsBindingResult[] result = new GetSnsBindingResult[ja
							.length()];
					for (int i = 0; i < ja.length(); i++) {
						result[i] = (GetSnsBindingResult) JSONUtil.fromJSONObject(ja
								.opt(i), GetSnsBindingResult.class);
					}
					o = result;
				} else {
					o = null;
				}
				break;
			// Unlisted ids leave o equal to retval.
			default:
				break;
			}

		} catch (JSONRpcException e) {
			// Returning skips the onSuccess call below, so next sees exactly one outcome.
			next.onException(invocation, e);
			return;
		}
		next.onSuccess(invocation, o);
	}

	@Override
	public void postInvoke(JSONRpcInvocation invocation) {
		// The pre- and post-invoke hooks pass straight through to next.
		next.postInvoke(invocation);
	}

	@Override
	public void preInvoke(JSONRpcInvocation invocation) {
		next.preInvoke(invocation);
	}

}
