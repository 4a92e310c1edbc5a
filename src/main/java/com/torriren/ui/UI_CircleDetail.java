/*
 * Shows one circle: a header with its manager, density, announcement and icon, and four tabs of
 * lists (circle posts in a pull-to-refresh list, news, members and essential posts), plus join or
 * leave, map, publish and icon upload actions. initData finds the circle in the intent, the local
 * store or on the server. bindData then fills the header and asks for the first page of posts.
 * Each ls request passes this activity as its callback; replies come back through onRefresh and
 * failures through the onException overloads, each dispatched on invocation.id. Each tab keeps its
 * own rows, and its page and time stamp sit in arrays indexed by the INDEX constants.
 */
package com.torriren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriren.service.image.ImageType;
import com.torriren.util.UploadFileType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.service.gps.Geo;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.GDUtils;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.adapter.CirclePiaoListAdapter;
import com.torriren.ui.adapter.PiaoFriendsListAdapter;
import com.torriren.ui.customview.CirclePiaoMsgItem;
import com.torriren.ui.customview.NewsBlackBgView;
import com.torriren.ui.customview.PullToRefreshListView;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.ExecutorCenter;
import com.torriren.util.Utils;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.news.NNews;
import com.melrirel.common.news.NewsPage;
import com.melrirel.common.news.styles.OneUserStyle;
import com.melrirel.common.news.styles.TwoPersonStyle;
import com.melrirel.common.news.styles.UserAndCircleStyle;
import com.melrirel.common.result.GetCircleInfoResult;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * Acts as the listener for its own clicks, list scrolls, pull-to-refresh and server replies, so
 * every control and request on this screen routes back into methods of this one class.
 */
public class UI_CircleDetail extends MelriRelActivity implements View.OnClickListener, IFActivityCallback,
		AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {
	/**
	 * Tab index of the circle posts list, shown by pullListView and backed by mHotMelrirelList;
	 * the four INDEX values 0 to 3 also index currentPage, totalPage and timeStamp.
	 */
	private static final int INDEX_CIRCLE_PIAOXIN = 0;
	/**
	 * Request code for the crop picker; publishing uses request code 0, and onActivityResult tells
	 * the two apart by this value.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 18;
	private static final int INDEX_CIRCLE_NEWS = 1;
	private static final int INDEX_CIRCLE_RESIDENTS = 2;
	/**
	 * Tab index whose list, mListViewEssentialPiaoXin, is filled from getCircleEssentialPiaoXin
	 * into mCircleNewbies.
	 */
	private static final int INDEX_CIRCLE_NEWEST_JOIN = 3;
	private LinearLayout layoutList;
	private PullToRefreshListView pullListView;
	private ListView mListViewMembers;
	private ListView mListViewNews;
	private ListView mListViewEssentialPiaoXin;

	private PiaoFriendsListAdapter mPiaoFriendsListAdapter;
	/**
	 * Shared by pullListView and mListViewEssentialPiaoXin; switching tabs changes its
	 * blChildrenPiaoList flag and its data list, so each switch must rebind it.
	 */
	private CirclePiaoListAdapter mPiaoMsgListAdapter;

	/**
	 * Reads currentNews directly, so it needs no setData, only notifyDataSetChanged after
	 * currentNews changes.
	 */
	private WhatsNewAdapter mNewsAdapter;
	private TextView btnCirclePiaoxin;
	private TextView btnCircleNews;
	private TextView btnCircleResidents;
	private TextView btnCircleNewestJoin;
	private ImageView btnCirclePublish;
	private ImageView btnBack;
	private ImageView btnHome;
	private ImageView btnAttendCircleOrNot;
	private ImageView btnCircleLocation;
	private AsyncImageView circleHead;
	private TextView tvDensity;
	private TextView tvManagerName;
	private TextView tvNotice;
	private RelativeLayout layoutEmpty;
	private Button btnEmpty;
	/**
	 * Footer of pullListView, removed once a posts page comes back with fewer than 30 rows.
	 */
	private RelativeLayout layoutMore;
	/**
	 * Footer of the essential list, removed when a reply carries the same time stamp as the one
	 * already stored.
	 */
	private RelativeLayout layoutMoreEssential;
	private RelativeLayout layoutMoreNews;
	private RelativeLayout layoutMoreMembers;

	/**
	 * Rows of the posts tab, grown page by page and cleared when a request sent without a time
	 * stamp returns.
	 */
	private ArrayList<PiaoXin> mHotMelrirelList = new ArrayList<PiaoXin>();
	private ArrayList<UserInfo> mResidentList = new ArrayList<UserInfo>();
	/**
	 * Rows of the INDEX_CIRCLE_NEWEST_JOIN tab, which are essential posts from
	 * getCircleEssentialPiaoXin.
	 */
	private ArrayList<PiaoXin> mCircleNewbies = new ArrayList<PiaoXin>();
	/**
	 * News rows kept after filtering to the three style types WhatsNewAdapter draws.
	 */
	private ArrayList<NNews> currentNews = new ArrayList<NNews>();

	/**
	 * Current circle, set in initData or by the getCircleInfo reply; most click handlers and
	 * getMoreData read it without a null check, so they expect it to be loaded.
	 */
	private PiaoCircle circleInfo;
	/**
	 * Circle name used as the key for local lookups and for the first loads in the show methods.
	 */
	private String cid;

	/**
	 * Tab now shown. It starts at the posts tab, whose first page bindData requests, so
	 * showCirclePiaoxin does nothing until another tab has been chosen.
	 */
	private int currentIndex = 0;
	/**
	 * Last page number the server returned for each tab; getMoreData asks for this value plus one.
	 */
	private int[] currentPage = new int[4];
	private int[] totalPage = new int[4];
	/**
	 * Per-tab time stamp from the last page. Null means the tab was never loaded, which makes its
	 * show method fetch; a null sent in a request marks a fresh first-page load whose reply clears
	 * the list.
	 */
	private Long[] timeStamp = new Long[4];

	private DialogUtil dialogUtil;
	/**
	 * Formats the posts page time stamp as month-day hour:minute for the pull header text.
	 */
	private SimpleDateFormat format;
	private RelativeLayout topContent;
	private TextView tvTitle;
	private ImageView ivTitle;
	private LinearLayout layoutTitle;
	private String imageFilePath;
	/**
	 * Built by bindData from the circle name and icon URL; its cache key is where a newly uploaded
	 * head is stored.
	 */
	private ImageBean circleHeadBean;
	private static final int TITLE_ON = 1; // 标题打开
	private static final int TITLE_OFF = 2; // 标题关闭
	/**
	 * Whether topContent is shown; tapping the title toggles it.
	 */
	private int titleState = TITLE_ON;
	/**
	 * Last cropped head bitmap. It is kept after the upload because both the handler and the
	 * modifyCircleInfo reply draw it, and it is recycled before a new pick replaces it.
	 */
	private Bitmap mPhoto;

	private AsyncTaskFactory.IResultCallback thumbnailCallback = new AsyncTaskFactory.IResultCallback() { // 头像回调函数

		@Override
		public void resultCallback(AsyncTaskFactory.AsyncResult result) {
			// Only a result with image bytes refreshes the news list, so rows redraw with the
			// loaded thumbnail; a null buffer changes nothing.
			if (result._byteBuffer != null) {
				mNewsAdapter.notifyDataSetChanged();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.circle_detail_info);
		format = new SimpleDateFormat("MM-dd HH:mm");
		// initView must run before initData: bindData, reached from initData, writes into the
		// adapters and views that initView creates.
		initView();
		initData();

		// A non-zero pushTag means the screen was opened from a push notification, so that
		// notification is cancelled.
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		if (pushTag != 0) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(GlobalField.PUSH_NOTI_CODE);
		}

		// The shared report list is created on first use; then the clickHandle extra, when
		// present, is appended to it.
		if (GlobalField.toReportStrs == null) {
			GlobalField.toReportStrs = new ArrayList<String>();
		}

		String toReport = getIntent().getStringExtra("clickHandle");
		if (toReport != null) {
			GlobalField.toReportStrs.add(toReport);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Applies theme drawables and colours from the given resources to the title bar, backgrounds,
	 * header icons, header text and bottom bar; all the views used here are found in initView.
	 */
	@Override
	protected void refreshUI(Resources resources) {
		this.findViewById(R.id.title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		this.findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resources.getDrawable(R.drawable.btn_home_selector));
		tvTitle.setTextColor(resources.getColor(R.color.title_color));
		topContent.setBackgroundDrawable(resources.getDrawable(R.drawable.home_bg));

		tvManagerName.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_detail_manager),
				null, null, null);
		tvDensity.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_detail_tag), null,
				null, null);
		tvNotice.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_notice_tag), null,
				null, null);

		tvManagerName.setTextColor(resources.getColor(R.color.white));
		tvDensity.setTextColor(resources.getColor(R.color.white));
		tvNotice.setTextColor(resources.getColor(R.color.white));

		((ImageView) findViewById(R.id.iv_circle_head_bg)).setImageDrawable(resources
				.getDrawable(R.drawable.circle_head_bg));
		this.findViewById(R.id.layout_bottom_bar).setBackgroundDrawable(
				resources.getDrawable(R.drawable.circle_operation_area_bg));
	}

	/**
	 * Takes the circle from the serialized Circle extra when one is given. Otherwise the
	 * circlename extra is looked up in the local store, and the circle is fetched from the server
	 * only when that lookup fails.
	 */
	private void initData() {
		circleInfo = (PiaoCircle) getIntent().getSerializableExtra("Circle");
		if (circleInfo != null) {
			cid = circleInfo.CID;
			bindData(circleInfo);
		} else {
			cid = getIntent().getStringExtra("circlename");
			circleInfo = PiaoaoApplication.getInstance().ds.getPiaoCircle(cid);
			// A circle made on this phone is stored without the id the server gave it (0): it is
			// asked for by name as well.
			if (circleInfo == null || circleInfo.id == 0) {
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				// The reply reaches onRefresh under getCircleInfo, and only then is bindData
				// called; until that point circleInfo may be null or the stored copy without a
				// server id.
				PiaoaoApplication.getInstance().ls.getCircleInfo(cid,
						this, client);
			} else {
				bindData(circleInfo);
			}
		}

	}

	/**
	 * Fills the header from info and starts loading the first posts page: no time stamp, page 0,
	 * 30 rows. Every caller passes the circleInfo field itself, so reading the field or the
	 * parameter gives the same object.
	 */
	private void bindData(PiaoCircle info) {
		mPiaoMsgListAdapter.managerID = circleInfo.managerID;

		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// No progress dialog is shown for this load; timeStamp for the posts tab stays null until
		// the reply lands.
		PiaoaoApplication.getInstance().ls.getCirclePiaoXin(circleInfo.CID,
				null, 0, 30, this, client);

		// Bit 0 of relationWithMe marks membership: a member sees the leave button, while anyone
		// else or a null relation sees the join button. For example, 3 has bit 0 set and 2 does
		// not.
		if (circleInfo.relationWithMe != null && (circleInfo.relationWithMe & 1) != 0)
			btnAttendCircleOrNot.setImageResource(R.drawable.btn_unattend_circle_selector);
		else {
			btnAttendCircleOrNot.setImageResource(R.drawable.btn_attend_circle_selector);
		}

		if (info.managerNickname != null) {

			SpannableString nickName = new SpannableString(info.managerNickname);
			// 设置前景色为金色
			nickName.setSpan(new ForegroundColorSpan(Color.rgb(0xFC, 0xDD, 0x63)), 0,
					info.managerNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvManagerName.setText(nickName);
			tvManagerName.setOnClickListener(new View.OnClickListener() { // 跳转详细页面

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UI_CircleDetail.this, UI_UserHomePage.class);
							intent.putExtra("USER_ID", circleInfo.managerID.longValue());
							startActivity(intent);
						}
					});

		} else {
			tvManagerName.setText("");
		}

		// The density value is filled into the circle_density format string.
		tvDensity.setText(getResources().getString(R.string.circle_density, info.density));

		// The title shows the same CID that serves as cid.
		tvTitle.setText(info.CID);

		// A null or empty announcement shows the hint inviting the user to add one; tapping
		// tvNotice opens modifyNotice.
		if (info.announcement != null && !info.announcement.equals("")) {
			SpannableString noticeText = new SpannableString(info.announcement);
			// 设置前景色为金色
			noticeText.setSpan(new ForegroundColorSpan(Color.rgb(0xFC, 0xDD, 0x63)), 0,
					info.announcement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvNotice.setText(noticeText);
		} else {
			tvNotice.setText("该圈子还没有公告，点击我给圈子加一个公告吧！");
		}

		String iconUrl = info.iconURL;
		// The image bean is keyed by the circle name, and the same key is reused when a new head
		// is cached after an upload.
		circleHeadBean = new ImageBean(ImageType.CIRCLE_HEAD, info.CID, iconUrl, true);

		circleHead.setUrl(circleHeadBean);
	}

	/**
	 * Inflates one more-footer and hooks its button to onClick, which routes btn_more to
	 * getMoreData for whichever tab is current.
	 */
	private RelativeLayout inflateMoreFooter() {
		RelativeLayout footer = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		footer.findViewById(R.id.btn_more).setOnClickListener(this);
		return footer;
	}

	/**
	 * Finds the views and sets up the four lists with a transparent cache colour, no divider, a
	 * transparent selector, this activity as scroll listener, and a more-footer added before
	 * setAdapter, which older Android versions require.
	 */
	private void initView() {

		// Each of the four lists gets its own footer view with the "more" button. Each list drops
		// it once a short page shows nothing more to load.
		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		// The button is fetched now, but its listener is set further down with the others.
		Button btnMore = (Button) layoutMore.findViewById(R.id.btn_more);

		layoutList = (LinearLayout) findViewById(R.id.layout_list);

		mListViewEssentialPiaoXin = (ListView) findViewById(R.id.list_essential);
		mPiaoMsgListAdapter = new CirclePiaoListAdapter(this);

		mListViewEssentialPiaoXin.setCacheColorHint(0);
		mListViewEssentialPiaoXin.setDivider(null);
		mListViewEssentialPiaoXin.setSelector(R.color.touming);
		mListViewEssentialPiaoXin.setOnScrollListener(this);
		layoutMoreEssential = inflateMoreFooter();
		mListViewEssentialPiaoXin.addFooterView(layoutMoreEssential);
		mListViewEssentialPiaoXin.setAdapter(mPiaoMsgListAdapter);
		mListViewEssentialPiaoXin.setOnItemClickListener(mPiaoMsgListAdapter);

		// One progress dialog is created here and reused by every request that shows it; each
		// reply or failure handler for such a request closes it.
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);

		pullListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		pullListView.setCacheColorHint(0);
		pullListView.setDivider(null);
		pullListView.setSelector(R.color.touming);
		pullListView.setOnScrollListener(this);
		pullListView.setOnRefreshListener(this);
		pullListView.addFooterView(layoutMore);
		pullListView.setAdapter(mPiaoMsgListAdapter);
		pullListView.setOnItemClickListener(mPiaoMsgListAdapter);
		// The posts tab is shown first, so the shared adapter starts in its posts mode.
		mPiaoMsgListAdapter.blChildrenPiaoList = true;

		mPiaoFriendsListAdapter = new PiaoFriendsListAdapter(this);
		mNewsAdapter = new WhatsNewAdapter(this);
		mListViewNews = (ListView) findViewById(R.id.list_news);
		mListViewNews.setCacheColorHint(0);
		mListViewNews.setDivider(null);
		mListViewNews.setSelector(R.color.touming);
		mListViewNews.setOnScrollListener(this);
		layoutMoreNews = inflateMoreFooter();
		mListViewNews.addFooterView(layoutMoreNews);
		mListViewNews.setAdapter(mNewsAdapter);
		mListViewNews.setOnItemClickListener(mNewsAdapter);

		mListViewMembers = (ListView) findViewById(R.id.list_members);
		mListViewMembers.setCacheColorHint(0);
		mListViewMembers.setDivider(null);
		mListViewMembers.setSelector(R.color.touming);
		mListViewMembers.setOnScrollListener(this);
		layoutMoreMembers = inflateMoreFooter();
		mListViewMembers.addFooterView(layoutMoreMembers);
		mListViewMembers.setAdapter(mPiaoFriendsListAdapter);
		mListViewMembers.setOnItemClickListener(mPiaoFriendsListAdapter);

		btnCirclePiaoxin = (TextView) findViewById(R.id.btn_circle_piaoxin);
		btnCircleNews = (TextView) findViewById(R.id.btn_circle_news);
		btnCircleResidents = (TextView) findViewById(R.id.btn_circle_residents);
		btnCircleNewestJoin = (TextView) findViewById(R.id.btn_circle_newest_join);

		layoutEmpty = (RelativeLayout) findViewById(R.id.layout_empty);
		btnEmpty = (Button) findViewById(R.id.empty_btn);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnCirclePublish = (ImageView) findViewById(R.id.btn_circle_publish);
		btnAttendCircleOrNot = (ImageView) findViewById(R.id.btn_attend_circle_or_not);
		btnCircleLocation = (ImageView) findViewById(R.id.btn_circle_location);
		circleHead = (AsyncImageView) findViewById(R.id.iv_circle_head);

		tvManagerName = (TextView) findViewById(R.id.tv_manager_name);
		tvDensity = (TextView) findViewById(R.id.tv_density);
		tvNotice = (TextView) findViewById(R.id.tv_notice);
		tvNotice.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title); // 标题Text
		layoutTitle = (LinearLayout) findViewById(R.id.layout_title); // 标题Layout
		ivTitle = (ImageView) findViewById(R.id.iv_title); // 标题三角ICON
		layoutTitle.setOnClickListener(this);
		topContent = (RelativeLayout) findViewById(R.id.panelContent); // 隐藏界面panel
		btnHome = (ImageView) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnCirclePiaoxin.setOnClickListener(this);
		btnCircleNews.setOnClickListener(this);
		btnCircleResidents.setOnClickListener(this);
		btnCircleNewestJoin.setOnClickListener(this);
		btnCirclePublish.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnAttendCircleOrNot.setOnClickListener(this);
		btnCircleLocation.setOnClickListener(this);
		circleHead.setOnClickListener(this);
	}

	/**
	 * Dispatches every click on the screen by view id; ids without a case are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_title:
			// Tapping the title collapses or expands topContent and flips the arrow icon to match.
			if (titleState == TITLE_ON) {
				topContent.setVisibility(View.GONE);
				ivTitle.setImageResource(R.drawable.circle_detail_icon_down);
				titleState = TITLE_OFF;
			} else {
				titleState = TITLE_ON;
				topContent.setVisibility(View.VISIBLE);
				ivTitle.setImageResource(R.drawable.circle_detail_icon_up);
			}
			break;
		case R.id.btn_back:
			// Back returns RESULT_OK, the same as the hardware back key in onKeyDown.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.tv_notice:
			modifyNotice();
			break;
		case R.id.btn_attend_circle_or_not:
			attendCircleOrNot();
			break;
		case R.id.btn_circle_location:
			showCircleLocation();
			break;
		case R.id.btn_home:
			Intent intent = new Intent(UI_CircleDetail.this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing top frame and closes the
			// activities above it instead of stacking a new one; the current tab index goes along
			// with it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;
		case R.id.btn_circle_publish:
			publishPiaoxin();
			break;
		case R.id.btn_circle_piaoxin:
			showCirclePiaoxin();
			break;
		case R.id.btn_circle_news:
			showCircleNews();
			break;
		case R.id.btn_circle_residents:
			showCircleResidents();
			break;
		case R.id.btn_circle_newest_join:
			showCircleEssentialPiaoXin();
			break;
		case R.id.iv_circle_head:
			// Only the circle's manager may change the head; anyone else gets a toast. This
			// expects circleInfo to be loaded.
			if (PiaoaoApplication.getInstance().getUserId_2() == circleInfo.managerID.longValue()) {
				doPickPhotoAction();
			} else {
				Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_circle_head_alert, Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.btn_more:
			getMoreData();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks a picker for an image cropped to a 96 by 96 square, with the bitmap returned in the
	 * result; onActivityResult reads it from the data extra under PHOTO_PICKED_WITH_DATA.
	 */
	private void doPickPhotoAction() {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true"); // 设定可以裁剪的用于剪切
		intent.putExtra("aspectX", 1); // 横纵比
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96); // 输出 X，Y 尺寸
		intent.putExtra("outputY", 96);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA); // 会调用源码里面的onActivityResult方法
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.notFound)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	/**
	 * Non-managers see the announcement read-only. The manager gets an editor prefilled with it,
	 * and OK sends the text to the server; the label changes only when onRefresh gets the
	 * modifyCircleAnnouncement reply. Nothing happens while circleInfo is null.
	 */
	private void modifyNotice() {
		if (circleInfo != null) {
			if (PiaoaoApplication.getInstance().getUserId_2() != circleInfo.managerID.longValue()) {
				AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.announcement)
						.setMessage(circleInfo.announcement)
						.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				dlg.show();
			} else {
				final EditText etCircleNotice = new EditText(this);
				etCircleNotice.setHint("请编辑圈子新公告");
				etCircleNotice.setBackgroundResource(R.drawable.publish_input_bg);
				etCircleNotice.setText(circleInfo.announcement);
				if (circleInfo.announcement != null) {
					// Puts the cursor at the end of the current text; this is skipped for a null
					// announcement so that length is not called on null.
					etCircleNotice.setSelection(circleInfo.announcement.length());
				}
				Dialog d = new AlertDialog.Builder(this).setTitle(R.string.announcement).setView(etCircleNotice)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpClient client = new HttpClient(GlobalField.END_POINT);
								PiaoaoApplication.getInstance().ls
										.modifyCircleAnnouncement(circleInfo.CID,
										etCircleNotice.getText().toString(),
										UI_CircleDetail.this, client);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						/* User clicked Cancel */
					}
				})

				.create();
				d.show();
			}
		}
	}

	/**
	 * Opens the map centred on the circle, passing its bounding box and a radius derived from it;
	 * nothing happens while circleInfo is null.
	 */
	private void showCircleLocation() {
		if (circleInfo != null) {

			Point minPoint = new Point();
			minPoint.longitudeE6 = circleInfo.getOutRect().minLongitudeE6;
			minPoint.latitudeE6 = circleInfo.getOutRect().minLatitudeE6;
			Point maxPoint = new Point();
			maxPoint.longitudeE6 = circleInfo.getOutRect().maxLongitudeE6;
			maxPoint.latitudeE6 = circleInfo.getOutRect().maxLatitudeE6;

			// Treats the box as a square: the corner-to-corner distance divided by about √2 gives
			// the side, and half the side is the radius. A 2828 m diagonal gives a 2000 m side and
			// a 1000 m radius; the cast drops any fraction.
			int radius = (int) (Geo.GetDistance(minPoint, maxPoint) / 1.414 / 2);

			Intent intent = new Intent(this, MapPiaoXinPositionActivity.class);
			intent.putExtra("latitudeE6", circleInfo.center.latitudeE6);
			intent.putExtra("longitudeE6", circleInfo.center.longitudeE6);
			intent.putExtra("Radius", radius);
			intent.putExtra("minLatitudeE6", minPoint.latitudeE6);
			intent.putExtra("minLongitudeE6", minPoint.longitudeE6);
			intent.putExtra("maxLatitudeE6", maxPoint.latitudeE6);
			intent.putExtra("maxLongitudeE6", maxPoint.longitudeE6);
			intent.putExtra("showCirclePosition", true);
			startActivity(intent);
		}

	}

	/**
	 * Members confirm and then send action -1 to leave; others confirm and send 1 to join. Both
	 * show the progress dialog, which onRefresh or the onException handlers close, and the button
	 * image changes only after the reply.
	 */
	private void attendCircleOrNot() {
		if (circleInfo.relationWithMe != null && (circleInfo.relationWithMe & 1) != 0) {
			AlertDialog dlg = new AlertDialog.Builder(this).setMessage(
					getResources().getString(R.string.unattend_circle_alert))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogUtil.showProgressDialog();
							HttpClient client = new HttpClient(GlobalField.END_POINT);
							PiaoaoApplication.getInstance().ls
									.changeUserCircleRelation(circleInfo.CID, -1,
									UI_CircleDetail.this, client);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dlg.show();
		} else {

			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(getResources().getString(R.string.circle_said));
			dlg.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogUtil.showProgressDialog();
					HttpClient client = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls
							.changeUserCircleRelation(circleInfo.CID, 1, UI_CircleDetail.this,
							client);
				}
			});
			dlg.show();
		}

	}

	private void publishPiaoxin() {
		Intent intent = new Intent(this, UI_PublishPiao.class);
		// Passes the circle name so the post goes to this circle; request code 0 marks the publish
		// for onActivityResult.
		intent.putExtra("CircleName", cid);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a publish, the posts list reloads from page 0 with no time stamp, so the reply
		// replaces the old rows.
		if (resultCode == RESULT_OK && requestCode == 0) {
			// 发送需要刷新的数据
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCirclePiaoXin(circleInfo.CID,
					null, 0, 30, this, client);
		}

		if (resultCode == RESULT_OK && requestCode == PHOTO_PICKED_WITH_DATA) {
			// The previous bitmap is recycled before a new pick replaces it. data is read without
			// a null check, so a RESULT_OK here is expected to carry an intent.
			if (mPhoto != null && !mPhoto.isRecycled()) {
				mPhoto.recycle();
			}
			mPhoto = null;
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The cropped bitmap arrives in the data extra because return-data was requested.
				mPhoto = (Bitmap) extras.getParcelable("data");
			}
			if (mPhoto != null && circleInfo != null) {
				// The upload runs on the executor, off the main thread, and its result returns
				// through myHandler; it uses circleInfo.id rather than the name.
				ExecutorCenter.execute(new UploadCircleHeadTask(circleInfo.id, mPhoto));
			}
		}
	}

	/**
	 * Clears all four tab highlights so that only the chosen tab gets the selected background.
	 */
	private void removeAllBg() {
		btnCirclePiaoxin.setBackgroundDrawable(null);
		btnCircleNews.setBackgroundDrawable(null);
		btnCircleResidents.setBackgroundDrawable(null);
		btnCircleNewestJoin.setBackgroundDrawable(null);
	}

	/**
	 * Switches to the essential posts tab and takes the shared adapter out of posts mode. The
	 * first visit, marked by a null time stamp, fetches page currentPage[3] (0 at first) behind
	 * the progress dialog. Later visits reuse mCircleNewbies and rebind the adapter, since the
	 * posts tab may have given it other data.
	 */
	private void showCircleEssentialPiaoXin() {
		if (currentIndex != INDEX_CIRCLE_NEWEST_JOIN) {

			mPiaoMsgListAdapter.blChildrenPiaoList = false;

			mListViewEssentialPiaoXin.setVisibility(View.VISIBLE);
			mListViewMembers.setVisibility(View.GONE);
			mListViewNews.setVisibility(View.GONE);
			pullListView.setVisibility(View.GONE);

			currentIndex = INDEX_CIRCLE_NEWEST_JOIN;
			removeAllBg();
			btnCircleNewestJoin.setBackgroundResource(R.drawable.circle_detail_categry_select_bg);

			if (timeStamp[currentIndex] == null) {
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.getCircleEssentialPiaoXin(cid,
						timeStamp[currentIndex], currentPage[currentIndex], 30,
						this, client);
			} else {
				preCheckIsEmpty();
				mPiaoMsgListAdapter.setData(mCircleNewbies);
				mListViewEssentialPiaoXin.setAdapter(mPiaoMsgListAdapter);
			}
		}
	}

	/**
	 * Follows the same pattern for the members tab: the first visit fetches, and later visits
	 * reuse mResidentList.
	 */
	private void showCircleResidents() {
		if (currentIndex != INDEX_CIRCLE_RESIDENTS) {

			mListViewEssentialPiaoXin.setVisibility(View.GONE);
			mListViewMembers.setVisibility(View.VISIBLE);
			mListViewNews.setVisibility(View.GONE);
			pullListView.setVisibility(View.GONE);

			currentIndex = INDEX_CIRCLE_RESIDENTS;
			removeAllBg();
			btnCircleResidents.setBackgroundResource(R.drawable.circle_detail_categry_select_bg);

			if (timeStamp[currentIndex] == null) {
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls
						.getCircleMembers(cid,
						timeStamp[currentIndex], currentPage[currentIndex], 30,
						this, client);
			} else {
				preCheckIsEmpty();
				mPiaoFriendsListAdapter.setData(mResidentList);
				mListViewMembers.setAdapter(mPiaoFriendsListAdapter);
			}
		}
	}

	/**
	 * On the news tab, later visits only rebind, since WhatsNewAdapter reads currentNews itself.
	 */
	private void showCircleNews() {
		if (currentIndex != INDEX_CIRCLE_NEWS) {

			mListViewEssentialPiaoXin.setVisibility(View.GONE);
			mListViewMembers.setVisibility(View.GONE);
			mListViewNews.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);

			currentIndex = INDEX_CIRCLE_NEWS;
			removeAllBg();
			btnCircleNews.setBackgroundResource(R.drawable.circle_detail_categry_select_bg);

			if (timeStamp[currentIndex] == null) {
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.getCircleNews(cid
						, timeStamp[currentIndex], currentPage[currentIndex], 30,
						this, client);
			} else {
				preCheckIsEmpty();
				mListViewNews.setAdapter(mNewsAdapter);
			}
		}
	}

	/**
	 * Puts the shared adapter back in posts mode and its rows back to mHotMelrirelList, which the
	 * essential tab may have replaced.
	 */
	private void showCirclePiaoxin() {
		if (currentIndex != INDEX_CIRCLE_PIAOXIN) {
			mPiaoMsgListAdapter.blChildrenPiaoList = true;
			mListViewEssentialPiaoXin.setVisibility(View.GONE);
			mListViewMembers.setVisibility(View.GONE);
			mListViewNews.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);

			currentIndex = INDEX_CIRCLE_PIAOXIN;
			removeAllBg();
			btnCirclePiaoxin.setBackgroundResource(R.drawable.circle_detail_categry_select_bg);

			if (timeStamp[currentIndex] == null) {
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.getCirclePiaoXin(cid
						, timeStamp[currentIndex], currentPage[currentIndex], 30,
						this, client);
			} else {
				preCheckIsEmpty();
				mPiaoMsgListAdapter.setData(mHotMelrirelList);
				pullListView.setAdapter(mPiaoMsgListAdapter);
			}
		}
	}

	/**
	 * Uploads the picked head for the circle with id mCid on a worker thread and reports 0 for
	 * success or 1 for failure to myHandler, because views may only be touched on the main thread.
	 */
	class UploadCircleHeadTask implements Runnable {

		Long mCid;
		Bitmap mPhoto;

		public UploadCircleHeadTask(Long cid, Bitmap bitmap) {
			mCid = cid;
			mPhoto = bitmap;
		}

		@Override
		public void run() {
			boolean rev = Utils.uploadImage(mCid, UploadFileType.TYPE_CIRCLE_HEAD, mPhoto);
			if (rev) {
				myHandler.sendEmptyMessage(0);
			} else {
				myHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created on the main thread together with the activity, so its messages are handled there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: {
				// On success, the processed head goes into the memory cache under the bean's key
				// and the raw bitmap goes to the SD card, so later loads of that key find the new
				// image.
				GDUtils.getImageCache(PiaoaoApplication.globalContext).put(circleHeadBean.getCacheKey(),
						GDUtils.getProcessor(1).processImage(mPhoto));
				GDUtils.savePhotoToSdcard(circleHeadBean, mPhoto); // 缓存到sd卡
				// Rebuilds the icon URL from the id, using id divided by 10000 as the folder: id
				// 123456 gives circle/12/123456.jpg under the download base. modifyCircleInfo then
				// stores it on the server.
				circleInfo.setIconURL(GlobalField.imageDownloadBaseURL + "/" + "circle/" + (circleInfo.id / 10000)
						+ "/" + circleInfo.id + ".jpg");
				// The dialog opened here is closed by the modifyCircleInfo reply or failure.
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.modifyCircleInfo(circleInfo, UI_CircleDetail.this, client);

			}
				break;
			case 1:
				Toast.makeText(PiaoaoApplication.globalContext, R.string.upload_circle_head_fail, Toast.LENGTH_SHORT)
						.show();
				break;

			}

		}
	};

	/**
	 * Loads the next page for the current tab, page currentPage plus one with the stored time
	 * stamp and 30 rows; after page 0 it asks for page 1. With a stored time stamp, the reply
	 * appends instead of clearing.
	 */
	private void getMoreData() {
		switch (currentIndex) {
		case INDEX_CIRCLE_PIAOXIN:
			dialogUtil.showProgressDialog();
			HttpClient client0 = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls
					.getCirclePiaoXin(circleInfo.CID, timeStamp[INDEX_CIRCLE_PIAOXIN],
					currentPage[INDEX_CIRCLE_PIAOXIN] + 1, 30, this, client0);
			break;
		case INDEX_CIRCLE_NEWS:
			dialogUtil.showProgressDialog();
			HttpClient client1 = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCircleNews(circleInfo.CID,
					timeStamp[INDEX_CIRCLE_NEWS], currentPage[INDEX_CIRCLE_NEWS] + 1, 30, this, client1);
			break;
		case INDEX_CIRCLE_RESIDENTS:
			dialogUtil.showProgressDialog();
			HttpClient client2 = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCircleMembers(circleInfo.CID,
					timeStamp[INDEX_CIRCLE_RESIDENTS], currentPage[INDEX_CIRCLE_RESIDENTS] + 1, 30, this, client2);
			break;
		case INDEX_CIRCLE_NEWEST_JOIN:
			dialogUtil.showProgressDialog();
			HttpClient client3 = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCircleEssentialPiaoXin(circleInfo.CID,
					timeStamp[currentIndex], currentPage[currentIndex] + 1, 30,
					this, client3);
			break;

		default:
			break;
		}
	}

	/**
	 * RPC failures and other failures share postException; only PiaoException failures show the
	 * server's error code.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postException(invocation);
	}

	/**
	 * Closes the progress dialog for the requests that opened one and toasts a message for each
	 * request type. getCircleInfo and modifyCircleAnnouncement never show the dialog, so they only
	 * toast.
	 */
	private void postException(LogicHttpTask invocation) {

		switch (invocation.id) {

		case InvocationIds.getCircleInfo: // circle info
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_info_fail, Toast.LENGTH_SHORT).show();
			break;
		case InvocationIds.modifyCircleInfo: { // circle head
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.upload_circle_head_fail, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		case InvocationIds.changeUserCircleRelation: { // attend / unattend circle
			dialogUtil.closeProgressDialog();
			// args[2] is read back as the action that was sent: -1 to leave, 1 to join.
			Integer action = (Integer) invocation.args[2];
			switch (action) {
			case -1:
				Toast.makeText(PiaoaoApplication.globalContext, R.string.unattend_circle_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(PiaoaoApplication.globalContext, R.string.attend_circle_fail, Toast.LENGTH_SHORT).show();
				break;
			}

			break;
		}

		case InvocationIds.getCircleMembers: { // circle members
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_members_fail, Toast.LENGTH_SHORT)
					.show();
			break;
		}

		case InvocationIds.getCircleEssentialPiaoXin: // circle essential piaoxin
		// Essential posts and newbies share one failure message.
		case InvocationIds.getCircleNewbies: { // circle newbies
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_newbies_fail, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		case InvocationIds.getCirclePiaoXin: { // circle piaoxin
			dialogUtil.closeProgressDialog();
			// A failed posts request also ends the pull-to-refresh, since a pull starts that
			// request.
			pullListView.onRefreshComplete();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_hot_piao_fail, Toast.LENGTH_SHORT).show();
			break;
		}

		case InvocationIds.getCircleNews: { // circle news
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_news_fail, Toast.LENGTH_SHORT).show();
			break;
		}

		case InvocationIds.modifyCircleAnnouncement: { // circle announcement
			Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_announcement_fail, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}

	/**
	 * Uses the same dispatch as postException, but ErrorHandler shows each message together with
	 * the server's error code.
	 */
	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {

		switch (invocation.id) {

		case InvocationIds.getCircleInfo: // circle info
			ErrorHandler.show(getResources().getString(R.string.get_circle_info_fail), e.getCode());
			break;
		case InvocationIds.modifyCircleInfo: { // circle head
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.upload_circle_head_fail), e.getCode());
			break;
		}
		case InvocationIds.changeUserCircleRelation: { // attend / unattend circle
			dialogUtil.closeProgressDialog();
			Integer action = (Integer) invocation.args[2];
			switch (action) {
			case -1:
				ErrorHandler.show(getResources().getString(R.string.unattend_circle_fail), e.getCode());
				break;
			case 1:
				ErrorHandler.show(getResources().getString(R.string.attend_circle_fail), e.getCode());
				break;
			}

			break;
		}

		case InvocationIds.getCircleMembers: { // circle members
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_circle_members_fail), e.getCode());
			break;
		}

		case InvocationIds.getCircleEssentialPiaoXin: // circle essential piaoxin
		case InvocationIds.getCircleNewbies: { // circle newbies
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_circle_newbies_fail), e.getCode());
			break;
		}
		case InvocationIds.getCirclePiaoXin: { // circle piaoxin
			dialogUtil.closeProgressDialog();
			pullListView.onRefreshComplete();
			ErrorHandler.show(getResources().getString(R.string.get_hot_piao_fail), e.getCode());
			break;
		}

		case InvocationIds.getCircleNews: { // circle news
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_circle_news_fail), e.getCode());
			break;
		}

		case InvocationIds.modifyCircleAnnouncement: { // circle announcement
			ErrorHandler.show(getResources().getString(R.string.modify_announcement_fail), e.getCode());
			break;
		}
		}

	}

	/**
	 * Shows the empty panel with tab-specific text when the current tab's list has no rows,
	 * otherwise shows the lists. It checks only currentIndex, so callers run it after filling that
	 * tab's list.
	 */
	private void preCheckIsEmpty() {
		switch (currentIndex) {
		case INDEX_CIRCLE_PIAOXIN:
			if (mHotMelrirelList.size() == 0) {
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
				btnEmpty.setText(R.string.circle_has_no_piaoxin);
			} else {
				layoutList.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			}
			break;
		case INDEX_CIRCLE_NEWS:
			if (currentNews.size() == 0) {
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
				btnEmpty.setText(R.string.circle_has_no_news);
			} else {
				layoutList.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			}
			break;
		case INDEX_CIRCLE_RESIDENTS:
			if (mResidentList.size() == 0) {
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
				btnEmpty.setText(R.string.circle_has_no_members);
			} else {
				layoutList.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			}
			break;
		case INDEX_CIRCLE_NEWEST_JOIN:
			if (mCircleNewbies.size() == 0) {
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
				btnEmpty.setText(R.string.circle_has_no_newbies);
			} else {
				layoutList.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Handles each successful reply, chosen by invocation.id, casting retval to that call's result
	 * type.
	 */
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		case InvocationIds.getCircleInfo: // circle info

			GetCircleInfoResult result = (GetCircleInfoResult) retval;
			// The server's circle replaces the local one; then bindData fills the header and loads
			// the posts.
			circleInfo = result.piaoCircle;
			bindData(circleInfo);
			break;
		case InvocationIds.modifyCircleInfo: { // circle head
			dialogUtil.closeProgressDialog();
			// 保存
			PiaoaoApplication.getInstance().ds.updatePiaoCircle(circleInfo);
			// The header shows the picked bitmap directly, processed the same way as the cached
			// copy.
			circleHead.setImageBitmap(GDUtils.getProcessor(1)
					.processImage(mPhoto));
			Toast.makeText(PiaoaoApplication.globalContext, R.string.upload_circle_head_success, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		case InvocationIds.changeUserCircleRelation: { // attend / unattend circle
			dialogUtil.closeProgressDialog();
			// The action that was sent is read back from args[2]; retval is the relation value the
			// server returned.
			Integer action = (Integer) invocation.args[2];
			Integer relation = (Integer) retval;
			int current = circleInfo.relationWithMe == null ? 0 : circleInfo.relationWithMe.intValue();
			// A returned 1 is ORed into the bits, so current 2 becomes 3. Any other value is ANDed
			// in, so 0 clears every bit.
			if (relation.intValue() == 1)
				circleInfo.relationWithMe = current | relation;
			else
				circleInfo.relationWithMe = current & relation;

			// The new relation is written to the local store before the UI changes.
			PiaoaoApplication.getInstance().ds.updatePiaoCircle(circleInfo);
			switch (action) {
			case -1:
				btnAttendCircleOrNot.setImageResource(R.drawable.btn_attend_circle_selector);
				Toast.makeText(PiaoaoApplication.globalContext, R.string.unattend_circle_ok, Toast.LENGTH_LONG).show();
				// After leaving, the screen closes with RESULT_OK.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 1:
				btnAttendCircleOrNot.setImageResource(R.drawable.btn_unattend_circle_selector);
				Toast.makeText(PiaoaoApplication.globalContext, R.string.attend_circle_ok, Toast.LENGTH_LONG).show();
				break;
			}
			break;
		}

		case InvocationIds.getCircleMembers: { // circle members
			dialogUtil.closeProgressDialog();
			// args[2] is taken as the time stamp the request was sent with. Null marks a
			// first-page load, so the old rows are cleared before the new ones are appended.
			Long ts = (Long) invocation.args[2];
			if (ts == null)
				mResidentList.clear();

			// The old size is where the new rows start, and the list scrolls there after
			// rebinding: with 30 rows held, a new page puts row 30 at the top.
			int selection = mResidentList.size();
			UserInfoPage page = (UserInfoPage) retval;
			for (UserInfo info : page.items) {
				mResidentList.add(info);
			}
			preCheckIsEmpty();
			// Paging state is stored under currentIndex, the tab showing when the reply arrives.
			currentPage[currentIndex] = page.currentPage;
			totalPage[currentIndex] = page.totalPage;
			timeStamp[currentIndex] = page.timeStamp;
			mPiaoFriendsListAdapter.setData(mResidentList);

			// Fewer than 30 rows, for example 12, means there is no further page, so the
			// more-footer is removed.
			if (page.items.length < 30) {
				mListViewMembers.removeFooterView(layoutMoreMembers);
			}
			mListViewMembers.setAdapter(mPiaoFriendsListAdapter);
			mListViewMembers.setSelection(selection);
			break;
		}

		case InvocationIds.getCirclePiaoXin: { // circle piaoxin
			dialogUtil.closeProgressDialog();
			PiaoXinPage page = (PiaoXinPage) retval;
			Long ts = (Long) invocation.args[2];
			// A fresh load clears the rows, moves to position 1 and stamps the pull header with
			// the page time in MM-dd HH:mm form.
			if (ts == null) {
				mHotMelrirelList.clear();
				pullListView.setSelection(1);
				pullListView.onRefreshComplete("最后更新时间 " + format.format(page.timeStamp));
			}

			int selection = mHotMelrirelList.size();
			for (PiaoXin piaoXin : page.items)
				mHotMelrirelList.add(piaoXin);
			// Only the posts tab rebinds the shared adapter's data, since this reply can come from
			// bindData, a publish or a pull while another tab is showing.
			if (currentIndex == INDEX_CIRCLE_PIAOXIN) {
				preCheckIsEmpty();
				mPiaoMsgListAdapter.setData(mHotMelrirelList);
			}
			// Stored under the fixed posts index rather than currentIndex, for the same reason.
			currentPage[INDEX_CIRCLE_PIAOXIN] = page.currentPage;
			totalPage[INDEX_CIRCLE_PIAOXIN] = page.totalPage;
			timeStamp[INDEX_CIRCLE_PIAOXIN] = page.timeStamp;
			mPiaoMsgListAdapter.notifyDataSetChanged();
			if (page.items.length < 30) {
				pullListView.removeFooterView(layoutMore);
			}

			pullListView.setAdapter(mPiaoMsgListAdapter);

			// On a fresh load the old size is 0, so the list stays at the position 1 set above.
			if (selection != 0)
				pullListView.setSelection(selection);
			break;
		}

		case InvocationIds.getCircleNews: { // circle news
			dialogUtil.closeProgressDialog();
			Long ts = (Long) invocation.args[2];
			if (ts == null)
				currentNews.clear();

			int selection = currentNews.size();

			NewsPage page = (NewsPage) retval;
			for (NNews info : page.items) {
				// Only the three style types the news view draws are kept, so a page with no such
				// items adds nothing.
				if (info.getStyleData() instanceof UserAndCircleStyle || info.getStyleData() instanceof OneUserStyle
						|| info.getStyleData() instanceof TwoPersonStyle)
					currentNews.add(info);
			}

			preCheckIsEmpty();
			currentPage[currentIndex] = page.currentPage;
			totalPage[currentIndex] = page.totalPage;
			timeStamp[currentIndex] = page.timeStamp;
			// The footer test counts the raw page, not the kept rows: 30 items returned with 20
			// kept still leaves the footer.
			if (page.items.length < 30) {
				mListViewNews.removeFooterView(layoutMoreNews);
			}
			mListViewNews.setAdapter(mNewsAdapter);
			mNewsAdapter.notifyDataSetChanged();
			mListViewNews.setSelection(selection);
			break;
		}

		case InvocationIds.modifyCircleAnnouncement: { // circle announcement
			Toast.makeText(getBaseContext(), R.string.modify_announcement_ok, Toast.LENGTH_SHORT).show();
			// args[2] is taken as the announcement text that was sent, and empty text shows the
			// add-announcement hint. The text is then kept in circleInfo and in the local store.
			if (invocation.args[2].toString() != null && !(invocation.args[2].toString()).equals("")) {
				SpannableString noticeText = new SpannableString(invocation.args[2].toString());
				// 设置前景色为金色
				noticeText.setSpan(new ForegroundColorSpan(Color.rgb(0xFC, 0xDD, 0x63)), 0, invocation.args[2]
						.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvNotice.setText(noticeText);
			} else {
				tvNotice.setText("该圈子还没有公告，点击我给圈子加一个公告吧！");
			}
			circleInfo.announcement = invocation.args[2].toString();
			PiaoaoApplication.getInstance().ds.modifyCircleNotice(circleInfo.CID, invocation.args[2].toString());
			break;
		}

		case InvocationIds.getCircleEssentialPiaoXin: { // circle essential piaoxin
			dialogUtil.closeProgressDialog();
			PiaoXinPage page = (PiaoXinPage) retval;
			Long ts = (Long) invocation.args[2];
			if (ts == null)
				mCircleNewbies.clear();

			int selection = mCircleNewbies.size();
			for (PiaoXin piaoXin : page.items)
				mCircleNewbies.add(piaoXin);
			preCheckIsEmpty();
			currentPage[currentIndex] = page.currentPage;
			totalPage[currentIndex] = page.totalPage;
			mPiaoMsgListAdapter.setData(mCircleNewbies);
			// an unchanged time stamp means there is nothing more to load
			if (page.timeStamp != null && page.timeStamp.equals(timeStamp[currentIndex])) {
				mListViewEssentialPiaoXin.removeFooterView(layoutMoreEssential);
			}

			// The time stamp is stored only after the comparison above; stored first, the check
			// would match whenever the stamp is non-null.
			timeStamp[currentIndex] = page.timeStamp;

			mListViewEssentialPiaoXin.setAdapter(mPiaoMsgListAdapter);
			mListViewEssentialPiaoXin.setSelection(selection);
			break;
		}

		}

	}

	/**
	 * Feeds the news list straight from currentNews; each row is a NewsBlackBgView that loads its
	 * thumbnails through thumbnailCallback.
	 */
	private class WhatsNewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		public WhatsNewAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return currentNews.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the news object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsBlackBgView layout;
			// A recycled row is reused; only a new row is built with the thumbnail callback.
			if (convertView == null) {
				layout = new NewsBlackBgView(UI_CircleDetail.this, thumbnailCallback);
			} else {
				layout = (NewsBlackBgView) convertView;
			}

			NNews news = currentNews.get(position);
			// Rows of other styles are not set; onRefresh keeps only these three types in
			// currentNews.
			if (news.getStyleData() instanceof UserAndCircleStyle || news.getStyleData() instanceof OneUserStyle
					|| news.getStyleData() instanceof TwoPersonStyle) {
				layout.setData(news);
			}
			return layout;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen with RESULT_OK, like the back button, and consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state enters here, so each comparison with fling below is false and every
		// head image found on screen is unpaused. The news tab has no case.
		if (scrollState == SCROLL_STATE_IDLE) {
			switch (currentIndex) {
			case INDEX_CIRCLE_PIAOXIN:
				int count = view.getChildCount();
				for (int i = 0; i < count; i++) {
					// Only item views of this type are searched; other children, such as footers,
					// are skipped.
					if (view.getChildAt(i) instanceof CirclePiaoMsgItem) {

						AsyncImageView header = (AsyncImageView) ((CirclePiaoMsgItem) view.getChildAt(i))
								.findViewById(R.id.iv_head);
						if (header != null) {
							header.setPaused(scrollState == SCROLL_STATE_FLING);
						}
						AsyncImageView manager_head = (AsyncImageView) ((CirclePiaoMsgItem) view.getChildAt(i))
								.findViewById(R.id.iv_manager_head);
						if (manager_head != null) {
							manager_head.setPaused(scrollState == SCROLL_STATE_FLING);
						}
					}
				}
				break;
			case INDEX_CIRCLE_RESIDENTS:
				int countMembers = view.getChildCount();
				for (int i = 0; i < countMembers; i++) {
					// Member rows are searched without a type check; a child without iv_head gives
					// null and is skipped.
					AsyncImageView header = (AsyncImageView) view.getChildAt(i).findViewById(R.id.iv_head);
					if (header != null) {
						header.setPaused(scrollState == SCROLL_STATE_FLING);
					}
				}

				break;
			case INDEX_CIRCLE_NEWEST_JOIN:
				int countNews = view.getChildCount();
				for (int i = 0; i < countNews; i++) {
					if (view.getChildAt(i) instanceof CirclePiaoMsgItem) {
						AsyncImageView header = (AsyncImageView) ((CirclePiaoMsgItem) view.getChildAt(i))
								.findViewById(R.id.iv_head);
						if (header != null) {
							header.setPaused(scrollState == SCROLL_STATE_FLING);
						}
						AsyncImageView manager_head = (AsyncImageView) ((CirclePiaoMsgItem) view.getChildAt(i))
								.findViewById(R.id.iv_manager_head);
						if (manager_head != null) {
							manager_head.setPaused(scrollState == SCROLL_STATE_FLING);
						}
					}
				}
				break;

			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the first posts page with no time stamp, so the reply clears the
		// list and ends the refresh.
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getCirclePiaoXin(circleInfo.CID,
				null, 0, 30, this, client);
	}
}
