/*
 * Shows the signed-in user's profile screen: nickname, signature, level progress, five counters,
 * up to three recent photo thumbnails and shortcut buttons to other screens. onCreate binds views
 * through initView, and each onResume clears the thumbnails and calls initData, which reads
 * GlobalField.myUserInfo and starts asynchronous requests. Their results come back through
 * onRefresh or one of the three onException overloads, which choose what to do by invocation id.
 * Changing the avatar runs from the chooser dialog to the camera or gallery, then
 * onActivityResult, then UploadUserHeadTask on ExecutorCenter, then uploadUserHeadHandler on the
 * main thread, then modifyMyUserInfo, and finally onRefresh, which draws the new head and seeds
 * the image caches. A camera shot taken from the no-photos tip goes to the publish screen instead
 * of the avatar upload.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.torriren.service.MainService;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.GDUtils;
import com.torriren.service.image.ImageBean;
import com.torriren.util.DialogUtil;
import com.torriren.util.ExecutorCenter;
import com.torriren.util.Utils;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserStatisticsInfo;

import java.io.File;

import org.json.JSONRpcException;

public class UI_SelfCenter extends MelriRelActivity implements
		IFActivityCallback, OnClickListener {
	/**
	 * Request codes that onActivityResult matches: camera for the avatar, gallery crop, system
	 * crop result, and camera for publishing.
	 */
	private static final int PICK_CAMERA_PHOTO = 1;
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	private static final int PHOTO_RESULT = 3;
	private static final int PICK_CAMERA_PHOTO_TO_RELEASE = 4;

	private AsyncImageView userHead;
	private TextView tvNickName;
	private TextView tvSignWord;
	private TextView tvLevel;
	private ProgressBar progressBar;
	/**
	 * Thumbnail slots filled in order from the getRelatedPiao items; tapping slot n opens item n
	 * of the same page.
	 */
	private AsyncImageView[] photos = new AsyncImageView[3];
	/**
	 * Last related-photo page received; it stays null until getRelatedPiao answers, so onClick
	 * checks it before indexing.
	 */
	private PiaoXinPage page;
	/**
	 * Set to true once any returned item has a non-empty imageUrl; while it is false, tapping a
	 * photo slot also opens the no-photos tip.
	 */
	private boolean blHasPhoto = false;

	/**
	 * Counter labels in the order published, following, fans, visitors and private messages,
	 * matching the UserStatisticsInfo fields written in onRefresh.
	 */
	private TextView[] numbers = new TextView[5];
	/**
	 * onClick tells these apart by view id, not by their index here.
	 */
	private ImageView[] menus = new ImageView[6];

	private ImageView btnExit;
	/**
	 * Holds both the progress dialog used during the avatar upload and the no-photos tip dialog
	 * built in initView.
	 */
	private DialogUtil dialogUtil;

	private Button btnEdit;

	/**
	 * Bitmap last picked or cropped for the avatar; onRefresh reuses it after modifyMyUserInfo
	 * succeeds, so it must still hold the uploaded picture by then.
	 */
	private Bitmap mPhoto;

	private UserInfo myUserInfo;

	/**
	 * Set only when the user has a non-empty avatar URL; onRefresh writes the new avatar under its
	 * cache key only when it is non-null.
	 */
	private ImageBean bean;

	private String imageFilePath;

	/**
	 * Two-item chooser opened by tapping the head: item 0 is the camera, item 1 is the gallery.
	 */
	private Dialog dialogPicChoices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.self_center);
		initView();
		super.onCreate(savedInstanceState);

	}

	/**
	 * Reapplies theme drawables and colors from the given Resources. It uses view fields bound in
	 * initView, so it must not run before that.
	 */
	protected void refreshUI(Resources res) {
		findViewById(R.id.title).setBackgroundDrawable(
				res.getDrawable(R.drawable.global_bg));
		((TextView)findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));
		((ImageView) findViewById(R.id.home_user_head_bg))
				.setImageDrawable(res.getDrawable(R.drawable.big_user_head_bg));
		((ImageView) findViewById(R.id.iv_nick_name_tag))
				.setImageDrawable(res.getDrawable(R.drawable.nick_name_tag));
		((ImageView) findViewById(R.id.iv_level_tag))
				.setImageDrawable(res.getDrawable(R.drawable.level_tag));
		((ImageView) findViewById(R.id.iv_sign_word_tag))
				.setImageDrawable(res.getDrawable(R.drawable.sign_word_tag));
		tvNickName.setTextColor(res.getColor(R.color.title_color));
		tvSignWord.setTextColor(res.getColor(R.color.title_color));
		tvLevel.setTextColor(res.getColor(R.color.title_color));
		btnEdit.setBackgroundDrawable(res.getDrawable(R.drawable.home_edit));
		btnEdit.setTextColor(res.getColor(R.color.title_color));
		
		findViewById(R.id.self_center_up).setBackgroundDrawable(res.getDrawable(R.drawable.home_bg));
		findViewById(R.id.home_grid).setBackgroundDrawable(res.getDrawable(R.drawable.home_grid_bg));

		btnExit.setImageDrawable(res.getDrawable(R.drawable.btn_exit));

	}

	private void initData() {
		// With no global user nothing is filled in and no request is sent.
		myUserInfo = GlobalField.myUserInfo;
		if (myUserInfo != null) {
			String temp = myUserInfo.getUserInfoSimple().nickName;
			// Nicknames longer than 10 characters are cut: a 12-character name shows its first 10
			// characters followed by "...".
			if(temp.length()>10){
				temp = temp.substring(0, 10);
				tvNickName.setText(temp + "...");
			}else{
				tvNickName.setText(myUserInfo.getUserInfoSimple().nickName);
			}
			tvSignWord.setText(myUserInfo.userInfoSimple.signature);
			// The listener reads the signature at click time; an empty signature opens no dialog.
			tvSignWord.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(myUserInfo.userInfoSimple.signature))
						new AlertDialog.Builder(UI_SelfCenter.this)
								.setTitle(R.string.sign)
								.setMessage(myUserInfo.userInfoSimple.signature)
								.setNeutralButton(
										getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();
				}
			});
			// The level number is shown with a unit suffix, and the progress bar takes
			// upgradeProgress unchanged.
			tvLevel.setText(myUserInfo.userInfoSimple.userLevel + "级");
			progressBar.setProgress(myUserInfo.upgradeProgress);
			// Only a non-empty avatar URL starts an image load; otherwise the head keeps its
			// current image and bean keeps its previous value.
			if (myUserInfo.userInfoSimple.avatarURL != null&& !myUserInfo.userInfoSimple.avatarURL.equals("")) {
				bean = new ImageBean(ImageType.USER_HEAD_ON_HOME,
						myUserInfo.uid,
						myUserInfo.userInfoSimple.avatarURL, true);
						
				userHead.setUrl(bean,false);
			}

			// Both requests share one client; their answers arrive in onRefresh or onException,
			// told apart by invocation id.
			HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getUserStatistics(
					myUserInfo.uid, this, httpClient);
			PiaoaoApplication.getInstance().ls.getUserInfo(myUserInfo.uid,
					this, httpClient);

			// Related photos are requested only when the stored orientation is not portrait, so in
			// portrait the thumbnail slots stay empty.
			if (GlobalField.screenAttitude != Configuration.ORIENTATION_PORTRAIT) {
				HttpClient httpClient2 = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.getRelatedPiao(
						PiaoaoApplication.getInstance().getUserId_2(),
						32, null, 0, 3, this,
						httpClient2);
			}
		}
	}

	/**
	 * Binds every view field and wires clicks to this activity. It builds the tip and chooser
	 * dialogs once, so later show calls reuse them.
	 */
	private void initView() {
		userHead = (AsyncImageView) findViewById(R.id.iv_user_head);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSignWord = (TextView) findViewById(R.id.tv_sign_word);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		progressBar = (ProgressBar) findViewById(R.id.progress_level);

		photos[0] = (AsyncImageView) findViewById(R.id.home_photo1);
		photos[1] = (AsyncImageView) findViewById(R.id.home_photo2);
		photos[2] = (AsyncImageView) findViewById(R.id.home_photo3);

		photos[0].setOnClickListener(this);
		photos[1].setOnClickListener(this);
		photos[2].setOnClickListener(this);

		numbers[0] = (TextView) findViewById(R.id.home_piaoxin_number);
		numbers[1] = (TextView) findViewById(R.id.home_follow_number);
		numbers[2] = (TextView) findViewById(R.id.home_fans_number);
		numbers[3] = (TextView) findViewById(R.id.home_visit_number);
		numbers[4] = (TextView) findViewById(R.id.home_im_number);

		menus[0] = (ImageView) findViewById(R.id.home_piaoxin);
		menus[1] = (ImageView) findViewById(R.id.home_follow);
		menus[2] = (ImageView) findViewById(R.id.home_fans);
		menus[3] = (ImageView) findViewById(R.id.home_visit);
		menus[4] = (ImageView) findViewById(R.id.home_share);
		menus[5] = (ImageView) findViewById(R.id.home_im);

		menus[0].setOnClickListener(this);
		menus[1].setOnClickListener(this);
		menus[2].setOnClickListener(this);
		menus[3].setOnClickListener(this);
		menus[4].setOnClickListener(this);
		menus[5].setOnClickListener(this);
		userHead.setOnClickListener(this);

		btnExit = (ImageView) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(this);

		dialogUtil = new DialogUtil();
		// Created up front so that later show and close calls on the progress dialog have a dialog
		// to act on.
		dialogUtil.createProgressDialog(this);

		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(this);

		// No-photos tip: the cancel icon only closes it, and the publish icon opens the camera for
		// a new post.
		RelativeLayout view = (RelativeLayout) View.inflate(
				UI_SelfCenter.this, R.layout.tips_no_photos, null);
		ImageView btnCancel = (ImageView) view.findViewById(R.id.del_btn);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtil.closeDialog();
			}
		});
		ImageView btnPublish = (ImageView) view
				.findViewById(R.id.iv_release_pic);
		btnPublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtil.closeDialog();
				// 调用摄像头
				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(
						android.os.Environment
								.getExternalStorageDirectory(),
						"tmp.jpg");
				// imageFilePath is set here. PICK_CAMERA_PHOTO_TO_RELEASE relies on it, and
				// rebuilds the same path if this instance was recreated.
				imageFilePath = f.getAbsolutePath();
				camera.putExtra(
						android.provider.MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(f));
				startActivityForResult(camera,
						PICK_CAMERA_PHOTO_TO_RELEASE);
			}
		});
		// Registers the tip view with dialogUtil; onClick shows it through showDialog.
		dialogUtil.createDialog(UI_SelfCenter.this, view,
				R.style.dialog);

		dialogPicChoices = new AlertDialog.Builder(this)
				.setTitle(R.string.setting)
				.setItems(R.array.pic_choices,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:// 拍照
									// Both choices need mounted external storage; otherwise a
									// toast appears and no activity is started.
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										Intent camera = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes its full-size image to tmp.jpg at the
										// storage root, and onActivityResult rebuilds that path to
										// crop it.
										File f = new File(
												android.os.Environment
														.getExternalStorageDirectory(),
												"tmp.jpg");
										camera.putExtra(
												android.provider.MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(f));
										startActivityForResult(camera,
												PICK_CAMERA_PHOTO);
									} else {
										Toast.makeText(
												PiaoaoApplication.globalContext,
												getResources().getString(
														R.string.check_sdcard),
												Toast.LENGTH_SHORT).show();
									}
									break;
								case 1:// 选择图片
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										doPickPhotoAction();
									} else {
										Toast.makeText(
												PiaoaoApplication.globalContext,
												getResources().getString(
														R.string.check_sdcard),
												Toast.LENGTH_SHORT).show();
									}
									break;
								}
							}
						}).create();
	}

	/**
	 * 选择图片
	 */
	private void doPickPhotoAction() {
		/*
		 * Pick from gallery.
		 */
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		// Asks the picker for a 1:1 crop of 96 by 96 returned as a bitmap in the "data" extra,
		// which onActivityResult reads for PHOTO_PICKED_WITH_DATA.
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
			// Shown when no installed app can handle the pick request.
			new AlertDialog.Builder(UI_SelfCenter.this).setTitle(R.string.error)
					.setMessage(R.string.notFound)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	/**
	 * The three failure callbacks handle the same two ids. A failed avatar change closes the
	 * progress dialog left open since the upload began; failures of getUserInfo or getRelatedPiao
	 * are ignored.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException ex) {
		switch (invocation.id) {
		// 修改头像
		case InvocationIds.modifyMyUserInfo:
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, "修改头像失败",
					Toast.LENGTH_SHORT).show();
			break;
		// 获取用户统计信息
		case InvocationIds.getUserStatistics:
			Toast.makeText(this, "获取用户统计信息失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable t) {
		switch (invocation.id) {
		// 修改头像
		case InvocationIds.modifyMyUserInfo:
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, "修改头像失败",
					Toast.LENGTH_SHORT).show();
			break;
		// 获取用户统计信息
		case InvocationIds.getUserStatistics:
			Toast.makeText(this, "获取用户统计信息失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException ex) {
		switch (invocation.id) {
		// 修改头像
		case InvocationIds.modifyMyUserInfo:
			dialogUtil.closeProgressDialog();
			// This overload passes the server error code to ErrorHandler instead of showing a
			// plain toast.
			ErrorHandler.show("修改头像失败", ex.getCode());
			break;
		// 获取用户统计信息
		case InvocationIds.getUserStatistics:
			ErrorHandler.show("获取用户统计信息失败", ex.getCode());
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		for(int i = 0;i<photos.length;i++){
			// Slots are cleared before new requests go out, so thumbnails from an earlier visit do
			// not remain if the new page has fewer items.
			photos[i].setImageBitmap(null);
		}
		initData();

	}

	/**
	 * 根据UI的变化 处理内容的刷新
	 */
	@Override
	public void onRefresh(LogicHttpTask task, Object obj) {
		// Cases that return skip the level refresh at the end; getUserInfo and getRelatedPiao
		// break and reach it; unknown ids return without touching the screen.
		switch (task.id) {

		case InvocationIds.getUserInfo:
			break;
		case InvocationIds.modifyMyUserInfo:
			// 修改用户头像
			dialogUtil.closeProgressDialog();

			Toast.makeText(PiaoaoApplication.globalContext, "修改成功",
					Toast.LENGTH_SHORT).show();
			// Processor 6 is used for the on-screen head and for the bean cache key, and processor
			// 9 for the detail-edit head key, so each screen finds its own version in the cache.
			userHead.setImageBitmap(GDUtils.getProcessor(
					6).processImage(mPhoto));
			if (bean != null) {
				
				// Seeding the cache makes later loads of these keys return the new picture at
				// once.
				GDUtils.getImageCache(PiaoaoApplication.globalContext).put(bean.getCacheKey(), GDUtils.getProcessor(6).processImage(mPhoto));
				
				GDUtils.getImageCache(PiaoaoApplication.globalContext).put(
						new ImageBean(ImageType.DETAIL_INFO_EDIT_HEAD,
								myUserInfo.uid,
								myUserInfo.userInfoSimple.avatarURL).getCacheKey(), GDUtils.getProcessor(9).processImage(mPhoto));
				GDUtils.savePhotoToSdcard(bean,mPhoto);
			}
			return;
		case InvocationIds.getUserStatistics:// 获取用户统计信息
			UserStatisticsInfo stat = (UserStatisticsInfo) obj;
			// Each counter is updated only when its value is non-null, so a missing field keeps
			// the previous text.
			if (stat.publishedNum != null)
				numbers[0].setText(stat.publishedNum + "篇");
			if (stat.starNum != null)
				numbers[1].setText(stat.starNum + "人");
			if (stat.fansNum != null)
				numbers[2].setText(stat.fansNum + "人");
			if (stat.visitorNum != null)
				numbers[3].setText(stat.visitorNum + "人");
			if (stat.priMsgNum != null)
				numbers[4].setText(stat.priMsgNum + "封");

			// Clears the global flag only after statistics arrive successfully.
			GlobalField.isNeedRequestStatics = false;
			return;
		// 获取飘飘信息
		case InvocationIds.getRelatedPiao:
			page = (PiaoXinPage) obj;
			if (page.items != null) {
				for (int i = 0; i < page.items.length; i++) {
					// A slot is filled only when its item has a middle URL, but the image loaded
					// is the thumbnail URL.
					if(!TextUtils.isEmpty((page.items[i].getMiddleUrl()))){
					photos[i].setUrl(new ImageBean(
							5,
							page.items[i].getPid(),
							page.items[i].retrieveThumbImageUrl(), true),false);
					}
				}
				// One item with a non-empty imageUrl is enough to mark that photos exist.
				for (PiaoXin piaoxin : page.items) {
					if (piaoxin.imageUrl != null
							&& !piaoxin.imageUrl.equals("")) {
						blHasPhoto = true;
					}
				}
			}
			break;
		default:
			return;
		}
		// Reached only through break, for getUserInfo and getRelatedPiao.
		myUserInfo = GlobalField.myUserInfo;
		tvLevel.setText(myUserInfo.userInfoSimple.userLevel + "级");
		progressBar.setProgress(myUserInfo.upgradeProgress);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back asks whether to exit the app instead of finishing this screen, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainService.getInstance().promptExitApp(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Sends the captured file to the system crop action with the same 1:1, 96 by 96 settings; the
	 * bitmap comes back as PHOTO_RESULT in "data".
	 */
	private void startPhotoZoom(Uri uri) {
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
			new AlertDialog.Builder(UI_SelfCenter.this).setTitle(R.string.error)
					.setMessage(R.string.notFound)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	/**
	 * The camera path runs in two steps: PICK_CAMERA_PHOTO writes tmp.jpg, then startPhotoZoom
	 * crops it and returns as PHOTO_RESULT. The gallery path crops in one step. Both end in the
	 * same upload, so all four request codes must stay distinct.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped for every request code.
		if (resultCode != RESULT_OK)
			return;

		Bundle extras;

		if (requestCode == PHOTO_PICKED_WITH_DATA) {
			mPhoto = null;
			extras = data.getExtras();
			if (extras != null) {
				mPhoto = (Bitmap) extras.getParcelable("data");
			}

			// mPhoto is cleared first, so a result without "data" extras uploads nothing.
			if (mPhoto != null) {
				dialogUtil.showProgressDialog();
				// The upload runs off the main thread; the progress dialog stays open until the
				// handler or a modifyMyUserInfo callback closes it.
				ExecutorCenter.execute(new UploadUserHeadTask(myUserInfo,
						mPhoto));
			}
		}
		if (resultCode == RESULT_OK && requestCode == PICK_CAMERA_PHOTO) {
			// Rebuilds the path the camera wrote to, so the crop step reads the same file.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/tmp.jpg");
			startPhotoZoom(Uri.fromFile(temp));
		}
		if (resultCode == RESULT_OK && requestCode == PHOTO_RESULT) {
			// Same handling as the gallery branch, because both crops return the bitmap in the
			// "data" extra.
			mPhoto = null;
			extras = data.getExtras();
			if (extras != null) {
				mPhoto = (Bitmap) extras.getParcelable("data");
			}

			if (mPhoto != null) {
				dialogUtil.showProgressDialog();
				ExecutorCenter.execute(new UploadUserHeadTask(myUserInfo,
						mPhoto));
			}
		}
		if (resultCode == RESULT_OK && requestCode == PICK_CAMERA_PHOTO_TO_RELEASE) {
			// Opens the publish screen by action string and passes it the photo path under
			// "imageFilePath".
			Intent i = new Intent("com.torriren.publish");
			if (imageFilePath == null)
				imageFilePath = new File(Environment.getExternalStorageDirectory(), "tmp.jpg").getAbsolutePath();
			i.putExtra("imageFilePath", imageFilePath);
			startActivity(i);
		}

	}

	/**
	 * 多线程上传用户头像
	 */
	class UploadUserHeadTask implements Runnable {
		/**
		 * run changes this UserInfo's avatar URL in place, and the same object is sent to
		 * modifyMyUserInfo.
		 */
		UserInfo mUserInfo;
		Bitmap mPhoto;

		public UploadUserHeadTask(UserInfo userInfo, Bitmap photo) {
			this.mUserInfo = userInfo;
			this.mPhoto = photo;

		}

		/**
		 * On upload failure it sends what 0; on success it sets the new avatar URL and sends what
		 * 1 with the user attached.
		 */
		public void run() {
			if (!Utils.uploadImage(mUserInfo.uid, UploadFileType.TYPE_USER_HEAD, mPhoto)) {
				uploadUserHeadHandler.sendEmptyMessage(0);
			} else {
				// The folder is the integer quotient of uid by 10000: uid 1234567 gives
				// base/avatar/123/1234567.jpg.
				mUserInfo.userInfoSimple.setAvatarURL(GlobalField.imageDownloadBaseURL + "/"
						+ "avatar/" + mUserInfo.uid
						/ 10000L + "/" + mUserInfo.uid + ".jpg");
				// The handler is created in a field initializer of the activity, so its messages
				// are handled on the thread that built the activity.
				Message message = new Message();
				message.what = 1;
				message.obj = mUserInfo;
				uploadUserHeadHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = null;

		switch (v.getId()) {
		// For each photo slot, the detail screen opens only if the page has an item at that index,
		// and the tip dialog opens while no photo is known; both can happen on the same tap.
		case R.id.home_photo1:
			if (page != null && page.items != null && page.items.length > 0) {
				i = new Intent();
				i.setClass(this, UI_PiaomsgDetail.class);
				Bundle b = new Bundle();
				b.putSerializable("currentPiaoxin", page.items[0]);
				i.putExtras(b);
				startActivity(i);
			}
			if (!blHasPhoto) {
				dialogUtil.showDialog();
			}
			break;
		case R.id.home_photo2:
			if (page != null && page.items != null && page.items.length > 1) {
				i = new Intent();
				i.setClass(this, UI_PiaomsgDetail.class);
				Bundle b = new Bundle();
				b.putSerializable("currentPiaoxin", page.items[1]);
				i.putExtras(b);
				startActivity(i);
			}
			if (!blHasPhoto) {
				dialogUtil.showDialog();
			}
			break;
		case R.id.home_photo3:
			if (page != null && page.items != null && page.items.length > 2) {
				i = new Intent();
				i.setClass(this, UI_PiaomsgDetail.class);
				Bundle b = new Bundle();
				b.putSerializable("currentPiaoxin", page.items[2]);
				i.putExtras(b);
				startActivity(i);
			}
			if (!blHasPhoto) {
				dialogUtil.showDialog();
			}
			break;
		case R.id.home_piaoxin:// 我的飘信
			i = new Intent(this, MyPiaoXinActivity.class);
			startActivity(i);
			break;
		case R.id.home_visit:// 来访者
			i = new Intent(this, UI_MyVisitors.class);
			startActivity(i);
			break;
		case R.id.home_follow:// 我的明星
			i = new Intent(this, UI_MyStarList.class);
			startActivity(i);
			break;
		case R.id.home_share:// 设置
			i = new Intent(this, UI_PersonalSetting.class);
			startActivity(i);
			break;
		case R.id.home_fans:// 我的粉丝
			i = new Intent(this, UI_MyFansList.class);
			startActivity(i);
			break;
		case R.id.home_im:// IM
			i = new Intent(this, ChatFriendActivity.class);
			startActivity(i);
			break;
		// Opens the camera or gallery chooser built in initView.
		case R.id.iv_user_head:// 选择头像
			dialogPicChoices.show();

			break;
		case R.id.btn_edit:// 编辑用户信息
			i = new Intent(this, UI_DetailInfoEdit.class);
			startActivity(i);
			break;
		case R.id.btn_exit:
			MainService.getInstance().promptExitApp(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改头像的时候，先上传图片， 返回URL之后，再调用修改头像的接口。
	 */
	private Handler uploadUserHeadHandler = new Handler() {
		// Runs on the handler's thread. What 0 closes the progress dialog and reports the failed
		// upload; what 1 starts modifyMyUserInfo and leaves the dialog open for onRefresh or
		// onException to close.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 上传图片失败
			case 0:
				dialogUtil.closeProgressDialog();
				Toast.makeText(PiaoaoApplication.globalContext,
						R.string.modify_detail_info_fail_upload_head_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 获取上传成功后的图片的URL, 并调用修改头像的接口
				UserInfo user = (UserInfo) msg.obj;
				// Each avatar change uses a new client built for the same endpoint.
				HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.modifyMyUserInfo(user,
						UI_SelfCenter.this, httpClient);
				break;
			default:
				break;
			}
		}
	};
}
