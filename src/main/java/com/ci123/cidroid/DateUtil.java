/*
 * Turns a time into a relative label for under a minute, for minutes and for hours, and into a
 * yyyy-MM-dd date from one day on.
 */
package com.ci123.cidroid;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times as the lists show them: how long ago, or the date.
 */
public class DateUtil {

	public static String getDateTextForHuman(Date date) {
		// Each unit is floored: 7,300 s ago gives 7300 / 3600 = 2 hours, and a future date gives
		// negative seconds and so the first label.
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 24 * 3600) {
			return seconds / 3600 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
