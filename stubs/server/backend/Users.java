// Stands in for the backend's account side: the distributing server (ds.*), accounts and sessions,
// the Weibo (SNS) sign-in tokens, profiles, follows, fans, visitors, blacklist, memos, personal
// settings, environment reports, feedback and skins.
package backend;

import static backend.Rpc.blank;
import static backend.Rpc.jo;
import static backend.Rpc.json;
import static backend.Rpc.lng;
import static backend.Rpc.me;
import static backend.Rpc.num;
import static backend.Rpc.obj;
import static backend.Rpc.str;
import static backend.Rpc.user;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.geo.Point;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserStatisticsInfo;
import com.melrirel.common.user.UserInfoSimple;

import backend.Rpc.Fail;
import backend.State.Acct;
import backend.State.Tok;

final class Users {
	static final String C = "com.melrirel.common.";

	// ---- ds.* ----

	static Object serverInfo() throws JSONException {
		String base = Web.base();
		return jo(C + "result.ServerInfo").put("logicalServerURL", base + Backend.RPC_PATH)
				.put("imageUploadBaseURL", base + "/files/image").put("imageDownloadBaseURL", base + "/files/image")
				.put("audioUploadBaseURL", base + "/files/voice").put("audioDownloadBaseURL", base + "/files/voice");
	}

	static Object announcements(JSONArray p) throws JSONException {
		Long seen = lng(p, 0);
		JSONArray items = new JSONArray();
		for (int i = State.announcements.size() - 1; i >= 0; i--)
			if (seen == null || State.announcements.get(i).getLong("id") > seen)
				items.put(State.announcements.get(i));
		return jo(C + "result.SystemAnnouncementResult").put("count", items.length()).put("items", items);
	}

	// ---- account and session ----

	static Acct byEmail(String email) {
		for (Acct a : State.users.values())
			if (a.email != null && a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	static String newSession(Acct a) {
		String sid = "s-" + State.uuid();
		State.sessions.put(sid, a.uid);
		a.lastActive = State.now();
		a.info.userInfoSimple.lastLoginTime = a.lastActive;
		return sid;
	}

	static Object login(JSONArray p) throws JSONException {
		Acct a = byEmail(str(p, 0));
		if (a == null)
			throw new Fail(ErrorCode.USER_NOT_EXIST, "user not exist");
		if (!a.password.equals(str(p, 1)))
			throw new Fail(ErrorCode.PASSWORD_NOT_MATCH, "password not match");
		return jo(C + "result.LoginResult").put("sessionID", newSession(a)).put("userInfo", userJson(a, a, null));
	}

	/** [deviceId, channel]: one guest account per device. */
	static Object loginByVirtualAccount(JSONArray p) throws JSONException {
		String device = String.valueOf(str(p, 0));
		Acct a = State.users.get(State.guests.get(device));
		if (a == null) {
			a = State.newUser(null, null, "游客" + State.nextUid);
			State.guests.put(device, a.uid);
		}
		return jo(C + "result.LoginByEmailResult").put("sessionID", newSession(a)).put("userInfo", userJson(a, a, null));
	}

	static Object register(JSONArray p) {
		String password = str(p, 0);
		UserInfo in = Rpc.model(p, 1, new UserInfo());
		UserInfoSimple s = in.userInfoSimple == null ? new UserInfoSimple() : in.userInfoSimple;
		if (s.email == null || !s.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fail(ErrorCode.ILLEGAL_EMAIL, "illegal email");
		if (blank(s.nickName))
			throw new Fail(ErrorCode.ILLEGAL_NICK_NAME, "illegal nick name");
		if (blank(password))
			throw new Fail(ErrorCode.ILLEGAL_PARAM, "empty password");
		if (byEmail(s.email) != null)
			throw new Fail(ErrorCode.USER_EXIST_ALREADY, "email already used");
		Acct a = State.newUser(s.email.toLowerCase(), password, s.nickName.trim());
		if (in.userInfoDetail != null)
			a.info.userInfoDetail = in.userInfoDetail;
		return a.uid;
	}

	static Object requireResetPassword(JSONArray p) {
		Acct a = byEmail(str(p, 0));
		if (a == null)
			throw new Fail(ErrorCode.USER_NOT_EXIST, "user not exist");
		return Rpc.VOID;
	}

	static Object changePassword(JSONArray p) {
		Acct me = me(p);
		if (!java.util.Objects.equals(me.password, str(p, 1)))
			throw new Fail(ErrorCode.PASSWORD_NOT_MATCH, "password not match");
		if (blank(str(p, 2)))
			throw new Fail(ErrorCode.ILLEGAL_PARAM, "empty password");
		me.password = str(p, 2);
		return Rpc.VOID;
	}

	// ---- SNS sign-in ----

	static Object getOAuthReqInfo(JSONArray p) throws JSONException {
		Acct me = str(p, 0) == null ? null : me(p);
		Tok t = new Tok();
		t.token = State.uuid().replace("-", "");
		t.sns = num(p, 1, 5);
		t.requester = me == null ? null : me.uid;
		t.crt = t.upd = State.now();
		State.tokens.put(t.token, t);
		return jo(C + "sns.OAuthReqInfo").put("piaoaoToken", t.token).put("snsType", t.sns)
				.put("authorizeUrl", Web.base() + "/oauth/authorize?oauth_token=" + t.token);
	}

	/**
	 * The sign-in page was opened: the SNS account (snsUid, else the requester's own, else the
	 * default one) authorises the token. Returns "200", "-916" (that SNS account is bound to
	 * someone else) or null for an unknown token.
	 */
	static String authorize(String token, String snsUid) {
		Tok t = State.tokens.get(token);
		if (t == null)
			return null;
		String id = !blank(snsUid) ? snsUid : t.requester != null ? "wb" + t.requester : "wb0";
		Long owner = State.snsBindings.get(id);
		if (t.requester != null && owner != null && !owner.equals(t.requester))
			return String.valueOf(ErrorCode.SNS_BOUND_FAILED);
		t.snsUid = id;
		t.authorised = true;
		t.upd = State.now();
		return "200";
	}

	static Tok authorised(String token) {
		Tok t = token == null ? null : State.tokens.get(token);
		if (t == null || !t.authorised)
			throw new Fail(ErrorCode.INVALID_PIAOAOSNS_TOKEN, "invalid token");
		return t;
	}

	static void bind(Tok t, long uid) {
		t.bound = uid;
		t.upd = State.now();
		State.snsBindings.put(t.snsUid, uid);
	}

	/** PiaoaoSnsToken; crtTime and updTime are required by the app. */
	static JSONObject tokJson(Tok t) {
		try {
			return jo(C + "sns.PiaoaoSnsToken").putOpt("uid", t.bound).put("piaoaoToken", t.token).put("snsType", t.sns)
					.put("snsUID", t.snsUid).put("snsName", t.snsUid).put("snsNickname", snsNick(t))
					.put("accessToken", "at" + t.token).put("accessTokenSecret", "as" + t.token)
					.put("accessTokenString", "access_token=at" + t.token + "&access_token_secret=as" + t.token)
					.put("crtTime", t.crt).put("updTime", t.upd);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static String snsNick(Tok t) {
		return "微博用户" + (t.snsUid.startsWith("wb") ? t.snsUid.substring(2) : t.snsUid);
	}

	static Object loginByOAuth(JSONArray p) throws JSONException {
		Tok t = authorised(str(p, 1));
		Long uid = t.bound != null ? t.bound : State.snsBindings.get(t.snsUid);
		Acct a = uid == null ? null : State.users.get(uid);
		if (a == null)
			a = State.newUser(null, null, snsNick(t));
		bind(t, a.uid);
		return jo(C + "result.LoginByOAuthResult").put("sessionID", newSession(a))
				.put("userInfo", userJson(a, a, null)).put("piaoaoSnsToken", tokJson(t));
	}

	static Object getSnsTokens(JSONArray p) throws JSONException {
		Acct me = me(p);
		if (str(p, 1) != null) {
			Tok t = authorised(str(p, 1));
			Long owner = State.snsBindings.get(t.snsUid);
			if (owner != null && owner != me.uid)
				throw new Fail(ErrorCode.SNS_BOUND_FAILED, "bound to another account");
			bind(t, me.uid);
		}
		Map<String, Tok> latest = new LinkedHashMap<>();
		for (Tok t : State.tokens.values())
			if (t.bound != null && t.bound == me.uid && me.uid == State.snsBindings.getOrDefault(t.snsUid, 0L))
				latest.put(t.snsUid, t);
		Rpc.Pg<Tok> pg = Rpc.page(new ArrayList<>(latest.values()), null, null, 0, 100);
		return Rpc.pageJson(C + "sns.PiaoaoSnsTokenPage", pg, Users::tokJson);
	}

	static Object removeSnsToken(JSONArray p) {
		Acct me = me(p);
		Tok t = State.tokens.get(str(p, 1));
		if (t == null || t.bound == null || t.bound != me.uid)
			return false;
		for (Tok o : State.tokens.values())
			if (t.snsUid.equals(o.snsUid) && o.bound != null && o.bound == me.uid)
				o.bound = null;
		State.snsBindings.remove(t.snsUid, me.uid);
		return true;
	}

	// ---- users ----

	/** UserRelation bits of u as the viewer sees him. */
	static int relation(Acct viewer, Acct u) {
		if (viewer == null)
			return 0;
		if (viewer.uid == u.uid)
			return 0x10;
		int r = 0;
		if (u.follows.containsKey(viewer.uid)) r |= 0x1;
		if (viewer.follows.containsKey(u.uid)) r |= 0x2;
		if (u.blocks.contains(viewer.uid)) r |= 0x4;
		if (viewer.blocks.contains(u.uid)) r |= 0x8;
		if (u.visitors.containsKey(viewer.uid)) r |= 0x20;
		if (viewer.visitors.containsKey(u.uid)) r |= 0x40;
		return r;
	}

	static int published(Acct u) {
		int n = 0;
		for (State.Post p : State.posts.values())
			if (p.p.authorUID == u.uid && p.p.parentPID == null)
				n++;
		return n;
	}

	static UserInfo view(Acct viewer, Acct u, Long lastVisit) {
		UserInfo c = Rpc.copy(u.info, new UserInfo());
		int n = published(u);
		c.userInfoSimple.userLevel = 1 + n / 10;
		c.upgradeProgress = n % 10 * 10;
		c.relationWithMe = relation(viewer, u);
		c.memoname = viewer == null ? null : viewer.memos.get(u.uid);
		c.lastVisitTime = lastVisit;
		if (viewer != u)
			c.userInfoSimple.email = null;
		return c;
	}

	static JSONObject userJson(Acct viewer, Acct u, Long lastVisit) {
		return json(view(viewer, u, lastVisit), null);
	}

	static Object getUserInfo(JSONArray p) {
		Acct me = me(p);
		Acct u = user(lng(p, 1));
		if (u != me)
			u.visitors.put(me.uid, State.now());
		return userJson(me, u, null);
	}

	static Object getUserStatistics(JSONArray p) {
		me(p);
		Acct u = user(lng(p, 1));
		UserStatisticsInfo s = new UserStatisticsInfo();
		int published = 0, high = 0;
		State.Post last = null;
		for (State.Post x : State.posts.values())
			if (x.p.authorUID == u.uid && x.p.parentPID == null) {
				published++;
				if (Posts.high(x))
					high++;
				last = x;
			}
		s.publishedNum = published;
		s.highScorePiaoNum = high;
		s.level = 1 + published / 10;
		s.lastPubTime = last == null ? null : last.p.publishDate;
		s.lastPiaoXin = last == null ? null : Posts.view(last);
		s.fansNum = fans(u).size();
		s.starNum = u.follows.size();
		s.visitorNum = u.visitors.size();
		s.lastVisitTime = u.visitors.values().stream().max(Long::compare).orElse(null);
		s.collectedNum = u.favs.size();
		s.lastCollectTime = u.favs.values().stream().max(Long::compare).orElse(null);
		s.lastLoginTime = u.info.userInfoSimple.lastLoginTime;
		long today = State.now() / 86400000L * 86400000L;
		int sentToday = 0;
		java.util.Set<Long> talkers = new java.util.HashSet<>();
		for (State.Im m : State.ims) {
			if (m.m.fromUID == u.uid && m.m.timeStamp >= today)
				sentToday++;
			if (m.m.fromUID == u.uid)
				talkers.add(m.m.toUID);
			else if (m.m.toUID == u.uid)
				talkers.add(m.m.fromUID);
		}
		s.priMsgNum = sentToday;
		s.talkerNum = talkers.size();
		return json(s, C + "user.UserStatisticsInfo");
	}

	static Object modifyMyUserInfo(JSONArray p) {
		Acct me = me(p);
		UserInfo in = Rpc.model(p, 1, new UserInfo());
		UserInfoSimple s = in.userInfoSimple, mine = me.info.userInfoSimple;
		if (s != null) {
			if (!blank(s.nickName))
				mine.nickName = s.nickName.trim();
			if (s.signature != null)
				mine.signature = s.signature;
			if (s.phoneNum != null)
				mine.phoneNum = s.phoneNum;
			if (s.avatarURL != null)
				mine.avatarURL = s.avatarURL;
			if (s.position != null)
				mine.position = s.position;
		}
		if (in.userInfoDetail != null)
			me.info.userInfoDetail = in.userInfoDetail;
		return 200;
	}

	/** uid -> since, for the users who follow u. */
	static Map<Long, Long> fans(Acct u) {
		Map<Long, Long> m = new LinkedHashMap<>();
		for (Acct a : State.users.values())
			if (a.follows.containsKey(u.uid))
				m.put(a.uid, a.follows.get(u.uid));
		return m;
	}

	/** A page of users from (uid, time) pairs, newest first. */
	static Object userPage(Acct me, Map<Long, Long> m, JSONArray p, int tsAt, boolean withVisit) throws JSONException {
		List<long[]> l = new ArrayList<>();
		for (Map.Entry<Long, Long> e : m.entrySet())
			if (State.users.containsKey(e.getKey()))
				l.add(new long[] { e.getKey(), e.getValue() });
		l.sort(Comparator.comparingLong((long[] x) -> -x[1]));
		Rpc.Pg<long[]> pg = Rpc.page(l, x -> x[1], lng(p, tsAt), num(p, tsAt + 1, 0), num(p, tsAt + 2, 30));
		return Rpc.pageJson(C + "user.UserInfoPage", pg,
				x -> userJson(me, State.users.get(x[0]), withVisit ? x[1] : null));
	}

	static Object getRelatedUsers(JSONArray p) throws JSONException {
		Acct me = me(p);
		Acct u = user(lng(p, 1));
		int rel = num(p, 2, 0);
		Map<Long, Long> m = rel == 1 ? fans(u) : rel == 2 ? u.follows : rel == 64 ? u.visitors : new LinkedHashMap<>();
		return userPage(me, m, p, 3, rel == 64);
	}

	static Object queryPiaoUsers(JSONArray p) throws JSONException {
		Acct me = me(p);
		String key = str(p, 3) == null ? "" : str(p, 3).toLowerCase();
		Map<Long, Long> m = new LinkedHashMap<>();
		for (Acct a : State.users.values())
			if (a.info.userInfoSimple.nickName.toLowerCase().contains(key))
				m.put(a.uid, a.info.userInfoSimple.registerDate);
		return userPage(me, m, p, 4, false);
	}

	static Point place(Acct a) {
		return a.position != null ? a.position : a.info.userInfoDetail == null ? null : a.info.userInfoDetail.livingPlace;
	}

	static Object searchPiaoBuddies(JSONArray p) throws JSONException {
		Acct me = me(p);
		int type = num(p, 1, 0);
		List<Acct> l = new ArrayList<>();
		for (Acct a : State.users.values()) {
			if (a == me)
				continue;
			String myHome = me.info.userInfoDetail == null ? null : me.info.userInfoDetail.homePlaceDisc;
			String home = a.info.userInfoDetail == null ? null : a.info.userInfoDetail.homePlaceDisc;
			boolean keep;
			switch (type) {
			case 4: keep = !blank(myHome) && myHome.equals(home); break;
			case 8: keep = place(me) != null && place(a) != null && Posts.km(place(me), place(a)) <= 10; break;
			case 128: keep = State.sessions.containsValue(a.uid); break;
			case 256: keep = !me.follows.containsKey(a.uid) && !me.blocks.contains(a.uid); break;
			default: keep = true;
			}
			if (keep)
				l.add(a);
		}
		boolean byTime = type == 64 || type == 128;
		if (type == 64)
			l.sort(Comparator.comparingLong((Acct a) -> -a.info.userInfoSimple.registerDate));
		else if (type == 128)
			l.sort(Comparator.comparingLong((Acct a) -> -a.lastActive));
		else
			l.sort(Comparator.comparingInt((Acct a) -> -fans(a).size()));
		Rpc.Pg<Acct> pg = Rpc.page(l, !byTime ? null
				: type == 64 ? a -> a.info.userInfoSimple.registerDate : a -> a.lastActive,
				lng(p, 2), num(p, 3, 0), num(p, 4, 30));
		return Rpc.pageJson(C + "user.UserInfoPage", pg, a -> userJson(me, a, null));
	}

	static void follow(Acct me, Acct u) {
		long t = State.now();
		me.follows.put(u.uid, t);
		String who = me.info.userInfoSimple.nickName, whom = u.info.userInfoSimple.nickName;
		JSONObject one = new JSONObject(), two = new JSONObject();
		try {
			one.put("actorName", who).put("actorUid", me.uid).putOpt("actorAvatar", me.info.userInfoSimple.avatarURL);
			two.put("nameA", who).put("uidA", me.uid).putOpt("avatarA", me.info.userInfoSimple.avatarURL)
					.put("nameB", whom).put("uidB", u.uid).putOpt("avatarB", u.info.userInfoSimple.avatarURL);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		State.addNews(u.uid, State.NewsType.USER, "single_user_template", one, me.uid, who + " 关注了你", null);
		for (Long f : fans(me).keySet())
			if (f != u.uid)
				State.addNews(f, State.NewsType.USER, "two_person_template", two, me.uid, who + " 关注了 " + whom, null);
		State.notice(u.uid, me.uid, who + " 关注了你", 2, me.uid, 1);
	}

	static Object changeUserRelation(JSONArray p) {
		Acct me = me(p);
		Acct u = user(lng(p, 1));
		switch (num(p, 2, -1)) {
		case 0:
			if (u == me)
				throw new Fail(ErrorCode.ILLEGAL_PARAM, "cannot follow oneself");
			if (me.follows.containsKey(u.uid))
				throw new Fail(ErrorCode.RELATION_EXIST_ALREADY, "already following");
			follow(me, u);
			break;
		case 1:
			if (me.follows.remove(u.uid) == null)
				throw new Fail(ErrorCode.RELATION_NOT_EXIST, "not following");
			break;
		default:
			throw new Fail(ErrorCode.ILLEGAL_PARAM, "unknown action");
		}
		return relation(me, u);
	}

	static Object changeUserRelations(JSONArray p) {
		Acct me = me(p);
		JSONArray uids = p.optJSONArray(1);
		for (int i = 0; uids != null && i < uids.length(); i++) {
			Acct u = State.users.get(uids.optLong(i));
			if (u != null && u != me && num(p, 2, 0) == 0 && !me.follows.containsKey(u.uid))
				follow(me, u);
		}
		return Rpc.VOID;
	}

	static Object addBlacklist(JSONArray p) {
		Acct me = me(p);
		Acct u = user(lng(p, 1));
		me.blocks.add(u.uid);
		u.follows.remove(me.uid);
		return Rpc.VOID;
	}

	static Object addFollowMemo(JSONArray p) {
		Acct me = me(p);
		Acct u = user(lng(p, 1));
		if (blank(str(p, 2)))
			me.memos.remove(u.uid);
		else
			me.memos.put(u.uid, str(p, 2));
		return true;
	}

	// ---- settings and misc ----

	static Object getPersonalSetting(JSONArray p) {
		me(p);
		Acct u = user(lng(p, 1));
		u.setting.userID = u.uid;
		return json(u.setting, C + "setting.PersonalSetting");
	}

	static Object modifyPersonalSetting(JSONArray p) {
		Acct me = me(p);
		PersonalSetting s = Rpc.model(p, 1, new PersonalSetting());
		s.userID = me.uid;
		me.setting = s;
		return Rpc.VOID;
	}

	static Object reportEnvInfo2(JSONArray p) throws JSONException {
		me(p);
		String newest = System.getProperty("backend.newestVersion");
		if (newest == null || newest.equals(str(p, 5)))
			return Rpc.VOID;
		String path = "/files/update/" + newest + ".apk";
		Web.put(path, Web.SKIN_APK);
		return jo(C + "result.UpdateSite").put("newestVersion", newest).put("downloadSiteURL", Web.base() + path)
				.put("importantLevel", 1);
	}

	static Object submitFeedback(JSONArray p) throws JSONException {
		me(p);
		JSONObject f = obj(p, 1);
		if (f == null || blank(f.optString("content")))
			throw new Fail(ErrorCode.EMPTY_CONTENT, "empty feedback");
		return "感谢您的反馈，我们会尽快处理！";
	}

	static Object getSkinInfos(JSONArray p) throws JSONException {
		me(p);
		List<JSONObject> l = new ArrayList<>(State.skins);
		return Rpc.pageJson(C + "setting.SkinInfoPage", Rpc.page(l, null, null, 0, 100), s -> s);
	}
}
