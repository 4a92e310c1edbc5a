/*
 * Shows the user's personal settings (data-flow mode, system reminders, private-letter permission,
 * push type and auto-login), lets each one be changed through a pick-list dialog, and sends the
 * result to the server on save. onCreate reads the shared setting held by the application, and
 * initView fills the rows from it. The click handlers store choices in the mode fields without
 * touching that shared object. Saving posts a copy through the application's ls helper with this
 * activity as callback. onRefresh then publishes the copy globally, persists auto-login and push
 * type and closes the screen, while each onException only hides the progress dialog and reports
 * failure.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.torriren.ui.customview.SystemSettingItemCheck;
import com.torriren.ui.customview.SystemSettingItemSelect;
import com.torriren.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.setting.PersonalSetting;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONRpcException;

public class UI_SystemSetting extends MelriRelActivity implements
		View.OnClickListener, IFActivityCallback {
	private SystemSettingItemSelect fluxSetting;
	private SystemSettingItemSelect alertSetting;
	private SystemSettingItemSelect privateLetterSetting;
	private SystemSettingItemCheck autoLoginSetting;
	private Button btnSave;// 保存修改设置
	private DialogUtil dialogUtil;// 加载框
	private AlertDialog.Builder builder;
	private AlertDialog menuDialog;
	private boolean isAutoLogin;// 是否自动登陆
	/**
	 * Pending choices: they start from the stored setting, change only through the pick lists and
	 * are read only on save, so leaving without saving keeps the stored setting as it was.
	 */
	private int bandMode;
	private int systemRemindMode;
	private int imMode;
	private String[] bandWidthMode;
	private String[] pushOption;
	private String[] remindOption;
	private String[] privateLetterOption;
	/**
	 * Permission codes for the private-letter choices; position i in this list matches entry i of
	 * privateLetterOption.
	 */
	private ArrayList<Integer> options = new ArrayList<Integer>();
	private PersonalSetting personalSetting;
	private ImageView btnBack;

	private SystemSettingItemSelect pushSetting;
	private int pushMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// set ui
		setContentView(R.layout.ui_system_setting);

		// get Application data

		personalSetting = PiaoaoApplication.personalSetting;
		// Falls back to a fresh default object when the application holds none, so the reads below
		// never dereference null.
		if (personalSetting == null) {
			personalSetting = new PersonalSetting();
		}
		bandMode = personalSetting.bandwidthMode;
		systemRemindMode = personalSetting.systemReminderType;
		imMode = personalSetting.imMessagePermission;
		pushMode = personalSetting.pushType;
		// The auto-login flag comes from preferences rather than the server copy; when the
		// application holds a setting, this writes into that shared object.
		personalSetting.autoLogin = PiaoaoPreferenceManager.getInstance()
				.getPiaoaoIsAutoLogin();
		isAutoLogin = personalSetting.autoLogin;

		// load Options
		bandWidthMode = getResources().getStringArray(R.array.flow_entries);
		pushOption = getResources().getStringArray(R.array.push_arrays);
		remindOption = getResources().getStringArray(
				R.array.system_alert_entries);
		privateLetterOption = getResources().getStringArray(
				R.array.im_alert_entries);
		// private letter permission values, in the order of im_alert_entries
		options.add(63);
		options.add(2);
		options.add(6);
		options.add(4);

		// initView indexes the option arrays and the options list, so it must follow the loading
		// above.
		initView();

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources res) {
		// Reapplies theme drawables and colours from the given Resources; every widget field is
		// dereferenced here, so initView must have run first.
		findViewById(R.id.layout_main)
				.setBackgroundDrawable(
						res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(
				res.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(res
				.getColor(R.color.title_color));

		btnBack
				.setImageDrawable(res
						.getDrawable(R.drawable.btn_back_selector));

		fluxSetting.setBackgroundDrawable((res
				.getDrawable(R.drawable.item_bg)));
		alertSetting.setBackgroundDrawable((res
				.getDrawable(R.drawable.item_bg)));
		privateLetterSetting.setBackgroundDrawable((res
				.getDrawable(R.drawable.item_bg)));
		autoLoginSetting.setBackgroundDrawable((res
				.getDrawable(R.drawable.item_bg)));

		fluxSetting.refreshUI(res);
		alertSetting.refreshUI(res);
		privateLetterSetting.refreshUI(res);
		autoLoginSetting.refreshUI(res);

		btnSave.setBackgroundDrawable(res
				.getDrawable(R.drawable.btn_setting_save_bg));

		pushSetting.setBackgroundDrawable(res.getDrawable(R.drawable.item_bg));
		pushSetting.refreshUI(res);
	}

	// 初始化页面
	private void initView() {
		// One builder is shared by all four pick lists; each click replaces its items and listener
		// before a new dialog is built from it.
		builder = new AlertDialog.Builder(this);
		fluxSetting = (SystemSettingItemSelect) findViewById(R.id.flux_setting);
		alertSetting = (SystemSettingItemSelect) findViewById(R.id.alert_setting);
		privateLetterSetting = (SystemSettingItemSelect) findViewById(R.id.private_letter_setting);
		autoLoginSetting = (SystemSettingItemCheck) findViewById(R.id.auto_login_setting);

		pushSetting = (SystemSettingItemSelect) this
				.findViewById(R.id.push_setting);
		pushSetting.setTitle(R.string.push_setting);

		fluxSetting.setTitle(R.string.data_flow_modle);
		alertSetting.setTitle(R.string.system_alert_modle);
		privateLetterSetting.setTitle(R.string.private_msg_setting);
		autoLoginSetting.setTitle(R.string.auto_login);
		// Stored values are used directly as array indexes, so each must lie within its array; for
		// example, bandwidthMode 1 shows the second flow_entries entry.
		fluxSetting.setContent(bandWidthMode[personalSetting.bandwidthMode]);
		pushSetting.setContent(pushOption[personalSetting.pushType]);
		alertSetting
				.setContent(remindOption[personalSetting.systemReminderType]);
		// Permission codes are looked up by position: code 6 sits at index 2 and shows the third
		// entry, while a code missing from the list, such as 5, shows the first entry but imMode
		// keeps 5 until the user picks one.
		if (options.indexOf(personalSetting.imMessagePermission) == -1) {
			privateLetterSetting.setContent(privateLetterOption[0]);
		} else {
			privateLetterSetting.setContent(privateLetterOption[options
					.indexOf(personalSetting.imMessagePermission)]);
		}
		autoLoginSetting.setContent(getResources().getString(
				R.string.auto_login_introduce));
		autoLoginSetting.setAutologin(personalSetting.autoLogin);

		fluxSetting.setOnClickListener(this);
		alertSetting.setOnClickListener(this);
		pushSetting.setOnClickListener(this);
		privateLetterSetting.setOnClickListener(this);

		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

	}

	/**
	 * get android devices' callback--back
	 * 
	 * @param keyCode
	 * @param event
	 * @return true if "back" was pressed and a leave confirmation is shown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave at once; it shows the same confirmation as the title-bar back
		// button, and finish runs only on OK. Returning true consumes the key, so the default back
		// handling does not also close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(UI_SystemSetting.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.warmly_notify)
					.setMessage(R.string.click_sure_to_leave)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								// Cancel only dismisses the dialog, keeping the screen and its
								// pending choices.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 页面点击处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			new AlertDialog.Builder(UI_SystemSetting.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.warmly_notify)
					.setMessage(R.string.click_sure_to_leave)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
			break;
		case R.id.btn_save:
			// The checkbox is read only here, unlike the pick lists, which update their mode
			// fields as soon as an item is chosen.
			isAutoLogin = autoLoginSetting.getAutoLogin();
			// A new object is sent so the shared setting stays unchanged if the request fails; it
			// copies the current one, so the privacy settings are kept.
			PersonalSetting newPersonalSetting = new PersonalSetting();
			try { newPersonalSetting.fromJSON(personalSetting.toJSON()); } catch (JSONException e) {}
			// Only these five fields are overwritten; everything else in the copy keeps the value
			// from the JSON round trip.
			newPersonalSetting.bandwidthMode = bandMode;
			newPersonalSetting.systemReminderType = systemRemindMode;
			newPersonalSetting.imMessagePermission = imMode;
			newPersonalSetting.autoLogin = isAutoLogin;
			newPersonalSetting.pushType = pushMode;
			// The progress dialog stays up until one of the callbacks below closes it, whether the
			// request succeeds or fails.
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			// This activity is passed as the callback, so the result arrives in onRefresh or one
			// of the onException overloads.
			PiaoaoApplication
					.getInstance()
					.ls
					.modifyPersonalSetting(newPersonalSetting, this, client);
			break;
		case R.id.flux_setting:
			this.builder.setItems(bandWidthMode,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							fluxSetting.setContent(bandWidthMode[which]);
							// The list position is stored as the mode value itself, so the order
							// of flow_entries defines the codes.
							bandMode = which;
						}
					});
			menuDialog = builder.create();
			menuDialog.show();
			break;
		case R.id.alert_setting:
			this.builder.setItems(remindOption,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertSetting.setContent(remindOption[which]);
							systemRemindMode = which;
						}
					});
			menuDialog = builder.create();
			menuDialog.show();
			break;
		case R.id.private_letter_setting:
			this.builder.setItems(privateLetterOption,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							privateLetterSetting
									.setContent(privateLetterOption[which]);
							// Translates the list position into its permission code; for example,
							// choosing the second entry stores 2 and the first stores 63.
							imMode = options.get(which);
						}
					});
			menuDialog = builder.create();
			menuDialog.show();
			break;

		case R.id.push_setting:
			this.builder.setItems(pushOption,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pushSetting.setContent(pushOption[which]);
							// As with the data-flow mode, the position in push_arrays is the
							// stored push type.
							pushMode = which;
						}
					});
			menuDialog = builder.create();
			menuDialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// Failure hides the progress dialog and leaves the screen open with its pending choices,
		// so saving can be retried; the shared setting was not modified.
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext,
				R.string.modify_system_setting_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext,
				R.string.modify_system_setting_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		// Errors carrying a code go through ErrorHandler with that code instead of a plain toast.
		ErrorHandler.show(
				getResources().getString(R.string.modify_system_setting_fail),
				e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext,
				R.string.modify_system_setting_success, Toast.LENGTH_SHORT)
				.show();
		// Publishes the object that was sent, cast from the invocation's second argument, rather
		// than anything taken from retval.
		PiaoaoApplication.personalSetting = (PersonalSetting) invocation.args[1];
		// Both values are also kept in preferences; onCreate reads auto-login back from there on
		// the next visit.
		PiaoaoPreferenceManager.getInstance().savePiaoaoIsAutoLogin(
				PiaoaoApplication.personalSetting.autoLogin);
		PiaoaoPreferenceManager.getInstance().saveLastPersonPushSetting(
				PiaoaoApplication.personalSetting.pushType);

		// The screen closes only after a successful save.
		this.finish();
	}

}
