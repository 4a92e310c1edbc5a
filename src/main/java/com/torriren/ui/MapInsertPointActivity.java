/*
 * Shows a map on which the user places a flag and, in circle mode, sets a radius, then returns the
 * chosen point to the caller. onCreate wires the buttons and reads the starting center from the
 * intent extras or from the device position. It then picks circle or plain mode. A place-name
 * search runs searchPositionTask, which reports back to mHandler as message 1 (found) or 2 (not
 * found); message 3 reports an empty keyword. Confirming sends latitudeE6, longitudeE6 and radius
 * back through setResult, while blClose, shared by the find button and the search task, tracks
 * whether the search field is hidden.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.logic.MelriRelActivity;
import com.torriren.ui.customview.MapView;
import com.torriren.ui.customview.ZoomControls;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.ExecutorCenter;
import com.torriren.util.GpsUtil;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;

/**
 * 插入坐标点，由该Activity来做显示地图用
 *
 */
public class MapInsertPointActivity extends MelriRelActivity {
	public static final int TYPE_HOME = 1;
	public static final int TYPE_LIVING_PLACE = 2;
	public static final int INSERTPOINT = 20;
	public static final int CHANGEPOINT = 21;
	private static final String VIEW_TAG = "查看位置";

	private Point centerPosition;
	private MapView myView;
	private LinearLayout layout;
	private Point selectPosition;
	private Button insertBtn;
	private Button notInsertBtn;
	private Button btnFind;
	private EditText mEtLocation;
	private ImageView mBtnLocationSearch;
	private TextView tvTips;
	private LinearLayout radioOperate;
	private ImageView btnRadioZoomIn;
	private ImageView btnRadioZoomout;
	private EditText etRadio;
	private Rectangle mCircleOutRect;
	private LinearLayout mapZoomLayout;
	/**
	 * True only when the launching extras asked for the circle overlay; it selects circle mode
	 * near the end of onCreate.
	 */
	private boolean mShowCircleOverlay = false;
	private DialogUtil dialogUtil=new DialogUtil();
	/**
	 * True while the search field and search button are hidden; flipped by the find button and by
	 * a successful search.
	 */
	private boolean blClose=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insertpoint);
		layout = (LinearLayout) findViewById(R.id.insertpoint_map);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		PiaoaoApplication.getInstance().mapScreenWidth = d.getWidth();
		PiaoaoApplication.getInstance().mapScreenHeight = d.getHeight();
		myView = new MapView(MapInsertPointActivity.this);
		layout.addView(myView);

		insertBtn = (Button) findViewById(R.id.button_insertpoint);
		notInsertBtn = (Button) findViewById(R.id.button_notinsertpoint);
		btnFind = (Button) findViewById(R.id.btn_open);
		mEtLocation = (EditText) findViewById(R.id.et_location);
		mBtnLocationSearch = (ImageView) findViewById(R.id.btn_location_search);
		tvTips = (TextView)findViewById(R.id.tips);
		radioOperate = (LinearLayout) findViewById(R.id.radio_operate);
		btnRadioZoomIn = (ImageView) findViewById(R.id.iv_zoom_in);
		btnRadioZoomout = (ImageView) findViewById(R.id.iv_zoom_out);
		etRadio = (EditText) findViewById(R.id.et_radio);
		// Keeps the radius text to at most three characters and a value no higher than 100. On a
		// violation the character just before the cursor is removed and the text is written back.
		// For example, typing 1, 0, 1 gives 101, which exceeds 100, so the last 1 is deleted and
		// 10 remains.
		etRadio.addTextChangedListener(new TextWatcher(){
			private CharSequence temp;
	        private int selectionStart ;
	        private int selectionEnd ;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				System.out.println("s="+s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
		        selectionStart = etRadio.getSelectionStart();
		        selectionEnd = etRadio.getSelectionEnd();
		        System.out.println("start="+selectionStart+",end="+selectionEnd);
				if (temp.length() > 3 || ((s.length() > 0) && (Integer.parseInt(s.toString()) > 100))) {
					s.delete(selectionStart-1, selectionEnd);
						int tempSelection = selectionStart;
						etRadio.setText(s);
						etRadio
							.setSelection(tempSelection);
				}
			}

		});
		// Raises the radius by one, capped at 100, so 100 stays 100; an empty field is left
		// unchanged.
		btnRadioZoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etRadio.getText().toString())) {
					return;
				}
				int radio = Integer.parseInt(etRadio.getText().toString());
				radio++;
				if(radio>100){
					radio = 100;
				}
				String text = String.valueOf(radio);
				etRadio.setText(text);
			}
		});
		// Lowers the radius by one with a floor of 5, so 5 stays 5 and a typed 3 becomes 5 after
		// one click; an empty field is left unchanged.
		btnRadioZoomout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etRadio.getText().toString())) {
					return;
				}
				int radio = Integer.parseInt(etRadio.getText().toString());
				radio--;
				if(radio<5){
					radio = 5;
				}
				etRadio.setText(radio+"");
			}
		});
		// Each click flips the search field and button between visible and invisible.
		btnFind.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				if (blClose) {
					mEtLocation.setVisibility(View.VISIBLE);
					mBtnLocationSearch.setVisibility(View.VISIBLE);
					blClose = !blClose;
				} else {
					mEtLocation.setVisibility(View.INVISIBLE);
					mBtnLocationSearch.setVisibility(View.INVISIBLE);
					blClose = !blClose;
				}
			}
		});

		// A non-empty keyword shows the progress dialog built at the end of onCreate and queues
		// the search; an empty one sends message 3.
		mBtnLocationSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mEtLocation.getText().toString())) {
					dialogUtil.showProgressDialog();
					ExecutorCenter.execute(searchPositionTask);
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}

		});

		// A radius is required. The flag position is scaled to millionths of a degree and
		// truncated by the int cast, so 39.908722 becomes 39908722. The radius extra is the field
		// value times 10000, so 12 is sent as 120000.
		insertBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("".equals(etRadio.getText().toString())) {
					Toast.makeText(MapInsertPointActivity.this, "半径值没有设置", Toast.LENGTH_SHORT).show();
				} else {
					selectPosition = new Point((int) (myView.getFlagPointOnMap().longitude * 1E6), (int) (myView.getFlagPointOnMap().latitude * 1E6));
					Intent i = new Intent();
					i.putExtra("latitudeE6", selectPosition.latitudeE6);
					i.putExtra("longitudeE6", selectPosition.longitudeE6);
					i.putExtra("radius",Integer.parseInt(etRadio.getText().toString()) * 10000);
					setResult(RESULT_OK, i);
					MapInsertPointActivity.this.finish();
				}
			}
		});

		// Closes the screen without setting a result.
		notInsertBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapInsertPointActivity.this.finish();
			}
		});

		// With no extras, the center is the application's latest device position, or the static
		// myPosition when no instance exists. With extras, the given point becomes both the center
		// and the selected point.
		Intent lastIntent = getIntent();
		Bundle bundle = lastIntent.getExtras();

		// 没有传入坐标时以设备当前位置为中心
		if (bundle == null) {
			if (PiaoaoApplication.getInstance() != null) {
				centerPosition = PiaoaoApplication.getInstance().gs.getLatestDevicePosition();
			} else {
				centerPosition = PiaoaoApplication.myPosition;
			}
		} else { // 显示坐标用
			centerPosition = new Point();
			centerPosition.latitudeE6 = bundle.getInt("latitudeE6");
			centerPosition.longitudeE6 = bundle.getInt("longitudeE6");

			// 设置地图点上的标志的坐标
			selectPosition = new Point();
			selectPosition.latitudeE6 = centerPosition.latitudeE6;
			selectPosition.longitudeE6 = centerPosition.longitudeE6;
			mShowCircleOverlay = bundle.getBoolean("showCircleOverlay");
		}
		// 分辨率低的屏幕使用较小的缓存
		if (PiaoaoApplication.getInstance().mapScreenWidth <= 480
				&& PiaoaoApplication.getInstance().mapScreenHeight <= 480) {
			// A screen at most 480 in both dimensions, such as 320x480, gets cache size 9; a
			// larger one, such as 480x800, gets 25.
			myView.setCacheSize(9);
		} else {
			myView.setCacheSize(25);
		}

		myView.setHandler(new Handler());

		ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		myView.setZoomControls(zoomControls);
		// mShowCircleOverlay is only set from extras, so bundle is non-null here. The circle is
		// described by three points in degrees: the center, the corner at minimum longitude and
		// maximum latitude, and the opposite corner. Bounds missing from the extras default to 0.
		if(mShowCircleOverlay){
			tvTips.setVisibility(View.VISIBLE);
			radioOperate.setVisibility(View.VISIBLE);
			myView.setShowCircle(true);
			if(mCircleOutRect==null){
				mCircleOutRect = new Rectangle();
			}
			mCircleOutRect.minLatitudeE6=bundle.getInt("minLatitudeE6",0);
			mCircleOutRect.minLongitudeE6=bundle.getInt("minLongitudeE6",0);
			mCircleOutRect.maxLatitudeE6=bundle.getInt("maxLatitudeE6",0);
			mCircleOutRect.maxLongitudeE6=bundle.getInt("maxLongitudeE6",0);
			GpsUtil.Point[] points = new GpsUtil.Point[]{
					new GpsUtil.Point(centerPosition.longitudeE6/1E6, centerPosition.latitudeE6/1E6),
					new GpsUtil.Point(mCircleOutRect.minLongitudeE6/1E6, mCircleOutRect.maxLatitudeE6/1E6),
					new GpsUtil.Point(mCircleOutRect.maxLongitudeE6/1E6, mCircleOutRect.minLatitudeE6/1E6)};
			myView.setZoomLevel(18);
			myView.setPoints(points);
			myView.countCirCleRadius();
			myView.setShowFlag(true);
			myView.setLocation(true);
		}else{
			tvTips.setVisibility(View.GONE);
			radioOperate.setVisibility(View.GONE);
			myView.setShowCircle(false);
			myView.setShowFlag(true);
			myView.setLocation(true);
			myView.setZoomLevel(16);
			myView.setCenterPoint(new GpsUtil.Point(centerPosition.longitudeE6 / 1E6,
					centerPosition.latitudeE6 / 1E6));
		}
		// The progress dialog is built once here; the search button shows it and
		// searchPositionTask closes it.
		dialogUtil.createProgressDialog(MapInsertPointActivity.this);
		MobclickAgent.onEvent(this, VIEW_TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Stores the selected coordinates, creating the Point on first use.
	 */
	public void setPoint(int latitudeE6, int longitudeE6) {
		if (selectPosition == null) {
			selectPosition = new Point();
		}
		this.selectPosition.latitudeE6 = latitudeE6;
		this.selectPosition.longitudeE6 = longitudeE6;
	}

	/**
	 * Every message first hides the soft keyboard, then acts on its code.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//隐藏软键盘
			InputMethodManager m = (InputMethodManager) PiaoaoApplication.globalContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(mBtnLocationSearch.getWindowToken(), 0);
			Toast toast = null;
			switch (msg.what) {
				case 1:
					toast = Toast.makeText(
							PiaoaoApplication.globalContext,
							getResources().getString(R.string.drag_map_check_location_click_sure), Toast.LENGTH_LONG);
					toast.show();

					GpsUtil.Point[] points = (GpsUtil.Point[]) msg.obj;
					mEtLocation.setVisibility(View.INVISIBLE);
					mBtnLocationSearch.setVisibility(View.INVISIBLE);
					// Exactly three points are taken as a center plus two corners and shown as an
					// area at zoom 18. Any other count moves the map to the first point.
					if (points.length == 3) {
						myView.setZoomLevel(18);
						myView.setPoints(points);
					} else {
						int resourceId = 13;
						myView.moveToMyPosition(resourceId, points[0]);
					}
					break;
				case 2:
					// The dialog is shown only when this activity is the application's current
					// one.
					if (PiaoaoApplication.currentActivity != null
							&& PiaoaoApplication.currentActivity instanceof MapInsertPointActivity) {
						new AlertDialog.Builder(MapInsertPointActivity.this)
								.setMessage(R.string.city_not_match).setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
									}
								}).create().show();
					}
					break;
				case 3:
					toast = Toast.makeText(MapInsertPointActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT);
					toast.show();
					break;
				case 100:
					mapZoomLayout.setVisibility(View.GONE);
					break;
				case 101:
					myView.zoomIn(myView.getZoomLevel());
					break;

			}
		}
	};

	/**
	 * Builds a lookup URL from the trimmed keyword, resolves it with GpsUtil.urlToPoint and closes
	 * the progress dialog. It then reports through mHandler, where a null result means not found.
	 * On success blClose is flipped because message 1 hides the search field.
	 */
	Runnable searchPositionTask = new Runnable() {
		public void run() {
			String name = mEtLocation.getText().toString().trim();
			String url = AsyncTaskFactory.getNameToGpsUrl(name);
			GpsUtil.Point[] resourcePoint=GpsUtil.urlToPoint(url,mEtLocation.getText().toString());
			dialogUtil.closeProgressDialog();
			if(resourcePoint!=null){
				blClose = !blClose;
				Message msg = new Message();
				msg.what = 1;
				msg.obj = resourcePoint;
				mHandler.sendMessage(msg);
			}else{
				mHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Releases the map view after the base teardown.
	 */
	protected void onDestroy() {
		super.onDestroy();
		myView.onDestroy();
	}
}
