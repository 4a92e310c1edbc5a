// Stands in for the backend's storage (accounts, sessions, posts, circles, messages, news, notices,
// SNS tokens): everything is kept in memory for the life of the JVM. Callers hold State.LOCK.
package backend;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoDetail;
import com.melrirel.common.user.UserInfoSimple;

final class State {
	static final Object LOCK = new Object();

	/** A user account with everything the server keeps about it. */
	static final class Acct {
		long uid;
		String email, password;
		UserInfo info = new UserInfo();
		PersonalSetting setting = new PersonalSetting();
		final Map<Long, Long> follows = new LinkedHashMap<>(); // whom I follow -> since
		final Map<Long, Long> visitors = new HashMap<>(); // who visited me -> last time
		final Set<Long> blocks = new HashSet<>();
		final Map<Long, String> memos = new HashMap<>();
		final Map<Long, Long> favs = new LinkedHashMap<>(); // pid -> time
		final Set<Long> hidden = new HashSet<>();
		final Deque<JSONObject> notices = new ArrayDeque<>();
		int syncBits;
		Point position;
		long lastActive;
	}

	static final class Post {
		PiaoXin p;
		final Set<Long> recs = new HashSet<>(), favs = new HashSet<>(), shares = new HashSet<>();
	}

	static final class Circle {
		PiaoCircle c;
		final Map<Long, Long> members = new LinkedHashMap<>(); // uid -> joined
		final List<JSONObject> news = new ArrayList<>();
	}

	static final class Im {
		IMMessage m;
		boolean read;
		final Set<Long> deletedFor = new HashSet<>();
	}

	static final class NewsRec {
		long to;
		JSONObject n;
	}

	static final class Tok {
		String token, snsUid;
		int sns;
		Long requester, bound;
		boolean authorised;
		long crt, upd;
	}

	static final Map<Long, Acct> users = new LinkedHashMap<>();
	static final Map<String, Long> sessions = new HashMap<>();
	static final Map<Long, Post> posts = new LinkedHashMap<>();
	static final Map<String, Circle> circles = new LinkedHashMap<>();
	static final List<Im> ims = new ArrayList<>();
	static final List<NewsRec> news = new ArrayList<>();
	static final Map<String, Tok> tokens = new LinkedHashMap<>();
	static final Map<String, Long> snsBindings = new HashMap<>(); // sns identity -> uid
	static final Map<String, Long> guests = new HashMap<>(); // device id -> guest uid
	static final List<JSONObject> announcements = new ArrayList<>(), skins = new ArrayList<>();
	static long nextUid = 1, nextPid = 1, nextCid = 1, nextMid = 1, nextNews = 1, nextNotice = 1;
	private static long lastTime;

	/** Strictly increasing epoch milliseconds, so that time-based paging never sees ties. */
	static long now() {
		long t = System.currentTimeMillis();
		lastTime = t > lastTime ? t : lastTime + 1;
		return lastTime;
	}

	static String uuid() {
		return UUID.randomUUID().toString();
	}

	static Acct newUser(String email, String password, String nick) {
		Acct a = new Acct();
		a.uid = nextUid++;
		a.email = email;
		a.password = password;
		long t = now();
		a.info.uid = a.uid;
		a.info.uuid = uuid();
		a.info.userInfoSimple = new UserInfoSimple();
		a.info.userInfoSimple.email = email;
		a.info.userInfoSimple.nickName = nick;
		a.info.userInfoSimple.userState = 0;
		a.info.userInfoSimple.registerDate = t;
		a.info.userInfoDetail = new UserInfoDetail();
		a.setting.userID = a.uid;
		users.put(a.uid, a);
		if (a.uid != 1) {
			a.follows.put(1L, t);
			addNews(a.uid, NewsType.SYSTEM, "default_template", null, 1L,
					"欢迎加入，" + nick + "！完善个人资料，让更多朋友认识你。", jump(4, ""));
		}
		return a;
	}

	static {
		Acct official = newUser(null, null, "官方账号");
		official.setting.imMessagePermission = 0x3F;
		try {
			announcements.add(new JSONObject().put("id", 1).put("content", "欢迎使用！这是本机后端发布的第一条系统公告。"));
			skins.add(new JSONObject().put("title", "夜空").put("clientType", "android")
					.put("effectImageUrl", Web.base() + "/files/skin/1.png").put("downloadUrl", Web.base() + "/files/skin/1.apk")
					.put("skinPkgBytes", Web.SKIN_APK.length).put("favCount", 0).put("crtTime", now()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	interface NewsType {
		int SYSTEM = 1, USER = 2, PIAO = 4;
	}

	/** JumpTo {jumpType, jumpVal (a string), clickHandle}. */
	static JSONObject jump(int type, Object val) {
		try {
			return new JSONObject().put("jumpType", type).put("jumpVal", String.valueOf(val)).put("clickHandle", "n" + nextNotice);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Files one news item for a recipient and flags his next sync. */
	static void addNews(long to, int type, String styleType, JSONObject style, Long actor, String text, JSONObject jumpTo) {
		JSONObject n = makeNews(type, styleType, style, actor, text, jumpTo);
		NewsRec r = new NewsRec();
		r.to = to;
		r.n = n;
		news.add(r);
		Acct a = users.get(to);
		if (a != null)
			a.syncBits |= 1;
	}

	/** An NNews: styleData is read by the app's style class for styleType (a PiaoMsgStyle, ...). */
	static JSONObject makeNews(int type, String styleType, JSONObject style, Long actor, String text, JSONObject jumpTo) {
		try {
			return new JSONObject().put("nnID", nextNews++).put("type", type).putOpt("uid", actor).put("date", now())
					.put("styleType", styleType).putOpt("styleData", style).put("content", text).put("pureContent", text)
					.putOpt("jumpTo", jumpTo).put("hasMore", false);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Queues a Notice for the sync calls of user {@code to}. */
	static void notice(long to, long actor, String text, int jumpType, Object jumpVal, int bit) {
		Acct a = users.get(to);
		if (a == null || to == actor)
			return;
		try {
			a.notices.add(new JSONObject().put("jumpTo", jump(jumpType, jumpVal)).put("noticeID", nextNotice++)
					.put("content", text).put("score", 0).put("actorUid", actor).put("toUid", to));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		a.syncBits |= bit;
	}
}
