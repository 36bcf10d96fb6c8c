/*
 * Orders gyms so that a higher isCollected value comes first, then a higher booking value, both
 * compared as text ignoring case, then more clickedtimes.
 */
package com.fenmerix.util;

import com.fenmerix.model.GymDetailModel;

import java.util.Comparator;

public class ComparatorGymByClickedtimes implements Comparator<GymDetailModel> {

	@Override
	public int compare(GymDetailModel obj1, GymDetailModel obj2) {
		int flag = obj2.isCollected.compareToIgnoreCase(obj1.isCollected);//收藏过的运动场 置顶
		if(flag == 0){
			flag = obj2.booking.compareToIgnoreCase(obj1.booking); // 可以预订的运动场 置顶
			if(flag == 0){
				// clickedtimes must parse as an int, or Integer.valueOf throws
				// NumberFormatException.
				int clicks2 = Integer.valueOf(obj2.clickedtimes);
				int clicks1 = Integer.valueOf(obj1.clickedtimes);
				flag = clicks2- clicks1;
			}
		}
		return flag;
	}

}
