/*
 * Searches circles by keyword and lists the results in pages of 30, offering to create a circle
 * with the typed name when nothing is found. The search button starts a first-page query, and the
 * footer's more button asks for the next page with the timestamp from the previous reply.
 * onRefresh merges each page into listResult and resets it on a first page. The keyword, timestamp
 * and page number are state shared by these paths, and the failure callbacks clear the keyword
 * after a failed first-page search so the same text can be retried.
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
import com.torriren.ui.adapter.CircleListAdapter;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.error.PiaoException;

import java.util.ArrayList;

import org.json.JSONRpcException;

public class UI_SearchCircle extends MelriRelActivity implements
		OnClickListener, IFActivityCallback {

	private ImageView btnSearch;
	private ImageView btnBack, btnHome;
	private EditText searchInput;
	private LinearLayout layoutCreateCircle;
	private TextView tvCreateCircle;

	/**
	 * Footer row holding the more button; onRefresh removes it on each reply and adds it back only
	 * while further pages remain.
	 */
	private RelativeLayout layoutMore;
	private ListView listView;

	private InputMethodManager inputMethodManager;
	private DialogUtil dialogUtil;
	private CircleListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Views are bound before super.onCreate, since refreshUI reads btnBack and btnHome.
		setContentView(R.layout.search_list);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initView();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_main).setBackgroundDrawable(
				resources.getDrawable(R.drawable.home_background));
		btnBack.setImageDrawable(resources
				.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resources
				.getDrawable(R.drawable.btn_home_selector));
		findViewById(R.id.layout_title).setBackgroundDrawable(
				resources.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title))
				.setTextColor(resources.getColor(R.color.title_color));
	}

	private void initView() {

		btnSearch = (ImageView) findViewById(R.id.btn_search);
		searchInput = (EditText) findViewById(R.id.et_search_input);
		layoutCreateCircle = (LinearLayout) findViewById(R.id.layout_create_circle);
		tvCreateCircle = (TextView) findViewById(R.id.tv_create_new_circle);

		layoutMore = (RelativeLayout) View.inflate(
				PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		Button btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);

		mAdapter = new CircleListAdapter(this);
		// The callback defined at the end of the class redraws the list when a result carrying a
		// byte buffer arrives.
		mAdapter.callback = searchCircleListHeadCallback;
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(mAdapter);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setSelector(R.color.touming);
		listView.setOnItemClickListener(mAdapter);

		btnSearch.setOnClickListener(this);
		layoutCreateCircle.setOnClickListener(this);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnHome = (ImageView) findViewById(R.id.btn_home);
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
	}

	/**
	 * Last keyword sent for a first-page search. getMoreSearchedCircles reuses it, and while it is
	 * set, a search with identical text is ignored.
	 */
	String keyWord;
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			// Brings back an existing UI_TopFrame, clearing the activities above it, and passes
			// the current tab index so the same tab is shown.
			Intent intent = new Intent(this, UI_TopFrame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;
		case R.id.btn_search:
			Editable key = searchInput.getText();
			// A search runs only for text with non-whitespace content that differs from the last
			// keyword. The keyword is stored untrimmed, so "abc " and "abc" count as different
			// searches.
			if (key.toString().trim().length() > 0
					&& (keyWord == null || !keyWord.equals(key.toString()))) {
				keyWord = key.toString();
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);

				// Starts at page 0 with a null timestamp; onRefresh and resetKeyWordOnSearchFail
				// use that null to recognize a first-page query.
				PiaoaoApplication.getInstance().ls.queryPiaoCircles(null, null, keyWord, null, 0, 30, this, client);
				
			}
			break;
		case R.id.layout_create_circle:
			Intent oneIntent = new Intent(this, UI_CreateNewCircle.class);
			// The typed text pre-fills the new circle's name, and the screen is started for a
			// result with request code 1.
			oneIntent.putExtra("CircleName", searchInput.getText().toString());
			startActivityForResult(oneIntent, 1);
			break;
		case R.id.btn_more:
			getMoreSearchedCircles();
			break;
		}
	}

	// 搜索圈子分页
	private Long timeStampSearch = null;
	/**
	 * Page index of the latest reply, counted from 0; a more request asks for this plus one,
	 * together with timeStampSearch from the same reply.
	 */
	private int currentPageSearch = 0;
	/**
	 * Results gathered across pages and handed to the adapter; a first-page reply clears it.
	 */
	private ArrayList<PiaoCircle> listResult = new ArrayList<PiaoCircle>();

	/**
	 * Requests the page after currentPageSearch for the current keyword, passing the timestamp
	 * saved from the last reply.
	 */
	private void getMoreSearchedCircles() {
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		
		PiaoaoApplication.getInstance().ls.queryPiaoCircles(null, null, keyWord, timeStampSearch, currentPageSearch+1, 30, this, client);
	}

	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
		resetKeyWordOnSearchFail(invocation);
		Toast.makeText(PiaoaoApplication.globalContext, R.string.search_circle_fail,Toast.LENGTH_SHORT).show();
	}

	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		resetKeyWordOnSearchFail(invocation);
		Toast.makeText(PiaoaoApplication.globalContext, R.string.search_circle_fail,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Slot 4 of the args is the one onRefresh reads as the timestamp. When it is null, the failed
	 * call was a first-page search, so the keyword is cleared and tapping search with the same
	 * text retries. A failed more request keeps the keyword.
	 */
	private void resetKeyWordOnSearchFail(LogicHttpTask invocation) {
		if (invocation.args[4] == null) {
			keyWord = null;
		}
	}

	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		resetKeyWordOnSearchFail(invocation);
		ErrorHandler.show(getResources().getString(R.string.search_circle_fail),e.getCode());
	}

	/**
	 * Each reply first removes the more footer so it is never added twice, and it hides the soft
	 * keyboard.
	 */
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		listView.removeFooterView(layoutMore);

		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		PiaoCirclePage page = (PiaoCirclePage)retval;
		if (page == null) return;
		Long timestamp = (Long)invocation.args[4];
		
		timeStampSearch = page.timeStamp;
		currentPageSearch = page.currentPage;
		
		// position is the list size before merging; on a more request it is the index of the first
		// appended item, which the list then scrolls to.
		int position = listResult.size();
		if(timestamp==null){
			listResult.clear();
		}
		
		for(PiaoCircle item:page.items){
			listResult.add(item);
		}
		
		if (listResult.size() != 0) {
			listView.setVisibility(View.VISIBLE);
			layoutCreateCircle.setVisibility(View.GONE);
			mAdapter.setData(listResult);
			// currentPage counts from 0, so more pages remain while it is below totalPage - 1:
			// with totalPage 3, page 1 gets the footer and page 2 does not.
			if(currentPageSearch<page.totalPage-1){
				listView.addFooterView(layoutMore);
				// The adapter is set again after the footer is added so the list is rebuilt with
				// it.
				listView.setAdapter(mAdapter);
				listView.setSelection(position);
				
			}else{
				mAdapter.notifyDataSetChanged();
			}
		}else {
			// With no results, the create-circle row quotes the typed text. Text longer than six
			// characters is cut to five plus "...", so "abcdefgh" shows as "abcde...", while a
			// six-character text is kept whole.
			String content = searchInput.getText().toString();
			if(content.length()>6){
				content = content.substring(0,5)+"...";
			}
			listView.setVisibility(View.GONE);
			tvCreateCircle.setText(getResources().getString(
					R.string.create_name_with)
					+ "\"" + content + "\"" + getResources().getString(R.string.new_circle));
			layoutCreateCircle.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Redraws the list when an asynchronous result carries a byte buffer; a result without one
	 * changes nothing.
	 */
	private AsyncTaskFactory.IResultCallback searchCircleListHeadCallback = new AsyncTaskFactory.IResultCallback() {
		@Override
		public void resultCallback(AsyncTaskFactory.AsyncResult result) {
			if (result._byteBuffer != null) {
               mAdapter.notifyDataSetChanged();
			}
		}
	};
}
