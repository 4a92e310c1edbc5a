/*
 * Runs a background polling loop that fetches pushed notices from the server and turns them into
 * status-bar notifications. onHandleIntent starts or stops a shared Timer kept in GlobalField,
 * whose PushTask calls syncBackground every thirty minutes with this service as the callback.
 * Replies come back through onRefresh. When logged in, a sync reply is shown at once. When logged
 * out, it triggers reportClientVersion and then login, and the notice waits in the result field
 * until the login reply arrives. handlerNotice maps the notice's jumpType to a PendingIntent for
 * the matching screen, and isSync holds notices back while the app is in front on an unlocked
 * screen.
 */
package com.torriren.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.HttpTaskManager;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.database.DataStorer;
import com.torriren.ui.ChatFriendActivity;
import com.torriren.ui.MessageActivity;
import com.torriren.ui.UI_CircleDetail;
import com.torriren.ui.UI_DetailInfoEdit;
import com.torriren.ui.UI_MutiLayerPiao;
import com.torriren.ui.UI_PiaomsgDetail;
import com.torriren.ui.UI_PublishPiao;
import com.torriren.ui.UI_TopFrame;
import com.torriren.ui.UI_UserHomePage;
import com.torriren.util.SyncHelp;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.result.SyncResult;
import com.melrirel.common.service.SyncAssistant;

import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONRpcException;

/**
 * Implements IFActivityCallback so the service itself can be passed as the callback of every HTTP
 * task it starts.
 */
public class PushIntentService extends IntentService implements IFActivityCallback {
	
	
	public PushIntentService(String name) {
		super(name);
	}
	/**
	 * Android needs a no-argument constructor to create the service from the manifest; the string
	 * only names the worker thread.
	 */
	public PushIntentService() {
		super("name");
	}
	
	@Override
	protected void onHandleIntent(Intent arg0) {
		// Any timer left from an earlier intent is stopped first, so a stop request leaves no
		// timer and a start request never ends up with two timers polling at once.
		if(GlobalField.pushTimer !=null){
			GlobalField.pushTimer.cancel();
			GlobalField.pushTimer.purge();
		}
		// getExtras() returns null when the intent has no extras, so a starting intent must carry
		// operatorType.
		Bundle b = arg0.getExtras();
	      int type = b.getInt("operatorType");		// 2 only stops the push timer, any other value (re)starts it
	      if(type!=2){
	    	    if(GlobalField.pushTimer !=null){
					GlobalField.pushTimer.cancel();
					GlobalField.pushTimer.purge();
	    	    }
	    	    
		    	String[] account = PiaoaoPreferenceManager.getInstance().getPiaoaoLoginParams();
		    	String password = account[1];
		    	String email = account[0];
		    	// Polling starts only when a uid other than 1 is stored and both stored login
		    	// fields are non-empty, because the sync and any later re-login use exactly these
		    	// values.
		    	if (PiaoaoPreferenceManager.getInstance().getMyUid() != 1
						&& !TextUtils.isEmpty(password) && !TextUtils.isEmpty(email)) {
		    		GlobalField.pushTimer = new Timer();
		    		// The first run comes after 10000 ms (10 s), then every 30*60*1000 = 1,800,000
		    		// ms (30 min). Timer runs PushTask on its own thread, so polling goes on after
		    		// onHandleIntent returns.
		    		GlobalField.pushTimer.schedule(new PushTask(), 10000, 30*60*1000);	//倒计时开启推送线程
		    	}
	      }
	}
	/**
	 * All three failure callbacks do nothing, so a failed sync, version report or login shows no
	 * notice, and polling just continues on the next timer run.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {

	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {

		
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {

		
	}
	
	/**
	 * Opens the chat screen for the user whose id is jumpVal; Long.valueOf throws
	 * NumberFormatException for a non-numeric value. SINGLE_TOP reuses the chat screen if it is
	 * already on top.
	 */
	private PendingIntent jumpToIM(SyncResult sync) {
		Intent oneIntent = new Intent(this,MessageActivity.class);
		oneIntent.putExtra("IM_UID", Long.valueOf(sync.notice.getJumpTo().jumpVal));
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		oneIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Every builder uses request code 0 with FLAG_CANCEL_CURRENT, so an older PendingIntent
		// for the same screen is cancelled and the new one carries the current extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				oneIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return contentIntent;
	}
	/**
	 * Shared by jumpTypes 4, 6 and 8: opens the given screen with only the push tag and
	 * clickHandle, ignoring jumpVal.
	 */
	private PendingIntent jumpToTalkList(SyncResult sync,Class c) {
		Intent oneIntent = new Intent(this,c);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				oneIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return contentIntent;
	}
	private PendingIntent jumpToNews(SyncResult sync) {
		Intent intent0 = new Intent(this, UI_TopFrame.class);
		intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent0.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		intent0.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		// The tab and news index go into static globals when the notification is built, not when
		// it is tapped. For example, jumpVal "2" sets currentNewsIndex to 2, and tab 3 is also
		// sent as the Index extra. A null jumpVal keeps the previous news index.
		GlobalField.currentTabIndex = 3;
		if(sync.notice.getJumpTo().jumpVal != null){
			GlobalField.currentNewsIndex = Integer.parseInt(sync.notice.getJumpTo().jumpVal);
		}
		intent0.putExtra("Index", GlobalField.currentTabIndex);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent0, PendingIntent.FLAG_CANCEL_CURRENT);
		return contentIntent;
	}
	private PendingIntent jumpToPid(SyncResult sync) {
		Intent intent0 = new Intent(this, UI_PiaomsgDetail.class);
		// jumpVal must be a numeric message id here; parseLong throws NumberFormatException
		// otherwise.
		intent0.putExtra("currentPID", Long.parseLong(sync.notice.getJumpTo().jumpVal));
		intent0.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		intent0.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent0, PendingIntent.FLAG_CANCEL_CURRENT);
		return contentIntent;
	}
	/**
	 * Reports platform, language, version and architecture to a fixed directory endpoint, with
	 * this service as the callback; the reply carries the server addresses needed before login.
	 */
	public void request(){
		HttpClient client = new HttpClient("http://ds.service.example:8080/DsWebService/JSON-RPC");
		LogicHttpTask task = new LogicHttpTask(1,
				"ds.reportClientVersion", new Object[] { "android",
						Locale.getDefault().getLanguage(),
						this.getResources().getString(R.string.version),	//从res含有string.xml工程文件里面取出版本号
						"ARM" }, this, client);
		HttpTaskManager.getInstance().doTask(task);
	}
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		 switch (invocation.id) {
		 case InvocationIds.reportClientVersion:
				String[] account = PiaoaoPreferenceManager.getInstance()
						.getPiaoaoLoginParams();
				String password = account[1];
				String email = account[0];
			// END_POINT must be assigned here before the login client below is built from it.
			ServerInfo serverInfo = (ServerInfo) retval;
			GlobalField.imageDownloadBaseURL = serverInfo.imageDownloadBaseURL;
			GlobalField.imageUploadBaseURL = serverInfo.imageUploadBaseURL;
			GlobalField.END_POINT = serverInfo.logicalServerURL;
			// The client environment is built only once and then reused by later logins and by
			// every PushTask sync; the IMEI comes from TelephonyManager and the district is left
			// empty.
			if (GlobalField.clientEnv == null) {
				GlobalField.clientEnv = new ClientEnv();	//如果Globe的环境变量未定义，    则赋值
				GlobalField.clientEnv.setChannel(this
						.getResources().getString(R.string.channel_type));
				GlobalField.clientEnv.setClientType(this
						.getResources().getString(R.string.client_type));
				GlobalField.clientEnv.setClientVer(this
						.getResources().getString(R.string.version));
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				GlobalField.clientEnv.setImei(tm.getDeviceId());
				GlobalField.clientEnv.setLocale(Locale.getDefault().toString());
				GlobalField.clientEnv.setTimeZone(TimeZone.getDefault()
						.toString());
				GlobalField.clientEnv.setDistrict("");
			}
			// 继续完成登录
			HttpClient client = new HttpClient(GlobalField.END_POINT);	//重发login请求
			// Logs in with the credentials read above, again passing this service as the callback.
			PiaoaoApplication
					.getInstance()
					.ls
					.login(email, password, 1, GlobalField.clientEnv,this, client);
		 break;
		//响应logic服务器的login消息
		case InvocationIds.login:
			// finalize() is called explicitly on the earlier DataStorer before it is replaced; any
			// Throwable is only printed.
			if (PiaoaoApplication.getInstance().ds != null) {
				try {
					PiaoaoApplication.getInstance().ds.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// 创建数据库
			PiaoaoApplication.getInstance().ds = new DataStorer(
					GlobalField.myUserInfo.uid);
			// Assumes GlobalField.myUserInfo is already set; if it is null, a NullPointerException
			// is thrown here.
			PiaoaoPreferenceManager.getInstance().saveUserId(
					GlobalField.myUserInfo.uid);
			// Shows the notice held back in result while logged out; handlerNotice returns at once
			// if none was stored.
			handlerNotice(result);
			break; 
		case InvocationIds.syncBackground:
				// MainService is started on any sync reply if it is not running.
				if(MainService.getInstance() == null){
					Intent i = new Intent(PushIntentService.this, MainService.class);
					PushIntentService.this.startService(i);
				}
				// When logged out, a re-login chain is started and the notice is kept in result
				// for the login case; when logged in, it is shown right away. In both branches
				// nothing is kept or shown while isSync() is true.
				if(!GlobalField.isLogin){
					request();
					if(!isSync()){
						SyncResult sync = (SyncResult)retval;
						if (sync.notice != null) {
							result = sync;
						}
					}
				}else{
					if(!isSync()){
						SyncResult sync = (SyncResult)retval;
						if (sync.notice != null) {
							handlerNotice(sync);
						}
					}
				}
				break;
		 }
	}
	
	private PendingIntent jumpCircleDetail(SyncResult sync) {
		Intent oneIntent = new Intent(this, UI_CircleDetail.class);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		oneIntent.putExtra("circlename",sync.notice.getJumpTo().jumpVal);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				oneIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return contentIntent;
	}
	
	private PendingIntent jumpToUid(SyncResult sync) {
		Intent oneIntent = new Intent(this, UI_UserHomePage.class);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		oneIntent.putExtra("USER_ID", Long.parseLong(sync.notice.getJumpTo().jumpVal));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				oneIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return contentIntent;
	}
	
	private PendingIntent jumpToPiaoHistory(SyncResult sync) {
		Intent oneIntent = new Intent(this, UI_MutiLayerPiao.class);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		oneIntent.putExtra("currentPid",Long.parseLong(sync.notice.getJumpTo().jumpVal));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				oneIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return contentIntent;
	}
	
	private SyncResult result;
	private void handlerNotice(SyncResult result){
		if (result == null)
			return;
		if (result.notice != null) {
			PendingIntent intent = null;
			//判读上次推送用户的消息类型
			if(PiaoaoPreferenceManager.getInstance().getLastPersonPushType() != 2){
				if (result.notice.getJumpTo().jumpType == 7) {
					// 即时通讯
					intent = jumpToIM(result);
				} else {

					// Types 1 to 6, 8 and 9 map to the cases below; any other value leaves intent
					// null and nothing is shown. Type 9 also needs a non-null jumpVal.
					switch (result.notice.getJumpTo().jumpType) {
					case 1:// message detail
						intent = jumpToPid(result);
						break;
					case 2:// user home page
						intent = jumpToUid(result);
						break;
					case 3:// circle detail
						intent = jumpCircleDetail(result);
						break;
					case 4:// 进入个人信息编辑页面
						intent = jumpToTalkList(result,UI_DetailInfoEdit.class);
						break;
					case 5:// news tab of the top frame
						intent = jumpToNews(result);
						break;
					case 6:// publish page
						intent = jumpToTalkList(result,UI_PublishPiao.class);
						break;
					case 8:// 进入私信列表
						intent = jumpToTalkList(result,ChatFriendActivity.class);
						break;
					case 9:// 进入票信评论之间的层叠效果
						if(result.notice.getJumpTo().jumpVal != null){
							intent = jumpToPiaoHistory(result);
						}
						break;
					}
				}

			}
			if (intent != null) {
				// setLatestEventInfo supplies the title, the notice content as the text and the
				// click intent; only the default sound is added.
				Notification notif = new Notification();
				notif.icon = R.drawable.btn_piao;
				notif.setLatestEventInfo(this, "飘信", result.notice.getContent(), intent);
				notif.defaults = Notification.DEFAULT_SOUND;
				NotificationManager nm = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancelling the fixed id first removes any earlier push notification, so at most
				// one is shown and the sound plays again.
				nm.cancel(GlobalField.PUSH_NOTI_CODE);
				nm.notify(GlobalField.PUSH_NOTI_CODE, notif);
			}
		}
	}
	
	/**
	 * @return true if the app's task is in the foreground and the screen is not locked, false otherwise
	 */
	public boolean isSync() {
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// Starts as true, so if the top task cannot be read, only the lock state decides. For
		// example, another app in front gives false, and this app in front with the screen locked
		// gives true & !true = false.
		boolean request = true;
		if (manager.getRunningTasks(1) != null
				&& manager.getRunningTasks(1).get(0) != null
				&& manager.getRunningTasks(1).get(0).topActivity != null) {
			request = getPackageName().equals(
					manager.getRunningTasks(1).get(0).topActivity
							.getPackageName()) ? true : false;
		}
		return request & !km.inKeyguardRestrictedInputMode();
	}

	class PushTask  extends TimerTask{		//定义push推送线程
		public void run(){
			// Each run builds a fresh client from the stored server address and reads the uid
			// saved at login; the sync reply returns through onRefresh under syncBackground.
			HttpClient client = new HttpClient(PiaoaoPreferenceManager.getInstance().getServerIp());
			long uid = PiaoaoPreferenceManager.getInstance().getMyUid();	//获取登录时保存的UID
			SyncAssistant syncAss = new SyncHelp().getSyncAssistant(false);
			PiaoaoApplication
			.getInstance()
			.ls
			.syncBackground(uid,
					GlobalField.clientEnv, syncAss, PushIntentService.this, client);
		}
	}
	
}
