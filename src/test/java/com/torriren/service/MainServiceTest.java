package com.torriren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONRpcInvocation;
import org.junit.Test;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrirel.common.msg.IMMessage;
import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.service.database.DataStorer;
import com.torriren.ui.MessageActivity;
import com.torriren.ui.UI_Guide;

/** A private message from another user: into the open chat with them, else stored, tagged and notified. */
public class MainServiceTest extends AppTest {

	private static Object rpc(String method, Object... params) throws Exception {
		HttpClient c = new HttpClient(GlobalField.END_POINT);
		return c.execute(new LogicHttpTask(new JSONRpcInvocation(0, method, params), null, c));
	}

	/** The other user sends, from their own session. */
	private static void send(String session, long to, String text) throws Exception {
		IMMessage m = new IMMessage();
		m.setToUID(to);
		m.setContent(text);
		rpc("ls.sendIMMessage", session, m);
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void newPrivateMessageGoesToTheOpenChatOrIsNotified() throws Exception {
		String nick = "sender" + System.nanoTime() % 100000;
		waitForNext(register(newEmail(), "secret1", nick), UI_Guide.class);
		String sender = GlobalField.sessionID;
		long from = GlobalField.myUserInfo.uid;
		loggedIn();
		long me = GlobalField.myUserInfo.uid;
		rpc("ls.changeUserRelation", GlobalField.sessionID, from, 0); // only those followed may write
		MainService service = MainService.getIntance();
		DataStorer ds = PiaoaoApplication.getInstance().ds;
		NotificationManager nm = (NotificationManager) PiaoaoApplication.globalContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// no chat open: stored, the sender tagged and counted in the notification; the notice passed on
		send(sender, me, "hello 1");
		service.startTimer();
		waitUntil("the message and its notice", () -> service.iMrecords.containsKey(from)
				&& GlobalField.notices.stream().anyMatch(x -> x.getContent().contains(nick)));
		assertEquals(1, ds.getNewTagById(from));
		assertEquals(1, ds.getIMMsgByUID(from).getCount());
		Notification n = shadowOf(nm).getNotification(GlobalField.PUSH_NOTI_CODE);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("1"));
		assertTrue(shadowOf(PiaoaoApplication.getInstance()).getBroadcastIntents().stream()
				.anyMatch(i -> GlobalField.NOTICE_ACTION.equals(i.getAction())));

		// the chat with the sender is open: the next message shows there, with nothing to notify
		send(sender, me, "hello 2");
		MessageActivity chat = start(MessageActivity.class, new Intent().putExtra(MessageActivity.IM_AIM_UID, from).putExtra("name", nick));
		ListView list = (ListView) chat.findViewById(R.id.im_lv);
		waitUntil("the message in the chat", () -> texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).contains("hello 2"));
		assertFalse(service.iMrecords.containsKey(from));
		assertEquals(0, ds.getNewTagById(from));
		assertNull(shadowOf(nm).getNotification(GlobalField.PUSH_NOTI_CODE));
		assertEquals(2, ds.getIMMsgByUID(from).getCount());
	}
}
