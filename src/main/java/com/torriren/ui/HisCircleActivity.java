/*
 * Lists the circles of the user whose id arrives in the UID extra, fetching 20 per page through
 * getUserCircles with this activity as the callback. initView builds the list, the footer and the
 * progress dialog, and initData then sends the first request. onRefresh appends each page to
 * listPiaoxin, hands the list to CircleListAdapter and shows the load-more footer only while pages
 * remain; the footer's button asks for the next page. Failures of this request close the dialog
 * and show get_circle_fail, and a PiaoException goes through ErrorHandler with its error code.
 */
package com.torriren.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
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
import com.torriren.ui.adapter.CircleListAdapter;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.error.PiaoException;

import java.util.ArrayList;

import org.json.JSONRpcException;

public class HisCircleActivity extends MelriRelActivity implements IFActivityCallback, View.OnClickListener{
	//点击“更多”之后显示的视图
		private RelativeLayout layoutMore;
		private ListView mListView;
		private CircleListAdapter mAdapter;
		private DialogUtil dialogUtil;
		/**
		 * All circles loaded so far, in page order; the whole list is passed to the adapter after
		 * each page.
		 */
		private ArrayList<PiaoCircle> listPiaoxin = new ArrayList<PiaoCircle>();
		/**
		 * Server time stamp from the latest answer; it is null for the first request.
		 */
		private Long timeStamp = null;
		/**
		 * Page index of the latest answer; the more button asks for this plus one.
		 */
		private int currentPage = 0;
		private Long uid;
		private AsyncTaskFactory.IResultCallback callback;
		private ImageView backIv,homeIv;
		private TextView tvEmpty;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.his_circle_list);
			// Without the extra, uid is -1, and that value is still sent.
			uid = getIntent().getLongExtra("UID", -1);
			// initView must run first, because initData shows the progress dialog that initView
			// creates.
			initView();
			initData(); 
			super.onCreate(savedInstanceState);
		}
		
		@Override
		protected void refreshUI(Resources resources){
			findViewById(R.id.layout).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
			((TextView)findViewById(R.id.whos_home)).setTextColor(resources.getColor(R.color.title_color));
			backIv.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
			homeIv.setImageDrawable(resources.getDrawable(R.drawable.btn_home_selector));
			findViewById(R.id.title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		}
		
		private void initData() {
			dialogUtil.showProgressDialog();
			HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getUserCircles(uid, 4, timeStamp, 0, 20, this, httpClient);
		}

		private void initView() {
			mListView = (ListView)findViewById(R.id.list);
			layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
			layoutMore.findViewById(R.id.btn_more).setOnClickListener(this);
			
			mListView.setCacheColorHint(0);
			mListView.setDivider(null);
			mListView.setSelector(R.color.touming);
			mAdapter = new CircleListAdapter(this);
			// Redraws the list only when an async result carries data, such as a loaded image;
			// results without data are ignored.
			callback = new AsyncTaskFactory.IResultCallback() {
				
				@Override
				public void resultCallback(AsyncTaskFactory.AsyncResult result) {
					if(result._byteBuffer != null){
						mAdapter.notifyDataSetChanged();
					}
				}
				};
			mAdapter.callback = callback;
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
			tvEmpty = (TextView)findViewById(R.id.tv_empty);
			tvEmpty.setText("Ta还没掌管任何圈子");
			dialogUtil = new DialogUtil();
			dialogUtil.createProgressDialog(this);
			
			
			backIv = (ImageView) findViewById(R.id.btn_back);
			homeIv = (ImageView) findViewById(R.id.btn_home);
			backIv.setOnClickListener(this);
			homeIv.setOnClickListener(this);
		}
		
		@Override
		public void onException(LogicHttpTask invocation, JSONRpcException e) {
			postException(invocation);
		}
		/**
		 * JSONRpcException and other Throwable failures share this handler. Only getUserCircles
		 * requests close the dialog and show a toast; other ids are ignored.
		 */
		private void postException(LogicHttpTask invocation) {
			switch (invocation.id) {
			case InvocationIds.getUserCircles:
				dialogUtil.closeProgressDialog();
				Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		@Override
		public void onException(LogicHttpTask invocation, Throwable e) {
			postException(invocation);
		}
		@Override
		public void onException(LogicHttpTask invocation, PiaoException e) {
			switch (invocation.id) {
			case InvocationIds.getUserCircles:
				dialogUtil.closeProgressDialog();
				ErrorHandler.show(getResources().getString(R.string.get_circle_fail), e.getCode());
				break;
			default:
				break;
			}
		}
		@Override
		public void onRefresh(LogicHttpTask invocation, Object retval) {
			dialogUtil.closeProgressDialog();
			PiaoCirclePage tmpPage  = ((PiaoCirclePage)retval);
			// A null page returns early, after the dialog is already closed, and leaves the list
			// unchanged.
			if(tmpPage == null){
				return;
			}
			timeStamp = tmpPage.timeStamp;
			currentPage = tmpPage.currentPage;
			for(PiaoCircle piaoXin : tmpPage.items){
				listPiaoxin.add(piaoXin);
			}
			if(listPiaoxin.size() == 0){
				mListView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			}else{
				mListView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}
			// The footer is removed first if present, then added back only when more pages remain.
			// Example with totalPage 3: pages 0 and 1 add it back (0 < 2, 1 < 2), and page 2
			// leaves it off.
			if ((mListView.getFooterViewsCount() > 0 )|| tmpPage.currentPage > 0 ) {
				mListView.removeFooterView(layoutMore);
			}
			mAdapter.setData(listPiaoxin);
			mAdapter.notifyDataSetChanged();
			if(tmpPage.currentPage<(tmpPage.totalPage-1))
				mListView.addFooterView(layoutMore);
			// Setting the adapter again after the footer changes lets the list rebuild around the
			// current footer; the scroll and item click listeners are attached again with it.
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_home:
				Intent i = new Intent(this, UI_TopFrame.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing UI_TopFrame and closes the
				// activities above it; the current tab index is passed as Index.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("Index", GlobalField.currentTabIndex);
				startActivity(i);
				break;
			case R.id.btn_more:
				// The next page, with the time stamp the first answer gave; onRefresh appends it.
				dialogUtil.showProgressDialog();
				PiaoaoApplication.getInstance().ls.getUserCircles(uid, 4, timeStamp, currentPage + 1, 20, this,
						new HttpClient(GlobalField.END_POINT));
				break;
			default:
				break;
			}
			
		}
}
