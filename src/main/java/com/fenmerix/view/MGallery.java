package com.fenmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MGallery extends Gallery{
	
	public MGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MGallery(Context context) {
		super(context);
	}
	
	private boolean locked = false;
	
	public boolean isLocked() {
		return locked;
	}
	/**
	 * Stores the inverse: setScrollable(false) blocks swipes and arrow keys, and setScrollable(true)
	 * allows them.
	 */
	public void setScrollable(boolean scrollable) {
		this.locked = !scrollable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, touches are consumed so the gallery does not scroll.
		if (locked) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Left and right keys are blocked the same way, and other keys pass through.
			if (locked) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
}
