/*
 * Validates the three password fields and, when they pass, sends a change-password request with
 * the old and new values. On save, onClick runs checkUserInput, shows the progress dialog and
 * passes this activity as the callback to the request. Every callback closes the dialog. Success
 * saves the new password to preferences and finishes, while a failure shows a toast or passes the
 * error code to ErrorHandler.
 */
package com.torriren.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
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
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.util.DialogUtil;
import com.melrirel.common.error.PiaoException;

import org.json.JSONRpcException;

public class UI_ChangePw extends MelriRelActivity implements View.OnClickListener, IFActivityCallback {

	private EditText etOldPw;
	private EditText etNewPw;
	private EditText etNewPwAgain;
	private Button btnSave;
	private ImageView btnBack;
	
	private DialogUtil dialogUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_changepw);
		
		etOldPw = (EditText) findViewById(R.id.et_old_pw);
		etNewPw = (EditText) findViewById(R.id.et_new_pw);
		etNewPwAgain = (EditText) findViewById(R.id.et_reput_new_pw);
		btnSave = (Button) findViewById(R.id.btn_save);
		
		btnSave.setOnClickListener(this);
		
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		dialogUtil = new DialogUtil();
    	dialogUtil.createProgressDialog(this);
		
		// Called after every field is set, since refreshUI dereferences btnBack and btnSave.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		((TextView)findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnSave.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_setting_save_bg));
		findViewById(R.id.layout_change_pw_area).setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			// Nothing is sent and no progress is shown unless validation passes; the field texts
			// are read again when the request is built.
			if (checkUserInput()) {
				dialogUtil.showProgressDialog();
				
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.changePassword(
						etOldPw.getText().toString(), 
						etNewPw.getText().toString(), 
						this, 
						client);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查用户的输入
	 */
	private boolean checkUserInput(){
		// Checks run in a fixed order and only the first failure is toasted: new password empty,
		// then old password empty, then new and confirmation differing. For example, an empty old
		// password with new abc and confirmation abd shows only the old-password message. A
		// non-empty new password with an empty confirmation fails the match check.
		boolean valid = false;
		if (etNewPw.getText().toString().equals("")) {
			Toast.makeText(PiaoaoApplication.globalContext, R.string.passwordEmptyError,
					Toast.LENGTH_SHORT).show();
		} else if (etOldPw.getText().toString().equals("")) {
			Toast.makeText(PiaoaoApplication.globalContext, R.string.input_wrong_old_pw,
					Toast.LENGTH_SHORT).show();
		} else if (!etNewPw.getText().toString().equals(etNewPwAgain.getText().toString())) {
			Toast.makeText(PiaoaoApplication.globalContext, R.string.passwordNotMatch,
					Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.change_pw_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.change_pw_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		// Server-side errors go to ErrorHandler with their code, while transport and JSON-RPC
		// errors get the generic failure toast.
		ErrorHandler.show(getResources().getString(R.string.change_pw_fail), e.getCode());
	}
	
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.change_pw_success, Toast.LENGTH_SHORT).show();
		// Saves the text of etNewPw, so the stored login password matches the value sent in the
		// request.
		PiaoaoPreferenceManager.getInstance().changePiaoaoLoginPw(etNewPw.getText().toString());
		finish();
	}
}
