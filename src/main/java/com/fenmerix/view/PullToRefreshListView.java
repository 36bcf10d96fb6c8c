/*
 * Adds a pull-down header to a ListView, driven by the state in mRefreshState. The touch handlers
 * anchor each pull and measure the drag against the header's measured height. On release they
 * either call onRefresh or hide the header again. While REFRESHING, moves are ignored until the
 * caller's listener calls onRefreshComplete. A scroll listener installed in init reports scroll
 * stops that leave the last row in view.
 */
package com.fenmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmerix.R;

/**
 * A ListView with a header that shows while the list, at its top, is pulled down. Released past
 * the header's height it refreshes (onRefresh) until onRefreshComplete hides the header again.
 * It also tells when a scroll stops with the last row in view (the next page).
 */
public class PullToRefreshListView extends ListView {

	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener mOnRefreshListener;
	private OnStopScrollListner mOnStopScrollListener;

	private View mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private int mRefreshViewHeight;

	/**
	 * 0 means idle with the header hidden; otherwise it is one of the three constants above, and
	 * only resetHeader returns it to 0.
	 */
	private int mRefreshState;
	/**
	 * Anchor of the current pull in view coordinates; onTouchEvent moves it while the list is not
	 * at its top.
	 */
	private float mDownY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header, this, false);
		mRefreshView = header.findViewById(R.id.pull_to_refresh_view);
		mRefreshViewText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		// Measured with UNSPECIFIED specs so its natural height is known before any layout pass;
		// every pull is compared with this height.
		mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
		// Not selectable, so a tap on it is no item click.
		addHeaderView(header, null, false);
		resetHeader();

		// Set on super directly; AbsListView keeps a single scroll listener, so a later outside
		// call to setOnScrollListener replaces this one and onStopScroll stops firing.
		super.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header row, so with an empty adapter the count is 1 and
				// position 0 already meets the check.
				if (scrollState == SCROLL_STATE_IDLE && mOnStopScrollListener != null
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					mOnStopScrollListener.onStopScroll(view);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setOnStopScrollListener(OnStopScrollListner onStopScrollListener) {
		mOnStopScrollListener = onStopScrollListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The intercept pass sees ACTION_DOWN even when a row then takes the press, so every
		// gesture gets an anchor.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshState != REFRESHING) {
				if (!isAtTop()) {
					// The pull is counted from where the list reached its top.
					mDownY = ev.getY();
				}
				// Example: with a 60 px header, a drag 80 px below the anchor gives
				// RELEASE_TO_REFRESH, easing back to 40 px gives PULL_TO_REFRESH, and moving above
				// the anchor resets.
				float pulled = ev.getY() - mDownY;
				if (pulled > 0) {
					mRefreshView.setVisibility(View.VISIBLE);
					// The inner state checks keep the label and arrow from being set again on
					// every move within the same band.
					if (pulled > mRefreshViewHeight) {
						if (mRefreshState != RELEASE_TO_REFRESH) {
							mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
							mRefreshViewImage.setRotation(180);
							mRefreshState = RELEASE_TO_REFRESH;
						}
					} else if (mRefreshState != PULL_TO_REFRESH) {
						mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
						mRefreshViewImage.setRotation(0);
						mRefreshState = PULL_TO_REFRESH;
					}
				} else if (mRefreshState != 0) {
					resetHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release past the height starts a refresh and a shorter pull hides the header; at
			// state 0 or while REFRESHING nothing changes.
			if (mRefreshState == RELEASE_TO_REFRESH) {
				onRefresh();
			} else if (mRefreshState == PULL_TO_REFRESH) {
				resetHeader();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A running refresh keeps its header until onRefreshComplete.
			if (mRefreshState != REFRESHING) {
				resetHeader();
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks go on.
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// Position 0 is the header; an empty list counts as being at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	/**
	 * What a pull released past the header does: the header shows 正在刷新... and the listener is
	 * told.
	 */
	public void onRefresh() {
		// Public, so a caller can start a refresh without a pull; the state then blocks pull
		// handling until onRefreshComplete.
		mRefreshState = REFRESHING;
		mRefreshView.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * The refresh is over: the header is hidden again.
	 */
	public void onRefreshComplete() {
		resetHeader();
	}

	private void resetHeader() {
		// Also restores the arrow and hides the progress bar, undoing both the pull labels and
		// onRefresh.
		mRefreshState = 0;
		mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
		mRefreshViewImage.setRotation(0);
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.GONE);
	}

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	public static interface OnStopScrollListner {
		public void onStopScroll(AbsListView view);
	}
}
