package com.torriren.ui.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrirel.common.enums.SuspectCauseType;
import com.torriren.R;

/**
 * Menu of report causes. A tap tells the callback the SuspectCauseType (an image, vulgar content,
 * junk, or a complaint whose reason is typed next), or 0 for cancel; the caller closes the dialog.
 */
public class ReportView extends LinearLayout implements View.OnClickListener {

	public interface ReportCallback {
		void callback(int type);

		/**
		 * From ReportSecView: the typed text, and whether OK was tapped.
		 */
		void callback(String text, boolean ok);
	}

	private ReportCallback mCallback;

	public ReportView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.report_layout, this, true);
		findViewById(R.id.report_photo_tv).setOnClickListener(this);
		findViewById(R.id.report_bad_tv).setOnClickListener(this);
		findViewById(R.id.report_rubbish_tv).setOnClickListener(this);
		findViewById(R.id.report_say_tv).setOnClickListener(this);
		findViewById(R.id.report_cancel_iv).setOnClickListener(this);
		findViewById(R.id.report_cancel_tv).setOnClickListener(this);
	}

	public void setCallback(ReportCallback callback) {
		mCallback = callback;
	}

	public void onClick(View v) {
		int type = 0;
		switch (v.getId()) {
		case R.id.report_photo_tv:
			type = SuspectCauseType.VIOLATION_IMAGE;
			break;
		case R.id.report_bad_tv:
			type = SuspectCauseType.VULGAR_CONTENT;
			break;
		case R.id.report_rubbish_tv:
			type = SuspectCauseType.JUNK_CONTETN;
			break;
		case R.id.report_say_tv:
			type = SuspectCauseType.COMPLAINT;
			break;
		}
		mCallback.callback(type);
	}
}
