/*
 * Shows one bitmap that the user can drag when it is larger than the view. A GestureDetector
 * receives every touch: onDown records where the finger grabbed the photo and whether it hit it,
 * and onScroll or onFling move the PhotoModule's coordinates so the grab point stays under the
 * finger. initScreen must run before setImageBitmap or initCoord, because both center the image
 * using screenWidth and screenHeight, which start at 0.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MyView extends View {
	Context mContext;
	int screenWidth;
	int screenHeight;
	private GestureDetector mGestureDetector;
	private GestureDetector.OnGestureListener mGestureListener;
	/**
	 * Set on each onDown. Scroll and fling move the photo only when the gesture began inside its
	 * bounds.
	 */
	private boolean blTouchOnPhoto = false;
	/**
	 * Offset from the photo's top-left corner to the touch point at onDown. Subtracting it from
	 * later touch positions keeps the same point of the photo under the finger.
	 */
	float deltaX;
	float deltaY;
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;
	PhotoModule photo;

	public MyView(Context context) {
		this(context, null);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		Point pos = new Point(0, 0);
		setLongClickable(true);
		photo = new PhotoModule(context, pos);

		mGestureListener = new GestureDetector.OnGestureListener() {

			// Returning true is needed for GestureDetector to deliver the scroll and fling events
			// that follow this down event.
			public boolean onDown(MotionEvent e) {
				float x = e.getX();
				float y = e.getY();
				MyView.this.deltaX = x - photo.getX();
				MyView.this.deltaY = y - photo.getY();
				if (x > photo.getX()
						&& x < (photo.getX() + photo.getWidth())
						&& y > photo.getY()
						&& y < (photo.getY() + photo.getHeight())) {
					blTouchOnPhoto = true;
				} else {
					blTouchOnPhoto = false;
				}
				return true;
			}

			// A fling counts only when the finger travels more than 100 px horizontally at more
			// than 200 px/s. Unlike onScroll, it does not clamp the position afterwards and does
			// not call invalidate.
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 左滑，向X坐标负方向移动
					if (blTouchOnPhoto && photo.width > screenWidth
							&& ((photo.xCoord + photo.width) > screenWidth)) {
						photo.setXCoord(e2.getX() - MyView.this.deltaX);
					}
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 右滑，向X坐标正方向移动
					if (blTouchOnPhoto && photo.width > screenWidth
							&& (photo.xCoord < 0)) {
						photo.setXCoord(e2.getX() - MyView.this.deltaX);
					}
				}
				return false;
			}

			public void onLongPress(MotionEvent e) {

			}

			// distanceX and distanceY are the previous position minus the current one, so a
			// positive value means the finger moved left or up. An axis moves only when the photo
			// is larger than the screen on that axis and an edge is still off-screen in the
			// direction of travel.
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				if (distanceX > 0) {// 左滑，向X坐标负方向移动
					if (blTouchOnPhoto && photo.width > screenWidth
							&& (photo.xCoord + photo.width) > screenWidth) {
						photo.setXCoord(e2.getX() - MyView.this.deltaX);
					}
				} else if (distanceX < 0) {// 右滑，向X坐标正方向移动
					if (blTouchOnPhoto && photo.width > screenWidth
							&& (photo.xCoord < 0)) {
						photo.setXCoord(e2.getX() - MyView.this.deltaX);
					}
				}

				if (distanceY > 0) {// 上滑，向Y坐标负方向移动
					if (blTouchOnPhoto && photo.height > screenHeight
							&& (photo.yCoord + photo.height) > screenHeight) {
						photo.setYCoord(e2.getY() - MyView.this.deltaY);
					}
				} else if (distanceY < 0) {// 下滑，向Y坐标正方向移动
					if (blTouchOnPhoto && photo.height > screenHeight
							&& photo.yCoord < 0) {
						photo.setYCoord(e2.getY() - MyView.this.deltaY);
					}
				}
				// Clamps so that no gap opens at either edge. With screenWidth 480 and photo width
				// 800, xCoord is held between -320 and 0.
				if (photo.width > screenWidth) {
					if ((photo.xCoord + photo.width) < screenWidth) {
						photo.setXCoord(screenWidth - photo.getWidth());
					}
					if (photo.xCoord > 0) {
						photo.setXCoord(0);
					}
				}
				if (photo.height > screenHeight) {
					if ((photo.yCoord + photo.height) < screenHeight) {
						photo.setYCoord(screenHeight - photo.height);
					}
					if (photo.yCoord > 0) {
						photo.setYCoord(0);
					}
				}
				invalidate();
				return false;
			}

			public void onShowPress(MotionEvent e) {
			}

			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		};
		mGestureDetector = new GestureDetector(mGestureListener);

	}

	public void initScreen(int assumescreenWidth, int assumescreenHeight) {
		screenHeight = assumescreenHeight;
		screenWidth = assumescreenWidth;
	}

	/**
	 * Centers the photo. A 300 px wide photo on a 480 px screen gets x = 90, and a larger photo
	 * gets a negative offset.
	 */
	public void initCoord() {
		float x = (screenWidth - photo.getWidth()) / 2f;
		float y = (screenHeight - photo.getHeight()) / 2f;
		photo.setXCoord(x);
		photo.setYCoord(y);
	}

	protected void onDraw(Canvas canvas) {
		if (photo != null) {
			if (photo.img != null) {
				canvas.drawBitmap(photo.getBitmap(), photo.getX(), photo.getY(),
						null);
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * bm must be non-null. The size is copied into the photo and the image is centered like
	 * initCoord, so a bitmap 800 px wide on a 480 px screen starts at x = -160.
	 */
	public void setImageBitmap(Bitmap bm) {
		photo.img = bm;
		photo.width = bm.getWidth();
		photo.height = bm.getHeight();
		photo.xCoord = (float) (screenWidth - bm.getWidth()) / 2;
		photo.yCoord = (float) (screenHeight - bm.getHeight()) / 2;
		this.invalidate();
	}
}
