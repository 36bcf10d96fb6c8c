/*
 * Confirmation screen shown after a booking succeeds. Its top-left image becomes a home icon that
 * finishes every tracked activity except the venue list. The to_booking button opens the user
 * center and closes this screen, and the back key is routed through the home icon.
 */
package com.fenmerix.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.usercenter.UserCenterActivity;

/**
 *预约成功并转到个人中心预约预约列表界面
 */
public class BookingSuccessActivity extends BaseActivity {
	private ImageView backImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_success);
		
		Button toBooking = (Button) findViewById(R.id.to_booking);
		backImg = (ImageView)findViewById(R.id.btn_back);
		backImg.setImageResource(R.drawable.icon_home);
		
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Class names of every activity in app.activityManager are compared, and each one
				// that is not BodyBuildingVenueListAct is finished, this screen included. That
				// leaves the venue list as the visible screen.
				for (Activity act : app.activityManager)
					if (!act.getClass().getName().equals(BodyBuildingVenueListAct.class.getName()))
						act.finish();
			}
		});
		
		toBooking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BookingSuccessActivity.this, UserCenterActivity.class));
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the home icon and is consumed; other keys go on to the system.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backImg.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
