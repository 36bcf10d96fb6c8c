/*
 * Shows one image full screen. The path from the intent extra imgpath is loaded through
 * ImageLoader in a background task while a progress view is visible, and then either the bitmap or
 * a no-image text is made visible.
 */
package com.fenmerix.wala;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.adapter.ImageLoader;
import com.fenmerix.util.Constant;
import com.fenmerix.view.ProgressView;

public class ShowBigImageActivity extends BaseActivity {

	private ProgressView progressBar;
	private TextView imgNo;
	private ImageView imageView;
	
	private String imgpath = "";
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work finishes.
	 */
	private Bitmap image;
	
	private ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_image);
		findViews();
		initViews();
		// Created before initData because the task started there calls it.
		imageLoader = new ImageLoader(app);
		initData();
	}

	private void initData() {
		imgpath = getIntent().getStringExtra("imgpath");
		new GetBigImageTask().execute(imgpath);
	}

	private void findViews() {
		progressBar = (ProgressView) findViewById(R.id.img_progress);
		imgNo = (TextView) findViewById(R.id.img_no);
		imageView = (ImageView) findViewById(R.id.pic);
	}

	private void initViews() {
		
	}
	
	class GetBigImageTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// A null bitmap is reported as RESULT_FAILURE, so onPostExecute never sets a null
			// image on the view.
			image = imageLoader.getBitmap(params[0]);
			if(image != null){
				return Constant.RESULT_SUCCESS;
			}else{
				return Constant.RESULT_FAILURE;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// The progress view is hidden for both outcomes before one of the two result views is
			// shown.
			progressBar.setVisibility(View.GONE);
			if(result == Constant.RESULT_FAILURE){//图片获取失败
				Log.d(TAG, "GetBigImage failure");
				imgNo.setVisibility(View.VISIBLE);
			}else{
				Log.d(TAG, "GetBigImage success");
				imageView.setImageBitmap(image);
				imageView.setVisibility(View.VISIBLE);
			}
			
		}
	}
}
