/*
 * Keeps the image cache folder on external storage in check. clearCache empties the folder when
 * the stored last-use time is more than IMG_CACHE_MAX_TIME hours away from now, or when the folder
 * holds more than IMG_CACHE_MAX_SIZE megabytes. saveLastTime records the current time as that
 * last-use time. The time is stored in the "Gewara" preferences file, which the application class
 * also uses. When no time is stored yet, clearCache only records the time and deletes nothing.
 */
package com.fenmerix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.fenmerix.util.Utils;

import java.io.File;

public class ImageManager {

	public static final String CACHE_DIR = "/gewara_bodybuilding/images";// 一定要以"/"开头
	public static final int IMG_CACHE_MAX_SIZE = 5;// 缓存文件上限，单位：M
	public static final int IMG_CACHE_MAX_TIME = 24 * 2; // 缓存最长存活时间，单位：hour
	/**
	 * SharedPreferences 存储 -> Gewara -> keyName ="lastUseTime"
	 */
	public static final String KEY_LAST_USE_TIME =  "lastUseTime";
	
	private static final String TAG = "ImageManager";
	
	public static void clearCache(Context context){
		Utils.Log(TAG, "call method clearCache() ");
		
		SharedPreferences sp = context.getSharedPreferences( "Gewara", context.MODE_PRIVATE);
		long last_use_time = sp.getLong(KEY_LAST_USE_TIME, 0);
		
		if(last_use_time == 0){
			SharedPreferences.Editor ed = sp.edit();
		    ed.putLong(KEY_LAST_USE_TIME,  System.currentTimeMillis()).commit();
			return ;
		}
		
		long now = System.currentTimeMillis();
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)  ) {
				
				File cacheFile = new File(
						Environment.getExternalStorageDirectory(),
						CACHE_DIR);
				
				if( cacheFile.exists() && cacheFile.isDirectory() ){
					
					// Math.abs makes a clock set backwards count the same as one set forwards. The
					// limits work out to 1000*60*60*48 = 172,800,000 ms and 5*1024*1024 =
					// 5,242,880 bytes.
					if(Math.abs(last_use_time - now) > 1000 * 60 * 60 * IMG_CACHE_MAX_TIME || getFileSize(cacheFile) > IMG_CACHE_MAX_SIZE * 1024 * 1024){
						
						Utils.Log(TAG, "begin clearCache and file path="+cacheFile.getAbsolutePath());
						try {
							// Only the contents are deleted; the cache directory itself stays. The
							// stored last-use time is left unchanged.
							delFile(cacheFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}else{
					Utils.Log(TAG, "not exist or not Directory ");
					
				}

			}
		
	}
	
	/**
	 * 保存最后使用时间
	 * @param context
	 */
	public static void saveLastTime(Context context){
		SharedPreferences sp = context.getSharedPreferences( "Gewara", context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
	    ed.putLong(KEY_LAST_USE_TIME,  System.currentTimeMillis()).commit();
	}

	// 获取某一目录下的文件占用空间
	public static long getFileSize(File f) {
		// Walks subdirectories recursively and adds up the file lengths; a plain file returns its
		// own length.
		long size = 0;
		if (f.isFile()) {
			size = f.length();
		} else {
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		}
		return size;
	}
	
	
	/**
	 * 删除文件夹及其所有文件
	 * @param file
	 */
	private static void delFile(File file) { 
		    // Deletion is depth-first: each subdirectory is emptied by the recursive call before
		    // its own delete, because File.delete fails on a non-empty directory.
		    if (file.exists() && file.isDirectory() && file.listFiles().length !=0) { 
		        File[] delFile = file.listFiles(); 
		        for (int i = 0; i < delFile.length; i++) { 
		            if (delFile[i].isDirectory()) { 
		                delFile(delFile[i]); 
		            } 
		            delFile[i].delete(); 
		        } 
		    } 
		} 


}
