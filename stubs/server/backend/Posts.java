// Stands in for the backend's posts ("piaoxin") and circles: publishing, replies, favourites,
// recommendations, deletion, reports, lists by layer / area / user, circles with members, posts,
// essential posts, news and announcements.
package backend;

import static backend.Rpc.blank;
import static backend.Rpc.jo;
import static backend.Rpc.json;
import static backend.Rpc.lng;
import static backend.Rpc.me;
import static backend.Rpc.num;
import static backend.Rpc.obj;
import static backend.Rpc.str;
import static backend.Users.C;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;

import backend.Rpc.Fail;
import backend.State.Acct;
import backend.State.Circle;
import backend.State.Post;

final class Posts {
	static final String PAGE = C + "msg.PiaoXinPage";

	// ---- helpers ----

	static int score(Post x) {
		// Recommendations weigh 10, favourites 5 and replies 2, so 1 recommendation, 2 favourites
		// and 3 replies score 10 + 10 + 6 = 26.
		return 10 * x.recs.size() + 5 * x.favs.size() + 2 * x.p.replies;
	}

	/** A "high score" post: what the charming layer, essential circle posts and relation 0x40 show. */
	static boolean high(Post x) {
		// The bar is 10: one recommendation, two favourites or five replies each reach it alone,
		// while one favourite and two replies (9) do not.
		return score(x) >= 10;
	}

	static double km(Point a, Point b) {
		// Haversine distance in km on a 6371 km sphere, from millionths of a degree; latitudes
		// 39000000 and 40000000 on one meridian give about 111.2 km.
		double la1 = Math.toRadians(a.latitudeE6 / 1e6), la2 = Math.toRadians(b.latitudeE6 / 1e6);
		double dla = la2 - la1, dlo = Math.toRadians((b.longitudeE6 - a.longitudeE6) / 1e6);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static Point point(JSONObject o) {
		if (o == null)
			return null;
		try {
			return (Point) new Point().fromJSON(o);
		} catch (JSONException e) {
			return null;
		}
	}

	static Post live(Long pid) {
		Post x = pid == null ? null : State.posts.get(pid);
		// A null pid and an unknown pid both fail with DATA_NOT_EXIST, so callers use the result
		// unchecked.
		if (x == null)
			throw new Fail(ErrorCode.DATA_NOT_EXIST, "post not exist: " + pid);
		return x;
	}

	/** The post as it is handed out: author fields and score taken from the current state. */
	static PiaoXin view(Post x) {
		PiaoXin c = Rpc.copy(x.p, new PiaoXin());
		// Author fields are read from the account at each view, so profile changes show on old
		// posts; if the author has no account, the stored fields stay.
		Acct a = State.users.get(c.authorUID);
		if (a != null) {
			c.authorNickName = a.info.userInfoSimple.nickName;
			c.authorAvatarURL = a.info.userInfoSimple.avatarURL;
			c.authorSex = a.info.userInfoDetail == null ? null : a.info.userInfoDetail.sex;
		}
		// The score is worked out here from the sets and the reply count; post() stores 0.
		c.score = score(x);
		if (!x.shares.isEmpty())
			c.hasSnsShare = true;
		return c;
	}

	static JSONObject postJson(Post x) {
		return json(view(x), C + "msg.PiaoXin");
	}

	/** Posts matching the filter, newest first, without the ones the viewer hid. */
	static List<Post> select(Acct viewer, Predicate<Post> f) {
		List<Post> l = new ArrayList<>();
		// Hidden posts are dropped only for this viewer. Reversing gives newest first when
		// State.posts yields posts oldest first.
		for (Post x : State.posts.values())
			if (!viewer.hidden.contains(x.p.pid) && f.test(x))
				l.add(x);
		Collections.reverse(l);
		return l;
	}

	static Rpc.Pg<Post> postPage(List<Post> l, JSONArray p, int tsAt) {
		// Reads three params in a row from tsAt: a timestamp, a page number (default 0) and a page
		// size (default 30). Pages are taken on publishDate; with tsAt 2 the params are p[2], p[3]
		// and p[4].
		return Rpc.page(l, x -> x.p.publishDate, lng(p, tsAt), num(p, tsAt + 1, 0), num(p, tsAt + 2, 30));
	}

	static Object postPageJson(Rpc.Pg<Post> pg) throws JSONException {
		return Rpc.pageJson(PAGE, pg, Posts::postJson);
	}

	static JSONObject style(Acct actor) throws JSONException {
		return new JSONObject().put("actorName", actor.info.userInfoSimple.nickName).put("actorUid", actor.uid)
				.putOpt("actorAvatar", actor.info.userInfoSimple.avatarURL);
	}

	/** piao_msg_template news (action 0 published, 1 recommended, 3 replied) to the actor's fans and extra. */
	static void piaoNews(Acct actor, int action, PiaoXin newPiao, PiaoXin aimPiao, String text, Long extra) {
		try {
			JSONObject s = style(actor).put("action", action).putOpt("newPiao", newPiao == null ? null : newPiao.toJSON())
					.putOpt("aimPiao", aimPiao == null ? null : aimPiao.toJSON());
			// Recipients are the fans plus extra, unless extra is the actor or already a fan, so
			// nobody is told twice and a self-reply tells only the fans.
			List<Long> to = new ArrayList<>(Users.fans(actor).keySet());
			if (extra != null && extra != actor.uid && !to.contains(extra))
				to.add(extra);
			for (Long u : to) {
				State.addNews(u, State.NewsType.PIAO, "piao_msg_template", s, actor.uid, text, null);
				// State.users must hold every recipient here, and each gets bit 4 of syncBits.
				State.users.get(u).syncBits |= 4;
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- posts ----

	static Object post(JSONArray p) throws JSONException {
		Acct me = me(p);
		PiaoXin x = Rpc.model(p, 1, new PiaoXin());
		// Only an explicit false keeps a top-level post out of the fans' news; a missing or null
		// param counts as true.
		boolean inNews = !Boolean.FALSE.equals(p.opt(2));
		if (x.content == null)
			x.content = "";
		// Null content becomes "" first, so an audio-only post passes and content.lastIndexOf
		// never meets null.
		if (blank(x.content) && blank(x.audioUrl))
			throw new Fail(ErrorCode.EMPTY_CONTENT, "empty content");
		// The parent and circle are checked before any state changes, so a failed call uses no pid
		// and counts no reply.
		Post parent = x.parentPID == null ? null : live(x.parentPID);
		if (blank(x.circle))
			x.circle = null;
		else if (!State.circles.containsKey(x.circle))
			throw new Fail(ErrorCode.CIRCLE_NOT_EXIST, "circle not exist");
		// Ids, times, author and counters are set by the server, over whatever the client sent.
		x.pid = State.nextPid++;
		x.uuid = State.uuid();
		x.publishDate = State.now();
		x.authorUID = me.uid;
		x.authorNickName = me.info.userInfoSimple.nickName;
		x.score = 0;
		x.replies = 0;
		x.hasPickoff = false;
		// The last <img src="..."> wins, and 10 is the length of <img src=". For a<img
		// src="x.jpg">, img is 1 and the closing quote is at 16, giving x.jpg; with no closing
		// quote there is no image.
		int img = x.content.lastIndexOf("<img src=\"");
		int end = img < 0 ? -1 : x.content.indexOf('"', img + 10);
		x.imageUrl = end < 0 ? null : x.content.substring(img + 10, end);
		x.hasImage = x.imageUrl != null;
		x.hasAudio = !blank(x.audioUrl);
		if (parent == null) {
			x.rootPID = null;
			x.layer = 0;
		} else {
			// Reply 6 to post 5 and reply 7 to post 6 both get rootPID 5, with layers 1 and 2;
			// delete() undoes the reply count below.
			x.rootPID = parent.p.rootPID != null ? parent.p.rootPID : parent.p.pid;
			x.layer = (parent.p.layer == null ? 0 : parent.p.layer) + 1;
			parent.p.replies++;
		}
		Post post = new Post();
		post.p = x;
		State.posts.put(x.pid, post);
		String who = me.info.userInfoSimple.nickName;
		if (parent != null) {
			// A reply tells the replier's fans and the parent's author through news, and the
			// parent's author again through a notice.
			piaoNews(me, 3, view(post), view(parent), who + " 回复了帖子", parent.p.authorUID);
			State.notice(parent.p.authorUID, me.uid, who + " 回复了你的帖子", 1, parent.p.pid, 4);
		} else if (inNews)
			piaoNews(me, 0, view(post), null, who + " 发表了新帖子", null);
		return jo(C + "result.PostPiaoXinResult").put("pid", x.pid).put("uuid", x.uuid).put("explaination", "发表成功");
	}

	static Object getOne(JSONArray p) {
		me(p);
		return postJson(live(lng(p, 1)));
	}

	static Object getChildren(JSONArray p) throws JSONException {
		Acct me = me(p);
		long pid = live(lng(p, 1)).p.pid;
		return postPageJson(postPage(select(me, x -> x.p.parentPID != null && x.p.parentPID == pid), p, 2));
	}

	static Object getMultiLayered(JSONArray p) throws JSONException {
		me(p);
		List<Post> chain = new ArrayList<>();
		// Follows parentPID links upward, putting each post in front, so the page runs from the
		// top post down to the one asked for. An ancestor that is no longer stored ends the walk.
		for (Post x = live(lng(p, 1)); x != null; x = x.p.parentPID == null ? null : State.posts.get(x.p.parentPID))
			chain.add(0, x);
		Rpc.Pg<Post> pg = Rpc.page(chain, null, null, 0, chain.size());
		return postPageJson(pg);
	}

	static Predicate<Post> related(long uid, int rel) {
		// Relation codes: 1 is the user's top-level posts, 0x20 the user's posts with an image
		// (replies included), and 0x40 the top-level high-score posts. Any other code matches
		// nothing.
		switch (rel) {
		case 1: return x -> x.p.authorUID == uid && x.p.parentPID == null;
		case 0x20: return x -> x.p.authorUID == uid && x.p.hasImage;
		case 0x40: return x -> x.p.authorUID == uid && x.p.parentPID == null && high(x);
		default: return x -> false;
		}
	}

	static Object getRelated(JSONArray p) throws JSONException {
		Acct me = me(p);
		Acct u = Rpc.user(lng(p, 1));
		int rel = num(p, 2, 0);
		// Relation 4 lists the user's favourites, most recently favourited first, and pages on the
		// favouriting time; deleted posts and posts the viewer hid are skipped.
		if (rel == 4) {
			List<long[]> l = new ArrayList<>();
			for (java.util.Map.Entry<Long, Long> e : u.favs.entrySet())
				if (State.posts.containsKey(e.getKey()) && !me.hidden.contains(e.getKey()))
					l.add(new long[] { e.getKey(), e.getValue() });
			l.sort(Comparator.comparingLong((long[] x) -> -x[1]));
			Rpc.Pg<long[]> pg = Rpc.page(l, x -> x[1], lng(p, 3), num(p, 4, 0), num(p, 5, 30));
			return Rpc.pageJson(PAGE, pg, x -> postJson(State.posts.get(x[0])));
		}
		return postPageJson(postPage(select(me, related(u.uid, rel)), p, 3));
	}

	static Object getHighScore(JSONArray p) throws JSONException {
		Acct me = me(p);
		Acct u = Rpc.user(lng(p, 1));
		return postPageJson(postPage(select(me, related(u.uid, 0x40)), p, 2));
	}

	static Object query(JSONArray p) throws JSONException {
		Acct me = me(p);
		Point c = point(obj(p, 1));
		// A positive radius is a box that many millionths of a degree each way (5000 is 0.005°)
		// and needs a place; a null point or (0, 0) counts as none. -6 means high score, -7 means
		// with an image, and -8 means within 100 km, or everything when there is no place. Any
		// other value, including the default -1, takes all posts.
		int radius = num(p, 2, -1);
		String key = str(p, 3);
		boolean noPlace = c == null || c.latitudeE6 == 0 && c.longitudeE6 == 0;
		Predicate<Post> f;
		if (radius > 0)
			f = x -> x.p.position != null && !noPlace && Math.abs(x.p.position.latitudeE6 - c.latitudeE6) <= radius
					&& Math.abs(x.p.position.longitudeE6 - c.longitudeE6) <= radius;
		else if (radius == -6)
			f = Posts::high;
		else if (radius == -7)
			f = x -> x.p.hasImage;
		else if (radius == -8)
			f = x -> noPlace || x.p.position != null && km(c, x.p.position) <= 100;
		else
			f = x -> true;
		Predicate<Post> g = f;
		// Only top-level posts, matched by plain substring of their content; a blank key matches
		// all of them.
		List<Post> l = select(me, x -> x.p.parentPID == null && g.test(x) && (blank(key) || x.p.content.contains(key)));
		Rpc.Pg<Post> pg = postPage(l, p, 4);
		// When the request carried a timestamp and the list has run out, the page goes out with ts
		// null.
		if (lng(p, 4) != null && pg.exhausted)
			pg.ts = null;
		return postPageJson(pg);
	}

	static void delete(Post x) {
		State.posts.remove(x.p.pid);
		Post parent = x.p.parentPID == null ? null : State.posts.get(x.p.parentPID);
		if (parent != null)
			parent.p.replies--;
		for (Acct a : State.users.values())
			a.favs.remove(x.p.pid);
	}

	static Object changeRelation(JSONArray p) {
		Acct me = me(p);
		Post x = live(lng(p, 1));
		long pid = x.p.pid;
		String who = me.info.userInfoSimple.nickName;
		// Param 2 is the action: -1 deletes the caller's own post or hides someone else's and
		// returns 0. 3 and -3 favourite and unfavourite, 4 recommends and 5 shares. The others
		// return the new score, e.g. 15 after one recommendation and one favourite.
		switch (num(p, 2, 0)) {
		case -1:
			if (x.p.authorUID == me.uid)
				delete(x);
			else
				me.hidden.add(pid);
			return 0;
		case 3:
			if (x.favs.add(me.uid))
				me.favs.put(pid, State.now());
			break;
		case -3:
			x.favs.remove(me.uid);
			me.favs.remove(pid);
			break;
		case 4:
			// Set.add is false on a repeat, so only a user's first recommendation sends news and a
			// notice.
			if (x.recs.add(me.uid)) {
				piaoNews(me, 1, null, view(x), who + " 推荐了帖子", null);
				State.notice(x.p.authorUID, me.uid, who + " 推荐了你的帖子", 1, pid, 4);
			}
			break;
		case 5: x.shares.add(me.uid); break;
		default: throw new Fail(ErrorCode.ILLEGAL_PARAM, "unknown action");
		}
		return score(x);
	}

	static Object suspect(JSONArray p) {
		me(p);
		live(lng(p, 1));
		return "举报已提交";
	}

	// ---- circles ----

	static Circle circle(String cid) {
		Circle c = cid == null ? null : State.circles.get(cid);
		if (c == null)
			throw new Fail(ErrorCode.CIRCLE_NOT_EXIST, "circle not exist: " + cid);
		return c;
	}

	/** UserCircleRelation bits: 1 attended, 4 managed. */
	static int bits(long uid, Circle c) {
		// A manager who is a member gives 5, a manager who left keeps 4, a plain member gets 1 and
		// anyone else 0.
		return (c.members.containsKey(uid) ? 1 : 0) | (c.c.managerID == uid ? 4 : 0);
	}

	static JSONObject circleJson(Acct viewer, Circle c) {
		PiaoCircle x = Rpc.copy(c.c, new PiaoCircle());
		x.relationWithMe = bits(viewer.uid, c);
		x.managerNickname = State.users.get(x.managerID).info.userInfoSimple.nickName;
		x.density = String.valueOf(c.members.size());
		return json(x, C + "circle.PiaoCircle");
	}

	static Object circlePage(Acct me, List<Circle> l, java.util.function.ToLongFunction<Circle> time, Long ts, int page, int n)
			throws JSONException {
		return Rpc.pageJson(C + "circle.PiaoCirclePage", Rpc.page(l, time, ts, page, n), c -> circleJson(me, c));
	}

	/** user_circle_template news, in the circle and to the actor's fans. */
	static void circleNews(Acct actor, Circle c, String text) {
		try {
			// The item goes into the circle's own news and into each fan's news, both jumping to
			// the circle by its CID.
			JSONObject s = style(actor).put("cirName", c.c.CID).putOpt("cirIcon", c.c.iconURL);
			c.news.add(State.makeNews(State.NewsType.USER, "user_circle_template", s, actor.uid, text, State.jump(3, c.c.CID)));
			for (Long u : Users.fans(actor).keySet())
				State.addNews(u, State.NewsType.USER, "user_circle_template", s, actor.uid, text, State.jump(3, c.c.CID));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object createCircle(JSONArray p) {
		Acct me = me(p);
		PiaoCircle x = Rpc.model(p, 1, new PiaoCircle());
		if (blank(x.CID) || x.center == null || x.outRect == null)
			throw new Fail(ErrorCode.ILLEGAL_PARAM, "circle needs a name, center and outRect");
		if (State.circles.containsKey(x.CID))
			throw new Fail(ErrorCode.CIRCLE_ALREADY_EXIST, "circle exists");
		Circle c = new Circle();
		c.c = x;
		x.id = State.nextCid++;
		x.uuid = State.uuid();
		x.managerID = me.uid;
		x.inaugurationTime = State.now();
		if (x.date == null)
			x.date = x.inaugurationTime;
		// The creator is the manager and first member, joined at the inauguration time, which date
		// also defaults to.
		c.members.put(me.uid, x.inaugurationTime);
		State.circles.put(x.CID, c);
		circleNews(me, c, me.info.userInfoSimple.nickName + " 创建了圈子 " + x.CID);
		return Rpc.VOID;
	}

	static Object getCircleInfo(JSONArray p) throws JSONException {
		Acct me = me(p);
		Circle c = circle(str(p, 1));
		return jo(C + "result.GetCircleInfoResult").put("piaoCircle", circleJson(me, c))
				.put("circleManager", Users.userJson(me, State.users.get(c.c.managerID), null)).put("relation", bits(me.uid, c));
	}

	static Circle managed(Acct me, String cid) {
		Circle c = circle(cid);
		if (c.c.managerID != me.uid)
			throw new Fail(ErrorCode.NO_AUTHOR, "not the manager");
		return c;
	}

	static Object modifyCircleInfo(JSONArray p) {
		Acct me = me(p);
		PiaoCircle x = Rpc.model(p, 1, new PiaoCircle());
		// The circle is found by the CID inside the model. Only non-null fields overwrite, so
		// nothing can be cleared this way and the name cannot change.
		PiaoCircle c = managed(me, x.CID).c;
		if (x.iconURL != null)
			c.iconURL = x.iconURL;
		if (x.announcement != null)
			c.announcement = x.announcement;
		if (x.center != null)
			c.center = x.center;
		if (x.outRect != null)
			c.outRect = x.outRect;
		if (x.circleAttribute != null)
			c.circleAttribute = x.circleAttribute;
		return Rpc.VOID;
	}

	/** Circles the user has the relation bits with, latest joined first. */
	static List<Circle> joined(long uid, int rel) {
		List<Circle> l = new ArrayList<>();
		for (Circle c : State.circles.values())
			if ((bits(uid, c) & rel) != 0)
				l.add(c);
		// rel is a mask over bits(), so 5 means attended or managed. Newest joins come first, and
		// a manager who is not a member sorts by inauguration time.
		l.sort(Comparator.comparingLong((Circle c) -> -c.members.getOrDefault(uid, c.c.inaugurationTime)));
		return l;
	}

	static Object getRelatedCircles(JSONArray p) throws JSONException {
		Acct me = me(p);
		// Defaults to attended circles; paging is read from params 3 and 4, and param 2 is not
		// read.
		return circlePage(me, joined(me.uid, num(p, 1, 1)), null, null, num(p, 3, 0), num(p, 4, 30));
	}

	static Object getUserCircles(JSONArray p) throws JSONException {
		Acct me = me(p);
		Acct u = Rpc.user(lng(p, 1));
		return circlePage(me, joined(u.uid, num(p, 2, 4)), null, null, num(p, 4, 0), num(p, 5, 20));
	}

	static Object queryCircles(JSONArray p) throws JSONException {
		Acct me = me(p);
		// Case-insensitive name substring, and no key matches every circle; add(0, ...) reverses
		// the map order before paging on inauguration time.
		String key = str(p, 3) == null ? "" : str(p, 3).toLowerCase();
		List<Circle> l = new ArrayList<>();
		for (Circle c : State.circles.values())
			if (c.c.CID.toLowerCase().contains(key))
				l.add(0, c);
		return circlePage(me, l, c -> c.c.inaugurationTime, lng(p, 4), num(p, 5, 0), num(p, 6, 30));
	}

	static Object searchCircles(JSONArray p) throws JSONException {
		Acct me = me(p);
		List<Circle> l = new ArrayList<>();
		for (Circle c : State.circles.values())
			if (!c.members.containsKey(me.uid))
				l.add(c);
		l.sort(Comparator.comparingInt((Circle c) -> -c.members.size()));
		return circlePage(me, l, null, null, num(p, 3, 0), num(p, 4, 30));
	}

	static void join(Acct me, Circle c) {
		// putIfAbsent keeps the first join time, and news goes out only for a new member.
		if (c.members.putIfAbsent(me.uid, State.now()) == null)
			circleNews(me, c, me.info.userInfoSimple.nickName + " 加入了圈子 " + c.c.CID);
	}

	static Object changeCircleRelation(JSONArray p) {
		Acct me = me(p);
		Circle c = circle(str(p, 1));
		// 1, which is also the default, joins; any other value leaves. A manager can leave and
		// still keeps bit 4.
		if (num(p, 2, 1) == 1)
			join(me, c);
		else
			c.members.remove(me.uid);
		return bits(me.uid, c);
	}

	static Object changeCircleRelations(JSONArray p) {
		Acct me = me(p);
		JSONArray cids = p.optJSONArray(1);
		for (int i = 0; cids != null && i < cids.length(); i++) {
			Circle c = State.circles.get(cids.optString(i));
			// Unknown CIDs are skipped, and values other than 1 change nothing, unlike the
			// single-circle call.
			if (c != null && num(p, 2, 1) == 1)
				join(me, c);
		}
		return Rpc.VOID;
	}

	static Object getCircleMembers(JSONArray p) throws JSONException {
		Acct me = me(p);
		return Users.userPage(me, circle(str(p, 1)).members, p, 2, false);
	}

	static Object getCirclePosts(JSONArray p, boolean essential) throws JSONException {
		Acct me = me(p);
		String cid = circle(str(p, 1)).c.CID;
		return postPageJson(postPage(select(me,
				x -> cid.equals(x.p.circle) && x.p.parentPID == null && (!essential || high(x))), p, 2));
	}

	static Object getCircleNews(JSONArray p) throws JSONException {
		me(p);
		List<JSONObject> l = new ArrayList<>(circle(str(p, 1)).news);
		// News is stored oldest first; this reversed copy pages newest first on each item's date
		// and leaves the circle's list in place.
		Collections.reverse(l);
		Rpc.Pg<JSONObject> pg = Rpc.page(l, n -> n.optLong("date"), lng(p, 2), num(p, 3, 0), num(p, 4, 30));
		return Rpc.pageJson(C + "news.NewsPage", pg, n -> n);
	}

	static Object modifyCircleAnnouncement(JSONArray p) {
		Acct me = me(p);
		PiaoCircle c = managed(me, str(p, 1)).c;
		c.announcement = str(p, 2) == null ? "" : str(p, 2);
		c.date = State.now();
		return Rpc.VOID;
	}

	static Object queryCircleAround(JSONArray p) {
		Acct me = me(p);
		Point c = point(obj(p, 1));
		int r = num(p, 2, 50000);
		List<Circle> l = new ArrayList<>();
		for (Circle x : State.circles.values())
			if (c != null && Math.abs(x.c.center.latitudeE6 - c.latitudeE6) <= r
					&& Math.abs(x.c.center.longitudeE6 - c.longitudeE6) <= r)
				l.add(x);
		l.sort(Comparator.comparingDouble((Circle x) -> km(c, x.c.center)));
		JSONArray a = new JSONArray();
		for (Circle x : l)
			a.put(circleJson(me, x));
		return a;
	}
}
