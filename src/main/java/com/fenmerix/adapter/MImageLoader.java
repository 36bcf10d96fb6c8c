/*
 * Image fetching in three tiers. DisplayImage records the url wanted by each view, answers at once
 * from the static memory cache, and otherwise starts a thread that calls getBitmap. getBitmap
 * tries memory, then the file cache, then HTTP through CommHttpClientUtil, writes fresh downloads
 * to the file cache, decodes them (optionally sampled down) and keeps the result in memory. When
 * the result is ready, it is posted back to the UI thread and set only if the view still wants
 * that url.
 */
package com.fenmerix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.widget.ImageView;

import com.fenmerix.util.CommHttpClientUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by url off the UI thread. Bitmaps are kept in memory and, when the sd card is
 * mounted, as files in ImageManager.CACHE_DIR (which ImageManager.clearCache empties).
 */
public class MImageLoader {

	/**
	 * Static, so shared by every loader. Soft references let the garbage collector reclaim bitmaps
	 * under memory pressure, and a cleared entry reads as a miss.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// The url each view was last asked to show; a load that ends later for another url is dropped.
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Null when no sd card was mounted at construction. Then only the memory cache and the network
	 * are used.
	 */
	private File cacheDir;

	public MImageLoader(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), ImageManager.CACHE_DIR);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		DisplayImage(url, activity, imageView, 0);
	}

	/**
	 * corner > 0 rounds the corners with that radius in px. A blank url leaves the view as it is.
	 */
	public void DisplayImage(final String url, final Activity activity,
			final ImageView imageView, final int corner) {
		// Recorded before the blank check, so a blank url also makes any earlier load still
		// running for this view be dropped.
		imageViews.put(imageView, url);
		if (url == null || url.trim().length() == 0) {
			return;
		}
		Bitmap bitmap = getCachedBitmap(url);
		if (bitmap != null) {
			// A memory hit is shown at once on the calling thread. Rounding makes a new copy, so
			// the cached bitmap stays square.
			imageView.setImageBitmap(corner > 0 ? toRoundCorner(bitmap, corner) : bitmap);
			return;
		}
		new Thread() {
			public void run() {
				Bitmap b = getBitmap(url);
				if (b == null) {
					return;
				}
				// Rounding is done on the worker thread so the UI thread only sets the finished
				// bitmap.
				final Bitmap shown = corner > 0 ? toRoundCorner(b, corner) : b;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Stops a slow load from overwriting a newer url, for example in a
						// recycled list row.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(shown);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Waits for the image: memory, then the file cache, then the network. null on failure.
	 */
	public Bitmap getBitmap(String url) {
		return getBitmap(url, 0, 0);
	}

	/**
	 * As getBitmap(url); a fresh decode is scaled down by powers of two while it stays at least
	 * width x height (0 = full size).
	 */
	Bitmap getBitmap(String url, int width, int height) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		Bitmap bitmap = getCachedBitmap(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			byte[] data;
			// The file name is the decimal url.hashCode(), which may be negative, for example
			// "-1234567".
			File f = cacheDir == null ? null : new File(cacheDir, String.valueOf(url.hashCode()));
			if (f != null && f.exists()) {
				// A file hit skips the network. The bytes are decoded the same way as a download.
				data = CommHttpClientUtil.read(new FileInputStream(f));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(
						CommHttpClientUtil.rewriteUrl(url)).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				try {
					data = CommHttpClientUtil.read(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				if (f != null) {
					// Written under another name first, so a load of the same url never reads half a file.
					File part = new File(cacheDir, f.getName() + "." + Thread.currentThread().getId());
					OutputStream os = new FileOutputStream(part);
					try {
						os.write(data);
					} finally {
						os.close();
					}
					part.renameTo(f);
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Example: a 1000x800 image for a 200x150 target. A scale of 2 gives 500x400 and 4
			// gives 250x200, both still large enough; 8 would give 125x100, so scale stays 4.
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int scale = 1;
				while (options.outWidth / (scale * 2) >= width
						&& options.outHeight / (scale * 2) >= height) {
					scale *= 2;
				}
				// New options clear inJustDecodeBounds, so the second decode returns pixels rather
				// than only the size.
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
			}
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null) {
				// Cached at whatever sample size was used, so a later full-size request for the
				// same url gets this smaller bitmap from memory.
				cache.put(url, new SoftReference<Bitmap>(bitmap));
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap getCachedBitmap(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		return ref == null ? null : ref.get();
	}

	/**
	 * A copy of the bitmap with its corners rounded to the given radius in px (0: square corners).
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// Draws the rounded rectangle first, then draws the bitmap with SRC_IN, which keeps pixels
		// only where the rectangle is opaque, so the corners are transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
