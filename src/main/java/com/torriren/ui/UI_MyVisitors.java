/*
 * Lists the user's visitors, fetched 30 at a time with the value 64, and appends each page to one
 * list. The first load in onCreate and each "more" click send their results to onRefresh.
 * onRefresh stores the returned page number and timestamp so that the next "more" request asks for
 * the following page. When the last page arrives the footer is removed, and if nothing has ever
 * loaded, the list is swapped for an empty-state button.
 */
package com.torriren.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 我的访客
 * 
 * 
 */
public class UI_MyVisitors extends MelriRelActivity implements IFActivityCallback,View.OnClickListener {	
	
	private ListView mListView;
	private ArrayList<UserInfo> mList = new ArrayList<UserInfo>();
	private PiaoFriendsListAdapter mAdapter;

	private AsyncTaskFactory.IResultCallback headCallback;	
	private ImageView btnBack;
	
	private DialogUtil dialogUtil;
	
	/**
	 * The "more" footer added in initView; it is removed once the last page arrives.
	 */
	RelativeLayout layoutMore;
	/**
	 * The number of the last page received, starting at 0; a "more" click asks for this value plus
	 * one.
	 */
	private int currentPage = 0;  
	private Long timeStamp = null;
	
	private Button tvEmpty;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.my_visitors);
    	initView();
    	// dialogUtil is created after initView, which does not use it, and before the first
    	// progress dialog is shown.
    	dialogUtil = new DialogUtil();
    	dialogUtil.createProgressDialog(this);
    	dialogUtil.showProgressDialog();
    	HttpClient h = new HttpClient(GlobalField.END_POINT);
    	PiaoaoApplication.getInstance().ls.getRelatedUsers(
    			PiaoaoApplication.getInstance().getUserId_2(), 
    			64, 
    			timeStamp, 
    			this.currentPage, 
    			30, 
    			UI_MyVisitors.this, h);   	
    	
    	// Redraws the list when an async result carries a byte buffer; results without a buffer
    	// are ignored.
    	headCallback = new AsyncTaskFactory.IResultCallback() {
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
    	mAdapter.headCallback=headCallback;
    	super.onCreate(savedInstanceState);    	
	}
    
    @Override
    protected void refreshUI(Resources rs) {
    	findViewById(R.id.layout_main).setBackgroundDrawable(rs.getDrawable(R.drawable.home_background));
    	findViewById(R.id.layout_title).setBackgroundDrawable(rs.getDrawable(R.drawable.global_bg));
    	((TextView)findViewById(R.id.tv_title)).setTextColor(rs.getColor(R.color.title_color));
    	this.btnBack.setImageDrawable(rs.getDrawable(R.drawable.btn_back_selector));	
    }
    
	private void initView(){
		mListView = (ListView) findViewById(R.id.list);
		//加入more按钮
		this.layoutMore = (RelativeLayout)View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		// The footer button shares this activity's click handler and is handled under its btn_more
		// id.
		Button b = (Button)layoutMore.findViewById(R.id.btn_more);
		b.setOnClickListener(this);
		// The footer is added before setAdapter, so the list includes it from the start.
		mListView.addFooterView(layoutMore);
		
		mListView.setCacheColorHint(0);
		mListView.setDivider(null); 
		mListView.setSelector(R.color.touming);
		mAdapter = new PiaoFriendsListAdapter(this);
		mAdapter.blVisitor = true;//不显示关注按钮
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter); 
		mListView.setOnScrollListener(mAdapter);

		this.btnBack = (ImageView)this.findViewById(R.id.btn_back);
		this.btnBack.setOnClickListener(this);
		tvEmpty = (Button)this.findViewById(R.id.empty_btn);
	}
	
	/**
	 * Transport and RPC failures only close the progress dialog and show no message.
	 */
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
	}

	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
	}

	/**
	 * Server errors show a fixed message along with the server's error code.
	 */
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		ErrorHandler.show(getResources().getString(R.string.get_visitors_fail), e.getCode());
	}
	
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		UserInfoPage data = (UserInfoPage)retval;
		
		// An empty page hides the list and shows the empty button only when nothing is loaded yet.
		if(data==null||data.items.length==0){
			if (mList.isEmpty()) {
				mListView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			}
		}else{	
			mListView.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
			this.timeStamp = data.timeStamp;
			// Saving the returned page makes the next "more" request continue from here.
			this.currentPage = data.currentPage;			
			for (UserInfo msg : data.items) {
				this.mList.add(msg);
			}
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();

			// For example, with totalPage 3, the footer is removed when page 2 arrives.
			if(data.currentPage==data.totalPage-1){
				mListView.removeFooterView(layoutMore);
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.btn_more:
				//请求更多信息
				dialogUtil.showProgressDialog();
				HttpClient h = new HttpClient(GlobalField.END_POINT);
		    	// Requests the page after the last one received, using the stored timestamp: after
		    	// page 0 arrives, it asks for page 1.
		    	PiaoaoApplication.getInstance().ls.getRelatedUsers(
		    			PiaoaoApplication.getInstance().getUserId_2(), 
		    			64, 
		    			timeStamp, 
		    			this.currentPage+1, 
		    			30, 
		    			UI_MyVisitors.this, h);  
				break;
		}
	}
}
