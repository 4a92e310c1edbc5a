/*
 * Activity that lets the user edit the profile held in GlobalField.myUserInfo: avatar, nickname,
 * signature, gender, birthday, constellation, blood type, hometown, living place, QQ, MSN and
 * phone number. onCreate builds the views and fills them from that user info. Each row click opens
 * a text dialog, a list menu, the date picker, a map picker or an image capture/pick flow, and the
 * choice is kept in a TextView or in fields such as mSexType, horoscope, mYear/mMonth/mDay and the
 * two points. Saving copies all of that into mHostUserInfo through prepareUserinfo and sends it
 * with modifyMyUserInfo, and the result comes back through the IFActivityCallback methods. A new
 * avatar is uploaded on a worker thread; its handler then sends a profile update with blFinish
 * cleared, so onRefresh refreshes the avatar image and caches instead of closing the screen.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriren.service.image.ImageType;
import com.torriren.util.UploadFileType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.GDUtils;
import com.torriren.service.image.ImageBean;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.ExecutorCenter;
import com.torriren.util.Utils;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.user.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONRpcException;

/**
 * 编辑详细信息
 */
public class UI_DetailInfoEdit extends MelriRelActivity implements View.OnClickListener,IFActivityCallback {
	/**
	 * Request codes that onActivityResult uses to tell the results apart. The map pickers use the
	 * literal codes 50 and 66, so a new code must avoid 1, 2, 3, 50 and 66.
	 */
	private static final int PICK_CAMERA_PHOTO = 1;
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	private static final int PHOTO_RESULT = 3;
	private RelativeLayout itemHead,itemNickName,itemSign,itemGender,itemBirthday,itemConstellation,
			   itemBloodType,itemLivingPlace,itemHometown,itemQQ,itemMsn,itemPhoneNum;
	private TextView tvNickName,tvSign,tvGender,tvBirthday,tvConstellation,tvBloodType,tvLivingPlace,tvHometown,tvQQ,tvMsn,tvPhoneNum;
	private AsyncImageView userHead;
	private Dialog dialogPicChoices;
	private Bitmap mPhoto;
	private DialogUtil dialogUtil;
	
	/**
	 * -1 means the value was never set. horoscope is an index into horoscopeItems and mSexType is
	 * a list index matching SEX_MALE/SEX_FEMALE; prepareUserinfo writes both back as they are,
	 * including -1.
	 */
	private int horoscope = -1, mSexType = -1; // 默认为-1
	// 性别类型 0为男 1为女
	private static final int SEX_MALE = 0, SEX_FEMALE = 1;
	// 保存的日期
	private int mYear, mMonth, mDay;
	// 日期设置Dialog
	private DatePickerDialog mDatePickDialog;
	private ImageView btnBack;
	private Button btnSave;
	private UserInfo mHostUserInfo;
	// 家乡和居住地
	private Point mHomeTownPoint, mLivingPlacePoint;
	private String[] horoscopeItems,bloodTypeItems;
	private AlertDialog menuDialog;
	private AlertDialog.Builder builder;
	/**
	 * While true, a successful update closes the screen in onRefresh. The avatar-upload handler
	 * clears it, so the update that follows an upload refreshes the avatar and keeps the screen
	 * open.
	 */
	private boolean blFinish = true;
	/**
	 * Avatar image bean; onRefresh reuses its cache key after an upload. It stays null when there
	 * was no user info.
	 */
	private ImageBean bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs last, after initView has assigned btnBack and btnSave, which
		// refreshUI dereferences.
		setContentView(R.layout.ui_detail_info_edit);
		initView();
		initData();
		
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		// A nonzero pushTag means the screen was opened from a notification, which is then
		// cancelled by its fixed id.
		if (pushTag != 0) {
			//来自push跳转的
			final NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
			nm.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		
		//To Report 页面
		if (null == GlobalField.toReportStrs) {
			GlobalField.toReportStrs = new ArrayList<String>();
		}
		String toReport = getIntent().getStringExtra("clickHandle");
		if (null != toReport) {
			GlobalField.toReportStrs.add(toReport);
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void refreshUI(Resources res) {
		// Reapplies themed backgrounds, colours and drawables from the given Resources; it needs
		// initView to have run first.
		findViewById(R.id.layout_main).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		((TextView)findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		btnSave.setBackgroundDrawable(res.getDrawable(R.drawable.btn_setting_save_bg));
	}
	
	private void initData(){
		horoscopeItems = getResources().getStringArray(R.array.horoscope_items);
		bloodTypeItems = getResources().getStringArray(R.array.blood_type_items);
		// This is the same object GlobalField.myUserInfo refers to, so prepareUserinfo changes the
		// shared instance before the server has answered.
		this.mHostUserInfo = GlobalField.myUserInfo;
		if (mHostUserInfo!=null) {
			bean = new ImageBean(ImageType.DETAIL_INFO_EDIT_HEAD, mHostUserInfo.uid.longValue(), this.mHostUserInfo.userInfoSimple.avatarURL);
			userHead.setUrl(bean);
			tvNickName.setText(mHostUserInfo.getUserInfoSimple().getNickName());
			tvSign.setText(mHostUserInfo.getUserInfoSimple().getSignature());
			mHomeTownPoint = mHostUserInfo.getUserInfoDetail().getHomePlace();
			mLivingPlacePoint = mHostUserInfo.getUserInfoDetail().getLivingPlace();
			// A sex value other than 0 or 1 leaves mSexType at -1 and the gender text unchanged.
			if (this.mHostUserInfo.getUserInfoDetail().getSex() !=null) {
				if (this.mHostUserInfo.getUserInfoDetail().getSex() ==0) {
					mSexType = SEX_MALE;
					tvGender.setText("男");
				}
				if (this.mHostUserInfo.getUserInfoDetail().getSex() ==1) {
					mSexType = SEX_FEMALE;
					tvGender.setText("女");
				}
			}
			
			// 日期格式限制在1970年Calendar.JANUARY 1日
			// 至2010年Calendar.DECEMBER 31日之间
			Long birthday = mHostUserInfo.getUserInfoDetail().getBirthday();
			// Birthdays outside 1970–2010 fall back to 1 Jan 1970. For example, a stored birthday
			// in 1965 shows as 1970-1-1 and will be sent back as that date on save. mMonth is kept
			// 1-based.
			if (birthday!=null) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(birthday);
				if (cal.get(Calendar.YEAR)>2010) {
					mYear = 1970;
					// 系统月份从零开始，需要加一
					mMonth = Calendar.JANUARY+1;
					mDay = 1;
				}else if(cal.get(Calendar.YEAR)<1970){
					mYear = 1970;
					// 系统月份从零开始，需要加一
					mMonth = Calendar.JANUARY+1;
					mDay = 1;
				}else {
					mYear = cal.get(Calendar.YEAR);
					// 系统月份从零开始，需要加一
					mMonth = cal.get(Calendar.MONTH)+1;
					mDay = cal.get(Calendar.DAY_OF_MONTH);
				}
				
				tvBirthday.setText(getResources().getString(R.string.birthday_content,
						mYear,
						mMonth,
						mDay));
			}else {
				// With no birthday the text stays empty, so prepareUserinfo sends null. The date
				// fields still default to 1970/1/1 so the picker opens on that date.
				tvBirthday.setText("");
				mYear = 1970;
				// 系统月份从零开始，需要加一
				mMonth = Calendar.JANUARY+1;
				mDay = 1;
			}
			
			//血型
			String bloodType = mHostUserInfo.getUserInfoDetail().getBloodType();
			if (bloodType!=null) {
				tvBloodType.setText(bloodType);
			}else {
				tvBloodType.setText("");
			}
			//星座
			if(mHostUserInfo.getUserInfoDetail().horoscope!=null&&mHostUserInfo.getUserInfoDetail().horoscope!=-1){
				horoscope = mHostUserInfo.getUserInfoDetail().horoscope;
				tvConstellation.setText(horoscopeItems[mHostUserInfo.getUserInfoDetail().horoscope]);
			}else {
				tvConstellation.setText("");
			}
			
			//家乡
			if (mHostUserInfo.getUserInfoDetail().homePlaceDisc!=null&&!mHostUserInfo.getUserInfoDetail().homePlaceDisc.equals("")) {
				tvHometown.setText(mHostUserInfo.getUserInfoDetail().homePlaceDisc);
			}else {
				tvHometown.setText("");
			}
			//住址
			if (mHostUserInfo.getUserInfoDetail().livingPlaceDisc!=null
					&&!mHostUserInfo.getUserInfoDetail().livingPlaceDisc.equals("")) {
				tvLivingPlace.setText(mHostUserInfo.getUserInfoDetail().livingPlaceDisc);
			}else {
				tvLivingPlace.setText("");
			}
			
			// Values are shown as stored; prepareUserinfo later turns blank text into an empty
			// string.
			tvQQ.setText(mHostUserInfo.getUserInfoDetail().getQq());
			tvMsn.setText(mHostUserInfo.getUserInfoDetail().getMsn());
			tvPhoneNum.setText(mHostUserInfo.getUserInfoSimple().getPhoneNum());
		}else {
			//获取定位经纬度
			Point myPosition = PiaoaoApplication.getInstance().getPosition();
			myPosition = myPosition==null?PiaoaoApplication.myPosition:myPosition;
			
			if (null == mHomeTownPoint){
				mHomeTownPoint = new Point();
			}
			if (null == mLivingPlacePoint){
				mLivingPlacePoint = new Point();
			}
			mHomeTownPoint.latitudeE6 = myPosition.latitudeE6;
			mHomeTownPoint.longitudeE6 = myPosition.longitudeE6;
			
			mLivingPlacePoint.latitudeE6 = myPosition.latitudeE6;
			mLivingPlacePoint.longitudeE6 = myPosition.longitudeE6;
		}
		// DatePickerDialog expects a 0-based month, hence mMonth-1. It is built once here with the
		// date worked out above.
		mDatePickDialog = new DatePickerDialog(this, mDateSetListener, mYear,
				mMonth-1, mDay);
	}
	
	private void initView(){
		dialogUtil = new DialogUtil();
		// One progress dialog serves the whole screen; saveChange and the avatar flow show it, and
		// the handler and callbacks close it.
		dialogUtil.createProgressDialog(this);
		
		// A single builder is shared by the gender, constellation and blood-type menus. Each click
		// replaces its items before create(), so a menu never shows the previous one's list.
		builder= new AlertDialog.Builder(this);
		itemHead = (RelativeLayout) findViewById(R.id.btn_head_setting);
		itemNickName = (RelativeLayout) findViewById(R.id.btn_nickname_setting);
		itemSign = (RelativeLayout) findViewById(R.id.btn_sign_setting);
		itemGender = (RelativeLayout) findViewById(R.id.btn_gender_setting);
		itemBirthday = (RelativeLayout) findViewById(R.id.btn_birthday_setting);
		itemConstellation = (RelativeLayout) findViewById(R.id.btn_constellation_setting);
		itemBloodType = (RelativeLayout) findViewById(R.id.btn_blood_type_setting);
		itemLivingPlace = (RelativeLayout) findViewById(R.id.btn_living_place);
		itemHometown = (RelativeLayout) findViewById(R.id.btn_hometown);
		itemQQ = (RelativeLayout) findViewById(R.id.btn_qq_setting);
		itemMsn = (RelativeLayout) findViewById(R.id.btn_msn_setting);
		itemPhoneNum = (RelativeLayout) findViewById(R.id.btn_phone_num);
		
		tvNickName = (TextView) findViewById(R.id.tv_nick_name);
		tvSign = (TextView) findViewById(R.id.tv_sign_content);
		tvGender = (TextView) findViewById(R.id.tv_gender_type);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvConstellation = (TextView) findViewById(R.id.tv_constellation);
		tvBloodType = (TextView) findViewById(R.id.tv_blood_type);
		tvLivingPlace = (TextView) findViewById(R.id.tv_living_place);
		tvHometown = (TextView) findViewById(R.id.tv_hometown);
		tvQQ = (TextView) findViewById(R.id.tv_qq);
		tvMsn = (TextView) findViewById(R.id.tv_msn);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		
		userHead = (AsyncImageView) findViewById(R.id.iv_user_head);
		
		btnSave = (Button) findViewById(R.id.btn_save);
		
		// 返回
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		itemHead.setOnClickListener(this);
		itemNickName.setOnClickListener(this);
		itemSign.setOnClickListener(this);
		itemGender.setOnClickListener(this);
		itemBirthday.setOnClickListener(this);
		itemConstellation.setOnClickListener(this);
		itemBloodType.setOnClickListener(this);
		itemLivingPlace.setOnClickListener(this);
		itemHometown.setOnClickListener(this);
		itemQQ.setOnClickListener(this);
		itemMsn.setOnClickListener(this);
		itemPhoneNum.setOnClickListener(this);
		
		btnSave.setOnClickListener(this);
		
		// Avatar source menu: item 0 takes a photo with the camera and item 1 picks from the
		// gallery. Both require external storage to be mounted.
		dialogPicChoices = new AlertDialog.Builder(this)
		.setTitle(R.string.setting)
		.setItems(R.array.pic_choices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED)) {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its full image to tmp.jpg in external storage.
						// onActivityResult reads the same path for PICK_CAMERA_PHOTO before
						// cropping.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"tmp.jpg")));
						startActivityForResult(intentFromCapture, PICK_CAMERA_PHOTO);
					} else {
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(
								PiaoaoApplication.globalContext,
								getResources().getString(R.string.check_sdcard),
								0).show();
					}
					break;
				case 1:

					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(
								PiaoaoApplication.globalContext,
								getResources().getString(R.string.check_sdcard),
								0).show();
						return;
					}
					doPickPhotoAction();
					break;
				}
			}
		}).create();
	}

	// 读取本地文件
	private void doPickPhotoAction() {
		// Asks the picker for a 1:1 crop at 96x96 pixels, returned inline as the "data" extra.
		// onActivityResult reads it under PHOTO_PICKED_WITH_DATA.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(this).setTitle(R.string.error)
					.setMessage(R.string.notFound).setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The back button asks before leaving. OK saves, and the screen closes only once
			// onRefresh reports success; discard closes without saving.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.warmly_notify)
			.setMessage(R.string.exit_and_save)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveChange();
				}
			})
			.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UI_DetailInfoEdit.this.finish();
				}
			}).create().show();
			break;
		case R.id.btn_save:
			saveChange();
			break;
		case R.id.btn_head_setting:
			dialogPicChoices.show();
			break;
		case R.id.btn_nickname_setting:
			editNickName();
			break;
		case R.id.btn_sign_setting:
			editSign();
			break;
		case R.id.btn_gender_setting:
			builder.setItems(getResources().getStringArray(R.array.gender_type_items),
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// The tapped index becomes mSexType, so gender_type_items must list male first
					// and female second, matching SEX_MALE=0 and SEX_FEMALE=1.
					tvGender.setText(getResources()
							.getStringArray(R.array.gender_type_items)[which]);
					mSexType = which;
				}
				});
			menuDialog = builder.create();
			menuDialog.show();
			break;
		case R.id.btn_birthday_setting:
			mDatePickDialog.show();
			break;
		case R.id.btn_constellation_setting:
			builder.setItems(horoscopeItems,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					tvConstellation.setText(horoscopeItems[which]);
					// The index, not the text, is what prepareUserinfo sends as the horoscope.
					horoscope = which;
				}
				});
			menuDialog = builder.create();
			menuDialog.show();
			break;
		case R.id.btn_blood_type_setting:
			builder.setItems(bloodTypeItems,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// Blood type is kept only as text; prepareUserinfo reads it back from
					// tvBloodType.
					tvBloodType.setText(bloodTypeItems[which]);
				}
				});
			menuDialog = builder.create();
			menuDialog.show();
			break;
		case R.id.btn_living_place:
			Intent intent = new Intent();
			intent.setClass(this, MapInsertPointActivity.class);
			// A missing point, or one at (0,0), counts as unset and is seeded with the current
			// position. The point is changed in place, so the seeded location stays even if the
			// picker is cancelled. Living place uses SelectPointType 2 and request code 66.
			if (mLivingPlacePoint == null || (mLivingPlacePoint.latitudeE6 == 0 && mLivingPlacePoint.longitudeE6 == 0)) {
				Point myPosition;
				if(PiaoaoApplication.getInstance()!=null){
					myPosition = PiaoaoApplication.getInstance().getPosition();
					myPosition = myPosition==null?PiaoaoApplication.myPosition:myPosition;
				}else {
					myPosition = PiaoaoApplication.myPosition;
				}
				if (null == mLivingPlacePoint){
					mLivingPlacePoint = new Point();
				}
				mLivingPlacePoint.latitudeE6 = myPosition.latitudeE6;
				mLivingPlacePoint.longitudeE6 = myPosition.longitudeE6;
			}
			intent.putExtra("SelectPointType", 2);
			intent.putExtra("latitudeE6", mLivingPlacePoint.latitudeE6);
			intent.putExtra("longitudeE6", mLivingPlacePoint.longitudeE6);
			startActivityForResult(intent, 66);
			break;
		case R.id.btn_hometown:
			intent = new Intent();
			// Same seeding as the living place, but for the hometown, with SelectPointType 1 and
			// request code 50.
			if (mHomeTownPoint == null || (mHomeTownPoint.latitudeE6 == 0 && mHomeTownPoint.longitudeE6 == 0)) {
				Point myPosition;
				if(PiaoaoApplication.getInstance()!=null){
					myPosition = PiaoaoApplication.getInstance().getPosition();
					myPosition = myPosition==null?PiaoaoApplication.myPosition:myPosition;
				}else {
					myPosition = PiaoaoApplication.myPosition;
				}
				if (null == mHomeTownPoint){
					mHomeTownPoint = new Point();
				}
				mHomeTownPoint.latitudeE6 = myPosition.latitudeE6;
				mHomeTownPoint.longitudeE6 = myPosition.longitudeE6;
			}
			intent.setClass(this, MapInsertPointActivity.class);
			intent.putExtra("SelectPointType", 1);
			intent.putExtra("latitudeE6", mHomeTownPoint.latitudeE6);
			intent.putExtra("longitudeE6", mHomeTownPoint.longitudeE6);
			startActivityForResult(intent, 50);
			break;
		case R.id.btn_qq_setting:
			editQQ();
			break;
		case R.id.btn_msn_setting:
			editMsn();
			break;
		case R.id.btn_phone_num:
			editPhoneNum();
			break;
		default:
			break;
		}
	}
	
	private void saveChange(){
		// Without user info there is nothing to send, so only the failure toast is shown.
		if (mHostUserInfo == null) {
			Toast.makeText(PiaoaoApplication.globalContext, "修改个人资料失败", Toast.LENGTH_SHORT).show();
			return;
		}
		
		dialogUtil.showProgressDialog();
		
		// Copies the screen state into mHostUserInfo before sending. The reply arrives in
		// onRefresh or one of the onException overloads, which close the progress dialog.
		prepareUserinfo();

		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.modifyMyUserInfo(mHostUserInfo, this, client);
	}
	
	private void editPhoneNum(){
		final EditText input = new EditText(this);
		input.setHint("请输入电话号码");
		input.setBackgroundResource(R.drawable.publish_input_bg);
		// The dialog starts filled with the stored value and the cursor at its end. OK only
		// updates tvPhoneNum; the user info changes at save time. The MSN, QQ, signature and
		// nickname editors below follow the same pattern.
		input.setText(mHostUserInfo.userInfoSimple.phoneNum);
		if(this.mHostUserInfo.userInfoSimple.phoneNum!=null)
		 input.setSelection(this.mHostUserInfo.userInfoSimple.phoneNum.length());
		
		Dialog dialog = new AlertDialog.Builder(this).setTitle("设置电话号码").setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	tvPhoneNum.setText(input.getText());
		                }
		            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    
		                }
		            }).create();
		dialog.show();
	}
	
	private void editMsn(){
		final EditText input = new EditText(this);
		input.setHint("请输入MSN帐号");
		input.setBackgroundResource(R.drawable.publish_input_bg);
		// Prefilled from the stored MSN value; OK writes only to tvMsn.
		input.setText(mHostUserInfo.userInfoDetail.msn);
		if(this.mHostUserInfo.userInfoDetail.msn!=null)
		 input.setSelection(this.mHostUserInfo.userInfoDetail.msn.length());
		
		Dialog dialog = new AlertDialog.Builder(this).setTitle("设置MSN帐号").setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	tvMsn.setText(input.getText());
		                }
		            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    
		                }
		            }).create();
		dialog.show();
	}
	
	private void editQQ(){
		final EditText input = new EditText(this);
		input.setHint("请输入QQ帐号");
		input.setBackgroundResource(R.drawable.publish_input_bg);
		// Prefilled from the stored QQ value; OK writes only to tvQQ.
		input.setText(mHostUserInfo.userInfoDetail.qq);
		if(this.mHostUserInfo.userInfoDetail.qq!=null)
		 input.setSelection(this.mHostUserInfo.userInfoDetail.qq.length());
		
		Dialog dialog = new AlertDialog.Builder(this).setTitle("设置QQ帐号").setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	tvQQ.setText(input.getText());
		                }
		            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    
		                }
		            }).create();
		dialog.show();
	}
	
	private void editSign(){
		final EditText input = new EditText(this);
		input.setHint("请输入个性签名");
		input.setBackgroundResource(R.drawable.publish_input_bg);
		// Prefilled from the stored signature; OK writes only to tvSign, which prepareUserinfo
		// copies as is.
		input.setText(mHostUserInfo.userInfoSimple.signature);
		if(this.mHostUserInfo.userInfoSimple.signature!=null)
		 input.setSelection(this.mHostUserInfo.userInfoSimple.signature.length());
		
		Dialog dialog = new AlertDialog.Builder(this).setTitle("设置个性签名").setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	tvSign.setText(input.getText());
		                }
		            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    
		                }
		            }).create();
		dialog.show();
	}
	
	private void editNickName(){
		final EditText input = new EditText(this);
		input.setHint("请输入昵称");
		input.setBackgroundResource(R.drawable.publish_input_bg);
		// Prefilled from the stored nickname; OK writes only to tvNickName, which prepareUserinfo
		// copies as is.
		input.setText(mHostUserInfo.userInfoSimple.nickName);
		if(this.mHostUserInfo.userInfoSimple.nickName!=null)
		 input.setSelection(this.mHostUserInfo.userInfoSimple.nickName.length());
		
		Dialog dialog = new AlertDialog.Builder(this).setTitle("设置昵称").setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	tvNickName.setText(input.getText());
		                }
		            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    
		                }
		            }).create();
		dialog.show();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// The picker reports months 0-based. Picking March gives monthOfYear 2, stored as
			// mMonth 3. Dates picked here are not limited to the 1970–2010 range applied on load.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			
			String birthday = getResources().getString(R.string.birthday_content,
					mYear,
					mMonth,
					mDay);
			tvBirthday.setText(birthday);
		}
	};
	
	
	private void startPhotoZoom(Uri uri) {
		// Sends the camera image to the crop action for a 96x96 square bitmap, which comes back as
		// PHOTO_RESULT in the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, PHOTO_RESULT);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(UI_DetailInfoEdit.this).setTitle(R.string.error)
					.setMessage(R.string.notFound)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	/**
	 * Each block checks RESULT_OK and its own request code, so cancelled or unknown results are
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 读取文件
		if (resultCode == RESULT_OK && requestCode == PHOTO_PICKED_WITH_DATA) {
			// mPhoto is kept on the activity because onRefresh later shows and caches this bitmap
			// after the upload succeeds.
			mPhoto = null;
			Bundle bundle = data.getExtras();
			if (bundle != null)
				mPhoto = (Bitmap) bundle.getParcelable("data");
			if (mPhoto != null) {
				dialogUtil.showProgressDialog();
				// The upload runs off the main thread; UploadUserHeadTask reports back through
				// uploadUserHeadHandler, which closes the progress dialog.
				ExecutorCenter.execute(new UploadUserHeadTask(mHostUserInfo,mPhoto));
			}
		}
		// 拍照
		if (resultCode == RESULT_OK && requestCode == PICK_CAMERA_PHOTO) {
			// This must be the same path the capture intent was given as EXTRA_OUTPUT.
			File mPhotoPath = new File(Environment
					.getExternalStorageDirectory()
					+ "/tmp.jpg");
			Uri face = Uri.fromFile(mPhotoPath);
			startPhotoZoom(face);
		}

		if (resultCode == RESULT_OK && requestCode == PHOTO_RESULT) {
			mPhoto = null;
			Bundle bundle = data.getExtras();
			if (bundle != null)
				mPhoto = (Bitmap) bundle.getParcelable("data");
			if (mPhoto != null) {
				dialogUtil.showProgressDialog();
				ExecutorCenter.execute(new UploadUserHeadTask(mHostUserInfo,mPhoto));
			}
		}
		
		//家乡
		if (resultCode == RESULT_OK && requestCode == 50 && data != null) {
			// The map picker returns micro-degree ints; a missing key reads as 0.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Point  p = new Point();
				p.latitudeE6 = bundle.getInt("latitudeE6");
				p.longitudeE6 = bundle.getInt("longitudeE6");
				// The new point replaces the old one, and setPlace fills the text with the
				// resolved address.
				mHomeTownPoint = p;//记录选择的地址
				setPlace(tvHometown,p);
			}
		}
		//居住地
		if (resultCode == RESULT_OK && requestCode == 66 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Point  p = new Point();
				p.latitudeE6 = bundle.getInt("latitudeE6");
				p.longitudeE6 = bundle.getInt("longitudeE6");
				mLivingPlacePoint = p;//记录选择的地址
				setPlace(tvLivingPlace,p);
			}
		}
	}
	
	/**
	 * 位置转换成地址
	 * 
	 * tv 上面设置具体的地址字符串
	 * 
	 * @param tv
	 * @param p
	 */
	private void setPlace(final TextView tv,final Point p) {
		// The text is cleared first. An address already available for the lookup URL is shown at
		// once; otherwise a location task is queued and its callback reads the lookup again.
		// Coordinates are divided by 1E6, so latitudeE6 39900000 becomes 39.9. Because
		// prepareUserinfo copies this text as the place description, saving before the callback
		// arrives stores an empty description.
		tv.setText("");
		String str = null;
		str = Utils.getlocationData(AsyncTaskFactory.getGpsToLocationURL(p.latitudeE6/1E6, p.longitudeE6/1E6));
		if (str == null) {
			AsyncTaskFactory.getInstance().addLocationTask(
					new AsyncTaskFactory.IResultCallback(){
						public void resultCallback(AsyncTaskFactory.AsyncResult result) {
							tv.setText(Utils.getlocationData(AsyncTaskFactory.getGpsToLocationURL(p.latitudeE6/1E6, p.longitudeE6/1E6)));
						}},	
						AsyncTaskFactory.getGpsToLocationURL(p.latitudeE6/1E6, p.longitudeE6/1E6),
						new StringBuilder().append(p.latitudeE6/1E6).toString(),
						new StringBuilder().append(p.longitudeE6/1E6).toString(),
						"1");
		} else {
			tv.setText(Utils.getlocationData(AsyncTaskFactory.getGpsToLocationURL(p.latitudeE6/1E6, p.longitudeE6/1E6)));
		}
	}
	
	/**
	 * Runs on a worker thread and holds the user info and bitmap to upload; it touches the UI only
	 * through the handler.
	 */
	class UploadUserHeadTask implements Runnable{
		UserInfo mUserInfo;
		Bitmap mPhoto;
		public UploadUserHeadTask(UserInfo info,Bitmap bm) {
			this.mUserInfo = info;
			this.mPhoto = bm;
		}
		public void run () {
			boolean blUpload = Utils.uploadImage(mUserInfo.uid,
					UploadFileType.TYPE_USER_HEAD, mPhoto);
			if (blUpload) {	
				// On success the avatar URL follows a fixed layout under imageDownloadBaseURL: the
				// folder is uid/10000. For example, uid 1234567 gives avatar/123/1234567.jpg.
				mUserInfo.getUserInfoSimple()
						.setAvatarURL(
								GlobalField.imageDownloadBaseURL + "/" + "avatar/"
										+ mUserInfo.uid.longValue() / 10000L + "/"
										+ mUserInfo.uid.longValue() + ".jpg");
				
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mUserInfo;
				uploadUserHeadHandler.sendMessage(msg);
			}else {
				// what 0 tells the handler the upload failed.
				uploadUserHeadHandler.sendEmptyMessage(0);
			}
			
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs where the views can be updated.
	 */
	private Handler uploadUserHeadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialogUtil.closeProgressDialog();
				Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_detail_info_fail_upload_head_fail, 
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Clearing blFinish keeps the screen open after this update. The message carries
				// the same user info object, sent without prepareUserinfo, so unsaved edits on
				// screen are not copied in. The progress dialog shown before the upload stays up
				// until the update's callback closes it.
				blFinish = false;
				
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.modifyMyUserInfo((UserInfo)msg.obj,UI_DetailInfoEdit.this,
						client);
				
				break;

			}
		}
	};
	
	private void prepareUserinfo(){
		//设置最新的userInfo
		mHostUserInfo.getUserInfoDetail().sex = mSexType;
		// An empty birthday text sends null. Otherwise the date is built with a 0-based month, and
		// the time of day is left from now: mYear 1990, mMonth 5, mDay 20 gives set(1990, 4, 20),
		// which is 20 May 1990 at the current hour.
		if (tvBirthday.getText()!=null&&!tvBirthday.getText().toString().equals("")) {
			Calendar birthday = Calendar.getInstance();
			birthday.set(mYear, mMonth-1, mDay);
			mHostUserInfo.getUserInfoDetail().setBirthday(
					birthday.getTimeInMillis());
		}else {
			mHostUserInfo.getUserInfoDetail().setBirthday(null);
		}
		
		mHostUserInfo.getUserInfoDetail().setBloodType(tvBloodType.getText()
				.toString());
		mHostUserInfo.getUserInfoDetail().setHoroscope(horoscope);
		mHostUserInfo.getUserInfoDetail().setHomePlace(mHomeTownPoint);
		mHostUserInfo.getUserInfoDetail().setLivingPlace(mLivingPlacePoint);
		
		// Blank place descriptions are stored as empty strings, not null. The QQ, MSN and phone
		// fields below follow the same rule.
		if (tvHometown.getText()!=null&&!tvHometown.getText().toString().equals("")) {
			mHostUserInfo.getUserInfoDetail().setHomePlaceDisc(tvHometown.getText().toString());
		}else {
			mHostUserInfo.getUserInfoDetail().setHomePlaceDisc("");
		}
		if (tvLivingPlace.getText()!=null&&!tvLivingPlace.getText().toString().equals("")) {
			mHostUserInfo.getUserInfoDetail().setLivingPlaceDisc(tvLivingPlace.getText().toString());
		}else {
			mHostUserInfo.getUserInfoDetail().setLivingPlaceDisc("");
		}
		mHostUserInfo.getUserInfoSimple().setNickName(tvNickName.getText().toString());
		mHostUserInfo.getUserInfoSimple().setSignature(tvSign.getText().toString());
		mHostUserInfo.userInfoSimple.userLevel = mHostUserInfo.userInfoSimple.userLevel;
		
		if (tvQQ.getText()!=null&&!tvQQ.getText().toString().equals("")) {
			mHostUserInfo.getUserInfoDetail().setQq(tvQQ.getText().toString());
		}else {
			mHostUserInfo.getUserInfoDetail().setQq("");
		}
		
		if (tvMsn.getText()!=null&&!tvMsn.getText().toString().equals("")) {
			mHostUserInfo.getUserInfoDetail().setMsn(tvMsn.getText().toString());
		}else {
			mHostUserInfo.getUserInfoDetail().setMsn("");
		}
		
		if (tvPhoneNum.getText()!=null&&!tvPhoneNum.getText().toString().equals("")) {
			mHostUserInfo.getUserInfoSimple().setPhoneNum(tvPhoneNum.getText().toString());
		}else{
			mHostUserInfo.getUserInfoSimple().setPhoneNum("");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key is consumed (true) and shows the same save-or-discard dialog as the back
		// button; every other key goes to the superclass.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.warmly_notify)
		.setMessage(R.string.exit_and_save)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveChange();
			}
		})
		.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UI_DetailInfoEdit.this.finish();
			}
		}).create().show();
		}else {
		  flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// Each failure closes the progress dialog, shows a toast and resets blFinish, so a later
		// successful save closes the screen.
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, "修改个人资料失败", Toast.LENGTH_SHORT).show();
		blFinish = true;
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, "修改个人资料失败", Toast.LENGTH_SHORT).show();
		blFinish = true;
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		// Server-side errors pass their code to ErrorHandler instead of showing a plain toast.
		ErrorHandler.show("修改个人资料失败", e.getCode());
		blFinish = true;
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		final UserInfo uir = (UserInfo) invocation.args[1]; 
		Toast.makeText(PiaoaoApplication.globalContext, "修改成功", Toast.LENGTH_SHORT)
				.show();
		// A plain save closes the screen. After an avatar upload, the new bitmap is shown, put
		// into the image cache under the edit-screen key and a USER_HEAD_ON_HOME key, each with
		// its own processor, and saved to the sdcard. This is skipped when bean is null.
		if (blFinish) {
			finish();
		} else {
			blFinish = true;
			userHead.setImageBitmap(mPhoto);
			if (bean!=null) {
				GDUtils.getImageCache(PiaoaoApplication.globalContext).put(bean.getCacheKey(), GDUtils.getProcessor(9).processImage(mPhoto));
				ImageBean imageBean = new ImageBean(ImageType.USER_HEAD_ON_HOME, mHostUserInfo.uid.longValue(), mHostUserInfo.userInfoSimple.avatarURL);
				GDUtils.getImageCache(PiaoaoApplication.globalContext).put(imageBean.getCacheKey(),
						GDUtils.getProcessor(6).processImage(mPhoto));
				GDUtils.savePhotoToSdcard(bean,mPhoto);
			}
		}
	}
	
}
