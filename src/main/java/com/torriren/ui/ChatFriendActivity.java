/*
 * Shows the people the user has chatted with, requested 20 at a time from the server and appended
 * to talks, which backs ChatFriendAdapter. onCreate sends the first request with no time stamp,
 * and each answer reaches onRefresh, which stores the server time stamp and the next page index
 * for the footer's load-more click. A delete toggle in the top bar switches every row into delete
 * mode. A row's delete button asks for confirmation and sends deleteIMRecord; on success the
 * matching talker leaves the list and its local messages are deleted. Flinging the list pauses
 * head image loading in the visible rows.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.torriren.service.image.AsyncImageView;
import com.torriren.ui.customview.ChatFriendItem;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessageTalker;
import com.melrirel.common.msg.IMMessageTalkerPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * 聊过的朋友
 */
public class ChatFriendActivity extends MelriRelActivity implements IFActivityCallback,
											ChatFriendItem.IMListener, View.OnClickListener, AbsListView.OnScrollListener{
	/**
	 * Toggled by btn_del and handed to every row by getView.
	 */
	private boolean isShowDel = false;//点击好友头像是否删除
	private ListView chatFriendListView;
	private RelativeLayout layoutMore=null;
	private ChatFriendAdapter mAdapter;
	private DialogUtil dialogUtil;
	/**
	 * Next page index to request; onRefresh sets it to the answered page plus one.
	 */
	private int currentPage = 0 ;
	/**
	 * Server time stamp from the last answer, sent with later page requests; it stays null until
	 * the first answer arrives.
	 */
	private Long timestamp;
	/**
	 * Backing list of the adapter; pages are appended in arrival order and a successful delete
	 * removes an entry.
	 */
	private ArrayList<IMMessageTalker> talks = new ArrayList<IMMessageTalker>();
	ImageView backView,delView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_friend_layout);
		layoutMore = (RelativeLayout)(View.inflate(this, R.layout.im_more_view, null));
		chatFriendListView = (ListView)findViewById(R.id.chat_friend_lv);
		chatFriendListView.addFooterView(layoutMore);
		layoutMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is requested before an answer has set timestamp, so the footer does
				// nothing while the initial load is pending.
				if(timestamp != null){
					dialogUtil.showProgressDialog();
					HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			    	PiaoaoApplication.getInstance().ls.getIMMessageTalkers(timestamp, currentPage,20, ChatFriendActivity.this, httpClient);
				}
			}
		});
		// A nonzero pushTag means the screen was opened from a push notification, so that
		// notification is cancelled.
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		if(pushTag != 0){
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		
		// The report list is created on first use here, and any clickHandle extra is queued on it.
		if(GlobalField.toReportStrs == null){
			GlobalField.toReportStrs = new ArrayList<String>();
		}
		String toReport = getIntent().getStringExtra("clickHandle");
		if(toReport != null){
			GlobalField.toReportStrs.add(toReport);
		}
		
		
		// A cache color hint of 0 is transparent, so the background shows through while the list
		// scrolls.
		chatFriendListView.setCacheColorHint(0);
		chatFriendListView.setSelector(R.color.touming);
		chatFriendListView.setDivider(null);
		chatFriendListView.setOnScrollListener(this);
		mAdapter = new ChatFriendAdapter();
		chatFriendListView.setAdapter(mAdapter);
		
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
    	// First page: null time stamp, page 0, 20 items. The activity itself is the callback, and
    	// the answer is handled in onRefresh under getIMMessageTalkers.
    	PiaoaoApplication.getInstance().ls.getIMMessageTalkers(null,0,20, this, httpClient);
    	
    	// refreshUI dereferences backView and delView, so initTopBar must have run before it is
    	// used.
    	initTopBar();
		super.onCreate(savedInstanceState);
	}
	
	
    @Override
	protected void refreshUI(Resources resources){
    	findViewById(R.id.layout).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
    	findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
    	((TextView)findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		
		backView.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		if(isShowDel){
			delView.setImageDrawable(resources.getDrawable(R.drawable.chat_delete_selected));
		}
		else{
			delView.setImageDrawable(resources.getDrawable(R.drawable.chat_delete_normal));
		}
	}
    
    private void initTopBar(){
		backView = (ImageView)findViewById(R.id.btn_back);
		delView = (ImageView)findViewById(R.id.btn_del);
		backView.setOnClickListener(this);
		delView.setOnClickListener(this);
	}

	/**
	 * Transport and generic failures only close the progress dialog, with no message.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		// Only ids 121 and 98 show a message; other failures just close the dialog.
		switch (invocation.id) {
		case InvocationIds.getIMMessageTalkers:
			Toast.makeText(this, R.string.get_chat_friend_fail, Toast.LENGTH_LONG).show();
			break;
		case InvocationIds.deleteIMRecord:
			Toast.makeText(this, R.string.im_delete_fail, Toast.LENGTH_SHORT).show();
		default:
			break;
		}		
	}

	/**
	 * Example with totalPage 3: the answers for pages 0 and 1 set currentPage to 1 and 2 for the
	 * next footer click. The page 2 answer equals totalPage - 1, so the footer is removed and no
	 * further page can be asked for.
	 */
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case InvocationIds.getIMMessageTalkers:
			IMMessageTalkerPage imp = (IMMessageTalkerPage)retval;
			
			for(IMMessageTalker im:imp.items){
				talks.add(im);
			}
			timestamp = imp.timeStamp;
			if(imp.currentPage == (imp.totalPage - 1)){
				chatFriendListView.removeFooterView(layoutMore);
			}
			currentPage =  imp.currentPage + 1;
			// An empty talks list hides the list and shows empty_btn; otherwise the toast says
			// whether this page added anything.
			if(talks.size() == 0){
				chatFriendListView.setVisibility(View.GONE);
				findViewById(R.id.empty_btn).setVisibility(View.VISIBLE);
			}else{
				if(imp.items.length > 0){
					Toast.makeText(this, R.string.get_chat_friend_success, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, R.string.no_more_message, Toast.LENGTH_LONG).show();
				}
			}
			mAdapter.notifyDataSetChanged();
			break;
		case InvocationIds.deleteIMRecord:
			// The deleted user's id is read back from the request arguments at index 1, not from
			// the result.
			Long uid = (Long)invocation.args[1];
			// Only the first talker with that id as sender or receiver is removed, since the loop
			// stops at the first match.
			for(int i=0;i<talks.size();i++){
				if(talks.get(i).fromUID.equals(uid)||talks.get(i).toUID.equals(uid)){
					talks.remove(i);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			GlobalField.isNeedRequestStatics = true;
			Toast.makeText(ChatFriendActivity.this, "删除成功", Toast.LENGTH_LONG).show();
			// Local messages for that id are deleted only when the argument is not null.
			if(invocation.args[1] != null){
				PiaoaoApplication.getInstance().ds.deleteIMMsgByUID((Long)invocation.args[1]);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called by a row's delete button. The confirmation dialog sends deleteIMRecord only on OK,
	 * and Cancel just closes the dialog.
	 */
	@Override
	public void onDeleteBtnClick(final Long uid) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.warmly_notify)
		.setMessage(R.string.sure_to_delete_im)
		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){

				HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.deleteIMRecord(uid,ChatFriendActivity.this,httpClient);
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}

	/**
	 * Adapts talks to ChatFriendItem rows and reuses rows through convertView.
	 */
	class ChatFriendAdapter extends BaseAdapter{
		
		/**
		 * Given to each new row; any async result, such as a loaded image, redraws the whole list.
		 */
		private AsyncTaskFactory.IResultCallback callback = new AsyncTaskFactory.IResultCallback() {
			
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				notifyDataSetChanged();				
			}
		};
		
		@Override
		public int getCount() {
			return talks.size();
		}

		@Override
		public Object getItem(int position) {
			return talks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ChatFriendItem itemView = null;
			// The callback and listener are attached only when a row is first created; a recycled
			// row keeps them and only gets new data and the delete flag.
			if(convertView == null){
				itemView = new ChatFriendItem(ChatFriendActivity.this);
				itemView.setCallback(callback);
				itemView.setIMListener(ChatFriendActivity.this);
			}
			else{
				itemView = (ChatFriendItem)convertView;
			}
			itemView.setData(talks.get(position),isShowDel);
			return itemView;
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_del:
			// Flipping isShowDel and notifying the adapter redraws every row with or without its
			// delete control.
			isShowDel = !isShowDel;
			if(isShowDel){
				delView.setImageResource(R.drawable.chat_delete_selected);
			}else{
				delView.setImageResource(R.drawable.chat_delete);
			}
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onPlayAudio(IMMessage msg){		
	}

	@Override
	public void onStopAudio(IMMessage msg) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the visible child views are touched. Head images pause during a fling and resume in
		// any other scroll state, and rows without an iv_head view are skipped.
		final int count = view.getChildCount();
		for (int i = 0; i < count; i++) {
			AsyncImageView aiv = (AsyncImageView)view.getChildAt(i).findViewById(R.id.iv_head);
			if (aiv != null) {
				aiv.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
}
