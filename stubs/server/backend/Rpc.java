// Stands in for the backend's JSON-RPC service at /DsWebService/JSON-RPC: reads a request
// {"id","method","params"}, runs the ds.* or ls.* method of that name and writes the answer the
// app's JSONRpcClient reads (no "error" key on success, no "result" for void, errors as code 490
// with detail.code from com.melrirel.common.enums.ErrorCode).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

import com.melrirel.common.enums.ErrorCode;

final class Rpc {
	/** Returned by methods that have no result. */
	static final Object VOID = new Object();
	private static final Object NO_METHOD = new Object();

	/** An application error: becomes {"code":490,"detail":{"code":code}}. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static String handle(String body) {
		JSONObject out = new JSONObject();
		try {
			JSONObject req = new JSONObject(body);
			out.put("id", req.opt("id"));
			Object method = req.opt("method");
			JSONArray p = req.optJSONArray("params");
			Object r;
			synchronized (State.LOCK) {
				r = call(method instanceof String ? (String) method : "", p == null ? new JSONArray() : p);
			}
			if (r == NO_METHOD)
				out.put("error", new JSONObject().put("code", 591).put("message", "no method " + method));
			else if (r != VOID)
				out.put("result", r);
		} catch (Fail f) {
			error(out, f.code, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			error(out, ErrorCode.SERVER_INNER_ERROR, String.valueOf(e));
		}
		return out.toString();
	}

	private static void error(JSONObject out, int code, String message) {
		try {
			out.put("error", new JSONObject().put("code", 490).put("message", message)
					.put("detail", new JSONObject().put("code", code)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object call(String m, JSONArray p) throws JSONException {
		switch (m) {
		// distributing server
		case "ds.reportClientVersion": return Users.serverInfo();
		case "ds.getSystemAnnouncements": return Users.announcements(p);
		// account, session, SNS
		case "ls.login": return Users.login(p);
		case "ls.registerNewUser": return Users.register(p);
		case "ls.loginByVirtualAccount": return Users.loginByVirtualAccount(p);
		case "ls.requireResetPassword": return Users.requireResetPassword(p);
		case "ls.changePassword": return Users.changePassword(p);
		case "ls.getOAuthReqInfo": return Users.getOAuthReqInfo(p);
		case "ls.loginByOAuth": return Users.loginByOAuth(p);
		case "ls.getPiaoaoSnsTokens": return Users.getSnsTokens(p);
		case "ls.removePiaoaoSnsToken": return Users.removeSnsToken(p);
		case "ls.syncBackground": return Talk.sync(user(lng(p, 0)), obj(p, 2));
		case "ls.sync": return Talk.sync(me(p), obj(p, 1));
		// users and relations
		case "ls.getUserInfo": return Users.getUserInfo(p);
		case "ls.getUserStatistics": return Users.getUserStatistics(p);
		case "ls.modifyMyUserInfo": return Users.modifyMyUserInfo(p);
		case "ls.getRelatedUsers": return Users.getRelatedUsers(p);
		case "ls.queryPiaoUsers": return Users.queryPiaoUsers(p);
		case "ls.searchPiaoBuddies": return Users.searchPiaoBuddies(p);
		case "ls.changeUserRelation": return Users.changeUserRelation(p);
		case "ls.changeUserRelations": return Users.changeUserRelations(p);
		case "ls.addBlacklist": return Users.addBlacklist(p);
		case "ls.addFollowMemo": return Users.addFollowMemo(p);
		// posts
		case "ls.postPiaoXin": return Posts.post(p);
		case "ls.getOnePiaoXin": return Posts.getOne(p);
		case "ls.getChildrenPiao": return Posts.getChildren(p);
		case "ls.getMultiLayeredPiao": return Posts.getMultiLayered(p);
		case "ls.getRelatedPiao": return Posts.getRelated(p);
		case "ls.getHighScorePiao": return Posts.getHighScore(p);
		case "ls.queryPiaoMessages": return Posts.query(p);
		case "ls.changeUserPiaoRelation": return Posts.changeRelation(p);
		case "ls.suspectPiaoMessage": return Posts.suspect(p);
		// circles
		case "ls.createNewCircle": return Posts.createCircle(p);
		case "ls.getCircleInfo": return Posts.getCircleInfo(p);
		case "ls.modifyCircleInfo": return Posts.modifyCircleInfo(p);
		case "ls.getRelatedCircles": return Posts.getRelatedCircles(p);
		case "ls.queryPiaoCircles": return Posts.queryCircles(p);
		case "ls.searchPiaoCircles": return Posts.searchCircles(p);
		case "ls.changeUserCircleRelation": return Posts.changeCircleRelation(p);
		case "ls.changeUserCircleRelations": return Posts.changeCircleRelations(p);
		case "ls.getCircleMembers": return Posts.getCircleMembers(p);
		case "ls.getCirclePiaoXin": return Posts.getCirclePosts(p, false);
		case "ls.getCircleEssentialPiaoXin": return Posts.getCirclePosts(p, true);
		case "ls.getCircleNews": return Posts.getCircleNews(p);
		case "ls.modifyCircleAnnouncement": return Posts.modifyCircleAnnouncement(p);
		case "ls.queryCircleAround": return Posts.queryCircleAround(p);
		case "ls.getUserCircles": return Posts.getUserCircles(p);
		// private messages, news
		case "ls.sendIMMessage": return Talk.send(p);
		case "ls.getIMMessages": return Talk.getMessages(p);
		case "ls.deleteIMMessage": return Talk.deleteMessage(p);
		case "ls.deleteIMRecord": return Talk.deleteRecord(p);
		case "ls.getIMMessageTalkers": return Talk.getTalkers(p);
		case "ls.getUnreadedMsg": return Talk.getUnread(p);
		case "ls.getNews": return Talk.getNews(p);
		case "ls.getMoreNews": return Talk.getMoreNews(p);
		// settings, misc
		case "ls.getPersonalSetting": return Users.getPersonalSetting(p);
		case "ls.modifyPersonalSetting": return Users.modifyPersonalSetting(p);
		case "ls.reportEnvInfo2": return Users.reportEnvInfo2(p);
		case "ls.submitFeedback": return Users.submitFeedback(p);
		case "ls.getSkinInfos": return Users.getSkinInfos(p);
		default: return NO_METHOD;
		}
	}

	// ---- parameters ----

	static String str(JSONArray p, int i) {
		Object o = p.opt(i);
		return o instanceof String ? (String) o : null;
	}

	static Long lng(JSONArray p, int i) {
		Object o = p.opt(i);
		return o instanceof Number ? Long.valueOf(((Number) o).longValue()) : null;
	}

	static int num(JSONArray p, int i, int fallback) {
		Object o = p.opt(i);
		return o instanceof Number ? ((Number) o).intValue() : fallback;
	}

	static JSONObject obj(JSONArray p, int i) {
		return p.optJSONObject(i);
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Decodes a parameter with the app's own model class. */
	static <T extends JSONable> T model(JSONArray p, int i, T into) {
		JSONObject o = obj(p, i);
		if (o == null)
			throw new Fail(ErrorCode.ILLEGAL_PARAM, "missing parameter " + i);
		try {
			into.fromJSON(o);
		} catch (JSONException e) {
			throw new Fail(ErrorCode.ILLEGAL_PARAM, e.getMessage());
		}
		return into;
	}

	/** The session user of params[0]; -207 when the session is unknown. */
	static State.Acct me(JSONArray p) {
		Long uid = State.sessions.get(str(p, 0));
		if (uid == null)
			throw new Fail(ErrorCode.SESSION_TIMEOUT, "session timeout");
		State.Acct a = State.users.get(uid);
		a.lastActive = State.now();
		return a;
	}

	static State.Acct user(Long uid) {
		State.Acct a = uid == null ? null : State.users.get(uid);
		if (a == null)
			throw new Fail(ErrorCode.USER_NOT_EXIST, "user not exist: " + uid);
		return a;
	}

	// ---- results ----

	/** toJSON of a model object, with "javaClass" set when cls is given. */
	static JSONObject json(JSONable m, String cls) {
		try {
			JSONObject o = m.toJSON();
			if (cls != null)
				o.put("javaClass", cls);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject jo(String cls) {
		JSONObject o = new JSONObject();
		try {
			if (cls != null)
				o.put("javaClass", cls);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** Deep copy of a model object through its own toJSON/fromJSON. */
	@SuppressWarnings("unchecked")
	static <T extends JSONable> T copy(T m, T into) {
		try {
			return (T) into.fromJSON(m.toJSON());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One page of a list. */
	static final class Pg<T> {
		final List<T> items = new ArrayList<>();
		int page, total;
		Long ts;
		boolean exhausted;
	}

	/**
	 * Pages a list that is ordered newest first. With a timeStamp the page holds the items older
	 * than it (pageOffset is only echoed); without one, pageOffset*n items are skipped. time == null
	 * marks a ranked list, paged by offset only. timeStamp of the answer: the time of the oldest item
	 * returned, else the one sent, else now.
	 */
	static <T> Pg<T> page(List<T> all, ToLongFunction<T> time, Long ts, int page, int n) {
		if (n <= 0)
			n = 30;
		if (page < 0)
			page = 0;
		List<T> rest;
		if (ts == null || time == null) {
			int from = (int) Math.min((long) page * n, all.size());
			rest = all.subList(from, all.size());
		} else {
			rest = new ArrayList<>();
			for (T t : all)
				if (time.applyAsLong(t) < ts)
					rest.add(t);
		}
		Pg<T> pg = new Pg<>();
		pg.items.addAll(rest.subList(0, Math.min(n, rest.size())));
		long remaining = rest.size() - pg.items.size();
		pg.page = page;
		pg.total = (int) (page + 1 + (remaining + n - 1) / n);
		pg.exhausted = remaining == 0;
		if (!pg.items.isEmpty() && time != null)
			pg.ts = time.applyAsLong(pg.items.get(pg.items.size() - 1));
		else
			pg.ts = ts != null ? ts : State.now();
		return pg;
	}

	static <T> JSONObject pageJson(String cls, Pg<T> pg, Function<T, JSONObject> f) throws JSONException {
		JSONArray items = new JSONArray();
		for (T t : pg.items)
			items.put(f.apply(t));
		JSONObject o = jo(cls);
		o.put("items", items);
		o.put("currentPage", pg.page);
		o.put("totalPage", pg.total);
		o.putOpt("timeStamp", pg.ts);
		return o;
	}
}
