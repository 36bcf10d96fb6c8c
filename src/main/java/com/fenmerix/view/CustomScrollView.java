/*
 * Adds sideways scrolling to ScrollView. The child is measured with unlimited width, a horizontal
 * drag past the touch slop is intercepted, and onTouchEvent turns each move into scrollBy on x
 * while ScrollView handles y. onOverScrolled keeps ScrollView's own scrolling from changing x, and
 * onScrollChanged reports both offsets to the listener.
 */
package com.fenmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A ScrollView whose content may also be wider than itself: it scrolls down and across, and tells
 * its listener the offsets (x, y) on every scroll.
 */
public class CustomScrollView extends ScrollView {

	private OnScrollListener onScrollListener;
	/**
	 * The x of the last touch event seen. onInterceptTouchEvent and onTouchEvent both update it,
	 * and moves are measured from it.
	 */
	private float lastX;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(l, t);
		}
	}

	// The content keeps its own width, however wide.
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
			int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		// UNSPECIFIED lets the child measure wider than this view.
		super.measureChildWithMargins(child,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), widthUsed,
				parentHeightMeasureSpec, heightUsed);
	}

	// A sideways drag is the scroll view's as well as a downward one.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// super runs on every event so ScrollView's own vertical drag tracking stays current, even
		// when this method returns true.
		boolean intercept = super.onInterceptTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX)
				> ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			return true;
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// A finger moving left scrolls the content to the right: lastX 300 and x 280 give
			// scrollBy(20, 0).
			scrollBy((int) (lastX - ev.getX()), 0);
		}
		lastX = ev.getX();
		return super.onTouchEvent(ev);
	}

	// ScrollView's own drags and flings only move down; they keep the sideways offset.
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// The x that ScrollView computes is replaced with the current scrollX, so only scrollY
		// changes here.
		super.onOverScrolled(getScrollX(), scrollY, clampedX, clampedY);
	}

	public static interface OnScrollListener {
		public void onScroll(int x, int y);
	}
}
