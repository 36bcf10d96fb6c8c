/*
 * Thumbnail grid screen. It reads the picture list that an earlier screen stored in the shared
 * session, under the key named by the "picFrom" extra, and shows each picture's small image in a
 * grid. Tapping a cell opens ShowImage2Activity at that position. The same picFrom value is passed
 * on, so the viewer loads the same list from the session. Only the "activitybarpiclist" source is
 * handled.
 */
package com.fenmerix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.model.Picture;
import com.fenmerix.util.Constant;

import java.util.List;

public class GridImageActivity  extends BaseActivity{

	private TextView topTitle;
	private Button nextBtn;

	private GridView gridView;

	private ImageLoader imageLoader;
	private String IntentFrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The loader must exist before the adapter's getView runs, because every cell is filled
		// through it.
		imageLoader = new ImageLoader(app);
		setContentView(R.layout.grid_image);
		findViews();
		initViews(); 


	}

	private void findViews() {
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);

		gridView = (GridView) findViewById(R.id.gridView);
	}

	
	private void initViews(){
		topTitle.setText("图片浏览");
		nextBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});

		List<Picture> pictureList=null;

			Intent intent = getIntent();
			IntentFrom = intent.getStringExtra("picFrom");

			// Requires the picFrom extra, since getStringExtra returns null when it is absent and
			// equals would then throw.
			if(IntentFrom.equals("activitybarpiclist")){
				pictureList = (List<Picture>) app.session.get("activitybarpiclist");
			}
		
			gridView.setAdapter(new ImageAdapter(this,pictureList));
	}

	/** 按键监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnVal = true;
		switch (keyCode) {
		// Back only finishes this screen and consumes the key; other keys go to the base handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			returnVal = super.onKeyDown(keyCode, event);
			break;
		}
		return returnVal;
	}
	


	/**
	 * Adapter over the session picture list; getItem returns the position itself rather than the
	 * Picture.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<Picture> picList;

		public ImageAdapter(Context c,List<Picture> pictureList) {
			mContext = c;
			picList = pictureList;
		}

		public int getCount() {
			return picList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			  // A recycled cell is reused, and its background, tag, image, size and click listener
			  // are set again on every call, so nothing from its previous position remains.
			  ImageView i =(ImageView) convertView; 
			  
			  if(i==null)
			  {
			  i= new ImageView(mContext); 
			  }
			i.setBackgroundResource(R.drawable.frame);
			i.setTag(picList.get(position).picSmallPicUrl);
			imageLoader.DisplayImage(picList.get(position).picSmallPicUrl, (Activity) mContext, i);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			// Sizes are in pixels: 110 by 110 on large screens, 70 by 70 otherwise.
			if(Constant.largeScreen){
				i.setLayoutParams(new GridView.LayoutParams(110,110));
			}
			else{
				i.setLayoutParams(new GridView.LayoutParams(70, 70));
			}
			i.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The viewer gets the tapped index as picid plus the same picFrom, so it opens
					// this list at that picture.
					Intent in = new Intent(mContext, ShowImage2Activity.class);
					in.putExtra("picid", position);
					in.putExtra("picFrom", IntentFrom);
					startActivity(in);
				}
			});
			return i;
		}
		

}
}
