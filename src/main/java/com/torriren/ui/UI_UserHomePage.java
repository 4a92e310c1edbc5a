/*
 * Shows another user's home page: avatar, nickname, signature and level, four counters, the last
 * publish time, one social index entry, up to three post thumbnails, and buttons to follow or
 * unfollow, blacklist, set a memo or send a private message. onCreate builds the views and fires
 * the statistics and related-posts requests, and onResume re-requests the user info and personal
 * setting each time the page returns. Every reply comes back through onRefresh or one of the three
 * onException overloads, which switch on invocation.id. These write the shared fields mUserInfo,
 * personalSetting, page and operType, and the click handlers read those fields later. Most actions
 * therefore do nothing until mUserInfo has arrived.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.torriren.service.handler.ErrorHandler;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.adapter.GridStaticsItemAdapter;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.SocialIndex;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserStatisticsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONRpcException;

public class UI_UserHomePage extends MelriRelActivity implements
		android.view.View.OnClickListener, IFActivityCallback,
		AdapterView.OnItemClickListener {
	private GridStaticsItemAdapter adapter;
	private AsyncTaskFactory.IResultCallback callback;
	/**
	 * Id of the user whose page this is, read from the "USER_ID" extra, or -1 when the extra is
	 * absent. Every request here is keyed by it, and changeUserRelation and fillUserInfo compare
	 * it against the current user and user 1.
	 */
	private Long mUID;
	private TextView nickName;
	private TextView tvSignword;
	private TextView tvLevel;
	private AsyncImageView head;
	private String[] titles = new String[6];
	private PersonalSetting personalSetting;
	private UserInfo mUserInfo;
	private PiaoXinPage page;
	/**
	 * Thumbnail slots; operatorPage fills slot i from page.items[i], so it relies on the page
	 * holding no more than three items.
	 */
	private AsyncImageView[] photos = new AsyncImageView[3];
	/**
	 * Counters in the order published posts, high-score posts, fans and follows, filled from the
	 * getUserStatistics reply.
	 */
	private TextView[] numbers = new TextView[4];
	private ImageView btnFollowOrNot;
	private ImageView btnPrivateLetter;
	private TextView timeTv;
	private PiaoXin piaoXin;
	/**
	 * Entry points in the order detail, posts, high-score posts, fans, follows and circle; all are
	 * routed to onClick by view id.
	 */
	private ImageView[] menus = new ImageView[6];

	/**
	 * One progress dialog reused for the blacklist and relation requests; the matching onRefresh
	 * or onException branch closes it.
	 */
	private DialogUtil dialogUtil;

	/**
	 * 设置备注的输入框
	 */
	EditText etCircleNotice;

	/**
	 * These four views show the title, content, score and unit of the first SocialIndex in the
	 * statistics reply.
	 */
	private TextView sexTitle;
	private TextView sexContent;
	private TextView sexScore;
	private TextView sexUnit;

	/**
	 * 满分一百分,分值越高你俩活动半径活动周期越接近邂逅几率越大
	 */
	private Toast toast;

	/**
	 * operaTv switches between the blacklist action and the memo action, and it also displays the
	 * memo text when one is set.
	 */
	private TextView operaTv, whosHome;
	/**
	 * 界面上的按钮
	 */
	private ImageView backIv, homeIv;

	private static final int MARK = 0;
	private static final int BLACK = 1;
	/**
	 * Picks the branch opera takes. It becomes MARK when the relation bit 2 is set (already
	 * followed) and BLACK otherwise, and fillUserInfo and the changeUserRelation success branch
	 * keep it in step.
	 */
	private int operType = BLACK;// 按钮类型

	/**
	 * Event name reported to MobclickAgent once per creation of this screen.
	 */
	private static final String VIEW_TAG = "好友的主页";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout, views and the first requests are set up before super.onCreate, which runs last.
		setContentView(R.layout.user_home_page);
		initView();
		initData();		
		
		//开启activity，从notification跳转
		int pushtag = getIntent().getIntExtra("pushTag", 0);
		// A nonzero pushTag marks a launch from a notification, and in that case the fixed
		// notification id GlobalField.PUSH_NOTI_CODE is cancelled.
		if(pushtag != 0) {
			NotificationManager msgNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			msgNotificationManager.cancel(GlobalField.PUSH_NOTI_CODE);
		}		
		
		//记录需要上报的点击事件
		if(GlobalField.toReportStrs == null) {
			// The shared report list is created on first use, and each launch that carries a
			// "clickHandle" extra appends exactly one string to it.
			GlobalField.toReportStrs = new ArrayList<String>();
		}					
		String toReportStr = getIntent().getStringExtra("clickHandle");
		if(toReportStr != null) {
			GlobalField.toReportStrs.add(toReportStr);
		}

		MobclickAgent.onEvent(this, VIEW_TAG);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resources) {
		// Reapplies theme drawables and colors from the given Resources. It reads backIv, homeIv,
		// tvLevel, tvSignword and nickName, so initView must have run before this is called.
		findViewById(R.id.title).setBackgroundDrawable(
				resources.getDrawable(R.drawable.global_bg)); // 标题栏背景
		((TextView) findViewById(R.id.whos_home)).setTextColor(resources
				.getColor(R.color.title_color)); // Who's the Home文字标题设置
		backIv.setImageDrawable(resources
				.getDrawable(R.drawable.btn_back_selector));// 后退键
		homeIv.setImageDrawable(resources
				.getDrawable(R.drawable.btn_home_selector)); // 首页键
		((ImageView) findViewById(R.id.home_user_head_bg))
				.setImageDrawable(resources
						.getDrawable(R.drawable.big_user_head_bg));// 头像背景
		((ImageView) findViewById(R.id.iv_nick_name_tag))
				.setImageDrawable(resources
						.getDrawable(R.drawable.nick_name_tag));// 昵称图标
		tvLevel.setCompoundDrawablesWithIntrinsicBounds(
				resources.getDrawable(R.drawable.level_tag), null, null, null); // 级别前面小图标
		tvSignword.setCompoundDrawablesWithIntrinsicBounds(resources
				.getDrawable(R.drawable.sign_word_tag), null, null, null); // 签名前面小图标
		tvSignword.setTextColor(resources.getColor(R.color.title_color));
		nickName.setTextColor(resources.getColor(R.color.title_color));
		tvLevel.setTextColor(resources.getColor(R.color.title_color));
		findViewById(R.id.home_page_top).setBackgroundDrawable(
				resources.getDrawable(R.drawable.home_bg)); // 顶部背景
		findViewById(R.id.user_home_piaoxin).setBackgroundDrawable(
				resources.getDrawable(R.drawable.user_home_piao_bg));// 飘信背景
		findViewById(R.id.layout).setBackgroundDrawable(
				resources.getDrawable(R.drawable.home_background));// 页面背景
	}

	private void initData() {
		adapter = new GridStaticsItemAdapter();
		adapter.titles = titles;
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// With no "USER_ID" extra the id is -1, and all requests below are still sent with that
		// value.
		mUID = intent.getLongExtra("USER_ID", -1L);
		// The action button stays hidden until fillUserInfo decides, from the loaded user, whether
		// it may be shown.
		operaTv.setVisibility(View.GONE);

		callback = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					head.setImageBitmap(result._byteBuffer);
				}
			}
		};

		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// Each request in initData gets its own HttpClient; the reply arrives in onRefresh under
		// InvocationIds.getUserStatistics.
		PiaoaoApplication.getInstance().ls.getUserStatistics(mUID, this,
				httpClient);

		// Related posts are requested only when screenAttitude is not 1. Otherwise page stays
		// null, the thumbnails stay empty and the photo clicks do nothing.
		if (GlobalField.screenAttitude != 1) {
			HttpClient httpClientA = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getRelatedPiao(mUID,
					32, null, 0, 3, this, httpClientA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests below share this one client. Because they run on every resume, coming back
		// from another screen reloads the follow state, memo and message permission.
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// 获取好友信息
		PiaoaoApplication.getInstance().ls.getUserInfo(mUID, this, httpClient);
		// 获取该好友的个人设置
		PiaoaoApplication.getInstance().ls.getPersonalSetting(mUID, this,
				httpClient);

		// Redraws the thumbnails from the cached page; it does nothing before the getRelatedPiao
		// reply has arrived.
		operatorPage();
	}

	/**
	 * 显示用户飘信的缩略图
	 */
	private void operatorPage() {

		// A missing page or a page without items leaves the thumbnails as they are.
		if (page == null || page.items == null) {
			return;
		}
		for (int i = 0; i < page.items.length; i++) {
			// Each thumbnail loads its post's thumb URL keyed by the post id, with image type 5.
			photos[i].setUrl(new ImageBean(
					5,
					page.items[i].pid,
					page.items[i].retrieveThumbImageUrl()));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		toast = Toast.makeText(this,
				"满分一百分,分值越高你俩活动半径活动周期越接近邂逅几率越大", Toast.LENGTH_SHORT);
		btnFollowOrNot = (ImageView) findViewById(R.id.user_home_follow);
		btnPrivateLetter = (ImageView) findViewById(R.id.user_home_im);
		// 好友头像
		head = (AsyncImageView) findViewById(R.id.iv_user_head);
		// 好友昵称
		nickName = (TextView) findViewById(R.id.tv_nickname);
		// 好友签名
		tvSignword = (TextView) findViewById(R.id.tv_sign_word);
		// 好友等级
		tvLevel = (TextView) findViewById(R.id.tv_level);
		btnFollowOrNot.setOnClickListener(this);
		btnPrivateLetter.setOnClickListener(this);

		// 创建进度条对话框
		dialogUtil = new DialogUtil();
		// The progress dialog is created once here and then only shown or closed by the request
		// paths.
		dialogUtil.createProgressDialog(UI_UserHomePage.this);

		backIv = (ImageView) findViewById(R.id.btn_back);
		homeIv = (ImageView) findViewById(R.id.btn_home);
		whosHome = (TextView) findViewById(R.id.whos_home);
		operaTv = (TextView) findViewById(R.id.operator_img);

		photos[0] = (AsyncImageView) findViewById(R.id.home_photo1);
		photos[1] = (AsyncImageView) findViewById(R.id.home_photo2);
		photos[2] = (AsyncImageView) findViewById(R.id.home_photo3);

		numbers[0] = (TextView) findViewById(R.id.home_piaoxin_number);
		numbers[1] = (TextView) findViewById(R.id.home_famous_number);
		numbers[2] = (TextView) findViewById(R.id.home_fans_number);
		numbers[3] = (TextView) findViewById(R.id.home_follow_number);

		menus[0] = (ImageView) findViewById(R.id.user_home_detail);
		menus[1] = (ImageView) findViewById(R.id.home_piaoxin);
		menus[2] = (ImageView) findViewById(R.id.user_home_famous);
		menus[3] = (ImageView) findViewById(R.id.home_fans);
		menus[4] = (ImageView) findViewById(R.id.home_follow);
		menus[5] = (ImageView) findViewById(R.id.user_home_circle);
		timeTv = (TextView) findViewById(R.id.user_home_time);

		sexTitle = (TextView) findViewById(R.id.sex_title);
		sexContent = (TextView) findViewById(R.id.sex_content);
		sexScore = (TextView) findViewById(R.id.sex_score);
		sexUnit = (TextView) findViewById(R.id.sex_unit);

		// Menus, thumbnails and title buttons all share this activity as listener, so onClick
		// tells them apart by view id.
		menus[0].setOnClickListener(this);
		menus[1].setOnClickListener(this);
		menus[2].setOnClickListener(this);
		menus[3].setOnClickListener(this);
		menus[4].setOnClickListener(this);
		menus[5].setOnClickListener(this);

		photos[0].setOnClickListener(this);
		photos[1].setOnClickListener(this);
		photos[2].setOnClickListener(this);

		backIv.setOnClickListener(this);
		homeIv.setOnClickListener(this);
		whosHome.setOnClickListener(this);
		operaTv.setOnClickListener(this);

	}

	/**
	 * 加入黑名单，设置备注功能
	 */
	private void opera() {
		// BLACK mode needs the loaded user for its uid and nickname. Confirming shows the progress
		// dialog and sends addBlackList, and the reply in onRefresh or onException closes that
		// dialog.
		if (operType == BLACK) {
			if(mUserInfo == null)
				return;
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.sure_to_add_black_list)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							dialogUtil.showProgressDialog();
							HttpClient httpClient = new HttpClient(
									GlobalField.END_POINT);
							PiaoaoApplication.getInstance().ls.addBlackList(
									mUserInfo.uid,
									mUserInfo.userInfoSimple.nickName,
									UI_UserHomePage.this, httpClient);
						}
					})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create().show();
		} else {
			// MARK mode is only entered after mUserInfo has loaded, which the memoname access
			// below relies on. A fresh input is prefilled with the current memo and the cursor is
			// placed at its end.
			etCircleNotice = new EditText(UI_UserHomePage.this);
			etCircleNotice.setHint("设置备注");
			etCircleNotice.setBackgroundResource(R.drawable.publish_input_bg);
			if(mUserInfo.memoname != null){
				etCircleNotice.setText(mUserInfo.memoname);
				etCircleNotice.setSelection(mUserInfo.memoname.length());
			}
			Dialog dialog = new AlertDialog.Builder(UI_UserHomePage.this)
					.setView(etCircleNotice)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface arg0,
										int arg1) {
									HttpClient httpClient = new HttpClient(
											GlobalField.END_POINT);
									// The memo is sent for mUID. The addFollowMemo branch of
									// onRefresh then reads etCircleNotice again to update the
									// label and the local memo.
									PiaoaoApplication.getInstance().ls
											.addFollowMemo(mUID,
													etCircleNotice.getText()
															.toString(),
													UI_UserHomePage.this,
													httpClient);

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			Intent intent = new Intent(this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing UI_TopFrame forward instead of stacking
			// a new one, and passes the current tab index to it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;

		case R.id.home_photo1:
			// Each thumbnail opens a post only when the page has an item at that index. For
			// example, with two items, tapping home_photo3 does nothing; otherwise the post is
			// passed serialized under "currentPiaoxin".
			if (page != null && page.items != null && page.items.length > 0) {
				recycle();
				Intent intent1 = new Intent();
				intent1.setClass(this, UI_PiaomsgDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("currentPiaoxin", page.items[0]);
				intent1.putExtras(bundle);
				startActivity(intent1);

			}
			break;

		case R.id.home_photo2:
			if (page != null && page.items != null && page.items.length > 1) {
				recycle();
				Intent intent2 = new Intent();
				intent2.setClass(this, UI_PiaomsgDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("currentPiaoxin", page.items[1]);
				intent2.putExtras(bundle);
				startActivity(intent2);
			}
			break;

		case R.id.home_photo3:
			if (page != null && page.items != null && page.items.length > 2) {
				recycle();
				Intent intent3 = new Intent();
				intent3.setClass(this, UI_PiaomsgDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("currentPiaoxin", page.items[2]);
				intent3.putExtras(bundle);
				startActivity(intent3);
			}
			break;

		case R.id.home_piaoxin:
			if(mUserInfo != null){
				recycle();
				// The list screens take the user id plus a Type constant that selects which list
				// to show, here the posts this user published.
				Intent intent4 = new Intent(this, HisPiaoList.class);
				intent4.putExtra("UID", mUserInfo.uid);
				intent4.putExtra("Type", IFHisPiaoList.HIS_PUBLISHED_PIAOXIN);
				startActivity(intent4);				
			}

			break;

		case R.id.home_follow:
			if(mUserInfo != null){
				recycle();
				Intent intent5 = new Intent(this, HisFriendsList.class);
				intent5.putExtra("UID", mUserInfo.uid);
				intent5.putExtra("Type", IFHisFriendsList.HIS_FOLLOWS);
				startActivity(intent5);				
			}			
			break;

		case R.id.home_fans:
			if(mUserInfo != null){
				recycle();
				Intent intent6 = new Intent(this, HisFriendsList.class);
				intent6.putExtra("UID", mUserInfo.uid);
				intent6.putExtra("Type", IFHisFriendsList.HIS_FANS);
				startActivity(intent6);				
			}		
			break;

		case R.id.operator_img:
			opera();
			break;
		// The follow button and the message button only work once the user info has loaded; the
		// personal setting is also needed for messaging.
		case R.id.user_home_follow:
			followOrNot();
			break;
		case R.id.user_home_im:
			toSendPrivateLetter();
			break;
		// 点击满分一百分时提示
		case R.id.sex_score:
			toast.show();
			break;
		// 查看好友的详细资料
		case R.id.user_home_detail:
			// The detail screen receives the whole UserInfo object under "UserInfo".
			recycle();
			if (mUserInfo != null) {
				Intent intentDetail = new Intent(this, UI_UserDetailInfo.class);
				intentDetail.putExtra("UserInfo", mUserInfo);
				startActivity(intentDetail);
			}
			break;
		// 看好友的加星信息
		case R.id.user_home_famous:
			if(mUserInfo != null){
				recycle();
				Intent intent7 = new Intent(this, HisPiaoList.class);
				intent7.putExtra("UID", mUserInfo.uid);
				intent7.putExtra("Type", IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN);
				startActivity(intent7);				
			}			
			break;
		// 查看好友的飘圈
		case R.id.user_home_circle:
			if(mUserInfo != null){
				recycle();
				Intent intentFriendCircle = new Intent(this, HisCircleActivity.class);		
				intentFriendCircle.putExtra("UID", mUserInfo.uid);
				startActivity(intentFriendCircle);				
			}

			break;
		default:
			break;
		}
	}

	private void recycle() {
	}

	/**
	 * 关注（稍后关注），取消关注按钮事件
	 */
	private void followOrNot() {
		// Bit 2 of relationWithMe means already following. For example, relation 3 gives 3 & 2 =
		// 2, so an unfollow confirmation appears and action 1 is sent; relation 1 gives 0, so
		// action 0 (follow) is sent directly; a null relation also counts as not following.
		if (mUserInfo != null) {
			// 已关注时先确认是否取消关注
			if (mUserInfo.relationWithMe != null
					&& (mUserInfo.relationWithMe & 2) != 0) {

				new AlertDialog.Builder(this)
						.setTitle(R.string.sure_unfollow)
						.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										changeUserRelation(1);
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
			} else {
				changeUserRelation(0);
			}
		}
	}

	/**
	 * 添加用户关系
	 */
	protected void changeUserRelation(int action) {

		// 不能关注自己
		if (mUID.equals(GlobalField.myUserInfo.uid)) {
			Toast.makeText(PiaoaoApplication.globalContext,
					R.string.follow_self_error, Toast.LENGTH_SHORT).show();
			return;
		}

		// 不能关注或取消关注1号用户
		if (mUID.equals(1l)) {
			Toast.makeText(PiaoaoApplication.globalContext,
					R.string.unfollow_piaoone_error, Toast.LENGTH_SHORT).show();
			return;
		}

		// The button stays disabled until the reply. Each changeUserRelation branch in onRefresh
		// and in the three onException overloads re-enables it and closes the progress dialog.
		btnFollowOrNot.setClickable(false);
		dialogUtil.showProgressDialog();
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.changeUserRelation(mUID, action,
				this, httpClient);
	}

	/**
	 * 给好友发私信
	 */
	private void toSendPrivateLetter() {

		// Messaging needs both the user info and the personal setting. A failed setting request
		// installs a default PersonalSetting, so only the reply itself has to arrive.
		if (mUserInfo == null || personalSetting == null) {
			return;
		}
		int rel = 0;
		if (mUserInfo != null && mUserInfo.relationWithMe != null) {
			rel = mUserInfo.relationWithMe;
		}
		// Builds the mask to test against the target's permission bits: the relation is shifted
		// left one place and bit 0 is always set. For example, relation 2 gives 4 | 1 = 5, so a
		// permission of 4 allows messaging (5 & 4 = 4) while a permission of 2 refuses it (5 & 2 =
		// 0).
		int tmp = rel << 1;
		tmp |= 1;
		// 判断对方是否允许我发私信
		if ((tmp & personalSetting.imMessagePermission) != 0) {
			Intent intent = new Intent();
			intent.putExtra("IM_UID", mUID);
			intent.putExtra("name", mUserInfo.userInfoSimple.nickName);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(this, MessageActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(getBaseContext(), R.string.cant_talk,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// Handles a JSONRpcException from any request by its id. The other two overloads follow
		// the same case layout for general Throwables and for PiaoException.
		switch (invocation.id) {
		case InvocationIds.getUserInfo:
			Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show();

			break;
		case InvocationIds.getUserStatistics:
			dialogUtil.closeProgressDialog();
			Toast.makeText(this, "获取用户统计信息失败", Toast.LENGTH_SHORT)
					.show();
			break;
		case InvocationIds.changeUserRelation: {
			// Reads the action that was sent from the invocation's arguments: 1 means an unfollow
			// failed and 0 means a follow failed.
			Integer action = (Integer) invocation.args[2];
			btnFollowOrNot.setClickable(true);
			dialogUtil.closeProgressDialog();
			if (action == 1) {
				Toast.makeText(this, R.string.remove_star_fail,
						Toast.LENGTH_SHORT).show();
			} else if (action == 0) {
				Toast.makeText(this, R.string.add_star_fail, Toast.LENGTH_SHORT)
						.show();
			}
			break;

		}

		case InvocationIds.addBlacklist:
			dialogUtil.closeProgressDialog();
			Toast.makeText(this, R.string.add_black_list_fail,
					Toast.LENGTH_SHORT).show();
			break;

		case InvocationIds.getPersonalSetting:
			// A failed setting request falls back to a default PersonalSetting, so
			// toSendPrivateLetter can still evaluate permissions against the default values.
			personalSetting = new PersonalSetting();
			break;
		case InvocationIds.addFollowMemo:
			Toast.makeText(getBaseContext(), "备注失败", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		switch (invocation.id) {
		case InvocationIds.getUserInfo:
			Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
			break;
		case InvocationIds.getUserStatistics:
			dialogUtil.closeProgressDialog();
			Toast.makeText(this, "获取用户统计信息失败", Toast.LENGTH_SHORT)
					.show();
			break;
		case InvocationIds.changeUserRelation: {
			Integer action = (Integer) invocation.args[2];
			btnFollowOrNot.setClickable(true);
			dialogUtil.closeProgressDialog();
			if (action == 1) {
				Toast.makeText(this, R.string.remove_star_fail,
						Toast.LENGTH_SHORT).show();
			} else if (action == 0) {
				Toast.makeText(this, R.string.add_star_fail, Toast.LENGTH_SHORT)
						.show();
			}
			break;

		}

		case InvocationIds.addBlacklist:
			dialogUtil.closeProgressDialog();
			Toast.makeText(this, R.string.add_black_list_fail,
					Toast.LENGTH_SHORT).show();
			break;

		case InvocationIds.getPersonalSetting:
			personalSetting = new PersonalSetting();
			break;
		case InvocationIds.addFollowMemo:
			Toast.makeText(getBaseContext(), "备注失败", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		// Same cases as the other overloads, except the messages go through ErrorHandler.show
		// together with the server error code from e.getCode().
		switch (invocation.id) {
		case InvocationIds.getUserInfo:
			ErrorHandler.show("获取用户信息失败", e.getCode());
			break;
		case InvocationIds.getUserStatistics:
			dialogUtil.closeProgressDialog();
			ErrorHandler.show("获取用户统计信息失败", e.getCode());
			break;
		case InvocationIds.changeUserRelation: {
			Integer action = (Integer) invocation.args[2];
			btnFollowOrNot.setClickable(true);
			dialogUtil.closeProgressDialog();
			if (action == 1) {
				ErrorHandler.show(getResources().getString(
						R.string.remove_star_fail), e.getCode());
			} else if (action == 0) {
				ErrorHandler.show(getResources().getString(
						R.string.add_star_fail), e.getCode());
			}
			break;

		}

		case InvocationIds.addBlacklist:
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(
					R.string.add_black_list_fail), e.getCode());
			break;

		case InvocationIds.getPersonalSetting:
			personalSetting = new PersonalSetting();
			break;
		case InvocationIds.addFollowMemo:
			Toast.makeText(getBaseContext(), "备注失败", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		case InvocationIds.getUserInfo:
			// The new user info replaces any earlier copy, and fillUserInfo redraws the header and
			// the follow or memo buttons from it.
			mUserInfo = (UserInfo) retval;
			fillUserInfo();

			break;
		case InvocationIds.getUserStatistics:
			UserStatisticsInfo usInfo = (UserStatisticsInfo) retval;
			// Each counter is shown with a suffix when present and made INVISIBLE when null, so
			// the layout keeps its space. For example, publishedNum 12 displays "12篇", and fansNum
			// 7 displays "7人".
			if (usInfo.publishedNum != null) {
				numbers[0].setVisibility(View.VISIBLE);
				numbers[0].setText(String.valueOf(usInfo.publishedNum) + "篇");
			} else {
				numbers[0].setVisibility(View.INVISIBLE);
			}

			if (usInfo.highScorePiaoNum != null) {
				numbers[1].setVisibility(View.VISIBLE);
				numbers[1].setText(String.valueOf(usInfo.highScorePiaoNum)
						+ "篇");
			} else {
				numbers[1].setVisibility(View.INVISIBLE);
			}

			if (usInfo.fansNum != null) {
				numbers[2].setVisibility(View.VISIBLE);
				numbers[2].setText(String.valueOf(usInfo.fansNum) + "人");
			} else {
				numbers[2].setVisibility(View.INVISIBLE);
			}

			if (usInfo.starNum != null) {
				numbers[3].setVisibility(View.VISIBLE);
				numbers[3].setText(String.valueOf(usInfo.starNum) + "人");
			} else {
				numbers[3].setVisibility(View.INVISIBLE);
			}

			if (usInfo.lastPiaoXin != null) {
				// publishDate is passed to Date(long) as epoch milliseconds and formatted as
				// two-digit month and day, then hours and minutes.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MM月dd日 HH:mm");
				String strTime = formatter.format(new Date(
						usInfo.lastPiaoXin.publishDate));
				timeTv.setText("最后发布信息时间:" + strTime);
			} else {
				timeTv.setText("该I友没有发表过信息");
			}

			// Only the first social index is shown; a missing or empty array leaves the four views
			// unchanged.
			if (usInfo.socialIndexes != null && usInfo.socialIndexes.length > 0) {
				SocialIndex si = usInfo.socialIndexes[0];
				sexTitle.setText(si.title);
				sexContent.setText(si.content);
				sexScore.setText(si.score);
				sexUnit.setText(si.unit);
			}
			break;
		case InvocationIds.getPersonalSetting:

			// A null or wrongly typed reply also falls back to a default PersonalSetting, so
			// personalSetting is non-null after any outcome.
			if (retval != null && retval instanceof PersonalSetting) {
				personalSetting = (PersonalSetting) retval;
			} else {
				personalSetting = new PersonalSetting();
			}

			break;

		case InvocationIds.addBlacklist:
			dialogUtil.closeProgressDialog();
			Toast.makeText(this, R.string.add_black_list_success,
					Toast.LENGTH_SHORT).show();
			break;

		case InvocationIds.changeUserRelation: {
			Integer action = (Integer) invocation.args[2];
			Integer newRelation = (Integer) retval;
			btnFollowOrNot.setClickable(true);
			dialogUtil.closeProgressDialog();
			// The relation value returned by the server is stored first, so a later followOrNot
			// tests the new bit 2 instead of the old one.
			mUserInfo.setRelationWithMe(newRelation);

			if (action == 1) {// 取消关注
				// After an unfollow the page returns to BLACK mode and the local memo is cleared,
				// so refollowing starts with the "设置备注" label.
				operType = BLACK;
				mUserInfo.memoname = null;
				btnFollowOrNot
						.setImageResource(R.drawable.user_home_follow);
				operaTv.setBackgroundResource(R.drawable.user_home_black);
				operaTv.setText("加入黑名单");
				Toast.makeText(getBaseContext(), R.string.remove_star_success,
						Toast.LENGTH_SHORT).show();
			} else if (action == 0) {
				// After a follow the page enters MARK mode and the label reads "设置备注" even when an
				// earlier memo exists.
				operType = MARK;
				btnFollowOrNot
						.setImageResource(R.drawable.user_home_unfollow);
				btnFollowOrNot
						.setImageResource(R.drawable.user_home_unfollow);
				operaTv.setBackgroundResource(R.drawable.user_home_mark);
				operaTv.setText("设置备注");
				Toast.makeText(getBaseContext(), R.string.add_star_success,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		case InvocationIds.addFollowMemo:
			// The reply is unboxed to a boolean. On success, both the label and the local memo
			// take the edit box's current text.
			boolean result = (Boolean) retval;
			if (result) {
				Toast.makeText(getBaseContext(), "备注成功", Toast.LENGTH_SHORT)
						.show();
				operaTv.setText(etCircleNotice.getText().toString());
				mUserInfo.memoname = etCircleNotice.getText().toString();
			} else {
				Toast.makeText(getBaseContext(), "备注失败", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case InvocationIds.getRelatedPiao:
			// The page is cached in a field so that onResume can redraw the thumbnails through
			// operatorPage.
			page = (PiaoXinPage) retval;
			operatorPage();
			break;
		}
	}

	private void fillPiaoxin(PiaoXinPage page) {

		if (page == null || page.items.length <= 0) {
			return;
		}
		piaoXin = page.items[0];
	}

	/**
	 * 填充用户信息
	 */
	private void fillUserInfo() {
		// Without the simple info nothing is drawn, and operaTv stays hidden from initData.
		if (mUserInfo == null || mUserInfo.getUserInfoSimple() == null)
			return;
		head.setUrl(new ImageBean(ImageType.USER_HEAD_ON_HOME, mUserInfo.uid, mUserInfo
				.getUserInfoSimple().avatarURL, true));
		nickName.setText(mUserInfo.userInfoSimple.nickName);
		whosHome.setText(mUserInfo.userInfoSimple.nickName);
		tvSignword.setText(mUserInfo.getUserInfoSimple()
				.signature);
		// The listener is set on every fill; it shows the full signature in a dialog only when the
		// signature is non-empty.
		tvSignword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!TextUtils.isEmpty(mUserInfo.userInfoSimple.signature)) {

					new AlertDialog.Builder(UI_UserHomePage.this)
							.setTitle(R.string.sign)
							.setMessage(mUserInfo.userInfoSimple.signature)
							.setNeutralButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create().show();
				}

			}
		});
		tvLevel.setText(mUserInfo.userInfoSimple.userLevel + "级");

		// 1号用户和自己的主页不显示操作按钮
		if (mUID.equals(1L) || mUID == PiaoaoApplication.getInstance().getUserId_2()) {
			operaTv.setVisibility(View.GONE);
		} else {
			operaTv.setVisibility(View.VISIBLE);
		}

		// The follow bit decides the mode. When followed, the button shows unfollow and the label
		// shows the memo, or "设置备注" when there is none; otherwise the page is in blacklist mode.
		if (mUserInfo.relationWithMe != null
				&& (mUserInfo.relationWithMe & 2) != 0) {// 已经关注
			operType = MARK;
			btnFollowOrNot.setImageResource(R.drawable.user_home_unfollow);
			operaTv.setBackgroundResource(R.drawable.user_home_mark);
			if (mUserInfo.memoname != null) {
				operaTv.setText(mUserInfo.memoname);
			} else {
				operaTv.setText("设置备注");
			}
		} else {

			operType = BLACK;
			operaTv.setBackgroundResource(R.drawable.user_home_black);
			operaTv.setText("加入黑名单");
			btnFollowOrNot.setImageResource(R.drawable.user_home_follow);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
