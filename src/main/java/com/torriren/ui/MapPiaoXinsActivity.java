/*
 * Lists the messages passed in the piaoxins extra. Tapping a row opens UI_PiaomsgDetail with that
 * message, back finishes, and home brings UI_TopFrame forward at the saved tab index. The adapter
 * reads the piaos list directly. New row views get a thumbnail callback that redraws the whole
 * list whenever image bytes arrive.
 */
package com.torriren.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.logic.MelriRelActivity;
import com.torriren.ui.customview.PiaoMsgItem;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.msg.PiaoXin;

import java.util.ArrayList;

/**
 * 以列表的形式显示地图下的飘信
 *
 */
public class MapPiaoXinsActivity extends MelriRelActivity implements  AdapterView.OnItemClickListener,View.OnClickListener {
	ArrayList<PiaoXin> piaos;
	ListView mListView;
	private AsyncTaskFactory.IResultCallback thumbnailCallback;
	MappiaoxinsAdapter mAdapter;
	
	private ImageView backIv;
	private ImageView homeIv;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unchecked cast of the serialized extra; the adapter indexes this list directly.
		piaos = (ArrayList<PiaoXin>) getIntent().getSerializableExtra("piaoxins");
		setContentView(R.layout.his_piaomsg_list);
		((TextView)findViewById(R.id.whos_home)).setText("地图话题");
		initView();
		//获取缩略图回调函数
		thumbnailCallback = new AsyncTaskFactory.IResultCallback() {
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult result1) {
				if ((result1._byteBuffer != null)) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		super.onCreate(savedInstanceState);
	}

	private void initView(){

		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);
		mAdapter = new MappiaoxinsAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		backIv = (ImageView)findViewById(R.id.btn_back);
		homeIv = (ImageView)findViewById(R.id.btn_home);
		backIv.setOnClickListener(this);
		homeIv.setOnClickListener(this);
	}

	@Override
	protected void refreshUI(Resources source) {
		this.findViewById(R.id.layout).setBackgroundDrawable(
				source.getDrawable(R.drawable.home_background));
		((TextView)findViewById(R.id.whos_home)).setTextColor(source.getColor(R.color.title_color));
		
		backIv.setImageDrawable(source.getDrawable(R.drawable.btn_back_selector));
		homeIv.setImageDrawable(source.getDrawable(R.drawable.btn_home_selector));
		this.findViewById(R.id.title).setBackgroundDrawable(source.getDrawable(R.drawable.global_bg));		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(MapPiaoXinsActivity.this, UI_PiaomsgDetail.class);
		Bundle bundle = new Bundle();
		// The row position indexes piaos directly, matching the adapter's order.
		bundle.putSerializable("currentPiaoxin", piaos.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

	/*增加点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			Intent intent = new Intent(MapPiaoXinsActivity.this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing UI_TopFrame and closes the activities
			// above it instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);			
			intent.putExtra("Index",GlobalField.currentTabIndex);		
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	class MappiaoxinsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return piaos.size();
		}

		@Override
		public Object getItem(int position) {
			return piaos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PiaoMsgItem item = null;
			// Only newly created rows receive the callback; recycled rows keep the one set at
			// creation, and every row shares the same callback.
			if (convertView == null) {
				item = new PiaoMsgItem(MapPiaoXinsActivity.this);
				item.setCallback(thumbnailCallback);
			}else {
				item = (PiaoMsgItem) convertView;
			}
			item.setData(piaos.get(position));
			return item;
		}

	}
}
