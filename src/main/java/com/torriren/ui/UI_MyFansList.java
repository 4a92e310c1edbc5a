/*
 * Lists the current user's fans 30 at a time, with a "more" footer for later pages. onCreate opens
 * a progress dialog and sends the first getRelatedUsers request; onRefresh or any onException
 * closes it. onRefresh appends each page to mList and stores the server's timeStamp for the next
 * request. When more pages remain, it replaces the footer with one whose button asks for the
 * following page. An empty result while nothing is loaded hides the list and shows the empty
 * button instead.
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
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

public class UI_MyFansList extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {
	private ImageView btnBack;
	private ImageView btnSearch;
	private ListView mListView;
	private PiaoFriendsListAdapter mAdapter;
	private ArrayList<UserInfo> mList;
	/**
	 * Used only for the first request; later page numbers come from each response's currentPage.
	 */
	private int currentPage;
	/**
	 * Null for the first request, then replaced by each page's timeStamp and sent with the
	 * following request.
	 */
	private Long timeStamp;
	private DialogUtil dialogUtil;
	/**
	 * The footer added for the latest page; it is removed before a new one is added.
	 */
	private RelativeLayout currentFootView; 
	private Button tvEmpty;
	private AsyncTaskFactory.IResultCallback headCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mList = new ArrayList<UserInfo>();
		currentPage = 0;
		timeStamp = null;
		setContentView(R.layout.my_fans);
		initView();
		
		// 获取粉丝列表基本信息
		dialogUtil = new DialogUtil();
		// The dialog stays up until onRefresh or onException closes it.
		dialogUtil.createProgressDialog(this);
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// Asks for the user from getUserId_2 with type 1, no timeStamp, page 0 and 30 rows.
		PiaoaoApplication.getInstance().ls
			.getRelatedUsers(PiaoaoApplication.getInstance().getUserId_2(), 1 , timeStamp, currentPage, 
					30, this, client);
		// Assigned after initView has created mAdapter; it redraws the list only when avatar bytes
		// arrive.
		headCallback = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		mAdapter.headCallback = headCallback;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout_main).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		((TextView)this.findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		btnSearch.setImageDrawable(res.getDrawable(R.drawable.btn_search_selector));
	}
	
	private void initView() {
		mListView = (ListView)this.findViewById(R.id.list);
		mListView.setCacheColorHint(0x00000000);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);
		mAdapter = new PiaoFriendsListAdapter(this);
		mAdapter.blVisitor = false;
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		btnBack = (ImageView)this.findViewById(R.id.btn_back);
		tvEmpty = (Button)this.findViewById(R.id.empty_btn);
		btnBack.setOnClickListener(this);
		btnSearch = (ImageView) this.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.get_fans_list_fail,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.get_fans_list_fail,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		ErrorHandler.show(getResources().getString(R.string.get_fans_list_fail), e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		// Only getRelatedUsers results are handled; any other id just closes the dialog.
		switch (invocation.id) {
		case InvocationIds.getRelatedUsers:
			UserInfoPage page = (UserInfoPage) retval;
			final Long timeStamp = (Long) invocation.args[3];
			// An empty page hides the list and shows the empty button only when nothing is loaded
			// yet; either way mList and the footer stay as they were.
			if (page == null || page.items.length == 0) {
				if (mList.isEmpty()) {
					mListView.setVisibility(View.GONE);
					tvEmpty.setVisibility(View.VISIBLE);
				}
				return ;
			} else {
				mListView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}
			// This must write the field through this, because the local timeStamp above shadows
			// it; the footer button later reads UI_MyFansList.this.timeStamp.
			this.timeStamp = page.timeStamp;
			// The count before appending is the index of the first new row, used by setSelection
			// below. For example, with 30 rows loaded and 30 more arriving, count is 30.
			int count = mList.size();
			for (UserInfo info : page.items) {
				mList.add(info);
			}
			
			// Drops the previous page's footer before a new one may be added.
			if (mListView.getFooterViewsCount() > 0 || page.currentPage > 0) {
					mListView.removeFooterView(currentFootView);
			}
			
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
			// With totalPage 3, pages 0 and 1 get a footer, and page 2 gets none because 2 < 2 is
			// false.
			if (page.currentPage < page.totalPage - 1) {
				final RelativeLayout footView = (RelativeLayout) View.inflate(
						PiaoaoApplication.globalContext, R.layout.list_item_more, null);
				Button btnMore = (Button) footView.findViewById(R.id.btn_more);
				btnMore.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// The footer button reopens the dialog and requests page.currentPage + 1
						// with the stored timeStamp.
						dialogUtil.showProgressDialog();
						HttpClient client = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls
								.getRelatedUsers(PiaoaoApplication.getInstance().getUserId_2(), 1, 
										UI_MyFansList.this.timeStamp, page.currentPage + 1, 30, UI_MyFansList.this, client);
					}
				});
				currentFootView = footView;
				mListView.addFooterView(footView);
				// setAdapter resets the scroll position, so setSelection(count) then moves the
				// view back to the first newly added row.
				mListView.setAdapter(mAdapter);
				mListView.setSelection(count);
				mListView.setOnItemClickListener(mAdapter);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Search opens UI_SearchFriends, back finishes this screen, and any other view id is
		// ignored.
		case R.id.btn_search:
			Intent intent = new Intent(this, UI_SearchFriends.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			this.finish();
			break;
		}
	}
}
