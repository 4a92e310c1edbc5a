/*
 * Shows one news message (a PiaoXin) with a header and a paged list of replies, and runs the
 * share, favourite, reply, report and map actions on it. The message comes either as the
 * serialized "currentPiaoxin" extra or is fetched by the "currentPID" extra. Once it is known,
 * fillCurrentPiao fills the header and refreshUI() asks for the first page of replies. Every
 * server call goes through PiaoaoApplication's ls with this activity as the callback, and
 * onRefresh and the onException overloads dispatch on the invocation id, so a new request type
 * needs a case in each of them. pointToPositionTask runs on ExecutorCenter and sends its address
 * back through mHandler.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONRpcException;

/**
 * display the detail information of piaoxin
 */
public class UI_DaheNewsDetail extends MelriRelActivity implements IFActivityCallback, View.OnClickListener,
		ReportView.ReportCallback {

	/**
	 * Event name passed to MobclickAgent.onEvent when the screen is created.
	 */
	private static final String VIEW_TAG = "飘信详情页面";
	
	/**
	 * Id of the message this screen shows, or -1 while unknown; onRefresh compares fetched
	 * messages against it to tell the main message from its parent.
	 */
	private long currentPID;
	/**
	 * The message being shown; it is set before fillCurrentPiao, refreshUI() and most click
	 * actions read it.
	 */
	private PiaoXin currentPiao;

	/**
	 * Groups what is known about the shown message: the message, its parent, the last page of
	 * replies, its circle, author and relation; only some of these fields are filled on this
	 * screen.
	 */
	class PiaoXinDetail {
		public PiaoXin current;
		public PiaoXin parent;
		public PiaoXin[] children;
		public PiaoCircle circle;
		public UserInfo author;
		public Integer relation;
	}

	private PiaoXinDetail detail = new PiaoXinDetail();

	/**
	 * Page index of the last reply page received; getMoreChildren asks for this value plus one.
	 */
	private int currentPage = 0;// current page for children
	/**
	 * Server timestamp sent back with each reply page and passed with the next page request; null
	 * asks for a fresh listing.
	 */
	private Long timeStamp = null;// current timestamp for children
	/**
	 * Accumulated replies shown by the list adapter; fillChildrenPiao appends each page to it and
	 * onActivityResult removes deleted entries.
	 */
	private ArrayList<PiaoXin> mPiaoMsgList = new ArrayList<PiaoXin>();

	private static String NEW_BROADCAST = "com.piaoao.PIAO_MSG_BROADCAST";

	private PiaoMsgListAdapter mAnswerListAdapter;

	/**
	 * Thumbnail callback for reply rows; it only redraws the list once an image has loaded.
	 */
	private AsyncTaskFactory.IResultCallback callback;
	/**
	 * Callback that shows the header picture on success and a toast when no image bytes came back.
	 */
	private AsyncTaskFactory.IResultCallback callbackThumbnail;

	private TextView tvPublishTime; // 飘信发布时间
	private TextView tvLocationDis; // 飘信发布位置点距用户的距离
	private TextView tvContent; // 飘信内容
	private TextView replyNum; // 飘信回复数量
	private ImageView ivChatu; // 飘信中包含的插图
	private RelativeLayout layoutChatu; // 飘信中包含的插图的容器
	/**
	 * Footer row holding the "more replies" button; it is removed and added again around each
	 * reply page so it stays only after a full page.
	 */
	private RelativeLayout layoutMore; // 点击更多回复条的容器
	Button btnMore; // 点击更多回复按钮

	private TextView btnForward; // 转发（分享）飘信
	private TextView btnFav; // 添加到收藏
	private TextView btnReply; // 添加回复
	private TextView btnDislike; // 举报（屏蔽）
	private TextView btnLocation; // 查看发布位置

	private TextView tvSubject; // 飘信的标题subject
	private AsyncImageView piaotu; // 飘图

	/**
	 * Set after a successful reply so the next reply page replaces the list instead of being
	 * appended to it.
	 */
	private boolean blRefresh = false; // whether to refresh(refresh when reply)
	private ImageView btnBack; // 顶部返回按钮
	private ImageView btnHome; // 顶部首页按钮

	private ListView mListView;
	
	/**
	 * Runs off the UI thread: turns the message position into an address and posts it to mHandler
	 * as what 3. Coordinates are stored as degrees times one million, so latitudeE6 34757000
	 * becomes 34.757. arg1 and arg2 carry the degrees truncated to int.
	 */
	Runnable pointToPositionTask=new Runnable()
	{
		public void run()
		{
			String addr = GpsUtil.gpsToLocation(new String[] {
					AsyncTaskFactory.getGpsToLocationURL(currentPiao.position.latitudeE6 / 1e6,
							currentPiao.position.longitudeE6 / 1e6),
					currentPiao.position.latitudeE6 / 1e6 + "", currentPiao.position.longitudeE6 / 1e6 + "" });
			
			if (addr != null && !"".equals(addr)) {
				Message msg=new Message();
				msg.what=3;
				msg.obj=addr;
				msg.arg1=(int)(currentPiao.position.latitudeE6 / 1e6);
				msg.arg2=(int)(currentPiao.position.longitudeE6 / 1e6);
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(4);
			}
		}
	};
	
	/**
	 * Receives results from pointToPositionTask on the UI thread, because the location view may
	 * only be updated there.
	 */
	Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{	
			
			// Caches the address on the message together with the current locale string, so
			// fillCurrentPiao can reuse it without another lookup while the locale is unchanged.
			case 3:
				currentPiao.posText = (String)msg.obj;
				currentPiao.locale = getResources().getConfiguration().locale.toString();
				tvLocationDis.setText(getResources().getString(R.string.publish_location, currentPiao.posText));
				break;
			}
			
		}
	};
	

	/**
	 * Order matters: initView must run before initData, because initData and the callbacks it
	 * starts write into the views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dahe_news_detail);
		initView();
		initData();
		// A non-zero "pushTag" means the screen was opened from a push notification, so that
		// notification is cleared.
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		if (pushTag != 0) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(GlobalField.PUSH_NOTI_CODE);
		}

		// GlobalField.toReportStrs is a shared list created on first use; each "clickHandle" extra
		// is added to it.
		if (GlobalField.toReportStrs == null)
			GlobalField.toReportStrs = new ArrayList<String>();

		String toReport = getIntent().getStringExtra("clickHandle");
		if (toReport != null)
			GlobalField.toReportStrs.add(toReport);
		MobclickAgent.onEvent(this, VIEW_TAG);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (detail.current==null)
		{
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Prepares the progress dialog and then loads the message one of two ways. With a "currentPID"
	 * extra it fetches the message from the server, and onRefresh continues from there. Otherwise
	 * it takes the serialized message from the extras and fills the screen at once. If neither is
	 * present the screen stays empty.
	 */
	private void initData() {
		
		callbackThumbnail = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					piaotu.setVisibility(View.VISIBLE);
					piaotu.setImageBitmap(result._byteBuffer);
				} else
					Toast.makeText(UI_DaheNewsDetail.this, R.string.get_pic_filal_ioexp, Toast.LENGTH_SHORT).show();
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(NEW_BROADCAST);
		
		// dialogUtil must exist before any request below, because every callback opens or closes
		// its progress dialog.
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		
		currentPID=getIntent().getLongExtra("currentPID", -1);
		
		if(currentPID!=-1)
		{
			// This progress dialog stays open through the detail reply (id 21). It is closed when
			// the detail request fails or when the replies page (id 22) arrives or fails, because a
			// successful detail result chains straight into the replies request.
			dialogUtil.showProgressDialog();
			HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getOnePiaoXin(currentPID, this, httpClient);
		}
		else if (getIntent().getExtras() != null) {
			// 从intent中获取飘信
			currentPiao = (PiaoXin) getIntent().getExtras().get("currentPiaoxin");
			// Without a usable extra nothing is filled and no replies are requested.
			if (currentPiao == null)
				return;
			currentPID = currentPiao.pid;
			detail.current = currentPiao;
			fillCurrentPiao();
			refreshUI();
		}
		

	}

	/**
	 * Reapplies the themed backgrounds, icons and text colours from the given Resources;
	 * layoutHead must already be inflated by initView.
	 */
	@Override
	protected void refreshUI(Resources r) {
		findViewById(R.id.layout_main).setBackgroundDrawable(r.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(r.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(r.getColor(R.color.title_color));
		btnBack.setImageDrawable(r.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(r.getDrawable(R.drawable.btn_home_selector));

		layoutHead.findViewById(R.id.layout_piao_content).setBackgroundDrawable(
				r.getDrawable(R.drawable.dahe_detail_bg));
		findViewById(R.id.layout_operation_panel).setBackgroundDrawable(r.getDrawable(R.drawable.operation_panel_bg));

		btnForward.setCompoundDrawablesWithIntrinsicBounds(null, r.getDrawable(R.drawable.btn_forward_selector), null,
				null);
		btnFav.setCompoundDrawablesWithIntrinsicBounds(null, r.getDrawable(R.drawable.btn_fav_selector), null, null);
		btnReply.setCompoundDrawablesWithIntrinsicBounds(null, r.getDrawable(R.drawable.btn_reply_selector), null, null);
		btnDislike.setCompoundDrawablesWithIntrinsicBounds(null, r.getDrawable(R.drawable.btn_dislike_selector), null,
				null);
		btnLocation.setCompoundDrawablesWithIntrinsicBounds(null, r.getDrawable(R.drawable.btn_location_selector), null,
				null);

		btnForward.setTextColor(r.getColor(R.color.piaomsg_detail_bottom_text_color));
		btnFav.setTextColor(r.getColor(R.color.piaomsg_detail_bottom_text_color));
		btnReply.setTextColor(r.getColor(R.color.piaomsg_detail_bottom_text_color));
		btnDislike.setTextColor(r.getColor(R.color.piaomsg_detail_bottom_text_color));
		btnLocation.setTextColor(r.getColor(R.color.piaomsg_detail_bottom_text_color));
	}

	/**
	 * Requests one reply page of up to 30 items for the current message, using the saved timeStamp
	 * and currentPage; on the first call these are null and 0. The result arrives in onRefresh
	 * under getChildrenPiao.
	 */
	private void refreshUI() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getChildrenPiao(currentPiao.getPid(), timeStamp, currentPage, 30, this,
				httpClient);
		
	}

	/**
	 * 微博授权成功后弹出的同步选项对话框
	 */
	private AlertDialog weiboRecommendDialog;
	/**
	 * Sync choices for the weibo dialog, one slot per check box: slot 0 holds 1 or 0, slot 1 holds
	 * 2 or 0, so OR-ing them gives a bit mask from 0 to 3.
	 */
	int[] snsAction = new int[] { 1, 2 };

	/**
	 * Builds, but does not show, the dialog offered after the weibo authorization page returns
	 * "200" in onActivityResult. Both buttons request the SNS tokens with piaoaoToken, which was
	 * saved from getOAuthReqInfo. The positive button sends the chosen sync mask and the negative
	 * button sends 0.
	 */
	private void createWeiboDialog() {
		weiboRecommendDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_more)
				.setTitle("您已成功登录飘信")
				.setMultiChoiceItems(R.array.weibo_recommend_items3, new boolean[] { true, true },
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {

								/* User clicked on a check box do some stuff */
								if (whichButton == 0)
									snsAction[0] = isChecked ? 1 : 0;
								if (whichButton == 1)
									snsAction[1] = isChecked ? 2 : 0;
							}
						})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 按选择的同步动作获取微博串连
						dialogUtil.showProgressDialog();
						// With both boxes checked the mask is 1 | 2 = 3; with only the second
						// checked it is 0 | 2 = 2.
						GlobalField.clientEnv.setSnsAction(snsAction[0] | snsAction[1]);
						HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.getPiaoaoSnsTokens(piaoaoToken, GlobalField.clientEnv,
								UI_DaheNewsDetail.this, httpClient);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 不同步任何动作
						dialogUtil.showProgressDialog();
						GlobalField.clientEnv.setSnsAction(0);
						HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.getPiaoaoSnsTokens(piaoaoToken, GlobalField.clientEnv,
								UI_DaheNewsDetail.this, httpClient);
					}
				}).create();
	}

	/**
	 * Looks up the views, builds the reply list and wires the click listeners. layoutHead is
	 * inflated separately and added as the list header, so the header views must be found through
	 * layoutHead and not through findViewById.
	 */
	private void initView() {
		createWeiboDialog();
		callback = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (mAnswerListAdapter != null && result._byteBuffer != null) {
					mAnswerListAdapter.notifyDataSetChanged();
				}
			}
		};
		layoutHead = (LinearLayout) View.inflate(this, R.layout.dahe_news_detail_head, null);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnForward = (TextView) findViewById(R.id.btn_forward);
		btnFav = (TextView) findViewById(R.id.btn_fav);
		btnReply = (TextView) findViewById(R.id.btn_reply);
		btnDislike = (TextView) findViewById(R.id.btn_dislike);
		btnHome = (ImageView) findViewById(R.id.btn_home);
		tvLocationDis = (TextView) layoutHead.findViewById(R.id.tv_location);
		btnLocation = (TextView) findViewById(R.id.btn_location);
		tvContent = (TextView) layoutHead.findViewById(R.id.tv_content);
		replyNum = (TextView) layoutHead.findViewById(R.id.tv_reply_num);
		tvPublishTime = (TextView) layoutHead.findViewById(R.id.tv_publish_time);
		tvSubject = (TextView) layoutHead.findViewById(R.id.tv_subject);
		piaotu = (AsyncImageView) layoutHead.findViewById(R.id.iv_pic);
		mListView = (ListView) findViewById(R.id.list);
		
		// The footer is inflated with the application context, not the activity.
		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);

		btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);

		// Header and footer are added before setAdapter; the header always stays in the list.
		mListView.addHeaderView(layoutHead);
		mListView.addFooterView(layoutMore);

		mListView.setCacheColorHint(0);
		mListView.setDivider(null);// 分隔线去掉
		mListView.setSelector(R.color.touming);

		mAnswerListAdapter = new PiaoMsgListAdapter(UI_DaheNewsDetail.this);
		// Tells the shared adapter that it is showing replies rather than a normal message list.
		mAnswerListAdapter.blChildrenPiaoList=true;

		mAnswerListAdapter.setThumbnailCallback(callback);
		mListView.setAdapter(mAnswerListAdapter);
		// The adapter also handles row clicks and scrolling for this list.
		mListView.setOnItemClickListener(mAnswerListAdapter);
		mListView.setOnScrollListener(mAnswerListAdapter);

		layoutChatu = (RelativeLayout) findViewById(R.id.layout_chatu);
		ivChatu = (ImageView) findViewById(R.id.iv_chatu);

		ivChatu.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnFav.setOnClickListener(this);
		btnReply.setOnClickListener(this);
		btnDislike.setOnClickListener(this);
		piaotu.setOnClickListener(this); // 飘图，也可以点击预览
		btnHome.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
	}

	/**
	 * Single click handler for the bottom bar, the header and the footer. Some cases, such as the
	 * circle name, parent layout, nickname, avatar and talk history, use ids that are not given
	 * listeners in initView.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			Intent intent = new Intent(this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing UI_TopFrame and drops the screens
			// above it, and "Index" reselects the tab that was active.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;
		case R.id.tv_circle_name:
			Intent iCircle = new Intent(this, UI_CircleDetail.class);
			iCircle.putExtra("circlename", detail.current.circle); 
			startActivity(iCircle);
			break;
		case R.id.btn_forward:
			MobclickAgent.onEvent(this, "分享");
			showShareLayout();// 呼出分享选项
			break;
		case R.id.btn_fav:
			// 添加至收藏夹
			btnFav.setClickable(false);// 设为不可点击
			dialogUtil.showProgressDialog();
			MobclickAgent.onEvent(this, "收藏");
			HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			// Action codes used with changeUserPiaoRelation here: -1 pick off, 3 favourite, 4
			// recommend, 5 share. The result handlers read the action back from the invocation.
			PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(currentPiao.pid, 3, this, httpClient);
			break;
		case R.id.btn_reply:
			// 回复
			Intent intent1 = new Intent(this, UI_Reply.class);
			Bundle extra = new Bundle();
			extra.putSerializable("PiaoXin", currentPiao);
			intent1.putExtras(extra);
			// The result comes back in onActivityResult under UI_Reply.REPLY and triggers a reload
			// of the replies.
			startActivityForResult(intent1, UI_Reply.REPLY);
			break;
		case R.id.btn_dislike:
			// 大河新闻不能屏蔽或举报
			MobclickAgent.onEvent(this, "屏蔽");
			Toast.makeText(this, "对不起，您不能对大河新闻进行屏蔽或举报操作", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_location:
			// 查看发布位置
			Intent iLocation = new Intent(UI_DaheNewsDetail.this, MapPiaoXinPositionActivity.class);
			// point is set in fillCurrentPiao, so this needs the message to be filled first.
			iLocation.putExtra("latitudeE6", point.latitudeE6);
			iLocation.putExtra("longitudeE6", point.longitudeE6);
			if(currentPiao.mapType!=null)
			{
				iLocation.putExtra("mapType", currentPiao.mapType);
			}
			startActivity(iLocation);
			break;
		case R.id.iv_pic:
		case R.id.iv_chatu:
			// 预览飘图(load BigImage)
			photoPreview();
			break;
		case R.id.btn_more:
			// 获取更多回复
			getMoreChildren();
			break;
		// Opens another instance of this screen for the parent message, which is passed in as the
		// serialized extra.
		case R.id.layout_parent:
			Intent intent2 = new Intent(this, UI_DaheNewsDetail.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("currentPiaoxin", detail.parent);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.tv_nick_name:
		case R.id.iv_head:
			Intent intent3 = new Intent(UI_DaheNewsDetail.this, UI_UserHomePage.class);
			intent3.putExtra("USER_ID", currentPiao.authorUID);
			startActivity(intent3);
			break;
		case R.id.btn_talk_history:
			Intent intent4 = new Intent(this, UI_MutiLayerPiao.class);
			Bundle b = new Bundle();
			b.putSerializable("currentPiaoxin", detail.current);
			intent4.putExtras(b);
			startActivity(intent4);
			break;
		}
	}

	/**
	 * Opens the full-size picture preview. On Wi-Fi it opens at once. On other networks with
	 * bandwidthMode 1 the user must confirm first, and with any other mode it opens without
	 * asking.
	 */
	private void photoPreview() {
		if (Utils.connectWifi()) {
			Intent it0 = new Intent();
			Bundle b0 = new Bundle();
			it0.setClass(UI_DaheNewsDetail.this, UI_PiaotuPreview.class);
			b0.putString("Url", detail.current.getBigImageUrl());
			it0.putExtras(b0);
			startActivity(it0);
		} else {
			if (PiaoaoApplication.personalSetting.bandwidthMode == 1) {
				new AlertDialog.Builder(this).setMessage(R.string.view_big_photo_alert).setPositiveButton(
						R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent();
								Bundle b = new Bundle();
								it.setClass(UI_DaheNewsDetail.this, UI_PiaotuPreview.class);
								b.putString("Url", detail.current.getBigImageUrl());
								it.putExtras(b);
								startActivity(it);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			} else {
				Intent it = new Intent();
				Bundle b = new Bundle();
				it.setClass(UI_DaheNewsDetail.this, UI_PiaotuPreview.class);
				b.putString("Url", detail.current.getBigImageUrl());
				it.putExtras(b);
				startActivity(it);
			}
		}
	}

	/**
	 * Picks between removing and reporting the current message. If the signed-in user is the
	 * author, the parent's author or the circle manager, a confirmation leads to
	 * changeUserPiaoRelation with action -1. Otherwise a ReportView is shown, and its choice comes
	 * back through callback(int).
	 */
	private void addDislike() {
		// 举报
		if (detail.current != null) {
			Long uid = detail.current.authorUID;
			// -1 stands in for a missing parent or circle, so those checks only match when the
			// data is present.
			Long fatherUid = -1l, circleManagerId = -1l;
			if (detail.parent != null && detail.parent.authorUID != null)
				fatherUid = detail.parent.authorUID;
			if (detail.circle != null && detail.circle.managerID != null)
				circleManagerId = detail.circle.managerID;
			if (uid.equals(PiaoaoApplication.getInstance().getUserId_2())
					|| fatherUid.equals(PiaoaoApplication.getInstance().getUserId_2())
					|| circleManagerId.equals(PiaoaoApplication.getInstance().getUserId_2())) {
				new AlertDialog.Builder(this).setTitle(R.string.warmly_notify).setMessage(R.string.sure_to_pickoff)
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// 通知服务器删除出飘相关信息
										dialogUtil.showProgressDialog();
										HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
										PiaoaoApplication.getInstance().ls
												.changeUserPiaoRelation(currentPiao.pid, -1, UI_DaheNewsDetail.this,
														httpClient);
									}
								}).setNegativeButton(getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										btnDislike.setClickable(true);
									}
								}).create().show();
			} else {

				ReportView layout = new ReportView(this);
				layout.setCallback(this);
				dialogUtil.create(this, layout);
				dialogUtil.showDialog();
			}
		}
	}

	/**
	 * Share menu: item 0 recommends through action 4, item 1 opens the SMS composer with the text,
	 * and item 2 shares through action 5 once SNS type 5 is bound. If it is not bound, item 2
	 * starts the OAuth binding flow instead, and that flow later leads to the share through
	 * snsShare.
	 */
	private void showShareLayout() {
		// 分享
		new AlertDialog.Builder(this).setTitle(R.string.shared).setItems(R.array.share_items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 推荐
							HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
							PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(detail.current.pid, 4,
									UI_DaheNewsDetail.this, httpClient);
							break;
						case 1:
							if (currentPiao != null && currentPiao.content != null) {
								Uri smsToUri = Uri.parse("smsto:");
								Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
								StringBuilder sb = new StringBuilder(currentPiao.retrieveTextContent());
								sb.append("-来自飘信：mobile.example");
								mIntent.putExtra("sms_body", sb.toString());
								startActivity(mIntent);
							}
							break;
						case 2:

							// 发送到新浪微博
							if (!PiaoaoPreferenceManager.getInstance().hasBindSns(5)) {
								new AlertDialog.Builder(UI_DaheNewsDetail.this).setIcon(
										android.R.drawable.ic_dialog_alert).setTitle(R.string.warmly_notify).setMessage(
										"您还没有绑定新浪微博，前去绑定？").setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialogUtil.showProgressDialog();
												HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
												// The result arrives in onRefresh under
												// getOAuthReqInfo, which opens the authorization
												// page for request code 25.
												PiaoaoApplication.getInstance().ls.getOAuthReqInfo(GlobalField.sessionID,
														5, GlobalField.clientEnv,
														UI_DaheNewsDetail.this, httpClient);
											}
										}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
							} else {
								if (currentPiao != null && currentPiao.content != null) {
									dialogUtil.showProgressDialog();
									httpClient = new HttpClient(GlobalField.END_POINT);
									PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(currentPiao.pid, 5,
											UI_DaheNewsDetail.this, httpClient);
								}
							}
							break;
						}
					}
				}).create().show();
	}

	/**
	 * 获取更多回复
	 */
	private void getMoreChildren() {
		// Disabled until the page arrives or fails, so repeated taps cannot ask for the same page
		// twice.
		btnMore.setClickable(false);
		dialogUtil.showProgressDialog();
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getChildrenPiao(currentPiao.pid, timeStamp, currentPage + 1, 30, this,
				httpClient);
	}

	/**
	 * JSON-RPC errors and other throwables are handled the same way by postInvokeException; only
	 * PiaoException gets its own handler with server error codes.
	 */
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postInvokeException(invocation);
	}

	public void onException(LogicHttpTask invocation, Throwable e) {
		postInvokeException(invocation);
	}

	/**
	 * Undoes the UI state of the failed request. It closes the progress dialog, enables the button
	 * again and shows a toast for the request id. If loading the message itself fails, the screen
	 * is closed.
	 */
	private void postInvokeException(LogicHttpTask invocation) {
		switch (invocation.id) {
		case InvocationIds.getOnePiaoXin: {
			// 获取飘信详情失败
			dialogUtil.closeProgressDialog();
			Toast.makeText(this, getResources().getString(R.string.get_one_piaoxin_failed), Toast.LENGTH_SHORT)
					.show();
			finish();
		}
			break;
		case InvocationIds.getChildrenPiao: {
			// 获取飘信子飘信失败
			dialogUtil.closeProgressDialog();
			btnMore.setClickable(true);
			Toast.makeText(this, getResources().getString(R.string.get_children_piao_failed), Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case InvocationIds.changeUserPiaoRelation:
			dialogUtil.closeProgressDialog();
			// The action code is the third call argument, in the same order as
			// changeUserPiaoRelation(pid, action, ...).
			int action = ((Integer) invocation.args[2]).intValue();
			switch (action) {
			case -1:
				btnDislike.setClickable(true);
				Toast.makeText(this, getResources().getString(R.string.pick_off_piao_fail), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				btnDislike.setClickable(true);
				Toast.makeText(this, getResources().getString(R.string.moveToDislikeFailed), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				btnFav.setClickable(true);
				Toast.makeText(this, getResources().getString(R.string.addToFavorFailed), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(this, getResources().getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		case InvocationIds.getOAuthReqInfo:
			// 获取OAuthReqInfo失败
			dialogUtil.closeProgressDialog();
			break;
		// A failed token request still goes on to the share, the same as a successful one.
		case InvocationIds.getPiaoaoSnsTokens:
			// 获取新浪微博串连状态失败
			snsShare();
			break;
		}
	}

	/**
	 * Same dispatch as postInvokeException, but passes the server error code to ErrorHandler. It
	 * also handles getCircleInfo and suspectPiaoMessage, which the other handler does not.
	 */
	public void onException(LogicHttpTask invocation, PiaoException e) {
		switch (invocation.id) {
		case InvocationIds.getChildrenPiao: {
			// 点击获取更多回复失败
			dialogUtil.closeProgressDialog();
			btnMore.setClickable(true);
			ErrorHandler.show(getResources().getString(R.string.get_children_piao_failed), e.getCode());
		}
			break;
		case InvocationIds.getOnePiaoXin: {
			// 获取飘信详情失败
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_one_piaoxin_failed), e.getCode());
			finish();
		}
			break;
		// Without circle data the map opens on the exact point only, with no circle extras.
		case InvocationIds.getCircleInfo:
			// 获取圈子信息失败
		{
			// 没有获取到圈子信息，那么展示圈子外精确位置
			Intent iLocation = new Intent(UI_DaheNewsDetail.this, MapPiaoXinPositionActivity.class);
			iLocation.putExtra("latitudeE6", point.latitudeE6);
			iLocation.putExtra("longitudeE6", point.longitudeE6);
			startActivity(iLocation);
		}
			break;
		case InvocationIds.changeUserPiaoRelation:
			dialogUtil.closeProgressDialog();
			int action = ((Integer) invocation.args[2]).intValue();
			switch (action) {
			case -1:
				btnDislike.setClickable(true);
				ErrorHandler.show(getResources().getString(R.string.pick_off_piao_fail), e.getCode());
				break;
			case 2:
				btnDislike.setClickable(true);
				ErrorHandler.show(getResources().getString(R.string.moveToDislikeFailed), e.getCode());
				break;
			case 3:
				btnFav.setClickable(true);
				ErrorHandler.show(getResources().getString(R.string.addToFavorFailed), e.getCode());
				break;
			case 5:
				ErrorHandler.show(getResources().getString(R.string.share_fail), e.getCode());
				break;
			}
			break;
		case InvocationIds.suspectPiaoMessage: {
			// 举报消息接口回调
			Toast.makeText(this, R.string.submit_fail, Toast.LENGTH_SHORT).show();
		}
			break;
		case InvocationIds.getPiaoaoSnsTokens:
			// 获取微博串连信息失败
			snsShare();
			break;
		case InvocationIds.getOAuthReqInfo:
			dialogUtil.closeProgressDialog();
			break;
		}
	}

	// 跳转后分享
	private void snsShare() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(detail.current.pid, 5, UI_DaheNewsDetail.this,
				httpClient);
	}

	/**
	 * Success dispatch for every request this screen starts. Each case closes the dialog it opened
	 * and enables its button again. Some cases end the screen with RESULT_OK and the affected
	 * "PID", so the caller can update its own list.
	 */
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		case InvocationIds.getOnePiaoXin: {
			PiaoXin piao = (PiaoXin) retval;
			
			// A fetched message whose id is not currentPID is kept as the parent instead of
			// replacing the shown message.
			if (currentPID == piao.pid.longValue()) {
				currentPiao = piao;
				if (currentPiao == null)
					return;
				detail.current = currentPiao;
				fillCurrentPiao();
				refreshUI();
			} else {
				detail.parent = piao;
			}
		}
			break;
		case InvocationIds.getChildrenPiao: {
			dialogUtil.closeProgressDialog();
			btnMore.setClickable(true);
			PiaoXinPage pxPage = (PiaoXinPage) retval;
			// The footer is dropped here and added again by fillChildrenPiao. With a full page of
			// 30 items it stays, so more can be loaded. With a shorter page, for example 12 items,
			// the check below removes it again.
			mListView.removeFooterView(layoutMore);
			if (pxPage != null) {
				detail.children = pxPage.items;
				fillChildrenPiao();
				// The server's page number and timestamp replace the local ones, so the next
				// getMoreChildren continues from what the server returned.
				currentPage = pxPage.currentPage;
				timeStamp = pxPage.timeStamp;
			}
			if (pxPage != null && pxPage.items.length < 30){
				mListView.removeFooterView(layoutMore);
			}
		}
			break;
		case InvocationIds.getCircleInfo: {
			// 获取圈子信息
			GetCircleInfoResult getCircleInfoResult = (GetCircleInfoResult) retval;
			// The circle's outer rectangle and centre are sent to the map as E6 extras only when
			// both are present; otherwise shouldShowCircle is false.
			Rectangle mOutRect = getCircleInfoResult.getPiaoCircle().getOutRect();
			Point mCenter = getCircleInfoResult.getPiaoCircle().getCenter();
			Intent iLocation = new Intent(UI_DaheNewsDetail.this, MapPiaoXinPositionActivity.class);
			iLocation.putExtra("latitudeE6", point.latitudeE6);
			iLocation.putExtra("longitudeE6", point.longitudeE6);
			if (mOutRect != null && mCenter != null) {
				iLocation.putExtra("minLatitudeE6", mOutRect.minLatitudeE6);
				iLocation.putExtra("minLongitudeE6", mOutRect.minLongitudeE6);
				iLocation.putExtra("maxLatitudeE6", mOutRect.maxLatitudeE6);
				iLocation.putExtra("maxLongitudeE6", mOutRect.maxLongitudeE6);
				iLocation.putExtra("circleCenterLatitudeE6", mCenter.latitudeE6);
				iLocation.putExtra("circleCenterLongitudeE6", mCenter.longitudeE6);
				iLocation.putExtra("shouldShowCircle", true);
			} else
				iLocation.putExtra("shouldShowCircle", false);
			startActivity(iLocation);
		}
			break;
		case InvocationIds.changeUserPiaoRelation:
			dialogUtil.closeProgressDialog();
			int action = ((Integer) invocation.args[2]).intValue();
			// The message id is the second call argument of changeUserPiaoRelation.
			Long pid = (Long) invocation.args[1];
			switch (action) {
			case -1:
				// 从收件箱删除
				btnDislike.setClickable(true);
				Toast.makeText(getBaseContext(), R.string.pick_off_piao_success, Toast.LENGTH_SHORT).show();
				Intent i0 = new Intent();
				i0.putExtra("PID", pid);
				setResult(RESULT_OK, i0);
				finish();
				break;
			case 2:
				// 放到垃圾箱操作成功
				btnDislike.setClickable(true);
				Toast.makeText(getBaseContext(), R.string.moveToDislike, Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.putExtra("PID", pid);
				setResult(RESULT_OK, i);
				finish();
				break;
			case 3:
				btnFav.setClickable(true);
				Toast.makeText(getBaseContext(), R.string.addToFavor, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// 推荐成功
				Toast.makeText(this, R.string.recommend_ok, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 分享到新浪微博成功
				Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		case InvocationIds.suspectPiaoMessage: {
			// 举报消息接口回调
			Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show();
			// For suspectPiaoMessage the message id is also the second call argument.
			Long Pid = (Long) invocation.args[1];
			Intent i = new Intent();
			i.putExtra("PID", Pid);
			setResult(RESULT_OK, i);
			finish();
		}
			break;
		case InvocationIds.getPiaoaoSnsTokens:
			snsShare();
			break;
		case InvocationIds.getOAuthReqInfo:
			dialogUtil.closeProgressDialog();
			OAuthReqInfo oAuthReqInfo = (OAuthReqInfo) retval;
			// Kept for the weibo dialog, which sends it with getPiaoaoSnsTokens after
			// authorization.
			piaoaoToken = oAuthReqInfo.piaoaoToken;
			Intent snsIntent = new Intent(this, WebActivity.class);
			snsIntent.putExtra("url", oAuthReqInfo.authorizeUrl);
			snsIntent.putExtra("flag", false);
			// Request code 25 is matched in onActivityResult to read the authorization "response".
			startActivityForResult(snsIntent, 25);
			break;
		}
	}

	private String piaoaoToken;

	/**
	 * Merges the last received page into mPiaoMsgList and skips entries the list already contains,
	 * so a page that overlaps earlier ones adds no duplicates. When blRefresh is set, the list is
	 * cleared first and the flag is reset, so only the first page after a reply replaces the list.
	 */
	private void fillChildrenPiao() {
		if (blRefresh) {
			blRefresh = !blRefresh;
			mPiaoMsgList.clear();
		}
		for (PiaoXin piao : detail.children) {
			if (!mPiaoMsgList.contains(piao))
				mPiaoMsgList.add(piao);
		}
		mAnswerListAdapter.setData(mPiaoMsgList);
		mAnswerListAdapter.notifyDataSetChanged();
		mListView.addFooterView(layoutMore);
	}

	/**
	 * Position of the shown message, set by fillCurrentPiao and read by the location button and
	 * the circle map results.
	 */
	private Point point;// used to preview Map Activity

	/**
	 * Fills the header from detail.current, and expects currentPiao to be the same message. It
	 * shows the subject, a location line, the publish time, the reply count, linkified content and
	 * the optional picture.
	 */
	private void fillCurrentPiao() {
		tvSubject.setText(detail.current.getSubject());

		point = detail.current.getPosition();
		// Falls back to PiaoaoApplication.myPosition when the application has no current position.
		Point myLoc = PiaoaoApplication.getInstance().getPosition();
		if (myLoc == null) {
			myLoc = PiaoaoApplication.myPosition;
		}
		int distance = Geo.GetDistance(myLoc, point);
		// A cached address is reused only when it is non-blank and was resolved under the same
		// locale as now; otherwise a fresh lookup starts.
		if (currentPiao.posText != null && currentPiao.posText.trim().length() > 0
				&& getResources().getConfiguration().locale.toString().equals(currentPiao.locale)) {
			tvLocationDis.setText(getResources().getString(R.string.publish_location, currentPiao.posText));
		} else {
			String addr = "";
			// The lookup runs in the background, and its address replaces this text later through
			// mHandler what 3.
			ExecutorCenter.execute(pointToPositionTask);
			if (addr.equals("")) {
				addr = getResources().getString(R.string.distance_for_news) + distance / 1000 + " "
						+ getResources().getString(R.string.kilometers);
			}
			tvLocationDis.setText(getResources().getString(R.string.publish_location, addr));
		}

		// 格式化显示发布时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// publishDate is in epoch milliseconds, shown here as year-month-day hour:minute in the
		// device time zone.
		String strTime = formatter.format(new Date(detail.current.getPublishDate().longValue()));
		tvPublishTime.setText(strTime);
		replyNum.setText(detail.current.replies.intValue() + "回复");

		String contentString = detail.current.retrieveTextContent();
		tvContent.setText(Utils.parsePiaoxinContent(contentString));
		tvContent.setAutoLinkMask(Linkify.ALL);
		boolean blContainImage = detail.current.containsImage();
		// 飘信是否包含插图并且该飘信不是被捡走或被删除的飘信
		if (blContainImage && !detail.current.hasPickoff()) {
			mAnswerListAdapter.thumbnail=detail.current.retrieveThumbImageUrl();
			layoutChatu.setVisibility(View.VISIBLE);
			piaotu.setUrl(new ImageBean(ImageType.PHOTO_LIST, detail.current.pid.longValue(), detail.current
					.retrieveThumbImageUrl()));
		} else {
			layoutChatu.setVisibility(View.GONE);
		}

	}

	private DialogUtil dialogUtil;

	LinearLayout layoutHead;

	/**
	 * Handles three results. After a reply, it counts the reply and reloads the replies from page
	 * 0 with no timestamp, and blRefresh makes that page replace the list. Request code 0 with a
	 * "PID" means a reply was removed, so the count drops and the first matching entry is taken
	 * out of the list. Request code 25 is the weibo authorization page: "200" opens the sync
	 * dialog and "-916" reports an account that is already bound.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == UI_Reply.REPLY) {
			blRefresh = true;
			detail.current.replies++;// 飘信回复数增加
			replyNum.setText(detail.current.replies.intValue() + "回复");
			// 回复成功后只刷新子飘信列表
			HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls
					.getChildrenPiao(currentPiao.getPid(), null, 0, 30, this, httpClient);
		}
		if (resultCode == RESULT_OK && requestCode == 0) {
			detail.current.replies--;// 飘信回复数减少
			replyNum.setText(detail.current.replies.intValue() + "回复");

			Iterator<PiaoXin> ite = mPiaoMsgList.iterator();
			PiaoXin piaomsg;
			Long pid = data.getLongExtra("PID", -1l);
			while (ite.hasNext()) {
				piaomsg = ite.next();
				if (piaomsg.getPid().equals(pid)) {
					ite.remove();
					break;
				}
			}
			mAnswerListAdapter.setData(mPiaoMsgList);
			mAnswerListAdapter.notifyDataSetChanged();
		}
		if (resultCode == RESULT_OK && requestCode == 25) {// 微博授权
			String response = data.getStringExtra("response");
			if ("-916".equals(response)) {
				Toast.makeText(this, "绑定微博失败，此帐号已经绑定", Toast.LENGTH_SHORT).show();
			} else if ("200".equals(response)) {
				weiboRecommendDialog.show();
			}
		}
	}

	/**
	 * Result of the ReportView. Type 0 only closes the dialog, and 64 ("other") opens
	 * ReportSecView to ask for a description. Any other type is sent at once to suspectPiaoMessage
	 * with an empty description.
	 */
	public void callback(int type) {
		dialogUtil.closeDialog();
		if (type != 0) {
			// 如果是“其它”导向详细描述
			if (type == 64) {
				// 输入描述
				ReportSecView layout2 = new ReportSecView(this);
				layout2.setCallback(this);
				dialogUtil.create(this, layout2);
				dialogUtil.showDialog();
			} else {
				HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.suspectPiaoMessage(currentPID, currentPiao.authorUID, type, "",
						this, httpClient);
			}
		}

	}

	/**
	 * Result of the ReportSecView. Confirming with text that is not blank sends the report as type
	 * 64 with that text; confirming with blank text keeps the dialog open and shows a prompt, and
	 * cancelling just closes it.
	 */
	public void callback(String content, boolean ok) {
		if (ok) {
			if (content != null && content.trim().length() > 0) {
				dialogUtil.closeDialog();
				HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.suspectPiaoMessage(currentPID, currentPiao.authorUID, 64, content,
						this, httpClient);
			} else {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
			}
		} else {
			dialogUtil.closeDialog();
		}
	}
}
