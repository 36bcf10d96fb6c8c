/*
 * Computes distances between coordinates as one-decimal kilometre strings. It also corrects a map
 * position by asking a remote offset service and shifting the point in Mercator pixel space at
 * zoom 18. It reverse-geocodes a Location into a city name or address with Geocoder. getLocalCity
 * and getLocalAddress are static synchronized, so only one of them runs at a time.
 */
package com.fenmerix.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * 两点间距离、地图坐标矫正和地址解析
 */
public class GPSUtil {

	// 偏差调试项-query请求URL
		private static String QUERY_URL = "http://www.mapdigit.com/guidebeemap/offsetinchina.php";
		 private static String METHOD_GET= "GET";
		   
		// 用于log打印时的tag
		private static String TAG = Constant.makeLogTag(GPSUtil.class);

	/**
	 * 计算给定两点间的距离 （单位：公里，保留一位小数）
	 * <p>
	 * 
	 * 使用android.location.Location.distanceBetween(...)<br>
	 * 
	 * <p>
	 * 一度表示1经度或纬度
	 * <p>
	 * <li>赤道上：1度经度 = 111.32公里 ,1分经度 = 1.855333公里, 1秒经度 = 30.92公尺</li> <li>
	 * 纬线上：1 度经度 = 111.320 * cos (纬度) 公里,1分经度 = 1.855333 * cos(纬度) 公里, 1秒经度 =
	 * 30.922 * cos (纬度) 公尺</li> <li> 纬度1度 ＝ 111公里, 纬度1分 ＝ 1.85公里 ,纬度1秒 ＝ 30.8公尺</li>
	 * <p>
	 * 地球半径：6378137 m
	 * 
	 * @param lat1
	 *            :起点纬度值
	 * @param lng1
	 *            ：起点经度值
	 * @param lat2
	 *            ：终点纬度值
	 * @param lng2
	 *            ：终点经度值
	 * @return 距离字符串
	 */
	public static String getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		// distanceBetween writes the metres into f[0]; dividing by 1000 and formatting with 0.0
		// turns 1234 m into 1.2.
		float[] f = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, f);
		return new DecimalFormat("0.0").format(f[0] / 1000);
	}

	/**
	 * 获取当前地图定位时候偏差的坐标 1.query 2.矫正 3.并且赋给修正过的地图值
	 * 
	 * @return 修正过的地图值
	 */
	public static GeoPoint adjustLocation(double longitude, double latitude) {

		GeoPoint geoPoint;

		// 获取当前偏差
		Bundle params = new Bundle();
		params.putString("lng", String.valueOf(longitude));
		params.putString("lat", String.valueOf(latitude));

		String result = HttpUtil.openUrl(QUERY_URL, METHOD_GET, params, "UTF-8");
		// The reply is used only when it is exactly two signed decimal numbers separated by a
		// comma. Any other reply takes the fixed fallback shift of 0.0025 degrees off latitude and
		// 0.0045 degrees onto longitude.
		int t = result.indexOf(",");
		if (t > 0 && result.matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*")) {
			//计算地面象素
			double pixX = lonToPixel(longitude, 18);
			double pixY = latToPixel(latitude, 18);
			
			// 计算偏移量
			String OffsetX = result.substring(0, t).trim();
			String OffsetY = result.substring(t + 1).trim();
			// Offsets are in pixels at zoom 18, where the world is 256 << 18 = 67,108,864 pixels
			// wide.
			pixX += Double.valueOf(OffsetX);
			pixY += Double.valueOf(OffsetY);

			double newLon = pixelToLon(pixX, 18);
			// 计算矫正后的经纬度
			double newLat = pixelToLat(pixY, 18);
			// GeoPoint takes latitude first in integer microdegrees; the cast truncates toward
			// zero, so 31.2349123 becomes 31234912.
			geoPoint = new GeoPoint(((int) (newLat * 1E6)), ((int) (newLon * 1E6)));
		} else {
			//对与获取不到偏差的，我们这里直接进行一次粗略的模拟运算
			geoPoint = new GeoPoint( (int) ((latitude-0.0025) * 1E6), (int) ((0.0045+longitude) * 1E6));
		}

		return geoPoint;
	}

	// 计算这一级别下与经度对应的值
	public static double lonToPixel(double lon, int zoom) {
		// Longitude maps linearly across the world width: 0 degrees at zoom 18 gives 180 *
		// 67,108,864 / 360 = 33,554,432, the centre.
		return (lon + 180) * (256L << zoom) / 360;
	}

	public static double pixelToLon(double pixelX, int zoom) {
		return pixelX * 360 / (256L << zoom) - 180;
	}

	// 计算这一级数下与纬度对应的值
	public static double latToPixel(double lat, int zoom) {
		// Mercator y: 128 << zoom is half the world height, so the equator lands on the centre
		// row. A latitude of plus or minus 90 makes the log infinite.
		double siny = Math.sin(lat * Math.PI / 180);
		double y = Math.log((1 + siny) / (1 - siny));
		return (128 << zoom) * (1 - y / (2 * Math.PI));
	}

	public static double pixelToLat(double pixelY, int zoom) {

		// Inverse of latToPixel: (z - 1) / (z + 1) recovers the sine of the latitude from y =
		// ln((1 + sin) / (1 - sin)).
		double y = 2 * Math.PI * (1 - pixelY / (128 << zoom));
		double z = Math.pow(Math.E, y);
		double siny = (z - 1) / (z + 1);

		return Math.asin(siny) * 180 / Math.PI;
	}

	/**
	 * 出现不能定位当前城市时候默认上海
	 */
	public static synchronized String getLocalCity(Context con, Location location) {

		Geocoder geocoder = new Geocoder(con, Locale.CHINA);
		// Starting from the default city means any failure below, exceptions included, returns it.
		String city = Constant.CITY_NAME_DEFAULT;

		try {
			System.out.println("location.getLatitude(), location.getLongitude(), 1 : "
					+ location.getLatitude() + "," + location.getLongitude());
			List<Address> places;
			places = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (places != null && places.size() > 0) {
				String address = places.get(0).getAddressLine(1);
				if (address.contains("省")) {
					int p = address.indexOf("省");
					// Takes the text between 省 and 市, so 广东省广州市天河区 gives 广州; without a 市 the
					// substring throws and the default stays.
					city = address.substring(p + 1, address.indexOf("市"));
					Utils.Log(TAG, "gps getCity success! " + city);
				} else if (address.contains("市")) {
					// With no province, the text before 市 is taken, so 北京市朝阳区 gives 北京.
					city = address.substring(0, address.indexOf("市"));
					Utils.Log(TAG, "gps getCity success! " + city);
				} else {
					Utils.Log(TAG, "gps getCity failure!");
				}
			} else {
				Utils.Log(TAG, "gps getCity failure!");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Utils.Log(TAG, "gps getCity failure!" + e.getMessage());
		}

		return city;
	}
	
	/**
	 * 获取当前位置的详细地址，获取不到时返回 null
	 */
	public static synchronized String getLocalAddress(Context con, Location location) {

		Geocoder geocoder = new Geocoder(con, Locale.CHINA);
		// Stays null when geocoding finds nothing or throws IOException; other exceptions are not
		// caught here.
		String ADDRESS = null;
		try {
			List<Address> places;
			places = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (places != null && places.size() > 0) {
				Address place = places.get(0);
				ADDRESS = getAddressString(place);
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "getLocalAddress Failure" + e.getMessage());
		}

		return ADDRESS;
	}
	
	
	
	
	/** 获取详细地址信息 尽量完整返回 */
	private static String getAddressString(Address addres) {
		if (addres == null) {
			return null;
		}
		String ADDRESS = "";
		String ADD0 = "";
		String ADD1 = "";
		String ADD2 = "";
		String ADD3 = "";

		try{
			ADD0 = addres.getAddressLine(1);
			if (!StringUtils.isEmpty(ADD0)) {
				ADDRESS = ADDRESS + ADD0;
			}
		}catch(Exception e){
		}
		
		try{
			ADD1 = addres.getAddressLine(2);
			if (!StringUtils.isEmpty(ADD1)) {
				ADDRESS = ADDRESS + ADD1;
			}
		}catch(Exception e){
		}
		
		try{
			ADD2 = addres.getAddressLine(3);
			if (!StringUtils.isEmpty(ADD2)) {
				ADDRESS = ADDRESS + ADD2;
			}
		}catch(Exception e){
		}

		try{
			ADD3 = addres.getFeatureName();
			if (!StringUtils.isEmpty(ADD3)) {
				ADDRESS = ADDRESS + ADD3;
			}
		}catch(Exception e){
		}

		return ADDRESS;
	}
}
