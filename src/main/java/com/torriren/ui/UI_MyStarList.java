/*
 * Shows the user's related-user list, fetched 30 at a time with the value 2, and fetches
 * recommendations when a first load comes back empty or with a single entry. The recommendations
 * feed both a gallery and a check-list dialog. Every request passes this activity as its callback,
 * so results arrive in onRefresh and failures in the onException overloads, each switching on the
 * invocation id. Confirming the dialog sends a relation change for the checked recommendations,
 * and a successful change fetches the list again. dialogUtil is built inside initView, so initView
 * must run before any progress dialog is shown.
 */
package com.torriren.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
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
import com.torriren.ui.adapter.PiaoFriendsGalleryAdapter;
import com.torriren.ui.adapter.PiaoFriendsListAdapter;
import com.torriren.ui.adapter.RecommendFriendListAdapter;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * 明星列表
 * 
 * 
 */
public class UI_MyStarList extends MelriRelActivity implements IFActivityCallback,View.OnClickListener {	
	
	private ListView mListView;
	/**
	 * Accumulates every loaded page in arrival order and is handed to mAdapter after each page.
	 */
	private ArrayList<UserInfo> mList = new ArrayList<UserInfo>();
	private PiaoFriendsListAdapter mAdapter;

	private AsyncTaskFactory.IResultCallback headCallback;	
	private AsyncTaskFactory.IResultCallback headCallback2;
	
	private ImageView btnSearch;
	private ImageView btnBack;
	private LinearLayout layoutGuide;
	private Gallery gallery;	
	private PiaoFriendsGalleryAdapter galleryAdapter;
	
	private RelativeLayout layoutRecommend;
	private ListView listViewRecommend;
	private RecommendFriendListAdapter recommendAdapter;
	/**
	 * Holds the current recommendations; its positions line up with recommendAdapter.checkResults,
	 * which onClick reads by index.
	 */
	private ArrayList<UserInfo> mRecommendList = new ArrayList<UserInfo>();
	private Button btnOk;
	private Button btnCancel;
	
	/**
	 * The "more" footer currently attached, kept so the next page can remove it before deciding
	 * whether to add a new one.
	 */
	private RelativeLayout currentFootView;
	
	private DialogUtil dialogUtil;
	
	/**
	 * Page number for onCreate and for the reload after a relation change; this class never
	 * changes it, so both requests ask for page 0.
	 */
	private int currentPage = 0;  
	/**
	 * Null until a page arrives, then the server timestamp from the latest page, which is sent
	 * with each "more" request.
	 */
	private Long timeStamp = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.my_stars);
    	initView();
    	dialogUtil.createProgressDialog(this);
    	dialogUtil.showProgressDialog();
    	HttpClient h = new HttpClient(GlobalField.END_POINT);
    	PiaoaoApplication.getInstance().ls.getRelatedUsers(
    			PiaoaoApplication.getInstance().getUserId_2(), 
    			2,
    			timeStamp, 
    			this.currentPage, 
    			30, 
    			this, h);  
    	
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
    	// Reapplies theme drawables and colours from the given Resources to the title bar, the
    	// guide banner and the recommendation dialog's buttons, all of which initView must already
    	// have looked up.
    	findViewById(R.id.layout_main).setBackgroundDrawable(rs.getDrawable(R.drawable.home_background));
    	findViewById(R.id.layout_title).setBackgroundDrawable(rs.getDrawable(R.drawable.global_bg));
    	((TextView)findViewById(R.id.tv_title)).setTextColor(rs.getColor(R.color.title_color));
    	this.btnBack.setImageDrawable(rs.getDrawable(R.drawable.btn_back_selector));
    	this.btnSearch.setImageDrawable(rs.getDrawable(R.drawable.btn_search_selector));
    	this.layoutGuide.setBackgroundDrawable(rs.getDrawable(R.drawable.notice_bg));
    	((TextView)findViewById(R.id.tv_notice)).setTextColor(rs.getColor(R.color.white));	 
    	layoutRecommend.setBackgroundDrawable(rs.getDrawable(R.drawable.recommend_bg));
    	this.btnOk.setTextColor(rs.getColor(R.color.black));
    	this.btnCancel.setTextColor(rs.getColor(R.color.black));
    }
    
	private void initView(){
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null); 
		mListView.setSelector(R.color.touming);
		mAdapter = new PiaoFriendsListAdapter(this);
		mAdapter.blVisitor = false;//显示关注按钮
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter); 
		mListView.setOnScrollListener(mAdapter);
		
		this.btnSearch = (ImageView)this.findViewById(R.id.btn_search);
		this.btnBack = (ImageView)this.findViewById(R.id.btn_back);
		this.layoutGuide = (LinearLayout)this.findViewById(R.id.layout_guide);
		gallery = (Gallery)this.findViewById(R.id.gallery);		
		galleryAdapter = new PiaoFriendsGalleryAdapter();
		gallery.setAdapter(galleryAdapter);
		// Redraws the gallery when an async result carries a byte buffer, the same way
		// headCallback does for the list.
		headCallback2 =  new AsyncTaskFactory.IResultCallback(){

			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if(result._byteBuffer != null){
					galleryAdapter.notifyDataSetChanged();
				}
				
			}};
		galleryAdapter.headCallback = headCallback2;
		// Any gallery item opens the recommendation dialog; the clicked position is not used.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialogUtil.showDialog();
				recommendAdapter.notifyDataSetChanged();
			}});
		
		
		// Inflated without a parent and then given to the dialog below rather than to the
		// activity's layout.
		this.layoutRecommend = (RelativeLayout)View.inflate(PiaoaoApplication.globalContext, R.layout.recommend_list, null);
		listViewRecommend = (ListView)layoutRecommend.findViewById(R.id.list);
		btnOk = (Button)layoutRecommend.findViewById(R.id.btn_ok);
		btnCancel = (Button)layoutRecommend.findViewById(R.id.btn_cancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		recommendAdapter = new RecommendFriendListAdapter(this);
		listViewRecommend.setAdapter(recommendAdapter);
		listViewRecommend.setCacheColorHint(0);
		listViewRecommend.setDivider(null); 
		listViewRecommend.setSelector(R.color.touming);
		dialogUtil = new DialogUtil();
		// The dialog is sized from the screen: on a 720x1280 screen it is 648 wide and 1011 high,
		// because 1280 x 0.79 = 1011.2 is truncated.
		dialogUtil.createDialog(this, layoutRecommend, new  android.widget.RelativeLayout.LayoutParams(
			(int)(PiaoaoApplication.getInstance().screenWidth*0.9),
			(int)(PiaoaoApplication.getInstance().screenHeight*0.79)));
		
		
		this.btnSearch.setOnClickListener(this);
		this.btnBack.setOnClickListener(this);
		
	}

	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postException(invocation);
	}

	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}
	
	/**
	 * Closes the progress dialog and shows a fixed failure toast chosen by which request failed;
	 * other ids fail silently.
	 */
	private void postException(LogicHttpTask invocation){
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case InvocationIds.getRelatedUsers:
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_follow_list_fail, Toast.LENGTH_SHORT).show();

			break;
		case InvocationIds.searchPiaoBuddies:
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_recommend_list_fail, Toast.LENGTH_SHORT).show();

			break;
		case InvocationIds.changeUserRelations:

			Toast.makeText(PiaoaoApplication.globalContext, R.string.add_star_fail, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Same mapping as postException, but the message goes to ErrorHandler together with the
	 * server's error code.
	 */
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case InvocationIds.getRelatedUsers:
			ErrorHandler.show(getResources().getString(R.string.get_follow_list_fail), e.getCode());

			break;
		case InvocationIds.searchPiaoBuddies:

			ErrorHandler.show(getResources().getString(R.string.get_recommend_list_fail), e.getCode());

			break;
		case InvocationIds.changeUserRelations:

			ErrorHandler.show(getResources().getString(R.string.add_star_fail), e.getCode());
			break;

		default:
			break;
		}
	}
	
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
			case InvocationIds.getRelatedUsers:
				
				UserInfoPage data = (UserInfoPage)retval;
				
				// This local shadows the timeStamp field; it is read from the request's arguments,
				// not from the returned page.
				Long timeStamp = (Long)invocation.args[3];
				//更新列表界面
				
				mListView.setVisibility(View.VISIBLE);
				this.layoutGuide.setVisibility(View.GONE);
				//关注人数没有
				if((data==null||data.items.length<=1)
						&&timeStamp==null){
					mListView.setVisibility(View.VISIBLE);
					this.layoutGuide.setVisibility(View.VISIBLE);
					//请求返回推荐明星列表
					HttpClient h = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.searchPiaoBuddies(
							256, 
							null, 
							0, 
							10, 
							this, h);
				}
				
				// A null page stops here, after the guide check, leaving the list and its footer
				// unchanged.
				if(data==null){
					break;
				}
				this.timeStamp = data.timeStamp;
				int originalCount = mList.size();	
				// A list holding exactly one entry is cleared first, so that entry is replaced by
				// the new page rather than kept alongside it.
				if(mList.size()==1){
					mList.clear();
				}
				for (UserInfo msg : data.items) {
					this.mList.add(msg);
				}
				
				// Drops the previous footer before the decision below, so at most one "more"
				// footer is attached.
				if(mListView.getFooterViewsCount() > 0 || data.currentPage > 0) {
					mListView.removeFooterView(currentFootView);

				}
				
				//还有更多的话，就加一个footer
				if (data.currentPage < data.totalPage - 1) {
					RelativeLayout layoutMore = (RelativeLayout)View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
					Button b = (Button)layoutMore.findViewById(R.id.btn_more);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtil.showProgressDialog();
							HttpClient h = new HttpClient(GlobalField.END_POINT);
							// The request asks for the page after the one that built this footer
							// and sends the latest stored timestamp.
							PiaoaoApplication.getInstance().ls.getRelatedUsers(
							PiaoaoApplication.getInstance().getUserId_2(), 
							2, 
							UI_MyStarList.this.timeStamp, 
							data.currentPage+1, 
							30, 
							UI_MyStarList.this, h); 
						}});
					currentFootView = layoutMore;
					mListView.addFooterView(layoutMore);
					// The adapter is set again after the footer is added, so the list is rebuilt
					// to include the footer.
					mListView.setAdapter(mAdapter);
					// Scrolls to the first newly appended row: with 30 rows already loaded, it
					// selects index 30.
					mListView.setSelection(originalCount);
					mListView.setOnItemClickListener(mAdapter);		
				}
				
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
				
				break;
			
			case InvocationIds.searchPiaoBuddies:
				UserInfoPage  data1 = (UserInfoPage)retval;
				this.searchPiaoBuddies(invocation, data1);
				
			break;
			
			case InvocationIds.changeUserRelations:
				//请求返回关注列表
				this.dialogUtil.showProgressDialog();
				HttpClient h = new HttpClient(GlobalField.END_POINT);
		    	PiaoaoApplication.getInstance().ls.getRelatedUsers(
		    			PiaoaoApplication.getInstance().getUserId_2(), 
		    			2,
		    			null, 
		    			this.currentPage, 
		    			30, 
		    			this, h);  
				break;
			default:
				break;
		}
	}
	
	private void searchPiaoBuddies(LogicHttpTask invocation,UserInfoPage data){
		// Only the value 256 is handled, matching the recommendation request made from onRefresh;
		// other values do nothing.
		Integer kind = (Integer)invocation.args[1];
		switch(kind){
		case 256://推荐
			if(data!=null){		
				mRecommendList.clear();
				for (UserInfo msg : data.items) {
					mRecommendList.add(msg);
				}
				galleryAdapter.mList = mRecommendList;
				galleryAdapter.notifyDataSetChanged();
				recommendAdapter.setData(mRecommendList);
				recommendAdapter.notifyDataSetChanged();	
				// Starts the gallery on its third item.
				gallery.setSelection(2);
			}			
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_ok:
				dialogUtil.closeDialog();
				// Collects the uids of checked rows by position: for checkResults {true, false,
				// true}, recommendations 0 and 2 are sent.
				boolean[] checkResults = recommendAdapter.checkResults;
				ArrayList<Long> uidStr = new ArrayList<Long>();
				int count = checkResults.length;
				for (int i=0;i<count;i++) {
					if(checkResults[i]){
						uidStr.add(mRecommendList.get(i).uid);
					}
					
				}
				HttpClient h = new HttpClient(GlobalField.END_POINT);
				// The result comes back through onRefresh or onException under the
				// changeUserRelations id.
				PiaoaoApplication.getInstance().ls.changeUserRelations(
						uidStr.toArray(new Long[uidStr.size()]), 0, this, h);
				
				break;
			case R.id.btn_cancel:
				dialogUtil.closeDialog();
				// Cancelling resets the check states so the next opening of the dialog starts
				// unchecked.
				recommendAdapter.initCheckResults();
				break;
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.btn_search:
				Intent i = new Intent(this,UI_SearchFriends.class);
				startActivity(i);
				
				break;
		}
	}
}
