// Stands in for the backend's private messages (IM) with the receiver's permission checked, the
// news feed, and the sync calls (ls.sync, ls.syncBackground) that hand out notices.
package backend;

import static backend.Rpc.jo;
import static backend.Rpc.json;
import static backend.Rpc.lng;
import static backend.Rpc.me;
import static backend.Rpc.num;
import static backend.Users.C;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.enums.IMContentType;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessageTalker;

import backend.Rpc.Fail;
import backend.State.Acct;
import backend.State.Im;

final class Talk {
	static final String IM = C + "msg.IMMessage";

	static Object send(JSONArray p) {
		Acct me = me(p);
		IMMessage m = Rpc.model(p, 1, new IMMessage());
		Acct to = Rpc.user(m.toUID);
		int mask = Users.relation(me, to) << 1 | 1;
		if (to == me || to.blocks.contains(me.uid) || (to.setting.imMessagePermission & mask) == 0)
			throw new Fail(ErrorCode.NO_AUTHOR, "no permission to talk");
		if (m.content == null)
			m.content = "";
		if (m.contentType == null)
			m.contentType = IMContentType.TEXT;
		m.mid = State.nextMid++;
		m.fromUID = me.uid;
		m.timeStamp = State.now();
		m.fromNickName = me.info.userInfoSimple.nickName;
		m.fromAvatarURL = me.info.userInfoSimple.avatarURL;
		m.toNickName = to.info.userInfoSimple.nickName;
		m.toAvatarURL = to.info.userInfoSimple.avatarURL;
		Im im = new Im();
		im.m = m;
		State.ims.add(im);
		State.notice(to.uid, me.uid, m.fromNickName + " 给你发了一条私信", 7, me.uid, 2);
		State.addNews(to.uid, State.NewsType.SYSTEM, "default_template", null, me.uid, m.fromNickName + " 给你发了一条私信", State.jump(7, me.uid));
		return json(m, IM);
	}

	static boolean visible(Im im, long me) {
		return !im.deletedFor.contains(me) && (im.m.fromUID == me || im.m.toUID == me);
	}

	static long partner(Im im, long me) {
		return im.m.fromUID == me ? im.m.toUID : im.m.fromUID;
	}

	static Object getMessages(JSONArray p) throws JSONException {
		Acct me = me(p);
		long other = Rpc.user(lng(p, 1)).uid;
		List<Im> l = new ArrayList<>();
		for (Im im : State.ims)
			if (visible(im, me.uid) && partner(im, me.uid) == other) {
				l.add(0, im);
				if (im.m.toUID == me.uid)
					im.read = true;
			}
		Rpc.Pg<Im> pg = Rpc.page(l, im -> im.m.timeStamp, lng(p, 2), num(p, 3, 0), num(p, 4, 30));
		return Rpc.pageJson(C + "msg.IMMessagePage", pg, im -> json(im.m, null));
	}

	static Object deleteMessage(JSONArray p) {
		Acct me = me(p);
		Long mid = lng(p, 1);
		for (Im im : State.ims)
			if (mid != null && im.m.mid.longValue() == mid && visible(im, me.uid)) {
				im.deletedFor.add(me.uid);
				return Rpc.VOID;
			}
		throw new Fail(ErrorCode.IMMESSAGE_NOT_EXIST, "message not exist");
	}

	static Object deleteRecord(JSONArray p) {
		Acct me = me(p);
		Long other = lng(p, 1);
		for (Im im : State.ims)
			if (other != null && visible(im, me.uid) && partner(im, me.uid) == other)
				im.deletedFor.add(me.uid);
		return Rpc.VOID;
	}

	static Object getTalkers(JSONArray p) throws JSONException {
		Acct me = me(p);
		Map<Long, IMMessageTalker> byPartner = new LinkedHashMap<>();
		for (Im im : State.ims) {
			if (!visible(im, me.uid))
				continue;
			long o = partner(im, me.uid);
			IMMessageTalker t = byPartner.remove(o); // put back at the end: the map runs oldest to latest
			if (t == null) {
				Acct a = State.users.get(o);
				t = new IMMessageTalker();
				t.fromUID = me.uid;
				t.fromNickName = me.info.userInfoSimple.nickName;
				t.fromAvatarURL = me.info.userInfoSimple.avatarURL;
				t.toUID = o;
				t.toNickName = a.info.userInfoSimple.nickName;
				t.toAvatarURL = a.info.userInfoSimple.avatarURL;
				t.toState = State.sessions.containsValue(o) ? 1 : 0;
				t.imCount = 0;
				t.newCount = 0;
			}
			t.imCount++;
			if (im.m.toUID == me.uid && !im.read)
				t.newCount++;
			t.lastMessage = im.m;
			t.lastTime = im.m.timeStamp;
			byPartner.put(o, t);
		}
		List<IMMessageTalker> l = new ArrayList<>(byPartner.values());
		Collections.reverse(l);
		Rpc.Pg<IMMessageTalker> pg = Rpc.page(l, t -> t.lastTime, lng(p, 1), num(p, 2, 0), num(p, 3, 20));
		return Rpc.pageJson(C + "msg.IMMessageTalkerPage", pg, t -> json(t, null));
	}

	/** [sid, otherUid (null or 0: anyone), maxNum]: unread messages to me, oldest first, marked read. */
	static Object getUnread(JSONArray p) {
		Acct me = me(p);
		Long other = lng(p, 1);
		int max = num(p, 2, 0);
		JSONArray a = new JSONArray();
		for (Im im : State.ims)
			if (!im.read && im.m.toUID == me.uid && !im.deletedFor.contains(me.uid)
					&& (other == null || other <= 0 || im.m.fromUID.longValue() == other) && (max <= 0 || a.length() < max)) {
				im.read = true;
				a.put(json(im.m, null));
			}
		return a;
	}

	static List<JSONObject> myNews(Acct me, int type, Long actor) {
		List<JSONObject> l = new ArrayList<>();
		for (State.NewsRec r : State.news)
			if (r.to == me.uid && (type == 0 || r.n.optInt("type") == type) && (actor == null || actor == r.n.optLong("uid")))
				l.add(0, r.n);
		return l;
	}

	/** One actor's styled news in a row of one type show as the first with hasMore (ls.getMoreNews). */
	static boolean sameRun(JSONObject head, JSONObject x) {
		return x.has("uid") && x.optLong("uid") == head.optLong("uid") && x.optInt("type") == head.optInt("type")
				&& !"default_template".equals(head.optString("styleType")) && !"default_template".equals(x.optString("styleType"));
	}

	/** [sid, anchorDate (-1 none), type, direct (1 newer / -1 older), limit]: newest first. */
	static Object getNews(JSONArray p) throws JSONException {
		Acct me = me(p);
		Long anchor = lng(p, 1);
		int direct = num(p, 3, -1), n = num(p, 4, 30);
		JSONArray a = new JSONArray();
		JSONObject head = null;
		for (JSONObject x : myNews(me, num(p, 2, 0), null))
			if (a.length() < n && (anchor == null || anchor < 0
					|| (direct == 1 ? x.optLong("date") > anchor : x.optLong("date") < anchor))) {
				if (head != null && sameRun(head, x))
					head.put("hasMore", true);
				else
					a.put(head = new JSONObject(x.toString()));
			}
		return a;
	}

	/** [sid, actorUid, anchorDate, limit]: the news hidden behind the actor's item of that date. */
	static Object getMoreNews(JSONArray p) {
		Acct me = me(p);
		Long actor = lng(p, 1), anchor = lng(p, 2);
		int n = num(p, 3, 20);
		JSONArray a = new JSONArray();
		JSONObject head = null;
		for (JSONObject x : myNews(me, 0, actor))
			if (anchor != null && x.optLong("date") == anchor)
				head = x;
		if (head != null)
			for (JSONObject x : myNews(me, head.optInt("type"), null))
				if (x.optLong("date") < anchor && a.length() < n) {
					if (!sameRun(head, x))
						break;
					a.put(x);
				}
		return a;
	}

	/** Stores the reported location; answers what changed (SyncIDMask bits) and the next notice. */
	static Object sync(Acct a, JSONObject assistant) throws JSONException {
		JSONObject loc = assistant == null ? null : assistant.optJSONObject("locInfo");
		if (loc != null && Posts.point(loc.optJSONObject("clientLocation")) != null)
			a.position = Posts.point(loc.optJSONObject("clientLocation"));
		JSONObject r = jo(C + "result.SyncResult").put("syncID", a.syncBits);
		r.putOpt("notice", a.notices.poll());
		a.syncBits = 0;
		return r;
	}
}
