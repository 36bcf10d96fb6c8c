package com.unionpay.upomp.bypay.other;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HoldButtonTouchListenerTest {

	@Test
	public void keypadShowsWhileTheButtonIsHeld() {
		Context c = RuntimeEnvironment.getApplication();
		Button button = new Button(c);
		RelativeLayout keypad = new RelativeLayout(c);
		keypad.setVisibility(View.GONE);
		button.setOnTouchListener(new HoldButtonTouchListener(button, 1, keypad, new TextView(c), new EditText(c)));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, keypad.getVisibility());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, keypad.getVisibility());
	}
}
