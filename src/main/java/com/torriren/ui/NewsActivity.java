/*
 * Shows three news tabs, system (type 1), friends (type 2) and topics (type 4), each with its own
 * list, adapter and pull-to-refresh list view on a swipeable workspace whose page index is log2 of
 * the type. Every getNews call goes through one channel: mRefreshing marks a request in flight,
 * currentInfo records it, and requests made while busy wait in netQueue until a result or failure
 * callback polls the next one. The result handler onRefresh(LogicHttpTask, Object) merges items by
 * request kind: auto refreshes route each item by its own type, incremental ones append and the
 * rest prepend. It also expands single items with more news, runs the friend recommendation dialog
 * and follows the chosen friends.
 */
package com.torriren.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.MainService;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.service.image.AsyncImageView;
import com.torriren.ui.adapter.PiaoFriendsGalleryAdapter;
import com.torriren.ui.adapter.RecommendFriendListAdapter;
import com.torriren.ui.customview.NewsBlackBgView;
import com.torriren.ui.customview.NewsPiaoMsgStyleView;
import com.torriren.ui.customview.NewsSystemView;
import com.torriren.ui.customview.PullToRefreshListView;
import com.torriren.ui.customview.ScrollLayout;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.news.NNews;
import com.melrirel.common.news.styles.OneUserStyle;
import com.melrirel.common.news.styles.PiaoMsgStyle;
import com.melrirel.common.news.styles.TwoPersonStyle;
import com.melrirel.common.news.styles.UserAndCircleStyle;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONRpcException;

/**
 * 动态界面
 * 
 */

public class NewsActivity extends MelriRelActivity implements IFActivityCallback,
		View.OnClickListener, IFScreenChangeCallback, NewsPiaoMsgStyleView.NewMoreListener,
		AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener
{
	/**
	 * Describes one getNews request so it can wait in netQueue and so the result handler, through
	 * currentInfo, knows how to merge what comes back.
	 */
	class NetWorkInfo
	{
		/**
		 * Anchor date sent to the server, or -1 when the target list is empty.
		 */
		long timeStamp;
		/**
		 * Tab type 1, 2 or 4, or 0 for an auto refresh that covers all tabs.
		 */
		int type;
		/**
		 * Passed through as the direction argument: 1 for refreshes from the top, -1 for the first
		 * requests and for footer loads.
		 */
		int direct;
		int numLimit;
		HttpClient client;
		boolean isIncrementalRefresh = false;//标识是否是增量刷新
		boolean isAutoRefresh = false;//标识是否是自动刷新逻辑标识
		boolean initRequest = false;//第一次请求

		public NetWorkInfo()
		{
		}

		public NetWorkInfo(final long timeStamp, final int type, final int direct,
				final int numLimit, HttpClient client, boolean isIncrementalRefresh,
				boolean isAutoRefresh)
		{
			this.timeStamp = timeStamp;
			this.type = type;
			this.direct = direct;
			this.numLimit = numLimit;
			this.isIncrementalRefresh = isIncrementalRefresh;
			this.isAutoRefresh = isAutoRefresh;
			this.client = client;
		}

		public NetWorkInfo(final long timeStamp, final int type, final int direct,
				final int numLimit, HttpClient client, boolean isIncrementalRefresh,
				boolean isAutoRefresh, boolean initRequest)
		{
			this.timeStamp = timeStamp;
			this.type = type;
			this.direct = direct;
			this.numLimit = numLimit;
			this.isIncrementalRefresh = isIncrementalRefresh;
			this.isAutoRefresh = isAutoRefresh;
			this.initRequest = initRequest;
			this.client = client;
		}
	}

	/**
	 * Routes the two registered actions: a notice event goes to handlerEvent, and any other
	 * broadcast starts an auto refresh unless one with fresh items is already pending.
	 */
	class NewsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ( "com.piaoao.notice.event".equals(intent.getAction()) )
			{
				handlerEvent();
				return;
			}

			// While haveNewData is true, fresh items are waiting for onResume to fetch them again,
			// so another auto refresh would only duplicate that request.
			if ( !haveNewData )
			{
				refreshAllNews();
			}
		}
	}

	private static final String BROCAST_ACTION = "com.piaoao.news.broadcast";

	private static final int NUM_LIT = 30;// 默认一页数量

	private static final String VIEW_TAG = "动态";

	private TextView btnPublishPiaoxin;
	private TextView btnPublishPiaotu;
	// 标题栏图标
	private ImageView titleRefresh;
	private ImageView titlePublish;
	private TextView titleText;
	private ImageView pageTag;
	private LinearLayout menu;
	private Button btnSystem;
	private Button btnFri;
	private Button btnTopic;
	private NewsReceiver receiver;

	private Button btnOk;
	private Button btnCancel;

	/**
	 * Points at whichever of the three lists is shown; the failure handlers compare it with the
	 * shown tab's list to decide whether the view must be switched back.
	 */
	private ArrayList<NNews> currentNewss = new ArrayList<NNews>();// 记录当前显示的news数据来源
	private ArrayList<NNews> sysNews = new ArrayList<NNews>();
	private ArrayList<NNews> friNews = new ArrayList<NNews>();
	private ArrayList<NNews> wingNews = new ArrayList<NNews>();
	/**
	 * Shown tab as a type (1, 2 or 4), not as a page index; getPage converts it for the workspace
	 * and page dots.
	 */
	private int currentMenuIndex = 2;
	/**
	 * -1 makes the next result jump to position 1; 1 keeps the user's place by shifting the
	 * selection past newly added rows.
	 */
	private int selected = 1;// 用来标记定位到那一条(刷新位置)
	private WhatsNewAdapter sysNewsAdapter;
	private WhatsNewAdapter friNewsAdapter;
	private WhatsNewAdapter topicNewsAdapter;
	private SimpleDateFormat format;//记录日期的format
	private DialogUtil dialogUtil;
	private PullToRefreshListView sysListView;
	private PullToRefreshListView friListView;
	private PullToRefreshListView topicListView;
	/**
	 * Set when an auto refresh brought items that could not be merged because the tab was not on
	 * top or the activity was stopped; onResume clears it after refetching.
	 */
	private boolean haveNewData = false;// 缓存在后台的广播
	private Toast to;
	private Toast errorTo;// 处理失败的提示

	private ScrollLayout workspace;
	private LinearLayout layoutPublishGuide;//显示在话题下的引导界面
	private LinearLayout layoutGuide;//显示在动态好友下的界面

	private String imageFilePath; // 发动态拍照返回的结果的路径

	private RelativeLayout layoutMoreSys;
	private RelativeLayout layoutMoreFri;
	private RelativeLayout layoutMoreTopic;

	private Gallery gallery;
	private PiaoFriendsGalleryAdapter galleryAdapter;
	private RelativeLayout layoutRecommend;
	private ListView listViewRecommend;
	private RecommendFriendListAdapter recommendAdapter;
	private ArrayList<UserInfo> recommendList = new ArrayList<UserInfo>();
	/**
	 * Request whose result or failure is handled next; set right before each getNews call so the
	 * callback reads the matching kind and type.
	 */
	private NetWorkInfo currentInfo;//记录当前的操作

	private boolean isStop = false;
	private long lastDate = -1;
	/**
	 * Requests made while mRefreshing is true; each is sent in order by onRefresh(NetWorkInfo)
	 * when the request in flight finishes or fails.
	 */
	private Queue<NetWorkInfo> netQueue;//用于解决异步读取信息的队列
	/**
	 * Makes only the first of the three initial requests that returns items able to alert the
	 * user.
	 */
	private boolean isPrompt = false;
	/**
	 * Dates of items whose getMoreNews request was started, so a second tap on the same item sends
	 * nothing until the result arrives.
	 */
	private LinkedList<Long> moreQueue = new LinkedList<Long>();

	private AsyncTaskFactory.IResultCallback headCallback2;

	/**
	 * Any thumbnail that finishes loading may sit in any tab, so all three adapters are redrawn.
	 */
	private AsyncTaskFactory.IResultCallback thumbnailCallback = new AsyncTaskFactory.IResultCallback()
	{

		@Override
		public void resultCallback(AsyncTaskFactory.AsyncResult result)
		{
			if (result._byteBuffer != null)
			{
				sysNewsAdapter.refreshData();
				friNewsAdapter.refreshData();
				topicNewsAdapter.refreshData();
			}
		}
	};

	/**
	 * True while a getNews request is in flight; every sender checks it and queues instead of
	 * sending a second request.
	 */
	protected boolean mRefreshing = false;

	/**
	 * Any message redraws the adapter of the shown tab.
	 */
	Handler refrush = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			getCurrentAdapter().notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, which runs last, so the views found in
		// initViews and refreshUI already exist.
		setContentView(R.layout.news_layout);
		isNeedFatherReceive = false;
		format = new SimpleDateFormat("MM-dd HH:mm");
		MainService.allActivity.add(this);
		netQueue = new LinkedList<NetWorkInfo>();
		initViews();
		// Both toasts are built once and reused, so repeated shows replace one another instead of
		// stacking.
		to = Toast.makeText(this, R.string.loading_news, Toast.LENGTH_SHORT);
		errorTo = Toast.makeText(this, R.string.get_news_fail, Toast.LENGTH_SHORT);

		layoutMoreSys =
				(RelativeLayout) View.inflate(NewsActivity.this, R.layout.im_more_view, null);
		layoutMoreFri = (RelativeLayout) View.inflate(NewsActivity.this, R.layout.im_more_view, null);
		layoutMoreTopic = (RelativeLayout) View.inflate(NewsActivity.this, R.layout.im_more_view, null);
		sysNewsAdapter = new WhatsNewAdapter(this, sysNews);
		// Footers are added before setAdapter, which older ListView versions require; they stay
		// until an incremental load returns no items.
		sysListView.addFooterView(layoutMoreSys);
		sysListView.setAdapter(sysNewsAdapter);
		sysListView.setDrawingCacheBackgroundColor(Color.RED);

		friNewsAdapter = new WhatsNewAdapter(this, friNews);
		friListView.addFooterView(layoutMoreFri);
		friListView.setAdapter(friNewsAdapter);
		friListView.setDrawingCacheBackgroundColor(Color.RED);

		topicNewsAdapter = new WhatsNewAdapter(this, wingNews);
		topicListView.addFooterView(layoutMoreTopic);
		topicListView.setAdapter(topicNewsAdapter);
		topicListView.setDrawingCacheBackgroundColor(Color.RED);

		// Tapping any footer loads the next page of the shown tab, appended after its last item.
		final View.OnClickListener listen = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if ( GlobalField.isLogin )
				{
					incrementalRefresh(-1);
				}
			}
		};

		layoutMoreSys.setOnClickListener(listen);
		layoutMoreFri.setOnClickListener(listen);
		layoutMoreTopic.setOnClickListener(listen);

		receiver = new NewsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROCAST_ACTION);
		filter.addAction("com.piaoao.notice.event");
		// Registered for the auto refresh broadcast and the notice event; both are handled by
		// NewsReceiver.
		registerReceiver(receiver, filter);

		initData();
		MobclickAgent.onEvent(this, VIEW_TAG);

		// Restores the photo path so the camera result in onActivityResult still finds it after
		// the activity is recreated.
		if (savedInstanceState != null)
			imageFilePath = savedInstanceState.getString("imageFilePath");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the path of the photo being taken across a recreation while the camera is open.
		outState.putString("imageFilePath", imageFilePath);
	}

	@Override
	protected void refreshUI( Resources res )
	{
		// Reapplies every themed drawable and color from the given resources, then redraws the
		// three adapters so their rows pick them up too.
		findViewById(R.id.layout_title).setBackgroundDrawable(
				res.getDrawable(R.drawable.global_bg));
		titleText.setTextColor(res.getColor(R.color.title_color));
		titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.arrow_down), null);
		titleRefresh.setImageDrawable(res.getDrawable(R.drawable.golbal_icon_refresh));
		titlePublish.setImageDrawable(res.getDrawable(R.drawable.golbal_icon_publish));
		pageTag.setImageDrawable(res.getDrawable(R.drawable.title_point));
		// The page dots drawable uses its level as the page index, e.g. the topic tab (type 4)
		// sets level 2.
		pageTag.getDrawable().setLevel(getPage(currentMenuIndex));

		sysNewsAdapter.notifyDataSetChanged();
		friNewsAdapter.notifyDataSetChanged();
		topicNewsAdapter.notifyDataSetChanged();

		layoutGuide.setBackgroundDrawable(res.getDrawable(R.drawable.notice_bg));
		layoutPublishGuide.setBackgroundDrawable(res.getDrawable(R.drawable.notice_bg));
		((TextView) layoutGuide.findViewById(R.id.tv_notice)).setTextColor(res.getColor(R.color.white));
		((TextView) layoutPublishGuide.findViewById(R.id.tv_tips)).setTextColor(res.getColor(R.color.white));
		layoutRecommend.setBackgroundDrawable(res.getDrawable(R.drawable.recommend_bg));
		btnOk.setTextColor(res.getColor(R.color.black));
		btnCancel.setTextColor(res.getColor(R.color.black));
	}

	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		// Each list gets a see-through selector, no divider and a zero cache color hint, and
		// reports scroll changes and pull-to-refresh gestures back to this activity.
		sysListView = (PullToRefreshListView) findViewById(R.id.news_system_list);
		sysListView.setSelector(R.color.touming);
		sysListView.setDivider(null);
		sysListView.setCacheColorHint(0);
		sysListView.setOnScrollListener(this);
		sysListView.setOnRefreshListener(this);

		friListView = (PullToRefreshListView) findViewById(R.id.news_fri_list);
		friListView.setSelector(R.color.touming);
		friListView.setDivider(null);
		friListView.setCacheColorHint(0);
		friListView.setOnScrollListener(this);
		friListView.setOnRefreshListener(this);

		topicListView = (PullToRefreshListView) findViewById(R.id.news_topic_list);
		topicListView.setSelector(R.color.touming);
		topicListView.setDivider(null);
		topicListView.setCacheColorHint(0);
		topicListView.setOnScrollListener(this);
		topicListView.setOnRefreshListener(this);

		workspace = (ScrollLayout) findViewById(R.id.workspace);
		// The workspace reports page changes through screenChanged.
		workspace.callback = this;

		layoutPublishGuide = (LinearLayout) findViewById(R.id.layout_publish_guide);
		layoutGuide = (LinearLayout) findViewById(R.id.layout_guide);

		gallery = (Gallery) findViewById(R.id.gallery);
		galleryAdapter = new PiaoFriendsGalleryAdapter();
		gallery.setAdapter(galleryAdapter);

		// Head images of recommended friends redraw the gallery once their bytes arrive; a failed
		// load with no bytes changes nothing.
		headCallback2 =
				new AsyncTaskFactory.IResultCallback()
				{
					@Override
					public void resultCallback(final AsyncTaskFactory.AsyncResult result)
					{
						if ( result._byteBuffer != null )
						{
							galleryAdapter.notifyDataSetChanged();
						}
					}
				};

		galleryAdapter.headCallback = headCallback2;

		// Tapping any recommended friend opens the whole recommendation dialog rather than acting
		// on that one friend.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dialogUtil.showDialog();
				recommendAdapter.notifyDataSetChanged();
			}
		});

		// The recommendation panel lives in a dialog sized to 90% of the screen width and 79% of
		// its height, not in the activity layout.
		layoutRecommend =
				(RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.recommend_list,
						null);
		listViewRecommend = (ListView) layoutRecommend.findViewById(R.id.list);

		btnOk = (Button) layoutRecommend.findViewById(R.id.btn_ok);
		btnCancel = (Button) layoutRecommend.findViewById(R.id.btn_cancel);

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		recommendAdapter = new RecommendFriendListAdapter(this);
		listViewRecommend.setAdapter(recommendAdapter);
		listViewRecommend.setCacheColorHint(0);
		listViewRecommend.setSelector(R.color.touming);

		dialogUtil = new DialogUtil();

		dialogUtil.createDialog(this, layoutRecommend,
				new RelativeLayout.LayoutParams(
						(int) (PiaoaoApplication.getInstance().screenWidth * 0.9),
						(int) (PiaoaoApplication.getInstance().screenHeight * 0.79)));

		btnPublishPiaoxin = (TextView) findViewById(R.id.iv_release_piao);
		btnPublishPiaotu = (TextView) findViewById(R.id.iv_release_pic);
		btnPublishPiaotu.setOnClickListener(this);
		btnPublishPiaoxin.setOnClickListener(this);

		titleRefresh = (ImageView) findViewById(R.id.btn_refresh);
		titlePublish = (ImageView) findViewById(R.id.btn_publish);
		titleText = (TextView) findViewById(R.id.tv_title);
		pageTag = (ImageView) findViewById(R.id.iv_screen_tag);
		menu = (LinearLayout) findViewById(R.id.layout_dropdown);
		btnSystem = (Button) findViewById(R.id.news_menu_system);
		btnFri = (Button) findViewById(R.id.news_menu_fri);
		btnTopic = (Button) findViewById(R.id.news_menu_topic);

		titleRefresh.setOnClickListener(this);
		titlePublish.setOnClickListener(this);
		titleText.setOnClickListener(this);
		btnSystem.setOnClickListener(this);
		btnFri.setOnClickListener(this);
		btnTopic.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Persists the shown tab type so initData opens on it next time.
		saveParams();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 100 matches the camera intent started in onClick; on success the photo path
		// is handed to the publish screen.
		if ( requestCode == 100 )
		{
			if ( resultCode == RESULT_OK )
			{
				Intent intent = new Intent("com.torriren.publish");
				intent.putExtra("imageFilePath", imageFilePath);
				startActivity(intent);
			}
		}
	}

	@Override
	public void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * Refreshes the shown tab from the top, anchored on its newest item's date, or -1 when it is
	 * empty; queued when a request is in flight.
	 */
	public void onRefreshs()
	{
		long id = -1;
		if ( getCurrentList(currentMenuIndex).size() > 0 )
		{
			id = getCurrentList(currentMenuIndex).get(0).getDate();
		}

		HttpClient client = new HttpClient(GlobalField.END_POINT);
		NetWorkInfo info = new NetWorkInfo(id, currentMenuIndex, 1, NUM_LIT, client, false, false);
		if ( mRefreshing )
		{
			netQueue.add(info);
		}
		else
		{
			try
			{
				mRefreshing = true;
				currentInfo = info;
				PiaoaoApplication.getInstance().ls.getNews(id, currentMenuIndex, 1, NUM_LIT, this, client);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// A pull gesture always ends with the list placed at position 1.
		selected = -1;
		onRefreshs();
	}

	/**
	 * Sends a request taken from netQueue; the caller has already cleared mRefreshing and this
	 * sets it again.
	 */
	public void onRefresh(NetWorkInfo info)
	{
		// Non-incremental requests take their anchor date when they are sent, not when they are
		// queued, because the list may have grown in the meantime. The anchor is the newest item,
		// at index 0, or -1 when the list is empty. An auto refresh covers all three tabs, so
		// refreshAllNews anchors it again on the newest of them.
		if ( info.isAutoRefresh )
		{
			refreshAllNews();
			return;
		}
		if ( !info.isIncrementalRefresh )//不是增量刷新
		{
			info.timeStamp =
					(getCurrentList(info.type).size() > 0) ? getCurrentList(info.type).get(0).getDate()
							: -1L;
		}

		currentInfo = info;
		mRefreshing = true;
		try
		{
			PiaoaoApplication.getInstance().ls.getNews(info.timeStamp, info.type, info.direct,
					info.numLimit, this, info.client);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 增量刷新更多的新闻
	 */
	private void incrementalRefresh(int type)
	{
		if ( currentNewss.size() != 0 ) 
		{
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			NetWorkInfo info =
					new NetWorkInfo(currentNewss.get(currentNewss.size() - 1).getDate(),
							currentMenuIndex, type, NUM_LIT, client, true, false);
			if ( mRefreshing )
			{
				netQueue.add(info);
			}
			else
			{
				// The loading toast shows only when the request is sent now; a queued one runs
				// silently later.
				messagePrompt();
				mRefreshing = true;
				try
				{
					if ( currentNewss.size() > 0 )
					{
						currentInfo = info;
						PiaoaoApplication.getInstance().ls.getNews(
								currentNewss.get(currentNewss.size() - 1).getDate(), currentMenuIndex,
								type, NUM_LIT, this, client);

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Chooses the first tab (saved choice, default friends, overridden by
	 * GlobalField.currentNewsIndex when not -1), sends its first request and queues the other two
	 * tabs' first requests behind it.
	 */
	public void initData()
	{
		int newType =
				PiaoaoPreferenceManager.getInstance().getNewsSelected();
		// 0 means no tab was saved yet, so the friends tab is used.
		if ( newType == 0 )
		{
			newType = 2;// 默认显示好友动态
		}

		if ( GlobalField.currentNewsIndex != -1 )
		{
			newType = GlobalField.currentNewsIndex;
		}

		HttpClient client = new HttpClient(GlobalField.END_POINT);
		HttpClient client2 = new HttpClient(GlobalField.END_POINT);
		HttpClient client3 = new HttpClient(GlobalField.END_POINT);
		NetWorkInfo info =
				new NetWorkInfo(-1L, 1, -1, NUM_LIT, client, false,
						false, true);
		NetWorkInfo info2 =
				new NetWorkInfo(-1L, 2, -1, NUM_LIT, client2, false,
						false, true);
		NetWorkInfo info3 =
				new NetWorkInfo(-1L, 4, -1, NUM_LIT, client3, false,
						false, true);
		// The switch sends the chosen tab first and queues the other two in type order, e.g.
		// starting on topics queues system then friends.
		currentMenuIndex = newType;

		switch ( currentMenuIndex )
		{
		case 1:
			currentInfo = info;
			netQueue.add(info2);
			netQueue.add(info3);
			titleText.setText(R.string.system);
			break;
		case 2:
			currentInfo = info2;
			netQueue.add(info);
			netQueue.add(info3);
			titleText.setText(R.string.friend);
			break;
		case 4:
			currentInfo = info3;
			netQueue.add(info);
			netQueue.add(info2);
			titleText.setText(R.string.Topic);
			break;
		}

		workspace.setToScreen(getPage(currentMenuIndex));
		pageTag.getDrawable().setLevel(getPage(currentMenuIndex));
		// When not logged in, nothing is sent, so the queued requests also wait.
		if ( GlobalField.isLogin )
		{
			try
			{
				mRefreshing = true;
				messagePrompt();
				PiaoaoApplication.getInstance().ls.getNews(-1L, newType, -1, NUM_LIT, this,
						currentInfo.client);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a tab type into a workspace page with a base-2 logarithm: 1 gives 0, 2 gives 1, 4
	 * gives 2; screenChanged does the reverse with a power of two.
	 */
	private int getPage( int page )
	{
		int i = (int) (Math.log(page) / Math.log(2));// 由页号算索引
		return i;
	}

	private void vibrate()
	{
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern of no delay then 100 ms of vibration; -1 means the pattern does not repeat.
		vibrator.vibrate(new long[]
		{ 0, 100 }, -1);
	}

	private void playRingtone()
	{
		if ( PiaoaoApplication.globalContext != null )
		{
			// Each call makes a new player and releases it when playback ends, so overlapping
			// alerts do not share one player.
			final MediaPlayer mPlayer =
					MediaPlayer.create(PiaoaoApplication.globalContext, R.raw.enter);
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer player)
				{
					mPlayer.release();
				}
			});
		}
	}

	/**
	 * Picks the alert from the user's reminder setting: 0 vibrates, 1 plays the sound, 2 stays
	 * silent and any other value vibrates.
	 */
	private void alertUser()
	{
		int remindOption =
				PiaoaoApplication.personalSetting.systemReminderType;
		switch ( remindOption )
		{
		case 0:
			vibrate();
			break;
		case 1:
			playRingtone();
			break;
		case 2:
			break;
		default:
			vibrate();
			break;
		}
	}

	/*
	 * 网络出错后的，控制页面显示的
	 * 缺省页面
	 * 刷新不成功后的操作
	 */
	protected void showListEmptyAlert( int index )
	{
		// Only the friends and topics tabs have a guide; an empty system tab keeps its empty list
		// visible.
		switch ( index )
		{
		case 2:
			friListView.setVisibility(View.GONE);
			layoutGuide.setVisibility(View.VISIBLE);
			// Recommendations are fetched once; later empty results reuse the list already filled
			// by the searchPiaoBuddies result.
			if ( recommendList.size() == 0 )
			{
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.searchPiaoBuddies(256, null, 0, 10, this, client);
			}
			break;
		case 4:
			topicListView.setVisibility(View.GONE);
			layoutPublishGuide.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void messagePrompt()
	{
		to.show();
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
		// Collects the uids of checked recommendations, whose flags share indexes with
		// recommendList, and asks to follow them all; on success the shown tab is refreshed.
		case R.id.btn_ok:
		{
			dialogUtil.closeDialog();
			boolean[] checkResults = recommendAdapter.checkResults;
			ArrayList<Long> ids = new ArrayList<Long>();
			int size = checkResults.length;
			for (int i = 0; i < size; i++)
			{
				if ( checkResults[i] )
				{
					ids.add(recommendList.get(i).uid);
				}
			}

			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.changeUserRelations(ids.toArray(new Long[ids
					.size()]), 0, this, client);
		}
			break;
		case R.id.btn_cancel:
			dialogUtil.closeDialog();
			// Cancelling clears every check so the next opening starts blank.
			recommendAdapter.initCheckResults();
			break;
		case R.id.tv_title:
			if ( menu.getVisibility() == View.GONE )
			{
				menu.setVisibility(View.VISIBLE);
			}
			else
			{
				menu.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_release_pic:
		{
			final Intent intent =
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The photo goes to a fixed file on external storage, so every new photo overwrites
			// the previous one.
			File file =
					new File(Environment.getExternalStorageDirectory(), "tmp.jpg");
			imageFilePath = file.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, 100);
		}
			break;
		case R.id.iv_release_piao:
		{
			final Intent intent = new Intent(this, UI_PublishPiao.class);
			startActivity(intent);
		}
			break;
		case R.id.btn_publish:
		{
			final Intent intent = new Intent(this, UI_PublishPiao.class);
			startActivity(intent);
		}
			break;
		case R.id.news_menu_system:
			// Picking the tab already shown does nothing; otherwise the menu closes, the workspace
			// scrolls to the page and that tab is refreshed.
			if ( currentMenuIndex != 1 )
			{
				menu.setVisibility(View.GONE);
				messagePrompt();
				currentMenuIndex = 1;
				workspace.snapToScreen(getPage(currentMenuIndex));
				onRefreshs();
			}
			break;
		case R.id.news_menu_fri:
			if ( currentMenuIndex != 2 )
			{
				menu.setVisibility(View.GONE);
				messagePrompt();
				currentMenuIndex = 2;
				workspace.snapToScreen(getPage(currentMenuIndex));
				onRefreshs();
			}
			break;
		case R.id.news_menu_topic:
			if ( currentMenuIndex != 4 )
			{
				menu.setVisibility(View.GONE);
				messagePrompt();
				currentMenuIndex = 4;
				workspace.snapToScreen(getPage(currentMenuIndex));
				onRefreshs();
			}
			break;
		// A manual refresh also resets selected, so the list jumps to position 1 when the result
		// arrives.
		case R.id.btn_refresh:
			selected = -1;
			messagePrompt();
			onRefreshs();
			break;
		}
	}

	/*
	 * 刷新所有新闻
	 */
	private void refreshAllNews()
	{
		long systemId, friId, topicId;
		if ( sysNews.size() > 0 )
		{
			systemId = sysNews.get(0).getDate();
		}
		else
		{
			systemId = -1;
		}

		if ( friNews.size() > 0 )
		{
			friId = friNews.get(0).getDate();
		}
		else
		{
			friId = -1;
		}

		if ( wingNews.size() > 0 )
		{
			topicId = wingNews.get(0).getDate();
		}
		else
		{
			topicId = -1;
		}

		systemId = Math.max(systemId, friId);
		systemId = Math.max(systemId, topicId);
		// Type 0 asks for items of every tab at once; the result handler routes them by each
		// item's own type.
		int type = 0;

		HttpClient client = new HttpClient(GlobalField.END_POINT);
		NetWorkInfo info = new NetWorkInfo(systemId, type, 1, NUM_LIT, client, false, true);
		if ( mRefreshing )
		{
			netQueue.add(info);
		}
		else
		{
			mRefreshing = true;
			try
			{
				currentInfo = info;
				PiaoaoApplication.getInstance().ls.getNews(info.timeStamp, type, 1, NUM_LIT, this,
						client);
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	protected void onResume()
	{
		isStop = false;
		// Items that arrived while the activity was away were not merged, so they are fetched
		// again now from the current newest date.
		if ( haveNewData )
		{
			// 更新数据
			refreshAllNews();
			haveNewData = false;
		}

		handlerEvent();

		// Switches to a tab requested through GlobalField (a type: 1, 2 or 4) when it differs
		// from the shown one.
		if ( GlobalField.currentNewsIndex != -1 )
		{
			if ( GlobalField.currentNewsIndex != currentMenuIndex )
			{
				workspace.snapToScreen(getPage(GlobalField.currentNewsIndex));
			}
		}

		super.onResume();
	}

	/**
	 * Maps a type to its list; any other type, including 0 from an auto refresh, falls back to the
	 * friends list.
	 */
	private ArrayList<NNews> getCurrentList( int type )
	{
		ArrayList<NNews> list;
		switch ( type )
		{
		case 1:
			list = sysNews;
			break;
		case 2:
			list = friNews;
			break;
		case 4:
			list = wingNews;
			break;
		default:
			list = friNews;
		}

		return list;
	}

	/**
	 * Same mapping as getCurrentList, for the list views.
	 */
	private PullToRefreshListView getCurrentListView( int type )
	{
		PullToRefreshListView listView;
		switch ( type )
		{
		case 1:
			listView = sysListView;
			break;
		case 2:
			listView = friListView;
			break;
		case 4:
			listView = topicListView;
			break;
		default:
			listView = friListView;
		}
		return listView;
	}

	/**
	 * Uses currentMenuIndex rather than a parameter, so it always returns the shown tab's adapter.
	 */
	private WhatsNewAdapter getCurrentAdapter()
	{
		WhatsNewAdapter adapter;
		switch ( currentMenuIndex )
		{
		case 1:
			adapter = sysNewsAdapter;
			break;
		case 2:
			adapter = friNewsAdapter;
			break;
		case 4:
			adapter = topicNewsAdapter;
			break;
		default:
			adapter = friNewsAdapter;
		}
		return adapter;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean res = false;
		// Back never closes this screen directly; it asks whether to leave the app and consumes
		// the key.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			MainService.getInstance().promptExitApp(this);
			res = true;
		}
		else
		{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onStop()
	{
		// While stopped, auto refresh results are not merged and stay pending in haveNewData.
		isStop = true;
		super.onStop();
	}

	/**
	 * Renders one tab's list with three row kinds chosen from each item's style data: message
	 * rows, user or circle rows and system rows.
	 */
	private class WhatsNewAdapter extends BaseAdapter
	{
		private ArrayList<NNews> news;

		public WhatsNewAdapter(final Context context, ArrayList<NNews> news)
		{
			this.news = news;
		}

		@Override
		public int getCount()
		{
			return news.size();
		}

		@Override
		public Object getItem( final int position )
		{
			return position;
		}

		@Override
		public long getItemId( final int position )
		{
			return position;
		}

		@Override
		public int getItemViewType( final int position )
		{
			// Must pick the same kind as getView, so a recycled row is only offered to an item of
			// its own kind.
			NNews news2 = news.get(position);
			if ( news2.getStyleData() instanceof PiaoMsgStyle )
			{
				return 0;
			}
			else if ( news2.getStyleData() instanceof UserAndCircleStyle ||
					news2.getStyleData() instanceof OneUserStyle ||
					news2.getStyleData() instanceof TwoPersonStyle )
			{
				return 1;
			}
			else
			{
				return 2;
			}
		}

		@Override
		public int getViewTypeCount()
		{
			return 3;
		}

		@Override
		public View getView( final int position, final View convertView, final ViewGroup parent )
		{
			RelativeLayout layout;
			NNews news = this.news.get(position);
			if ( news.getStyleData() instanceof PiaoMsgStyle )
			{
				NewsPiaoMsgStyleView view;
				// A recycled view is reused only when it is the class this item needs; otherwise a
				// new one is built.
				if ( (convertView != null) && (convertView instanceof NewsPiaoMsgStyleView) )
				{
					view = (NewsPiaoMsgStyleView) convertView;
				}
				else
				{
					view = new NewsPiaoMsgStyleView(NewsActivity.this, thumbnailCallback, NewsActivity.this);
				}
				view.setData(news);
				layout = view;
			}
			else if ( news.getStyleData() instanceof UserAndCircleStyle ||
					news.getStyleData() instanceof OneUserStyle ||
					news.getStyleData() instanceof TwoPersonStyle )
			{
				NewsBlackBgView view;
				if ( (convertView != null) && (convertView instanceof NewsBlackBgView) )
				{
					view = (NewsBlackBgView) convertView;
				}
				else
				{
					view = new NewsBlackBgView(NewsActivity.this, thumbnailCallback, NewsActivity.this);
				}
				view.setData(news);
				layout = view;
			}
			else
			{
				NewsSystemView view;
				if ( (convertView != null) && (convertView instanceof NewsSystemView) )
				{
					view = (NewsSystemView) convertView;
				}
				else
				{
					view = new NewsSystemView(NewsActivity.this);
				}
				view.setData(news);
				layout = view;
			}
			return layout;
		}

		public void refreshData()
		{
			notifyDataSetChanged();
		}
	}

	@Override
	public void saveParams()
	{
		PiaoaoPreferenceManager.getInstance().saveNewsSelected(currentMenuIndex);
	}

	/**
	 * A failed getNews is handled the same way in all three overloads: show the error, free the
	 * channel, then either restore the shown tab or send the next queued request.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e)
	{
		switch ( invocation.id )
		{
		case InvocationIds.getNews:
		{
			errorTo.show();
			mRefreshing = false;
			if ( netQueue.size() == 0 )
			{
				// With nothing queued, the shown list is made visible again when currentNewss
				// points at another tab's list or the topic guide covers it.
				if ( !currentNewss.equals(getCurrentList(currentMenuIndex)) ||
						(layoutPublishGuide.getVisibility() == View.VISIBLE) )
				{
					getCurrentListView(currentMenuIndex).setVisibility(View.VISIBLE);
					if ( currentMenuIndex == 4 )
					{
						layoutPublishGuide.setVisibility(View.GONE);
					}
					else if ( currentMenuIndex == 2 )
					{
						layoutGuide.setVisibility(View.GONE);
					}

					currentNewss = getCurrentList(currentMenuIndex);
					selected = -1;

					getCurrentAdapter().refreshData();
					getCurrentListView(currentMenuIndex).onRefreshComplete();
				}
			}
			else
			{
				// The pull indicator that ends is the failed request's tab, which may differ from
				// the tab shown.
				getCurrentListView(currentInfo.type).onRefreshComplete();
				onRefresh(netQueue.poll());
			}

			// After every failure, an empty shown tab gets its guide screen.
			if ( getCurrentList(currentMenuIndex).size() == 0 )
			{
				showListEmptyAlert(currentMenuIndex);
			}
		}
			break;
		case InvocationIds.changeUserRelations:
			Toast.makeText(PiaoaoApplication.globalContext, "追随好友失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e)
	{
		// Same failure handling for errors that are not JSON-RPC errors.
		switch ( invocation.id )
		{
		case InvocationIds.getNews:
		{
			errorTo.show();
			mRefreshing = false;
			if ( netQueue.size() == 0 )
			{
				if ( !currentNewss.equals(getCurrentList(currentMenuIndex)) ||
						(layoutPublishGuide.getVisibility() == View.VISIBLE) )
				{
					getCurrentListView(currentMenuIndex).setVisibility(View.VISIBLE);
					if ( currentMenuIndex == 4 )
					{
						layoutPublishGuide.setVisibility(View.GONE);
					}
					else if ( currentMenuIndex == 2 )
					{
						layoutGuide.setVisibility(View.GONE);
					}

					currentNewss = getCurrentList(currentMenuIndex);
					selected = -1;

					getCurrentAdapter().refreshData();
					getCurrentListView(currentMenuIndex).onRefreshComplete();
				}
			}
			else
			{
				getCurrentListView(currentInfo.type).onRefreshComplete();
				onRefresh(netQueue.poll());
			}

			if ( getCurrentList(currentMenuIndex).size() == 0 )
			{
				showListEmptyAlert(currentMenuIndex);
			}
		}
			break;
		case InvocationIds.changeUserRelations:
			Toast.makeText(PiaoaoApplication.globalContext, "追随好友失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e)
	{
		// Server errors for getNews also show ErrorHandler's message with the error code, after
		// the common failure handling.
		switch ( invocation.id )
		{
		case InvocationIds.changeUserRelations:
			ErrorHandler.show("追随好友失败", e.getCode());
			break;
		case InvocationIds.getOnePiaoXin:
			ErrorHandler.show(getResources().getString(R.string.refreshFailed), e.getCode());
			break;
		case InvocationIds.getNews:
		{
			errorTo.show();
			mRefreshing = false;
			if ( netQueue.size() == 0 )
			{
				if ( !currentNewss.equals(getCurrentList(currentMenuIndex)) ||
						(layoutPublishGuide.getVisibility() == View.VISIBLE) )
				{
					getCurrentListView(currentMenuIndex).setVisibility(View.VISIBLE);
					if ( currentMenuIndex == 4 )
					{
						layoutPublishGuide.setVisibility(View.GONE);
					}
					else if ( currentMenuIndex == 2 )
					{
						layoutGuide.setVisibility(View.GONE);
					}

					currentNewss = getCurrentList(currentMenuIndex);
					selected = -1;

					getCurrentAdapter().refreshData();
					getCurrentListView(currentMenuIndex).onRefreshComplete();
				}
			}
			else
			{
				getCurrentListView(currentInfo.type).onRefreshComplete();
				onRefresh(netQueue.poll());
			}
			ErrorHandler.show(getResources().getString(R.string.refreshFailed), e.getCode());
			if ( getCurrentList(currentMenuIndex).size() == 0 )
			{
				showListEmptyAlert(currentMenuIndex);
			}
		}
			break;
		}
	}

	/**
	 * Handles every successful call; for getNews the kind of currentInfo decides how items are
	 * merged, and the channel is freed and the next queued request sent.
	 */
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval)
	{
		switch ( invocation.id )
		{
		case InvocationIds.getNews:
		{
			NNews[] userNews = (NNews[]) retval;
			boolean isAlertUser = false;
			// Auto refreshes use type 0 and can hold items of every type. Each item is routed by
			// its own getType, and the next queued request is sent before the break.
			if ( currentInfo.isAutoRefresh )
			{
				if ( userNews.length > 0 ) // 获取到了新闻
				{
					Toast.makeText(NewsActivity.this, R.string.news_refreshed, Toast.LENGTH_SHORT).show();
					haveNewData = true;
					alertUser();
					// New items reveal the shown tab's list and hide its guide even before they
					// are merged.
					getCurrentListView(currentMenuIndex).setVisibility(View.VISIBLE);
					if ( currentMenuIndex == 4 )
					{
						layoutPublishGuide.setVisibility(View.GONE);
					}
					else if ( currentMenuIndex == 2 )
					{
						layoutGuide.setVisibility(View.GONE);
					}
					workspace.snapToScreen(getPage(currentMenuIndex));
				}

				// 判断activity是否还在当前界面
				if ( (PiaoaoApplication.getInstance() != null) &&
						(PiaoaoApplication.getInstance().mTopActivity != null) &&
						PiaoaoApplication.getInstance().mTopActivity.getTabHost().getCurrentTabTag()
								.equals("TAB_NEWS") )
				{
					if ( haveNewData &
							!isStop )
					{
						lastDate =
								(lastDate < userNews[0].getDate()) ? userNews[0].getDate() : lastDate;
						int a = 0;// 系统
						int b = 0;// 好友
						int c = 0;// 话题

						// Walking backwards and inserting at 0 keeps the response order at the
						// top, e.g. [A, B] on [C] gives [A, B, C]; a, b and c count the items each
						// tab got.
						for (int i = userNews.length - 1; i >= 0; i--)
						{
							if ( userNews[i].getType() == 1 )
							{
								a++;
								sysNews.add(0, userNews[i]);
								sysListView.setVisibility(View.VISIBLE);
							}
							else if ( userNews[i].getType() == 2 )
							{
								b++;
								friNews.add(0, userNews[i]);
								friListView.setVisibility(View.VISIBLE);
							}
							else if ( userNews[i].getType() == 4 )
							{
								c++;
								topicListView.setVisibility(View.VISIBLE);
								wingNews.add(0, userNews[i]);
							}
						}

						currentNewss = getCurrentList(currentMenuIndex);
						getCurrentAdapter().refreshData();

						if ( selected == -1 )
						{
							getCurrentListView(currentMenuIndex).setSelection(1);
							selected = 1;
						}
						else
						{
							// Keeps the user's view still by moving the selection past the new
							// rows above it, e.g. first visible 3 with 2 new friend items on the
							// friends tab selects 5; 0 becomes 1.
							int num;
							num = getCurrentListView(currentMenuIndex).getFirstVisiblePosition();
							if ( currentMenuIndex == 1 )
							{
								num += a;
							}
							else if ( currentMenuIndex == 2 )
							{
								num += b;
							}
							else
							{
								num += c;
							}

							if ( num == 0 )
							{
								num++;
							}

							getCurrentListView(currentMenuIndex).setSelection(num);
						}

						haveNewData = false;
					}
				}

				mRefreshing = false;
				if ( netQueue.size() > 0 )
				{
					onRefresh(netQueue.poll());
				}
				break;
			}
			else if ( currentInfo.isIncrementalRefresh )
			{
				// An empty incremental result means there is no further page, so that tab's footer
				// is removed and footer taps stop for it.
				if ( userNews.length > 0 )
				{
					isAlertUser = true;
				}
				else
				{
					if ( currentInfo.type == 1 )
					{
						sysListView.removeFooterView(layoutMoreSys);
					}
					else if ( currentInfo.type == 2 )
					{
						friListView.removeFooterView(layoutMoreFri);
					}
					else if ( currentInfo.type == 4 )
					{
						topicListView.removeFooterView(layoutMoreTopic);
					}
				}
				for (int i = 0; i < userNews.length; i++)
				{
					getCurrentList(currentInfo.type).add(userNews[i]);
				}
				currentNewss = getCurrentList(currentMenuIndex);
				getCurrentAdapter().refreshData();
			}
			else
			{
				// An empty first result on an empty tab shows the guide instead of the list.
				if ( (getCurrentList(currentInfo.type).size() == 0) && (userNews.length == 0) )
				{
					showListEmptyAlert(currentInfo.type);
				}
				else
				{
					getCurrentListView(currentInfo.type).setVisibility(View.VISIBLE);
					if ( currentInfo.type == 4 )
					{
						layoutPublishGuide.setVisibility(View.GONE);
					}
					else if ( currentInfo.type == 2 )
					{
						layoutGuide.setVisibility(View.GONE);
					}

				}

				if ( userNews.length > 0 )
				{
					// Of the initial requests, only the first that returns items may alert; later
					// refreshes alert whenever they return items.
					if ( currentInfo.initRequest )
					{
						if ( !isPrompt )
						{
							isAlertUser = true;
							isPrompt = true;
						}
					}
					else
					{
						isAlertUser = true;
					}
				}

				// An empty list takes the items in response order; a filled one gets them
				// prepended in the same order by reverse insertion at index 0.
				if ( getCurrentList(currentInfo.type).size() == 0 )
				{
					for (int i = 0; i < userNews.length; i++)
					{
						getCurrentList(currentInfo.type).add(userNews[i]);
					}
				}
				else
				{
					for (int i = userNews.length - 1; i >= 0; i--)
					{
						getCurrentList(currentInfo.type).add(0, userNews[i]);
					}
				}
				// The pull header shows the date of the newest item as the last update time.
				if ( getCurrentList(currentInfo.type).size() > 0 )
				{
					getCurrentListView(currentInfo.type).onRefreshComplete(
							"最后更新时间 "
									+ format.format(new Date(getCurrentList(currentInfo.type).get(0)
											.getDate())));
				}

				getCurrentListView(currentInfo.type).setSelection(1);
				currentNewss = getCurrentList(currentMenuIndex);
				getCurrentAdapter().refreshData();

				if ( (selected == -1) || currentInfo.initRequest )
				{
					getCurrentListView(currentMenuIndex).setSelection(1);
					selected = 1;
				}
			}

			// 消息提示
			boolean isAlert = false;
			// The alert needs both a request kind allowed to alert and at least one unread item.
			for (NNews news : userNews)
			{
				if ( !news.isReaded() )
				{
					isAlert = true;
					break;
				}
			}
			if ( isAlertUser & isAlert )
			{
				alertUser();
			}
			mRefreshing = false;
			if ( netQueue.size() > 0 )
			{
				onRefresh(netQueue.poll());
			}
		}
			break;
		case InvocationIds.getMoreNews:
		{

			NNews[] news = (NNews[]) retval;
			// The item's date from the request arguments finds the item that was expanded, and
			// removing it from moreQueue allows that item to be requested again.
			Long date = (Long) invocation.args[2];
			moreQueue.remove(date);

			if ( news.length > 0 )
			{
				// The target list is chosen by the type of the first returned item, and the items
				// are inserted just after the item with the matching date, in response order.
				ArrayList<NNews> temp =
						getCurrentList(news[0].getType());
				synchronized (temp)
				{
					for (int i = 0; i < temp.size(); i++)
					{
						if ( temp.get(i).getDate().equals(date) )
						{
							// Clearing hasMore keeps the same item from asking again once its
							// items are shown.
							temp.get(i).hasMore = false;
							int x = i + 1;
							for (int j = news.length - 1; j >= 0; j--)
							{
								temp.add(x, news[j]);
							}
							break;
						}
					}
				}
				sysNewsAdapter.notifyDataSetChanged();
				friNewsAdapter.notifyDataSetChanged();
				topicNewsAdapter.notifyDataSetChanged();
			}
		}
			break;
		case InvocationIds.changeUserRelations:
		{
			// After following friends, the shown tab is refreshed so their news can appear.
			onRefreshs();
		}
			break;
		case InvocationIds.searchPiaoBuddies:
		{
			// Appends the found users to recommendList, which the gallery and the dialog share,
			// then shows them in both.
			UserInfoPage obj = (UserInfoPage) retval;
			if ( obj != null )
			{
				for (UserInfo userInfo : obj.items)
				{
					recommendList.add(userInfo);
				}
				galleryAdapter.mList = recommendList;
				galleryAdapter.notifyDataSetChanged();
				recommendAdapter.setData(recommendList);
				recommendAdapter.notifyDataSetChanged();
				gallery.setSelection(2);
			}
		}
			break;
		}
	}

	@Override
	public void screenChanged( int currentScreen )
	{
		pageTag.getDrawable().setLevel(currentScreen);
		// Converts the page index back to a type, e.g. page 2 gives 4, and refreshes that tab.
		currentMenuIndex = (int) Math.pow(2, currentScreen);
		onRefreshs();
		switch ( currentScreen )
		{
		case 0:
			titleText.setText(R.string.system);
			break;
		case 1:
			titleText.setText(R.string.friend);
			break;
		case 2:
			titleText.setText(R.string.Topic);
			break;
		}
	}

	@Override
	public void onMoreCallBack( NNews news )
	{
		// The date enters moreQueue before the uid and hasMore checks, and leaves it only in the
		// getMoreNews result handler.
		if ( !moreQueue.contains(news.getDate()) )
		{
			moreQueue.add(news.getDate());
			if ( news.getUid() != null )
			{
				if ( news.hasMore )
				{
					HttpClient client = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.getMoreNews(news.getUid(), news.getDate(), 20,
							this, client);
				}
			}
		}
	}

	/**
	 * Pauses image loading in the visible rows while the list flings and resumes it in any other
	 * scroll state; hidden second and circle images are left as they are.
	 */
	@Override
	public void onScrollStateChanged( AbsListView view, int scrollState )
	{
		int count = view.getChildCount();
		for (int i = 0; i < count; i++)
		{
			if ( view.getChildAt(i) instanceof NewsPiaoMsgStyleView )
			{
				AsyncImageView headImg = (AsyncImageView) view.getChildAt(i).findViewById(
						R.id.iv_head);
				AsyncImageView newsImg = (AsyncImageView) view.getChildAt(i).findViewById(
						R.id.news_photo);
				if ( headImg != null )
				{
					headImg.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}

				if ( (newsImg != null) && (newsImg.getVisibility() == View.VISIBLE) )
				{
					newsImg.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}
			}
			else if ( view.getChildAt(i) instanceof NewsBlackBgView )
			{
				AsyncImageView headImg = (AsyncImageView) view.getChildAt(i).findViewById(
						R.id.iv_head);
				AsyncImageView secondImg = (AsyncImageView) view.getChildAt(i).findViewById(
						R.id.iv_head_second);
				AsyncImageView circleImg = (AsyncImageView) view.getChildAt(i).findViewById(
						R.id.iv_circle_head);

				if ( headImg != null )
				{
					headImg.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}

				if ( (secondImg != null) && (secondImg.getVisibility() == View.VISIBLE) )
				{
					secondImg.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}

				if ( (circleImg != null) && (circleImg.getVisibility() == View.VISIBLE) )
				{
					circleImg.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}
			}
		}

	}

	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount )
	{
	}
}
