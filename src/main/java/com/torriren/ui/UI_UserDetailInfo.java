/*
 * Shows another user's profile, passed in as a serialized UserInfo under the "UserInfo" intent
 * extra. onCreate fills the always-visible fields through initView, then asks for that user's
 * PersonalSetting with this activity as the callback. When the request answers through onRefresh
 * or fails through any onException, bindData rewrites the privacy-controlled fields, masking each
 * against the viewer's relation. refreshUI reapplies theme drawables and colors to the views that
 * initView found, so it relies on initView having run first.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;

import java.util.Calendar;

import org.json.JSONRpcException;

public class UI_UserDetailInfo extends MelriRelActivity implements
		View.OnClickListener, IFActivityCallback {
	/**
	 * Text views found by initView, then filled by initView and bindData and recolored by
	 * refreshUI.
	 */
	private TextView tvSex, tvBirthday, tvConstellation, tvBloodType,
			tvHometown, tvLivingPlace, tvQQ, tvMsn, tvPhone, tvNickName,
			tvSign, tvLevel, whosHome;
	private ImageView btnBack, btnHome;
	/**
	 * Horoscope names from R.array.horoscope_items, indexed by userInfoDetail.horoscope in
	 * initView.
	 */
	private String[] constellation;

	private UserInfo userInfo;
	private AsyncImageView head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because findViewById returns views only from it.
		setContentView(R.layout.user_detail_info);
		// Read before initView, which fills the views from it. Without this extra, the views keep
		// their layout text and the settings request is skipped.
		this.userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		// Loaded before initView, which indexes this array.
		constellation = getResources().getStringArray(R.array.horoscope_items);
		initView();

		if (this.userInfo != null) {
			// Asynchronous request: the result reaches onRefresh, and a failure reaches one of the
			// onException overloads. Either path ends in bindData.
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getPersonalSetting(
					this.userInfo.uid, this, client);
		}

		// Called only after the views are found and the request is started.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resources) {
		// title
		findViewById(R.id.title).setBackgroundDrawable(
				resources.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.whos_home)).setTextColor(resources
				.getColor(R.color.title_color));

		// btnBack and btnHome must already be set by initView, or these calls throw a
		// NullPointerException.
		btnBack.setImageDrawable(resources
				.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resources
				.getDrawable(R.drawable.btn_home_selector));
		// home head
		((ImageView) findViewById(R.id.home_user_head_bg))
				.setImageDrawable(resources
						.getDrawable(R.drawable.big_user_head_bg));
		((ImageView) findViewById(R.id.iv_nick_name_tag))
				.setImageDrawable(resources
						.getDrawable(R.drawable.nick_name_tag));

		tvLevel.setCompoundDrawablesWithIntrinsicBounds(
				resources.getDrawable(R.drawable.level_tag), null, null, null);
		tvSign.setCompoundDrawablesWithIntrinsicBounds(
				resources.getDrawable(R.drawable.sign_word_tag), null, null,
				null);
		tvSign.setTextColor(resources.getColor(R.color.title_color));

		tvNickName.setTextColor(resources.getColor(R.color.title_color));
		tvLevel.setTextColor(resources.getColor(R.color.title_color));
		findViewById(R.id.home_page_top).setBackgroundDrawable(
				resources.getDrawable(R.drawable.home_bg));
		// bg
		findViewById(R.id.user_detail_layout).setBackgroundDrawable(
				resources.getDrawable(R.drawable.user_detail_bg));
		findViewById(R.id.layout).setBackgroundDrawable(
				resources.getDrawable(R.drawable.home_background));
		tvBirthday.setTextColor(resources.getColor(R.color.title_color));
		tvBloodType.setTextColor(resources.getColor(R.color.title_color));
		tvConstellation.setTextColor(resources.getColor(R.color.title_color));
		tvHometown.setTextColor(resources.getColor(R.color.title_color));
		tvLivingPlace.setTextColor(resources.getColor(R.color.title_color));
		tvMsn.setTextColor(resources.getColor(R.color.title_color));
		tvPhone.setTextColor(resources.getColor(R.color.title_color));
		tvQQ.setTextColor(resources.getColor(R.color.title_color));
		tvSex.setTextColor(resources.getColor(R.color.title_color));
	}

	/**
	 * Default settings object, used until onRefresh replaces it. The onException paths also bind
	 * with it.
	 */
	PersonalSetting personalSetting = new PersonalSetting();

	private void bindData() {

		if (userInfo != null) {

			// Example: relationWithMe 2 gives mask 0b100, and with bit 0 added the test value is
			// 0b101. A visibility of 0b010 then ANDs to 0 and shows "secret". Any visibility with
			// bit 0 set shows the field to every viewer. A null relation tests only bit 0.
			int relationShipMask = (userInfo.relationWithMe == null ? 0 : userInfo.relationWithMe) << 1;
			// relation shifted up one bit; bit 0 is always added to the mask below

			// birthday
			if ((personalSetting.birthdayVisibility & (relationShipMask | 0x01)) == 0) {
				// Each field below follows the same pattern: its label plus the "secret" string
				// when hidden, otherwise its value or "-" when null.
				tvBirthday.setText(getResources().getText(R.string.birthday)
						+ getResources().getString(R.string.secret));
			} else {
				Long userBirthday = userInfo.getUserInfoDetail().getBirthday();
				if (userBirthday != null) {

					Calendar cal = Calendar.getInstance();
					// The birthday Long is taken as epoch milliseconds and read in the device's
					// default time zone.
					cal.setTimeInMillis(userBirthday);
					tvBirthday.setText(getResources().getString(
							R.string.birthday)
							+ getResources().getString(
									R.string.birthday_content,
									cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH) + 1,
									cal.get(Calendar.DATE)));

				} else {
					tvBirthday.setText(getResources().getString(
							R.string.birthday)
							+ "-");
				}
			}

			// home place
			if ((personalSetting.homePlaceVisibility & (relationShipMask | 0x01)) == 0) {
				tvHometown.setText(getResources().getText(R.string.home_town)
						+ getResources().getString(R.string.secret));
			} else {
				// Overwrites what initView set. Only null is turned into "-", so an empty string
				// now shows as empty text, while initView shows "-" for it.
				tvHometown
						.setText(getResources().getText(R.string.home_town)
								+ (userInfo.getUserInfoDetail()
										.getHomePlaceDisc() == null ? "-"
										: userInfo.getUserInfoDetail()
												.getHomePlaceDisc()));
			}

			// living place
			if ((personalSetting.livingPlaceVisibility & (relationShipMask | 0x01)) == 0) {
				tvLivingPlace.setText(getResources().getText(
						R.string.living_place)
						+ getResources().getString(R.string.secret));
			} else {
				tvLivingPlace.setText(getResources().getText(
						R.string.living_place)
						+ (userInfo.getUserInfoDetail()
								.getLivingPlaceDisc() == null ? "-"
								: userInfo.getUserInfoDetail()
										.getLivingPlaceDisc()));
			}

			// mobilePhone
			if ((personalSetting.mobilePhoneVisibility & (relationShipMask | 0x01)) == 0) {
				tvPhone.setText(getResources().getText(R.string.phone_num)
						+ getResources().getString(R.string.secret));
			} else {
				// Phone comes from userInfoSimple. MSN and QQ below come from the detail object.
				tvPhone.setText(getResources().getText(R.string.phone_num)
						+ (userInfo.userInfoSimple.phoneNum == null ? "-"
								: userInfo.userInfoSimple.phoneNum));
			}

			// msn
			if ((personalSetting.msnVisibility & (relationShipMask | 0x01)) == 0) {
				tvMsn.setText(getResources().getText(R.string.msn_num)
						+ getResources().getString(R.string.secret));
			} else {
				tvMsn.setText(getResources().getText(R.string.msn_num)
						+ (userInfo.getUserInfoDetail().msn == null ? "-"
								: userInfo.getUserInfoDetail().msn));
			}

			// QQ
			if ((personalSetting.qqVisibility & (relationShipMask | 0x01)) == 0) {
				tvQQ.setText(getResources().getText(R.string.qq_num)
						+ getResources().getString(R.string.secret));
			} else {
				tvQQ.setText(getResources().getText(R.string.qq_num)
						+ (userInfo.getUserInfoDetail().qq == null ? "-"
								: userInfo.getUserInfoDetail().qq));
			}
		}
	}

	private void initView() {
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvConstellation = (TextView) findViewById(R.id.tv_constellation);
		tvBloodType = (TextView) findViewById(R.id.tv_blood_type);
		tvHometown = (TextView) findViewById(R.id.tv_hometown);
		tvLivingPlace = (TextView) findViewById(R.id.tv_living_place);
		tvQQ = (TextView) findViewById(R.id.tv_qq);
		tvMsn = (TextView) findViewById(R.id.tv_msn);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnHome = (ImageView) findViewById(R.id.btn_home);
		head = (AsyncImageView) findViewById(R.id.iv_user_head);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSign = (TextView) findViewById(R.id.tv_sign_word);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		whosHome = (TextView) findViewById(R.id.whos_home);
		// When userInfo is null, every view keeps its layout text and neither button gets a click
		// listener.
		if (userInfo != null) {
			tvNickName.setText(userInfo.userInfoSimple.nickName);
			tvSign.setText(userInfo.userInfoSimple.signature);
			tvSign.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows the full signature in a dialog. The neutral OK button's listener is
					// empty, so the button only closes the dialog.
					new AlertDialog.Builder(UI_UserDetailInfo.this)
							.setTitle(R.string.sign)
							.setMessage(
									userInfo.userInfoSimple.signature)
							.setNeutralButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();
				}
			});
			// The level number is followed by a literal suffix character rather than a string
			// resource.
			tvLevel.setText(userInfo.userInfoSimple.userLevel + "级");
			whosHome.setText(userInfo.userInfoSimple.nickName);

			if (userInfo.getUserInfoDetail().getSex() == null) {
				tvSex.setText(getResources().getString(R.string.gender) + "-");
			} else {// 0-male,1-female
				// Sex 0 shows male and 1 shows female. Any other non-null value matches neither
				// branch and leaves the layout's text.
				if (userInfo.getUserInfoDetail().getSex() == 0) {
					tvSex.setText(getResources().getString(R.string.gender)
							+ getResources().getString(R.string.sex_male));
				}
				if (userInfo.getUserInfoDetail().getSex() == 1) {
					tvSex.setText(getResources().getString(R.string.gender)
							+ getResources().getText(R.string.sex_female));
				}
			}

			// Null, -1 and values from 12 up show "-". Values 0 to 11 are used directly as indices
			// into constellation.
			if (userInfo.userInfoDetail.horoscope == null
					|| userInfo.userInfoDetail.horoscope == -1
					|| userInfo.userInfoDetail.horoscope >= 12) {
				tvConstellation.setText(getResources().getString(
						R.string.constellation_type)
						+ "-");
			} else {
				tvConstellation.setText(getResources().getString(
						R.string.constellation_type)
						+ constellation[userInfo.userInfoDetail.horoscope]);
			}

			// Provisional hometown text. bindData replaces it once the settings arrive or the
			// request fails.
			if (userInfo.userInfoDetail.homePlaceDisc == null
					|| userInfo.userInfoDetail.homePlaceDisc.equals("")) {
				tvHometown.setText(getResources().getString(R.string.home_town)
						+ "-");
			} else {
				tvHometown.setText(getResources().getString(R.string.home_town)
						+ userInfo.userInfoDetail.homePlaceDisc);
			}

			if (userInfo.getUserInfoDetail().getLivingPlaceDisc() == null
					|| userInfo.getUserInfoDetail().getLivingPlaceDisc().equals("")) {
				tvLivingPlace.setText(getResources().getString(
						R.string.living_place)
						+ "-");
			} else {
				tvLivingPlace.setText(getResources().getString(
						R.string.living_place)
						+ userInfo.getUserInfoDetail().getLivingPlaceDisc());
			}

			tvBloodType
					.setText(getResources().getString(R.string.blood_type)
							+ (userInfo.getUserInfoDetail().getBloodType() == null ? "-"
									: userInfo.getUserInfoDetail()
											.getBloodType()));
			btnBack.setOnClickListener(this);
			btnHome.setOnClickListener(this);
			// Hands the avatar URL, user id and the home-head image type to AsyncImageView, which
			// loads the image.
			head.setUrl(new ImageBean(ImageType.USER_HEAD_ON_HOME, userInfo.uid,
					userInfo.userInfoSimple.avatarURL));

		}
	}

	/**
	 * Puts a finished async result's _byteBuffer into the head view.
	 */
	private AsyncTaskFactory.IResultCallback callback = new AsyncTaskFactory.IResultCallback() {
		@Override
		public void resultCallback(AsyncTaskFactory.AsyncResult result) {
			head.setImageBitmap(result._byteBuffer);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back closes only this screen.
			finish();

			break;
		case R.id.btn_home:
			Intent intent = new Intent(UI_UserDetailInfo.this,
					UI_TopFrame.class);
			// With CLEAR_TOP and SINGLE_TOP, an existing UI_TopFrame is brought to the front and
			// the activities above it are closed. The current tab index is passed as "Index".
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// On failure, the fields are still bound, using the default personalSetting.
		bindData();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		bindData();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		bindData();
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// A null result is replaced with a fresh default, so bindData never reads a null
		// personalSetting.
		this.personalSetting = (PersonalSetting) retval;
		if (this.personalSetting == null) {
			this.personalSetting = new PersonalSetting();
		}
		bindData();
	}
}
