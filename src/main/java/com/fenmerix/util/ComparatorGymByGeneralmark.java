/*
 * Orders gyms by descending isCollected text, then descending booking text, then descending
 * generalmark parsed as a double.
 */
package com.fenmerix.util;

import com.fenmerix.model.GymDetailModel;

import java.util.Comparator;

public class ComparatorGymByGeneralmark implements Comparator<GymDetailModel> {

	@Override
	public int compare(GymDetailModel obj1, GymDetailModel obj2) {
		int flag = obj2.isCollected.compareToIgnoreCase(obj1.isCollected);//收藏过的运动场 置顶
		if(flag == 0){
			flag = obj2.booking.compareToIgnoreCase(obj1.booking); // 可以预订的运动场 置顶
			if(flag == 0){
				double mark2 = Double.valueOf(obj2.generalmark); // 数值降序排列
				double mark1 = Double.valueOf(obj1.generalmark);
				// A positive gap puts obj2 first: with obj1 at 3.0 and obj2 at 4.5 the gap is 1.5,
				// so flag is 1.
				if((mark2 - mark1) > 0){
					flag = 1;
				}else if((mark2 - mark1) == 0){
					flag = 0;
				}else {
					flag = -1;
				}
			}
		}
		return flag;
	}

}
