// Stand-in for the GIF view library (com.playgif.GifView): an ImageView that shows a GIF resource
// (its first frame, through BitmapFactory) while animating, and otherwise the cover Bitmap given
// to setImageBitmap.
package com.playgif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class GifView extends ImageView {
	private Bitmap gif;
	private Bitmap cover;
	private boolean animating;

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(int resId) {
		gif = BitmapFactory.decodeResource(getResources(), resId);
		showAnimation();
	}

	public void showAnimation() {
		animating = true;
		super.setImageBitmap(gif);
	}

	public void showCover() {
		animating = false;
		super.setImageBitmap(cover);
	}

	/** While animating the Bitmap is kept as the cover for showCover. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		cover = bm;
		if (!animating) {
			super.setImageBitmap(bm);
		}
	}
}
