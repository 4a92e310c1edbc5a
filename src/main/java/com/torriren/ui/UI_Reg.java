/*
 * Collects an email, nickname and repeated password for sign-up, validates and normalizes them,
 * then registers through a two-step remote exchange. A tap on the done button runs checkAndPrompt,
 * disables the button behind a progress dialog and sends a client-version report. Its reply in
 * onRefresh stores the server addresses in GlobalField, and only then does registerNewUser send
 * the sign-up to the logical endpoint just stored. A successful sign-up hands the email and
 * password back to the caller as a RESULT_OK intent and closes the screen, while each failure
 * callback re-enables the button.
 */
package com.torriren.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.HttpTaskManager;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.ui.adapter.MyArrayAdapter;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoSimple;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONRpcException;

public class UI_Reg extends MelriRelActivity implements IFActivityCallback,
		OnClickListener {

	private EditText nickName;
	private EditText passWord;
	private EditText password_again;
	private Button done;
	private Button cancel;
	private AutoCompleteTextView email;
	/**
	 * Whether the agreement box is ticked. It starts ticked, each tap on the box flips it, and
	 * checkAndPrompt refuses to pass while it is false.
	 */
	private boolean isChecked = true;
	private ImageView cBox;
	private TextView proxyView;
	private DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reg);
		initView();

		dialogUtil = new DialogUtil();
		// The dialog is created once here, then shown and hidden by preInvoke and postInvoke
		// around the remote calls.
		dialogUtil.createProgressDialog(this);
	}

	/**
	 * Shows progress and makes done unclickable, so a second tap cannot start another registration
	 * while one is in flight; every callback that ends the exchange calls postInvoke to undo both.
	 */
	private void preInvoke() {
		dialogUtil.showProgressDialog();
		done.setClickable(false);
	}

	private void postInvoke() {
		dialogUtil.closeProgressDialog();
		done.setClickable(true);
	}

	private void initView() {

		passWord = (EditText) findViewById(R.id.et_pw);
		password_again = (EditText) findViewById(R.id.et_pw_again);
		nickName = (EditText) findViewById(R.id.et_nick_name);
		email = (AutoCompleteTextView) findViewById(R.id.et_account);
		// The email field suggests completions from GlobalField.items in a one-line dropdown.
		MyArrayAdapter <String> adapter = new MyArrayAdapter
		<String>(PiaoaoApplication.globalContext, android.R.layout.simple_dropdown_item_1line, GlobalField.items);
		email.setAdapter(adapter);

		done = (Button) findViewById(R.id.iv_done);
		cancel = (Button) findViewById(R.id.iv_cancel);

		cBox = (ImageView) findViewById(R.id.clickbox);
		proxyView = (TextView) findViewById(R.id.proxy);
		proxyView.getPaint().setUnderlineText(true);
		proxyView.setOnClickListener(this);
		done.setOnClickListener(this);
		cancel.setOnClickListener(this);
		cBox.setOnClickListener(this);
		
		// The keyboard's next action on the email field moves focus to the password field;
		// returning false leaves the event to the default handling as well.
		email.setImeActionLabel("", EditorInfo.IME_ACTION_NEXT);
		email.setOnEditorActionListener(new OnEditorActionListener(){

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    if (actionId == EditorInfo.IME_ACTION_NEXT){
			    	passWord.requestFocus();
			    }
				return false;
			}
			
		});

	}



	/**
	 * Transport and unexpected failures only close the progress dialog and re-enable done, with no
	 * message; only a PiaoException reports the failure, with its code, through ErrorHandler.
	 */
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postInvoke();
	}

	public void onException(LogicHttpTask invocation, Throwable e) {
		postInvoke();
	}

	public void onException(LogicHttpTask invocation, PiaoException e) {
		postInvoke();
		ErrorHandler.show(getResources().getString(R.string.regFailed),e.getCode());
	}

	// 传回来的数据
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// Dispatches on the id of the finished task; ids other than the two below are ignored.
		switch (invocation.id) {
			// First step: the server info reply supplies the image and logical server addresses.
			// END_POINT must be stored before registerNewUser runs, since it builds its client
			// from it. The progress dialog stays up because the second request follows at once.
			case InvocationIds.reportClientVersion: 
				ServerInfo serverInfo= (ServerInfo) retval;
				GlobalField.imageDownloadBaseURL = serverInfo.imageDownloadBaseURL;
				GlobalField.imageUploadBaseURL = serverInfo.imageUploadBaseURL;
				GlobalField.END_POINT=serverInfo.logicalServerURL;
				
				registerNewUser();
				break;
				
			// Second step: hands the email and password typed here back to the starting activity,
			// with NewReg set so it can tell a fresh account, and closes the screen.
			case InvocationIds.registerNewUser:
				postInvoke();
				Intent data = new Intent();
				data.putExtra("email", email.getText().toString());
				data.putExtra("password", passWord.getText().toString());
				data.putExtra("NewReg", true);
				setResult(RESULT_OK, data);
				finish();
				break;
		}
	}

	private boolean checkAndPrompt() {
		boolean ok = false;
		String strTemp=email.getText().toString();
		// The full-width at sign is replaced so input from such keyboards still passes the @
		// checks below.
		strTemp=strTemp.replace("＠", "@");
		strTemp=replaceBlank(strTemp);
		strTemp=upperStrToLowerStr(strTemp);
		// Written back so the user sees the cleaned value and registerNewUser later sends it.
		email.setText(strTemp);
		if (password_again.getText() == null
				|| passWord.getText() == null
				|| passWord.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.passwordEmptyError, Toast.LENGTH_SHORT).show();
		} 
		else {
			if (!(passWord.getText().toString().equals(password_again.getText()
					.toString()))) {
				Toast.makeText(this, R.string.passwordNotMatch,
						Toast.LENGTH_SHORT).show();
			} else {
				if(email.getText().toString().trim().length()==0){
					Toast.makeText(this, R.string.please_input_email, Toast.LENGTH_SHORT).show();
				}else if (email.getText().toString().indexOf("@") == -1) {
					Toast.makeText(this, R.string.email_format_error,
							Toast.LENGTH_SHORT).show();
				} else {
					// Requires a word character first, then word characters, +, - or . before the
					// @, and a domain ending in a dot and word characters. "a.b@c-d.com" matches,
					// while "a@b" fails for lacking the final dot part.
					Pattern p = Pattern.compile("^[\\w]+[\\w\\+\\-\\.]*@[\\w]+([\\.\\-][\\w]+)*\\.[\\w]+$");
					Matcher m = p.matcher(email.getText().toString());
					boolean b = m.matches();
					if (!b) {
						Toast.makeText(this, R.string.email_format_error,
								Toast.LENGTH_SHORT).show();
					} else {
						if (nickName.getText().toString().length() == 0) {
							Toast.makeText(this, R.string.please_input_nickname,Toast.LENGTH_SHORT).show();
						} else {
							if (!isChecked)
								Toast.makeText(this, R.string.please_read_and_agree_agreement,
										Toast.LENGTH_SHORT).show();
							else
								ok = true;
						}
					}
				}

			}
		}
		return ok;
	}
	/**
	 * Strips whitespace, including tabs and line breaks, from anywhere in the string, so "a b c"
	 * becomes "abc".
	 */
	private String replaceBlank(String originStr) {
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(originStr);
		return m.replaceAll("");
	}
	/**
	 * Lowercases only ASCII A to Z, one char at a time, and leaves every other character,
	 * non-ASCII letters included, unchanged.
	 */
	public static String upperStrToLowerStr(String str){
        String temp = "";
        for(int i = 0; i < str.length();i++)
        {
            temp = temp + upperCaseToLowerCase(str.charAt(i));
        }
        return temp;
    }
	/**
	 * Shifts the code range 65 to 90 up by 32, the ASCII distance between cases: 'A' (65) becomes
	 * 'a' (97), and 'Z' (90) becomes 'z' (122).
	 */
	public static char upperCaseToLowerCase(char c) {
        if (c >= 65 && c <= 90)
            return (char)(c + 32);
        return c;
    }

	/**
	 * Builds the sign-up request from the validated fields: email and nickname are trimmed, the
	 * password is sent as typed, and no phone number is set. It must run after the version reply,
	 * because the client targets the END_POINT that reply stored. The result comes back through
	 * this activity's callbacks.
	 */
	private void registerNewUser() {
		UserInfo info = new UserInfo();
		String emailaddr=email.getText().toString().trim();
		String nickname=nickName.getText().toString().trim();
		String password=passWord.getText().toString();
		UserInfoSimple userInfoSimple = new UserInfoSimple();
		userInfoSimple.setEmail(emailaddr);
		userInfoSimple.setPhoneNum(null);
		userInfoSimple.setNickName(nickname);

		info.setUserInfoSimple(userInfoSimple);
		
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// The device id from the telephony service is sent along with the channel type string.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
	    PiaoaoApplication.getInstance().ls.registerNewUser(password, info, 
	    			getResources().getString(R.string.channel_type),
	    			tm.getDeviceId(), this, client);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.proxy:
			Intent i = new Intent();
            i.setClass(this, ProtocolActivity.class);
            startActivity(i);
			break;

		case R.id.iv_done:
			// Nothing is sent unless every check passes; a failing check has already shown its own
			// toast.
			boolean checkPass = checkAndPrompt();
			if(checkPass){
				preInvoke();
				HttpClient client = new HttpClient(
						"http://ds.service.example:8080/DsWebService/JSON-RPC");
				// The first step reports the platform, current language, app version and a fixed
				// string; onRefresh chains the registration off its reply.
				LogicHttpTask task = new LogicHttpTask(
						1,
						"ds.reportClientVersion", new Object[] {
								"android",
								Locale.getDefault().getLanguage(),
								getResources().getString(
										R.string.version), "ARM" }, this,
						client);
				HttpTaskManager.getInstance().doTask(task);
			}
			break;

		case R.id.iv_cancel:
			AnimationUtils.loadAnimation(this,
					R.anim.push_right_out);
			// Cancel closes the screen without calling setResult, so the caller gets
			// RESULT_CANCELED.
			finish();
			break;

		case R.id.clickbox:
			// The image is swapped to match the new state before the flag flips, so tapping a
			// ticked box shows the off image.
			if (isChecked)
				cBox.setImageResource(R.drawable.login_check_off);

			else
				cBox.setImageResource(R.drawable.login_check_on);
			isChecked = isChecked ? false : true;
			break;
		default:
			break;
		}

	}
}
