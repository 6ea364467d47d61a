/*
 * Formats the current local date and time as text. The two date methods zero-pad only the month,
 * leaving the other fields unpadded. getTimeZone gives the default zone's short standard name with
 * GMT removed.
 */
package com.renmetra.CommonUtility;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {

	public static String getDate() {

		Calendar mCalendar = Calendar.getInstance();
		int month = mCalendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so January's 0 becomes 1 and then "01".
		month = month + 1;
		String mon = "";
		if (String.valueOf(month).length() == 1) {
			mon = "0" + month;
		} else {
			mon = String.valueOf(month);
		}

		// For example, day 5 of month 3 at 9:07:03 gives "-03-5 9:7:3" after the year.
		return mCalendar.get(Calendar.YEAR) + "-" + mon + "-" + mCalendar.get(Calendar.DAY_OF_MONTH) + " " + mCalendar.get(Calendar.HOUR_OF_DAY) + ":" + mCalendar.get(Calendar.MINUTE) + ":" + mCalendar.get(Calendar.SECOND);
	}

	public static String getNotiDate() {

		Calendar mCalendar = Calendar.getInstance();
		int month = mCalendar.get(Calendar.MONTH);
		month = month + 1;
		String mon = "";
		if (String.valueOf(month).length() == 1) {
			mon = "0" + month;
		} else {
			mon = String.valueOf(month);
		}

		return mCalendar.get(Calendar.YEAR) + "-" + mon + "-" + mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	public static String getTimeZone() {

		TimeZone tz = TimeZone.getDefault();
		// Passing false selects the non-daylight name, so a name such as GMT+05:30 becomes +05:30.
		return TimeZone.getTimeZone(tz.getID()).getDisplayName(false, TimeZone.SHORT).replace("GMT", "");
	}
}
