/*
 * Shows the chain of messages around one message id, read from the launching intent either as a
 * serialized PiaoXin or as a bare pid. onCreate builds the views and then requests the whole chain
 * as one page. The result arrives in onRefresh, which fills listData for the adapter and, when
 * only a pid was given, finds the matching message there. The bottom buttons go back, go home,
 * jump to the top or bottom of the list, or open UI_Reply for the matched message. Every failure
 * shows the same toast.
 */
package com.torriren.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.torriren.ui.adapter.PiaoMsgListAdapter;
import com.torriren.ui.customview.PiaoMsgItem;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

public class UI_MutiLayerPiao extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {

	private ListView listView;
	private ArrayList<PiaoXin> listData = new ArrayList<PiaoXin>();
	private PiaoMsgListAdapter mAdapter;
	private AsyncTaskFactory.IResultCallback callback;
	private AsyncTaskFactory.IResultCallback thumbnailCallback;
	/**
	 * The message the reply button answers: it is taken from the intent or, failing that, from the
	 * first loaded item whose pid equals pid.
	 */
	private PiaoXin childPiaoXin;
	/**
	 * The id both sent in the request and compared with each loaded item in onRefresh.
	 */
	private Long pid;
	private ImageView btnBack;
	private ImageView btnHome;
	private ImageView btnZuiding;
	private ImageView btnZuidi;
	private ImageView btnReply;
	private PiaoMsgItem child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mutilayer_piao);
		childPiaoXin = (PiaoXin) getIntent().getExtras()
				.getSerializable("currentPiaoxin");
		// A "currentPiaoxin" extra takes precedence; without it pid comes from "currentPid", and
		// Bundle.getLong gives 0 if that key is absent.
		if(childPiaoXin == null){
			pid = getIntent().getExtras().getLong("currentPid");
		} else 
			pid = childPiaoXin.pid;
		// Views and the adapter are built before the request, because onRefresh and onClick both
		// use listView and mAdapter.
		initView();
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		// Any nonzero pushTag cancels the notification posted under GlobalField.PUSH_NOTI_CODE.
		if (pushTag != 0) {
			NotificationManager nm = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		// The shared report list is created on first use; each opening that carries a clickHandle
		// appends it, so repeated values pile up.
		if (GlobalField.toReportStrs == null)
			GlobalField.toReportStrs = new ArrayList<String>();
		String clickHandle = getIntent().getStringExtra("clickHandle");
		if (clickHandle != null)
			GlobalField.toReportStrs.add(clickHandle);

		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// Page 0 with size Integer.MAX_VALUE asks for the whole chain in one response, and this
		// activity receives onRefresh or onException.
		PiaoaoApplication.getInstance().ls.getMultiLayeredPiao(pid, null, 0, 
						Integer.MAX_VALUE, this, client);
	}

	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout_main).setBackgroundDrawable(
				res.getDrawable(R.drawable.home_background));
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(res.getDrawable(R.drawable.btn_home_selector));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		((TextView)findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));
		
	}
	
	private void initView(){
		mAdapter = new PiaoMsgListAdapter(this);
		// Redraws the list only when image bytes actually arrived; a result with a null buffer
		// changes nothing.
		thumbnailCallback = new AsyncTaskFactory.IResultCallback() {
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		mAdapter.setThumbnailCallback(thumbnailCallback);

		listView = (ListView) this.findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setCacheColorHint(0x00000000);
		listView.setDivider(null);
		listView.setSelector(R.color.touming);
		// The adapter serves as both the scroll listener and the item click listener.
		listView.setOnScrollListener(mAdapter);
		listView.setOnItemClickListener(mAdapter);
		btnBack = (ImageView) this.findViewById(R.id.btn_back);
		btnHome = (ImageView) this.findViewById(R.id.btn_home);
		btnZuiding = (ImageView) this.findViewById(R.id.btn_zuiding);
		btnZuidi = (ImageView) this.findViewById(R.id.btn_zuidi);
		btnReply = (ImageView) this.findViewById(R.id.btn_reply);

		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnZuidi.setOnClickListener(this);
		btnZuiding.setOnClickListener(this);
		btnReply.setOnClickListener(this);
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		Toast.makeText(PiaoaoApplication.globalContext, "获取多重父飘信失败",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		Toast.makeText(PiaoaoApplication.globalContext, "获取多重父飘信失败",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		ErrorHandler.show("获取多重父飘信失败", e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		PiaoXinPage piaoxinPage = (PiaoXinPage) retval;
		for (PiaoXin p : piaoxinPage.items) {
			if (childPiaoXin == null && pid.equals(p.pid))
				childPiaoXin = p;
			listData.add(p);
		}
		mAdapter.setData(listData);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_home:
			// CLEAR_TOP with SINGLE_TOP brings an existing UI_TopFrame forward instead of stacking
			// a new one, and passes the current tab index as "Index".
			Intent intent = new Intent(this, UI_TopFrame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;
		case R.id.btn_zuiding:
			listView.setSelection(0);
			break;
		case R.id.btn_zuidi:
			// Scrolls to the end by selecting at the item count.
			listView.setSelection(listData.size());
			break;
		case R.id.btn_reply:
			// Until a message is known, either from the intent or from onRefresh, tapping reply
			// does nothing.
			if (childPiaoXin != null) {
				Intent i = new Intent(this, UI_Reply.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("PiaoXin", childPiaoXin);
				i.putExtras(bundle);
				this.startActivityForResult(i, UI_Reply.REPLY);
			}
			break;
		default:
			break;
		}
	}

}
