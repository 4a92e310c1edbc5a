/*
 * Runs a one-to-one chat screen with a single user, whose id comes from the launching intent. It
 * sends text with face icons, the sender's location, photos and recorded voice clips, and it plays
 * voice messages. Rows are built from the local message store into datas as messages plus
 * ten-minute date headers; IMMsgAdapter renders them. Server calls go through the application's ls
 * object and answer in onRefresh or onException. Photo and voice uploads run in
 * UpLoadAttachmentTask and report back through uploadAttachmentHandler, which sends the shared msg
 * field once the upload succeeds.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriren.util.UploadFileType;
import com.melrirel.common.enums.IMContentType;
import com.mobclick.android.MobclickAgent;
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
import com.torriren.ui.adapter.GridFaceItemAdapter;
import com.torriren.ui.customview.ChatFriendItem;
import com.torriren.ui.customview.IMDateView;
import com.torriren.ui.customview.MyIMView;
import com.torriren.ui.customview.OnScreenHint;
import com.torriren.ui.customview.OtherIMView;
import com.torriren.ui.customview.VUMeter;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.ExecutorCenter;
import com.torriren.util.Recorder;
import com.torriren.util.Utils;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessagePage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONRpcException;

public class MessageActivity extends MelriRelActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, IFActivityCallback, ChatFriendItem.IMListener, Recorder.OnStateChangedListener,AbsListView.OnScrollListener {
	/**
	 * Intent extra key holding the other user's id; onCreate reads it with -1 as the "absent"
	 * value.
	 */
	public static final String IM_AIM_UID = "IM_UID";
	/**
	 * Event name passed to MobclickAgent.onEvent when the screen is created.
	 */
	private static final String VIEW_TAG = "私信";
	private GridFaceItemAdapter mAdapter;
	private ListView imListView;
	ImageView imMenu;
	EditText msgED;
	ImageView faceImg;
	ImageView textImg;
	ImageView voiceImg;
	ImageView photoImg;
	ImageView positionImg;
	Button voiceBtn;
	ImageView publishImg;
	private IMMsgAdapter imAdapter;
	Cursor mCursor;
	ImageView backImg;
	LinearLayout bottomMenuLayout;
	ImageView delImg;
	private String publishContent;
	/**
	 * Holds the photo picked or taken, before and after scaling. It is recycled and cleared before
	 * a new decode, in scaleBitmap and in onDestroy.
	 */
	private SoftReference<Bitmap> srBitmap;
	private Dialog dialogPicChoices;
	/**
	 * Request codes for startActivityForResult: gallery pick and camera capture. onActivityResult
	 * tells the two results apart by these codes.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int PICK_CAMERA_PHOTO = 2;
	/**
	 * Bounds for the uploaded photo; astrictBitmap scales down any image wider or taller than
	 * these.
	 */
	private static final int MAX_PHOTO_WIDTH = 600;
	private static final int MAX_PHOTO_HEIGHT = 800;
	private GridView mGridView;
	/**
	 * Stays null when the intent carries no user id; publishing text returns early in that case.
	 */
	private Long mTalkingUID;
	/**
	 * Paging cursor returned by the server; it is only updated when a page reports more than one
	 * page in total.
	 */
	private Long timeStamp = null;
	private int currentPage = 0;
	private int totalPage = 0;
	/**
	 * True until the first history request is sent. It decides whether the "more" header asks for
	 * page 0 or for the next page.
	 */
	private boolean isRequest = true;
	/**
	 * Delete mode. Each row receives it through setData, and onDeleteBtnClick only contacts the
	 * server while it is true.
	 */
	private boolean isShowDel = false;
	String name;
	/**
	 * Label of the last date header added to datas. The list builders compare against it so that a
	 * header is only inserted when the ten-minute bucket changes.
	 */
	String date = "";
	private TextView title;
	/**
	 * Message being sent, shared between the publish, location and upload paths and
	 * uploadAttachmentHandler, which sends whatever it holds at that moment.
	 */
	private IMMessage msg;
	//存放拍照的图片的路径
	private String imageFilePath = "";
	/**
	 * Press or recording start time in milliseconds. The touch handler uses it for the one-second
	 * thresholds, and UpLoadAttachmentTask uses it for the clip length.
	 */
	long time = 0;
	/**
	 * Guards the ACTION_MOVE branch so that a recording starts only once per press.
	 */
	boolean blStartRecord = false;
	MyCount mc;
	/**
	 * Shared by the rows and the location lookup; any finished background result simply redraws
	 * the list.
	 */
	private AsyncTaskFactory.IResultCallback thumbnailCallback = new AsyncTaskFactory.IResultCallback(){

		@Override
		public void resultCallback(AsyncTaskFactory.AsyncResult result) {
			imAdapter.notifyDataSetChanged();
		}		
	};
	DialogUtil dialogUtil = new DialogUtil();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views and the recorder must exist before initViews wires the VU meter to mRecorder
		// and before initIMCursor fills the list.
		setContentView(R.layout.im_layout);
		mRecorder = new Recorder();
		initViews();
		dialogUtil.createProgressDialog(this);
		long fromUID = this.getIntent().getLongExtra(IM_AIM_UID, -1);
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		// A nonzero pushTag means the screen was opened from a push notification, so that
		// notification is dismissed.
		if (pushTag != 0) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		if(GlobalField.toReportStrs == null) GlobalField.toReportStrs = new ArrayList<String>();
		String toReport = this.getIntent().getStringExtra("clickHandle");
		if (toReport != null) {
			GlobalField.toReportStrs.add(toReport);
		}

		// Opening the chat clears the unread marker for this user in the local store and in
		// MainService's pending records.
		PiaoaoApplication.getInstance().ds.deleteNewTag(fromUID);
		name = this.getIntent().getStringExtra("name");
		title = (TextView) findViewById(R.id.tv_title);
		if (name != null) {
			title.setText(getString(R.string.im_title, name));
		}

		if (fromUID != -1) {
			mTalkingUID = Long.valueOf(fromUID);
		}
		if (MainService.getInstance() != null) {
			MainService.getInstance().iMrecords.remove(Long.valueOf(fromUID));
			MainService.getInstance().showNoti(false);
		}
		initIMCursor();
		// Only a fresh start with no stored messages fetches the first 30 from the server.
		// isRequest then becomes false, so the "more" header asks for the following page.
		if (savedInstanceState == null) {
			if (mCursor.getCount() == 0) {
				Toast.makeText(
						MessageActivity.this,
						getResources().getString(R.string.talking_enter_prompt),
						Toast.LENGTH_LONG).show();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.getIMMessages(mTalkingUID,
						timeStamp, 0, 30, this,
						client);
				isRequest = false;
			}
		}
		mAdapter.notifyDataSetChanged();
		if (MainService.getInstance() != null) {
			MainService.getInstance().registerTopIMView(this);
		}
		// Photo source dialog: item 0 opens the camera, item 1 the gallery. Both need mounted
		// external storage and otherwise only show a toast.
		dialogPicChoices = new AlertDialog.Builder(MessageActivity.this)
				.setTitle(R.string.setting)
				.setItems(R.array.pic_choices,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									if (!Environment
											.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										Toast.makeText(
												PiaoaoApplication.globalContext,
												getResources().getString(
														R.string.check_sdcard),
												Toast.LENGTH_SHORT).show();
										return;
									}
									Intent intentCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File sdPhotoCache = new File(
											Environment.getExternalStorageDirectory(),
											"tmp.jpg");
									// The camera writes straight to this file. The path is kept in
									// imageFilePath and saved in onSaveInstanceState, so
									// onActivityResult can still find it if the activity is
									// recreated while the camera is open.
									imageFilePath = sdPhotoCache
											.getAbsolutePath();
									intentCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(sdPhotoCache));
									startActivityForResult(intentCapture,
											PICK_CAMERA_PHOTO);

									break;
								case 1:
									if (!Environment
											.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										Toast.makeText(
												PiaoaoApplication.globalContext,
												getResources().getString(
														R.string.check_sdcard),
												Toast.LENGTH_SHORT).show();
										return;
									}
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									intent.setType("image/*");
									startActivityForResult(intent,
											PHOTO_PICKED_WITH_DATA);
									break;
								}
							}
						}).create();
		// When the service is not running yet, it is started and mHandler polls every 500 ms until
		// its instance appears, then calls modifyTimer.
		if(MainService.getInstance()!=null){
			MainService.getInstance().modifyTimer();
		}else{
			Intent intent = new Intent(this,MainService.class);
			this.startService(intent);
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
		MobclickAgent.onEvent(this, VIEW_TAG);
		// Restores the camera output path saved by onSaveInstanceState.
		if (savedInstanceState != null)
			imageFilePath = savedInstanceState.getString("imageFilePath");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageFilePath", imageFilePath);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		title.setTextColor(resources.getColor(R.color.title_color));
		backImg.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		if(isShowDel){
			delImg.setImageDrawable(resources.getDrawable(R.drawable.del_piaoxin_selected));
		}else{
			delImg.setImageDrawable(resources.getDrawable(R.drawable.del_piaoxin_normal));
		}
		findViewById(R.id.bottom_menu).setBackgroundDrawable(resources.getDrawable(R.drawable.im_bottom_menu_bg));
		textImg.setImageDrawable(resources.getDrawable(R.drawable.im_text));
		voiceImg.setImageDrawable(resources.getDrawable(R.drawable.btn_voice_selector));
		photoImg.setImageDrawable(resources.getDrawable(R.drawable.btn_piaotu_selector));
		positionImg.setImageDrawable(resources.getDrawable(R.drawable.btn_location_selector));
		faceImg.setImageDrawable(resources.getDrawable(R.drawable.btn_face_selector));
	}
	public Long getTalkingUID() {
		return mTalkingUID;
	}
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (MainService.getInstance() != null) {
					MainService.getInstance().modifyTimer();
				} else {
					mHandler.sendEmptyMessageDelayed(0, 500);
				}
			}
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause unregisters the chat: it takes new messages again once it is back on top.
		if (MainService.getInstance() != null) {
			MainService.getInstance().registerTopIMView(this);
		}
	}

	@Override
	protected void onPause() {
		// Stops any recording in progress when the screen leaves the foreground; unregistering
		// stops MainService from routing new messages here.
		mRecorder.stop();
		super.onPause();
		if (MainService.getInstance() != null) {
			MainService.getInstance().unregisterTopIMView(this);
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling the progress task before release stops the polling of a player that is about
		// to be released.
		if(mediaPlayer!=null){
			if(playMusicTask!=null)
				playMusicTask.cancel(true);
			stopPlay();
		}
		if(srBitmap!=null&&srBitmap.get()!=null){
			if (!srBitmap.get().isRecycled()) {
				srBitmap.get().recycle();
				srBitmap.clear();
			}
		}
		// Hands the polling timer back to MainService once the chat closes.
		MainService.getInstance().startTimer();
		super.onDestroy();
	}
	/**
	 * Called by MainService with a batch of new messages. Only messages newer than the last row's
	 * timestamp are appended, and this relies on the last row being a message, not a header. The
	 * batch is walked from last to first, so a batch ordered newest-first is appended
	 * oldest-first.
	 */
	public void incomingMsgNotify(ArrayList<IMMessage> msgs){
		long timestamp = -1;
		if (datas.size() > 0) {
			timestamp = datas.get(datas.size() - 1).msg.timeStamp
					.longValue();
		}
		for (int i = msgs.size() - 1; i >= 0; --i) {
			if (msgs.get(i).timeStamp > timestamp) {
				addToList(msgs.get(i));
			}
		}
		if (MainService.getInstance() != null) {
			MainService.getInstance().iMrecords.remove(mTalkingUID);
			MainService.getInstance().showNoti(false);
		}
		PiaoaoApplication.getInstance().ds.deleteNewTag(mTalkingUID
				.longValue());
		imAdapter.notifyDataSetChanged();
		// Scrolls to the end so that the new messages are visible.
		imListView.setSelection(datas.size());
	}
	private void initViews() {
		mGridView = (GridView) findViewById(R.id.grid_face);
		mAdapter = new GridFaceItemAdapter(
				PiaoaoApplication.globalContext);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		msgED = (EditText) findViewById(R.id.EditText_InputMsg);
		faceImg = (ImageView) findViewById(R.id.im_menu_face);
		textImg = (ImageView) findViewById(R.id.im_menu_text);
		voiceImg = (ImageView) findViewById(R.id.im_menu_voice);
		photoImg = (ImageView) findViewById(R.id.im_menu_photo);
		positionImg = (ImageView) findViewById(R.id.im_menu_position);
		voiceBtn = (Button) findViewById(R.id.btn_record);
		voiceBtn.setFocusableInTouchMode(true);
		// Press-and-hold recording. Recording starts on the first move event after more than one
		// second of holding, which also resets time. countTask runs 20 s later and starts a 10 s
		// countdown, giving at most about 30 s per clip.
		voiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					voiceBtn.setText(R.string.release_stop);
					time = System.currentTimeMillis();
				}
				if((event.getAction() == MotionEvent.ACTION_MOVE) && ((Math.abs(time - System.currentTimeMillis()))>1000) && !blStartRecord){
					time = System.currentTimeMillis();
					startRecord();
					uploadAttachmentHandler.postDelayed(countTask, 20000);
					blStartRecord = !blStartRecord;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					blStartRecord = false;
					// The label check ties release to an active press. Once the countdown's
					// onFinish has stopped the recording and reset the label, a later release does
					// nothing.
					if (voiceBtn.getText().toString().equals(getString(R.string.release_stop))) {
						voiceBtn.setText(R.string.press_record);
						uploadAttachmentHandler.removeCallbacks(countTask);
						// 倒计时已开始时也要停止，避免结束时再次上传
						if (mc != null) {
							mc.cancel();
						}
						if (toast != null) {
							toast.cancel();
						}
						// A release less than a second after recording began (or after the press,
						// if it never began) discards the clip without uploading; otherwise
						// stopRecord uploads it.
						if ((Math.abs(time - System.currentTimeMillis()) < 1000)) {
							vuMeter.setVisibility(View.GONE);
							mRecorder.stop();
							Toast.makeText(PiaoaoApplication.globalContext, "您按住的时间太短啦", Toast.LENGTH_SHORT).show();
						}else{
							stopRecord();
						}
					}					
				}
				return true;
			}
		});
		textImg.setOnClickListener(this);
		voiceImg.setOnClickListener(this);
		photoImg.setOnClickListener(this);
		positionImg.setOnClickListener(this);
		publishImg = (ImageView) findViewById(R.id.im_publish);
		faceImg.setOnClickListener(this);
		publishImg.setOnClickListener(this);
		backImg = (ImageView) findViewById(R.id.btn_back);
		delImg = (ImageView) findViewById(R.id.btn_del);
		backImg.setOnClickListener(this);
		delImg.setOnClickListener(this);
		imMenu = (ImageView) findViewById(R.id.im_menu);
		imMenu.setOnClickListener(this);
		imListView = (ListView) findViewById(R.id.im_lv);
		imListView.setCacheColorHint(0);
		imListView.setSelector(R.color.touming); // 透明色
        // The list's selector is transparent and dividers are removed, so rows draw only their own
        // backgrounds.
        imListView.setDivider(null); // 去除分割线
		imListView.setOnScrollListener(this);
    
		bottomMenuLayout = (LinearLayout) findViewById(R.id.bottom_menu);
		vuMeter = (VUMeter) findViewById(R.id.vumeter);
		// The VU meter reads levels from the same recorder that startRecord drives.
		vuMeter.setRecorder(mRecorder);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,final int position,
			long id) {
		mGridView.setVisibility(View.GONE);
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					// The src attribute carries a resource id. A non-numeric src leaves the
					// drawable null, so no image is shown.
					int res = Integer.parseInt(source);
					drawable = getResources().getDrawable(res);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				} catch (NumberFormatException e1) {
				}
				return drawable;
			}

		};
		// Faces are only inserted while the text box is shown, not in voice mode.
		if(msgED.getVisibility() == View.VISIBLE){
			CharSequence cs = Html.fromHtml("<img src='" + GlobalField.mThumbIds[position] + "'/>",imageGetter,null);
			msgED.append(cs);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_del:
			// Toggles delete mode and redraws every row, so that each row can show or hide its
			// delete control.
			isShowDel = isShowDel?false:true;
			if(isShowDel){
				delImg.setImageResource(R.drawable.del_piaoxin_selected);
			}else{
				delImg.setImageResource(R.drawable.del_piaoxin_normal);
			}
			imAdapter.notifyDataSetChanged();
			break;
		case R.id.im_menu:
			if (bottomMenuLayout.getVisibility() == View.GONE) {
				bottomMenuLayout.setVisibility(View.VISIBLE);
			} else {
				bottomMenuLayout.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
			}
			break;
		case R.id.im_publish:
			// Empty text or no chat partner sends nothing. Otherwise input and publish are
			// disabled until onRefresh or an onException handler re-enables them.
			if (mTalkingUID == null || msgED.getText().toString() == null
					|| msgED.getText().toString().length() == 0) {
				break;
			}
			formatContent(); 
			publishImg.setEnabled(false);
			msgED.setEnabled(false);
			msg = new IMMessage();
			msg.setFromUID(PiaoaoApplication.getInstance().getUserId_2());
			msg.setToUID(mTalkingUID);
			msg.setContent(publishContent);
			msg.setTimeStamp(System.currentTimeMillis());
			// Position falls back to PiaoaoApplication.myPosition when the application reports
			// none.
			Point myPosition = new Point();
			if (PiaoaoApplication.getInstance() != null) {
				myPosition = PiaoaoApplication.getInstance().getPosition();
			}
			if (myPosition == null) {
				myPosition = PiaoaoApplication.myPosition;
			}
			msg.setPosition(myPosition);
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.sendIMMessage(msg, this, client);
			break;
		case R.id.im_menu_voice:
			textImg.setVisibility(View.VISIBLE);
			voiceImg.setVisibility(View.GONE);
			msgED.setVisibility(View.GONE);
			voiceBtn.setVisibility(View.VISIBLE);
			publishImg.setVisibility(View.GONE);
			break;
		case R.id.im_menu_text:
			textImg.setVisibility(View.GONE);
			voiceImg.setVisibility(View.VISIBLE);
			msgED.setVisibility(View.VISIBLE);
			voiceBtn.setVisibility(View.GONE);
			publishImg.setVisibility(View.VISIBLE);
			break;
		case R.id.im_menu_photo:
			dialogPicChoices.show();
			break;
		case R.id.im_menu_position:
			msg = new IMMessage();
			msg.setFromUID(PiaoaoApplication.getInstance().getUserId_2());
			msg.setToUID(mTalkingUID);
			msg.setTimeStamp(System.currentTimeMillis());
			myPosition = new Point();
			if (PiaoaoApplication.getInstance() != null) {
				myPosition = PiaoaoApplication.getInstance().getPosition();
			}
			if (myPosition == null) {
				myPosition = PiaoaoApplication.myPosition;
			}
			msg.setPosition(myPosition);
			msg.contentType = IMContentType.LOCATION;
			// Coordinates are stored as integer millionths of a degree. For example, latitudeE6
			// 39900000 divided by 1E6 gives 39.9.
			String url = AsyncTaskFactory.getGpsToLocationURL((double) myPosition.latitudeE6/1E6,(double)myPosition.longitudeE6/1E6);
			// If no place text is cached for this URL, the message goes out with empty content and
			// a lookup task is queued whose callback only redraws the list.
			if(Utils.getlocationData(url)==null){
				msg.content = "";
				AsyncTaskFactory.getInstance().addLocationTask(thumbnailCallback, url, 
						(double) myPosition.latitudeE6/1E6+"", (double)myPosition.longitudeE6/1E6+"");
			}else{
				msg.content = Utils.getlocationData(url);
			}
			client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.sendIMMessage(msg, this, client);
			break;
		case R.id.im_menu_face:
			if (mGridView.getVisibility() == View.GONE) {
				mGridView.setVisibility(View.VISIBLE);
			} else {
				mGridView.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 发表信息前，需将editText内容中表情的<img>标签转换为对应的表情文本
	 * 
	 * **/
	private void formatContent() {
		// Html.toHtml turns each face ImageSpan into <img src="id">. Each tag is replaced with the
		// face text at the same index in mFaceContents as the id has in mThumbIds, and the result
		// is parsed back with fromHtml to drop the remaining markup. Text without faces is sent as
		// typed.
		if ((Html.toHtml(msgED.getText())).indexOf("<img src=\"") != -1) {
			publishContent = Html.toHtml(msgED.getText());

			publishContent = publishContent.replaceAll("<p>", "");
			publishContent = publishContent.replaceAll("</p>", "");
			while (true) {
				if (publishContent.indexOf("<img src=\"") != -1) {
					// Finds the first remaining tag, reads the digits between the opening quote
					// and the closing quote-bracket, and replaces every copy of that tag at once.
					// The loop then ends after one pass per distinct face.
					int start = publishContent.indexOf("<img src=\"");
					int end = publishContent.indexOf("\">", start);
					start = start + "<img src=\"".length();
					int id = Integer.parseInt(publishContent.substring(start,
							end));
					int position = findPositionById(id);
					publishContent = publishContent.replaceAll("<img src=\""
							+ id + "\">", GlobalField.mFaceContents[position]);
				} else {

					break;
				}
			}
			publishContent = Html.fromHtml(publishContent) + "";
		} else {
			publishContent = msgED.getText().toString();
		}

	}

	/**
	 * Linear search of GlobalField.mThumbIds; returns the matching index, or -1 when the id is not
	 * listed.
	 */
	private int findPositionById(int id) {
		int position = -1;
		int length = GlobalField.mThumbIds.length;
		for (int i = 0; i < length; i++) {
			if (id == GlobalField.mThumbIds[i]) {
				return i;
			}
		}
		return position;
	}

	/**
	 * Transport-level failure: closes the progress dialog and re-enables input so that the user
	 * can try again.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
		e.printStackTrace();
		msgED.setEnabled(true);
		publishImg.setEnabled(true);
	}

	@Override
	public void onException(LogicHttpTask invocation,Throwable e) {
		dialogUtil.closeProgressDialog();
		e.printStackTrace();
		msgED.setEnabled(true);
		publishImg.setEnabled(true);
	}
	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case InvocationIds.sendIMMessage:
			if(e.getCode() == -1000){
				Toast.makeText(MessageActivity.this, R.string.cant_talk, Toast.LENGTH_LONG).show();
			}else{
				ErrorHandler.show(getResources().getString(R.string.send_msg_fail), e.getCode());
			}
			msgED.setEnabled(true);
			publishImg.setEnabled(true);
			break;
		case InvocationIds.deleteIMMessage:
			ErrorHandler.show(getResources().getString(R.string.delete_private_msg_fail), e.getCode());
			break;
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case InvocationIds.sendIMMessage:
			// The message returned by the server is stored locally and appended as a row, and the
			// input is cleared and re-enabled.
			IMMessage im = (IMMessage) retval;
			PiaoaoApplication.getInstance().ds.addIMMsg(im);
			msgED.setText("");
			msgED.setEnabled(true);
			publishImg.setEnabled(true);
			addToList(im);
			imAdapter.notifyDataSetChanged();
			imListView.setSelection(imAdapter.getCount()); // 发表信件后，imListView滚至列表底部
			break;
		case InvocationIds.getIMMessages:
			// A history page is saved into the local store, and datas is rebuilt from the whole
			// stored conversation. date is reset to "" so that the first row always gets a header.
			IMMessagePage page = (IMMessagePage) retval;
			for (int i = 0; i < page.items.length; ++i) {
				PiaoaoApplication.getInstance().ds.addIMMsg(page.items[i]);
			}
			int oldCount = datas.size();
			datas.clear();
			mCursor = PiaoaoApplication.getInstance().ds
					.getIMMsgByUID(mTalkingUID);
			IMMessage oneMsg;
			SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
			if (mCursor != null) {
				date = "";
				Long uid = PiaoaoApplication.getInstance().getUserId_2();
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					oneMsg = new IMMessage();
					// Stored content is cut at its first <img src= when that tag is not at the
					// very start, so any trailing image markup is dropped. Content starting with
					// the tag is kept whole.
					String content = mCursor.getString(indexContent);
					int start = 0;
					int end = content.indexOf("<img src=");
					if (end > 0) {
						content = content.substring(start, end);
					}
					oneMsg.setContent(content);
					oneMsg.setFromUID(mCursor.getLong(indexFromUID));
					oneMsg.setMid(mCursor.getLong(indexMID));
					oneMsg.setTimeStamp(mCursor.getLong(indexTimeStamp));
					oneMsg.setToUID(mCursor.getLong(indexToUID));
					Point onePosition = new Point();
					onePosition.longitudeE6 = mCursor.getInt(indexLongitude);
					onePosition.latitudeE6 = mCursor.getInt(indexLatitude);
					oneMsg.setPosition(onePosition);
					oneMsg.fromNickName = mCursor.getString(indexFromNickName);
					oneMsg.contentType = mCursor.getInt(indexContentType);
					oneMsg.fromAvatarURL = mCursor.getString(indexFromAvatarURL);
					oneMsg.rscUrl = mCursor.getString(indexRscURL);
					String d = formatter.format(new Date(oneMsg.timeStamp));
					// Replaces the minute's last digit with 0, grouping messages into ten-minute
					// buckets; for example, 14:37 and 14:31 both become 14:30 and share one
					// header.
					d = d.substring(0, d.length() - 1) + 0;
					if (!d.equals(date)) {
						date = d;
						MsgData data = new MsgData();
						data.type = MsgData.TYPE_DATE;
						data.dateStr = d;
						datas.add(data);
					}
					MsgData data = new MsgData();
					data.type = oneMsg.fromUID.equals(uid) ? MsgData.TYPE_IM_SELF
							: MsgData.TYPE_IM_OTHER;
					// Without a name extra, the title falls back to the other user's nickname from
					// their messages.
					if(data.type == MsgData.TYPE_IM_OTHER&&name==null){
						title.setText(getString(R.string.im_title,
								oneMsg.fromNickName));
					}

					data.msg = oneMsg;
					datas.add(data);
					mCursor.moveToNext();
				}
			}
			int newsCount = datas.size();
			mCursor.close();
			imAdapter.notifyDataSetChanged();
			if (page.totalPage > 1) {
				currentPage = page.currentPage;
				totalPage = page.totalPage;
				timeStamp = page.timeStamp;
			}
			if (newsCount != oldCount) {
				// Moves the list by the number of rows added. For example, 20 rows before and 45
				// after selects position 24, instead of jumping to the top or the bottom.
				imListView.setSelection(newsCount - oldCount - 1);
			}
			break;
		case InvocationIds.deleteIMMessage:
			// args[1] is the deleted message id. It is removed from the local store, then from
			// datas.
			PiaoaoApplication.getInstance().ds.deleteIMMsg((Long) invocation.args[1]);
			Toast.makeText(MessageActivity.this, R.string.delete_private_msg_success, Toast.LENGTH_SHORT).show();
			for (int i = 0; i < datas.size(); ++i) {
				if (datas.get(i).msg != null
						&& ((Long) invocation.args[1]).equals(datas.get(i).msg.mid)) {
					datas.remove(i);
					// Drops a header left with no messages under it: the row before is a header,
					// and the next row is also a header or the list has ended. For example,
					// deleting M2 from [D, M1, D, M2] leaves [D, M1, D], and the trailing D is
					// removed to give [D, M1].
					if(i-1>=0&&datas.get(i-1).type == MsgData.TYPE_DATE){
						if(i<datas.size()){
							if(datas.get(i).type ==MsgData.TYPE_DATE){
								datas.remove(i - 1);
							}
						}else{
							datas.remove(i - 1);
						}
					}
					break;
				}
			}
			imAdapter.notifyDataSetChanged();			
			break;
		}

	}
	/**
	 * Column positions found by initIMCursor. onRefresh reuses them on a new cursor from the same
	 * getIMMsgByUID query.
	 */
	int indexContent;
	int indexFromUID;
	int indexMID;
	int indexTimeStamp;
	int indexToUID;
	int indexLongitude;
	int indexLatitude;
	int indexFromNickName;
	int indexContentType;
	int indexFromAvatarURL;
	int indexRscURL;

	/**
	 * Builds the first rows from the local store, creates the adapter and adds the "more" header
	 * above the list. It must run after initViews, which creates imListView, and only once, since
	 * each call adds another header.
	 */
	public void initIMCursor() {
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = PiaoaoApplication.getInstance().ds
				.getIMMsgByUID(mTalkingUID);
		indexContent = mCursor.getColumnIndex("content");
		indexFromUID = mCursor.getColumnIndex("FromUID");
		indexMID = mCursor.getColumnIndex("MID");
		indexTimeStamp = mCursor.getColumnIndex("TimeStamp");
		indexToUID = mCursor.getColumnIndex("ToUID");
		indexLongitude = mCursor.getColumnIndex("longitude");
		indexLatitude = mCursor.getColumnIndex("latitude");
		indexFromNickName = mCursor.getColumnIndex("fromnickname");
		indexContentType = mCursor.getColumnIndex("contentType");
		indexFromAvatarURL = mCursor.getColumnIndex("fromAvatarURL");
		indexRscURL = mCursor.getColumnIndex("rscUrl");
		IMMessage oneMsg;
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
		if (mCursor != null) {
			Long uid = PiaoaoApplication.getInstance().getUserId_2();
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				oneMsg = new IMMessage();
				String content = mCursor.getString(indexContent);
				int start = 0;
				int end = content.indexOf("<img src=");
				if (end > 0) {
					content = content.substring(start, end);
				}
				oneMsg.setContent(content);
				oneMsg.setFromUID(mCursor.getLong(indexFromUID));
				oneMsg.setMid(mCursor.getLong(indexMID));
				oneMsg.setTimeStamp(mCursor.getLong(indexTimeStamp));
				oneMsg.setToUID(mCursor.getLong(indexToUID));
				Point onePosition = new Point();
				onePosition.longitudeE6 = mCursor.getInt(indexLongitude);
				onePosition.latitudeE6 = mCursor.getInt(indexLatitude);
				oneMsg.setPosition(onePosition);
				oneMsg.fromNickName = mCursor.getString(indexFromNickName);
				oneMsg.contentType = mCursor.getInt(indexContentType);
				oneMsg.fromAvatarURL = mCursor.getString(indexFromAvatarURL);
				oneMsg.rscUrl = mCursor.getString(indexRscURL);
				String d = formatter.format(new Date(oneMsg.timeStamp));
				d = d.substring(0, d.length() - 1) + 0;
				if (!d.equals(date)) {
					date = d;
					MsgData data = new MsgData();
					data.type = MsgData.TYPE_DATE;
					data.dateStr = d;
					datas.add(data);
				}
				MsgData data = new MsgData();
				data.type = oneMsg.fromUID.equals(uid) ? MsgData.TYPE_IM_SELF
						: MsgData.TYPE_IM_OTHER;
				if(data.type == MsgData.TYPE_IM_OTHER&&name==null){
					title.setText(getString(R.string.im_title,
							oneMsg.fromNickName));
				}
				data.msg = oneMsg;
				datas.add(data);
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		imAdapter = new IMMsgAdapter();
		RelativeLayout moreLayout = (RelativeLayout) RelativeLayout.inflate(this,
				R.layout.im_more_view, null);
		TextView tv = (TextView) moreLayout.findViewById(R.id.im_more_img);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No more pages once the last page index (totalPage - 1) is reached after the
				// first request; for example, with totalPage 3 the header stops at currentPage 2.
				// Before any request it asks for page 0, and after that for currentPage + 1.
				if (currentPage >= totalPage-1&&!isRequest) {
					Toast.makeText(MessageActivity.this,
							R.string.no_more_private_msg, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if(isRequest){
					HttpClient client = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.getIMMessages(
							mTalkingUID, timeStamp, 0,
							30, MessageActivity.this,
							client);
				}else{
					HttpClient client = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.getIMMessages(
							mTalkingUID, timeStamp, (totalPage>1?currentPage+1:currentPage), 30, MessageActivity.this,
							client);
				}
				isRequest = false;
			}
		});
		// The header is added before setAdapter, which older ListView versions require.
		imListView.addHeaderView(moreLayout);
		imListView.setAdapter(imAdapter);
		imListView.setSelection(datas.size());
		// Stacking from the bottom keeps the newest messages in view when the list is shorter than
		// the screen.
		imListView.setStackFromBottom(true);
	}

	class IMMsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row type has its own view class, and convertView is cast back to that class. This
		 * works because getItemViewType returns the type, so recycled views only come back for the
		 * same type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			switch (datas.get(position).type) {
			case MsgData.TYPE_IM_SELF:
				OtherIMView my;
				if (convertView == null) {
					my = new OtherIMView(MessageActivity.this,thumbnailCallback,MessageActivity.this);
				} else {
					my = (OtherIMView) convertView;
				}
				my.setData(datas.get(position).msg,isShowDel,playUrl,playState,progress);
				view = my;
				break;
			case MsgData.TYPE_IM_OTHER:
				MyIMView other ;
				if (convertView == null) {
					other = new MyIMView(MessageActivity.this,thumbnailCallback,MessageActivity.this);
				} else {
					other = (MyIMView) convertView;
				}
				other.setData(datas.get(position).msg,isShowDel,playUrl,playState,progress);
				view = other;
				break;
			case MsgData.TYPE_DATE:
				IMDateView dateView;
				if (convertView == null) {
					dateView = new IMDateView(MessageActivity.this);
				} else {
					dateView = (IMDateView) convertView;
				}
				dateView.setData(datas.get(position).dateStr);
				view = dateView;
				break;
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the type values 0, 1 and 2 used by MsgData and returned by
			// getItemViewType.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return datas.get(position).type;
		}
	}

	private ArrayList<MsgData> datas = new ArrayList<MsgData>();

	/**
	 * One list row: a message (TYPE_IM_SELF or TYPE_IM_OTHER, with msg set) or a date header
	 * (TYPE_DATE, with dateStr set and msg null).
	 */
	class MsgData {
		private static final int TYPE_IM_SELF = 0;
		private static final int TYPE_IM_OTHER = 1;
		private static final int TYPE_DATE = 2;

		private int type = TYPE_IM_SELF;
		private IMMessage msg;
		private String dateStr;
	}

	/**
	 * Appends one message, preceded by a new date header when its ten-minute bucket differs from
	 * the last one added. The row type depends on whether the sender is the current user.
	 */
	private void addToList(IMMessage oneMsg) {
		Long uid = PiaoaoApplication.getInstance().getUserId_2();
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
		String d = formatter.format(new Date(oneMsg.timeStamp));
		d = d.substring(0, d.length() - 1) + 0;
		if (!d.equals(date)) {
			date = d;
			MsgData data = new MsgData();
			data.type = MsgData.TYPE_DATE;
			data.dateStr = d;
			datas.add(data);
		}
		MsgData data = new MsgData();
		data.type = oneMsg.fromUID.equals(uid) ? MsgData.TYPE_IM_SELF
				: MsgData.TYPE_IM_OTHER;
		data.msg = oneMsg;
		datas.add(data);
	}
	@Override
	public void onDeleteBtnClick(Long mid) {
		// Deletes on the server only in delete mode. onRefresh removes the row and onException
		// reports a failure.
		if(isShowDel){
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.deleteIMMessage(mid, this, client);
		}
		
	}
	private MediaPlayer mediaPlayer;
	private PlayMusicTask playMusicTask;
	/**
	 * Playback state passed to every row: playUrl names the clip that is playing, playState is 1
	 * while it plays, and progress is the percentage already played.
	 */
	private int progress = 0;
	private int playState;
	private String playUrl;
	/**
	 * Prepares the player asynchronously. On prepare it starts playback and the progress task; on
	 * completion or a data-source error it goes through stopPlay.
	 */
	private void playMusic(String path) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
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
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
            	dialogUtil.closeProgressDialog();
                mediaPlayer.start();
                playMusicTask = new PlayMusicTask();
				playMusicTask.execute();
            }
        });
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		mediaPlayer.prepareAsync();
	}

	/**
	 * Releases the player and resets the play state. Setting mediaPlayer to null also ends
	 * PlayMusicTask's polling loop.
	 */
	private void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			
		}
		mediaPlayer=null;
		playState = 0;
		playUrl = null;
		imAdapter.notifyDataSetChanged();
	}
	@Override
	public void onPlayAudio(final IMMessage msg) {
		// Voice clips are cached as <mid>.amr in the voice folder. A cached file plays at once;
		// otherwise it is downloaded with a progress dialog shown, then played from the path the
		// callback returns.
		String url = AsyncTaskFactory.getInstance().folderVoice + "/"
				+ msg.mid + ".amr";
		File check = new File(url);
		if (check.exists()) {
			playUrl = msg.rscUrl;
			playState = 1;
			playMusic(url);
		} else {
			dialogUtil.showProgressDialog();
			AsyncTaskFactory.ILocationStrCallback voiceCallback = new AsyncTaskFactory.ILocationStrCallback() {

				@Override
				public void resultCallback(String result) {
					// A null result closes the progress dialog, and nothing plays.
					dialogUtil.closeProgressDialog();
					if (result != null) {
						playUrl = msg.rscUrl;
						playState = 1;
						playMusic(result);
					}
				}
			};
			AsyncTaskFactory.getInstance().addVoiceTask(voiceCallback,msg.rscUrl, "" + msg.mid);
		}
	}
	@Override
	public void onStopAudio(IMMessage msg) {
			// Cancelling the task first resets the progress; stopPlay then releases the player.
			if(playMusicTask!=null){
				playMusicTask.cancel(true);
			}
			stopPlay();
	}
	private class PlayMusicTask extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				while (mediaPlayer != null) {
					// Percentage played: for example, position 1500 ms of 6000 ms gives 25. It is
					// sampled every 300 ms until the player is cleared, and any exception ends the
					// loop quietly.
					int progress = (int) ((float) mediaPlayer
							.getCurrentPosition()
							/ mediaPlayer.getDuration() * 100);
					publishProgress(progress);
					Thread.sleep(300);
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress = values[0];
			imAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			playState = 0;
			progress = 0;
			playUrl = null;
			imAdapter.notifyDataSetChanged();
		}
	}
	//文件路径得到

	public String getRealPathFromURI(Uri contentUri) {
		// Asks the content resolver for the file path column of the picked image. Returns "" when
		// there is no row.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String realPath = cursor.getString(column_index);
			cursor.close();
			return realPath;
		}
		if (cursor != null) {
			cursor.close();
		}
		return "";
	}
	
	/**
	 * Replaces srBitmap with a copy scaled by the given factor, recycling the old one, then writes
	 * it at JPEG quality 100 to tmp.jpg on external storage and points imageFilePath there. Any
	 * failure shows decode_pic_fail.
	 */
	public void scaleBitmap(float scale) {
		try {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			Bitmap bmp = Bitmap.createBitmap(srBitmap.get(), 0, 0, srBitmap.get()
					.getWidth(), srBitmap.get().getHeight(), matrix, true);
			if (srBitmap != null && srBitmap.get() != null) {
				if (!srBitmap.get().isRecycled()) {
					srBitmap.get().recycle();
					srBitmap.clear();
				}
			}
			srBitmap = new SoftReference<Bitmap>(bmp);
			final File sdPhotoCache = new File(Environment
					.getExternalStorageDirectory()
					+ "/tmp.jpg");
			FileOutputStream out = new FileOutputStream(sdPhotoCache);
			try {
				srBitmap.get().compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				imageFilePath = sdPhotoCache.getAbsolutePath();
			} finally {
				out.close();
			}

		} catch (Exception e) {
			Toast.makeText(MessageActivity.this,
					R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fits the photo within 600 by 800 using the smaller scale when both sides are too large. For
	 * example, 1200 by 1600 scales by 0.5 to 600 by 800, and 1000 by 700 scales by 0.6 to 600 by
	 * 420. A photo already within bounds is saved to tmp.jpg unscaled.
	 */
	public void astrictBitmap() {
		int w = srBitmap.get().getWidth();
		int h = srBitmap.get().getHeight();
		if (w > MAX_PHOTO_WIDTH && h > MAX_PHOTO_HEIGHT) {
			float scale1 = (float) MAX_PHOTO_WIDTH / (float) w;
			float scale2 = (float) MAX_PHOTO_HEIGHT / (float) h;
			float scale = Math.min(scale1, scale2);
			scaleBitmap(scale);
		} else if (w > MAX_PHOTO_WIDTH) {
			float scale = (float) MAX_PHOTO_WIDTH / (float) w;
			scaleBitmap(scale);
		} else if (h > MAX_PHOTO_HEIGHT) {
			float scale = (float) MAX_PHOTO_HEIGHT / (float) h;
			scaleBitmap(scale);
		} else {
			try {
				final File sdPhotoCache = new File(Environment
						.getExternalStorageDirectory()
						+ "/tmp.jpg");
				FileOutputStream out = new FileOutputStream(sdPhotoCache);
				try {
					srBitmap.get().compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					imageFilePath = sdPhotoCache.getAbsolutePath();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				Toast.makeText(MessageActivity.this,
						R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both result paths decode in two passes: bounds only first, then with a sample size that
		// keeps roughly 480,000 pixels at most. An out-of-memory error is caught and ends as a
		// decode failure. A successful decode is size-limited and uploaded as an image.
		if (requestCode == PHOTO_PICKED_WITH_DATA
				&& resultCode == RESULT_OK) {
			Uri currImageURI = data.getData();
			imageFilePath = getRealPathFromURI(currImageURI);
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageFilePath, op);
				op.inSampleSize = computeSampleSize(op, -1, 480 * 1000);
				op.inJustDecodeBounds = false;
				if (srBitmap != null && srBitmap.get() != null) {
					if (!srBitmap.get().isRecycled()) {
						srBitmap.get().recycle();
						srBitmap.clear();
					}
				}
				Bitmap bitmap = null;
				try{
				bitmap = BitmapFactory.decodeFile(
						imageFilePath, op);
				}catch(OutOfMemoryError e){
					
				}
				if (null == bitmap) {
					Toast.makeText(MessageActivity.this,
							R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
					return;
				} else {
					srBitmap = new SoftReference<Bitmap>(bitmap);
					astrictBitmap();
				}
			if (srBitmap.get() != null) {
				dialogUtil.showProgressDialog();
				ExecutorCenter.execute(new UpLoadAttachmentTask(0));
			}
		}
		if (requestCode == PICK_CAMERA_PHOTO && resultCode == RESULT_OK) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFilePath, op);
			op.inSampleSize = computeSampleSize(op, -1, 480 * 1000);
			op.inJustDecodeBounds = false;
			if (srBitmap != null && srBitmap.get() != null) {
				if (!srBitmap.get().isRecycled()) {
					srBitmap.get().recycle();
					srBitmap.clear();
				}
			}
			Bitmap bitmap = null;
			try{
			bitmap = BitmapFactory.decodeFile(
					imageFilePath, op);
			}catch(OutOfMemoryError e){
				
			}
			if (null == bitmap) {
				Toast.makeText(MessageActivity.this,
						R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
				return;
			} else {
				srBitmap = new SoftReference<Bitmap>(bitmap);
				bitmap = null;
				astrictBitmap();
			}
			if (srBitmap.get() != null) {
				dialogUtil.showProgressDialog();
				ExecutorCenter.execute(new UpLoadAttachmentTask(0));
			}
		}
	}
	
	/**
	 * Uploads a photo (type 0) or the last voice recording (type 1) and posts the outcome to
	 * uploadAttachmentHandler: 0 to send msg, 1 for a voice failure, 2 for an image failure, 3 for
	 * nothing to send.
	 */
	class UpLoadAttachmentTask implements Runnable{
		private int type;
		public UpLoadAttachmentTask(int type){
			this.type = type;
		}
		@Override
		public void run() {
			msg = new IMMessage();
			msg.setFromUID(PiaoaoApplication.getInstance().getUserId_2());
			msg.setToUID(mTalkingUID);
			msg.setTimeStamp(System.currentTimeMillis());
			Point myPosition = new Point();
			// Clip length in whole seconds since time, written as the content. For example, 7 s
			// gives "00:07" and 15 s gives "00:15".
			int length = (int) (Math.abs(time - System.currentTimeMillis())/1000);
			if(length<10){
				msg.setContent("00:0" + length);
			}else{
				msg.setContent("00:" + length);
			}
			if (PiaoaoApplication.getInstance() != null) {
				myPosition = PiaoaoApplication.getInstance().getPosition();
			}
			if (myPosition == null) {
				myPosition = PiaoaoApplication.myPosition;
			}
			msg.setPosition(myPosition);
			if(type == 0 && srBitmap.get() != null){
				msg.content = "";
				boolean blUploadImage = Utils.uploadImage(PiaoaoApplication
						.getInstance().getUserId_2(),
						UploadFileType.TYPE_PIAO_TU,
						srBitmap.get());
				msg.contentType = IMContentType.IMAGE;
				msg.rscUrl = GlobalField.piaoxinImageUrl;
				if (!blUploadImage) {
					uploadAttachmentHandler.sendEmptyMessage(2);
				} else {
					uploadAttachmentHandler.sendEmptyMessage(0);
				}
			}
			if(type == 1 && mRecorder.sampleFile()!= null && mRecorder.sampleFile().length()>0){
				boolean blUploadVoice = Utils.uploadAudio(PiaoaoApplication
						.getInstance().getUserId_2(),
						mRecorder.sampleFile());
				msg.contentType = IMContentType.AUDIO;
				msg.rscUrl = GlobalField.piaoxinAudioUrl;
				if (!blUploadVoice) {
					uploadAttachmentHandler.sendEmptyMessage(1);
				} else {
					uploadAttachmentHandler.sendEmptyMessage(0);
				}
			}else{
				uploadAttachmentHandler.sendEmptyMessage(3);
			}
		}		
	}
	/**
	 * Closes the progress dialog for every result code. Code 0 sends the msg that the upload task
	 * filled in.
	 */
	private Handler uploadAttachmentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogUtil.closeProgressDialog();
			switch(msg.what){
			case 0:
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.sendIMMessage(MessageActivity.this.msg,
						MessageActivity.this, client);
				break;
			case 1:
				Toast.makeText(PiaoaoApplication.globalContext, "上传语音失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(PiaoaoApplication.globalContext, "上传图片失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				break;
			}
		}
	};
	Recorder mRecorder;
	/**
	 * Scheduled 20 s after recording starts and removed on release. When it runs, it starts the
	 * final 10 s countdown.
	 */
	private CountTask countTask = new CountTask();
	class CountTask implements Runnable{
		@Override
		public void run() {
			 mc = new MyCount(10000,1000);
			 mc.start();
		}
	}
	/**
	 * Shows the remaining seconds each second, and at the end stops and uploads the recording and
	 * resets the button label.
	 */
	class MyCount extends CountDownTimer{
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			toast.cancel();
			stopRecord();
			voiceBtn.setText(R.string.press_record);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (toast != null) {
				toast.cancel();
			}
			toast = OnScreenHint.makeText(MessageActivity.this,"录音时间还剩下"+millisUntilFinished/1000+"秒");
			toast.show();
		}		
	}
	private OnScreenHint toast;
	
	private void startRecord(){
		// Records AMR narrow-band into a ".amr" file, and shows the VU meter while recording.
		mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", this);
		vuMeter.setVisibility(View.VISIBLE);
		vuMeter.invalidate();
	}
	/**
	 * Shows the progress dialog, stops the recorder and uploads the file as a voice message.
	 */
	private void stopRecord() {
		dialogUtil.showProgressDialog();
		vuMeter.setVisibility(View.GONE);
		mRecorder.stop();
		ExecutorCenter.execute(new UpLoadAttachmentTask(1));
	}

	private VUMeter vuMeter;
	@Override
	public void onStateChanged(int state) {
		
		vuMeter.invalidate();
	}
	
	@Override
	public void onError(int error) {
		vuMeter.setVisibility(View.GONE);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pauses loading of avatar and photo images during a fling, and resumes it when scrolling
		// settles or stops.
		int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
        	AsyncImageView image = ((AsyncImageView) view.getChildAt(i).findViewById(R.id.iv_head));
            AsyncImageView photo = ((AsyncImageView) view.getChildAt(i).findViewById(R.id.im_img));
            if (image != null) {
                image.setPaused(scrollState == SCROLL_STATE_FLING);
            }
            if(photo != null&&photo.getVisibility()==View.VISIBLE){
            	photo.setPaused(scrollState == SCROLL_STATE_FLING);
            }
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	/*
	 * 计算图片成比例缩小
	 */
    public  int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Rounds the initial factor up to a power of two up to 8, then to a multiple of 8. For
        // example, 3 becomes 4 and 10 becomes 16.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private  int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // The lower bound comes from the pixel limit. For example, 2000 by 1500 with 480,000 gives
        // ceil(sqrt(6.25)) = 3. The upper bound is 128 when no minimum side is given.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
