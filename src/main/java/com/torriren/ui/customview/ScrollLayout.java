package com.torriren.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.torriren.ui.IFScreenChangeCallback;

/**
 * Lays its children side by side, one screen wide each, and shows one of them. A horizontal drag
 * or fling moves to the next screen; every screen change except setToScreen tells callback.
 */
public class ScrollLayout extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;

	public IFScreenChangeCallback callback;

	/**
	 * While false, horizontal drags are left to the children (e.g. a Gallery) and do not switch
	 * screens.
	 */
	public boolean touchFlag = true;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchSlop;
	private boolean mDragging;
	private float mLastMotionX;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// A screen chosen before the first layout is reached here.
		scrollTo(mCurScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
				childLeft += width;
			}
		}
	}

	/**
	 * Scrolls to the screen, animated, and tells callback.
	 */
	public void snapToScreen(int whichScreen) {
		scrollToScreen(whichScreen);
		if (callback != null) {
			callback.screenChanged(mCurScreen);
		}
	}

	private void scrollToScreen(int whichScreen) {
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = mCurScreen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
	}

	/**
	 * Jumps to the screen without telling callback.
	 */
	public void setToScreen(int whichScreen) {
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/**
	 * Jumps to the screen and tells callback, also when it is the current one.
	 */
	public void setScreen(int whichScreen) {
		setToScreen(whichScreen);
		if (callback != null) {
			callback.screenChanged(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!touchFlag) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(mLastMotionX - ev.getX()) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchFlag) {
				scrollBy((int) (mLastMotionX - x), 0);
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			int screen = mCurScreen;
			if (!touchFlag) {
				// Drags are left to the children; the screen stays.
			} else if (velocityX > SNAP_VELOCITY && screen > 0) {
				screen--;
			} else if (velocityX < -SNAP_VELOCITY && screen < getChildCount() - 1) {
				screen++;
			} else if (getWidth() > 0) {
				screen = Math.max(0, Math.min((getScrollX() + getWidth() / 2) / getWidth(), getChildCount() - 1));
			}
			// A drag that ends on the same screen only slides back, without telling callback.
			if (screen != mCurScreen) {
				snapToScreen(screen);
			} else {
				scrollToScreen(screen);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
