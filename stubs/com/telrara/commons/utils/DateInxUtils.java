// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateInxUtils {
	/**
	 * Seconds since the epoch, as a ticket carries them, to milliseconds, as
	 * System.currentTimeMillis() gives them.
	 */
	public static long getTimeFromEpoch(long epochSeconds) {
		return epochSeconds * 1000L;
	}

	public static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
