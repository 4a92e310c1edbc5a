/*
 * Shows the signed-in user's three piao lists (published, favorited, high-score) as pages of a
 * ScrollLayout. Each page is a ListView backed by one of three PiaoMsgListAdapter instances, and
 * each adapter reads the matching slot of mPiaoMsgForShow. onCreate sends one getRelatedPiao
 * request per list with type codes 1, 4 and 64; onRefresh and the onException overloads map each
 * reply's type code back to a list slot, merge items and update paging state held in arrays
 * indexed by the FOCUS_ constants. currentFocusIndex, set by the title drop-down menu and by
 * screenChanged, decides which list "more" taps, deletions and returns from the detail screen act
 * on. Delete mode, camera capture for picture posts and pausing image loads while flinging are
 * handled here too.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.torriren.service.handler.ErrorHandler;
import com.torriren.service.image.AsyncImageView;
import com.torriren.ui.customview.HomePiaoMsgItem;
import com.torriren.ui.customview.ScrollLayout;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.user.UserStatisticsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONRpcException;

/**
 * 我的家中的我的飘信页面：发布、收藏、高评分三个飘信列表
 */

public class MyPiaoXinActivity extends MelriRelActivity
		implements
			IFActivityCallback,
			View.OnClickListener, HomePiaoMsgItem.PiaoDelListener, IFScreenChangeCallback, AbsListView.OnScrollListener {

	/**
	 * Container holding the three list pages; onCreate registers this activity as its callback, so
	 * page switches arrive in screenChanged.
	 */
	private ScrollLayout workspace;
	private TextView tvReleaseNum;
	private TextView tvFavoriteNum;
	private TextView tvHighScoreNum;
	/**
	 * Backing items for the three lists, indexed by FOCUS_MY_RELEASE (0), FOCUS_MY_FAVORITE (1)
	 * and FOCUS_MY_HIGH_SCORE_PIAO (2); each adapter reads only the slot named by its index.
	 */
	private List<ArrayList<PiaoXin>> mPiaoMsgForShow;
	
	private TextView mListBtnMore;

	private ListView mPublishListView;
	private ListView mFamousListView;
	private ListView mfavoriteListView;
	private ImageView tvPublish;
	private ImageView tvFav;
	private ImageView tvHighScore;
	private LinearLayout layoutGuidePiaoxin;
	private LinearLayout layoutGuideFavorite;
	private LinearLayout layoutGuideFamous;
	private TextView btnPublishPiaoxin0;
	private TextView btnPublishPiaoxin1;
	private TextView btnPublishPiaoxin2;
	private TextView btnPublishPiaotu0;
	private TextView btnPublishPiaotu1;
	private TextView btnPublishPiaotu2;
	private RelativeLayout layoutOption;


	/**
	 * Index of the list page now shown, 0 to 2; it starts at 0, the published list.
	 */
	private int currentFocusIndex;
	/**
	 * First item of a getChildrenPiao reply, stored per list slot.
	 */
	private PiaoXin[] mFirstSubPiaoXin = new PiaoXin[3];
	/**
	 * Page number per list; a "more" tap increments it before sending, and a successful reply
	 * overwrites it with the server's currentPage.
	 */
	private int[] mCurrentPage = new int[3];
	/**
	 * Total page count per list as last reported by the server.
	 */
	private int[] mTotalPage = new int[3];
	//拉取飘信列表用的时间戳
	private Long[] timeStamp = new Long[3];
	/**
	 * Per-list in-flight flag: getPiaoMsgList sends nothing for a list whose flag is set, and
	 * replies or failures clear it.
	 */
	private boolean[] blInThread = new boolean[3];
	private boolean blFirstClickFavorite = true;
	private boolean blFirstClickHighScore = true;
	

	private DialogUtil dialogUtil;

	private RelativeLayout layoutMore;
	private RelativeLayout layoutMoreFavorite;
	private RelativeLayout layoutMoreFamous;
	private PiaoMsgListAdapter mPublishAdapter;
	private PiaoMsgListAdapter mfavoriteAdapter;
	private PiaoMsgListAdapter mfamousAdapter;
	/**
	 * Delete mode, toggled by the title operation button and passed to every item when it is
	 * bound.
	 */
	private boolean isShowDel;
	private AsyncTaskFactory factory;
	private AsyncTaskFactory.IResultCallback callback;
    private Long mUID;
	private ProgressDialog mProgressDialog;
	/**
	 * Absolute path of the camera output file; saved in onSaveInstanceState and restored in
	 * onCreate so onActivityResult can still hand it to the publish screen.
	 */
	private String imageFilePath;
	/**
	 * Stays -1 until the first non-empty list reply scrolls its list to the top. After that it is
	 * 0, and later replies for any of the three lists leave the scroll position alone.
	 */
	private int selected = -1;


	// 指定视图Tag
	private static final String VIEW_TAG = "我的家：我的飘信页面";
	// 指定聚焦项索引值

	private static final int FOCUS_MY_RELEASE = 0;
	private static final int FOCUS_MY_FAVORITE= 1;
	private static final int FOCUS_MY_HIGH_SCORE_PIAO = 2;
	private ImageView titleBack;
	private ImageView titleOpera;
	private ImageView pageTag;
	private TextView titleText;
	private LinearLayout menu;
	private Button btnSystem;
	private Button btnFri;
	private Button btnTopic;



	@Override
	protected void onCreate(Bundle icicle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_piaoxin_layout);
		dialogUtil = new DialogUtil();
		if (icicle != null)
			imageFilePath = icicle.getString("imageFilePath");
		// Image-load callback handed to every list item; when a load yields bytes, all three
		// adapters are notified so visible rows rebind and show the image.
		callback = new AsyncTaskFactory.IResultCallback() {

			public void resultCallback(AsyncTaskFactory.AsyncResult result) {

				if (result._byteBuffer != null) {
					mPublishAdapter.notifyDataSetChanged();
					mfavoriteAdapter.notifyDataSetChanged();
					mfamousAdapter.notifyDataSetChanged();
				}

			}
		};
		// 初始化异步任务工厂
		factory = AsyncTaskFactory.getInstance();
		// 三个列表各自的飘信数据

		mPiaoMsgForShow = new ArrayList<ArrayList<PiaoXin>>();
		// All three slots must exist before any adapter is used, since getCount reads
		// mPiaoMsgForShow.get(index) directly.
		mPiaoMsgForShow.add(new ArrayList<PiaoXin>());
		mPiaoMsgForShow.add(new ArrayList<PiaoXin>());
		mPiaoMsgForShow.add(new ArrayList<PiaoXin>());
		
		
		mPublishListView = (ListView) findViewById(R.id.publish_list);
		// A cache color hint of 0 is transparent, so the list background shows through while
		// scrolling.
		mPublishListView.setCacheColorHint(0);
		mfavoriteListView = (ListView) findViewById(R.id.favorite_list);
		mfavoriteListView.setCacheColorHint(0);
		mFamousListView = (ListView) findViewById(R.id.famous_list);
		mFamousListView.setCacheColorHint(0);
		layoutGuidePiaoxin = (LinearLayout) findViewById(R.id.layout_guide_my_piaoxin);
		layoutGuideFavorite= (LinearLayout) findViewById(R.id.layout_guide_my_favorite);	
		layoutGuideFamous = (LinearLayout) findViewById(R.id.layout_publish_guide_famous);

		// 找到引导页中的发飘信、发飘图按钮
		btnPublishPiaoxin0= (TextView) layoutGuidePiaoxin
				.findViewById(R.id.iv_release_piao);
		// Each empty-list guide layout has its own post and picture buttons with the same ids, so
		// onClick handles all three pairs by id alone.
		btnPublishPiaotu0 = (TextView) layoutGuidePiaoxin
				.findViewById(R.id.iv_release_pic);
		btnPublishPiaotu0.setOnClickListener(this);
		btnPublishPiaoxin0.setOnClickListener(this);

		btnPublishPiaoxin1 = (TextView) layoutGuideFavorite
				.findViewById(R.id.iv_release_piao);
		btnPublishPiaotu1 = (TextView) layoutGuideFavorite
				.findViewById(R.id.iv_release_pic);
		
		btnPublishPiaotu1.setOnClickListener(this);
		btnPublishPiaoxin1.setOnClickListener(this);
		
		btnPublishPiaoxin2 = (TextView) layoutGuideFamous
				.findViewById(R.id.iv_release_piao);
		btnPublishPiaotu2 = (TextView) layoutGuideFamous
				.findViewById(R.id.iv_release_pic);
		
		btnPublishPiaotu2.setOnClickListener(this);
		btnPublishPiaoxin2.setOnClickListener(this);
		
        layoutOption = (RelativeLayout) findViewById(R.id.layout_option);
        
        workspace = (ScrollLayout)findViewById(R.id.workspace);
        // Lets the workspace report page changes through screenChanged.
        workspace.callback =this;
        
		// 我的发布列表Adapter
		mPublishAdapter = new PiaoMsgListAdapter(FOCUS_MY_RELEASE);
		// 我的收藏列表Adapter
		mfavoriteAdapter = new PiaoMsgListAdapter(FOCUS_MY_FAVORITE);
		//高评分列表Adapter 
		mfamousAdapter = new PiaoMsgListAdapter(FOCUS_MY_HIGH_SCORE_PIAO);

		//显示 更多 浮层
		layoutMore = (RelativeLayout) View.inflate(this, R.layout.im_more_view,
				null);
		// Each list has its own footer view, all sharing this listener. A tap advances the page of
		// whichever list is in focus.
		View.OnClickListener moreClick = new View.OnClickListener() {

			public void onClick(View v) {
				switch (currentFocusIndex) {
				case FOCUS_MY_RELEASE:
					mCurrentPage[FOCUS_MY_RELEASE]++;
					getPiaoMsgList();
					break;

				case FOCUS_MY_FAVORITE:
					mCurrentPage[FOCUS_MY_FAVORITE]++;
					getPiaoMsgList();
					break;

				case FOCUS_MY_HIGH_SCORE_PIAO:
					mCurrentPage[FOCUS_MY_HIGH_SCORE_PIAO]++;
					getPiaoMsgList();
					break;
				}
			}
		};
		layoutMore.setOnClickListener(moreClick);
		layoutMoreFamous = (RelativeLayout) View.inflate(this, R.layout.im_more_view,
				null);
		layoutMoreFamous.setOnClickListener(moreClick);
		layoutMoreFavorite = (RelativeLayout) View.inflate(this, R.layout.im_more_view,
				null);
		layoutMoreFavorite.setOnClickListener(moreClick);

		// 发布列表显示
		mPublishListView.addFooterView(layoutMore);
		// The footer is added before setAdapter; older ListView releases reject addFooterView once
		// an adapter is set.
		mPublishListView.setAdapter(mPublishAdapter);
		mPublishListView.setSelector(R.color.touming);
		mPublishListView.setDivider(null);
		// The adapter itself handles row taps, opening the detail screen for the tapped piao.
		mPublishListView.setOnItemClickListener(mPublishAdapter);
		// All three lists share this activity's scroll listener, which pauses image loading while
		// flinging.
		mPublishListView.setOnScrollListener(this);		

		//飘信高评分列表 显示
		mFamousListView.addFooterView(layoutMoreFamous);
		mFamousListView.setAdapter(mfamousAdapter);
		mFamousListView.setSelector(R.color.touming);
		mFamousListView.setDivider(null);
		mFamousListView.setOnItemClickListener(mfamousAdapter);
		mFamousListView.setOnScrollListener(this);

		// 飘信收藏列表显示
		mfavoriteListView.addFooterView(layoutMoreFavorite);
		mfavoriteListView.setAdapter(mfavoriteAdapter);
		mfavoriteListView.setSelector(R.color.touming);
		mfavoriteListView.setDivider(null);
		mfavoriteListView.setOnItemClickListener(mfavoriteAdapter);
		mfavoriteListView.setOnScrollListener(this);


		// The user id must be read before getData, which passes it to every request.
		mUID = PiaoaoApplication.getInstance().getUserId_2();

        // The dialog stays up until the first getRelatedPiao reply or failure closes it, or the
        // user cancels it.
        showProgressDialog();
        new HttpClient(GlobalField.END_POINT);
		getData();

		MobclickAgent.onEvent(this,VIEW_TAG);
		
		titleBack = (ImageView)findViewById(R.id.btn_back);
		titleOpera = (ImageView)findViewById(R.id.btn_publish);
		titleText = (TextView)findViewById(R.id.tv_title);
		pageTag = (ImageView)findViewById(R.id.iv_screen_tag);
		menu=(LinearLayout)findViewById(R.id.layout_dropdown);
		btnSystem = (Button) findViewById(R.id.news_menu_system);
    	btnFri = (Button) findViewById(R.id.news_menu_fri);
    	btnTopic =  (Button) findViewById(R.id.news_menu_topic);

		titleBack.setOnClickListener(this);
		titleOpera.setOnClickListener(this);
		titleText.setOnClickListener(this);
		btnSystem.setOnClickListener(this);
    	btnFri.setOnClickListener(this);
    	btnTopic.setOnClickListener(this);
		super.onCreate(icicle);
	}



	/**
	 * Reapplies theme drawables and colors from the given resources; the operation icon is chosen
	 * by isShowDel and the page indicator level is set to currentFocusIndex, so both keep matching
	 * the current state.
	 */
	@Override
	protected void refreshUI(Resources resources){
		//更新标题栏布局
        findViewById(R.id.layout_title).setBackgroundDrawable(resources
				.getDrawable(R.drawable.global_bg));
        //更新背景
        findViewById(R.id.new_layout).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));

        //更新view
        titleBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
        if(isShowDel)
        {
            titleOpera.setImageDrawable(resources.getDrawable(R.drawable.del_piaoxin_selected));
        }
        else
        {
            titleOpera.setImageDrawable(resources.getDrawable(R.drawable.del_piaoxin_normal));
        }
        titleText.setTextColor(resources.getColor(R.color.title_color));
        pageTag.setImageDrawable(resources.getDrawable(R.drawable.title_point));
        pageTag.getDrawable().setLevel(currentFocusIndex);

    }
/**
 * Resets selected so that the next non-empty list reply scrolls its list back to the top.
 */
private void removeAllBg() {

		selected = -1;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path if the activity is recreated while the capture screen is in
		// front.
		outState.putString("imageFilePath", imageFilePath);
	}

	/**
	 * Sends one getRelatedPiao request per list, each on its own HttpClient, for 30 items with no
	 * timestamp. The type codes 1 (published), 4 (favorites) and 64 (high score) are what
	 * listIndex maps back to list slots when replies arrive. The published and favorite requests
	 * ask for page 0, while the high-score request uses the page of whichever list is focused.
	 * These requests do not set blInThread.
	 */
	private void getData() {
        //查询 发布、收藏、高评分飘信列表
		HttpClient ht = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getRelatedPiao(mUID, 1, null, 0, 30,
				this, ht);
		HttpClient ht1 = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getRelatedPiao(mUID, 4, null, 0, 30,
				this, ht1);
		HttpClient ht2 = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getRelatedPiao(mUID, 64, null,
				mCurrentPage[currentFocusIndex], 30, this, ht2);

	}


	/**
	 * Reuses one dialog instance and shows it only if it is not already showing, so overlapping
	 * requests do not stack dialogs. It is cancelable, so the user can close it before a reply.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.loading_data));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		if(!mProgressDialog.isShowing())
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null&&mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * Maps the type code sent as the third request argument back to a list slot: 1 gives 0, 4
	 * gives 1, 64 gives 2. Any other code falls back to the focused list.
	 */
	private int listIndex(LogicHttpTask invocation) {
		switch ((Integer) invocation.args[2]) {
		case 1:
			return FOCUS_MY_RELEASE;
		case 4:
			return FOCUS_MY_FAVORITE;
		case 64:
			return FOCUS_MY_HIGH_SCORE_PIAO;
		}
		return currentFocusIndex;
	}

	/**
	 * Undoes the page advance of a failed request only when the list's flag shows a request in
	 * flight and the page is above 0. For example, page 3 becomes 2, while page 0 stays 0. The
	 * flag is cleared in every case, so the next tap can send again.
	 */
	private void endFailedPageRequest(int index) {
		if (blInThread[index] && mCurrentPage[index] > 0)
			mCurrentPage[index]--;
		blInThread[index] = false;
	}

	/**
	 * Requests the next page of the focused list with its stored page and timestamp. A tap while
	 * that list's request is still pending is ignored. The flag is set before sending so the reply
	 * or failure handler can clear it.
	 */
	@SuppressWarnings("unchecked")
	private void getPiaoMsgList() {
		//进入更新飘信列表
		//进入标记，true，防止刷新过快，造成数据异常。
		if (!blInThread[currentFocusIndex]) {
			blInThread[currentFocusIndex] = true;
			switch (currentFocusIndex) {
			case FOCUS_MY_RELEASE:
				showProgressDialog();
                HttpClient ht = new HttpClient(GlobalField.END_POINT);
				// The timestamp from the previous reply for this list goes with the request; it is
				// null until that list's first reply arrives.
				PiaoaoApplication.getInstance().ls.getRelatedPiao(mUID,
						1, timeStamp[currentFocusIndex], mCurrentPage[currentFocusIndex], 30,
						MyPiaoXinActivity.this, ht);
				break;
			case FOCUS_MY_FAVORITE:
				showProgressDialog();
                HttpClient ht1 = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.getRelatedPiao(mUID,
						4, timeStamp[currentFocusIndex], mCurrentPage[currentFocusIndex], 30,
						MyPiaoXinActivity.this, ht1);
				break;
			case FOCUS_MY_HIGH_SCORE_PIAO:
				showProgressDialog();
                HttpClient ht2 = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.getRelatedPiao(mUID,
						64, timeStamp[currentFocusIndex], mCurrentPage[currentFocusIndex], 30,
						MyPiaoXinActivity.this, ht2);
				break;
			}
		}
	}

	/**
	 * This clears the in-flight flag of the requesting list and steps its page back when the error
	 * arrives, so another "more" tap can request the same page again.
	 */
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		switch (invocation.id) {
		case InvocationIds.getUserStatistics:
			dismissProgressDialog();
			// Statistics failures clear the focused list's flag without touching its page.
			blInThread[currentFocusIndex] = false;
			break;

		case InvocationIds.getRelatedPiao:
			// The failing list is found from the request's type code rather than from the focus,
			// since the user may have switched pages after sending.
			endFailedPageRequest(listIndex(invocation));
			dismissProgressDialog();
			break;

		case InvocationIds.getHighScorePiao:
			dismissProgressDialog();
			// High-score failures roll back the high-score list whichever page is focused.
			endFailedPageRequest(FOCUS_MY_HIGH_SCORE_PIAO);

			break;

		}
		e.printStackTrace();
	}

	/**
	 * Same handling as the JSONRpcException overload, for any other failure.
	 */
	public void onException(LogicHttpTask invocation, Throwable e) {
		switch (invocation.id) {
		case InvocationIds.getUserStatistics:
			dismissProgressDialog();
			blInThread[currentFocusIndex] = false;
			break;

		case InvocationIds.getRelatedPiao:
			endFailedPageRequest(listIndex(invocation));
			dismissProgressDialog();
			break;

		case InvocationIds.getHighScorePiao:
			dismissProgressDialog();
			endFailedPageRequest(FOCUS_MY_HIGH_SCORE_PIAO);

			break;

		}
		e.printStackTrace();

	}

	/**
	 * For service-reported errors, list failures also show a failure message with the error code,
	 * besides the paging rollback. Statistics errors only close the dialog and leave the focused
	 * list's flag as it is.
	 */
	public void onException(LogicHttpTask invocation, PiaoException e) {
		switch (invocation.id) {
		case InvocationIds.getUserStatistics:
			dismissProgressDialog();
			break;

		case InvocationIds.getHighScorePiao:
			dismissProgressDialog();
			endFailedPageRequest(FOCUS_MY_HIGH_SCORE_PIAO);
			ErrorHandler.show(getResources().getString(R.string.getListFailed),
					e.getCode());
			break;

		case InvocationIds.getRelatedPiao:
			switch ((Integer) invocation.args[2]) {
			case 4:
				dismissProgressDialog();
				endFailedPageRequest(listIndex(invocation));
				ErrorHandler.show(getResources().getString(R.string.getListFailed),
						e.getCode());

				break;
			case 64:
			case 1:
				dismissProgressDialog();
				endFailedPageRequest(listIndex(invocation));
				ErrorHandler.show(getResources().getString(R.string.getListFailed),
						e.getCode());
				break;

			}
			break;
		// Relation failures only report: -1 (pick off), 3 (add to favorites) and 2 (move to
		// dislike) each get their own message, and other codes, including -3, show nothing.
		case InvocationIds.changeUserPiaoRelation:
			switch ((Integer) invocation.args[2]) {
			case -1:
				ErrorHandler.show(getResources().getString(R.string.pick_off_piao_fail),e.getCode());
				break;

			case 3:
				ErrorHandler.show(getResources().getString(R.string.addToFavorFailed),e.getCode());
				break;

			case 2:
				ErrorHandler.show(getResources().getString(R.string.moveToDislikeFailed),e.getCode());
				break;

			}
			break;
		}

	}

	/**
	 * Handles successful replies by invocation id and, for list and relation calls, by the type or
	 * relation code in the third argument. List replies merge new items into the matching slot,
	 * copy paging state from the reply, switch between the list and its empty guide, and drop the
	 * "more" footer on the last page.
	 */
	@SuppressWarnings("unchecked")
	public void onRefresh(LogicHttpTask invocation, Object result) {
		switch (invocation.id) {
		//查看用户统计数据
		case InvocationIds.getUserStatistics:
			// Counts show in parentheses, so 12 published becomes "(12)"; a null count clears the
			// label.
			UserStatisticsInfo stat = (UserStatisticsInfo) result;
			if (stat.getPublishedNum() != null)
				tvReleaseNum.setText("(" + stat.getPublishedNum() + ")");
			else
				tvReleaseNum.setText("");
			if (stat.getCollectedNum() != null)
				tvFavoriteNum.setText("(" + stat.getCollectedNum() + ")");
			else
				tvFavoriteNum.setText("");
			if (stat.getHighScorePiaoNum() != null)
				tvHighScoreNum.setText("(" + stat.getHighScorePiaoNum() + ")");
			else
				tvHighScoreNum.setText("");
			break;
		//记录当前列表的第一条飘信
		case InvocationIds.getChildrenPiao:
			PiaoXinPage headPageRes = (PiaoXinPage) result;
			// A null or empty page leaves the stored first item unchanged.
			if (headPageRes != null && headPageRes.items.length > 0)
				mFirstSubPiaoXin[currentFocusIndex] = headPageRes.items[0];
			break;
		case InvocationIds.getRelatedPiao:
			// Any list reply closes the shared dialog, even while other lists are still loading.
			dismissProgressDialog();
			//刷新页面
			PiaoXinPage pageResult = (PiaoXinPage) result;
			switch ((Integer) invocation.args[2]) {
			//我发布的飘信列表显示
			case 1:
			//blInThread进入和退出标志
				blInThread[FOCUS_MY_RELEASE] = false;
				if (pageResult != null) {
					// The server's page replaces the local one, so a page advanced before sending
					// is confirmed or corrected here.
					mCurrentPage[FOCUS_MY_RELEASE] = pageResult.currentPage;
					mTotalPage[FOCUS_MY_RELEASE] = pageResult.totalPage;
					//时间戳
					timeStamp[FOCUS_MY_RELEASE] = pageResult.timeStamp;
					// Items already present are skipped through contains, which uses
					// PiaoXin.equals, so overlapping pages add no duplicates; new items are
					// appended at the end.
					for (PiaoXin piaoxin : pageResult.items) {
						if (!mPiaoMsgForShow.get(FOCUS_MY_RELEASE).contains(piaoxin))
							mPiaoMsgForShow.get(FOCUS_MY_RELEASE).add(piaoxin);
					}
				}
				//根据item个数，来决定是否表显示导航背景的页面
				if (mPiaoMsgForShow.get(FOCUS_MY_RELEASE).size() == 0) {
					//布局 控制页面显示
					mPublishListView.setVisibility(View.GONE);	
					layoutGuidePiaoxin.setVisibility(View.VISIBLE);
				} else {
					mPublishListView.setVisibility(View.VISIBLE);	
					layoutGuidePiaoxin.setVisibility(View.GONE);
					// The adapter is notified only when there is something to show; an empty slot
					// shows the guide layout instead.
					mPublishAdapter.refreshData();
					if (selected == -1) {
						mPublishListView.setSelection(0);
						selected = 0;
						}
					}
				// Pages count from 0, so the footer goes once currentPage reaches totalPage - 1.
				// With totalPage 3, the reply for page 2 removes it. A null reply keeps the
				// footer.
				if (pageResult != null && pageResult.currentPage == pageResult.totalPage - 1) {		
					mPublishListView.removeFooterView(layoutMore);
				}
				break;
			//飘信高评分
			case 64:
				// Same flow as the published list, using the high-score slot, adapter, guide and
				// footer.
				blInThread[FOCUS_MY_HIGH_SCORE_PIAO] = false;
				if (pageResult != null) {
					mCurrentPage[FOCUS_MY_HIGH_SCORE_PIAO] = pageResult.currentPage;
					mTotalPage[FOCUS_MY_HIGH_SCORE_PIAO] = pageResult.totalPage;
					timeStamp[FOCUS_MY_HIGH_SCORE_PIAO] = pageResult.timeStamp;
					for (PiaoXin piaoxin : pageResult.items) {
						if (!mPiaoMsgForShow.get(FOCUS_MY_HIGH_SCORE_PIAO).contains(piaoxin))
							mPiaoMsgForShow.get(FOCUS_MY_HIGH_SCORE_PIAO).add(piaoxin);
					}
				}
				if (mPiaoMsgForShow.get(FOCUS_MY_HIGH_SCORE_PIAO).size() == 0) {
					mFamousListView.setVisibility(View.GONE);	
					layoutGuideFamous.setVisibility(View.VISIBLE);
				} else {
					mFamousListView.setVisibility(View.VISIBLE);
					layoutGuideFamous.setVisibility(View.GONE);
					mfamousAdapter.refreshData();
					if (selected == -1) {
						mFamousListView.setSelection(0);
						selected = 0;
					}
				}
				if(pageResult != null && pageResult.currentPage == pageResult.totalPage - 1)
				{
					mFamousListView.removeFooterView(layoutMoreFamous);
				}
				break;
			//我的收藏列表
			case 4:
				// Same flow again, for the favorites slot.
				blInThread[FOCUS_MY_FAVORITE] = false;
				if (pageResult != null) {
					mCurrentPage[FOCUS_MY_FAVORITE] = pageResult.currentPage;
					mTotalPage[FOCUS_MY_FAVORITE] = pageResult.totalPage;
					timeStamp[FOCUS_MY_FAVORITE] = pageResult.timeStamp;
					for (PiaoXin piaoxin : pageResult.items) {
						if (!mPiaoMsgForShow.get(FOCUS_MY_FAVORITE).contains(piaoxin))
							mPiaoMsgForShow.get(FOCUS_MY_FAVORITE).add(piaoxin);
					}
				}

				if (mPiaoMsgForShow.get(FOCUS_MY_FAVORITE).size() == 0) {
					mfavoriteListView.setVisibility(View.GONE);
					layoutGuideFavorite.setVisibility(View.VISIBLE);
					} else {
					mfavoriteListView.setVisibility(View.VISIBLE);
					layoutGuideFavorite.setVisibility(View.GONE);
					mfavoriteAdapter.refreshData();
					if (selected == -1) {
						mfavoriteListView.setSelection(0);
						selected = 0;
						}
					}
				if(pageResult != null && pageResult.currentPage == pageResult.totalPage - 1)
				{
					mfavoriteListView.removeFooterView(layoutMoreFavorite);
				}
				
				break;
			}
			break;

		//高评分飘信列表
		case InvocationIds.getHighScorePiao:
			// Separate high-score call whose reply is merged into the same slot and views as type
			// 64 of getRelatedPiao.
			dismissProgressDialog();
			blInThread[FOCUS_MY_HIGH_SCORE_PIAO] = false;
			PiaoXinPage pageHighScore = (PiaoXinPage) result;
			if (pageHighScore != null) {
				mCurrentPage[FOCUS_MY_HIGH_SCORE_PIAO] = pageHighScore.currentPage;
				mTotalPage[FOCUS_MY_HIGH_SCORE_PIAO] = pageHighScore.totalPage;
				timeStamp[FOCUS_MY_HIGH_SCORE_PIAO] = pageHighScore.timeStamp;
				for (PiaoXin piaoxin : pageHighScore.items) {
					if (!mPiaoMsgForShow.get(FOCUS_MY_HIGH_SCORE_PIAO).contains(piaoxin))
						mPiaoMsgForShow.get(FOCUS_MY_HIGH_SCORE_PIAO).add(piaoxin);
				}
			}
			if (mPiaoMsgForShow.get(FOCUS_MY_HIGH_SCORE_PIAO).size() == 0) {
				mFamousListView.setVisibility(View.GONE);
				layoutGuideFamous.setVisibility(View.VISIBLE);
			} else {
				mFamousListView.setVisibility(View.VISIBLE);
				layoutGuideFamous.setVisibility(View.GONE);
				mfamousAdapter.refreshData();
				if (selected == -1) {
					mFamousListView.setSelection(0);
					selected = 0;
				}
			}
			if(pageHighScore != null && pageHighScore.currentPage == pageHighScore.totalPage - 1)
			{
				mFamousListView.removeFooterView(layoutMoreFamous);
			}
			break;

		//修改飘信用户关系
		case InvocationIds.changeUserPiaoRelation:
			// The second request argument is the piao id and the third the relation code. Removals
			// apply only to the focused list, but all three adapters are notified.
			Long pid = (Long) invocation.args[1];
			switch ((Integer) invocation.args[2]) {
			//取消收藏，只移除第一条匹配的飘信
			case -3:
				// Cancelling a favorite (-3) removes only the first item with this id.
				Iterator<PiaoXin> ip = mPiaoMsgForShow.get(currentFocusIndex).iterator();
				while (ip.hasNext()) {
					PiaoXin piaoxin = ip.next();
					if (pid.equals(piaoxin.pid)) {
						ip.remove();
						break;
					}
				}					
				mPublishAdapter.notifyDataSetChanged();
				mfamousAdapter.notifyDataSetChanged();
				mfavoriteAdapter.notifyDataSetChanged();
				break;
				//摘飘信
			case -1:
				// Picking off (-1) removes every item with this id from the focused list.
				Iterator<PiaoXin> it = mPiaoMsgForShow.get(currentFocusIndex).iterator();
				while(it.hasNext())
				{
					PiaoXin piaoxin = it.next();
					if(pid.equals(piaoxin.getPid()))
						it.remove();
				}
				Toast.makeText(getBaseContext(),R.string.pick_off_piao_success, Toast.LENGTH_SHORT).show();
				mPublishAdapter.notifyDataSetChanged();
				mfamousAdapter.notifyDataSetChanged();
				mfavoriteAdapter.notifyDataSetChanged();
				break;
			//加入飘信收藏
			case 3:	
				Toast.makeText(getBaseContext(), R.string.addToFavor, Toast.LENGTH_SHORT).show();
				break;
			//移动到不喜欢
			case 2:
				Toast.makeText(getBaseContext(), R.string.moveToDislike,Toast.LENGTH_SHORT).show();
				// Moving to dislike (2) removes every matching item, as picking off does.
				Iterator<PiaoXin> iter = mPiaoMsgForShow.get(currentFocusIndex).iterator();
				while(iter.hasNext())
				{
					PiaoXin piaoxin = iter.next();
					if(pid.equals(piaoxin.getPid()))
						iter.remove();
				}
				mPublishAdapter.notifyDataSetChanged();
				mfamousAdapter.notifyDataSetChanged();
				mfavoriteAdapter.notifyDataSetChanged();
				break;
			}
			break;
	}
}

	/**
	 * Dispatches by view id, so the post and picture buttons of all three guide layouts behave the
	 * same.
	 */
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.tv_title:
			// Tapping the title shows or hides the drop-down list menu.
			if(menu.getVisibility()==View.GONE)
				menu.setVisibility(View.VISIBLE);
			else
				menu.setVisibility(View.GONE);
			break;
		//发 图飘信
		case R.id.iv_release_pic :
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The capture is written to a fixed tmp.jpg in external storage, so each capture
			// replaces the previous one; the path is kept in imageFilePath for onActivityResult.
			File tmpFile = new File(Environment.getExternalStorageDirectory(),"tmp.jpg");			
			imageFilePath = tmpFile.getAbsolutePath();
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
			// Request code 100 is matched in onActivityResult.
			startActivityForResult(imageCaptureIntent, 100);
			break;
			//发飘信
		case R.id.iv_release_piao :
			Intent intent = new Intent(MyPiaoXinActivity.this, UI_PublishPiao.class);
			startActivity(intent);
			break;
			//切换删除飘信开关
		case R.id.btn_publish:
			// Flips delete mode; notifying all adapters rebinds visible rows so their delete
			// controls follow isShowDel.
			isShowDel = !isShowDel ? true : false;
			if(isShowDel)
				titleOpera.setImageResource(R.drawable.del_piaoxin_selected);
			else
				titleOpera.setImageResource(R.drawable.del_piaoxin_normal);
			mPublishAdapter.notifyDataSetChanged();
			mfamousAdapter.notifyDataSetChanged();
			mfavoriteAdapter.notifyDataSetChanged();
			break;
		case R.id.news_menu_system:
			// Menu entries act only when a different list is chosen; currentFocusIndex is set here
			// directly as well as in screenChanged.
			if(currentFocusIndex!=FOCUS_MY_RELEASE)
			{
				menu.setVisibility(View.GONE);
				currentFocusIndex=FOCUS_MY_RELEASE;
				workspace.snapToScreen(FOCUS_MY_RELEASE);
			}
			break;
		case R.id.news_menu_fri:
			if(currentFocusIndex!=FOCUS_MY_FAVORITE)
			{
				menu.setVisibility(View.GONE);
				currentFocusIndex=FOCUS_MY_FAVORITE;
				workspace.snapToScreen(FOCUS_MY_FAVORITE);
				
			}
			break;
		case R.id.news_menu_topic:
			if(currentFocusIndex!=FOCUS_MY_HIGH_SCORE_PIAO)
			{
				menu.setVisibility(View.GONE);
				currentFocusIndex=FOCUS_MY_HIGH_SCORE_PIAO;
				workspace.snapToScreen(FOCUS_MY_HIGH_SCORE_PIAO);
				
			}
			break;
			default :
				break;
						
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A successful capture (code 100) opens the publish screen through an implicit intent
		// carrying the saved image path.
		if(requestCode == 100 && resultCode == RESULT_OK)
		{
				Intent intent = new Intent("com.torriren.publish");
				intent.putExtra("imageFilePath", imageFilePath);
				startActivity(intent);
		}
		// Code 10 comes from the detail screen started in onItemClick; on RESULT_OK its PID extra
		// names a piao to drop from the focused list. A missing extra gives -1.
		if (requestCode == 10 && resultCode == RESULT_OK) {
				Long pid = data.getLongExtra("PID", -1);
				Iterator<PiaoXin> it = mPiaoMsgForShow.get(currentFocusIndex)
						.iterator();
				while (it.hasNext()) {
					PiaoXin piaoxin = it.next();
					if (piaoxin.pid.equals(pid))
						it.remove();
				}
				switch (currentFocusIndex) {
				case FOCUS_MY_RELEASE:
					// The adapter is pointed back at the focused slot and reattached to its list,
					// which makes the list rebuild its rows.
					mPublishAdapter.index = currentFocusIndex;
					mPublishAdapter.notifyDataSetChanged();
					mPublishListView.setAdapter(mPublishAdapter);
					break;

				case FOCUS_MY_FAVORITE:
					mfavoriteAdapter.index = currentFocusIndex;
					mfavoriteAdapter.notifyDataSetChanged();
					mfavoriteListView.setAdapter(mfavoriteAdapter);
					break;

				
                case FOCUS_MY_HIGH_SCORE_PIAO:
					mfamousAdapter.index = currentFocusIndex;
					mfamousAdapter.notifyDataSetChanged();
					mFamousListView.setAdapter(mfamousAdapter);
					break;
				}
        }
	}

	/**
	 * 删除飘信点击事件
	 */
	public void onDeleteBtnClick(final PiaoXin piaoxin) {
		// Called from a row's delete control. After confirmation, the focused favorites list sends
		// -3 to cancel the favorite, and the other lists send -1 to pick the piao off. The list
		// itself changes only when onRefresh receives the success reply.
		final long PID = piaoxin.getPid();				
		if(currentFocusIndex == FOCUS_MY_FAVORITE)
		{
			new AlertDialog.Builder(MyPiaoXinActivity.this)
			.setTitle(R.string.warmly_notify)
			.setMessage(R.string.disfavorite)
			.setPositiveButton(getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Each confirmed request uses a fresh HttpClient, like every request
							// in this activity.
							HttpClient ht3 = new HttpClient(GlobalField.END_POINT);
							PiaoaoApplication.getInstance().ls
									.changeUserPiaoRelation(PID,
											-3,
											MyPiaoXinActivity.this, ht3);
						}
					})
			.setNegativeButton(getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							/* User clicked Cancel */
						}
					}).create().show();

		}
		else
		{
			new AlertDialog.Builder(MyPiaoXinActivity.this)
			.setTitle(R.string.warmly_notify)
			.setMessage(R.string.sure_to_pickoff)
			.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

                            HttpClient ht3 = new HttpClient(GlobalField.END_POINT);
							PiaoaoApplication.getInstance().ls
									.changeUserPiaoRelation(PID,
											-1,
											MyPiaoXinActivity.this, ht3);
						}
					})
			.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							/* User clicked Cancel */
						}
					}).create().show();
			
		}

	}

	/**
	 * Adapter over one slot of mPiaoMsgForShow chosen by index. It holds no copy of the data, so
	 * changes to that slot show only after notifyDataSetChanged.
	 */
	private class PiaoMsgListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
		private Context mContext;
		private Long mExpandedPID = (long)-1;
		public int index;
		public PiaoMsgListAdapter(int index) {
			this.index = index;
		}

		public int getCount() {
			return mPiaoMsgForShow.get(index).size();
		}

		/**
		 * Returns the position rather than the piao; onItemClick reads the piao from the bound row
		 * view instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}


		/**
		 * Recycled views are reused as HomePiaoMsgItem, and new ones get the image callback and
		 * this activity as delete listener. Every bind passes the current delete mode.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			HomePiaoMsgItem piaoMsgItem;
			if (convertView == null) {
				piaoMsgItem = new HomePiaoMsgItem(MyPiaoXinActivity.this);
				piaoMsgItem.setCallback(callback);
				piaoMsgItem.setIMListener(MyPiaoXinActivity.this);
			} else {
				piaoMsgItem = (HomePiaoMsgItem) convertView;
			}
			piaoMsgItem.setData(mPiaoMsgForShow.get(index).get(position), isShowDel);

			return piaoMsgItem;
		}	
		/**
		 * Notifies the list; any exception thrown by the notification is discarded.
		 */
		public synchronized void refreshData() {
			try {
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

		@Override
		public void onClick(View v) {
			// Disables the tapped button and shows a loading label, then advances the focused
			// list's page and calls getData, which re-requests all three lists.
			Button oneBtn = (Button) v;
			oneBtn.setText(R.string.getting_data);
			oneBtn.setClickable(false);
			switch (currentFocusIndex) {
			case FOCUS_MY_RELEASE:
				mCurrentPage[FOCUS_MY_RELEASE]++;
				getData();
				break;
				
			case FOCUS_MY_FAVORITE:
				mCurrentPage[FOCUS_MY_FAVORITE]++;
				getData();
				break;
			case FOCUS_MY_HIGH_SCORE_PIAO:
				mCurrentPage[FOCUS_MY_HIGH_SCORE_PIAO]++;
				getData();
				break;
			}
			
		}
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			intent.setClass(MyPiaoXinActivity.this, UI_PiaomsgDetail.class);
			Bundle bd = new Bundle();
			// The tapped row is a HomePiaoMsgItem from getView, and its bound piao goes to the
			// detail screen. The screen is started with request code 10 so that a returned PID can
			// be removed from the list.
			bd.putSerializable("currentPiaoxin", ((HomePiaoMsgItem)view).mPiaoXin);
							
			intent.putExtras(bd);
			MyPiaoXinActivity.this.startActivityForResult(intent, 10);         
		}
			}



	@Override
	public void screenChanged(int currentScreen) {
		// Called by the workspace when the visible page changes; the indicator level, the focus
		// index used by paging and deletion, and the title all follow the new page.
		pageTag.getDrawable().setLevel(currentScreen);
		currentFocusIndex = currentScreen;
		switch(currentScreen)
		{
		case FOCUS_MY_RELEASE:
			titleText.setText(R.string.user_published_msg);
			break;
		case FOCUS_MY_FAVORITE:
			titleText.setText(R.string.myfavorite);
			break;
		case FOCUS_MY_HIGH_SCORE_PIAO:
			titleText.setText(R.string.my_brilliant);
			break;
		default:
			break;
		}
	}

	/**
	 * Pauses image loading in each visible row's head and photo views while the list flings and
	 * resumes it on any other scroll state; the photo view is changed only when it is visible.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//快速滑动时暂停列表项中图片的加载
		int itemCount = view.getChildCount();
		for(int i=0; i<itemCount; i++)
		{
			View v = view.getChildAt(i);
			AsyncImageView imv = (AsyncImageView)v.findViewById(R.id.iv_head);
			AsyncImageView photoView = (AsyncImageView)v.findViewById(R.id.map_piao_photo);
			boolean blLoading = scrollState == SCROLL_STATE_FLING;
			if(imv != null)
			{
				imv.setPaused(blLoading);
			}
			if(photoView != null)
			{
				if(photoView.getVisibility() == View.VISIBLE)
					photoView.setPaused(blLoading);
			}
		}
	}



	/**
	 * Paging is driven by the footer tap, not by scroll position, so nothing is done here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}


}
