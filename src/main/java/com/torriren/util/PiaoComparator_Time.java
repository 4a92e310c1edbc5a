/*
 * Orders PiaoXin messages by publish time, earliest first; equal times compare as 0, and an
 * argument that is not a PiaoXin throws ClassCastException.
 */
package com.torriren.util;

import com.melrirel.common.msg.PiaoXin;

import java.util.Calendar;
import java.util.Comparator;

public class PiaoComparator_Time implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2){
		PiaoXin piao1 = (PiaoXin) o1;
		PiaoXin piao2 = (PiaoXin) o2;
		
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		
		cal1.setTimeInMillis(piao1.getPublishDate());
		cal2.setTimeInMillis(piao2.getPublishDate());
		
		if (cal1.before(cal2)) return -1;
		else if(cal1.after(cal2)) return 1;
		return 0;
	}
	
}
