/*
 * Runs a pull-to-refresh header as a small state machine kept in mRefreshState.
 * onScrollStateChanged records whether the finger is dragging; onScroll then moves the state
 * between pull and release as the header comes into view and turns the arrow; onTouchEvent
 * stretches the header with top padding while release is armed, and on lift either starts the
 * refresh or hides the header again. prepareForRefresh calls the listener, and the caller must end
 * with onRefreshComplete, which is the only way back out of the refreshing state apart from a tap
 * or drag being ignored meanwhile.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torriren.R;

/**
 * ListView whose row 0 is a pull header: pulling it fully into view and releasing, or tapping it,
 * calls the OnRefreshListener; onRefreshComplete puts it back out of sight (row 1 is selected).
 * A listener given to setOnScrollListener still gets every scroll event.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The header states; resetHeader always brings the state back to TAP_TO_REFRESH.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private OnScrollListener mOnScrollListener;

	private View mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewLastUpdated;

	private int mCurrentScrollState;
	private int mRefreshState = TAP_TO_REFRESH;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private int mRefreshViewHeight;
	private int mRefreshOriginalTopPadding;
	private int mLastMotionY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFlipAnimation = newFlip(0, -180);
		mReverseFlipAnimation = newFlip(-180, 0);

		// Inflated against the list for its layout params but not attached; addHeaderView makes it
		// row 0.
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
		mRefreshView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A tap during a refresh is ignored so onRefresh is not called twice.
				if (mRefreshState != REFRESHING) {
					prepareForRefresh();
				}
			}
		});
		// Kept so the header can be restored after a drag has changed its top padding.
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
		addHeaderView(mRefreshView);
		// The public setOnScrollListener only stores the caller's listener, so the list's real
		// scroll listener is this class, which forwards each event.
		super.setOnScrollListener(this);

		// Measured with no limits to get the header's natural height before any layout; the
		// release threshold and the drag padding both use it.
		mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
	}

	private static RotateAnimation newFlip(float from, float to) {
		RotateAnimation a = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setInterpolator(new LinearInterpolator());
		a.setDuration(250);
		// Keeps the arrow turned after the animation ends instead of snapping back.
		a.setFillAfter(true);
		return a;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Selecting row 1 puts the header just above the top, out of sight.
		setSelection(1);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		setSelection(1);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header follows the finger with some resistance once release would refresh.
			if (mRefreshState == RELEASE_TO_REFRESH) {
				// Example: header 60 px high and finger 230 px below the press gives (230 - 60) /
				// 1.7, so 100 px of padding; a shorter move gives negative padding.
				int topPadding = (int) (((event.getY() - mLastMotionY) - mRefreshViewHeight) / 1.7);
				setHeaderTopPadding(topPadding);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A lift only acts while the header row is on screen and no refresh is running.
			if (getFirstVisiblePosition() == 0 && mRefreshState != REFRESHING) {
				if (mRefreshState == RELEASE_TO_REFRESH) {
					prepareForRefresh();
				} else {
					// Lifted before the threshold: the header is reset and scrolled out of view
					// again.
					resetHeader();
					setSelection(1);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void setHeaderTopPadding(int top) {
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), top, mRefreshView.getPaddingRight(),
				mRefreshView.getPaddingBottom());
	}

	private void resetHeader() {
		if (mRefreshState != TAP_TO_REFRESH) {
			mRefreshState = TAP_TO_REFRESH;
			setHeaderTopPadding(mRefreshOriginalTopPadding);
			mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
			mRefreshViewImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mRefreshViewImage.clearAnimation();
			mRefreshViewImage.setVisibility(View.GONE);
			mRefreshViewProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the refreshing state and calls the listener.
	 */
	private void prepareForRefresh() {
		setHeaderTopPadding(mRefreshOriginalTopPadding);
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
		mRefreshState = REFRESHING;
		// With no listener the state still stays REFRESHING until onRefreshComplete.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL && mRefreshState != REFRESHING) {
			if (firstVisibleItem == 0) {
				// Fully pulled into view: release refreshes; otherwise the arrow turns back.
				mRefreshViewImage.setVisibility(View.VISIBLE);
				// Armed once the header bottom is at least 20 px past its natural height, or its
				// top has reached the list top.
				if (mRefreshView.getBottom() >= mRefreshViewHeight + 20 || mRefreshView.getTop() >= 0) {
					if (mRefreshState != RELEASE_TO_REFRESH) {
						mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
						mRefreshViewImage.clearAnimation();
						mRefreshViewImage.startAnimation(mFlipAnimation);
						mRefreshState = RELEASE_TO_REFRESH;
					}
				} else if (mRefreshState != PULL_TO_REFRESH) {
					mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
					// Coming from TAP the arrow was never flipped, so it is not turned back.
					if (mRefreshState != TAP_TO_REFRESH) {
						mRefreshViewImage.clearAnimation();
						mRefreshViewImage.startAnimation(mReverseFlipAnimation);
					}
					mRefreshState = PULL_TO_REFRESH;
				}
			} else {
				// The drag moved the header out of view, so it returns to the tap state.
				resetHeader();
			}
		} else if (mCurrentScrollState == SCROLL_STATE_FLING && firstVisibleItem == 0
				&& mRefreshState != REFRESHING) {
			// A fling does not uncover the header.
			setSelection(1);
		}
		// Forwarded after the header logic, for every scroll event.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onRefreshComplete(CharSequence lastUpdated) {
		mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		mRefreshViewLastUpdated.setText(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * Also reached through the overload that first shows the last-updated text.
	 */
	public void onRefreshComplete() {
		resetHeader();
		// A bottom above 0 means the header is still on screen; the rows are redrawn and row 1
		// selected to hide it.
		if (mRefreshView.getBottom() > 0) {
			invalidateViews();
			setSelection(1);
		}
	}
}
