/*
 * Activity that shows another user's follow list or fans list, chosen by the "Type" and "UID"
 * intent extras. onCreate sets the title, initView builds the list, footer, adapter and dialog,
 * and initData sends the first page request with this activity as the callback. Results arrive in
 * onRefresh, which appends the page's users to listPiaoFriends, keeps timeStamp and currentPage
 * for the next request, and drops the "more" footer on the last page. The footer button repeats
 * the request for currentPage + 1. Failures close the progress dialog and show a message chosen by
 * the relation code in the task's third argument.
 */
package com.torriren.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.torriren.ui.adapter.PiaoFriendsListAdapter;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * 他人追随列表;他人粉丝列表
 */
public class HisFriendsList extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {
	
	/**
	 * 追随列表分页显示时每页显示的条目数。
	 */
	private static final int NUM_LIMIT = 30;
	
	/**
	 * Event names sent to MobclickAgent once in onCreate, one for each list type.
	 */
	private static final String VIEW_TAG_FOLLOW = "好友追随列表页面";
	private static final String VIEW_TAG_FANS = "好友的粉丝列表";
	
	/**
	 * 列表控件
	 */
	private ListView mListView;
	/**
	 * 触发“加载更多……”的的按钮以及进度显示
	 */
	private RelativeLayout layoutMore;
	/**
	 * 列表适配器
	 */
	private PiaoFriendsListAdapter mAdapter;
	
	/**
	 * 记录粉友的集合
	 */
	private ArrayList<UserInfo> listPiaoFriends = new ArrayList<UserInfo>();
	
	/**
	 * 要查询的朋友ID
	 */
	private Long uid;
	
	/**
	 * 标识追随或粉丝
	 */
	private int type;
	
	/**
	 * 上一次查询的时间戳，为下次查询指定参数
	 */
	private Long timeStamp = null;
	
	/**
	 * 当前页
	 */
	private int currentPage = 0;
	
	/**
	 * 返回按钮
	 */
	private ImageView backIv;
	
	/**
	 * 首页按钮
	 */
	private ImageView homeIv;
	
	/**
	 * 对话框工具类
	 */
	private DialogUtil dialogUtil;
	
	/**
	 * 没找到记录时显示的视图
	 */
	private TextView tvEmpty;
	
	/**
	 * 列表更新的回调函数
	 */
	private AsyncTaskFactory.IResultCallback callback = new AsyncTaskFactory.IResultCallback() {
		// Given to the adapter as headCallback. When an async result comes back with a non-null
		// byte buffer the whole list is redrawn so the loaded data shows; a result without a
		// buffer changes nothing.
		public void resultCallback(AsyncTaskFactory.AsyncResult result) {
			if (result._byteBuffer != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below and in initView.
		setContentView(R.layout.his_piaomsg_list);
		// Missing extras give type 0 and uid -1. Type 0 matches neither constant, so no title,
		// empty text or request is set up.
		type = getIntent().getIntExtra("Type", 0);
		uid = getIntent().getLongExtra("UID", -1L);
		
		if (type == IFHisFriendsList.HIS_FOLLOWS) {
			MobclickAgent.onEvent(this, VIEW_TAG_FOLLOW);
			((TextView) findViewById(R.id.whos_home)).setText("TA的追随");
		} else if (type == IFHisFriendsList.HIS_FANS) {
			MobclickAgent.onEvent(this, VIEW_TAG_FANS);
			((TextView) findViewById(R.id.whos_home)).setText("TA的粉丝");
		}
		
		// initView must run before initData, because it creates dialogUtil, which initData uses at
		// once.
		initView();
		initData();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void refreshUI(Resources r) {
		// Reapplies themed backgrounds, title color and button images from the given Resources. It
		// dereferences backIv and homeIv, so it works only after initView has assigned them.
		findViewById(R.id.layout).setBackgroundDrawable(
				r.getDrawable(R.drawable.home_background));
		((TextView)findViewById(R.id.whos_home)).setTextColor(r.getColor(R.color.title_color));
		backIv.setImageDrawable(r.getDrawable(R.drawable.btn_back_selector));
		homeIv.setImageDrawable(r.getDrawable(R.drawable.btn_home_selector));
		findViewById(R.id.title).setBackgroundDrawable(
				r.getDrawable(R.drawable.global_bg));
	}
	
	/**
	 * 在界面初始化后查询服务加载数据
	 */
	private void initData() {
		// The dialog stays open until onRefresh or an onException handler closes it.
		dialogUtil.showProgressDialog();
		HttpClient c = new HttpClient(GlobalField.END_POINT);
		// The relation code sent is the other constant: a follows screen sends HIS_FANS and a fans
		// screen sends HIS_FOLLOWS. The error handlers read this value back from task.args[2] to
		// pick their message. The first request uses a null timeStamp and page 0.
		if (type == IFHisFriendsList.HIS_FOLLOWS) {
			PiaoaoApplication
					.getInstance()
					.ls
					.getRelatedUsers(uid, IFHisFriendsList.HIS_FANS, timeStamp, currentPage, NUM_LIMIT, this, c);
		} else if (type == IFHisFriendsList.HIS_FANS) {
			PiaoaoApplication
					.getInstance()
					.ls
					.getRelatedUsers(uid, IFHisFriendsList.HIS_FOLLOWS, timeStamp, currentPage, NUM_LIMIT, this, c);
		}
	}
	
	/**
	 * 初始化界面上的控件，以便它们可以接收事件并处理。
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.list);
		//设置cache背景色为0，解决ListView滚动条拖动时背景变黑的问题。
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);
		//初始化"加载更多"的布局控件
		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext,
				R.layout.list_item_more, null);
		Button btnMore = (Button)layoutMore.findViewById(R.id.btn_more);
		// The footer is added before setAdapter, which older ListView versions require for a
		// footer to appear.
		mListView.addFooterView(layoutMore);
		// 创建适配器并设置给列表
		mAdapter = new PiaoFriendsListAdapter(HisFriendsList.this);
		mAdapter.headCallback = callback;
		mListView.setAdapter(mAdapter);
		// The adapter handles item clicks and scroll events itself.
		mListView.setOnItemClickListener(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		//当无数据信息时显示此TextView
		tvEmpty = (TextView)findViewById(R.id.tv_empty);
		if (type == IFHisFriendsList.HIS_FOLLOWS) {
			tvEmpty.setText("Ta还没追随任何人");
		} else if (type == IFHisFriendsList.HIS_FANS) {
			tvEmpty.setText("Ta没有任何粉丝");
		}
		backIv = (ImageView) findViewById(R.id.btn_back);
		homeIv = (ImageView) findViewById(R.id.btn_home);
		backIv.setOnClickListener(this);
		homeIv.setOnClickListener(this);
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		btnMore.setOnClickListener(this);
	}
	
	
	/**
	 * Network and JSON-RPC failures share postException. PiaoException failures go through
	 * ErrorHandler instead, with the server's error code.
	 */
	public void onException(LogicHttpTask task, JSONRpcException e) {
		postException(task);
	}
	
	private void postException(LogicHttpTask task) {
		dialogUtil.closeProgressDialog();
		// 第三个参数为查询的关系类型
		Integer type = (Integer) task.args[2];
		if (type == IFHisFriendsList.HIS_FANS) {
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_follow_list_fail, Toast.LENGTH_SHORT).show();
		} else if (type == IFHisFriendsList.HIS_FOLLOWS) {
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_fans_list_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onException(LogicHttpTask task, Throwable e) {
		postException(task);
	}
	
	public void onException(LogicHttpTask task, PiaoException exception) {
		dialogUtil.closeProgressDialog();
		Integer type = (Integer) task.args[2];
		if (type == IFHisFriendsList.HIS_FANS) {
			ErrorHandler.show(getResources().getString(R.string.get_follow_list_fail), exception.getCode());
		} else if (type == IFHisFriendsList.HIS_FOLLOWS) {
			ErrorHandler.show(getResources().getString(R.string.get_fans_list_fail), exception.getCode());
		}
	}
	
	/**
	 * Items are appended and never replace earlier pages, so the list grows with each "more"
	 * click. A null page only closes the dialog.
	 */
	public void onRefresh(LogicHttpTask task, Object result) {
		//关闭等待对话框
		dialogUtil.closeProgressDialog();
		UserInfoPage page = (UserInfoPage) result;
		if (page != null) {
			timeStamp = page.timeStamp;
			currentPage = page.currentPage;
			for (UserInfo userinfo : page.items) {
				listPiaoFriends.add(userinfo);
			}
			// Checked on the accumulated list, so an empty later page does not hide rows already
			// shown.
			if (listPiaoFriends.size() == 0) {
				//无数据时，显示数据为空的提示
				mListView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}
			mAdapter.setData(listPiaoFriends);
			// 刷新列表
			mAdapter.notifyDataSetChanged();
			// Pages count from 0: with totalPage 3, the footer is removed when page 2 arrives.
			// Nothing adds the footer back.
			if (page.currentPage == page.totalPage - 1) {
				//当前页等于最后一页
				mListView.removeFooterView(layoutMore);
			}
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮
		case R.id.btn_back:
			finish();
			break;
		//首页按钮
		case R.id.btn_home:
			// CLEAR_TOP with SINGLE_TOP returns to an existing UI_TopFrame and finishes the
			// activities above it. The current tab index goes along as "Index".
			Intent it = new Intent(this, UI_TopFrame.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			it.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(it);
			break;
		case R.id.btn_more:
			// Asks for the page after currentPage, with the timeStamp of the last response and the
			// same swapped relation code as initData. onRefresh appends the new items.
			dialogUtil.showProgressDialog();
			HttpClient	c = new HttpClient(GlobalField.END_POINT);
			if (type == IFHisFriendsList.HIS_FOLLOWS) {
				PiaoaoApplication
						.getInstance()
						.ls
						.getRelatedUsers(uid, IFHisFriendsList.HIS_FANS, timeStamp, currentPage + 1, NUM_LIMIT, this, c);
			} else if (type == IFHisFriendsList.HIS_FANS) {
				PiaoaoApplication
						.getInstance()
						.ls
						.getRelatedUsers(uid, IFHisFriendsList.HIS_FOLLOWS, timeStamp, currentPage + 1, NUM_LIMIT, this, c);
			}
		}
	}
}
