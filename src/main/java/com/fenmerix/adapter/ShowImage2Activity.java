/*
 * Full-screen picture viewer. It pages through the session picture list chosen by the "picFrom"
 * extra, starting at the "picid" index. Flings, taps on either half of the screen and the volume
 * keys all post -1 or 1 to mHandler. The handler moves the index within bounds, sets the slide
 * direction and calls showNextView. showNextView flips the ImageSwitcher to its other view with a
 * loading GIF, loads the full-size bitmap on a worker thread and posts it back as message 3 to
 * replace the placeholder. The grid button opens GridImageActivity for the same list.
 */
package com.fenmerix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.model.Picture;
import com.playgif.GifView;

import java.util.List;

public class ShowImage2Activity extends BaseActivity implements GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory {

	private TextView topTitle;
	private Button nextBtn;
	
	
	private ImageLoader imageLoader ;
	/** 手势监听器 */
	private GestureDetector myGesture;

	/**
	 * Index into pictureList of the shown picture; only mHandler changes it after startup, and
	 * each loader thread reads it.
	 */
	private int id = 0;
	private ImageSwitcher mSwitcher;// 图片视图

	private List<Picture> pictureList;

	private static final int FLING_MIN_DISTANCE = 50;// 移动最小距离
	private static final int FLING_MIN_VELOCITY = 0;// 移动最小速度

	private String IntentFrom;

	TranslateAnimation showAction,hideAction;
	
	private View topview;
	
	private int loadCount=0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData runs before the views are built, so id and pictureList are already set when
		// initViews calls showNextView.
		initData();
	
		imageLoader = new ImageLoader(app);
		setContentView(R.layout.show_image2);
		findViews();
		initViews();
		
		showTitle();
	}

	private void initData() {
		// 获取Intent传递过来的数据
		Intent intent = getIntent();
		// 获取图片序号和来源
		this.id = intent.getIntExtra("picid", 0);
		this.IntentFrom = intent.getStringExtra("picFrom");
		if(IntentFrom.equals("activitybarpiclist")){
			this.pictureList = (List<Picture>) app.session.get("activitybarpiclist");
		}
		
	}

	
	private void findViews() {
		this.topTitle = (TextView) findViewById(R.id.top_title);
		this.nextBtn = (Button) findViewById(R.id.btn_next);
		this.topview = (View) findViewById(R.id.topView);
		
		// 定义一个ImageSwitcher，用来显示图片集
		mSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher1);
		// 指定用于在ImageSwitcher中切换出来的View的对象。
		mSwitcher.setFactory(this);
		// 手势监听初始化
		myGesture = new GestureDetector(this);
		// 效果从左面滑入、向右面滑出
		setAnim(1);
		
		// showAction slides the top bar from one bar-height above down into place over 300 ms;
		// hideAction moves it the opposite way.
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
        showAction.setDuration(300);

 

        hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        hideAction.setDuration(300);
		

		
	}

	/**
	 * A positive argument slides the new picture in from the left, used when stepping back. Zero
	 * or less slides it in from the right, used when stepping forward.
	 */
	private void setAnim(int left) {
		if (left > 0) {
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
		} else {
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every touch goes to the gesture detector, which calls back onFling and onSingleTapUp
		// below because this activity is its listener.
		return this.myGesture.onTouchEvent(event);
	}

	private void initViews() {
		topTitle.setText("图片浏览");
		nextBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(ShowImage2Activity.this, GridImageActivity.class);
				intent.putExtra("picFrom", IntentFrom);
				startActivity(intent);
			}
		});
		// Loads the picture at the starting id.
		showNextView();
	}

	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -1 steps back and 1 steps forward; at either end the message does nothing. In a
			// five-picture list at index 0, only 1 moves, to index 1.
			case -1:
				if (id > 0) {
					id--;
					setAnim(1);
					showNextView();

				}
				break;
			case 1:
				if (id < pictureList.size() - 1) {
					id++;
					setAnim(0);
					showNextView();

				}
				break;
			// Message 3 carries the loaded bitmap in obj. It is applied here, on the main thread,
			// to whichever view is current when the message arrives.
			case 3:
				((GifView)mSwitcher.getCurrentView()).showCover();
				((GifView)mSwitcher.getCurrentView()).setImageBitmap((Bitmap) msg.obj);
				break;
				
			}
		}

	};

	private void showNextView() {
		// 显示下一张图片内容
		mSwitcher.showNext();
		((GifView)mSwitcher.getCurrentView()).showAnimation();
		((GifView)mSwitcher.getCurrentView()).setImageBitmap(null);
		// The thread takes its own copy of loadCount. Any later showNextView raises it, so a load that
		// finishes for an earlier picture is dropped.
		final int load = ++loadCount;
		new Thread(){
			public void run(){
				// 加载期间若已切换到其他图片，则不再显示此结果
				Bitmap tempBitmap=null;
				// The bitmap is fetched off the main thread; the view is updated only through
				// message 3, which carries it.
				tempBitmap = imageLoader.getBitmap(pictureList.get(id).picUrl,mSwitcher);
				// A null result posts nothing, so the view stays as showNextView left it.
				if(tempBitmap!=null && load==loadCount){
					mHandler.obtainMessage(3, tempBitmap).sendToTarget();
				}
			}
		}.start();
		
		
	}

	/** 按键监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes every tracked activity whose simple class name matches either image
			// screen, so grid and viewer screens opened from each other close together.
			for(Activity act : app.activityManager ){
				String name = act.getClass().getSimpleName();
				if(name.equals("GridImageActivity") || name.equals("ShowImage2Activity")){
					act.finish();
				}
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume down goes forward and volume up goes back; both keys are consumed, so they do
			// not change the volume.
			mHandler.sendEmptyMessage(1);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mHandler.sendEmptyMessage(-1);
			break;
		default:
			returnVal = super.onKeyDown(keyCode, event);
			break;
		}
		return returnVal;
	}

	/**
	 * 设置图片切换，创建并返回图片视图对象
	 */
	public View makeView() {
		// The ImageSwitcher calls this for each child it needs; every child starts centred, fills
		// the switcher and shows the loading GIF.
		GifView i = new GifView(this);
		i.setScaleType(ImageView.ScaleType.CENTER);
		i.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		i.setGifImage(R.drawable.loading_gif);
		return i;
	}

	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * 手势滑动，图片切换
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A horizontal move of more than 50 pixels to the left goes forward, and one to the right
		// goes back. With a minimum velocity of 0, any nonzero horizontal speed qualifies.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 向左滑动
			mHandler.sendEmptyMessage(1);

		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 向右滑动
			mHandler.sendEmptyMessage(-1);
		}
		return false;
	}

	public void onLongPress(MotionEvent arg0) {

	}

	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	public void onShowPress(MotionEvent arg0) {
	}

	/**
	 * 单击事件
	 */
	public boolean onSingleTapUp(MotionEvent arg0) {

		// Taps on the right half go forward; taps on the left half, including the exact middle, go
		// back.
		if (arg0.getX() > mSwitcher.getWidth() / 2) {
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(-1);
		}
		return false;
	}
	
	
	
	
	public void showTitle(){
		// Slides the top bar into view when the viewer opens.
		topview.startAnimation(showAction);
        topview.setVisibility(View.VISIBLE);
	}

}
