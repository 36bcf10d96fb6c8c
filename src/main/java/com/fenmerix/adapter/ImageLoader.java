/*
 * Thin front for the picture screens. Each call goes to its own MImageLoader, and because that
 * class's memory cache is static, bitmaps loaded here are shared with every other loader.
 */
package com.fenmerix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

/**
 * The picture screens' loader: the same memory and file cache as MImageLoader.
 */
public class ImageLoader {

	private MImageLoader loader;

	public ImageLoader(Context context) {
		loader = new MImageLoader(context);
	}

	/**
	 * Waits for the image (call it off the UI thread). null on failure.
	 */
	public Bitmap getBitmap(String url) {
		return loader.getBitmap(url);
	}

	/**
	 * As getBitmap(url), decoded no larger than needed to fill the switcher.
	 */
	public Bitmap getBitmap(String url, ImageSwitcher switcher) {
		// The switcher's size is read at call time. Before layout it is 0 x 0, and then getBitmap
		// decodes at full size.
		return loader.getBitmap(url, switcher.getWidth(), switcher.getHeight());
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		loader.DisplayImage(url, activity, imageView);
	}
}
