package com.torriren.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.torriren.util.ThumbnailUtils;
import com.torriren.util.Utils;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.result.PostPiaoXinResult;
import com.melrirel.common.user.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONRpcException;

public class UI_Reply extends MelriRelActivity implements IFActivityCallback, View.OnClickListener,
		AdapterView.OnItemClickListener, RepeatListener, Recorder.OnStateChangedListener {

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera capture
	 * (2); the map picker uses the literal 21.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int PICK_CAMERA_PHOTO = 2;

	public static final int REPLY = 24;

	// 按照自定义条件缩略的图片
	private static final int MAX_PHOTO_WIDTH = 600;
	/**
	 * astrictBitmap scales down any picture wider than 600 px or taller than 800 px, keeping the
	 * aspect ratio.
	 */
	private static final int MAX_PHOTO_HEIGHT = 800;

	/**
	 * Slide-in animation played when the face grid is shown.
	 */
	private Animation leftInAnimation;
	private Animation leftOutAnimation;

	private static final String VIEW_TAG = "发布信息";

	/**
	 * Read from the intent extra "PiaoXin"; parentPid stays -1 when there is no parent, and it is
	 * sent as the parent ID on publish.
	 */
	private PiaoXin parentPiaoXin;// 父信息
	private Long parentPid;// 父ID

	// UI 操作相关
	private InputMethodManager inputMethodManager;

	private RelativeLayout layoutVoice;

	private ImageView btnBack;

	private ImageView btnHome;

	private ImageView btnVoice;

	private RelativeLayout btnPiaotuAlert;

	private ImageView btnPiaotu;

	private GridView mGridView;

	private ImageView btnFace;

	private ImageView btnCircle;

	private LinearLayout layoutCircle;

	private TextView tvCircle;

	private EditText etContent;

	private TextView tvNumLimit;

	private TextView positionDescription;// 位置描述

	private DialogUtil dialogUtil;// Dialog帮助类

	private ImageView btnPublish;

	private GridFaceItemAdapter mAdapter;

	// 图片删除按钮
	private ImageView btnDeletePic;

	// 录音相关控件
	private RecordButton btnRecord;
	private TextView btnFansSee;
	private ImageView btnDeleteVoice;
	private MyProgress progress;
	/**
	 * Shared with the VU meter, the playback bar and the upload task; a sampleLength above 0 is
	 * how publishing detects a voice attachment.
	 */
	Recorder mRecorder;
	VUMeter vm;
	MediaPlayer mediaPlayer;
	/**
	 * Runs only while playback is active; stopPlay cancels it and clears the reference.
	 */
	private PlayMusicTask playMusicTask;

	/**
	 * Main-thread handler: message 0 drives the word-counter loop and message 1 reports a storage
	 * error from the recorder.
	 */
	Handler handler;

	/**
	 * An empty string means no circle; publishMelriRel turns an empty value into null before
	 * sending.
	 */
	private String defaultCircleName;

	private Dialog dialogCircleChoices;
	private ImageView mIvThumb;

	/**
	 * Coordinates in E6 units; dividing by 1,000,000 gives degrees, e.g. 39904200 becomes 39.9042.
	 */
	private Point myPosition = new Point();
	/**
	 * Written by the worker thread in pointToPositionTask, then read on the main thread by
	 * looperHandler and publishMelriRel.
	 */
	private String locationStr = "";

	private Dialog dialogPicChoices;

	/**
	 * Saved in onSaveInstanceState so the camera result can still find its output file if the
	 * activity was recreated while the camera ran.
	 */
	private String imageFilePath = "";

	// 等级限制，-1为无限制，其它数值为起始限制等级
	private int permitedLevel = -1;

	/**
	 * Circle IDs shown in the choice dialog: the parent's circle first, then joined circles that
	 * are not already in the list.
	 */
	private ArrayList<String> mCircleChoice;

	/**
	 * Message under construction; publishMelriRel and the upload task fill it, and onRefresh
	 * stores the returned pid.
	 */
	private PiaoXin piao;

	/**
	 * Decoded picture attachment; a non-null value means a picture will be uploaded. It is
	 * recycled when replaced, deleted or when the screen is destroyed.
	 */
	private Bitmap tmpBitmap;

	/**
	 * Text after formatContent has swapped face images for face codes; the upload task appends the
	 * picture tag to this value.
	 */
	private String stringReply = "";

	/**
	 * Passed to postPiaoXin together with the message.
	 */
	private boolean isChecked = true;// "仅粉丝可见"选中状态

	/**
	 * Countdown created by CountTask when the long-recording limit starts.
	 */
	MyCount mc;

	/**
	 * Set by handler message 1 after a storage error, so that onRelease takes its error branch;
	 * onRelease clears it again.
	 */
	boolean blError = false;

	/**
	 * 将地理坐标转换为地理位置
	 */

	Runnable pointToPositionTask = new Runnable() {

		@Override
		public void run() {
			// Runs on an executor thread. Its arguments are the lookup URL for the coordinates,
			// then the latitude and longitude as degree strings.
			locationStr = GpsUtil.gpsToLocation(new String[] {
					AsyncTaskFactory.getGpsToLocationURL(myPosition.latitudeE6 / 1000000D,
							myPosition.longitudeE6 / 1000000D),
					String.valueOf(myPosition.latitudeE6 / 1000000D),
					String.valueOf(myPosition.longitudeE6 / 1000000D) });
			// Views may only be changed on the main thread, so the result is handed to
			// looperHandler, which is created on the main thread as a field.
			looperHandler.sendEmptyMessage(0);
		}

	};

	private Handler looperHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A null or empty lookup result leaves the current place text as it is.
			if (locationStr != null && !locationStr.equals("")) {

				positionDescription.setText(locationStr);

			}

			super.handleMessage(msg);
		}

	};

	private OnScreenHint toast;
	/**
	 * A single instance so that handler.removeCallbacks can remove the very runnable that onRepeat
	 * posted.
	 */
	private CountTask countTask = new CountTask();

	// 用于判断是否已开始录音
	boolean blStartRecord = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 软键盘弹出时自动调整窗口大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.reply);
		// The recorder must exist before initView, because the VU meter is given it there.
		mRecorder = new Recorder();
		mRecorder.setOnStateChangedListener(this);

		// initView must run first: initData uses the grid, circle layout and counter views that
		// initView looks up.
		initView();
		initData();

		MobclickAgent.onEvent(this, VIEW_TAG);
		// Restores the camera output path after recreation.
		if (savedInstanceState != null)
			imageFilePath = savedInstanceState.getString("imageFilePath");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera output path.
		outState.putString("imageFilePath", imageFilePath);
	}

	@Override
	protected void refreshUI(Resources resources) {

		// Reapplies skin drawables and colors from the given resources to the title bar, panels,
		// labels and buttons.
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resources.getDrawable(R.drawable.btn_home_selector));
		((TextView) findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));

		findViewById(R.id.layout_voice).setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		findViewById(R.id.layout_circle).setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		findViewById(R.id.layout_piaotu).setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		((ImageView) findViewById(R.id.iv_voice)).setImageDrawable(resources.getDrawable(R.drawable.publish_voice_tag));
		tvCircle.setCompoundDrawablesWithIntrinsicBounds(
				resources.getDrawable(R.drawable.publish_circle_tag), null, null, null);
		tvCircle.setTextColor(resources.getColor(R.color.white));
		((TextView) findViewById(R.id.tv_piaotu_alert)).setCompoundDrawablesWithIntrinsicBounds(
				resources.getDrawable(R.drawable.publish_circle_tag), null, null, null);
		((TextView) findViewById(R.id.tv_piaotu_alert)).setTextColor(resources.getColor(R.color.white));

		findViewById(R.id.layout_operation_panel).setBackgroundDrawable(
				resources.getDrawable(R.drawable.publish_operation_panel_bg));

		btnFansSee.setTextColor(resources.getColor(R.color.piaomsg_detail_bottom_text_color));

		btnVoice.setImageDrawable(resources.getDrawable(R.drawable.btn_voice_selector));
		btnPiaotu.setImageDrawable(resources.getDrawable(R.drawable.btn_piaotu_selector));
		btnFace.setImageDrawable(resources.getDrawable(R.drawable.btn_face_selector));
		btnCircle.setImageDrawable(resources.getDrawable(R.drawable.btn_belong_circle_selector));
		btnPublish.setImageDrawable(resources.getDrawable(R.drawable.btn_publish_selector));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the player, closes its dialog and cancels the progress task.
		if (mediaPlayer != null) {
			stopPlay();
		}
		// Cancels the countdown and its hint. Removing all callbacks and messages also ends the
		// self-rescheduling word-counter loop and any pending countTask.
		countTask.cancel();
		handler.removeCallbacksAndMessages(null);
		// Stops the recorder in case the screen closes during a recording.
		mRecorder.stop();

		// Frees the decoded picture's pixel memory.
		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
			tmpBitmap.recycle();
		}
		
	}

	/**
	 * 初始化包含逻辑部分的成员变量
	 * */
	private void initData() {
		leftInAnimation = AnimationUtils.loadAnimation(UI_Reply.this, R.anim.push_left_in_lq);
		leftOutAnimation = AnimationUtils.loadAnimation(UI_Reply.this, R.anim.push_left_out_lq);
		mAdapter = new GridFaceItemAdapter(PiaoaoApplication.globalContext);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		piao = new PiaoXin();

		// 从配置文件中读取最低发表信息等级
		permitedLevel = PiaoaoPreferenceManager.getInstance().getPermitLevel();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// -1 marks a message without a parent.
		parentPid = -1L;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			parentPiaoXin = (PiaoXin) extras.getSerializable("PiaoXin");
			if (parentPiaoXin != null) {
				parentPid = parentPiaoXin.pid;
			}
		}

		// Copies the coordinates into this screen's own Point, so a map pick changes only this
		// reply and not the application's position.
		myPosition.latitudeE6 = PiaoaoApplication.myPosition.latitudeE6;
		myPosition.longitudeE6 = PiaoaoApplication.myPosition.longitudeE6;

		if (myPosition == null) {
			myPosition = PiaoaoApplication.getInstance().getPosition();
		}

		// Queues pointToPositionTask and returns at once; the place text arrives later through
		// looperHandler.
		asyncGetLocation();// 耗时

		permitedLevel = PiaoaoPreferenceManager.getInstance().getPermitLevel();

		initCircleChoice();// 耗时
	}

	private void initCircleChoice() {
		mCircleChoice = new ArrayList<String>();
		defaultCircleName = "";
		// A reply defaults to its parent's circle; a parent without a circle leaves the name
		// empty.
		if (parentPiaoXin != null) {
			defaultCircleName = parentPiaoXin.getCircle();
			if (defaultCircleName != null) {
				mCircleChoice.clear();
				mCircleChoice.add(defaultCircleName);
			} else {
				defaultCircleName = "";
			}
		}

		// The circle label is shown only when a circle is set.
		if (!defaultCircleName.equals("")) {
			layoutCircle.setVisibility(View.VISIBLE);
			tvCircle.setText(getResources().getString(R.string.belong_circle, defaultCircleName));
		} else {
			layoutCircle.setVisibility(View.GONE);
		}
		// Starting value of the counter; the handler loop soon replaces it with the remaining
		// count.
		tvNumLimit.setText("0/999");
		List<PiaoCircle> attendedList = PiaoaoApplication.getInstance().ds.getPiaoCircleList(1);
		int size = 0;
		if (attendedList != null) {
			size = attendedList.size();
		}

		for (int i = 0; i < size; i++) {
			// Skips IDs already present, such as the parent's circle added above.
			if (!mCircleChoice.contains(attendedList.get(i).getCID())) {
				mCircleChoice.add(attendedList.get(i).getCID());
			}
		}

		// With local circles the dialog is built now. Otherwise a network request is sent, and
		// onRefresh appends the results and builds the dialog; until then dialogCircleChoices is
		// null and the circle button only shows a toast.
		if (size != 0) {
			initCircleChoicesDialog();
		} else {
			// 强制从网络取新数据
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getRelatedCircles(1, null, 0, 30, UI_Reply.this, client);
		}
	}

	/**
	 * 初始化所属圈子选择对话框
	 * */
	private void initCircleChoicesDialog() {
		// Items are copied when the dialog is built, so circles added later appear only after the
		// dialog is rebuilt.
		String items[] = new String[mCircleChoice.size()];
		mCircleChoice.toArray(items);

		dialogCircleChoices = new AlertDialog.Builder(UI_Reply.this).setTitle(R.string.choose_a_circle)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes items, which has the same order as mCircleChoice.
						defaultCircleName = mCircleChoice.get(which);
						layoutCircle.setVisibility(View.VISIBLE);
						tvCircle.setText(getResources().getString(R.string.belong_circle, defaultCircleName));
					}
				}).create();
	}

	/**
	 * 异步地理位置定位
	 * */
	private void asyncGetLocation() {
		ExecutorCenter.execute(pointToPositionTask);
	}

	private void initView() {
		vm = ((VUMeter) findViewById(R.id.vumeter));
		vm.setRecorder(mRecorder);
		vm.setPiaoVoice();
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnHome = (ImageView) findViewById(R.id.btn_home);

		btnPiaotu = (ImageView) findViewById(R.id.btn_piaotu);
		btnFace = (ImageView) findViewById(R.id.btn_face);
		btnCircle = (ImageView) findViewById(R.id.btn_circle);
		etContent = (EditText) findViewById(R.id.et_input);
		tvCircle = (TextView) findViewById(R.id.tv_circle_name);
		layoutCircle = (LinearLayout) findViewById(R.id.layout_circle);
		btnVoice = (ImageView) findViewById(R.id.btn_voice);
		btnPiaotuAlert = (RelativeLayout) findViewById(R.id.layout_piaotu);
		mGridView = (GridView) findViewById(R.id.grid_face);
		tvNumLimit = (TextView) findViewById(R.id.tv_word_limit);
		positionDescription = (TextView) findViewById(R.id.tv_location_dis);
		btnPublish = (ImageView) findViewById(R.id.btn_publish);

		// Not part of the layout; it is passed to dialogUtil.createDialog as the picture preview
		// view.
		mIvThumb = new ImageView(UI_Reply.this);

		btnDeletePic = (ImageView) findViewById(R.id.btn_delete_pic);

		// 录音相关控件
		layoutVoice = (RelativeLayout) findViewById(R.id.layout_voice);
		btnRecord = (RecordButton) findViewById(R.id.btn_record);
		btnDeleteVoice = (ImageView) findViewById(R.id.btn_delete_voice);
		btnDeleteVoice.setOnClickListener(this);

		progress = (MyProgress) findViewById(R.id.progress);
		progress.setSecondText("点击播放");
		progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the bar toggles playback: a live player is stopped; otherwise a progress
				// dialog stays up until onPrepared closes it and the recorded sample file is
				// played.
				if (mediaPlayer != null) {
					stopPlay();
				} else {
					dialogUtil.showProgressDialog();
					playMusic(mRecorder.sampleFile().getAbsolutePath());
					progress.setSecondTextColor(Color.rgb(38, 127, 157));
					progress.setSecondText("播放中，点击停止");
				}
			}
		});// 需要在此设置

		btnRecord.setFocusableInTouchMode(true);
		// The button reports repeats every 500 ms while held; onRepeat starts recording once a
		// hold passes 500 ms.
		btnRecord.setRepeatListener(this, 500);
		btnFansSee = (TextView) findViewById(R.id.btn_fans_see);

		btnBack.setOnClickListener(this);
		btnPiaotu.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnCircle.setOnClickListener(this);
		btnPiaotuAlert.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		btnPiaotuAlert.setOnClickListener(this);
		btnDeletePic.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		btnFansSee.setOnClickListener(this);
		btnHome.setOnClickListener(this);

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(UI_Reply.this);
		dialogUtil.createDialog(UI_Reply.this, mIvThumb);
		// Picture source dialog: item 0 opens the camera and item 1 opens the gallery.
		dialogPicChoices = new AlertDialog.Builder(UI_Reply.this).setTitle(R.string.setting)
				.setItems(R.array.pic_choices, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 系统相机

							// Both sources need mounted external storage, because the camera
							// writes to tmp.jpg there.
							if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								Toast.makeText(PiaoaoApplication.globalContext, getResources().getString(R.string.check_sdcard),
										Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full image to this fixed file and returns
								// no data, so the path is kept for onActivityResult.
								File tmpFile = new File(Environment.getExternalStorageDirectory(), "tmp.jpg");
								imageFilePath = tmpFile.getAbsolutePath();
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
								startActivityForResult(intent, PICK_CAMERA_PHOTO);
							}
							break;
						case 1:// 本地图片库
							if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								Toast.makeText(PiaoaoApplication.globalContext, getResources().getString(R.string.check_sdcard),
										Toast.LENGTH_SHORT).show();
							} else if (permitedLevel > GlobalField.myUserInfo.userInfoSimple.userLevel.intValue()) {
								// 不满足发图的等级要求时...显示对应的提示信息
								Toast.makeText(PiaoaoApplication.globalContext,
										getResources().getString(R.string.level_limit, permitedLevel), Toast.LENGTH_SHORT)
										.show();

							} else {
								// Asks any app that can pick an image; the result arrives with
								// PHOTO_PICKED_WITH_DATA.
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
								intent.setType("image/*");
								startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
							}
							break;
						default:
							break;
						}
					}
				}).create();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 sets the counter to 999 minus the text length, e.g. 120 characters
				// show "879/999", then sends message 0 again. The loop keeps running until
				// onDestroy removes all messages.
				if (msg.what == 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							tvNumLimit.setText(new StringBuilder().append(999 - etContent.getText().length()).append("/")
									.append(999).toString());
							handler.sendEmptyMessage(0);
						}
					}, 1);
				}

				// Storage error: hides the meter and resets the record button. It sets blError so
				// that release takes the error branch, and removes the pending countdown start.
				if (msg.what == 1) {
					Toast.makeText(PiaoaoApplication.globalContext, "初始化失败，请检测您的SD存储卡设备", Toast.LENGTH_SHORT)
							.show();
					vm.setVisibility(View.GONE);
					vm.invalidate();
					blError = true;
					btnRecord.setBackgroundResource(R.drawable.voice_bg_up);
					btnRecord.setText(R.string.press_record);
					handler.removeCallbacks(countTask);
				}

			};
		};
		// Starts the word-counter loop.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Used for RPC and generic failures. A failed post unlocks the publish button and shows a
	 * toast; a failed circle fetch only shows a toast, so the circle dialog stays unbuilt.
	 */
	private void postException(LogicHttpTask invocation) {
		switch (invocation.id) {

		case InvocationIds.postPiaoXin:
			postInvokePublish();
			Toast.makeText(this, R.string.failedToPublish, Toast.LENGTH_SHORT).show();
			break;
		case InvocationIds.getRelatedCircles:
			Toast.makeText(this, R.string.get_circle_info_fail, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}

	/**
	 * Server-reported failures, shown through ErrorHandler together with the error code.
	 */
	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		switch (invocation.id) {
		case InvocationIds.postPiaoXin:
			postInvokePublish();
			ErrorHandler.show(getBaseContext().getString(R.string.failedToPublish), e.getCode());
			break;
		case InvocationIds.getRelatedCircles:
			ErrorHandler.show(PiaoaoApplication.globalContext.getString(R.string.get_circle_info_fail), e.getCode());
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		case InvocationIds.postPiaoXin:
			// Unlocks first, stores the returned pid, shows the server's explanation and returns
			// RESULT_OK to the caller before closing.
			postInvokePublish();
			PostPiaoXinResult postResult = (PostPiaoXinResult) retval;
			piao.setPid(postResult.pid);

			Toast.makeText(getBaseContext(), postResult.explaination, Toast.LENGTH_LONG).show();

			setResult(RESULT_OK);

			finish();

			break;
		case InvocationIds.getRelatedCircles:
			PiaoCirclePage page = (PiaoCirclePage) retval;
			// Returned circle IDs are appended as given; a null page or an empty page adds
			// nothing.
			if (page != null && page.items.length > 0) {
				for (PiaoCircle circle : page.items) {
					mCircleChoice.add(circle.CID);
				}
			}
			// Built even when nothing was added, so the dialog may list only the parent's circle.
			initCircleChoicesDialog();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 地图
		if (requestCode == 21 && resultCode != RESULT_CANCELED) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// New coordinates from the map picker replace this screen's position, and the
					// place text is looked up again.
					myPosition.latitudeE6 = extras.getInt("latitudeE6");
					myPosition.longitudeE6 = extras.getInt("longitudeE6");
					ExecutorCenter.execute(pointToPositionTask);// 耗时
				}
			}
		}

		// 系统相册
		if (requestCode == PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK) {
			// The gallery gives a content URI, which is turned into a file path through a
			// MediaStore query.
			Uri currImageURI = data.getData();
			imageFilePath = getRealPathFromURI(currImageURI);
			// Frees the previous picture before decoding the new one.
			if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
				tmpBitmap.recycle();
				tmpBitmap = null;
				System.gc();// 提醒系统及时回收
			}

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Decodes in two passes: the first reads only the bounds, which
			// ThumbnailUtils.computeSampleSize uses to choose a subsampling factor, and the second
			// decodes the subsampled pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFilePath, opt);
			opt.inSampleSize = ThumbnailUtils.computeSampleSize(opt, -1, 480000);
			opt.inJustDecodeBounds = false;
			tmpBitmap = BitmapFactory.decodeFile(imageFilePath, opt);

			// On a failed decode the preview bar and delete button are hidden, and no picture is
			// attached.
			if (tmpBitmap == null) {
				btnPiaotuAlert.setVisibility(View.GONE);
				btnDeletePic.setVisibility(View.GONE);
				Toast.makeText(UI_Reply.this, R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
				return;
			} else {
				btnPiaotuAlert.setVisibility(View.VISIBLE);
				btnDeletePic.setVisibility(View.VISIBLE);
			}

			// May replace tmpBitmap with a scaled copy, and points imageFilePath at the re-encoded
			// tmp.jpg.
			astrictBitmap();

			mIvThumb.setImageBitmap(tmpBitmap);
		}

		// 系统相机
		if (requestCode == PICK_CAMERA_PHOTO && resultCode == RESULT_OK) {
			// imageFilePath was set when the camera was launched, or restored from saved state.
			if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
				tmpBitmap.recycle();
				tmpBitmap = null;
				System.gc();// 提醒系统及时回收
			}

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFilePath, opt);
			opt.inSampleSize = ThumbnailUtils.computeSampleSize(opt, -1, 480000);
			opt.inJustDecodeBounds = false;
			tmpBitmap = BitmapFactory.decodeFile(imageFilePath, opt);

			if (tmpBitmap == null) {
				btnPiaotuAlert.setVisibility(View.GONE);
				btnDeletePic.setVisibility(View.GONE);
				Toast.makeText(UI_Reply.this, R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
				return;
			} else {
				btnPiaotuAlert.setVisibility(View.VISIBLE);
				btnDeletePic.setVisibility(View.VISIBLE);
			}

			astrictBitmap();

			mIvThumb.setImageBitmap(tmpBitmap);
		}

	}

	/**
	 * 根据URI返回文件路径
	 * 
	 * */
	public String getRealPathFromURI(Uri contentUri) {
		// The DATA column holds the file system path of the media row.
		String[] proj = { android.provider.MediaStore.Audio.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);

		String realUri = "";
		// Returns "" when the URI has no matching row.
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA);
			realUri = cursor.getString(column_index);
		}
		// The cursor is closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();// 释放资源
		}
		return realUri;
	}

	/**
	 * 压缩图片:
	 * 
	 * 若高度超过800px或宽度超过600px,等比例压缩相应的比例
	 * 
	 * 若高度不超过800px并且宽度不超过600px则不进行缩放,只统一转为.jpg格式图片
	 * 
	 * */
	public void astrictBitmap() {
		// Example: 1200x1600 exceeds both limits, so the scale is min(600/1200, 800/1600) = 0.5,
		// giving 600x800. 900x700 exceeds only the width, so the scale is 600/900 ≈ 0.667, giving
		// about 600x467.
		float scale;

		int width = tmpBitmap.getWidth();
		int height = tmpBitmap.getHeight();

		if (width > MAX_PHOTO_WIDTH && height > MAX_PHOTO_HEIGHT) {
			scale = Math.min((float) MAX_PHOTO_WIDTH / width, (float) MAX_PHOTO_HEIGHT / height);
			scaleBitmap(scale);
		} else if (width > MAX_PHOTO_WIDTH) {
			scale = (float) MAX_PHOTO_WIDTH / width;
			scaleBitmap(scale);
		} else if (height > MAX_PHOTO_HEIGHT) {
			scale = (float) MAX_PHOTO_HEIGHT / height;
			scaleBitmap(scale);
		} else {
			// 创建文件，并将bitmap转化为jpg格式
			try {
				// A picture within the limits is only re-encoded as a JPEG at quality 100 into
				// tmp.jpg.
				File file = new File(Environment.getExternalStorageDirectory() + "/tmp.jpg");
				FileOutputStream os = new FileOutputStream(file);
				try {
					tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
					imageFilePath = file.getAbsolutePath();
				} finally {
					// The stream is closed even if compress throws; on any exception a toast is
					// shown and imageFilePath keeps its old value.
					os.close();
				}
			} catch (Exception e) {
				Toast.makeText(UI_Reply.this, R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
			}

		}

	}

	public void scaleBitmap(float scale) {
		try {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// The filtered, scaled copy replaces tmpBitmap, then it is written to tmp.jpg the same
			// way as the unscaled branch.
			tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);

			// 创建文件，并将bitmap转化为jpg格式
			File file = new File(Environment.getExternalStorageDirectory() + "/tmp.jpg");
			FileOutputStream os = new FileOutputStream(file);
			try {
				tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				imageFilePath = file.getAbsolutePath();
			} finally {
				os.close();
			}

		} catch (Exception e) {
			Toast.makeText(UI_Reply.this, R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:

			Intent intent = new Intent(UI_Reply.this, UI_TopFrame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);

			break;
		case R.id.btn_location:
			// Opens the map picker with the current coordinates; the chosen point comes back under
			// request code 21.
			Intent mapIntent = new Intent(UI_Reply.this, MapInsertPointActivity.class);
			mapIntent.putExtra("latitudeE6", myPosition.latitudeE6);
			mapIntent.putExtra("longitudeE6", myPosition.longitudeE6);
			startActivityForResult(mapIntent, 21);// 当有修改时请求地点
			break;
		case R.id.btn_publish:
			// Sends only text that precheck accepts.
			if (precheck()) {
				publishMelriRel();
			}
			break;
		case R.id.btn_piaotu:
			dialogPicChoices.show();
			break;
		case R.id.btn_delete_voice:

			AlertDialog.Builder builder;
			AlertDialog alertDialog;
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.warmly_notify)
					.setMessage(R.string.sure_to_delete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Deletes the recording after confirmation and shows the record button
							// again, so a new recording can be made.
							mRecorder.delete();
							btnDeleteVoice.setVisibility(View.GONE);
							btnRecord.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);

						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDialog = builder.create();
			alertDialog.show();

			break;
		case R.id.layout_piaotu:
			dialogUtil.showDialog();
			break;
		case R.id.btn_delete_pic:
			AlertDialog.Builder builder2;
			AlertDialog alertDialog2;
			builder2 = new AlertDialog.Builder(this);
			builder2.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.warmly_notify)
					.setMessage(R.string.sure_to_delete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After removal tmpBitmap is null, so publishing sends no picture.
							btnPiaotuAlert.setVisibility(View.GONE);
							btnDeletePic.setVisibility(View.GONE);
							if (!tmpBitmap.isRecycled()) {
								tmpBitmap.recycle();
							}
							tmpBitmap = null;

						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDialog2 = builder2.create();
			alertDialog2.show();
			break;
		case R.id.btn_voice:// 拓展功能-声音
			// Voice is offered only to users at level 3 or above, read from the global user info.
			if (GlobalField.myUserInfo.userInfoSimple.userLevel.intValue() < 3) {
				Toast.makeText(PiaoaoApplication.globalContext, "飘语音只对3级以上用户开放", Toast.LENGTH_SHORT).show();
			} else {
				layoutVoice.setVisibility(View.VISIBLE);
				// Hides the soft keyboard, using the window token of the focused view.
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.RESULT_SHOWN);
			}
			break;
		case R.id.btn_face:
			mGridView.setVisibility(View.VISIBLE);
			mGridView.startAnimation(leftInAnimation);
			// 隐藏输入法
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.RESULT_SHOWN);
			break;
		case R.id.btn_circle:
			if (dialogCircleChoices != null) {
				dialogCircleChoices.show();
			} else {
				Toast.makeText(PiaoaoApplication.globalContext, "没有相关的圈子信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_fans_see:

			// Flips the icon and the flag together; the flag starts true, so the first tap shows
			// the unchecked icon and sets it to false.
			if (isChecked) {
				btnFansSee.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weibo_check_off, 0, 0);
			} else {
				btnFansSee.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weibo_check_on, 0, 0);
			}
			isChecked = !isChecked ? true : false;
			break;
		default:
			break;
		}
	}

	/**
	 * 依图片id为GridItemAdapter的选项match其具体描述
	 * */
	private int findPositionById(int id) {
		// Linear search that returns the face's index in mThumbIds, or -1 when the ID is absent.
		int result = -1;
		int totalItem = GlobalField.mThumbIds.length;
		for (int i = 0; i < totalItem; i++) {
			if (id == GlobalField.mThumbIds[i]) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * 根据id转换表情内容,最后存放在stringReply中
	 * */
	private void formatContent() {
		// Face spans come out of Html.toHtml as <img src="ID">. Each loop pass reads the numeric
		// ID between the opening quote and the closing quote-bracket, e.g. <img src="123"> gives
		// 123, and replaces that tag with the matching entry of mFaceContents.
		if ((Html.toHtml(etContent.getText())).indexOf("<img src=\"") != -1) {// 判断是否包含相应的图片替换
			stringReply = Html.toHtml(etContent.getText());// 转为html格式后去除<p>标签
			stringReply = stringReply.replaceAll("<p>", "");
			stringReply = stringReply.replaceAll("</p>", "");
			int startIndexId;
			int stopIndexId;
			int pictureId;
			int index;// <img src="intid"/>中的intid在mThumbIds中的位置
			while (stringReply.indexOf("<img src=\"") != -1) {
				startIndexId = stringReply.indexOf("<img src=\"");
				stopIndexId = stringReply.indexOf("\">", startIndexId);
				pictureId = Integer.parseInt(stringReply.substring(startIndexId + "<img src=\"".length(), stopIndexId));
				index = findPositionById(pictureId);
				// replaceAll removes every tag with the same ID, so each pass removes at least one
				// tag and the loop ends.
				stringReply = stringReply.replaceAll("<img src=\"" + pictureId + "\">", GlobalField.mFaceContents[index]);
			}
			// Parsing the HTML again drops the remaining markup and decodes entities such as
			// &amp;, leaving plain text.
			stringReply = Html.fromHtml(stringReply).toString();
		} else {
			stringReply = etContent.getText().toString();
		}
	}

	/**
	 * 发表飘信
	 * */
	private void publishMelriRel() {

		// The button is locked and the progress dialog shown before any work starts; each outcome
		// path later calls postInvokePublish to undo this.
		preInvokePublish();
		formatContent();

		piao.setParentPID(parentPid);
		piao.setCircle(defaultCircleName);// 非TextEdit内容
		// An empty circle name is sent as null.
		if (piao.getCircle().length() == 0) {
			piao.setCircle(null);
		}

		// Falls back to UID -1 and the nickname "Unknown" when user info is missing.
		UserInfo hostInfo = GlobalField.myUserInfo;
		if (hostInfo != null) {
			piao.setAuthorUID(hostInfo.getUid());

			if (hostInfo.getUserInfoSimple() != null) {
				piao.setAuthorNickName(hostInfo.getUserInfoSimple().getNickName());
			} else {
				piao.setAuthorNickName("Unknown");
			}
		} else {
			piao.setAuthorUID(-1L);
			piao.setAuthorNickName("Unknown");

		}

		piao.setContent(stringReply);// 设置转换后的内容
		piao.setPosition(myPosition);

		// Place text is attached only when the lookup produced non-blank text.
		if (locationStr != null && locationStr.trim().length() > 0) {
			piao.setLocale(getResources().getConfiguration().locale.toString());
			piao.setPosText(locationStr);
		}

		piao.setLocale(getResources().getConfiguration().locale.toString());
		piao.setPositionType(0);

		// 有附件时先在后台线程上传附件
		if (tmpBitmap != null || mRecorder.sampleLength() > 0) {
			ExecutorCenter.execute(new UpLoadAttachmentTask());
		} else {
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.postPiaoXin(piao, isChecked, UI_Reply.this, client);
		}
	}

	private void stopPlay() {
		// Cancelling the task triggers onCancelled, which resets the bar. Setting mediaPlayer to
		// null also ends the task's loop. Callers must ensure mediaPlayer is not null.
		if (playMusicTask != null) {
			playMusicTask.cancel(true);
			playMusicTask = null;
		}
		mediaPlayer.release();
		mediaPlayer = null;
		dialogUtil.closeProgressDialog();
	}

	private void playMusic(String path) {
		// Prepares asynchronously: onPrepared closes the dialog, starts playback and starts the
		// progress task, and completion calls stopPlay.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// If the data source is rejected, the player is released and the dialog closed.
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

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				dialogUtil.closeProgressDialog();
				mediaPlayer.start();
				playMusicTask = new PlayMusicTask();
				playMusicTask.execute();
			}

		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();

			}

		});

		mediaPlayer.prepareAsync();
	}

	private void stopRecord() {
		blStartRecord = false;
		vm.setVisibility(View.GONE);
		mRecorder.stop();
		// Formats the length as "00:SS", e.g. 7 becomes "00:07" and 25 becomes "00:25".
		if (mRecorder.sampleLength() < 10) {
			piao.audioInfo = "00" + ":" + "0" + mRecorder.sampleLength();
		} else {
			piao.audioInfo = "00" + ":" + mRecorder.sampleLength();
		}
	}

	private void startRecord() {
		// Records AMR narrowband into a ".amr" file; recorder errors come back through onError.
		mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", this);
		vm.setVisibility(View.VISIBLE);
		vm.invalidate();
	}

	/**
	 * 发表时发送前检查
	 * */
	private boolean precheck() {
		boolean bool = false;
		// The 999 limit matches the counter; text that is empty or only whitespace is refused.
		if (etContent.length() > 999) {
			Toast.makeText(UI_Reply.this, R.string.content_too_long, Toast.LENGTH_SHORT).show();
		} else if (etContent.getText().toString().trim().length() == 0) {
			Toast.makeText(UI_Reply.this, R.string.text_empty, Toast.LENGTH_SHORT).show();
		} else {
			bool = true;
		}
		return bool;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mGridView.setVisibility(View.GONE);
		// Turns the src string into a drawable resource ID; a non-numeric source gives a null
		// drawable.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				int id = 0;
				try {
					id = Integer.parseInt(source);
					drawable = getResources().getDrawable(id);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

				} catch (NumberFormatException e) {
					drawable = null;
				}
				return drawable;
			}
		};

		// Builds a face span from the tapped grid position and inserts it at the cursor; a cursor
		// at the end of the text, or no cursor, appends it.
		Spanned cs = Html.fromHtml("<img src='" + GlobalField.mThumbIds[position] + "'/>", imgGetter, null);
		int index = etContent.getSelectionStart();

		if (index >= 0 && index < etContent.length()) {
			(etContent.getEditableText()).insert(index, cs);
		} else {
			(etContent.getEditableText()).append(cs);
		}
	}

	/**
	 * 发表飘信点击发表按钮时调用,使等待圈圈弹出，并锁定发表按钮
	 * */
	private void preInvokePublish() {
		btnPublish.setClickable(false);// 锁定发表按钮
		dialogUtil.showProgressDialog();// 显示Dialog
	}

	/**
	 * 发表飘信点击发表按钮后结束前被调用
	 * */
	private void postInvokePublish() {
		btnPublish.setClickable(true);
		dialogUtil.closeProgressDialog();
	}

	@Override
	public void onRepeat(View v, long duration, int repeatcount) {
		// Recording starts only after the press lasts over 500 ms. countTask is scheduled 20 s
		// later, so with its 10 s countdown a recording is forced to stop at about 30 s.
		if (duration > 500) {
			if (!blStartRecord) {
				startRecord();
				handler.postDelayed(countTask, 20000);
				blStartRecord = !blStartRecord;

			}
		}
	}

	@Override
	public void onRelease() {
		btnRecord.setBackgroundResource(R.drawable.voice_bg_up);
		btnRecord.setText(R.string.press_record);
		// Normal stop: shows the playback bar and delete button, stops the recorder, and cancels
		// both a pending and a running countdown.
		if (blStartRecord && !blError) {
			btnRecord.setVisibility(View.GONE);
			btnDeleteVoice.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			stopRecord();
			handler.removeCallbacks(countTask);
			countTask.cancel();

		} else if (blError) {
			// Error case: resets the flags and clears blError so the next press starts fresh.
			blStartRecord = false;
			handler.removeCallbacks(countTask);
			blError = false;// 恢复为false
		} else {
			// Released before recording began, i.e. the hold was 500 ms or less.
			Toast.makeText(PiaoaoApplication.globalContext, "您按住的时间太短啦", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPress() {
		btnRecord.setBackgroundResource(R.drawable.voice_bg_press);
		btnRecord.setText(R.string.release_stop);

	}

	@Override
	public void onStateChanged(int state) {

	}

	@Override
	public void onError(int error) {

		// Only storage-access errors are handled; they go through message 1 so the views change on
		// the main thread.
		if (error == Recorder.SDCARD_ACCESS_ERROR) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Ten-second countdown with one-second ticks that shows the remaining time; when it finishes,
	 * recording is stopped by force.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			toast.cancel();
			stopRecord();
			// stopRecord cleared the flag; it is set back to true so that a later onRelease takes
			// the normal-stop branch rather than the too-short toast.
			blStartRecord = true;
			btnRecord.releaseRepeater();// 强制停止录音
			btnRecord.setVisibility(View.GONE);
			btnRecord.setBackgroundResource(R.drawable.voice_bg_up);
			btnRecord.setText(R.string.press_record);
			btnDeleteVoice.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// The previous hint is cancelled before the next one is shown; integer division shows
			// 7400 ms as 7 seconds.
			if (toast != null) {
				toast.cancel();
			}
			toast = OnScreenHint.makeText(UI_Reply.this, "录音时间还剩下" + millisUntilFinished / 1000 + "秒");
			toast.show();
		}

	}

	/**
	 * Posted 20 s after recording starts. Each run creates a new countdown; cancel does nothing
	 * when no countdown was ever created.
	 */
	class CountTask implements Runnable {

		@Override
		public void run() {
			mc = new MyCount(10000, 1000);
			mc.start();// 开始计时
		}

		public void cancel() {
			if (mc != null) {
				mc.cancel();
				if (toast != null) {
					toast.cancel();
				}
			}
		}
	}

	/**
	 * 播放时进行的任务,使用了异步加载
	 * 
	 * 用作表现播放时的进度更新
	 */

	private class PlayMusicTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Publishes position/duration*100, e.g. 15000/60000 gives 25. It publishes 0 when the
			// player throws, and stops once stopPlay sets mediaPlayer to null.
			while (mediaPlayer != null) {
				try {
					int progress = (int) (((float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer
							.getDuration()) * 100);
					publishProgress(progress);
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

		@Override
		protected void onCancelled() {
			// Resets the bar's label, color and progress when stopPlay cancels the task.
			progress.setSecondTextColor(Color.BLACK);
			progress.setSecondText("点击播放");
			progress.setProgress(0);
			progress.invalidate();
		}

	}

	/**
	 * 上传附件的结果处理
	 * */
	private Handler uploadAttachmentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes come from UpLoadAttachmentTask: 0 sends the post, while 1 (audio failed), 2
			// (picture failed) and 3 (both failed) only unlock publishing and show a toast, so
			// nothing is posted.
			switch (msg.what) {
			case 0:// 附件上传完成，发表飘信
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.postPiaoXin(piao, isChecked, UI_Reply.this, client);
				break;
			case 1:// 音频上传失败
				postInvokePublish();
				Toast.makeText(PiaoaoApplication.globalContext, R.string.upload_audio_fail, Toast.LENGTH_SHORT).show();
				break;
			case 2:// 图片上传失败
				postInvokePublish();
				Toast.makeText(PiaoaoApplication.globalContext, R.string.upload_pic_fail, Toast.LENGTH_SHORT).show();
				break;
			case 3:// 图片和音频都上传失败
				postInvokePublish();
				Toast.makeText(PiaoaoApplication.globalContext, R.string.upload_audio_and_pic_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 封装成具体的上传任务
	 * 
	 * **/
	class UpLoadAttachmentTask implements Runnable {

		public UpLoadAttachmentTask() {
		}

		@Override
		public void run() {
			boolean blUploadImage = false;
			boolean blUploadVoice = false;

			// Runs on an executor thread; the uploaded URLs are read afterwards from GlobalField.
			if (tmpBitmap != null) {
				blUploadImage = Utils.uploadImage(
						PiaoaoApplication.getInstance().getUserId_2(), UploadFileType.TYPE_PIAO_TU, tmpBitmap);
			}

			if (mRecorder.sampleLength() > 0) {
				blUploadVoice = Utils.uploadAudio(PiaoaoApplication.getInstance().getUserId_2(), mRecorder.sampleFile());
			}

			String tag;

			// 图片和音频都上传成功
			if (blUploadImage && blUploadVoice) {
				tag = "<img src=\"" + GlobalField.piaoxinImageUrl + "\"/>";
				piao.setContent(stringReply + tag);
				piao.audioUrl = GlobalField.piaoxinAudioUrl;
				uploadAttachmentHandler.sendEmptyMessage(0);
			}
			// 图片上传成功，音频上传失败或没有音频
			else if (blUploadImage) {
				tag = "<img src=\"" + GlobalField.piaoxinImageUrl + "\"/>";
				piao.setContent(stringReply + tag);
				// Picture succeeded: if a recording exists, its upload failed, so code 1 stops the
				// post; otherwise the post goes ahead.
				if (mRecorder.sampleLength() > 0) {
					uploadAttachmentHandler.sendEmptyMessage(1);
				} else {
					uploadAttachmentHandler.sendEmptyMessage(0);
				}
			}
			// 音频上传成功，图片上传失败或没有图片
			else if (blUploadVoice) {
				piao.audioUrl = GlobalField.piaoxinAudioUrl;
				// Voice succeeded: if a picture exists, its upload failed, so code 2 stops the
				// post; otherwise the post goes ahead.
				if (tmpBitmap != null) {
					uploadAttachmentHandler.sendEmptyMessage(2);
				} else {
					uploadAttachmentHandler.sendEmptyMessage(0);
				}
			}
			// 图片和音频都上传失败
			else if (tmpBitmap != null && mRecorder.sampleLength() > 0) {
				uploadAttachmentHandler.sendEmptyMessage(3);
			} else if (tmpBitmap == null) {
				uploadAttachmentHandler.sendEmptyMessage(1);
			} else {
				uploadAttachmentHandler.sendEmptyMessage(2);
			}
		}

	}

}
