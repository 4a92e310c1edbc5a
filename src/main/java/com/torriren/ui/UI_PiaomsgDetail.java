/*
 * Shows one message in detail and pages its child replies below it. The message comes either from
 * the server, using the "currentPID" extra, or as a serialized PiaoXin in the extras. It fills a
 * list header with the author, location text, time, score tier, text, image and voice clip, and
 * lists the children in pages of 30. Every server request goes through PiaoaoApplication's ls
 * object with this activity as the callback. Results return in onRefresh and failures in the
 * onException overloads, each dispatched on the invocation id and, for relation changes, on the
 * action code in args[2]. Voice playback shares mediaPlayer between the UI thread and
 * PlayMusicTask, guarded by the activity's monitor.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.gps.Geo;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.adapter.PiaoMsgListAdapter;
import com.torriren.ui.customview.MyProgress;
import com.torriren.ui.customview.ReportSecView;
import com.torriren.ui.customview.ReportView;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.ExecutorCenter;
import com.torriren.util.GpsUtil;
import com.torriren.util.Utils;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.result.GetCircleInfoResult;
import com.melrirel.common.sns.OAuthReqInfo;
import com.melrirel.common.user.UserInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONRpcException;

/**
 * Acts as the IFActivityCallback for every server request it starts and as the single click
 * listener for its buttons. It is also the ReportView.ReportCallback for both report dialogs,
 * which reach it through the two callback overloads at the end.
 */
public class UI_PiaomsgDetail extends MelriRelActivity implements IFActivityCallback, View.OnClickListener, ReportView.ReportCallback {

	/**
	 * Analytics event name sent once from onCreate.
	 */
	private final static String VIEW_TAG = "飘信详情页面";
	private static String NEW_BROADCAST = "com.piaoao.PIAO_MSG_BROADCAST";

	/**
	 * Id of the shown message, or -1 when the intent carried none and no PiaoXin extra was found.
	 * onRefresh compares fetched message ids with it to tell the current message from its parent.
	 * Report requests also send this id.
	 */
	private long currentPID;
	
	/**
	 * Given to the list adapter as its thumbnail callback. When an image arrives with bytes, it
	 * only asks the list to redraw.
	 */
	private AsyncTaskFactory.IResultCallback callback;
	// 顶部
	private ImageView btnBack;
	private TextView btnHistory;

	// 顶部父飘layout
	private LinearLayout layoutParent;

	// 头部
	LinearLayout layoutHead;
	private AsyncImageView userHead;
	private TextView tvNickName;
	private TextView tvCircleName;
	private TextView tvLocationDis;
	private TextView tvContent;
	private TextView tvParent;
	private AsyncImageView piaotu;
	private TextView replyNum;
	private TextView tvScore;
	private TextView tvPublishTime;
	private MyProgress progress;
	// 底部
	private TextView btnForward;
	private TextView btnFav;
	private TextView btnReply;
	private TextView btnDislike;
	private TextView btnLocation;
	private ImageView btnHome;

	// 对象实体
	private PiaoXin currentPiao;// 当前飘
	/**
	 * Collects server results about the shown message. Each field is filled by its own response,
	 * in whatever order the responses arrive, so any field may still be null.
	 */
	private PiaoXinDetail detail = new PiaoXinDetail();
	private PiaoMsgListAdapter mAnswerListAdapter;
	Button btnMore;
	private ListView mListView;
	private RelativeLayout layoutMore;
	/**
	 * currentPage and timeStamp form the paging cursor, copied from the last PiaoXinPage received.
	 * "More" asks for currentPage + 1 with the same timeStamp.
	 */
	private int currentPage = 0;// 当前页
	private Long timeStamp = null;
	
	/**
	 * Children gathered across all loaded pages. A child already present, by PiaoXin.equals, is
	 * not added again.
	 */
	private ArrayList<PiaoXin> mPiaoMsgList = new ArrayList<PiaoXin>();

	/**
	 * Set after a successful reply, so the next children response replaces the list instead of
	 * appending to it. fillChildrenPiao clears the flag after one use.
	 */
	private boolean blRefresh = false;

	private DialogUtil dialogUtil;
	
	/**
	 * One flag per checkbox in the recommend dialog. The values 1 and 2 OR together into a mask:
	 * both checked gives 3, only the second gives 0|2 = 2, and neither gives 0.
	 */
	int[] snsAction = { 1, 2 };
	/**
	 * Token from the getOAuthReqInfo result, sent back by both buttons of weiboRecommendDialog.
	 */
	private String piaoaoToken;
	private AlertDialog weiboRecommendDialog;
	
	/**
	 * Non-null from playMusic until stopPlay or initProgressState releases it. The progress click
	 * handler reads non-null as "playing" and stops playback. PlayMusicTask ends its loop once it
	 * sees null.
	 */
	private MediaPlayer mediaPlayer;
	private PlayMusicTask playMusicTask;
	
	private AsyncTaskFactory.IResultCallback callbackThumbnail;
	private AsyncTaskFactory.IResultCallback callbackAuthorHead;
	
	/**
	 * Plain holder for the current message, its parent and children, its circle and its author.
	 */
	class PiaoXinDetail {
		public PiaoXin current;// 当前飘
		public PiaoXin parent;
		public PiaoXin[] children;
		public PiaoCircle circle;
		public Integer relation;// 相对关系
		public UserInfo author;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.piao_detail);//一定要写在super.onCreate前面
		// initView must run before initData, because initData may call fillCurrentPiao and
		// refreshUI right away, and both write into the views found here.
		initView();
		initData();
		
		// A nonzero "pushTag" means the page was opened from a push notification, so that
		// notification is cleared.
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		if(pushTag != 0){
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		// The shared GlobalField.toReportStrs list is created on first use. Any "clickHandle"
		// string from the intent is appended to it.
		if(GlobalField.toReportStrs == null){
			GlobalField.toReportStrs = new ArrayList<String>();
		}
		String toReport = getIntent().getStringExtra("clickHandle");
		if(toReport != null){			
			GlobalField.toReportStrs.add(toReport);
		}
		MobclickAgent.onEvent(this, VIEW_TAG);
		
		super.onCreate(savedInstanceState);
	}
	
	private void playRecord() {
		// The cached clip lives at folderVoice/piao_<pid>.amr, so pid 42 gives piao_42.amr.
		// addVoiceTask is given the same base name, and its callback receives the local path, or
		// null on failure.
		String url = AsyncTaskFactory.getInstance().folderVoice + "/" + ("piao_" + detail.current.pid) + ".amr";
		File file = new File(url);
		if(file.exists()){
			playMusic(url);
		} else {
			dialogUtil.showProgressDialog();
			AsyncTaskFactory.getInstance().addVoiceTask(new AsyncTaskFactory.ILocationStrCallback() {
				@Override
				public void resultCallback(String locationStr) {
					dialogUtil.closeProgressDialog();
					if(locationStr != null){
						playMusic(locationStr);
					} else {
						Toast.makeText(PiaoaoApplication.globalContext, "获取录音文件失败", Toast.LENGTH_SHORT).show();
						// On download failure the widget goes back to its idle look. No player
						// exists yet at this point, so this does not go through initProgressState,
						// which would release one.
						progress.setSecondTextColor(Color.rgb(52, 194, 240));
						progress.setFirstText(detail.current.audioInfo);
						progress.setSecondText("点击播放");
						progress.setProgress(0);
						progress.invalidate();
					}
				}
			}, detail.current.audioUrl, "piao_" + detail.current.pid);
		}
	}

	/**
	 * Puts the widget back to idle and releases the player. The caller must make sure mediaPlayer
	 * is non-null.
	 */
	private void initProgressState() {
		progress.setSecondTextColor(Color.rgb(52, 194, 240));
		progress.setFirstText(detail.current.audioInfo);
		progress.setSecondText("点击播放");
		progress.setProgress(0);
		progress.invalidate();
		// This lock is shared with PlayMusicTask. The task then either reads a live player or sees
		// null and stops, and never reads one that is half released.
		synchronized (this) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Each call builds a new player and a new progress task. prepareAsync keeps preparation off
	 * the UI thread. The task starts only in onPrepared, so it never queries a player that is not
	 * prepared.
	 */
	private void playMusic(String url) {
		mediaPlayer = new MediaPlayer();
		playMusicTask = new PlayMusicTask();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, "获取录音文件失败", Toast.LENGTH_SHORT).show();
			initProgressState();
			return;
		} catch (IllegalStateException e) {
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, "获取录音文件失败", Toast.LENGTH_SHORT).show();
			initProgressState();
			return;
		} catch (IOException e) {
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, "获取录音文件失败", Toast.LENGTH_SHORT).show();
			initProgressState();
			return;
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				dialogUtil.closeProgressDialog();
				// The task is started before start() and keeps publishing until stopPlay or
				// initProgressState sets mediaPlayer to null.
				playMusicTask.execute();
				mediaPlayer.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Natural end of the clip uses the same path as a user stop. The task's
				// onCancelled restores the idle widget.
				stopPlay();
			}

		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(PiaoaoApplication.globalContext, "播放音频出错", Toast.LENGTH_SHORT).show();
				dialogUtil.closeProgressDialog();
				playMusicTask.cancel(true);
				initProgressState();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener and stopPlay is not run a second time.
				return true;
			}
		});
	}

	/**
	 * Cancels the task first; its onCancelled resets the widget. The player is then released under
	 * the shared lock. Both playMusicTask and mediaPlayer must be non-null.
	 */
	private void stopPlay() {
		playMusicTask.cancel(true);
		synchronized (this) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(detail.current == null){
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is stopped if it is still preparing or playing.
		if(mediaPlayer != null){
			stopPlay();
		}
	}
	private void initData() {
		// Shows the downloaded thumbnail, or a toast when no bytes came back.
		callbackThumbnail = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {

				if (result._byteBuffer != null) {
					piaotu.setVisibility(View.VISIBLE);
					piaotu.setImageBitmap(result._byteBuffer);
				} else {
					Toast.makeText(UI_PiaomsgDetail.this, R.string.get_pic_filal_ioexp, Toast.LENGTH_SHORT).show();
				}
			}
		};//end thumNailCallBack
		IntentFilter filter = new IntentFilter();
		filter.addAction(NEW_BROADCAST);
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		// With an id, the message is fetched, and onRefresh's getOnePiaoXin branch then fills the
		// views and calls refreshUI. Without one, the serialized "currentPiaoxin" extra is used
		// directly, and nothing is shown if it is absent.
		currentPID = getIntent().getLongExtra("currentPID", -1);
		if(currentPID != -1){
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getOnePiaoXin(currentPID, this,client);
		} else {
			if(getIntent().getExtras() != null){
				currentPiao = (PiaoXin) getIntent().getExtras().get("currentPiaoxin");
				if (currentPiao != null) {
					currentPID = currentPiao.pid;
					detail.current = currentPiao;
					fillCurrentPiao();
					refreshUI();
				}
			}
		}
		// Puts the author's avatar into the head view when bytes arrive. A missing image leaves
		// the view unchanged.
		callbackAuthorHead = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					userHead.setImageBitmap(result._byteBuffer);
				}
			}
		};
	}

	/**
	 * Reapplies backgrounds, icons and text colors from the given Resources to the title bar,
	 * header, parent block and bottom buttons.
	 */
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		((TextView)findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resources.getDrawable(R.drawable.btn_home_selector));
		layoutParent.setBackgroundDrawable(resources.getDrawable(R.drawable.layout_parent_bg_selector));
		((ImageView)layoutHead.findViewById(R.id.iv_parent_tag)).setImageDrawable(resources.getDrawable(R.drawable.parent_piao_tag));
		layoutHead.findViewById(R.id.layout_piao_content).setBackgroundDrawable(resources.getDrawable(R.drawable.piaomsg_detail_bg));
		((ImageView)layoutHead.findViewById(R.id.iv_head_bg)).setImageDrawable(resources.getDrawable(R.drawable.user_head_bg));
		findViewById(R.id.layout_operation_panel).setBackgroundDrawable(resources.getDrawable(R.drawable.operation_panel_bg));
		btnForward.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.btn_forward_selector), null, null);
		btnFav.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.btn_fav_selector), null, null);
		btnReply.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.btn_reply_selector), null, null);
		btnDislike.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.btn_dislike_selector), null, null);
		btnLocation.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.btn_location_selector), null, null);
		btnForward.setTextColor(resources.getColor(R.color.piaomsg_detail_bottom_text_color));
		btnFav.setTextColor(resources.getColor(R.color.piaomsg_detail_bottom_text_color));
		btnReply.setTextColor(resources.getColor(R.color.piaomsg_detail_bottom_text_color));
		btnDislike.setTextColor(resources.getColor(R.color.piaomsg_detail_bottom_text_color));
		btnLocation.setTextColor(resources.getColor(R.color.piaomsg_detail_bottom_text_color));
	}
	private void refreshUI() {
		// Requires currentPiao to be set. A parent id of null or -1 hides the parent block. Any
		// other id fetches the parent, whose response reaches onRefresh with a pid different from
		// currentPID and goes to fillParentPiao.
		Long ppid = currentPiao.getParentPID();
		if (ppid == null
				|| ppid == -1) {
			layoutParent.setVisibility(View.GONE);
		} else {
			layoutParent.setVisibility(View.VISIBLE);

			// 请求父飘
					HttpClient client = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.getOnePiaoXin(ppid, this,client);
		}
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// Requests the first page of 30 children and then the author's info, both through the same
		// HttpClient.
		PiaoaoApplication.getInstance().ls.getChildrenPiao(currentPiao.getPid(), timeStamp, currentPage, 30, this,client);
		PiaoaoApplication.getInstance().ls.getUserInfo(currentPiao.authorUID, this,client);
	}

	private void createWeiboDialog() {
		// Built once in initView and shown only after a binding web flow (request 25) returns
		// "200". The positive button stores the checkbox mask in clientEnv before asking for SNS
		// tokens; the negative button stores 0. Both outcomes of that request end in snsShare.
		weiboRecommendDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_more)
				.setTitle("您已成功登录飘信")
				.setMultiChoiceItems(
						R.array.weibo_recommend_items3,
						new boolean[] { true, true },
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
								if (whichButton == 0) {
									snsAction[0] = isChecked ? 1 : 0;
								}
								if (whichButton == 1) {
									snsAction[1] = isChecked ? 2 : 0;
								}
							}
						})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialogUtil.showProgressDialog();
						GlobalField.clientEnv.setSnsAction(snsAction[0]
								| snsAction[1]);
						HttpClient client = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.getPiaoaoSnsTokens(piaoaoToken,GlobalField.clientEnv, UI_PiaomsgDetail.this, client);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialogUtil.showProgressDialog();
						GlobalField.clientEnv
								.setSnsAction(0);
						HttpClient client = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.getPiaoaoSnsTokens(piaoaoToken,
								GlobalField.clientEnv, UI_PiaomsgDetail.this, client);
					}
				}).create();
	}

	private void initView() {
		createWeiboDialog();
		// Header fields and the list adapter are set up first. The progress dialog is created
		// later, in initData.
		callback = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (mAnswerListAdapter != null) {
					if (result._byteBuffer != null) {
						mAnswerListAdapter.notifyDataSetChanged();
					}
				}
			}
		};//end thumNailCallBack

		// The header is inflated separately and becomes the ListView's header view, so all its
		// fields are looked up in layoutHead rather than in the activity.
		layoutHead = (LinearLayout) View.inflate(this, R.layout.piao_msg_detail_head, null);
		// 标题栏
		btnBack = (ImageView) findViewById(R.id.btn_back);
		// 底部
		btnForward = (TextView) findViewById(R.id.btn_forward);
		btnFav = (TextView) findViewById(R.id.btn_fav);
		btnReply = (TextView) findViewById(R.id.btn_reply);
		btnDislike = (TextView) findViewById(R.id.btn_dislike);
		btnHome = (ImageView) findViewById(R.id.btn_home);

		// 头部
		userHead = (AsyncImageView) layoutHead.findViewById(R.id.iv_head);
		btnHistory = (TextView) layoutHead.findViewById(R.id.btn_talk_history);
		btnHistory.setOnClickListener(this);

		//顶部父飘Layout
		layoutParent = (LinearLayout) layoutHead.findViewById(R.id.layout_parent);

		tvParent = (TextView) layoutHead.findViewById(R.id.tv_parent_content);
		tvNickName = (TextView) layoutHead.findViewById(R.id.tv_nick_name);
		tvCircleName = (TextView) layoutHead.findViewById(R.id.tv_circle_name);
		tvLocationDis = (TextView) layoutHead.findViewById(R.id.tv_location);
		btnLocation = (TextView) findViewById(R.id.btn_location);
		tvContent = (TextView) layoutHead.findViewById(R.id.tv_content);
		replyNum = (TextView) layoutHead.findViewById(R.id.tv_reply_num);
		tvScore = (TextView) layoutHead.findViewById(R.id.tv_score);
		tvPublishTime = (TextView) layoutHead.findViewById(R.id.tv_publish_time);
		piaotu = (AsyncImageView) layoutHead.findViewById(R.id.iv_pic);


		mListView = (ListView) findViewById(R.id.list);
		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		// Header and footer are added before setAdapter, which older ListView versions require.
		// The footer holds the "more" button and is later removed and re-added by the children
		// handlers.
		mListView.addHeaderView(layoutHead);
		mListView.addFooterView(layoutMore);
		// 去掉点击时的黑色
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);

		mAnswerListAdapter = new PiaoMsgListAdapter(this);
		// Puts the adapter into children-list mode for this page.
		mAnswerListAdapter.blChildrenPiaoList = true;

		mAnswerListAdapter.setThumbnailCallback(callback);
		mListView.setAdapter(mAnswerListAdapter);
		mListView.setOnItemClickListener(mAnswerListAdapter);
		mListView.setOnScrollListener(mAnswerListAdapter);
		
		progress = (MyProgress) layoutHead.findViewById(R.id.progress);
		progress.setBitmapRes(R.drawable.voice_tag);
		progress.setSecondText("点击播放");
		// Works as a toggle. A live player means playback is on, so it is stopped. Otherwise
		// download or play starts and the widget switches to its "playing, tap to stop" text.
		progress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mediaPlayer != null){
					stopPlay();
				} else {
					dialogUtil.showProgressDialog();
					playRecord();
					progress.setSecondTextColor(Color.rgb(38, 127, 157));
					progress.setFirstText(null);
					progress.setSecondText("播放中，点击停止");
				}
			}
		});
		btnBack.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnFav.setOnClickListener(this);
		btnReply.setOnClickListener(this);
		btnDislike.setOnClickListener(this);
		userHead.setOnClickListener(this);
		layoutParent.setOnClickListener(this);
		tvNickName.setOnClickListener(this);
		tvCircleName.setOnClickListener(this);
		piaotu.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
	}

	// 事件触发
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			i = new Intent(this,UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP goes back to the existing top frame and passes the current
			// tab index, instead of stacking a new frame.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(i);
			break;
		case R.id.tv_circle_name://打开圈子详情
			Intent intent = new Intent(this, UI_CircleDetail.class);
			intent.putExtra("circlename", detail.current.circle);
			startActivity(intent);
			break;
		case R.id.btn_forward:
			MobclickAgent.onEvent(this, "分享");
			showShareLayout();
			break;
		case R.id.btn_fav:
			// The button stays disabled until the action-3 result or failure re-enables it, which
			// blocks duplicate favourite requests.
			btnFav.setClickable(false);
			dialogUtil.showProgressDialog();
			MobclickAgent.onEvent(this, "收藏");
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(currentPiao.pid,
					3, this,client);
			break;
		case R.id.btn_reply:
			Intent in = new Intent(this, UI_Reply.class);

			Bundle bu = new Bundle();
			bu.putSerializable("PiaoXin", currentPiao);
			in.putExtras(bu);
			// On RESULT_OK, onActivityResult increments the reply count locally and reloads the
			// first page of children.
			startActivityForResult(in, UI_Reply.REPLY);

			break;
		case R.id.btn_dislike:
			MobclickAgent.onEvent(this, "屏蔽");
			addDislike();
			break;
		case R.id.btn_location:
			Intent i2 = new Intent(this, MapPiaoXinPositionActivity.class);
			// point is set by fillCurrentPiao, so this needs the current message to have been
			// filled.
			i2.putExtra("latitudeE6", point.latitudeE6);
			i2.putExtra("longitudeE6", point.longitudeE6);
			if (currentPiao.mapType != null) {
				i2.putExtra("mapType", currentPiao.mapType);
			}
			startActivity(i2);
			break;

		case R.id.iv_pic:
			photoPreview();
			break;
		case R.id.btn_more:
			getMoreChildren();
			break;

		case R.id.layout_parent:
			// 父飘详情
			Intent intentDetail = new Intent(this,UI_PiaomsgDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("currentPiaoxin",detail.parent);
			intentDetail.putExtras(bundle);
			startActivity(intentDetail);
			
			break;

		case R.id.tv_nick_name:
		case R.id.iv_head:
			//飘主主页
			Intent intentHome = new Intent(this,UI_UserHomePage.class);
			intentHome.putExtra("USER_ID", currentPiao.authorUID);
			startActivity(intentHome);
			break;
		case R.id.btn_talk_history:
			//层状浏览
			Intent intentLayers = new Intent(this,UI_MutiLayerPiao.class);
			Bundle bundleLayers = new Bundle();
			bundleLayers.putSerializable("currentPiaoxin",detail.current);
			intentLayers.putExtras(bundleLayers);
			startActivity(intentLayers);
			break;
		case R.id.btn_voice :
			
			playRecord();

		default:
			break;
		}
	}
	/**
	 * Off Wi-Fi with bandwidthMode 1, the user must confirm before the full-size image opens. In
	 * every other case UI_PiaotuPreview opens at once with the big image URL.
	 */
	private void photoPreview(){
			if (!Utils.connectWifi()){
				if(PiaoaoApplication.personalSetting.bandwidthMode == 1){
					new AlertDialog.Builder(UI_PiaomsgDetail.this)
					.setMessage(R.string.view_big_photo_alert)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
										Intent intent = new Intent();
										Bundle b = new Bundle();
										intent.setClass(UI_PiaomsgDetail.this, UI_PiaotuPreview.class);
										b.putString("Url",
												detail.current.getBigImageUrl());
										intent.putExtras(b);
										startActivity(intent);
								}
							}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
				} else {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					intent.setClass(UI_PiaomsgDetail.this, UI_PiaotuPreview.class);
					b.putString("Url",
							detail.current.getBigImageUrl());
					intent.putExtras(b);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				intent.setClass(UI_PiaomsgDetail.this, UI_PiaotuPreview.class);
				b.putString("Url",
						detail.current.getBigImageUrl());
				intent.putExtras(b);
				startActivity(intent);
			}
	}
	private void addDislike() {
		// If the current user wrote the message, wrote its parent or manages its circle, they are
		// offered pick-off (action -1). Anyone else gets the ReportView, whose choice comes back
		// through callback(int).
		if (detail.current != null) {
			Long uid = detail.current.authorUID;//不能动
			// These -1 values stand in when the parent or the circle, or their ids, are unknown,
			// so the comparisons below have a non-null Long to call equals on.
			Long fatherUid = -1L;
			Long circleManagerId = -1L;
			if (detail.parent!=null&&detail.parent.authorUID!=null) {
				fatherUid = detail.parent.authorUID;
			}
			if (detail.circle!=null&&detail.circle.managerID!=null) {
				circleManagerId = detail.circle.managerID;
			}
			if (uid.equals(PiaoaoApplication.getInstance().getUserId_2()) || fatherUid.equals(PiaoaoApplication.getInstance().getUserId_2()) || circleManagerId.equals(PiaoaoApplication.getInstance().getUserId_2())) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.warmly_notify)
				.setMessage(R.string.sure_to_pickoff)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialogUtil.showProgressDialog();
						HttpClient client = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(currentPiao.pid,
								-1, UI_PiaomsgDetail.this,client);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						btnDislike.setClickable(true);
					}
				}).create().show();
			} else {
				ReportView view = new ReportView(this);
				view.setCallback(this);
				dialogUtil.create(this, view);
				dialogUtil.showDialog();
			}
		}
	}

	/**
	 * Item 0 recommends (action 4). Item 1 opens the SMS composer with the text plus a suffix.
	 * Item 2 shares through SNS binding 5 if it is bound (action 5); otherwise it fetches OAuth
	 * request info, whose result opens the binding web page as request 25.
	 */
	private void showShareLayout() {
		new AlertDialog.Builder(UI_PiaomsgDetail.this).setTitle(R.string.shared).setItems(
				R.array.share_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0://推荐
							HttpClient client = new HttpClient(GlobalField.END_POINT);
							PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(detail.current.pid,
									4, UI_PiaomsgDetail.this,client);

							break;
						case 1://短信分享
							if (currentPiao != null
									&& currentPiao.content != null) {
								Uri uri = Uri.parse("smsto:");  //无号码，调用发送短信的短信程序界面
								Intent it = new Intent(Intent.ACTION_SENDTO, uri);
								StringBuilder sb = new StringBuilder(currentPiao.retrieveTextContent());
								sb.append("-来自飘信：3g.letterapp.example");
								it.putExtra("sms_body", sb.toString());
								startActivity(it);
							}
							break;
						case 2:// 新浪微博
							if (PiaoaoPreferenceManager.getInstance().hasBindSns(5)) {
										if (currentPiao != null
												&& currentPiao.content != null) {
											dialogUtil.showProgressDialog();
											HttpClient client0 = new HttpClient(GlobalField.END_POINT);
											PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(currentPiao.pid,
													5, UI_PiaomsgDetail.this,client0);
										}
							} else {
								new AlertDialog.Builder(UI_PiaomsgDetail.this)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle(R.string.warmly_notify)
										.setMessage("您还没有绑定新浪微博，前去绑定？")
										.setPositiveButton(R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,int which) {
																dialogUtil.showProgressDialog();
																HttpClient client = new HttpClient(GlobalField.END_POINT);
																PiaoaoApplication.getInstance().ls.getOAuthReqInfo(GlobalField.sessionID, 5, GlobalField.clientEnv, UI_PiaomsgDetail.this,client);
															}
														}).setNegativeButton(R.string.cancel,
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,int which) {
															}
														}).create().show();
							}
							break;
						}
					}
				}).create().show();
	}

	private void getMoreChildren() {
		// The "more" button is disabled and the progress dialog shown until the getChildrenPiao
		// result or failure re-enables and closes them.
		btnMore.setClickable(false);
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getChildrenPiao(currentPiao.pid, timeStamp, currentPage + 1, 30, this,client);
	}

	/**
	 * Shared by the generic and JSON-RPC failure overloads. Each case undoes what its request
	 * started, such as the progress dialog or a disabled button.
	 */
	private void postInvokeException(LogicHttpTask invocation) {
		switch (invocation.id) {
		case InvocationIds.getOnePiaoXin:
			dialogUtil.closeProgressDialog();
			Toast.makeText(this,getResources().getString(R.string.get_one_piaoxin_failed), Toast.LENGTH_SHORT).show();
			// Without the current piao there is nothing to show, so the page closes.
			if (detail.current == null) {
				finish();
			}
			break;
		case InvocationIds.getChildrenPiao:
			dialogUtil.closeProgressDialog();
			btnMore.setClickable(true);
			Toast.makeText(
					this,getResources().getString(R.string.get_children_piao_failed),
					Toast.LENGTH_SHORT).show();
			break;
		case InvocationIds.changeUserPiaoRelation:
			dialogUtil.closeProgressDialog();
			// args[2] holds the relation action code. Action 4 (recommend) has no branch, so its
			// failure shows nothing.
			Integer action = (Integer) invocation.args[2];

			switch (action) {
			case -1:// 摘除
				btnDislike.setClickable(true);
				Toast.makeText(this,getResources().getString(R.string.pick_off_piao_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:// 屏蔽
				btnDislike.setClickable(true);
				Toast.makeText(this,getResources().getString(R.string.moveToDislikeFailed),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 收藏
				btnFav.setClickable(true);
				Toast.makeText(this,getResources().getString(R.string.addToFavorFailed),
						Toast.LENGTH_SHORT).show();
				break;
			case 5:// 分享
				Toast.makeText(this, getResources().getString(R.string.share_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		case InvocationIds.getOAuthReqInfo:
			dialogUtil.closeProgressDialog();
			return;
		case InvocationIds.getPiaoaoSnsTokens:
			// A failed token request still goes on to the share request, the same as a successful
			// one.
			snsShare();
			return;
		}
	}
	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postInvokeException(invocation);
	}
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postInvokeException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		// Same dispatch as postInvokeException, but messages go through ErrorHandler with the
		// server's error code. It also covers getCircleInfo, which opens the map without circle
		// bounds, and failed reports.
		switch (invocation.id) {
		case InvocationIds.getOnePiaoXin:
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_one_piaoxin_failed),
					e.getCode());
			if (detail.current == null) {
				finish();
			}
			break;
		case InvocationIds.getChildrenPiao:
			dialogUtil.closeProgressDialog();
			btnMore.setClickable(true);
			ErrorHandler.show(getResources().getString(R.string.get_children_piao_failed),
					e.getCode());
			break;
		case InvocationIds.changeUserPiaoRelation:
			dialogUtil.closeProgressDialog();
			Integer action = (Integer) invocation.args[2];
			
			
			switch (action) {
			case -1:// 摘除
				btnDislike.setClickable(true);
				ErrorHandler.show(getResources().getString(R.string.pick_off_piao_fail),e.getCode());
				break;
			case 2:// 屏蔽
				btnDislike.setClickable(true);
				ErrorHandler.show(getResources().getString(R.string.moveToDislikeFailed),e.getCode());
				break;
			case 3:// 收藏
				btnFav.setClickable(true);
				ErrorHandler.show(getResources().getString(R.string.addToFavorFailed),e.getCode());
				break;
			case 5:// 分享
				ErrorHandler.show(getResources().getString(R.string.share_fail),e.getCode());
				break;
			}
			break;
		case InvocationIds.getCircleInfo:
			Intent intent = new Intent(this,MapPiaoXinPositionActivity.class);
			intent.putExtra("latitudeE6", point.latitudeE6);
			intent.putExtra("longitudeE6", point.longitudeE6);
			startActivity(intent);
			return;
		case InvocationIds.getOAuthReqInfo:
			dialogUtil.closeProgressDialog();
			return;
		case InvocationIds.suspectPiaoMessage:
			Toast.makeText(this, R.string.submit_fail, Toast.LENGTH_SHORT).show();
			return;
		case InvocationIds.getPiaoaoSnsTokens:
			snsShare();
			return;
		}		
	}
	private void snsShare() {
		// Shares the current message, action 5. Its outcome returns to the changeUserPiaoRelation
		// branches.
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(detail.current.pid,
				5, this,client);
	}

	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		case InvocationIds.getOnePiaoXin:
			PiaoXin parent = (PiaoXin) retval;
			// Tells the two fetches apart by id. If the page shows pid 100 whose parent is 80, a
			// response with pid 100 fills the page, while pid 80 fills only the parent block.
			if (currentPID == parent.pid) {
				currentPiao = parent;
				if (currentPiao != null) {
					detail.current = currentPiao;
					fillCurrentPiao();
					refreshUI();
				}
			} else{
				detail.parent = parent;
				fillParentPiao();
			}
			break;
		case InvocationIds.getChildrenPiao:
			dialogUtil.closeProgressDialog();
			btnMore.setClickable(true);
			PiaoXinPage page = (PiaoXinPage) retval;
			// The footer is removed first because fillChildrenPiao adds it back, which keeps it
			// from being added twice. If the page is null, the footer stays removed.
			mListView.removeFooterView(layoutMore);
			if(page != null){
				detail.children = page.items;
				fillChildrenPiao();
				currentPage = page.currentPage;
				timeStamp = page.timeStamp;
			}
			// A page with fewer than 30 items is treated as the last page, so the "more" footer is
			// taken away again.
			if (page != null && page.items.length < 30) {
				mListView.removeFooterView(layoutMore);
			}
			break;
		case InvocationIds.changeUserPiaoRelation:
			dialogUtil.closeProgressDialog();

			// args[1] is the message id and args[2] the action code, matching the order used by
			// the changeUserPiaoRelation calls.
			Long pid0 = (Long) invocation.args[1];
			Integer action = (Integer) invocation.args[2];
			
			
			switch (action) {
			case -1:// 摘除
				btnDislike.setClickable(true);
				Toast.makeText(this.getBaseContext(),R.string.pick_off_piao_success, Toast.LENGTH_SHORT).show();//别动
				Intent in2 = new Intent();
				in2.putExtra("PID", pid0);
				// Returns the removed message's id to the caller with RESULT_OK and closes this
				// page. The dislike case below does the same.
				setResult(RESULT_OK, in2);
				finish();
				
				break;
			case 2:// 屏蔽
				btnDislike.setClickable(true);
				Toast.makeText(this.getBaseContext(),R.string.moveToDislike, Toast.LENGTH_SHORT).show();//别动
				Intent in1 = new Intent();
				in1.putExtra("PID", pid0);
				setResult(RESULT_OK, in1);
				finish();
				break;
				
			case 3:// 收藏
				btnFav.setClickable(true);
				Toast.makeText(this.getBaseContext(),R.string.addToFavor,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:// 推荐
					Toast.makeText(this, R.string.recommend_ok, Toast.LENGTH_SHORT).show();
				break;
			case 5:// 分享
				Toast.makeText(this,  R.string.share_success, Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		case InvocationIds.getOAuthReqInfo:

			dialogUtil.closeProgressDialog();
			OAuthReqInfo info = (OAuthReqInfo) retval;
			// The token is kept for the later getPiaoaoSnsTokens call. The authorize URL opens in
			// WebActivity as request 25.
			piaoaoToken = info.piaoaoToken;
			Intent i = new Intent(this,WebActivity.class);
			i.putExtra("url", info.authorizeUrl);
			i.putExtra("flag", false);
			startActivityForResult(i, 25);
			break;
		case InvocationIds.getCircleInfo:
			GetCircleInfoResult getCircleInfoResult = (GetCircleInfoResult) retval;
			Rectangle mOutRect = getCircleInfoResult.getPiaoCircle().getOutRect();
			Point mCenter = getCircleInfoResult.getPiaoCircle().getCenter();
			
			Intent intent = new Intent(this,MapPiaoXinPositionActivity.class);
			intent.putExtra("latitudeE6", point.latitudeE6);
			intent.putExtra("longitudeE6", point.longitudeE6);
			
			
			// Circle bounds and centre are passed only when both the outer rectangle and the
			// centre exist; otherwise the map is told not to draw the circle.
			if(mOutRect != null&&mCenter != null){
				intent.putExtra("minLatitudeE6", mOutRect.minLatitudeE6);
				intent.putExtra("minLongitudeE6", mOutRect.minLongitudeE6);
				intent.putExtra("maxLatitudeE6", mOutRect.maxLatitudeE6);
				intent.putExtra("maxLongitudeE6", mOutRect.maxLongitudeE6);
				intent.putExtra("circleCenterLatitudeE6", mCenter.latitudeE6);
				intent.putExtra("circleCenterLongitudeE6", mCenter.longitudeE6);
				intent.putExtra("shouldShowCircle", true);
			}else{
				intent.putExtra("shouldShowCircle", false);
			}
			startActivity(intent);
			break;
		case InvocationIds.suspectPiaoMessage:
			Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show();
			
			// A successful report returns the reported id with RESULT_OK and closes the page, the
			// same as pick-off.
			Long pid1 = (Long) invocation.args[1];
			Intent in2 = new Intent();
			in2.putExtra("PID", pid1);
			setResult(RESULT_OK, in2);
			finish();
			break;
		case InvocationIds.getPiaoaoSnsTokens:
			snsShare();
			break;
		case InvocationIds.getUserInfo:
			detail.author = (UserInfo)retval;
			fillCurrentAuthor();
			break;
		}
	}
	/**
	 * Sets the adapter's key to the author's uid and loads the avatar into the head view. Nothing
	 * happens if the author fetch returned null.
	 */
	private void fillCurrentAuthor() {
		if (detail.author!=null) {
			mAnswerListAdapter.mKey = detail.author.uid.toString();
			userHead.setUrl(new ImageBean(ImageType.USER_HEAD,detail.author.uid,
					detail.author.userInfoSimple.avatarURL, true));
		}
	}
	private void fillChildrenPiao() {
		// A pending refresh clears the list once and resets the flag. Later pages then append,
		// skipping children already present.
		if (blRefresh) {
			blRefresh = !blRefresh;
			mPiaoMsgList.clear();
		}

		for (PiaoXin p : detail.children) {
				if (!mPiaoMsgList.contains(p)) {
					mPiaoMsgList.add(p);
				}
		}
		mAnswerListAdapter.setData(mPiaoMsgList);
		mAnswerListAdapter.notifyDataSetChanged();
		// Re-adds the "more" footer that onRefresh removed just before this call.
		mListView.addFooterView(layoutMore);
	}
	private Point point;
	private void fillCurrentPiao(){
		tvNickName.setText(detail.current.authorNickName);
		
		// Also stores the message position in the point field, which the location button and
		// circle map intents read later.
		point = detail.current.getPosition();
		Point myLocation = PiaoaoApplication.getInstance().getPosition();
		// Falls back to the static myPosition when the application has no current position.
		if (myLocation == null) {
			myLocation = PiaoaoApplication.myPosition;
		}
		int distance = Geo.GetDistance(myLocation, point);
		// A stored address text is reused only if it was resolved in the same locale as the
		// device's current one. Otherwise it is fetched again.
		if (currentPiao.posText != null 
				&& currentPiao.posText.trim().length() > 0
				&& getResources().getConfiguration().locale.toString().equals(currentPiao.locale)) {
			tvLocationDis.setText(getResources().getString(
					R.string.publish_location, currentPiao.posText));
		} else {
			String address = "";
			// The lookup runs on an executor, so address is still "" here and the distance text is
			// shown first. For example, a distance of 2500 gives 2500 / 1000 = 2 kilometers
			// through integer division. A successful lookup later replaces the text through
			// mHandler message 3.
			ExecutorCenter.execute(pointToPositionTask);
			if (address.equals("")) {
				StringBuilder sb = new StringBuilder(getResources().getString(R.string.distance_for_news)); 
				sb.append(distance / 1000);
				sb.append(" ")
						.append(getResources().getString(R.string.kilometers));
				address = sb.toString();
			}
			tvLocationDis.setText(getResources().getString(
					R.string.publish_location, address));
		}
		if (detail.current.hasAudio != null && detail.current.hasAudio) {
			progress.setVisibility(View.VISIBLE);
			progress.setFirstText(detail.current.audioInfo);
			progress.setProgress(0);
		} else {
			progress.setVisibility(View.GONE);
		}
		SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd HH:mm");
		String strTime = formatter.format(new Date(detail.current.getPublishDate()));
		tvPublishTime.setText(strTime);
		replyNum.setText("" + detail.current.replies.intValue());
		if(detail.current.circle != null&&!detail.current.circle.equals("")){
			tvCircleName.setText(detail.current.circle);
			tvCircleName.setVisibility(View.VISIBLE);
		}else{
			tvCircleName.setVisibility(View.GONE);
		}
		
		String contentString = detail.current.retrieveTextContent();
		tvContent.setText(Utils.parsePiaoxinContent(contentString));
		tvContent.setAutoLinkMask(Linkify.ALL);

		// 请求瓢图
		boolean blContainImage = detail.current.containsImage();

		// A picked-off message shows no image, even if it contains one.
		if (blContainImage && !detail.current.hasPickoff()) {
			mAnswerListAdapter.thumbnail = detail.current.retrieveThumbImageUrl();

			piaotu.setVisibility(View.VISIBLE);

			piaotu.setUrl(new ImageBean(ImageType.PHOTO_ON_PIAO_DETAIL,
					detail.current.pid,
					detail.current.retrieveThumbImageUrl(), true));
		} else {
			piaotu.setVisibility(View.GONE);
		}
		String positionDisc;
		// Upper bounds are exclusive. A score of -20 gives horizon, 20 gives troposphere, 499
		// gives mesosphere, and 2000 or more gives deep space.
		if (currentPiao.getScore() < -20) {
			positionDisc = getResources().getString(R.string.buried);
		} else if (currentPiao.getScore() < 20) {
			positionDisc = getResources().getString(R.string.horizon);
		} else if (currentPiao.getScore() < 50) {
			positionDisc = getResources().getString(R.string.troposphere);
		} else if (currentPiao.getScore() < 100) {
			positionDisc = getResources().getString(R.string.stratosphere);
		} else if (currentPiao.getScore() < 500) {
			positionDisc = getResources().getString(R.string.mesosphere);
		} else if (currentPiao.getScore() < 2000) {
			positionDisc = getResources().getString(R.string.exosphere);
		} else {
			positionDisc = getResources().getString(R.string.deepSpace);
		}
		tvScore.setText(positionDisc);
	}
	Runnable pointToPositionTask = new Runnable() {
		@Override
		public void run() {
			// Positions are stored as degrees times 1e6, so 39900000 becomes 39.9 before the
			// lookup.
			String url = AsyncTaskFactory.getGpsToLocationURL(currentPiao.position.latitudeE6
					/ 1e6, currentPiao.position.longitudeE6 / 1e6);
			String adress = GpsUtil.gpsToLocation(new String[] {
					url, currentPiao.position.latitudeE6 / 1e6 + "",
					currentPiao.position.longitudeE6 / 1e6 + "" });
			if (adress == null || "".equals(adress)) {
				// A null or empty address sends what 4, which the handler's default branch
				// ignores, so the distance text stays.
				mHandler.sendEmptyMessage(4);
				return;
			}
			Message msg = new Message();
			msg.what = 3;
			msg.obj = adress;
			// arg1 and arg2 carry whole degrees with the fraction dropped; handleMessage only
			// reads obj.
			msg.arg1 = (int) (currentPiao.position.latitudeE6 / 1e6);
			msg.arg2 = (int) (currentPiao.position.longitudeE6 / 1e6);
			mHandler.sendMessage(msg);
		}
	};
	Handler mHandler = new Handler() {
		// Created with the activity on the UI thread, so messages are handled there and can update
		// views. Case 3 also caches the address and its locale on currentPiao for
		// fillCurrentPiao's locale check.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3://地址转 地点
				currentPiao.posText = (String)msg.obj;
				currentPiao.locale = getResources().getConfiguration().locale.toString();
				tvLocationDis.setText(getResources().getString(
						R.string.publish_location, currentPiao.posText));
				break;
			default:
				break;
			}
		}
	};//end listen
//加载子飘信，回复后的刷新功能
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful reply, the count is bumped locally. The first page is then requested
		// with a null timeStamp, and blRefresh makes it replace the list.
		if (resultCode == RESULT_OK && requestCode == UI_Reply.REPLY) {
			blRefresh = true;
			currentPiao.replies = currentPiao.replies + 1;
			replyNum.setText(""+ currentPiao.replies.intValue());
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getChildrenPiao(currentPiao.getPid(), null, 0, 30, this,client);
		}
		// A result for request code 0 carries the PID of a removed child. The count goes down by
		// one and the first child with that id leaves the list. With the -1 default, the list is
		// unchanged unless some pid equals -1.
		if (resultCode == RESULT_OK && requestCode == 0) {
			currentPiao.replies = currentPiao.replies - 1;
			replyNum.setText(""+ currentPiao.replies.intValue());
			Iterator<PiaoXin> ite0 = mPiaoMsgList.iterator();
			Long pid0 = data.getLongExtra("PID", -1L);
			while (ite0.hasNext()) {
				PiaoXin onePiao = ite0.next();
				if (onePiao.getPid().equals(pid0)) {
					ite0.remove();
					break;
				}
			}
			mAnswerListAdapter.setData(mPiaoMsgList);
			mAnswerListAdapter.notifyDataSetChanged();
		}
		if(resultCode == RESULT_OK && requestCode == 25){
			// "-916" means the account is already bound. "200" opens the recommend dialog, whose
			// buttons go on to request SNS tokens.
			String responseCode = data.getStringExtra("response");
			if("-916".equals(responseCode)){
				Toast.makeText(this, "绑定微博失败，此帐号已经绑定", Toast.LENGTH_SHORT).show();
			} else if("200".equals(responseCode)) {
				weiboRecommendDialog.show();
			}
		}
	}
	private void fillParentPiao() {
		// A null parent hides both the parent block and the history button.
		if ( detail.parent == null) {
			layoutParent.setVisibility(View.GONE);
			btnHistory.setVisibility(View.GONE);
		} else {
			layoutParent.setVisibility(View.VISIBLE);
			btnHistory.setVisibility(View.VISIBLE);
			tvParent.setText(Utils.parsePiaoxinContent(detail.parent.retrieveTextContent()));
		}
	}

	public void callback(int type) {
		// The report dialog is closed for every choice. Type 0 does nothing more, 64 opens a
		// second view for free text, and any other type is reported at once with empty text.
		dialogUtil.closeDialog();
		if (type != 0) {
			// 64：其他原因，需要再输入内容
			if(type == 64){
				ReportSecView secView = new ReportSecView(this);
				secView.setCallback(this);
				dialogUtil.create(this, secView);
				dialogUtil.showDialog();
			} else {
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.suspectPiaoMessage(currentPID, currentPiao.authorUID, type, "", this,client);
			}
		}
	}
	public void callback(String num, boolean isSure) {
		// Blank text keeps the dialog open and shows a toast. Non-blank text is reported as type
		// 64, and cancelling only closes the dialog.
		if (isSure) {
			if (num == null || num.trim().length() <= 0) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
			} else {
				dialogUtil.closeDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.suspectPiaoMessage(currentPID, currentPiao.authorUID, 
						64, num, this,client);
			}
		} else {
			dialogUtil.closeDialog();
		}
	}
	/**
	 * 播放录音飘信的后台任务
	 */
	private class PlayMusicTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			while (true) {
				int progress;
				synchronized (UI_PiaomsgDetail.this) {
					// stopPlay and initProgressState set mediaPlayer to null under the same lock,
					// which ends this loop.
					if (mediaPlayer == null) {
						break;
					}
					int position = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
					// Percentage of the clip played. For example, 15000 ms of 60000 ms gives 25.
					progress = (int) ((position / (float) duration) * 100);
				}
				// Published outside the lock, so the UI thread's lock holders are not kept waiting
				// while the update is delivered.
				publishProgress(progress);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// This is the MyProgress field; the int local of the same name exists only inside
			// doInBackground.
			progress.setProgress(values[0]);
		}
		
		@Override
		protected void onCancelled() {
			// Runs on the UI thread after cancel and restores the idle look, the same as
			// initProgressState minus the release.
			progress.setSecondTextColor(Color.rgb(52, 194, 240));
			progress.setFirstText(detail.current.audioInfo);
			progress.setSecondText("点击播放");
			progress.setProgress(0);
			progress.invalidate();
		}
	}
}
