/*
 * Bitmap helpers: size-limited decoding of a file, exact rescaling, JPEG encoding to bytes or to a
 * file, and hex text of bytes.
 */
package com.fenmerix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Decodes the image file, sampled down so that it is about w x h at most.
	 */
	public static Bitmap scaleFile(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example: a 1000x800 file with w=200, h=300. Sample 2 gives 500x400 and 4 gives 250x200,
		// where the width is still at least 200; 8 gives 125x100, below both, so sample is 4. w
		// and h must be above 0, or the loop never ends. An unreadable file leaves outWidth at -1,
		// so sample stays 1 and the decode returns null.
		while (opts.outWidth / (sample * 2) >= w || opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * A w x h copy of bitmap.
	 */
	public static Bitmap scale(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * The bitmap as JPEG bytes (the uploads send filetype=jpg).
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 gives the least lossy JPEG at the cost of size; transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Lower-case hex text of the bytes.
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// High nibble first, so a byte of -1 becomes "ff" and 10 becomes "0a".
			sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b[i] & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * Writes the bitmap as a JPEG file, creating its folder; false when it cannot be written.
	 */
	public static boolean bitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		// getParentFile() is null for a bare file name, so path must contain a folder.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
