package com.mellelin.util;

import android.app.Activity;
import android.content.res.Configuration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	public static final long MINUTE = 60 * 1000;
	public static final long HOUR   = 60 * MINUTE;
	public static final long DAY    = 24 * HOUR;

	public static final SimpleDateFormat FORMAT_YEAR = new SimpleDateFormat("d MMM");
	
	/**
	 * Produces a user-friendly time name relative to current time (1 min, 7
	 * min, 1 h, 3 h, 2 d, etc); from 14 days on, a date is returned instead.
	 * 
	 * @param ts Unix timestamp (in seconds)
	 */
	public static String timeAgo(Activity activity, long ts) {
		Date currentDate = new Date(); 
		// The timestamp is in seconds; multiplying by 1000 gives milliseconds for Date.
		Date date = new Date(ts * 1000);
		long ago = currentDate.getTime() - date.getTime();

		// A timestamp in the future is shown as "0 min" rather than a negative count.
		if (ago < 0) {
			ago = 0;
		}

		// Buckets truncate toward zero: 59 seconds gives "0 min", 90 minutes gives "1 h", 47 hours
		// gives "1 d".
		if (ago < HOUR) {
			int min = (int) (ago / MINUTE);
			return String.format("%d min", min);
		} else if (ago < DAY) {
			int hours = (int) (ago / HOUR);
			return String.format("%d h", hours);
		} else if (ago < DAY * 14) {
			int days = (int) (ago / DAY);
			return String.format("%d d", days);
		} else {		
			// Within the same calendar year only day and month are shown; older dates get the
			// locale's short form, which includes the year.
			if (currentDate.getYear() == date.getYear()) {
				return FORMAT_YEAR.format(date);
			} else {			
				Configuration conf = activity.getResources().getConfiguration(); 
				DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, conf.locale);
				return format.format(date);
			}
		}
	}

}
