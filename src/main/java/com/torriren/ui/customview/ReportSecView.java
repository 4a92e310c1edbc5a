package com.torriren.ui.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torriren.R;

/**
 * Text box for a report's own reason. OK and Cancel go to the callback with the text; the view
 * never closes its dialog itself.
 */
public class ReportSecView extends LinearLayout implements View.OnClickListener {

	private ReportView.ReportCallback mCallback;
	private EditText mText;

	public ReportSecView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.report_say_layout, this, true);
		mText = (EditText) findViewById(R.id.report_et);
		findViewById(R.id.report_ok).setOnClickListener(this);
		findViewById(R.id.report_cancel).setOnClickListener(this);
	}

	public void setCallback(ReportView.ReportCallback callback) {
		mCallback = callback;
	}

	public void onClick(View v) {
		mCallback.callback(mText.getText().toString(), v.getId() == R.id.report_ok);
	}
}
