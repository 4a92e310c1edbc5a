/*
 * Displays a message's location on a map in one of three modes chosen from the intent extras. With
 * showCirclePosition, a circle is drawn around the position without a flag. Otherwise
 * shouldShowCircle draws a circle around a separate circle center at zoom 18 with a flag.
 * Otherwise the flag sits at the position at zoom 16. An optional mapType switches the map through
 * AsyncTaskFactory, and onDestroy calls changeMap() without arguments when the screen closes.
 */
package com.torriren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.logic.MelriRelActivity;
import com.torriren.ui.customview.MapView;
import com.torriren.ui.customview.ZoomControls;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.GpsUtil;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;

/**
 * 在地图上显示飘信的位置
 *
 */
public class MapPiaoXinPositionActivity extends MelriRelActivity {
	MapView myView;
	private Point mPosition;
	private boolean circlePositon;
	//圈圈的属性
	private Point mCircleCenter;
	private Rectangle mCircleRect;
	private boolean mBlShouldShowCircle = false;
	/**
	 * Null when the extras carry no mapType key, in which case changeMap is not called during
	 * onCreate.
	 */
	private Integer mapType;//地图类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piaoxin_postion);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.piaoxin_position_layout);
		myView = new MapView(MapPiaoXinPositionActivity.this);
		// Position, center and rectangle start at zero, so a missing bundle gives a plain map at
		// coordinate 0,0.
		if (mPosition == null) {
			mPosition = new Point();
		}
		if (mCircleCenter == null) {
			mCircleCenter = new Point();
		}
		if (mCircleRect == null) {
			mCircleRect = new Rectangle();
		}
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		PiaoaoApplication.getInstance().mapScreenWidth = d.getWidth();
		PiaoaoApplication.getInstance().mapScreenHeight = d.getHeight();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			circlePositon = bundle.getBoolean("showCirclePosition", false);
			mPosition.latitudeE6 = bundle.getInt("latitudeE6", 0);
			mPosition.longitudeE6 = bundle.getInt("longitudeE6", 0);

			mapType = bundle.containsKey("mapType") ? Integer.valueOf(bundle.getInt("mapType")) : null;
			if (mapType != null) {
				AsyncTaskFactory.getInstance().changeMap(mapType);
			}
			
			
			mCircleCenter.latitudeE6 = bundle.getInt("circleCenterLatitudeE6", 0);
			mCircleCenter.longitudeE6 = bundle.getInt("circleCenterLongitudeE6", 0);

			mCircleRect.minLatitudeE6 = bundle.getInt("minLatitudeE6", 0);
			mCircleRect.minLongitudeE6 = bundle.getInt("minLongitudeE6", 0);
			mCircleRect.maxLatitudeE6 = bundle.getInt("maxLatitudeE6", 0);
			mCircleRect.maxLongitudeE6 = bundle.getInt("maxLongitudeE6", 0);
			mBlShouldShowCircle = bundle.getBoolean("shouldShowCircle", false);
		}

		// 分辨率低的屏幕使用较小的缓存
		if (PiaoaoApplication.getInstance().mapScreenWidth <= 480
				&& PiaoaoApplication.getInstance().mapScreenHeight <= 480) {
			// Screens at most 480 in both dimensions get cache size 9; larger ones get 25.
			myView.setCacheSize(9);
		} else {
			myView.setCacheSize(25);
		}

		ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		myView.setZoomControls(zoomControls);

		// showCirclePosition takes priority over shouldShowCircle. This branch sets no zoom level
		// and shows no flag.
		if (circlePositon) {
			GpsUtil.Point[] points = new GpsUtil.Point[]{
					new GpsUtil.Point(mPosition.longitudeE6/1E6, mPosition.latitudeE6/1E6),
					new GpsUtil.Point(mCircleRect.minLongitudeE6/1E6, mCircleRect.maxLatitudeE6/1E6),
					new GpsUtil.Point(mCircleRect.maxLongitudeE6/1E6, mCircleRect.minLatitudeE6/1E6)};
			myView.setPoints(points);
			myView.setShowCircle(true);
			myView.countCirCleRadius();
			myView.setShowFlag(false);
			myView.setHandler(new Handler());
		} else if (mBlShouldShowCircle) {
			myView.setShowCircle(true);
			myView.setZoomLevel(18);
			GpsUtil.Point[] points = new GpsUtil.Point[]{
					new GpsUtil.Point(mCircleCenter.longitudeE6/1E6, mCircleCenter.latitudeE6/1E6),
					new GpsUtil.Point(mCircleRect.minLongitudeE6/1E6, mCircleRect.maxLatitudeE6/1E6),
					new GpsUtil.Point(mCircleRect.maxLongitudeE6/1E6, mCircleRect.minLatitudeE6/1E6)};
			myView.setPoints(points);
			myView.countCirCleRadius();
			myView.setShowFlag(true);
			myView.setHandler(new Handler());
		} else {
			myView.setShowCircle(false);
			myView.setZoomLevel(16);
			myView.setCenterPoint(new GpsUtil.Point(mPosition.longitudeE6 / 1E6, mPosition.latitudeE6 / 1E6));
			myView.setShowFlag(true);
			myView.setHandler(new Handler());
		}
		// Inserted at index 0 so the layout's other children are drawn above the map.
		layout.addView(myView, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myView.onDestroy();
		AsyncTaskFactory.getInstance().changeMap();
	}

}
