/*
 * Builds the compose-and-publish screen for a post (PiaoXin) that can carry text with inline
 * emoji, one photo, one voice clip, a circle, a place name and a microblog-sync flag. onCreate
 * creates the Recorder, then initView wires the views, dialogs and handlers, and initData loads
 * the position, any photo passed in and the circle choices. Publishing runs precheck, then
 * publishMelriRel, which turns emoji into text codes and either posts at once or first uploads
 * attachments on a worker via UpLoadAttachmentTask, whose outcome comes back through
 * uploadAttachmentHandler. Server replies arrive through the IFActivityCallback methods onRefresh
 * and onException, keyed by invocation id. The fields tmpBitmap, mRecorder, piao, stringReply and
 * locationStr are shared state across these paths and threads.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriren.util.UploadFileType;
import com.mobclick.android.MobclickAgent;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.ui.adapter.GridFaceItemAdapter;
import com.torriren.ui.customview.MyProgress;
import com.torriren.ui.customview.OnScreenHint;
import com.torriren.ui.customview.RecordButton;
import com.torriren.ui.customview.RepeatListener;
import com.torriren.ui.customview.VUMeter;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.ExecutorCenter;
import com.torriren.util.GpsUtil;
import com.torriren.util.Recorder;
import com.torriren.util.Recorder.OnStateChangedListener;
import com.torriren.util.ThumbnailUtils;
import com.torriren.util.Utils;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.result.PostPiaoXinResult;
import com.melrirel.common.sns.OAuthReqInfo;
import com.melrirel.common.user.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONRpcException;

/**
 * The activity is its own listener for several sources: network replies (IFActivityCallback),
 * button clicks, taps in the emoji grid, hold events from the record button (RepeatListener) and
 * recorder errors and state changes (OnStateChangedListener).
 */
public class UI_PublishPiao extends MelriRelActivity implements
		IFActivityCallback, OnClickListener, OnItemClickListener,
		RepeatListener, OnStateChangedListener {

	/**
	 * Used as the event name passed to MobclickAgent.onEvent each time onCreate runs.
	 */
	private static final String VIEW_TAG = "发布信息";

	/**
	 * Request codes for startActivityForResult. The map picker (21) and the web authorization page
	 * (24) use literal codes instead of constants, so any new code must avoid 1, 2, 21 and 24.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1;// 相册中获取照片
	private static final int PICK_CAMERA_PHOTO = 2;// 拍照获取照片

	/**
	 * Upper bounds that astrictBitmap shrinks the attached photo to, keeping its aspect ratio.
	 */
	private static final int MAX_PHOTO_WIDTH = 600;
	private static final int MAX_PHOTO_HEIGHT = 800;

	/**
	 * Coordinates in millionths of a degree, since pointToPositionTask divides them by 1e6. They
	 * come from the intent extras or the application position, and the map picker result (request
	 * 21) replaces them.
	 */
	private Point myPosition = new Point();
	/**
	 * Written on a worker thread by pointToPositionTask and read on the UI thread by looperHandler
	 * and publishMelriRel; an empty or null value means no place name is known.
	 */
	private String locationStr = "";
	/**
	 * The attached photo; null means no photo. It is recycled when replaced, deleted or on
	 * destroy, and whether it is null decides if publishMelriRel goes through
	 * UpLoadAttachmentTask.
	 */
	private Bitmap tmpBitmap;

	private EditText etContent;
	private LinearLayout layoutCircle;
	private TextView tvCircle;
	private TextView tvNumLimit;
	private TextView positionDescription;

	private ImageView btnBack;
	private ImageView btnHome;
	private ImageView btnPiaotu;
	private ImageView btnFace;
	private ImageView btnCircle;
	private ImageView btnVoice;
	private ImageView btnPublish;
	private ImageView btnDeleteVoice;

	private ImageView btnDeletePic;
	private RelativeLayout btnPiaotuAlert;
	private ImageView mIvThumb;

	private RelativeLayout layoutVoice;
	private RecordButton btnRecord;
	private MyProgress progress;
	/**
	 * Level meter, shown only while recording.
	 */
	VUMeter vm;

	private InputMethodManager inputMethodManager;
	/**
	 * Path of the photo to decode. The camera option sets it before launching, and
	 * onSaveInstanceState keeps it, so a camera result can still be decoded if the activity is
	 * rebuilt in between.
	 */
	private String imageFilePath = "";
	/**
	 * Minimum user level, compared with the user's level before the gallery is opened. initData
	 * reads it twice, and the value read from the "PermitedLevel" preferences (default 4) wins.
	 */
	private int permitedLevel = -1;// 允许发言的级别
	private String strEmail;
	private String strPasswd;
	/**
	 * The post being assembled; publishMelriRel fills it in and UpLoadAttachmentTask may append
	 * the image tag and audio URL before it is sent.
	 */
	private PiaoXin piao;
	/**
	 * Chosen circle; the empty string means none, and publishMelriRel converts that to null on the
	 * post.
	 */
	private String defaultCircleName;
	/**
	 * Plain-text content produced by formatContent, with emoji replaced by their text codes.
	 */
	private String stringReply = "";
	private boolean isFromWidget = false;
	private DialogUtil dialogUtil;
	private Animation leftInAnimation, leftOutAnimation;
	private GridFaceItemAdapter mAdapter;
	private GridView mGridView;
	private Dialog dialogCircleChoices;
	private Dialog dialogPicChoices;
	/**
	 * Token from the getOAuthReqInfo reply, sent back with getPiaoaoSnsTokens from the sync-choice
	 * dialog.
	 */
	private String piaoaoToken;
	/**
	 * Circle IDs offered in the chooser. The circle passed in by the intent, if any, is first, and
	 * later entries skip IDs already present.
	 */
	private ArrayList<String> mCircleChoice;
	private AlertDialog weiboRecommendDialog;
	/**
	 * Copied onto the post with setHasSnsShare just before each postPiaoXin call.
	 */
	private boolean blWeiboSync = false;
	private TextView btnWeiboSync;
	/**
	 * Countdown created fresh by CountTask.run for the final seconds of a recording.
	 */
	MyCount mc;
	Recorder mRecorder;
	MediaPlayer mediaPlayer;
	/**
	 * On-screen hint showing the remaining recording seconds; each tick cancels the previous one
	 * before showing a new one.
	 */
	private OnScreenHint toast;
	/**
	 * Set by handler message 1 after a recorder SD card error; onRelease consumes it and resets it
	 * to false.
	 */
	boolean blError = false;
	private PlayMusicTask playMusicTask;

	/**
	 * Handles two message codes: 0 drives the endless character-counter refresh loop, and 1 resets
	 * the recording UI after a storage error.
	 */
	Handler handler;
	
	/**
	 * The Recorder is created before setContentView and initView because initView hands it to the
	 * level meter. initView must also run before initData, which writes into the views it looks
	 * up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// 更改软件盘的模式
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mRecorder = new Recorder();
		mRecorder.setOnStateChangedListener(this);
		
		setContentView(R.layout.publish_piao);

		initView();
		initData();

		// A nonzero "pushTag" extra means the screen was opened from a push notification, so that
		// notification is removed.
		int needCancelNotification = getIntent()
				.getIntExtra("pushTag", 0);
		if (needCancelNotification != 0) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(GlobalField.PUSH_NOTI_CODE);
		}

		// The global report list is created on first use; a "clickHandle" extra is queued on it
		// for reporting.
		if (GlobalField.toReportStrs == null) {
			GlobalField.toReportStrs = new ArrayList<String>();
		}
		String toReport = getIntent().getStringExtra("clickHandle");
		if (toReport != null) {
			GlobalField.toReportStrs.add(toReport);
		}

		MobclickAgent.onEvent(this, VIEW_TAG);
	
		// Restored after initData, so a saved path overrides any path taken from the intent
		// extras.
		if (savedInstanceState != null)
			imageFilePath = savedInstanceState.getString("imageFilePath");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageFilePath", imageFilePath);
	}

	/**
	 * Re-skins the screen from the given Resources. It dereferences fields set in initView, so it
	 * must not run before initView.
	 */
	@Override
	protected void refreshUI(Resources resource) {
		findViewById(R.id.layout_title).setBackgroundDrawable(
				resource.getDrawable(R.drawable.global_bg));
		findViewById(R.id.layout_main).setBackgroundDrawable(
				resource.getDrawable(R.drawable.home_background));

		btnBack.setImageDrawable(resource.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resource.getDrawable(R.drawable.btn_home_selector));
		((TextView) findViewById(R.id.tv_title)).setTextColor(resource
				.getColor(R.color.title_color));

		layoutVoice.setBackgroundDrawable(resource.getDrawable(R.drawable.item_bg));
		layoutCircle.setBackgroundDrawable(resource.getDrawable(R.drawable.item_bg));
		btnPiaotuAlert.setBackgroundDrawable(resource.getDrawable(R.drawable.item_bg));
		((ImageView) findViewById(R.id.iv_voice)).setImageDrawable(resource
				.getDrawable(R.drawable.publish_voice_tag));
		tvCircle.setCompoundDrawablesWithIntrinsicBounds(resource
				.getDrawable(R.drawable.publish_circle_tag), null, null, null);
		tvCircle.setTextColor(resource.getColor(R.color.white));

		((TextView) findViewById(R.id.tv_piaotu_alert))
				.setCompoundDrawablesWithIntrinsicBounds(resource
						.getDrawable(R.drawable.publish_circle_tag), null, null,
						null);
		((TextView) findViewById(R.id.tv_piaotu_alert)).setTextColor(resource
				.getColor(R.color.white));

		findViewById(R.id.layout_operation_panel).setBackgroundDrawable(
				resource.getDrawable(R.drawable.publish_operation_panel_bg));

		btnWeiboSync.setTextColor(resource
				.getColor(R.color.piaomsg_detail_bottom_text_color));

		btnVoice.setImageDrawable(resource.getDrawable(R.drawable.btn_voice_selector));
		btnPiaotu.setImageDrawable(resource.getDrawable(R.drawable.btn_piaotu_selector));
		btnFace.setImageDrawable(resource.getDrawable(R.drawable.btn_face_selector));
		btnCircle.setImageDrawable(resource.getDrawable(R.drawable.btn_belong_circle_selector));
		btnPublish.setImageDrawable(resource.getDrawable(R.drawable.btn_publish_selector));
	}

	/**
	 * Tears down in this order: playback, the pending countdown, every message and runnable on
	 * handler (which ends the counter loop), the recorder and finally the photo bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// stopPlay calls release without a null check, so it is only called when a player exists.
		if (mediaPlayer != null) {
			stopPlay();
		}
		countTask.cancel();
		// Passing null removes all callbacks and messages, including the self-reposting counter
		// runnable and a pending countTask.
		handler.removeCallbacksAndMessages(null);
		mRecorder.stop();

		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
			tmpBitmap.recycle();
			tmpBitmap = null;
			System.gc();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// HIDE_NOT_ALWAYS is passed as the hide flag when toggling the soft keyboard on each
		// resume.
		inputMethodManager
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 从上个页面获得传递过来的数据，并进行初始化
	 */
	private void initData() {

		// Slide-in animation used when the emoji grid is shown; the slide-out animation is loaded
		// but only the slide-in is started in the code shown.
		leftInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in_lq);
		leftOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out_lq);

		// The emoji grid uses the application context, and taps on it go to onItemClick.
		mAdapter = new GridFaceItemAdapter(PiaoaoApplication.globalContext);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		piao = new PiaoXin();
		permitedLevel = PiaoaoPreferenceManager.getInstance().getPermitLevel();
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		inputMethodManager = (InputMethodManager) getSystemService("input_method");

		// Both coordinates must be present in the extras to be used; otherwise the application's
		// current position is copied field by field.
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("latitudeE6")
				&& b.containsKey("longitudeE6")) {
			myPosition.latitudeE6 = b.getInt("latitudeE6");
			myPosition.longitudeE6 = b.getInt("longitudeE6");
		} else {
			myPosition.latitudeE6 = PiaoaoApplication.myPosition.latitudeE6;
			myPosition.longitudeE6 = PiaoaoApplication.myPosition.longitudeE6;
		}

		if (myPosition == null) {
			myPosition = PiaoaoApplication.getInstance().getPosition();
		}

		// Reverse geocoding starts only after the coordinates are settled, because the worker
		// reads myPosition.
		asyncGetLocation();

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			imageFilePath = intent.getExtras().getString("imageFilePath");
			if (imageFilePath != null) {
				// Two-pass decode: the first pass reads only the bounds, then a sample size is
				// computed with a pixel limit of 800 * 600 = 480000 before the real decode.
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageFilePath, opt);
				opt.inSampleSize = ThumbnailUtils.computeSampleSize(opt, -1,
						800 * 600);
				opt.inJustDecodeBounds = false;

				// decodeFile returns null for an unreadable or non-image file; the toast reports
				// it and the thumbnail views are hidden below.
				tmpBitmap = BitmapFactory.decodeFile(imageFilePath, opt);
				if (tmpBitmap == null) {
					Toast.makeText(this, R.string.decode_pic_fail,
							Toast.LENGTH_SHORT).show();
					// The rest of the setup still runs, and the thumbnail views are hidden below.
				}
			}
		}

		// Overrides the level read from PiaoaoPreferenceManager a few lines above; 4 is used when
		// no "Level" is stored.
		SharedPreferences spf = getSharedPreferences("PermitedLevel",
				MODE_PRIVATE);
		permitedLevel = spf.getInt("Level", 4);
		// The preview view gets the decoded bitmap before astrictBitmap runs, so the preview can
		// keep the full decoded image while tmpBitmap is replaced by the shrunk copy.
		if (tmpBitmap != null) {
			mIvThumb.setImageBitmap(tmpBitmap);

			btnPiaotuAlert.setVisibility(View.VISIBLE);
			btnDeletePic.setVisibility(View.VISIBLE);
			astrictBitmap();
		} else {
			btnPiaotuAlert.setVisibility(View.GONE);
			btnDeletePic.setVisibility(View.GONE);
		}

		// parseBoolean yields true only for the text "true", ignoring case; any other data URI
		// gives false.
		if (getIntent().getData() != null) {
			isFromWidget = Boolean.parseBoolean(getIntent().getData()
					.toString());
		}

		initCircleChoice();
	}

	/**
	 * Rebuilds the circle list from scratch each time, including after a login reply in onRefresh.
	 */
	private void initCircleChoice() {
		mCircleChoice = new ArrayList<String>();
		defaultCircleName = "";
		// A missing "CircleName" extra falls back to the empty string so the equals check below
		// cannot hit null.
		if (getIntent().getExtras() != null) {
			defaultCircleName = getIntent().getExtras().getString("CircleName");

			if (defaultCircleName != null) {
				mCircleChoice.clear();
				mCircleChoice.add(defaultCircleName);
			} else {
				defaultCircleName = "";
			}
		}

		if (!defaultCircleName.equals("")) {
			layoutCircle.setVisibility(View.VISIBLE);
			tvCircle.setText(getResources().getString(R.string.belong_circle,
					defaultCircleName));
		} else {
			layoutCircle.setVisibility(View.GONE);
		}

		// Initial counter text; the handler loop started in initView replaces it with the
		// remaining count.
		tvNumLimit.setText("0/999");

		// 读取已加入的圈子列表，没有时再从服务器获取
		List<PiaoCircle> list = PiaoaoApplication.getInstance().ds
				.getPiaoCircleList(1);
		// A null cached list is treated as empty, which triggers the server request below.
		int size = 0;
		if (list != null) {
			size = list.size();
		}
		for (int i = 0; i < size; ++i) {
			// Entries are compared by CID, so the default circle is not listed twice when it is
			// also among the joined circles.
			if (!mCircleChoice.contains(list.get(i).getCID())) {
				mCircleChoice.add(list.get(i).getCID());
			}
		}

		// With cached circles the chooser is built now. Otherwise it is built in onRefresh when
		// getRelatedCircles returns, and until then btn_circle shows a "no circle information"
		// toast.
		if (size != 0) {
			initCircleChoicesDialog();
		} else {
			final HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication
					.getInstance()
					.ls
					.getRelatedCircles(1, null, 0, 30,
							this, httpClient);
		}
	}

	/**
	 * The item labels are copied from mCircleChoice at build time, so list changes need a rebuild.
	 * The chosen index maps straight back into mCircleChoice because both have the same order.
	 */
	private void initCircleChoicesDialog() {
		String[] items = new String[mCircleChoice.size()];
		mCircleChoice.toArray(items);
		dialogCircleChoices = new AlertDialog.Builder(this).setTitle(
				R.string.choose_a_circle).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						defaultCircleName = mCircleChoice.get(which);
						layoutCircle.setVisibility(View.VISIBLE);
						tvCircle.setText(getResources().getString(
								R.string.belong_circle, defaultCircleName));
					}
				}).create();
	}

	/**
	 * Resolves a content URI to a file path by reading the MediaStore DATA column. It returns ""
	 * when the query gives no cursor or no row; decoding that then fails and the caller reports a
	 * decode error.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String toRet = cursor.getString(column_index);
			cursor.close();
			return toRet;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return "";
		}
	}

	/**
	 * 将图片等比缩小到不超过最大宽高
	 */
	public void astrictBitmap() {
		// Precondition: tmpBitmap is not null. Each branch keeps the aspect ratio by scaling both
		// sides with one factor, and `*=` on an int truncates the float product.
		int w = tmpBitmap.getWidth();
		int h = tmpBitmap.getHeight();

		// Both sides too large: the smaller factor wins. For 1000x900, sw = 0.6 and sh ≈ 0.889, so
		// s = 0.6 and the result is 600x540.
		if (w > MAX_PHOTO_WIDTH && h > MAX_PHOTO_HEIGHT) {
			float sw = (float) MAX_PHOTO_WIDTH / w;
			float sh = (float) MAX_PHOTO_HEIGHT / h;
			float s = Math.min(sw, sh);

			w *= s;
			h *= s;

			tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, w, h);
		} else if (w > MAX_PHOTO_WIDTH) {
			// Only the width is too large: for 1200x700, s = 0.5 gives 600x350.
			float s = (float) MAX_PHOTO_WIDTH / w;

			w *= s;
			h *= s;

			tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, w, h);
		} else if (h > MAX_PHOTO_HEIGHT) {
			// Only the height is too large: for 500x1000, s = 0.8 gives 400x800. Images within
			// both bounds are left unchanged.
			float s = (float) MAX_PHOTO_HEIGHT / h;

			w *= s;
			h *= s;

			tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, w, h);
		}
	}

	/**
	 * Scales tmpBitmap by one factor on both axes, then writes it as a quality-100 JPEG to tmp.jpg
	 * on external storage, the same file the camera option targets. imageFilePath changes only if
	 * the write succeeds.
	 */
	public void scaleBitmap(float scaleWidth) {
		try {
			Matrix m = new Matrix();
			m.postScale(scaleWidth, scaleWidth);
			// createBitmap with the matrix and filtering makes a new scaled bitmap; the field is
			// switched to it.
			tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0,
					tmpBitmap.getWidth(), tmpBitmap.getHeight(), m, true);
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/tmp.jpg");
			FileOutputStream fos = new FileOutputStream(f);
			try {
				tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				imageFilePath = f.getAbsolutePath();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			// Any failure, in scaling or file I/O, ends in the same decode-failure toast.
			Toast.makeText(this, R.string.decode_pic_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * When the user's level is below permitedLevel, shows a notice whose OK button closes the
	 * activity.
	 */
	private void checkPermitLevel() {
		if (permitedLevel > GlobalField.myUserInfo.userInfoSimple.userLevel) {
			new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle(
					R.string.warmly_notify).setMessage(
					getResources().getString(R.string.level_limit,
							permitedLevel)).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UI_PublishPiao.this.finish();
						}
					}).create().show();
		}
	}

	/**
	 * Runs the reverse geocoding off the UI thread on the shared executor.
	 */
	private void asyncGetLocation() {
		ExecutorCenter.execute(pointToPositionTask);
	}

	/**
	 * Converts the E6 coordinates to degrees, so 39904200 becomes 39.9042, and passes GpsUtil the
	 * lookup URL plus both values as strings. The result is posted back through looperHandler
	 * because views may only be touched on the UI thread.
	 */
	Runnable pointToPositionTask = new Runnable() {

		@Override
		public void run() {

			locationStr = GpsUtil
					.gpsToLocation(new String[] {
							AsyncTaskFactory.getGpsToLocationURL(
									myPosition.latitudeE6 / 1e6,
									myPosition.longitudeE6 / 1e6),
							myPosition.latitudeE6 / 1e6 + "",
							myPosition.longitudeE6 / 1e6 + "" });
			
			// The message code is ignored; the handler reads locationStr directly.
			looperHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Created during construction on the UI thread, so its messages run on the main looper.
	 */
	private Handler looperHandler  = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// A failed or empty lookup leaves the previous place text in place rather than
			// blanking it.
			if (locationStr != null && ! locationStr.equals("")) {
				positionDescription.setText(locationStr);
			}
			super.handleMessage(msg);
		}
		
	};

	/**
	 * 定义页面上相关控件及点击行为
	 */
	private void initView() {

		// The sync-choice dialog is built first; it is shown only after authorization succeeds
		// (request 24).
		createWeiboDialog();

		btnWeiboSync = (TextView) findViewById(R.id.btn_weibo_sync);
		layoutVoice = (RelativeLayout) findViewById(R.id.layout_voice);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnHome = (ImageView) findViewById(R.id.btn_home);

		btnPiaotu = (ImageView) findViewById(R.id.btn_piaotu);
		btnFace = (ImageView) findViewById(R.id.btn_face);
		btnCircle = (ImageView) findViewById(R.id.btn_circle);
		btnVoice = (ImageView) findViewById(R.id.btn_voice);

		etContent = (EditText) findViewById(R.id.et_input);
		tvCircle = (TextView) findViewById(R.id.tv_circle_name);
		layoutCircle = (LinearLayout) findViewById(R.id.layout_circle);
		btnPiaotuAlert = (RelativeLayout) findViewById(R.id.layout_piaotu);
		mGridView = (GridView) findViewById(R.id.grid_face);

		tvNumLimit = (TextView) findViewById(R.id.tv_word_limit);
		positionDescription = (TextView) findViewById(R.id.tv_location_dis);
		btnPublish = (ImageView) findViewById(R.id.btn_publish);

		// The thumbnail view is not in the layout; it is built here and handed to
		// dialogUtil.createDialog as the preview dialog's content.
		mIvThumb = new ImageView(this);
		btnDeletePic = (ImageView) findViewById(R.id.btn_delete_pic);
		btnRecord = (RecordButton) findViewById(R.id.btn_record);
		btnDeleteVoice = (ImageView) findViewById(R.id.btn_delete_voice);
		btnDeleteVoice.setOnClickListener(this);
		progress = (MyProgress) findViewById(R.id.progress);
		progress.setSecondText("点击播放");
		// Tapping the progress bar toggles playback of the recorded sample. The progress dialog
		// stays up until the player is prepared or fails.
		progress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					stopPlay();
				} else {
					dialogUtil.showProgressDialog();
					playMusic(mRecorder.sampleFile().getAbsolutePath());
					progress.setSecondTextColor(Color.rgb(38, 127, 157));
					progress.setSecondText("播放中，点击停止");
				}
			}
		});
		// The meter is given the same Recorder that startRecord and stopRecord drive.
		vm = (VUMeter) findViewById(R.id.vumeter);
		vm.setRecorder(mRecorder);
		vm.setPiaoVoice();
		
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnPiaotu.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnCircle.setOnClickListener(this);
		btnPiaotuAlert.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		btnDeletePic.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		btnRecord.setFocusableInTouchMode(true);
		// Hold events from the record button arrive at onPress, onRepeat and onRelease.
		btnRecord.setRepeatListener(this, 500);
		btnWeiboSync.setOnClickListener(this);
		

		// The progress dialog and the photo preview dialog are created once here and reused across
		// publishes.
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		dialogUtil.createDialog(this, mIvThumb);

		// Photo source chooser: index 0 is the camera and index 1 is the gallery, matching the
		// order of R.array.pic_choices.
		dialogPicChoices = new AlertDialog.Builder(this).setTitle(
				R.string.setting).setItems(R.array.pic_choices,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Both options require mounted external storage; otherwise a
							// storage-check toast is shown and nothing launches.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定调用相机拍照后照片的储存路径
								File tmpFile = new File(Environment
										.getExternalStorageDirectory(),
										"tmp.jpg");
								// The camera returns no data, so the target path is stored here
								// and later decoded by onActivityResult for PICK_CAMERA_PHOTO.
								imageFilePath = tmpFile.getAbsolutePath();
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(tmpFile));
								startActivityForResult(intent,PICK_CAMERA_PHOTO);
							} else {
								Toast.makeText(
										PiaoaoApplication.globalContext,
										getResources().getString(
												R.string.check_sdcard),
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// Only the gallery option is gated by permitedLevel in this
								// chooser.
								if (permitedLevel > GlobalField.myUserInfo.userInfoSimple.userLevel) {
									Toast
											.makeText(
													PiaoaoApplication.globalContext,
													getResources()
															.getString(
																	R.string.level_limit,
																	permitedLevel),
													Toast.LENGTH_SHORT).show();
									return;
								}
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT, null);
								intent.setType("image/*");
								startActivityForResult(intent,
										PHOTO_PICKED_WITH_DATA);
							} else {
								Toast.makeText(
										PiaoaoApplication.globalContext,
										getResources().getString(
												R.string.check_sdcard),
										Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							break;
						}
					}
				}).create();
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				if(msg.what == 0){
					
					// Each message 0 posts a runnable after 1 ms that refreshes the counter and
					// sends message 0 again, so the loop keeps running until onDestroy clears the
					// handler.
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							// Shows the characters left out of 999; with 12 characters typed it
							// reads "987/999". An inserted emoji counts as one character, since
							// its image span sits on one placeholder character.
							tvNumLimit.setText(999
									- etContent.getText().length()
									+ "/" + (999));
							handler.sendEmptyMessage(0);
						}
						
					}, 1);
					
				}
				// Recorder storage failure: hides the meter, resets the button look, flags blError
				// for onRelease and drops a pending countdown start.
				if(msg.what == 1){
					Toast.makeText(PiaoaoApplication.globalContext, "初始化失败，请检测您的SD存储卡设备", Toast.LENGTH_SHORT).show();
					vm.setVisibility(View.GONE);
					vm.invalidate();
					blError = true;
					btnRecord.setBackgroundResource(R.drawable.voice_bg_up);
					btnRecord.setText(R.string.press_record);
					handler.removeCallbacks(countTask);
				}
				
			}
			
		};
		
		// Starts the counter loop.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Lets the user pick what to do on the bound microblog after authorization. The two boxes
	 * start checked to match the initial snsAction values, and both buttons request SNS tokens and
	 * show the progress dialog, which onRefresh or the exception handlers close.
	 */
	private void createWeiboDialog() {
		weiboRecommendDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_more).setTitle("您已成功登录飘信")
				.setMultiChoiceItems(R.array.weibo_recommend_items3,
						new boolean[] { true, true },
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton, boolean isChecked) {
								// Each box owns its own bit: item 0 gives 1 and item 1 gives 2. OK
								// sends their OR, so both checked gives 3, only the first gives 1
								// and none gives 0.
								if (whichButton == 0)
									snsAction[0] = isChecked ? 1 : 0;
								if (whichButton == 1)
									snsAction[1] = isChecked ? 2 : 0;
							}
						}).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialogUtil.showProgressDialog();
								GlobalField.clientEnv.setSnsAction(snsAction[0]
										| snsAction[1]);
								HttpClient httpClient = new HttpClient(
										GlobalField.END_POINT);
								PiaoaoApplication
										.getInstance()
										.ls
										.getPiaoaoSnsTokens(piaoaoToken,
												GlobalField.clientEnv,
												UI_PublishPiao.this, httpClient);
							}

						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel still requests the tokens, but with action 0.
								dialogUtil.showProgressDialog();
								GlobalField.clientEnv.setSnsAction(0);
								HttpClient httpClient = new HttpClient(
										GlobalField.END_POINT);
								PiaoaoApplication
										.getInstance()
										.ls
										.getPiaoaoSnsTokens(piaoaoToken,
												GlobalField.clientEnv,
												UI_PublishPiao.this, httpClient);
							}
						}).create();
	}

	/**
	 * Precondition: mediaPlayer is not null. Nulling it also ends the PlayMusicTask polling loop,
	 * and cancelling the task runs its onCancelled, which resets the progress bar.
	 */
	private void stopPlay() {
		mediaPlayer.release();
		mediaPlayer = null;
		if (playMusicTask != null) {
			playMusicTask.cancel(true);
			playMusicTask = null;
		}
		dialogUtil.closeProgressDialog();
	}

	/**
	 * Playback is asynchronous: prepareAsync returns at once, onPrepared starts playback and the
	 * progress task, and onCompletion releases everything.
	 */
	private void playMusic(String path) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			// Each setup failure releases the half-built player through stopPlay, which also
			// closes the progress dialog opened by the caller.
			mediaPlayer.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stopPlay();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopPlay();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			stopPlay();
			return;
		}
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				dialogUtil.closeProgressDialog();
				mediaPlayer.start();
				playMusicTask = new PlayMusicTask();
				playMusicTask.execute();
			}
		});
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		mediaPlayer.prepareAsync();
	}

	/**
	 * Clears the recording flag, stops the recorder and stores its length as "00:SS". A length of
	 * 7 gives "00:07" and 15 gives "00:15".
	 */
	private void stopRecord() {
		blStartRecord = false;
		vm.setVisibility(View.GONE);
		mRecorder.stop();

		if (mRecorder.sampleLength() < 10) {
			piao.audioInfo = "00:0" + mRecorder.sampleLength();
		} else {
			piao.audioInfo = "00:" + mRecorder.sampleLength();
		}
	}

	private void startRecord() {
		// The arguments 3 and ".amr" are passed straight to Recorder.startRecording; this activity
		// also receives its error callbacks.
		mRecorder.startRecording(3, ".amr", this);
		vm.setVisibility(View.VISIBLE);
		vm.invalidate();
	}

	/**
	 * Transport and RPC failures share postException, which shows short toasts; server-side
	 * PiaoException errors are handled separately below with their error code.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		switch (invocation.id) {
		// A failed post re-enables the publish button and hides the progress dialog before the
		// error is shown.
		case InvocationIds.postPiaoXin:// 发表飘信
			postInvokePublish();
			ErrorHandler.show(getBaseContext().getString(
					R.string.failedToPublish), e.getCode());
			break;

		// On a failed circle request the chooser stays unbuilt, so btn_circle keeps showing the
		// "no circle information" toast.
		case InvocationIds.getRelatedCircles:// 获取相关圈子
			ErrorHandler.show(PiaoaoApplication.globalContext
					.getString(R.string.get_circle_info_fail), e.getCode());
			break;

		case InvocationIds.getOAuthReqInfo:
			dialogUtil.closeProgressDialog();
			break;

		case InvocationIds.getPiaoaoSnsTokens:
			dialogUtil.closeProgressDialog();
			break;
		}
	}

	/**
	 * Dispatches successful replies by invocation id; the cast of retval in each case relies on
	 * the id matching the request that produced it.
	 */
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		case InvocationIds.getRelatedCircles:// 获取相关圈子
			PiaoCirclePage userCircles = (PiaoCirclePage) retval;
			// Server circles are merged by CID without duplicates, and the chooser is rebuilt even
			// when the reply is empty.
			if (userCircles != null && userCircles.items.length > 0) {
				for (PiaoCircle circle : userCircles.items) {
					if (!mCircleChoice.contains(circle.CID)) {
						mCircleChoice.add(circle.CID);
					}
				}
			}
			initCircleChoicesDialog();
			break;

		case InvocationIds.postPiaoXin:// 发表飘信
			postInvokePublish();
			PostPiaoXinResult result = (PostPiaoXinResult) retval;
			// The server assigns the post ID; the activity then returns RESULT_OK and closes.
			piao.setPid(result.pid);
			Toast.makeText(getBaseContext(), result.explaination,
					Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			UI_PublishPiao.this.finish();
			break;

		// After a login the circle list is rebuilt from scratch.
		case InvocationIds.loginByEmail:
			initCircleChoice();
			break;

		case InvocationIds.getOAuthReqInfo:// 获取授权信息
			dialogUtil.closeProgressDialog();
			OAuthReqInfo info = (OAuthReqInfo) retval;
			// The token is kept for the later getPiaoaoSnsTokens call, and the authorization
			// page's answer comes back through request code 24.
			piaoaoToken = info.piaoaoToken;
			Intent intent = new Intent(UI_PublishPiao.this, WebActivity.class);
			intent.putExtra("url", info.authorizeUrl);
			intent.putExtra("flag", false);
			startActivityForResult(intent, 24);
			break;

		case InvocationIds.getPiaoaoSnsTokens:
			dialogUtil.closeProgressDialog();
			break;
		}
	}

	/**
	 * Same per-id cleanup as the PiaoException handler but with plain toasts. The two SNS ids fall
	 * through to the same dialog close.
	 */
	private void postException(LogicHttpTask invocation) {
		switch (invocation.id) {
		case InvocationIds.postPiaoXin:
			postInvokePublish();
			Toast.makeText(this,
					R.string.failedToPublish, Toast.LENGTH_SHORT).show();
			break;

		case InvocationIds.getRelatedCircles:
			Toast.makeText(this,
					R.string.get_circle_info_fail, Toast.LENGTH_SHORT).show();
			break;

		case InvocationIds.getOAuthReqInfo:
		case InvocationIds.getPiaoaoSnsTokens:
			dialogUtil.closeProgressDialog();
			break;
		}
	}

	/**
	 * 响应各个控件的点击行为
	 */
	@Override
	public void onClick(View v) {
		// The whole screen dispatches clicks by view ID.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		// CLEAR_TOP with SINGLE_TOP returns to an existing UI_TopFrame instance, closing the
		// screens above it, and passes the current tab index.
		case R.id.btn_home:
			Intent intent = new Intent(this, UI_TopFrame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;

		// Opens the map picker with the current coordinates; the chosen point comes back in
		// onActivityResult under code 21.
		case R.id.btn_location:
			Intent locationIntent = new Intent(this,
					MapInsertPointActivity.class);
			locationIntent.putExtra("latitudeE6", myPosition.latitudeE6);
			locationIntent.putExtra("longitudeE6", myPosition.longitudeE6);
			startActivityForResult(locationIntent, 21);
			break;

		// preInvokePublish inside publishMelriRel locks the button, so repeated taps cannot start
		// a second post until a reply or failure unlocks it.
		case R.id.btn_publish:
			if (precheck()) {
				publishMelriRel();
			}
			break;

		case R.id.btn_piaotu:
			dialogPicChoices.show();
			break;

		// After confirmation the recorded sample is deleted and the record button returns, so a
		// later publish carries no voice clip.
		case R.id.btn_delete_voice:
			new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle(
					R.string.warmly_notify).setMessage(
					R.string.sure_to_delete).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mRecorder.delete();
							btnDeleteVoice.setVisibility(View.GONE);
							btnRecord.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
			break;

		case R.id.layout_piaotu:
			dialogUtil.showDialog();
			break;

		// After confirmation the bitmap is recycled and nulled, so publishing no longer uploads a
		// photo.
		case R.id.btn_delete_pic:
			new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle(
					R.string.warmly_notify).setMessage(
					R.string.sure_to_delete).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							btnPiaotuAlert.setVisibility(View.GONE);
							btnDeletePic.setVisibility(View.GONE);
							if (!tmpBitmap.isRecycled()) {
								tmpBitmap.recycle();
							}
							tmpBitmap = null;
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
			break;

		// Unchecking needs no server call. Checking requires a stored UID for SNS slot 5; without
		// one, the user is offered to bind through getOAuthReqInfo, and success arrives in
		// onActivityResult code 24.
		case R.id.btn_weibo_sync:
			if (blWeiboSync) {
				btnWeiboSync.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.weibo_check_off, 0, 0);
				blWeiboSync = false;
			} else {
				if (!(PiaoaoPreferenceManager.getInstance().getSnsParams(
						5).getSnsUID().equals(""))) {
					btnWeiboSync.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.weibo_check_on, 0, 0);
					blWeiboSync = true;
				} else {
					new AlertDialog.Builder(this).setIcon(
							android.R.drawable.ic_dialog_alert).setTitle(
							R.string.warmly_notify).setMessage(
							"您还没有绑定新浪微博，前去绑定？").setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialogUtil.showProgressDialog();
									HttpClient httpClient = new HttpClient(
											GlobalField.END_POINT);
									PiaoaoApplication
											.getInstance()
											.ls
											.getOAuthReqInfo(
													GlobalField.sessionID,
													5,
													GlobalField.clientEnv,
													UI_PublishPiao.this,
													httpClient);
								}
							}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
				}
			}
			break;

		// Voice posts need user level 3 or higher; lower levels get a toast and the voice panel
		// stays hidden.
		case R.id.btn_voice:
			if (GlobalField.myUserInfo.userInfoSimple.userLevel < 3) {
				Toast.makeText(PiaoaoApplication.globalContext,
						"飘语音只对3级以上用户开放", Toast.LENGTH_SHORT).show();
				return;
			}
			layoutVoice.setVisibility(View.VISIBLE);
			// getCurrentFocus supplies the window token used to hide the keyboard while the panel
			// is shown.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		case R.id.btn_face:
			mGridView.setVisibility(View.VISIBLE);
			mGridView.startAnimation(leftInAnimation);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		// The chooser exists only once initCircleChoicesDialog has run, from the cache at start-up
		// or from the server reply.
		case R.id.btn_circle:
			if (dialogCircleChoices != null) {
				dialogCircleChoices.show();
			} else {
				Toast.makeText(PiaoaoApplication.globalContext, "没有相关的圈子信息",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 将输入框中的表情转化成文字
	 */
	private void formatContent() {
		// Html.toHtml writes each emoji span as an img tag whose src is the drawable ID inserted
		// by onItemClick; without any such tag the plain text is used directly.
		if (Html.toHtml(etContent.getText()).indexOf("<img src=\"") != -1) {
			stringReply = Html.toHtml(etContent.getText());
			stringReply = stringReply.replaceAll("<p>", "");
			stringReply = stringReply.replaceAll("</p>", "");
			// Each pass handles the first remaining tag. With src "123", start moves past the
			// prefix, end finds the closing quote and bracket, and "123" is parsed. replaceAll
			// then swaps every copy of that exact tag for the matching face code, so the loop ends
			// when no tags remain.
			while (stringReply.indexOf("<img src=\"") != -1) {
				int start = stringReply.indexOf("<img src=\"");
				int end = stringReply.indexOf("\">", start);
				start += "<img src=\"".length();
				int id = Integer.parseInt(stringReply.substring(start, end));
				// The drawable ID is mapped to its index in mThumbIds, and that same index selects
				// the text code in mFaceContents.
				int position = findPositionById(id);
				stringReply = stringReply.replaceAll("<img src=\"" + id
						+ "\">", GlobalField.mFaceContents[position]);
			}
			// Turns the remaining markup back into plain text, so entities such as &amp; become
			// their characters.
			stringReply = Html.fromHtml(stringReply).toString();
		} else {
			stringReply = etContent.getText().toString();
		}
	}

	/**
	 * Linear search over the emoji drawable IDs; returns -1 when the ID is not listed.
	 */
	private int findPositionById(int id) {
		int index = -1;
		int count = GlobalField.mThumbIds.length;
		for (int i = 0; i < count; i++) {
			if (id == GlobalField.mThumbIds[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Builds the post from the screen state and sends it. With a photo or voice clip present, the
	 * upload runs first and uploadAttachmentHandler sends the post only after it succeeds.
	 */
	private void publishMelriRel() {
		preInvokePublish();
		formatContent();
		piao.setParentPID(null);
		// An empty circle name becomes null so the post carries no circle.
		piao.setCircle(defaultCircleName);
		if (piao.getCircle() == null || piao.getCircle().length() == 0) {
			piao.setCircle(null);
		}

		// Author details come from the logged-in user. When no user info is loaded, the UID is
		// taken from preferences and the nickname is "Unknown".
		UserInfo myUserInfo = GlobalField.myUserInfo;
		if (myUserInfo != null) {
			piao.setAuthorUID(myUserInfo.getUid());
			if (myUserInfo.getUserInfoSimple() != null) {
				piao.setAuthorNickName(myUserInfo.getUserInfoSimple()
						.getNickName());
			} else {
				piao.setAuthorNickName("Unknown");
			}
		} else {

			piao.setAuthorUID(PiaoaoPreferenceManager.getInstance().getMyUid());
			piao.setAuthorNickName("Unknown");
		}
		piao.setContent(stringReply);
		piao.setPosition(myPosition);
		// The place text is attached only when the lookup produced a non-blank name; the locale is
		// set again below in every case.
		if (locationStr != null && locationStr.trim().length() > 0) {
			piao.setLocale(getResources().getConfiguration().locale.toString());
			piao.setPosText(locationStr);
		}

		piao.setLocale(getResources().getConfiguration().locale.toString());
		piao.setPositionType(0);

		// Recorder sampleLength over 0 means a clip exists, matching the test used inside
		// UpLoadAttachmentTask.
		if (tmpBitmap != null || mRecorder.sampleLength() > 0) {
			ExecutorCenter.execute(new UpLoadAttachmentTask());
		} else {
			HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			piao.setHasSnsShare(blWeiboSync);
			PiaoaoApplication.getInstance().ls.postPiaoXin(
					piao, true, this, httpClient);
		}
	}

	/**
	 * Paired with postInvokePublish, which every failure path calls; success closes the activity
	 * instead.
	 */
	private void preInvokePublish() {
		// 锁定"发表"按钮，防止二次点击
		btnPublish.setClickable(false);
		dialogUtil.showProgressDialog();
	}

	private void postInvokePublish() {
		btnPublish.setClickable(true);
		dialogUtil.closeProgressDialog();
	}

	// 检查输入的数据是否超过999，长度是否为零
	private boolean precheck() {
		// Limits are 1 to 999 characters after trimming. Emoji placeholders are not whitespace, so
		// an emoji-only post passes, while a photo-only post with no text is rejected.
		boolean rst = false;
		if (etContent.length() > 999) {
			Toast.makeText(this, R.string.content_too_long, Toast.LENGTH_SHORT)
					.show();
		} else if (etContent.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT)
					.show();
		} else {
			rst = true;
		}
		return rst;
	}

	/**
	 * Inserts the tapped emoji as an image span. The span's source is the drawable ID, which
	 * formatContent later reads back to find the emoji's text code.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mGridView.setVisibility(View.GONE);
		// Interprets the source string as a drawable resource ID and sizes it to its intrinsic
		// size; a non-numeric source yields no drawable.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				int id = -1;
				try {
					id = Integer.parseInt(source);
					drawable = getResources().getDrawable(id);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				} catch (NumberFormatException e) {
					drawable = null;
				}
				return drawable;
			}
		};

		int what = GlobalField.mThumbIds[position];
		String toRet = "<img src='" + what + "'/>";

		//往输入框中插入图片内容
		CharSequence str = Html.fromHtml(toRet, imgGetter, null);
		// A cursor inside the text inserts the emoji there. A cursor at the end, or -1 when there
		// is no selection, appends it instead.
		int cursorPosition = etContent.getSelectionStart();
		if (cursorPosition >= 0 && cursorPosition < etContent.length()) {
			etContent.getEditableText().insert(cursorPosition, str);
		} else {
			etContent.getEditableText().append(str);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Map picker result: new coordinates are stored and the place name is looked up again.
		if (requestCode == 21 && resultCode != RESULT_CANCELED &&
                data != null) {
			Bundle b = data.getExtras();
			if (b != null) {
				myPosition.latitudeE6 = b.getInt("latitudeE6");
				myPosition.longitudeE6 = b.getInt("longitudeE6");
				ExecutorCenter.execute(pointToPositionTask);
			}
		}

		if (requestCode == PHOTO_PICKED_WITH_DATA
				&& resultCode == RESULT_OK) {
			// Gallery result: the URI is resolved to a path, any previous photo is released, and
			// the new one is decoded, shrunk and previewed.
			Uri currImageURI = data.getData();
			imageFilePath = getRealPathFromURI(currImageURI);

			if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
				tmpBitmap.recycle();
				tmpBitmap = null;
				System.gc();
			}

			// decodeBitmap leaves tmpBitmap null on a failed or out-of-memory decode, which the
			// check below turns into hidden photo views and a toast.
			decodeBitmap();
			if (tmpBitmap == null) {
				btnPiaotuAlert.setVisibility(View.GONE);
				btnDeletePic.setVisibility(View.GONE);
				Toast.makeText(UI_PublishPiao.this, R.string.decode_pic_fail,
						Toast.LENGTH_SHORT).show();
				return;
			}

			btnPiaotuAlert.setVisibility(View.VISIBLE);
			btnDeletePic.setVisibility(View.VISIBLE);
			astrictBitmap();
			mIvThumb.setImageBitmap(tmpBitmap);
		}

		// Camera result: no data is returned, so decodeBitmap reads the path stored when the
		// camera was launched, or restored by onCreate.
		if (requestCode == PICK_CAMERA_PHOTO
				&& resultCode == RESULT_OK) {
			if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
				tmpBitmap.recycle();
				tmpBitmap = null;
			}
			System.gc();

			decodeBitmap();
			if (tmpBitmap == null) {
				btnPiaotuAlert.setVisibility(View.GONE);
				btnDeletePic.setVisibility(View.GONE);
				Toast.makeText(UI_PublishPiao.this, R.string.decode_pic_fail,
						Toast.LENGTH_SHORT).show();
				return;
			}

			btnPiaotuAlert.setVisibility(View.VISIBLE);
			btnDeletePic.setVisibility(View.VISIBLE);
			astrictBitmap();
			mIvThumb.setImageBitmap(tmpBitmap);
		}

		// Authorization page result: "-916" means the account is already bound. "200" checks the
		// sync box and opens the sync-choice dialog.
		if (resultCode == RESULT_OK && requestCode == 24) {
			String responseCode = data.getStringExtra("response");
			if ("-916".equals(responseCode)) {
				Toast.makeText(this, "绑定微博失败，此帐号已经绑定", Toast.LENGTH_SHORT)
						.show();
			} else if ("200".equals(responseCode)) {// 用户授权成功
				btnWeiboSync.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.weibo_check_on, 0, 0);
				blWeiboSync = true;
				weiboRecommendDialog.show();
			}
		}
	}

	/**
	 * Bit flags for the two sync choices, toggled by createWeiboDialog's check boxes and combined
	 * with OR when OK is pressed.
	 */
	int[] snsAction = { 1, 2 };

	/**
	 * Same two-pass, 480000-pixel-limited decode as initData, using imageFilePath. An
	 * OutOfMemoryError is caught so that tmpBitmap does not get a new bitmap and the caller's null
	 * check reports the failure.
	 */
	private void decodeBitmap() {
		// 对图片进行压缩
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, opt);
		opt.inSampleSize = ThumbnailUtils
				.computeSampleSize(opt, -1, 800 * 600);
		opt.inJustDecodeBounds = false;

		try {
			tmpBitmap = BitmapFactory.decodeFile(imageFilePath, opt);
		} catch (OutOfMemoryError e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean toRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open emoji grid and consumes the key; only a second press goes
			// to the default handling.
			if (mGridView.getVisibility() == View.VISIBLE) {
				mGridView.setVisibility(View.GONE);
				toRet = true;
			} else {
				toRet = super.onKeyDown(keyCode, event);
			}
		} else {
			toRet = super.onKeyDown(keyCode, event);
		}
		return toRet;
	}

	/**
	 * One reusable task: onRepeat posts it 20 seconds after recording starts, and it then runs a
	 * 10-second countdown, so recording stops on its own after about 30 seconds.
	 */
	private CountTask countTask = new CountTask();

	@Override
	public void onRepeat(View v, long duration, int repeatcount) {

		// Recording starts once the hold passes 500 ms; the flag stops later repeat callbacks from
		// restarting it.
		if (duration > 500 && !blStartRecord) {
			startRecord();
			handler.postDelayed(countTask, 20000);
			blStartRecord = !blStartRecord;
		}
	}

	/**
	 * True from the start of recording until stopRecord clears it. MyCount.onFinish sets it back
	 * to true so the release that follows takes the normal stop branch instead of the too-short
	 * branch.
	 */
	boolean blStartRecord = false;

	/**
	 * Three outcomes: a recording was in progress, so it is stopped and the playback controls
	 * appear; a storage error occurred, so the state is reset; or the button was let go before
	 * recording began, so a too-short toast is shown.
	 */
	@Override
	public void onRelease() {
		btnRecord.setBackgroundResource(R.drawable.voice_bg_up);
		btnRecord.setText(R.string.press_record);
		// After an automatic stop by the countdown, this branch calls stopRecord a second time,
		// which stops the recorder again and recomputes audioInfo.
		if (blStartRecord && !blError) {
			btnRecord.setVisibility(View.GONE);
			btnDeleteVoice.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			stopRecord();
			handler.removeCallbacks(countTask);
			countTask.cancel();
		} else if (blError) {
			blStartRecord = false;
			handler.removeCallbacks(countTask);
			blError = false;
		} else {
			Toast.makeText(PiaoaoApplication.globalContext, "您按住的时间太短啦",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStateChanged(int state) {
	}

	/**
	 * Only changes the button's look and label; recording itself waits for onRepeat.
	 */
	@Override
	public void onPress() {
		btnRecord.setBackgroundResource(R.drawable.voice_bg_press);
		btnRecord.setText(R.string.release_stop);
	}

	@Override
	public void onError(int error) {
		// 1: SD卡无法访问
		if (error == Recorder.SDCARD_ACCESS_ERROR) {
			// Reported errors are routed through handler message 1 so the UI reset runs on the UI
			// thread.
			handler.sendEmptyMessage(1);
		}
	}

	class CountTask implements Runnable {

		@Override
		public void run() {
			// A new CountDownTimer for 10000 ms with 1000 ms ticks is created on each run.
			mc = new MyCount(10000, 1000);// 构造CountDownTimer对象
			mc.start();// 开始计时
		}

		/**
		 * Stops the countdown and hides its hint; with no countdown created yet there is nothing
		 * to cancel.
		 */
		public void cancel() {
			if (mc != null) {
				mc.cancel();
				if (toast != null)
					toast.cancel();
			}
		}
	}

	/**
	 * 自定义CountDownTimer，用于显示可录制语音时间
	 * 
	 */
	class MyCount extends CountDownTimer {
		/**
		 * Shows the remaining seconds while it runs and, when it ends, stops the recording and
		 * switches the panel to playback mode.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// CountDownTimer delivers its first tick immediately on start, so onTick has set toast
			// before this runs.
			toast.cancel();
			stopRecord();
			blStartRecord = true;
			btnRecord.setVisibility(View.GONE);
			// Ends the button's hold tracking, since the recording stopped while the finger may
			// still be down.
			btnRecord.releaseRepeater();
			btnRecord.setBackgroundResource(R.drawable.voice_bg_up);
			btnRecord.setText(R.string.press_record);
			btnDeleteVoice.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (toast != null)
				toast.cancel();
			// Integer division truncates, so 9990 ms left shows 9 seconds.
			toast = OnScreenHint.makeText(UI_PublishPiao.this, "录音时间还剩下"
					+ millisUntilFinished / 1000 + "秒");
			toast.show();
		}
	}

	/**
	 * Polls playback progress on a background thread for as long as a player exists, and pushes
	 * percentages to the progress bar on the UI thread.
	 */
	private class PlayMusicTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			while (mediaPlayer != null) {
				try {
					// Position over duration as a percentage: 1500 ms into a 6000 ms clip gives
					// 25. A failure in these calls, such as after release, reports 0.
					Integer i = (int) ((float) mediaPlayer.getCurrentPosition()
							/ mediaPlayer.getDuration() * 100);
					publishProgress(i);
				} catch (Exception e) {
					publishProgress(0);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setProgress(values[0]);
		}

		/**
		 * Runs after stopPlay cancels the task and resets the bar's label, color and progress.
		 */
		@Override
		protected void onCancelled() {
			progress.setSecondTextColor(Color.BLACK);
			progress.setSecondText("点击播放");
			progress.setProgress(0);
			progress.invalidate();
		}
	}

	/**
	 * Uploads the photo and voice clip on an executor thread. It writes their URLs into piao and
	 * reports one outcome code to uploadAttachmentHandler, which does the UI work.
	 */
	class UpLoadAttachmentTask implements Runnable {

		public UpLoadAttachmentTask() {
			super();
		}

		@Override
		public void run() {
			boolean uploadImage = false;
			boolean uploadVoice = false;

			// An upload is tried only for an attachment that exists; a missing one leaves its flag
			// false.
			if (tmpBitmap != null) {
				uploadImage = Utils.uploadImage(PiaoaoApplication.getInstance()
						.getUserId_2(), UploadFileType.TYPE_PIAO_TU, tmpBitmap);
			}

			if (mRecorder.sampleLength() > 0) {
				uploadVoice = Utils.uploadAudio(PiaoaoApplication.getInstance()
						.getUserId_2(), mRecorder.sampleFile());
			}

			// Everything needed succeeded: the image URL from GlobalField is appended to the text
			// as an img tag, the audio URL is set, and code 0 sends the post.
			if (uploadImage && uploadVoice) {
				String imageUrl = "<img src=\"" + GlobalField.piaoxinImageUrl
						+ "\"/>";
				piao.setContent(stringReply + imageUrl);
				piao.audioUrl = GlobalField.piaoxinAudioUrl;
				uploadAttachmentHandler.sendEmptyMessage(0);
			} else if (uploadImage) {
				String imageUrl = "<img src=\"" + GlobalField.piaoxinImageUrl
						+ "\"/>";
				piao.setContent(stringReply + imageUrl);
				// The photo succeeded; a clip that exists must have failed, giving code 1 (audio
				// failure), otherwise the post goes ahead.
				if (mRecorder.sampleLength() > 0) {
					uploadAttachmentHandler.sendEmptyMessage(1);
				} else {
					uploadAttachmentHandler.sendEmptyMessage(0);
				}
			} else if (uploadVoice) {
				piao.audioUrl = GlobalField.piaoxinAudioUrl;
				// The clip succeeded; a photo that exists must have failed, giving code 2 (picture
				// failure).
				if (tmpBitmap != null) {
					uploadAttachmentHandler.sendEmptyMessage(2);
				} else {
					uploadAttachmentHandler.sendEmptyMessage(0);
				}
			} else {
				// Nothing succeeded: 3 when both were attached, 1 when only a clip was attached,
				// and 2 when only a photo was attached.
				if (tmpBitmap != null && mRecorder.sampleLength() > 0) {
					uploadAttachmentHandler.sendEmptyMessage(3);
				} else if (tmpBitmap == null) {
					uploadAttachmentHandler.sendEmptyMessage(1);
				} else {
					uploadAttachmentHandler.sendEmptyMessage(2);
				}
			}
		}

	}

	/**
	 * Created on the UI thread, so the post request and failure toasts run there. Code 0 posts;
	 * codes 1 to 3 unlock publishing and name what failed to upload.
	 */
	private Handler uploadAttachmentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
				// The sync flag is read at send time, so toggling it during the upload still takes
				// effect.
				piao.setHasSnsShare(blWeiboSync);
				PiaoaoApplication.getInstance().ls.postPiaoXin(
						piao, true, UI_PublishPiao.this, httpClient);
				break;

			case 1:
				postInvokePublish();
				Toast.makeText(PiaoaoApplication.globalContext,
						R.string.upload_audio_fail, Toast.LENGTH_SHORT).show();
				break;

			case 2:
				postInvokePublish();
				Toast.makeText(PiaoaoApplication.globalContext,
						R.string.upload_pic_fail, Toast.LENGTH_SHORT).show();
				break;

			case 3:
				postInvokePublish();
				Toast.makeText(PiaoaoApplication.globalContext,
						R.string.upload_audio_and_pic_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
}
