/*
 * Lets a signed-in user type feedback and submit it to the logical server together with client,
 * device and network details. A commit tap checks that the text is non-empty, shows a progress
 * dialog and sends a Feedback through the application's service. The outcome arrives in onRefresh
 * or one of the onException overloads, and each of these closes the dialog. refreshUI reapplies
 * the themed backgrounds, title color and button images.
 */
package com.torriren.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.torriren.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.report.Feedback;

import org.json.JSONRpcException;

public class UI_ReportIdea extends MelriRelActivity implements
		OnClickListener, IFActivityCallback {
	private ImageView btnBack;
	private Button btnCommit;
	private EditText input;

	private DialogUtil dialogUtil;
	
	/**
	 * Kept from onCreate so each submission can read the network operator name.
	 */
	TelephonyManager tm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before super.onCreate; refreshUI reads btnBack and btnCommit, so they
		// must be set before anything calls it.
		setContentView(R.layout.report_idea);
		input = (EditText) findViewById(R.id.et_input);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(this);
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_main).setBackgroundDrawable(
				resources.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(
				resources.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title))
				.setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources
				.getDrawable(R.drawable.btn_back_selector));
		btnCommit.setBackgroundDrawable(resources
				.getDrawable(R.drawable.btn_setting_save_bg));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_commit:
			if (checkInput()) {
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);

				// Environment and title are sent empty, and the creation time is the current
				// wall-clock millis. The nickname is read from the shared GlobalField.myUserInfo,
				// so this screen expects a user to be signed in.
				Feedback feedback = new Feedback();
				feedback.setClientType(this.getResources().getString(R.string.client_type));
				feedback.setClientEnv(""); 
				feedback.setClientVersion(this.getResources().getString(R.string.version));
				feedback.setContent(input.getText().toString());
				feedback.setCrtTime(System.currentTimeMillis());
				feedback.setNickname(GlobalField.myUserInfo.userInfoSimple.nickName);
				feedback.setUid(PiaoaoApplication.getInstance().getUserId_2());
				feedback.setTitle("");
				feedback.setOsName("Android");
				feedback.setOsVersion(android.os.Build.VERSION.RELEASE);
				feedback.setNetworkOperator(tm.getNetworkOperatorName());
				PiaoaoApplication.getInstance().ls.submitFeedback(feedback,this, client);
			}
			break;
		default:
			break;
		}
	}

	private boolean checkInput() {
		boolean ok = false;
		// Only an exactly empty string is rejected; whitespace-only text passes and is submitted.
		if (input.getText().toString().equals(""))
			Toast.makeText(PiaoaoApplication.globalContext,
					R.string.idea_empty_error, Toast.LENGTH_SHORT).show();
		else
			ok = true;
		return ok;
	}

	/**
	 * Every failure closes the dialog and keeps the screen open so the text can be sent again;
	 * only a PiaoException adds the server's error code through ErrorHandler.
	 */
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext,
				R.string.report_idea_fail, Toast.LENGTH_SHORT).show();
	}

	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext,
				R.string.report_idea_fail, Toast.LENGTH_SHORT).show();
	}

	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		ErrorHandler.show(getResources().getString(R.string.report_idea_fail),
				e.getCode());
	}

	/**
	 * A non-empty string reply is shown as a toast and closes the screen; a null or empty reply
	 * only closes the dialog and leaves the screen open.
	 */
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		String res = (String) retval;
		if (res != null && !res.equals("")) {
			Toast.makeText(PiaoaoApplication.globalContext, res,
					Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}
}
