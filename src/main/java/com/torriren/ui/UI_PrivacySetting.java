/*
 * Lets the user choose who may see six profile fields: birthday, home town, living place, QQ, MSN
 * and phone. The screen starts from PiaoaoApplication.personalSetting (or a new PersonalSetting),
 * copies the six codes into int fields and shows each as a label from visibility_entries. Tapping
 * a row stores its tag in index and opens one shared list dialog, whose choice updates the
 * matching field and label. Save sends a copy with the choices through modifyPersonalSetting, with
 * this screen as callback. onRefresh makes it the global setting, and each onException closes the
 * progress dialog and reports failure.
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
import com.torriren.ui.customview.SystemSettingItemSelect;
import com.torriren.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.setting.PersonalSetting;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONRpcException;

public class UI_PrivacySetting extends MelriRelActivity implements View.OnClickListener, IFActivityCallback{

	private ImageView btnBack;
	private SystemSettingItemSelect birthdaySetting;
	private SystemSettingItemSelect homeSetting;
	private SystemSettingItemSelect livingPlaceSetting;
	private SystemSettingItemSelect qqSetting;
	private SystemSettingItemSelect msnSetting;
	private SystemSettingItemSelect phoneSetting;
	
	private Button btnSave;
	
	private PersonalSetting personalSetting;
	
	/**
	 * Visibility codes in the same order as options: indexOf turns a code into an option position,
	 * and get(which) turns a position back into a code.
	 */
	private ArrayList<Integer> list = new ArrayList<Integer>();
	
	/**
	 * Tag (1–6) of the row whose dialog is open; the dialog listener reads it to pick the field to
	 * update.
	 */
	private int index;
	private AlertDialog.Builder builder;
	private AlertDialog menuDialog;
	private String[] options;

	/**
	 * These six fields hold the choices not yet saved; personalSetting itself is not changed by
	 * the dialog.
	 */
	private int birthdayVisibility;
	private int homeVisibility;
	private int livingPlaceVisibility;
	private int qqVisibility;
	private int msnVisibility;
	private int phoneVisibility;
	
	
	private DialogUtil dialogUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_privacy_setting);
		personalSetting=PiaoaoApplication.personalSetting;
		if(null==personalSetting){
			personalSetting = new PersonalSetting();
		}
		initData();
		// options and list must be filled before initView, which looks up labels through them.
		options = getResources().getStringArray(R.array.visibility_entries);
		// visibility codes, in the order of the visibility_entries options
		list.add(63);
		list.add(36);
		list.add(34);
		list.add(38);
		list.add(32);
		initView();
		initAlertDialog();
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		// super.onCreate runs only after the views, dialog and progress dialog exist.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void refreshUI(Resources resources) {
		// Reapplies the backgrounds and title color from the given Resources, and lets each row
		// refresh itself.
		this.findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		this.findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		((TextView)this.findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		
		birthdaySetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		homeSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		livingPlaceSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		qqSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		msnSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		phoneSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		birthdaySetting.refreshUI(resources);
		homeSetting.refreshUI(resources);
		livingPlaceSetting.refreshUI(resources);
		qqSetting.refreshUI(resources);
		msnSetting.refreshUI(resources);
		phoneSetting.refreshUI(resources);
		
		btnSave.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_setting_save_bg));
	}

	private void initView() {
		birthdaySetting = (SystemSettingItemSelect) findViewById(R.id.birthday_setting);
		homeSetting = (SystemSettingItemSelect) findViewById(R.id.home_setting);
		livingPlaceSetting = (SystemSettingItemSelect) findViewById(R.id.living_place_setting);
		qqSetting = (SystemSettingItemSelect) findViewById(R.id.qq_setting);
		msnSetting = (SystemSettingItemSelect) findViewById(R.id.msn_setting);
		phoneSetting = (SystemSettingItemSelect) findViewById(R.id.phone_setting);
		
		btnSave = (Button) findViewById(R.id.btn_save);
		
		birthdaySetting.setTitle(R.string.birthday0);
		homeSetting.setTitle(R.string.home_town0);
		livingPlaceSetting.setTitle(R.string.living_place0);
		qqSetting.setTitle(R.string.qq_privacy);
		msnSetting.setTitle(R.string.msn_privacy);
		phoneSetting.setTitle(R.string.phone_privacy);
		
		// Each stored code must be one of the five in list; for example, 36 → position 1 →
		// options[1]. A code not in list gives -1, which is outside options.
		birthdaySetting.setContent(options[list.indexOf(personalSetting.birthdayVisibility)]);
		homeSetting.setContent(options[list.indexOf(personalSetting.homePlaceVisibility)]);
		livingPlaceSetting.setContent(options[list.indexOf(personalSetting.livingPlaceVisibility)]);
		qqSetting.setContent(options[list.indexOf(personalSetting.qqVisibility)]);
		msnSetting.setContent(options[list.indexOf(personalSetting.msnVisibility)]);
		phoneSetting.setContent(options[list.indexOf(personalSetting.mobilePhoneVisibility)]);
		
		// Tags 1–6 match the cases in the dialog listener's switch.
		birthdaySetting.setTag(1);
		homeSetting.setTag(2);
		livingPlaceSetting.setTag(3);
		qqSetting.setTag(4);
		msnSetting.setTag(5);
		phoneSetting.setTag(6);
		
		birthdaySetting.setOnClickListener(this);
		homeSetting.setOnClickListener(this);
		livingPlaceSetting.setOnClickListener(this);
		qqSetting.setOnClickListener(this);
		msnSetting.setOnClickListener(this);
		phoneSetting.setOnClickListener(this);
		
		btnSave.setOnClickListener(this);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	private void initData() {
		
		// Working copies, so edits stay local until save.
		birthdayVisibility =personalSetting.birthdayVisibility;
		homeVisibility =personalSetting.homePlaceVisibility;
		livingPlaceVisibility =personalSetting.livingPlaceVisibility;
		qqVisibility =personalSetting.qqVisibility;
		msnVisibility =personalSetting.msnVisibility;
		phoneVisibility =personalSetting.mobilePhoneVisibility;
		
	}

	private void initAlertDialog() {
		builder = new AlertDialog.Builder(this);
		// One dialog serves all six rows; index, set at the tap, decides which field changes. For
		// example, tapping the QQ row sets index 4, and picking the second item sets qqVisibility
		// to 36 and the label to options[1].
		builder.setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch(index){
				case 1:
					birthdayVisibility=list.get(which);
					birthdaySetting.setContent(options[which]);
					break;
				case 2:
					homeVisibility=list.get(which);
					homeSetting.setContent(options[which]);
					break;
				case 3:
					livingPlaceVisibility=list.get(which);
					livingPlaceSetting.setContent(options[which]);
					break;
				case 4:
					qqVisibility=list.get(which);
					qqSetting.setContent(options[which]);
					break;
				case 5:
					msnVisibility=list.get(which);
					msnSetting.setContent(options[which]);
					break;
				case 6:
					phoneVisibility=list.get(which);
					phoneSetting.setContent(options[which]);
					break;
				}
			}
		});
		// Built once here and shown again for every row tap.
		menuDialog = builder.create();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is always consumed and asks for confirmation; finish runs only on OK, which drops
		// unsaved choices, and Cancel leaves the screen open.
		boolean ret=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).
			setTitle(R.string.warmly_notify).
			setMessage(R.string.click_sure_to_leave).
			setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
			}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
												
							}
			}).create().show();
		}else{
			ret= super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// Same confirmation as the back key.
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).
				setTitle(R.string.warmly_notify).
				setMessage(R.string.click_sure_to_leave).
				setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
				}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
													
								}
				}).create().show();
				break;
			case R.id.btn_save:
				// This local object shadows the field. It starts as a copy of the current setting
				// (so the system settings are kept) and takes the six visibility choices.
				PersonalSetting personalSetting = new PersonalSetting();
				// Working on a separate object leaves the field untouched if the request fails.
				try { personalSetting.fromJSON(this.personalSetting.toJSON()); } catch (JSONException e) {}
		
				personalSetting.birthdayVisibility=birthdayVisibility;
				personalSetting.homePlaceVisibility=homeVisibility;
				personalSetting.livingPlaceVisibility=livingPlaceVisibility;
				personalSetting.qqVisibility=qqVisibility;
				personalSetting.msnVisibility=msnVisibility;
				personalSetting.mobilePhoneVisibility=phoneVisibility;
				
				dialogUtil.showProgressDialog();
				HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
				// The request runs asynchronously; the outcome arrives in onRefresh or one of the
				// onException overloads, and each closes the progress dialog.
				PiaoaoApplication.getInstance().ls.modifyPersonalSetting(personalSetting, UI_PrivacySetting.this,httpClient);
				break;
			case R.id.birthday_setting:
			case R.id.home_setting:
			case R.id.living_place_setting:
			case R.id.qq_setting:
			case R.id.msn_setting:
			case R.id.phone_setting:
				// The tag tells the shared dialog which row was tapped.
				index=(Integer)v.getTag();
				menuDialog.show();
				break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// The first two overloads show the same generic failure toast.
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_privacy_setting_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_privacy_setting_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		// A server-side error is shown with its error code through ErrorHandler.
		ErrorHandler.show(getResources().getString(R.string.modify_privacy_setting_fail),e.getCode());
	}

	
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		// The global setting is replaced only after success, taking the sent object from the
		// task's arguments rather than retval; the screen stays open.
		PiaoaoApplication.personalSetting = (PersonalSetting) invocation.args[1];
		// Also saves the push type to preferences.
		PiaoaoPreferenceManager.getInstance().saveLastPersonPushSetting(PiaoaoApplication.personalSetting.pushType);
		Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_privacy_setting_success, Toast.LENGTH_SHORT).show();
	}
	
}
