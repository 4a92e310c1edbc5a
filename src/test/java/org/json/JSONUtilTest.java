/*
 * Round-trips model objects through their toJSON and JSONUtil.fromJSONObject. A UserInfoPage
 * decoded against its class keeps its users, and a LoginResult is found from its javaClass key
 * alone. Without javaClass a nested user cannot become a UserInfo, so the typed page decode throws
 * ClassCastException. A null object decodes to null.
 */
package org.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.melrirel.common.result.LoginResult;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;
import com.melrirel.common.user.UserInfoSimple;

/** Model objects as the backend writes them and as the client decodes them (the javaClass rule). */
public class JSONUtilTest {

	/**
	 * Just enough of a UserInfo for the checks: a uid, relation 0 and a nickname.
	 */
	private static UserInfo user(long uid, String nick) {
		UserInfo u = new UserInfo();
		u.uid = uid;
		u.relationWithMe = 0;
		u.userInfoSimple = new UserInfoSimple();
		u.userInfoSimple.nickName = nick;
		return u;
	}

	@Test
	public void pageOfUsersAndLoginResultSurviveTheWire() throws Exception {
		UserInfoPage page = new UserInfoPage();
		page.items = new UserInfo[] { user(2, "bob"), user(3, "amy") };
		page.currentPage = 1;
		page.totalPage = 4;
		page.timeStamp = 1300000000000L;
		String wire = page.toJSON().toString();
		UserInfoPage back = (UserInfoPage) JSONUtil.fromJSONObject(new JSONObject(wire), UserInfoPage.class);
		assertEquals(2, back.items.length);
		assertEquals(Long.valueOf(3), back.items[1].uid);
		assertEquals("amy", back.items[1].userInfoSimple.nickName);
		assertEquals(4, back.totalPage);
		assertEquals(Long.valueOf(1300000000000L), back.timeStamp);

		LoginResult login = new LoginResult();
		login.setSessionID("s-1");
		login.setUserInfo(user(2, "bob"));
		JSONObject jo = login.toJSON();
		// The one-argument decode picks the class from this key; without it the result is a
		// JSONObject, as the second test shows.
		jo.put("javaClass", LoginResult.class.getName());
		Object decoded = JSONUtil.fromJSONObject(new JSONObject(jo.toString()));
		assertTrue(decoded instanceof LoginResult);
		assertEquals("s-1", ((LoginResult) decoded).getSessionID());
		assertEquals("bob", ((LoginResult) decoded).getUserInfo().userInfoSimple.nickName);
	}

	@Test
	public void pageItemWithoutJavaClassFailsTheCall() throws Exception {
		JSONObject item = user(2, "bob").toJSON();
		item.remove("javaClass");
		JSONObject jo = new JSONObject().put("items", new JSONArray().put(item)).put("currentPage", 1).put("totalPage", 1);
		// The class-less item comes back as a JSONObject, which then cannot be stored in the
		// page's UserInfo[] items.
		assertTrue(JSONUtil.fromJSONObject(item) instanceof JSONObject);
		try {
			JSONUtil.fromJSONObject(jo, UserInfoPage.class);
			fail("a user without javaClass must not decode");
		} catch (ClassCastException e) {
		}
		assertNull(JSONUtil.fromJSONObject(null, UserInfoPage.class));
	}
}
