/*
 * Shows a settings menu whose rows either open other screens or start server calls, and handles
 * those calls' results, including binding a social account and checking for an app update. Server
 * calls go through the application's shared `ls` object, with this activity as the callback, and
 * return through onRefresh or one of the onException overloads, matched by invocation id. Binding
 * takes three steps: getOAuthReqInfo, then a WebActivity started for result, then
 * getPiaoaoSnsTokens from the recommend dialog. The piaoaoToken field carries data from the first
 * step to the last. The update check leads to showUpdateDialog, where the apk field records
 * whether a download has started.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.Utils;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.UpdateSite;
import com.melrirel.common.sns.OAuthReqInfo;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONRpcException;

public class UI_PersonalSetting extends MelriRelActivity implements
		View.OnClickListener, IFActivityCallback {
	/**
	 * Download task started from the update dialog; while null, the dialog's download button
	 * starts a download, and once set, the same button installs instead.
	 */
	AsyncTaskFactory.DownLoadUpdateAPK apk;
	private ImageView btnBack;
	private RelativeLayout btnCheckNewVersion;

	private RelativeLayout btnPwSetting,btnPrivacySetting, btnWeiboSetting

	, btnAboutMelrirel, btnSystemSetting, btnSkinSetting,btnReportIdea;

	/**
	 * Token taken from the getOAuthReqInfo result in onRefresh, then sent back by both buttons of
	 * the recommend dialog; it is unset until that result arrives.
	 */
	String piaoaoToken;

	/**
	 * Built once in initView and shown each time the web activity returns the "200" response.
	 */
	private AlertDialog weiboRecommendDialog;
	/**
	 * Per-checkbox flags of the recommend dialog; each slot is either its own bit or 0, and they
	 * are OR-ed together, so both checked gives 1|2=3, only the second gives 0|2=2. The starting
	 * {1,2} matches the dialog's initial {true,true} checks.
	 */
	int[] snsAction = { 1, 2 };
	/**
	 * Progress dialog shared by the bind flow; it is shown before each bind-related request and
	 * closed in every result or error branch for those ids.
	 */
	private DialogUtil dialogUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before initView, because initView looks up every row with
		// findViewById and would get null otherwise.
		setContentView(R.layout.personal_setting);
		initView();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reapplies skin resources from the given Resources: each row gets a background, a white title
	 * colour and its own icon. The first row uses the top background, the last uses the bottom
	 * one, and all rows between use the middle one.
	 */
	@Override
	protected void refreshUI(Resources r) {
		this.findViewById(R.id.layout_main).setBackgroundDrawable(
				r.getDrawable(R.drawable.home_background));
		this.findViewById(R.id.layout_title).setBackgroundDrawable(
				r.getDrawable(R.drawable.global_bg));
		((TextView) this.findViewById(R.id.tv_title)).setTextColor(r
				.getColor(R.color.title_color));

		btnBack.setImageDrawable(r.getDrawable(R.drawable.btn_back_selector));

		btnSystemSetting.setBackgroundDrawable(r
				.getDrawable(R.drawable.setting_list_item_top_bg));
		
		btnPrivacySetting.setBackgroundDrawable(r
				.getDrawable(R.drawable.setting_list_item_mid_bg));
		btnPwSetting.setBackgroundDrawable(r
				.getDrawable(R.drawable.setting_list_item_mid_bg));
		btnWeiboSetting.setBackgroundDrawable(r
				.getDrawable(R.drawable.setting_list_item_mid_bg));
		btnAboutMelrirel.setBackgroundDrawable(r
				.getDrawable(R.drawable.setting_list_item_mid_bg));
		btnSkinSetting.setBackgroundDrawable(r
				.getDrawable(R.drawable.setting_list_item_mid_bg));
		btnCheckNewVersion.setBackgroundDrawable(r
				.getDrawable(R.drawable.setting_list_item_mid_bg));
		btnReportIdea.setBackgroundDrawable(r
				.getDrawable(R.drawable.setting_list_item_bottom_bg));

		((TextView) btnSystemSetting
				.findViewById(R.id.tv_setting_title))
				.setTextColor(r.getColor(R.color.white));
		
		((TextView) btnPrivacySetting
				.findViewById(R.id.tv_setting_title))
				.setTextColor(r.getColor(R.color.white));

		((TextView) btnPwSetting
				.findViewById(R.id.tv_setting_title))
				.setTextColor(r.getColor(R.color.white));
		((TextView) btnWeiboSetting
				.findViewById(R.id.tv_setting_title))
				.setTextColor(r.getColor(R.color.white));
		((TextView) btnAboutMelrirel
				.findViewById(R.id.tv_setting_title))
				.setTextColor(r.getColor(R.color.white));
		((TextView) btnSkinSetting
				.findViewById(R.id.tv_setting_title))
				.setTextColor(r.getColor(R.color.white));
		((TextView) btnCheckNewVersion
				.findViewById(R.id.tv_setting_title))
				.setTextColor(r.getColor(R.color.white));
		((TextView) btnReportIdea
				.findViewById(R.id.tv_setting_title))
				.setTextColor(r.getColor(R.color.white));
		
		((ImageView) btnSystemSetting.findViewById(R.id.iv_setting_tag))
				.setImageDrawable(r.getDrawable(R.drawable.icon_system_setting));
		
		((ImageView) btnPrivacySetting.findViewById(R.id.iv_setting_tag))
		.setImageDrawable(r.getDrawable(R.drawable.icon_privacy_setting));

		((ImageView) btnPwSetting.findViewById(R.id.iv_setting_tag))
				.setImageDrawable(r.getDrawable(R.drawable.icon_pw_setting));
		((ImageView) btnWeiboSetting.findViewById(R.id.iv_setting_tag))
				.setImageDrawable(r.getDrawable(R.drawable.icon_setting_weibo));
		((ImageView) btnAboutMelrirel.findViewById(R.id.iv_setting_tag))
				.setImageDrawable(r
						.getDrawable(R.drawable.icon_setting_about_melrirel));
		((ImageView) btnSkinSetting.findViewById(R.id.iv_setting_tag))
				.setImageDrawable(r.getDrawable(R.drawable.icon_setting_skin));
		((ImageView) btnCheckNewVersion.findViewById(R.id.iv_setting_tag))
				.setImageDrawable(r
						.getDrawable(R.drawable.icon_setting_version));
		((ImageView) btnReportIdea.findViewById(R.id.iv_setting_tag))
		.setImageDrawable(r
				.getDrawable(R.drawable.icon_setting_idea));
	}

	/**
	 * Creates the progress dialog and the recommend dialog, caches every row view, and registers
	 * this activity as the click listener for the back button and all eight rows.
	 */
	private void initView() {
		dialogUtil=new DialogUtil();
		// The progress dialog must exist before any showProgressDialog call in onClick or in the
		// recommend dialog's buttons.
		dialogUtil.createProgressDialog(UI_PersonalSetting.this);
		createWeiboDialog();
		btnBack = (ImageView) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSystemSetting = (RelativeLayout) this
				.findViewById(R.id.btn_system_setting);
		btnPrivacySetting = (RelativeLayout) this
		.findViewById(R.id.btn_privacy_setting);

		btnPwSetting = (RelativeLayout) this
				.findViewById(R.id.btn_pw_setting);

		btnWeiboSetting = (RelativeLayout) this
				.findViewById(R.id.btn_weibo_setting);
		btnSkinSetting = (RelativeLayout) this
				.findViewById(R.id.btn_skin_setting);
		btnAboutMelrirel = (RelativeLayout) this
				.findViewById(R.id.btn_about_melrirel);

		btnCheckNewVersion  = (RelativeLayout) this
		.findViewById(R.id.btn_setting_version);
		btnReportIdea  = (RelativeLayout) this
		.findViewById(R.id.btn_setting_idea);
		
		
		btnSystemSetting.setOnClickListener(this);
		btnPrivacySetting.setOnClickListener(this);
		btnPwSetting.setOnClickListener(this);
		btnWeiboSetting.setOnClickListener(this);
		btnSkinSetting.setOnClickListener(this);
		btnAboutMelrirel.setOnClickListener(this);
		btnCheckNewVersion.setOnClickListener(this);
		btnReportIdea.setOnClickListener(this);
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 24 is the one passed to startActivityForResult in onRefresh when the
		// authorize page is opened; other results are ignored.
		if (resultCode == RESULT_OK && requestCode == 24) {
			String response = data.getStringExtra("response");
			// A "-916" response shows the already-bound failure toast; "200" leads to the
			// recommend dialog; any other response does nothing.
			if ("-916".equals(response)) {
				Toast.makeText(UI_PersonalSetting.this, "绑定微博失败，此帐号已经绑定",
						Toast.LENGTH_SHORT).show();
			} else if ("200".equals(response)) {
				weiboRecommendDialog.show();
			}
		}

	}

	/**
	 * Builds the dialog with two preset checkboxes and two buttons. Both buttons show progress,
	 * set the client environment's snsAction and request SNS tokens with the stored piaoaoToken;
	 * OK sends the combined checkbox bits, Cancel sends 0.
	 */
	private void createWeiboDialog() {
		weiboRecommendDialog = new AlertDialog.Builder(UI_PersonalSetting.this)
				.setIcon(android.R.drawable.ic_menu_more).setTitle("您已成功登录飘信").setMultiChoiceItems(R.array.weibo_recommend_items3,
						new boolean[] { true, true },
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton, boolean isChecked) {
								// Unchecking item 0 clears its bit, and checking it again restores
								// 1; item 1 does the same with bit 2.
								if (whichButton == 0) {
									snsAction[0] = isChecked ? 1
											: 0;
								}
								if (whichButton == 1) {
									snsAction[1] = isChecked ? 2
											: 0;
								}
							}

						}).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialogUtil.showProgressDialog();
								// Combines the two flags into one bitmask, e.g. {1,0} gives 1,
								// {0,0} gives 0.
								GlobalField.clientEnv.setSnsAction(snsAction[0]
										| snsAction[1]);
								HttpClient client = new HttpClient(
										GlobalField.END_POINT);
								PiaoaoApplication
										.getInstance()
										.ls
										.getPiaoaoSnsTokens(piaoaoToken,
												GlobalField.clientEnv,
												UI_PersonalSetting.this, client);
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialogUtil.showProgressDialog();
								GlobalField.clientEnv.setSnsAction(0);
								HttpClient client = new HttpClient(
										GlobalField.END_POINT);
								PiaoaoApplication
										.getInstance()
										.ls
										.getPiaoaoSnsTokens(piaoaoToken,
												GlobalField.clientEnv,
												UI_PersonalSetting.this, client);
							}
						}).create();

	}

	/**
	 * Rows that only open another screen start that activity directly. The social-binding and
	 * version rows instead make server calls whose answers arrive through onRefresh or
	 * onException.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_system_setting:
			Intent intent =new Intent(this,UI_SystemSetting.class);
			startActivity(intent);
			break;
		case R.id.btn_privacy_setting:
			Intent i=new Intent(this,UI_PrivacySetting.class);
			startActivity(i);
			break;
		case R.id.btn_pw_setting:
			Intent pwIntent = new Intent(this, UI_ChangePw.class);
			startActivity(pwIntent);
			break;
		case R.id.btn_weibo_setting:
			
			// If the preference store already reports a binding for 5, the binding screen opens.
			// Otherwise an OAuth request is made with that same 5, and its result opens the
			// authorize page in onRefresh.
			if(PiaoaoPreferenceManager.getInstance().hasBindSns(5)){
				Intent weiboIntent = new Intent(this, UI_BindWeibo.class);
				startActivity(weiboIntent);
			}
			else{
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication
						.getInstance()
						.ls
						.getOAuthReqInfo(GlobalField.sessionID, 5,
								GlobalField.clientEnv, this, client);
			}
			break;
		case R.id.btn_skin_setting:
			Intent skinIntent = new Intent(this, UI_Skin.class);
			startActivity(skinIntent);
			break;
		case R.id.btn_about_melrirel:
			Intent aboutIntent=new Intent(this,UI_AboutUs.class);
			startActivity(aboutIntent);
			break;
		// Sends locale, time-zone id, local IP address, client type and version string. The reply
		// decides in onRefresh whether an update dialog or an up-to-date toast is shown; no
		// progress dialog is used here.
		case R.id.btn_setting_version:
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication
					.getInstance()
					.ls
					.reportEnvInfo2(Locale.getDefault().toString(),
							TimeZone.getDefault().getID(),
							Utils.getLocalIpAddress(),
							getResources().getString(R.string.client_type),
							getString(R.string.version), this, client);
			break;
		case R.id.btn_setting_idea:
			Intent feedIntent =new Intent(this,UI_ReportIdea.class);
			startActivity(feedIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * The three onException overloads dispatch the same way: a failed version check gets a failure
	 * message, while a failed bind-related call only closes the progress dialog opened for it.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		switch (invocation.id) {
		case InvocationIds.reportEnvInfo2:
			Toast.makeText(UI_PersonalSetting.this, "检测新版本失败..",
					Toast.LENGTH_SHORT).show();
			break;
		case InvocationIds.getOAuthReqInfo:
		case InvocationIds.getPiaoaoSnsTokens:
			dialogUtil.closeProgressDialog();
			break;
		default:
			break;
		}

	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		switch (invocation.id) {
		case InvocationIds.reportEnvInfo2:
			Toast.makeText(UI_PersonalSetting.this, "检测新版本失败..",
					Toast.LENGTH_SHORT).show();

			break;
		case InvocationIds.getOAuthReqInfo:
		case InvocationIds.getPiaoaoSnsTokens:
			dialogUtil.closeProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		switch (invocation.id) {
		case InvocationIds.reportEnvInfo2:
			// Unlike the other overloads, the message goes through ErrorHandler together with the
			// server's error code, not through a Toast.
			ErrorHandler.show("检测新版本失败..",e.getCode());
			break;
		case InvocationIds.getOAuthReqInfo:
		case InvocationIds.getPiaoaoSnsTokens:
			dialogUtil.closeProgressDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Dispatches successful results by invocation id; ids not listed here are ignored.
	 */
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		case InvocationIds.reportEnvInfo2:
			// Any result that is not an UpdateSite, including null, is taken to mean no newer
			// version exists.
			if (retval instanceof UpdateSite) {
				UpdateSite site = (UpdateSite) retval;
				showUpdateDialog(site);
			}
			else
				Toast.makeText(this, "当前为最新版本..", Toast.LENGTH_SHORT).show();
			break;
		case InvocationIds.getOAuthReqInfo:
			dialogUtil.closeProgressDialog();
			OAuthReqInfo info = (OAuthReqInfo) retval;
			// Stored here because the recommend dialog, shown only after the web activity returns,
			// needs it for getPiaoaoSnsTokens.
			piaoaoToken = info.piaoaoToken;
			Intent intent = new Intent(UI_PersonalSetting.this,
					WebActivity.class);
			intent.putExtra("url", info.authorizeUrl);
			intent.putExtra("flag", false);
			// The result comes back to onActivityResult under this same request code 24.
			startActivityForResult(intent, 24);
			break;
		case InvocationIds.getPiaoaoSnsTokens:
			dialogUtil.closeProgressDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a custom dialog with a status text, a progress bar, and a download/cancel button pair
	 * plus a separate cancel button used while downloading. One listener handles all three buttons
	 * by view id.
	 */
	private void showUpdateDialog(final UpdateSite site) {
		LinearLayout layout = (LinearLayout) LinearLayout.inflate(this,
				R.layout.update_layout, null);
		final TextView tv=(TextView) layout.findViewById(R.id.tv);
		// The alert string is formatted with the server's newest version.
		tv.setText(getResources().getString(R.string.update_alert, site.newestVersion));
		tv.setTextColor(Color.WHITE);
		final ProgressBar bar=(ProgressBar) layout.findViewById(R.id.down_pb);
		final Button btnOk=(Button) layout.findViewById(R.id.update_dl);
		final Button btnCancle=(Button) layout.findViewById(R.id.update_cancel);
		final Button btnCancle1=(Button) layout.findViewById(R.id.update_cancel1);
		final LinearLayout btns=(LinearLayout) layout.findViewById(R.id.update_btns);
		final DialogUtil util=new DialogUtil();
		util.create(this, layout);
		View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.update_dl)
				{
					// First press: hide the button pair and show only the download-cancel button,
					// then start the download. The callback updates text and bar until 100, when
					// the pair returns and the same button means install.
					if(apk==null)
					{
						btns.setVisibility(View.GONE);
						tv.setText("正在下载中0%...");
						btnCancle1.setVisibility(View.VISIBLE);
						apk=AsyncTaskFactory.getInstance().addDownLoadAPK(new AsyncTaskFactory.ProgressCallback() {
							
							@Override
							public void resultCallback(int result) {
								// The callback passes -1 for failure and otherwise a percentage;
								// e.g. 42 sets the bar to 42 and shows the progress text with 42.
								if(result!=-1)
								{
									tv.setText(new StringBuffer().append("正在下载中").
											append(result).append("..."));
									bar.setProgress(result);
									if(result==100)
									{
										btns.setVisibility(View.VISIBLE);
										tv.setText("下载完成,是否安装?");
										btnCancle1.setVisibility(View.GONE);
									}
								}
								else
								{
									// On failure the button pair stays hidden, so only the
									// download-cancel button can close the dialog.
									tv.setText("下载失败");
								}
							}
						}, site.downloadSiteURL);
					}
					else
					{
						util.closeDialog();
						// Installs the file by the fixed name "piaoxin.apk", which the shown code
						// does not itself tie to the download URL.
						Utils.installAPP(UI_PersonalSetting.this, "piaoxin.apk");
					}
				}else if(v.getId()==R.id.update_cancel)
				{
					// Closes the dialog without touching apk; before a download starts, apk is
					// still null.
					util.closeDialog();
				}
				else if(v.getId()==R.id.update_cancel1)
				{
					if(apk!=null)
						apk.cancel();
					// a cancelled download must not later be taken as a finished one
					apk=null;
					util.closeDialog();
				}
			}
		};
		btnOk.setOnClickListener(listener);
		btnCancle.setOnClickListener(listener);
		btnCancle1.setOnClickListener(listener);
		util.showDialog();
	}
}
