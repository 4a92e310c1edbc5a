/*
 * Runs the login screen and the chain of network calls behind it, and sends the user on to the
 * main or guide screen once a login succeeds. Every login path, and the password reset, first
 * sends ds.reportClientVersion to a fixed directory endpoint. The reply fills the GlobalField
 * server URLs, and loginType or blFindPw then picks the next call: password login, an OAuth
 * request, a virtual-account login or a reset request. Results come back through onRefresh and
 * errors through the onException overloads, keyed on invocation.id. preInvoke and postInvoke
 * bracket each request with the progress dialog and the disabled login button.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.HttpTaskManager;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.MainService;
import com.torriren.service.database.DataStorer;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.ui.adapter.MyArrayAdapter;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.result.SystemAnnouncement;
import com.melrirel.common.result.SystemAnnouncementResult;
import com.melrirel.common.sns.OAuthReqInfo;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONRpcException;

public class UI_Login extends MelriRelActivity implements IFActivityCallback,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Values for loginType, which the reportClientVersion reply reads to decide which login call
	 * follows.
	 */
	private final static int TYPE_MELRIREL = 1;
	private final static int TYPE_SINA = 2;
	private final static int TYPE_GUEST = 3;
	private AutoCompleteTextView et_account = null;
	private EditText et_pwd;
	private CheckBox box_pw;
	private CheckBox box_auto;
	private Button btn_login;
	private LinearLayout btn_sina_weibo_login;

	/**
	 * Loaded from preferences in initData; onResume clears it after the first delayed auto-login,
	 * so auto-login fires once per activity instance.
	 */
	private boolean isAuto;
	private boolean isPwd;
	private String email;
	private String password;
	/**
	 * Set only by the reset dialog; the reportClientVersion result and error branches test it and
	 * clear it to tell a reset from a login.
	 */
	private boolean blFindPw = false;
	private String emailFindPw = "";
	private boolean blNewReg = false;// 注册成功后，再次登录
	private DialogUtil dialogUtil;
	private RelativeLayout mainLayout;
	private RelativeLayout layout_system_notice;
	private ImageView btn_close_dialog;
	private TextView tv_content;
	private TelephonyManager telephonyManager;
	/**
	 * Token from the getOAuthReqInfo reply, kept until the OAuth web flow returns and a button of
	 * the recommend dialog passes it to loginByOAuth.
	 */
	private String piaoaoToken;

	private int loginType = TYPE_MELRIREL;
	private TextView btn_reg;
	private TextView btn_findPwd;
	private AlertDialog dlg_weibo_recommend;
	/**
	 * Each slot holds a bit: slot 0 is 1 or 0 and slot 1 is 2 or 0, so their OR is 0 to 3; the
	 * defaults match both items starting checked.
	 */
	int[] snsAction = new int[] { 1, 2 };// decide the pub to which sns

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		Intent it = new Intent(UI_Login.this, MainService.class);
		startService(it);

		// initView must run first, because initData writes into et_account, et_pwd and the check
		// boxes that initView looks up.
		initView();
		initData();
		MobclickAgent.onError(this);
	}

	/**
	 * Fills the form from saved preferences and shows the password only when remember-password was
	 * saved, then sets up the progress dialog, the register and reset links and the account
	 * suggestion list.
	 */
	private void initData() {
		/**
		 * 读取用户偏好设置的内容
		 */
		String[] result = PiaoaoPreferenceManager.getInstance()
				.getPiaoaoLoginParams();
		email = result[0];
		password = result[1];
		isAuto = PiaoaoPreferenceManager.getInstance().getPiaoaoIsAutoLogin();
		isPwd = PiaoaoPreferenceManager.getInstance()
				.getPiaoaoIsRemberLoginPw();
		et_account.setText(email);
		if (isPwd) {
			et_pwd.setText(password);
		} else {
			et_pwd.setText("");
		}
		box_pw.setChecked(isPwd);
		box_auto.setChecked(isAuto);

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);

		mainLayout = (RelativeLayout) findViewById(R.id.main_base_layout);

		btn_reg = (TextView) findViewById(R.id.iv_reg);
		btn_findPwd = (TextView) findViewById(R.id.iv_find_pw);
		btn_reg.setOnClickListener(this);
		btn_findPwd.setOnClickListener(this);
		MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(
				PiaoaoApplication.globalContext,
				android.R.layout.simple_dropdown_item_1line, GlobalField.items);
		et_account.setAdapter(adapter);// 设置自动填充列表

	}

	private void initView() {
		// Built once here and shown from onActivityResult after a successful OAuth web flow; both
		// buttons log in with piaoaoToken, and they differ only in the SNS action sent.
		dlg_weibo_recommend = new AlertDialog.Builder(UI_Login.this)
				.setIcon(android.R.drawable.ic_menu_more)
				.setTitle("您已成功登录飘信")
				.setMultiChoiceItems(R.array.weibo_recommend_items3, new boolean[]{true,true},
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton, boolean isChecked) {
								// Example: the user unchecks item 0 and keeps item 1, so snsAction
								// becomes {0, 2} and the OK button sends 0|2 = 2.
								if (whichButton == 0) {
									snsAction[0] = isChecked ? 1 : 0;
								}
								if (whichButton == 1) {
									snsAction[1] = isChecked ? 2 : 0;
								}
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								preInvoke();
								GlobalField.clientEnv.setSnsAction(snsAction[0] | snsAction[1]);
								HttpClient httpClient = new HttpClient(
										GlobalField.END_POINT);
								PiaoaoApplication
										.getInstance()
										.ls
										.loginByOAuth(
												5,
												piaoaoToken,
												GlobalField.clientEnv,
												UI_Login.this, httpClient);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								preInvoke();
								// Cancel still logs in, but with an SNS action of 0.
								GlobalField.clientEnv.setSnsAction(0);
								HttpClient httpClient = new HttpClient(
										GlobalField.END_POINT);
								PiaoaoApplication
										.getInstance()
										.ls
										.loginByOAuth(
												5,
												piaoaoToken,
												GlobalField.clientEnv,
												UI_Login.this, httpClient);
							}
						}).create();

		et_account = (AutoCompleteTextView) findViewById(R.id.et_account);

		et_pwd = (EditText) findViewById(R.id.et_pw);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_sina_weibo_login = (LinearLayout) findViewById(R.id.btn_login_by_sina);

		btn_login.setOnClickListener(this);
		btn_sina_weibo_login.setOnClickListener(this);
		box_pw = (CheckBox) findViewById(R.id.cb_rem_pw);
		box_auto = (CheckBox) findViewById(R.id.cb_auto_login);
		box_pw.setOnCheckedChangeListener(this);
		box_auto.setOnCheckedChangeListener(this);

		// Inflated once and reused each time showAnnounceHandler displays an announcement; the
		// close image routes to onClick as del_btn.
		layout_system_notice = (RelativeLayout) View.inflate(
				PiaoaoApplication.globalContext, R.layout.system_announcement,
				null);
		tv_content = (TextView) layout_system_notice
				.findViewById(R.id.tv_content);
		btn_close_dialog = (ImageView) layout_system_notice
				.findViewById(R.id.del_btn);
		btn_close_dialog.setOnClickListener(this);

		// Enter/Next on the account field moves focus to the password field; returning false lets
		// the IME keep its default handling as well.
		et_account.setImeActionLabel("", EditorInfo.IME_ACTION_NEXT);
		et_account.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:// 点击输入法的“下一项”按钮跳到密码输入框
					et_pwd.requestFocus();
					break;
				}
				return false;
			}

		});
	}

	/**
	 * Both exception overloads share postException, so transport errors for a given call show the
	 * same toast; server-side PiaoException instead goes through ErrorHandler with its code.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postInvoke();
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postInvoke();
		postException(invocation);
	}

	/**
	 * Chooses the failure message by which call failed; the version report counts as a reset
	 * failure only while blFindPw is set, otherwise as a login failure. Ids not listed, such as
	 * announcements, show nothing.
	 */
	private void postException(LogicHttpTask invocation) {
		switch (invocation.id) {
		case InvocationIds.login:
			Toast.makeText(this, R.string.loginFailed, Toast.LENGTH_SHORT)
					.show();
			break;
		case InvocationIds.loginByOAuth:
			Toast.makeText(this, R.string.login_by_sinaweibo_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case InvocationIds.getOAuthReqInfo:
			Toast.makeText(this, R.string.get_oauth_fail, Toast.LENGTH_SHORT)
					.show();
			break;
		case InvocationIds.reportClientVersion:
			if (blFindPw) {
				blFindPw = false;
				Toast.makeText(this, R.string.reset_pw_fail, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, R.string.loginFailed, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case InvocationIds.requireResetPassword:
			Toast.makeText(this, R.string.reset_pw_fail, Toast.LENGTH_SHORT)
					.show();
			break;
		}

	}

	/**
	 * Mirrors postException but passes the server error code to ErrorHandler, with the same choice
	 * of message per call.
	 */
	@Override
	public void onException(LogicHttpTask invocation, PiaoException pe) {
		postInvoke();
		switch (invocation.id) {
		case InvocationIds.login:
			ErrorHandler.show(
					getResources().getString(R.string.loginFailed),
					pe.getCode());
			break;
		case InvocationIds.loginByOAuth:
			ErrorHandler.show(
					getResources().getString(R.string.login_by_sinaweibo_fail),
					pe.getCode());
			break;
		case InvocationIds.getOAuthReqInfo:
			ErrorHandler.show(
					getResources().getString(R.string.get_oauth_fail),
					pe.getCode());
			break;
		case InvocationIds.reportClientVersion:
			if (blFindPw) {
				blFindPw = false;
				ErrorHandler.show(
						getResources().getString(R.string.reset_pw_fail),
						pe.getCode());
			} else {
				ErrorHandler.show(
						getResources().getString(R.string.loginFailed),
						pe.getCode());
			}
			break;
		case InvocationIds.requireResetPassword:
			ErrorHandler.show(
					getResources().getString(R.string.reset_pw_fail),
					pe.getCode());
			break;
		}
	}

	@Override
	public void onRefresh(final LogicHttpTask invocation, final Object retval) {
		// Single entry for every successful reply; the cast of retval in each case depends on
		// which call the id names.
		switch (invocation.id) {
		case InvocationIds.getSystemAnnouncements:
			// 有新的系统公告时交给 showAnnounceHandler 显示
			SystemAnnouncementResult announceResult = (SystemAnnouncementResult) retval;
			// Only the first announcement is shown; it is passed through showAnnounceHandler so
			// the dialog is built in handleMessage.
			if (announceResult.count > 0) {
				SystemAnnouncement sysAnnounce = announceResult.items[0];
				Message msg = new Message();
				msg.obj = sysAnnounce;
				msg.what = 0;
				showAnnounceHandler.sendMessage(msg);
			}
			break;
		case InvocationIds.login:
			// Saves the form before navigating, so the remember and auto-login choices persist;
			// the old DataStorer is closed before one is opened for the new user id.
			postInvoke();
			saveParams();
			if (PiaoaoApplication.getInstance().ds != null) {
				try {
					PiaoaoApplication.getInstance().ds.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			MainService.getInstance().startTimer(); // 启动定时器
			PiaoaoApplication.getInstance().ds = new DataStorer(
					GlobalField.myUserInfo.uid);
			PiaoaoPreferenceManager.getInstance().saveUserId(
					GlobalField.myUserInfo.uid);

			// get piaoao_token and sns_token
			getSnsTokens();

			// blNewReg is set only by a registration result, so a first login after registering
			// goes to the guide screen instead of the main frame.
			if (!blNewReg) {
				Intent intent = new Intent(UI_Login.this, UI_TopFrame.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(UI_Login.this, UI_Guide.class);
				startActivity(intent);
				finish();
			}

			break;
		case InvocationIds.loginByOAuth:
			// Same sequence as the password login, but the user id comes from getUserId_2 and the
			// form is not saved; the NewReg flag travels to UI_TopFrame as an extra.
			postInvoke();
			// 关掉正在开着的 ds
			if (PiaoaoApplication.getInstance().ds != null) {
				try {
					PiaoaoApplication.getInstance().ds.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			MainService.getInstance().startTimer(); // 启动定时器
			PiaoaoApplication.getInstance().ds = new DataStorer(
					PiaoaoApplication.getInstance().getUserId_2());
			PiaoaoPreferenceManager.getInstance().saveUserId(
					PiaoaoApplication.getInstance().getUserId_2());

			getSnsTokens();

			Intent intent = new Intent(UI_Login.this, UI_TopFrame.class);
			intent.putExtra("NewReg", blNewReg);
			startActivity(intent);

			finish();
			break;

		case InvocationIds.getOAuthReqInfo:
			postInvoke();
			OAuthReqInfo oauthReqInfo = (OAuthReqInfo) retval;
			// The token is stored so the recommend dialog can finish the login after WebActivity
			// returns under request code 24.
			piaoaoToken = oauthReqInfo.piaoaoToken;
			Intent iGetOAuth = new Intent(UI_Login.this, WebActivity.class);
			iGetOAuth.putExtra("url", oauthReqInfo.authorizeUrl);
			iGetOAuth.putExtra("flag", false);
			startActivityForResult(iGetOAuth, 24);
			break;
		case InvocationIds.reportClientVersion:
			// The reset path only swaps in the logic server endpoint; the login path also copies
			// the image and audio base URLs. Neither calls postInvoke, so the progress dialog
			// stays up until the follow-up call reports back.
			if (blFindPw) {
				blFindPw = false;
				ServerInfo serverInfo = (ServerInfo) retval;
				GlobalField.END_POINT = serverInfo.logicalServerURL;
				HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication
						.getInstance()
						.ls
						.requireResetPassword(emailFindPw, UI_Login.this,
								httpClient);// 找回密码

			} else {
				ServerInfo serverInfo = (ServerInfo) retval;
				GlobalField.imageDownloadBaseURL = serverInfo.imageDownloadBaseURL;
				GlobalField.imageUploadBaseURL = serverInfo.imageUploadBaseURL;
				GlobalField.voiceUploadBaseURL = serverInfo.audioUploadBaseURL;
				GlobalField.voiceDownloadBaseURL = serverInfo.audioDownloadBaseURL;
				GlobalField.END_POINT = serverInfo.logicalServerURL;
				// loginType was set by whichever button started the chain; any value besides the
				// first two takes the virtual-account login, using the device id and the channel
				// type string.
				if (loginType == TYPE_MELRIREL) { // 正常登录
					login();
				} else if (loginType == TYPE_SINA) { // 新浪微博登录
					loginBySns();
				} else { // 演示登录
					HttpClient httpClient2 = new HttpClient(
							GlobalField.END_POINT);
					PiaoaoApplication
							.getInstance()
							.ls
							.loginByVirtualAccount(
									telephonyManager.getDeviceId(),
									getResources().getString(
											R.string.channel_type),
									UI_Login.this, httpClient2);
				}
			}

			break;

		case InvocationIds.requireResetPassword:
			postInvoke();
			Toast.makeText(UI_Login.this,
					getResources().getString(R.string.reset_pw_success),
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

	}

	/**
	 * get piaoaotoken and snstokens
	 */
	private void getSnsTokens() {
		// Sets the SNS action to 0 on the shared clientEnv before requesting tokens, so this call
		// posts to no network.
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		GlobalField.clientEnv.setSnsAction(0);
		PiaoaoApplication
				.getInstance()
				.ls
				.getPiaoaoSnsTokens(null, GlobalField.clientEnv, this,
						httpClient);
	}

	/**
	 * Asks for OAuth request info; its reply opens the authorize URL in WebActivity.
	 */
	private void loginBySns() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication
				.getInstance()
				.ls
				.getOAuthReqInfo(5, GlobalField.clientEnv,
						UI_Login.this, httpClient);
	}

	/**
	 * Sends the current text of both fields as typed, so callers must have the fields filled
	 * (preLogin or the registration result).
	 */
	private void login() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication
				.getInstance()
				.ls
				.login(et_account.getText().toString(),
						et_pwd.getText().toString(), 1,
						GlobalField.clientEnv, UI_Login.this, httpClient);
	}

	/**
	 * Writes the field texts and both check boxes as they stand now, not the isPwd/isAuto fields.
	 */
	@Override
	public void saveParams() {
		PiaoaoPreferenceManager.getInstance().savePiaoaoLoginParams(
				et_account.getText().toString(), et_pwd.getText().toString(),
				box_pw.isChecked(), box_auto.isChecked());
	}

	// 去掉字符串中的空格，回车，换行符，制表符
	private String replaceBlank(String originStr) {
		String after = null;
		// \s already covers tab, CR and LF, so every whitespace run is removed; example " a b\n"
		// becomes "ab".
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		after = p.matcher(originStr).replaceAll("");
		return after;
	}

	/**
	 * 将字符串中的大写字母转换为小写
	 * 
	 * @param upper
	 * @return String
	 */
	public static String upperStrToLowerStr(String upper) {
		// Example: "AbC1" gives 'a', 'b', 'c', '1' in turn, so "abc1".
		String lower = "";
		for (int i = 0; i < upper.length(); i++) {
			lower += upperCaseToLowerCase(upper.charAt(i));
		}
		return lower;
	}

	/**
	 * 将单个大写字母转为小写，若不是大写字母则原样返回
	 * 
	 * @param upperCase
	 * @return char
	 */
	public static char upperCaseToLowerCase(char upperCase) {
		// 65 to 90 are ASCII 'A' to 'Z', and adding 32 gives the lowercase letter, e.g. 'A' (65)
		// becomes 'a' (97); other characters, including non-ASCII letters, come back unchanged.
		if (upperCase >= 65 && upperCase <= 90)
			return (char) (upperCase + 32);
		return upperCase;
	}

	/**
	 * Disables the login button and shows the progress dialog; every path that calls this relies
	 * on a later onRefresh or onException branch calling postInvoke.
	 */
	private void preInvoke() {
		btn_login.setClickable(false);
		dialogUtil.showProgressDialog();
	}

	private void postInvoke() {
		// Skipped while the activity is finishing, so a reply that arrives after finish() does not
		// touch this screen's dialog or button.
		if (!isFinishing()) {
			dialogUtil.closeProgressDialog();
			btn_login.setClickable(true);
		}
	}

	private void preLogin() {
		loginType = TYPE_MELRIREL;
		String newEmail = et_account.getText().toString().replace("＠", "@");// 替换全角@符号
		newEmail = upperStrToLowerStr(replaceBlank(newEmail));// 该方法包含空格、空字符、Tab、换行
		et_account.setText(newEmail);
		// An empty password gets its own message; the following test rejects an empty account or a
		// tab or newline left in the password.
		if (et_pwd.getText().toString().length() == 0) {
			Toast.makeText(UI_Login.this, R.string.inputPassword,
					Toast.LENGTH_SHORT).show();
		} else if (et_account.getText().toString().length() == 0
				|| et_pwd.getText().toString().length() == 0
				| et_account.getText().toString().indexOf(" ") != -1
				|| et_account.getText().toString().indexOf("\n") != -1
				|| et_account.getText().toString().indexOf("\t") != -1
				|| et_pwd.getText().toString().indexOf("\n") != -1
				|| et_pwd.getText().toString().indexOf("\t") != -1) {
			Toast.makeText(UI_Login.this, R.string.nameOrPasswordInvalid,
					Toast.LENGTH_SHORT).show();
		} else {
			// Valid input starts the chain with the version report instead of logging in directly;
			// the reply carries the server URLs that login() needs.
			preInvoke();
			HttpClient httpClient2 = new HttpClient(
					"http://ds.service.example:8080/DsWebService/JSON-RPC");
			LogicHttpTask task2 = new LogicHttpTask(1,
					"ds.reportClientVersion", new Object[] { "android",
							Locale.getDefault().getLanguage(),
							getResources().getString(R.string.version),
							"ARM" }, UI_Login.this, httpClient2);
			HttpTaskManager.getInstance().doTask(task2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the system announcement dialog.
		case R.id.del_btn:
			dialogUtil.closeDialog();
			break;
		case R.id.iv_reg:
			// Registration returns under request code 23, which onActivityResult uses to fill the
			// form and log in.
			startAnimationOut();

			Intent userinfoIntent = new Intent(this, UI_Reg.class);
			startActivityForResult(userinfoIntent, 23);
			break;
		case R.id.iv_find_pw:
			findPassword();
			break;
		case R.id.btn_login:
			preLogin();
			break;
		case R.id.btn_login_by_sina:
			// With no stored SNS user id the full OAuth chain starts through the version report;
			// otherwise the user confirms the stored nickname and the stored token goes straight
			// to loginByOAuth on the current endpoint.
			if (PiaoaoPreferenceManager.getInstance()
					.getSnsParams(5).getSnsUID().equals("")) {
				preInvoke();
				loginType = TYPE_SINA;

				HttpClient httpClient2 = new HttpClient(
						"http://ds.service.example:8080/DsWebService/JSON-RPC");
				LogicHttpTask task2 = new LogicHttpTask(1,
						"ds.reportClientVersion", new Object[] { "android",
								Locale.getDefault().getLanguage(),
								getResources().getString(R.string.version),
								"ARM" }, UI_Login.this, httpClient2);
				HttpTaskManager.getInstance().doTask(task2);
			} else {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								"用您的\""
										+ PiaoaoPreferenceManager
												.getInstance()
												.getSnsParams(5)
												.getSnsNickname() + "\"帐号登录吗？")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										preInvoke();
										HttpClient httpClient = new HttpClient(
												GlobalField.END_POINT);
										PiaoaoApplication
												.getInstance()
												.ls
												.loginByOAuth(
														5,
														PiaoaoPreferenceManager
																.getInstance()
																.getSnsParams(5)
																.getPiaoaoToken(),
														GlobalField.clientEnv,
														UI_Login.this,
														httpClient);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			}

			break;
		}
	}

	/**
	 * Marks the guest type so the version-report reply calls loginByVirtualAccount instead of the
	 * password login.
	 */
	private void loginByVirtualAccount() {
		loginType = TYPE_GUEST;
		preInvoke();
		HttpClient httpClient2 = new HttpClient(
				"http://ds.service.example:8080/DsWebService/JSON-RPC");
		LogicHttpTask task2 = new LogicHttpTask(1, "ds.reportClientVersion",
				new Object[] { "android", Locale.getDefault().getLanguage(),
						getResources().getString(R.string.version), "ARM" },
				UI_Login.this, httpClient2);
		HttpTaskManager.getInstance().doTask(task2);
	}

	/**
	 * Only an empty input or a missing '@' is rejected; a valid address is stored in emailFindPw
	 * and blFindPw is set before the version report, so its reply requests the reset.
	 */
	private void findPassword() {
		AlertDialog dlg = new AlertDialog.Builder(UI_Login.this).create();
		dlg.setTitle(R.string.please_input_email);
		final EditText etEmail = new EditText(UI_Login.this);
		dlg.setView(etEmail);

		dlg.setButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (etEmail.getText().toString().length() == 0) {
							Toast.makeText(UI_Login.this,
									R.string.email_empty_error,
									Toast.LENGTH_SHORT).show();
						} else if (etEmail.getText().toString().indexOf("@") == -1) {
							Toast.makeText(UI_Login.this,
									R.string.email_format_error,
									Toast.LENGTH_SHORT).show();
						} else {
							// Shows the progress dialog directly instead of calling preInvoke, so
							// the login button stays clickable during a reset.
							dialogUtil.showProgressDialog();
							blFindPw = true;
							emailFindPw = etEmail.getText().toString();
							HttpClient httpClient2 = new HttpClient(
									"http://ds.service.example:8080/DsWebService/JSON-RPC");
							LogicHttpTask task2 = new LogicHttpTask(1,
									"ds.reportClientVersion", new Object[] {
											"android",
											Locale.getDefault().getLanguage(),
											getResources().getString(
													R.string.version),
											"ARM" }, UI_Login.this,
									httpClient2);
							HttpTaskManager.getInstance().doTask(task2);

						}

					}
				});
		dlg.setButton2(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});

		dlg.show();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the two boxes consistent: turning off remember-password also turns off auto-login,
		// and turning on auto-login also turns on remember-password. Each setChecked call fires
		// this listener again for the other box, but that call cannot change anything further.
		switch (buttonView.getId()) {
		case R.id.cb_rem_pw:
			if (!isChecked) {
				isPwd = false;
				box_auto.setChecked(false);
			}
			break;
		case R.id.cb_auto_login:
			if (isChecked) {
				isPwd = true;
				box_pw.setChecked(true);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A registration result fills the form and logs in at once on the current endpoint,
		// skipping the version report; blNewReg then routes the success to the guide screen.
		if (requestCode == 23 && resultCode != RESULT_CANCELED && data != null) {
			et_account.setText(data.getStringExtra("email"));
			et_pwd.setText(data.getStringExtra("password"));
			blNewReg = data.getBooleanExtra("NewReg", false);
			preInvoke();
			login();
		}
		if (requestCode == 24) {
			if (resultCode == RESULT_OK) {
				String responseCode = data.getStringExtra("response");
				// Only an OK result is read; a response of "-916" shows a toast, "200" opens the
				// recommend dialog, and any other value does nothing.
				if ("-916".equals(responseCode)) {
					Toast.makeText(UI_Login.this,
							"绑定微博失败，此帐号已经绑定",
							Toast.LENGTH_SHORT).show();
				} else if ("200".equals(responseCode)) {
					dlg_weibo_recommend.show();
				}
			}
		}
	}

	private void startAnimationIn() {
		Animation am = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		mainLayout.startAnimation(am);
	}

	private void startAnimationOut() {
		Animation am = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		mainLayout.startAnimation(am);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getSystemAnnouncements();
		// The auto-login waits one second after resume and goes through preLogin, so it takes the
		// same validation and version-report path as a button press.
		if (isAuto) {
			isAuto = false;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					preLogin();
				}
			}, 1000);
		}
		// When the stored version differs from the app's version string, the release notes open
		// once and the new version is saved.
		if (!PiaoaoPreferenceManager.getInstance().getCurrentVersion()
				.equals(getResources().getString(R.string.version))) {
			Intent intent = new Intent(UI_Login.this, UI_ReleaseNotes.class);
			startActivity(intent);
			PiaoaoPreferenceManager.getInstance().saveCurrentVersion();
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread. The
	 * announcement id is saved as ClientLastID before the dialog is shown, so the next request
	 * starts after it.
	 */
	private Handler showAnnounceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SystemAnnouncement sysAnnounce = (SystemAnnouncement) msg.obj;
			SharedPreferences sp = getSharedPreferences("AnnounceID",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("ClientLastID", sysAnnounce.id);
			editor.commit();
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil();
			}
			tv_content.setText(sysAnnounce.content);
			// The dialog is 90% of the screen width, e.g. 648 px on a 720 px screen, with height
			// fitted to the content.
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
					(int) (PiaoaoApplication.getInstance().screenWidth * 0.9),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			dialogUtil.createDialog(UI_Login.this, layout_system_notice,
					layout_params);
			if (!isFinishing()) {
				dialogUtil.showDialog();
			}
		}
	};

	/**
	 * Sends the last seen announcement id, or 0 when none has been stored yet; the reply comes
	 * back through onRefresh.
	 */
	private void getSystemAnnouncements() {
		SharedPreferences sp = getSharedPreferences("AnnounceID",
				Context.MODE_PRIVATE);
		long lastID = sp.getLong("ClientLastID", 0);
		HttpClient httpClient4 = new HttpClient(
				"http://ds.service.example:8080/DsWebService/JSON-RPC");
		LogicHttpTask task4 = new LogicHttpTask(0,
				"ds.getSystemAnnouncements",
				new Object[] { Long.valueOf(lastID) }, this, httpClient4);
		HttpTaskManager.getInstance().doTask(task4);
	}

}
