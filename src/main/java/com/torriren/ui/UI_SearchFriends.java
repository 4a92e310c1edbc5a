/*
 * Runs a friend search screen: a keyword search or one of five category buttons sends a paged
 * request through the application's ls object, passing this activity as the callback. Responses
 * arrive in onRefresh, which replaces mSearchList on a first page or appends to it on later pages.
 * It then rebinds the adapter and, while more pages remain, attaches a footer whose button
 * requests the next page. Failures arrive in the three onException overloads, which pick a message
 * from the invocation id and, for category searches, from the type code in the arguments. Every
 * request opens the progress dialog and each callback path closes it.
 */
package com.torriren.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torriren.util.AsyncTaskFactory.AsyncResult;
import com.torriren.util.AsyncTaskFactory.IResultCallback;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

public class UI_SearchFriends extends MelriRelActivity implements
		OnClickListener, IFActivityCallback{
	
	/**
	 * Page size sent with every request, for first pages and later pages alike.
	 */
	private static final int NUMBER_LIMIT	= 30;	
	/**
	 * Holds every row shown so far; a first-page response clears it and later pages append, so the
	 * adapter always receives the full accumulated list.
	 */
	private ArrayList<UserInfo> mSearchList = new ArrayList<UserInfo>();
	private PiaoFriendsListAdapter mAdapter;
	private ListView mListViewSearch;
	private LinearLayout layoutSearchArea;
	private InputMethodManager inputMethodManager;
	private TextView btnFindToween;
	private TextView btnFindNeighbour;
	private TextView btnPopularityStar;
	private TextView btnOnlineFriends;
	private TextView btnNewJoinFriends;
	private ImageView btnSearch;
	private ImageView btnBack;
	private ImageView btnHome;
	private EditText searchEdit;
	private TextView tvEmpty;
	/**
	 * The "more" footer currently attached to the list, kept so the next response can remove it
	 * before deciding whether to add a fresh one.
	 */
	private RelativeLayout currentFootView;
	private DialogUtil dialogUtil;
	/**
	 * Last keyword sent; searchPiaoyou compares the input against it to skip repeating an
	 * identical search.
	 */
	private String keyWord;
	/**
	 * Time stamp of the most recent page, sent back with each next-page request.
	 */
	private Long timeStampSearch;
	private IResultCallback headCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and views are bound before super.onCreate; refreshUI dereferences btnBack and
		// btnHome, so it can only run after initView has set them.
		setContentView(R.layout.search_friends);
		inputMethodManager	= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Reapplies the backgrounds, the title color and the back and home icons from the given
	 * Resources.
	 */
	protected void refreshUI(Resources r) {
		findViewById(R.id.layout_main).setBackgroundDrawable(r.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(r.getDrawable(R.drawable.global_bg));
		((TextView)findViewById(R.id.tv_title)).setTextColor(r.getColor(R.color.title_color));
		btnBack.setImageDrawable(r.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(r.getDrawable(R.drawable.btn_home_selector));
		
	}
	
	private void initView(){		
		btnFindToween	= (TextView) findViewById(R.id.btn_find_townee);
		btnFindNeighbour	= (TextView) findViewById(R.id.btn_find_neighbour);
		btnPopularityStar	= (TextView) findViewById(R.id.btn_popularity_star);
		btnOnlineFriends	= (TextView) findViewById(R.id.btn_online_friends);
		btnNewJoinFriends	= (TextView) findViewById(R.id.btn_new_join_friend);		
		btnSearch = (ImageView) findViewById(R.id.btn_search);
		searchEdit	= (EditText)findViewById(R.id.et_search_input);
		btnSearch.setOnClickListener(this);
		tvEmpty = (TextView)findViewById(R.id.tv_empty);
		btnBack	= (ImageView)findViewById(R.id.btn_back);
		btnHome	= (ImageView)findViewById(R.id.btn_home);
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnFindNeighbour.setOnClickListener(this);
		btnFindToween.setOnClickListener(this);
		btnPopularityStar.setOnClickListener(this);
		btnOnlineFriends.setOnClickListener(this);
		btnNewJoinFriends.setOnClickListener(this);
		
		// The same adapter serves as the list's data source, item click listener and scroll
		// listener.
		mAdapter = new PiaoFriendsListAdapter(this);
		
		// Handed to the adapter through its headCallback field; whenever it is called with a
		// non-null buffer the whole list redraws, and a null buffer leaves the list as it is.
		headCallback = new IResultCallback() {
			@Override
			public void resultCallback(AsyncResult asyncResult) {
				if(asyncResult._byteBuffer!=null){
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		mAdapter.headCallback = headCallback;
		
		mListViewSearch = (ListView) findViewById(R.id.list);
		mListViewSearch.setCacheColorHint(0x000000);
		mListViewSearch.setDivider(null);
		mListViewSearch.setSelector(R.color.touming);
		mListViewSearch.setAdapter(mAdapter);
		mListViewSearch.setOnItemClickListener(mAdapter);
		mListViewSearch.setOnScrollListener(mAdapter);
		layoutSearchArea	= (LinearLayout)findViewById(R.id.layout_search);
		
		// The progress dialog is created once here and reused: it is shown before each request and
		// closed in onRefresh and in every onException.
		dialogUtil	= new DialogUtil();
		dialogUtil.createProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		// Every button except home hides the soft keyboard first; back then closes the screen,
		// while search and the five category buttons start a request.
		switch (v.getId()) {
		case R.id.btn_back:
			//隐藏输入键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.btn_home:
			Intent intent = new Intent(UI_SearchFriends.this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing UI_TopFrame to the front and finishes
			// the activities above it; the current tab index goes along as the "Index" extra.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;
		case R.id.btn_search:
			//隐藏输入键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			searchPiaoyou();
			break;
		case R.id.btn_find_townee:
			//隐藏输入键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);			
			findTownee();
			
			break;
		case R.id.btn_find_neighbour:
			//隐藏输入键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			findNeighbour();
			
			break;
		case R.id.btn_popularity_star:
			//隐藏输入键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			findPopularityStar();
			
			break;
		case R.id.btn_online_friends:
			//隐藏输入键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
			findOnlineFriends();
			break;
		case R.id.btn_new_join_friend:
			//隐藏输入键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			findNewJoinFriends();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 查找飘友
	 */
	private void searchPiaoyou(){
		Editable key = searchEdit.getText();
		// Skips empty or whitespace-only input and a repeat of the last keyword; the repeat check
		// compares untrimmed text, so with keyWord "bob", typing "bob" sends nothing but "bob "
		// sends a new search.
		if(key.toString().trim().length() <=0 || (keyWord != null && keyWord.equals(key.toString())))
			return;
		dialogUtil.showProgressDialog();
		// keyWord is set here and cleared when a first page fails or a category search replaces the
		// results; the "more" button of a keyword search reuses it.
		keyWord	= key.toString();
		HttpClient httpclient	= new HttpClient(GlobalField.END_POINT);
		// Asks for page 0 with a null time stamp, which the callbacks read as a fresh search that
		// replaces the list.
		PiaoaoApplication.getInstance().ls.queryPiaoUsers(null,null,keyWord, null, 0, NUMBER_LIMIT, this,httpclient);
	}
	
	/**
	 * 查找最新加盟的飘友
	 */
	private void findNewJoinFriends(){
		dialogUtil.showProgressDialog();
		HttpClient httpclient	= new HttpClient(GlobalField.END_POINT);
		// Each category method differs only in the type code; 64 here is the code that the error
		// handlers map back to the new-member failure message.
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(64,null, 0, NUMBER_LIMIT, this,httpclient);
	}
	
	/**
	 * 查找在线飘友
	 */
	private void findOnlineFriends(){
		dialogUtil.showProgressDialog();
		HttpClient httpclient	= new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(128,null, 0, NUMBER_LIMIT, this,httpclient);
	}
	
	/**
	 * 查找人气飘友
	 */
	private void findPopularityStar(){
		dialogUtil.showProgressDialog();
		HttpClient httpclient	= new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(2, null, 0, NUMBER_LIMIT, this,httpclient);
	}
	
	/**
	 * 查找附近飘友
	 */
	private void findNeighbour(){
		dialogUtil.showProgressDialog();
		HttpClient httpclient	= new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(8, null, 0, NUMBER_LIMIT, this,httpclient);
	}
	
	/**
	 * 寻找同乡
	 */
	private void findTownee(){
		dialogUtil.showProgressDialog();
		HttpClient httpclient	= new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(4, null, 0, NUMBER_LIMIT, this,httpclient);			
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}

	/**
	 * Shared by the JSONRpcException and Throwable overloads: closes the dialog and shows a short
	 * toast chosen by request kind; a category type outside the five known codes shows nothing.
	 */
	private void postException(LogicHttpTask invocation) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case InvocationIds.queryPiaoUsers:
			// The time stamp argument is null only on a first page, so a failed fresh search
			// forgets keyWord and the same text can be retried; a failed next page keeps it so the
			// footer button still works.
			if (invocation.args[4] == null)
				keyWord = null;
			Toast.makeText(PiaoaoApplication.globalContext, R.string.search_piao_user_fail, Toast.LENGTH_SHORT).show();
			break;
		case InvocationIds.searchPiaoBuddies:
			Integer type	= (Integer)invocation.args[1];
			switch (type) {
				case 4:
					//寻找同乡
					Toast.makeText(PiaoaoApplication.globalContext, R.string.search_toween_fail, Toast.LENGTH_SHORT).show();
					break;
				case 8:
					//寻找附近飘友
					Toast.makeText(PiaoaoApplication.globalContext, R.string.search_neighbour_fail, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					//人气飘友
					Toast.makeText(PiaoaoApplication.globalContext, R.string.search_hottest_fail, Toast.LENGTH_SHORT).show();
					break;
				case 128:
					//在线飘友
					Toast.makeText(PiaoaoApplication.globalContext, R.string.search_online_fail, Toast.LENGTH_SHORT).show();
					break;
				case 64:
					//最新加盟的
					Toast.makeText(PiaoaoApplication.globalContext, R.string.search_new_user_fail, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case InvocationIds.queryPiaoUsers:
			if (invocation.args[4] == null)
				keyWord = null;
			ErrorHandler.show(getResources().getString(R.string.search_piao_user_fail), e.getCode());
			break;
		case InvocationIds.searchPiaoBuddies:
			Integer type	= (Integer)invocation.args[1];
			switch (type) {
			case 4:
				//寻找同乡
				ErrorHandler.show(getResources().getString(R.string.search_toween_fail), e.getCode());
				
				break;
			case 8:
				//寻找附近飘友
				ErrorHandler.show(getResources().getString(R.string.search_neighbour_fail), e.getCode());
				
				break;
			case 2:
				//人气飘友
				ErrorHandler.show(getResources().getString(R.string.search_hottest_fail), e.getCode());
				
				break;
			case 128:
				//在线飘友
				ErrorHandler.show(getResources().getString(R.string.search_online_fail), e.getCode());
				
				break;
			case 64:
				//最新加盟的
				ErrorHandler.show(getResources().getString(R.string.search_new_user_fail), e.getCode());
				
				break;
			}
			
			break;
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// Closed before anything else, so the dialog goes away even when the page is null and the
		// method returns early.
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case InvocationIds.queryPiaoUsers:
			// A null time stamp marks a first-page response, which replaces the list; any other
			// value appends to it.
			final Long ts = (Long) invocation.args[4];
			final UserInfoPage page = (UserInfoPage) retval;
			if (page == null)
				return;
			timeStampSearch	= page.timeStamp;
			if (ts == null) {
				mSearchList.clear();
			}
			// The size before appending is the position of the first new row; e.g. 30 rows
			// followed by a second page of 30 gives selection 30, and the list scrolls there
			// below.
			int selection = mSearchList.size();
			for (UserInfo userInfo : page.items) {
				mSearchList.add(userInfo);
			}
			
			// The old footer is always removed; a new one is added only if another page remains.
			mListViewSearch.removeFooterView(currentFootView);
			mAdapter.setData(mSearchList);

			mAdapter.notifyDataSetChanged();
			
			if(mSearchList.size() > 0){
				layoutSearchArea.setVisibility(View.GONE);
				mListViewSearch.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
				// 判断是否还有数据可以加载
				if (page.currentPage < page.totalPage - 1) {
					// Pages count from zero: currentPage 0 with totalPage 3 adds the footer, while
					// currentPage 2 with totalPage 3 does not.
					RelativeLayout moreView = (RelativeLayout) View.inflate(
							PiaoaoApplication.globalContext,R.layout.list_item_more, null);
					Button moreButton = (Button) moreView.findViewById(R.id.btn_more);
					moreButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtil.showProgressDialog();
							HttpClient httpclient	= new HttpClient(GlobalField.END_POINT);
							// Reads keyWord and timeStampSearch at click time and asks for the
							// page after the one this footer was built for.
							PiaoaoApplication.getInstance().ls.queryPiaoUsers(null,null, keyWord, timeStampSearch, page.currentPage + 1, NUMBER_LIMIT, UI_SearchFriends.this,httpclient);
						}
					});

					currentFootView = moreView;
					mListViewSearch.addFooterView(moreView);
					// The adapter and its click listener are set again after the footer is added;
					// selection stays 0 on a first page, so the list starts at the top.
					mListViewSearch.setAdapter(mAdapter);
					// 滚动至新加载的第一项
					if (selection != 0)
						mListViewSearch.setSelection(selection);
					mListViewSearch.setOnItemClickListener(mAdapter);
				}
			}else{
				layoutSearchArea.setVisibility(View.GONE);
				mListViewSearch.setVisibility(View.GONE);
				// An empty result hides both the search area and the list and shows this message
				// instead.
				tvEmpty.setText("对不起，没有搜到任何结果！");
				tvEmpty.setVisibility(View.VISIBLE);
			}
			break;
		case InvocationIds.searchPiaoBuddies:
			searchPiaoBuddies(invocation,(UserInfoPage)retval);
			break;
		}
	}
	
	private void searchPiaoBuddies(LogicHttpTask invocation, UserInfoPage retval){
		// Category results read the type from args[1] and the time stamp from args[2], matching
		// the order passed to searchPiaoBuddies.
		final Long ts = (Long) invocation.args[2];
		final Integer typePiao	= (Integer)invocation.args[1];
		final UserInfoPage page = retval;
		if (page == null)
			return;
		timeStampSearch	= page.timeStamp;
		if (ts == null) {
			mSearchList.clear();
			// A fresh category page clears keyWord, so a later keyword search for the previous
			// text is sent again rather than skipped.
			keyWord = null;
		}
		int selection = mSearchList.size();
		for (UserInfo userInfo : page.items) {
			mSearchList.add(userInfo);
		}
		
		mListViewSearch.removeFooterView(currentFootView);
		mAdapter.setData(mSearchList);

		mAdapter.notifyDataSetChanged();

		// Unlike the keyword path there is no empty check here: the list is shown and the empty
		// message hidden even when the page has no items.
		layoutSearchArea.setVisibility(View.GONE);
		mListViewSearch.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.GONE);
		// 判断是否还有数据可以加载
		if (page.currentPage < page.totalPage - 1) {
			RelativeLayout moreView = (RelativeLayout) View.inflate(
					PiaoaoApplication.globalContext,R.layout.list_item_more, null);
			Button moreButton = (Button) moreView.findViewById(R.id.btn_more);
			moreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUtil.showProgressDialog();
					HttpClient httpclient	= new HttpClient(GlobalField.END_POINT);
					// The captured type keeps the next-page request in the same category as the
					// results it extends.
					PiaoaoApplication.getInstance().ls.searchPiaoBuddies(typePiao, timeStampSearch, page.currentPage + 1, NUMBER_LIMIT, UI_SearchFriends.this,httpclient);
				}
			});

			currentFootView = moreView;
			mListViewSearch.addFooterView(moreView);
			mListViewSearch.setAdapter(mAdapter);
			// 滚动至新加载的第一项
			if (selection != 0)
				mListViewSearch.setSelection(selection);
			mListViewSearch.setOnItemClickListener(mAdapter);
		}
	}
}
