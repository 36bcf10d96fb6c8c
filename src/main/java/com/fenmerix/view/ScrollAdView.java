/*
 * Touches go to a GestureDetector: its fling callback calls showNext or showPrevious, and its
 * single tap reports the current index to an optional listener. Automatic paging runs on a
 * background thread that sleeps for interval and then posts SHOW_NEXT to a Handler, so each flip
 * happens on the thread that built the view. The thread is started by auto_move or lazily by
 * dispatchDraw. A loop keeps running only while autoPlay holds and it is still the thread stored
 * in autoThread. curShowCount follows the shown child through setDisplayedChild, which
 * ViewAnimator's showNext and showPrevious call, and it drives both the dot row and the tap
 * callback.
 */
package com.fenmerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Banner flipper: flings change pages, a background thread advances every interval ms, and a row
 * of dots marks the current page.
 */
public class ScrollAdView extends ViewFlipper implements GestureDetector.OnGestureListener {

	/**
	 * A fling counts only with more than 100 px of horizontal travel and more than 200 px/s of
	 * horizontal speed.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;
	private OnSingelTouch singleTouchListener;
	private int curShowCount = 0;
	private GestureDetector mGestureDetector;
	private int childCount = 0;
	/**
	 * Identity token for the paging loop: setting it to null or to another thread makes the
	 * running loop exit after its current sleep.
	 */
	private Thread autoThread = null;
	private final int SHOW_NEXT = 0x101;
	public boolean autoPlay = true;
	private long interval = 5000;

	public ScrollAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, this);
		mGestureDetector.setIsLongpressEnabled(true);
	}

	/** 构造函数 **/
	public ScrollAdView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, this);
		mGestureDetector.setIsLongpressEnabled(true);

	}

	/**
	 * flag false makes the loop exit after its current sleep. The loop reads interval before each
	 * sleep, so a new interval applies from the next wait.
	 */
	public synchronized void auto_move(boolean flag, long newInterval) {
		if (!flag) {
			autoPlay = false;
			autoThread = null;
		} else {
			autoPlay = true;
			// Clearing it first retires any earlier loop, so only the new thread keeps posting.
			autoThread = null;
			autoThread = new Thread() {

				@Override
				public void run() {
					super.run();
					while (autoPlay && autoThread == this) {
						try {
							sleep(interval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Posted to the Handler so that showNext runs on the handler's thread, the
						// one that built this view, not on this background thread.
						handler.sendEmptyMessage(SHOW_NEXT);

					}
				}

			};
			autoThread.start();
		}
		// Clamped to at least 1000 ms: 300 becomes 1000, and 8000 stays 8000.
		interval = newInterval < 1000 ? 1000 : newInterval;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_NEXT:
				setInAnimation(inFromRightAnimation());
				setOutAnimation(outToLeftAnimation());
				ScrollAdView.this.showNext();
				break;
			}
		}

	};

	/** draw the dot **/
	private void drawDot(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int radius = 6;
		int margin = 20;
		int bottomH = this.getBottom() - 9;
		int startX = (this.getRight() - ((childCount * radius * 2) + ((childCount - 1) * margin))) / 2;
		for (int i = 0; i < childCount; i++) {
			if (i == 0) {
				if (i == curShowCount) {
					paint.setColor(Color.argb(255, 255, 255, 255));
					canvas.drawCircle(startX, bottomH, radius, paint);
				} else {
					paint.setColor(Color.argb(120, 255, 255, 255));
					canvas.drawCircle(startX, bottomH, radius, paint);
				}
			} else {
				// Each later dot moves one diameter plus the margin, 32 px, to the right.
				startX += (radius * 2) + margin;
				if (i == curShowCount) {
					paint.setColor(Color.argb(255, 255, 255, 255));
					canvas.drawCircle(startX, bottomH, radius, paint);
				} else {
					paint.setColor(Color.argb(120, 255, 255, 255));
					canvas.drawCircle(startX, bottomH, radius, paint);
				}
			}
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Re-read on every draw, so the dots follow children that are added or removed.
		childCount = this.getChildCount();
		// With fewer than two children, nothing is drawn and no paging thread starts.
		if (childCount < 2) {

		} else {
			// Keeps the index within 0..childCount-1 before it picks the highlighted dot.
			if (curShowCount == childCount) {
				curShowCount = 0;
			} else if (curShowCount == -1) {
				curShowCount = childCount - 1;
			}
			drawDot(canvas);
			if (autoPlay) {
				// Starts the loop lazily, so paging begins on the first draw and resumes after a
				// detach has cleared the thread; auto_move(false) clears autoPlay, which blocks
				// this.
				if (autoThread == null) {
					autoThread = new Thread() {

						@Override
						public void run() {
							super.run();
							while (autoPlay && autoThread == this) {
								try {
									sleep(interval);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(SHOW_NEXT);

							}
						}

					};
					autoThread.start();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Ends the auto loop; the first draw after the view is shown again starts a new one.
		autoThread = null;
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		// Holds the index that the view shows, wrapped as the flipper wraps it.
		curShowCount = whichChild >= getChildCount() ? 0 : whichChild < 0 ? getChildCount() - 1 : whichChild;
	}

	public int getCurrentIndex() {
		return curShowCount;
	}

	/**
	 * Each of the four slides moves one full width of the view over 500 ms with an accelerating
	 * interpolator.
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				+1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	public void setOnSingleTouch(OnSingelTouch listener) {
		singleTouchListener = listener;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (singleTouchListener != null) {
			// childIndex is curShowCount, the page shown at the time of the tap.
			singleTouchListener.onSingleTouch(e, curShowCount);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Returns false and moves no pages; pages change only on a fling.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// For a leftward fling, a start x of 400 and an end x of 250 give 150 px, which is over
		// 100, so the next page enters from the right; the mirror case shows the previous page.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 显示下一屏动画
			this.setInAnimation(inFromRightAnimation());
			this.setOutAnimation(outToLeftAnimation());
			ScrollAdView.this.showNext();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 显示上一屏动画
			this.setInAnimation(inFromLeftAnimation());
			this.setOutAnimation(outToRightAnimation());
			ScrollAdView.this.showPrevious();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event feeds the detector, and returning true keeps the rest of each gesture coming
		// to this view.
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public interface OnSingelTouch {
		public void onSingleTouch(MotionEvent e, int childIndex);
	}

}
