/*
 * Date separator row. It inflates im_date_view and shows whatever string setData is given, without
 * formatting it.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriren.R;
import com.torriren.util.AsyncTaskFactory;

public class IMDateView extends RelativeLayout{

	private TextView tv;
	
	private void initViews(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.im_date_view, this, true);
		
		tv = (TextView)findViewById(R.id.im_date_text);
	}
	
	public IMDateView(Context context, AttributeSet attribute) {
		super(context, attribute);
		initViews(context);
	}

	public IMDateView(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * Builds the same view as the one-argument constructor; photoCallback and listener are not
	 * stored.
	 */
	public IMDateView(Context context, AsyncTaskFactory.IResultCallback photoCallback, ChatFriendItem.IMListener listener) {
		super(context);
		initViews(context);
	}

	public void setData(String date){
		// The string is shown exactly as passed, so the caller does any date formatting.
		tv.setText(date);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
