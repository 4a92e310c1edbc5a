/*
 * Activity that shows another user's published messages or high-score messages, chosen by the
 * "Type" and "UID" intent extras. onCreate sets the title, initView builds the list, footer,
 * adapter and dialog, and initData requests the first page with this activity as the callback.
 * onRefresh appends each returned PiaoXinPage to listPiaoxin and keeps its timeStamp and
 * currentPage, which the footer's "more" button uses to request the following page. Failures are
 * told apart by task.id, the invocation id of the request, to pick the message.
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
import com.torriren.ui.adapter.PiaoMsgListAdapter;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * 他人飘信列表，分两个类型：
 * 即（用户）发布的飘信和高分飘信。
 */
public class HisPiaoList extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {
	/**
	 * 每次查询返回的记录数
	 */
	private static final int NUM_LIMIT = 30;
	
	/**
	 * Event names sent to MobclickAgent once in onCreate, one for each list type.
	 */
	private static final String VIEW_TAG_PUBLISH = "好友发布的飘信列表页面";
	private static final String VIEW_TAG_HIGH_SCORE = "好友的辉煌史列表";
	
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
	private PiaoMsgListAdapter mAdapter;
	
	/**
	 * 记录飘信的集合
	 */
	private ArrayList<PiaoXin> listPiaoxin = new ArrayList<PiaoXin>();
	
	/**
	 * 要查询的朋友ID
	 */
	private Long uid;
	
	/**
	 * 要查询的飘信类型
	 */
	private  int type;
	/**
	 * 上一次查询的时间戳，为下次查询指定参数
	 */
	private Long timeStamp = null;
	
	/**
	 * 当前页（默认为首页）
	 */
	private int currentPage = 0;
	/**
	 * 对话框工具类
	 */
	private DialogUtil dialogUtil;
	
	/**
	 * 左上角按钮（返回）
	 */
	private ImageView backIv;
	/**
	 * 右上角按钮（首页）
	 */
	private ImageView homeIv;
	
	/**
	 * 没找到记录时显示的视图
	 */
	private TextView tvEmpty;
	
	/**
	 * 列表更新的回调函数
	 */
	private AsyncTaskFactory.IResultCallback callback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.his_piaomsg_list);
		// Missing extras give type 0 and uid -1. Type 0 matches neither constant, so no title,
		// empty text or request follows.
		type = getIntent().getIntExtra("Type", 0);
		uid = getIntent().getLongExtra("UID", -1L);
		if (type == IFHisPiaoList.HIS_PUBLISHED_PIAOXIN) {
			MobclickAgent.onEvent(this, VIEW_TAG_PUBLISH);
			((TextView) findViewById(R.id.whos_home)).setText("TA的信息");
		} else if (type == IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN) {
			MobclickAgent.onEvent(this, VIEW_TAG_HIGH_SCORE);
			((TextView) findViewById(R.id.whos_home)).setText("辉煌史");
		}
		
		// initView must come first, because it creates dialogUtil and the adapter that initData
		// and onRefresh use.
		initView();
		initData();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void refreshUI(Resources r) {
		// Reapplies themed drawables and the title color. It dereferences backIv and homeIv, so it
		// works only after initView.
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
		// Closed again in onRefresh or in the matching onException branch.
		dialogUtil.showProgressDialog();
		HttpClient c = new HttpClient(GlobalField.END_POINT);
		// Published messages go through getRelatedPiao with a fixed 1 as the second argument,
		// high-score ones through getHighScorePiao. The first page is passed as a literal 0 with a
		// null timeStamp, not read from currentPage.
		if (type == IFHisPiaoList.HIS_PUBLISHED_PIAOXIN) {
			PiaoaoApplication
					.getInstance()
					.ls
					.getRelatedPiao(uid, 1, timeStamp, 0, NUM_LIMIT, this, c);
		} else if (type == IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN) {
			PiaoaoApplication
					.getInstance()
					.ls
					.getHighScorePiao(uid, timeStamp, 0, NUM_LIMIT, this, c);
		}
	}
	
	/**
	 * 初始化界面上的控件，以便它们可以接收事件并处理。
	 */
	private void initView() {
		// Built here, before setThumbnailCallback hands it to the adapter. A result with a
		// non-null byte buffer redraws the whole list; other results are ignored.
		callback = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		mListView = (ListView) findViewById(R.id.list);
		//设置cache背景色为0，解决ListView滚动条拖动时背景变黑的问题。
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);
		//初始化"加载更多"的布局控件
		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext,
				R.layout.list_item_more, null);
		Button btnMore = (Button)layoutMore.findViewById(R.id.btn_more);
		// Added before setAdapter, which older ListView versions require for a footer to appear.
		mListView.addFooterView(layoutMore);
		// 创建适配器并设置给列表
		mAdapter = new PiaoMsgListAdapter(HisPiaoList.this);
		mAdapter.setThumbnailCallback(callback);
		mListView.setAdapter(mAdapter);
		// The adapter serves as both the click listener and the scroll listener.
		mListView.setOnItemClickListener(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		tvEmpty = (TextView)findViewById(R.id.tv_empty);
		if(type == IFHisPiaoList.HIS_PUBLISHED_PIAOXIN) {
			tvEmpty.setText("Ta还没发布任何信息");
		} else if(type == IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN) {
			tvEmpty.setText("Ta还没有得分高的信息");
		}
		backIv = (ImageView)findViewById(R.id.btn_back);
		homeIv = (ImageView)findViewById(R.id.btn_home);
		backIv.setOnClickListener(this);
		homeIv.setOnClickListener(this);
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		btnMore.setOnClickListener(this);
	}

	/**
	 * JSON-RPC and other throwables share postException. PiaoException failures instead pass the
	 * server error code to ErrorHandler.
	 */
	public void onException(LogicHttpTask task, JSONRpcException e) {
		postException(task);
	}
	
	private void postException(LogicHttpTask task) {
		// Only the two list invocations are handled. Any other task id leaves the progress dialog
		// open and shows nothing.
		switch (task.id) {
		// 获取发布的飘信列表
		case InvocationIds.getRelatedPiao:
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_published_piao_list_fail, Toast.LENGTH_SHORT).show();
			break;
		// 获取高分飘信列表
		case InvocationIds.getHighScorePiao:
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_high_score_list_fail, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	public void onException(LogicHttpTask task, Throwable e) {
		postException(task);
	}
	
	/**
	 * Same branching as postException, but the message goes through ErrorHandler together with
	 * exception.getCode().
	 */
	public void onException(LogicHttpTask task, PiaoException exception) {
		switch (task.id) {
		case InvocationIds.getRelatedPiao:
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_published_piao_list_fail), exception.getCode());
			break;
		case InvocationIds.getHighScorePiao:
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_high_score_list_fail), exception.getCode());
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null result only closes the dialog. Otherwise the page's items are appended, so earlier
	 * pages stay in listPiaoxin.
	 */
	public void onRefresh(LogicHttpTask task, Object result) {
		//关闭等待对话框
		dialogUtil.closeProgressDialog();
		PiaoXinPage page = (PiaoXinPage) result;
		if (page != null) {
			timeStamp = page.timeStamp;
			currentPage = page.currentPage;
			for (PiaoXin piaoxin : page.items) {
				listPiaoxin.add(piaoxin);
			}
			// Tested on the accumulated list, so an empty later page keeps the rows already loaded
			// visible.
			if (listPiaoxin.size() == 0) {
				//无数据时，显示数据为空的提示
				mListView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}
			// The adapter receives the same list object on every refresh, followed by a redraw.
			mAdapter.setData(listPiaoxin);
			// 刷新列表
			mAdapter.notifyDataSetChanged();
			// Pages count from 0: with totalPage 2, page 1 removes the footer and stops further
			// "more" requests.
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
			// Brings back an existing UI_TopFrame, finishing activities above it, and passes the
			// current tab index as "Index".
			Intent it = new Intent(this, UI_TopFrame.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			it.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(it);
			break;
		case R.id.btn_more:
			// Requests currentPage + 1 with the last response's timeStamp and the same service
			// call as initData. onRefresh appends the result.
			dialogUtil.showProgressDialog();
			HttpClient	c = new HttpClient(GlobalField.END_POINT);
			if (type == IFHisPiaoList.HIS_PUBLISHED_PIAOXIN) {
			PiaoaoApplication
					.getInstance()
					.ls
					.getRelatedPiao(uid, 1, timeStamp, currentPage + 1, NUM_LIMIT, this, c);
			} else if (type == IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN) {
				PiaoaoApplication
						.getInstance()
						.ls
						.getHighScorePiao(uid, timeStamp, currentPage + 1, NUM_LIMIT, this, c);
			}
		}
	}
}
