package com.torriren.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.service.database.DataStorer;
import com.torriren.ui.ChatFriendActivity;
import com.torriren.ui.MessageActivity;
import com.torriren.util.SyncHelp;
import com.melrirel.common.enums.SyncIDMask;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.result.SyncResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONRpcException;

/**
 * Runs while the app runs. Once logged in it polls the logical server (ls.sync with the click
 * reports, ls.getUnreadedMsg), faster while a chat screen is open. New private messages are stored
 * and go to the open chat screen if they are from its partner; the others tag their senders and are
 * counted in a notification. Notices and news are passed on by broadcast.
 */
public class MainService extends Service implements IFActivityCallback {

	private static final int PERIOD = 60 * 1000;

	private static final int CHAT_PERIOD = 5 * 1000;

	private static final int MAX_UNREAD = 20;

	private static MainService instance;

	/**
	 * Activities that are finished when the user exits the app.
	 */
	public static List<Activity> allActivity = new ArrayList<Activity>();

	/**
	 * Unread private messages per sender uid, shown by showNoti.
	 */
	public HashMap<Long, Integer> iMrecords = new HashMap<Long, Integer>();

	private MessageActivity topIMView;

	private int period = PERIOD;

	/**
	 * Click reports that the last sync request carried.
	 */
	private List<Object> sentReports = new ArrayList<Object>();

	public static MainService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		startTimer();
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(pollTask);
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Polls now and then every PERIOD, and arms PushIntentService's background sync.
	 */
	public void startTimer() {
		schedule(PERIOD);
		startService(new Intent(this, PushIntentService.class).putExtra("operatorType", 1));
	}

	/**
	 * Polls now and then every CHAT_PERIOD, until startTimer.
	 */
	public void modifyTimer() {
		schedule(CHAT_PERIOD);
	}

	private void schedule(int period) {
		this.period = period;
		mHandler.removeCallbacks(pollTask);
		mHandler.post(pollTask);
	}

	private Runnable pollTask = new Runnable() {
		public void run() {
			if (GlobalField.isLogin) {
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				sentReports = new ArrayList<Object>(GlobalField.toReportStrs);
				PiaoaoApplication.getInstance().ls.sync(new SyncHelp().getSyncAssistant(true), MainService.this, client);
				PiaoaoApplication.getInstance().ls.getUnreadedMsg(null, MAX_UNREAD, MainService.this, client);
			}
			mHandler.postDelayed(this, period);
		}
	};

	public void registerTopIMView(MessageActivity activity) {
		topIMView = activity;
	}

	public void unregisterTopIMView(MessageActivity activity) {
		if (topIMView == activity) {
			topIMView = null;
		}
	}

	/**
	 * Results come on a worker thread and are handled on the main thread, by invocation id.
	 */
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		mHandler.obtainMessage(invocation.id, retval).sendToTarget();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 117) {
				onSync((SyncResult) msg.obj);
			} else if (msg.what == 90 && msg.obj != null) {
				onMessages((IMMessage[]) msg.obj);
			}
		}
	};

	private void onSync(SyncResult result) {
		// the click reports went with this sync
		for (Object report : sentReports) {
			GlobalField.toReportStrs.remove(report);
		}
		sentReports = new ArrayList<Object>();
		if (result == null) {
			return;
		}
		if (result.notice != null) {
			// the notice bar has five places
			if (GlobalField.notices.size() == 5) {
				GlobalField.notices.remove(0);
			}
			GlobalField.notices.add(result.notice);
			GlobalField.isShowSingleNotice = true;
			sendBroadcast(new Intent(GlobalField.NOTICE_ACTION));
		}
		if (result.syncID != null && (result.syncID & SyncIDMask.NEWS) != 0) {
			sendBroadcast(new Intent("com.piaoao.news.broadcast"));
		}
	}

	private void onMessages(IMMessage[] msgs) {
		DataStorer ds = PiaoaoApplication.getInstance().ds;
		ArrayList<IMMessage> talking = new ArrayList<IMMessage>();
		for (IMMessage msg : msgs) {
			ds.addIMMsg(msg);
			if (topIMView != null && msg.fromUID.equals(topIMView.getTalkingUID())) {
				talking.add(msg);
			} else {
				ds.addNewTag(msg.fromUID);
				Integer count = iMrecords.get(msg.fromUID);
				iMrecords.put(msg.fromUID, count == null ? 1 : count + 1);
			}
		}
		if (!talking.isEmpty()) {
			topIMView.incomingMsgNotify(talking);
		}
		if (talking.size() < msgs.length) {
			showNoti(true);
		}
	}

	/**
	 * Shows the count of unread private messages (or removes the notification when there are
	 * none); with alert, it sounds. It opens the chat of a single sender, else the chat list.
	 */
	public void showNoti(boolean alert) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (iMrecords.isEmpty()) {
			nm.cancel(GlobalField.PUSH_NOTI_CODE);
			return;
		}
		int count = 0;
		for (Integer n : iMrecords.values()) {
			count += n;
		}
		Intent intent = new Intent(this, iMrecords.size() == 1 ? MessageActivity.class : ChatFriendActivity.class);
		intent.putExtra(MessageActivity.IM_AIM_UID, iMrecords.keySet().iterator().next());
		intent.putExtra(GlobalField.PUSH_TAG, GlobalField.PUSH_NOTI_CODE);
		Notification notif = new Notification.Builder(this).setSmallIcon(R.drawable.btn_piao)
				.setContentTitle("飘信").setContentText(count + "条新私信")
				.setContentIntent(PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		if (alert) {
			notif.defaults = Notification.DEFAULT_SOUND;
		}
		nm.notify(GlobalField.PUSH_NOTI_CODE, notif);
	}

	/**
	 * Asks before exiting; on yes the activities close and the service stops.
	 */
	public void promptExitApp(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.sureToQuit)
				.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (Activity a : allActivity) {
							a.finish();
						}
						allActivity.clear();
						activity.finish();
						stopSelf();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
	}
}
