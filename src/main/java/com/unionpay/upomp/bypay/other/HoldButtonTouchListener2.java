/*
 * Implements press-and-hold for a button: a press passes the five stored constructor values to
 * Utils.showKeypad, and a release or cancel sets the container to GONE and calls
 * Utils.setKeypadVisible(false).
 */
package com.unionpay.upomp.bypay.other;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.upomp.bypay.util.Utils;

public class HoldButtonTouchListener2 implements View.OnTouchListener {
	private final EditText etPassword;
	private final RelativeLayout rlKeypadContainer;
	private final Button button;
	private final int type;
	private final TextView tvKeypadTitle;

	/**
	 * These equal MotionEvent.ACTION_DOWN and ACTION_UP. A cancel ends the hold as a release does;
	 * any other action, such as move, returns false.
	 */
	private static final int MOTION_DOWN = 0;
	private static final int MOTION_UP = 1;

	public HoldButtonTouchListener2(Button button, int type,
			RelativeLayout rlKeypadContainer, TextView tvKeypadTitle,
			EditText etPassword) {
		this.button = button;
		this.type = type;
		this.rlKeypadContainer = rlKeypadContainer;
		this.tvKeypadTitle = tvKeypadTitle;
		this.etPassword = etPassword;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getAction() is compared without masking, so multi-touch pointer events that carry an
		// index in their upper bits match no case and return false.
		switch (event.getAction()) {
		case MOTION_DOWN:
			Utils.showKeypad(this.button, this.type, this.rlKeypadContainer,
					this.tvKeypadTitle, this.etPassword);
			// Returning true consumes the press, so the view's own onTouchEvent and its click
			// handling do not run for it.
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MOTION_UP:
			this.rlKeypadContainer.setVisibility(View.GONE);
			Utils.setKeypadVisible(false);
			return true;
		}
		return false;
	}
}
