/*
 * Orders gyms by descending isCollected text, then descending booking text, as the other gym
 * comparators do. Ties are then broken by ascending distance from the Location stored in the
 * session under GPS_CUR_LOCATION, or from POINTX_DEFAULT/POINTY_DEFAULT when none is stored.
 */
package com.fenmerix.util;

import android.location.Location;

import com.fenmerix.BaseActivity;
import com.fenmerix.model.GymDetailModel;

import java.util.Comparator;

public class ComparatorGymByDistance implements Comparator<GymDetailModel> {

	@Override
	public int compare(GymDetailModel obj1, GymDetailModel obj2) {
		int flag = obj2.isCollected.compareToIgnoreCase(obj1.isCollected);//收藏过的运动场 置顶
		if(flag == 0){
			flag = obj2.booking.compareToIgnoreCase(obj1.booking); // 可以预订的运动场 置顶
			if(flag == 0){
				Double pointx = Constant.POINTX_DEFAULT;//当用户没定位到的时候默认出上海的距离
				Double pointy = Constant.POINTY_DEFAULT;
				// pointx holds longitude and pointy latitude, which is why they are passed to
				// getDistance latitude first.
				if (BaseActivity.app.session.get(Constant.GPS_CUR_LOCATION) != null) { 
					Location curLoc = (Location)BaseActivity.app.session.get(Constant.GPS_CUR_LOCATION);
	        		pointx = curLoc.getLongitude();
					pointy = curLoc.getLatitude();
	        	}
				
				String distance0;
				String distance1;
				
				if(!StringUtils.isBlank(obj1.pointx) && !StringUtils.isBlank(obj1.pointy)){
					// getDistance returns a string already rounded to one decimal kilometre, so
					// 1.23 km and 1.21 km both read 1.2 and compare as equal, giving 0.
					distance0 = GPSUtil.getDistance(pointy, pointx, Double.valueOf(obj1.pointy), Double.valueOf(obj1.pointx));
				}else{
					// A gym with a blank coordinate gets Double.MAX_VALUE, so it sorts after every
					// gym that has coordinates.
					distance0 = String.valueOf(Double.MAX_VALUE);
				}
				
				if(!StringUtils.isBlank(obj2.pointx) && !StringUtils.isBlank(obj2.pointy)){
					distance1 = GPSUtil.getDistance(pointy, pointx, Double.valueOf(obj2.pointy), Double.valueOf(obj2.pointx));
				}else{
					distance1 = String.valueOf(Double.MAX_VALUE);
				}
				
				
				//距离升序排列
				if(Double.parseDouble( distance0) > Double.parseDouble(distance1)){
					flag = 1;
				}else if(Double.parseDouble(distance0) == Double.parseDouble(distance1)){
					flag = 0;
				}else{
					flag = -1;
				}
				
			}
		}
		return flag;
	}

}
