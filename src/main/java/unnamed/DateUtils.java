/*
 * Turns millisecond timestamps into calendar parts and display text, using Calendar with the
 * default time zone. daysBetween compares calendar days by cutting both dates down to midnight.
 * formatSmartTime and formatDayTime use it to spot the previous day. The relative formats instead
 * sort the elapsed seconds into buckets.
 */
package unnamed;

public class DateUtils {

	/**
	 * Returns date2's calendar day minus date's, so the result is positive when date2 is later.
	 * For example, 23:59 on one day and 00:01 on the next give 1, though only two minutes apart.
	 */
	public static int daysBetween(java.util.Date date, java.util.Date date2) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		cal.set(java.util.Calendar.MILLISECOND, 0);
		final java.util.Calendar cal2 = java.util.Calendar.getInstance();
		cal2.setTime(date2);
		cal2.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal2.set(java.util.Calendar.MINUTE, 0);
		cal2.set(java.util.Calendar.SECOND, 0);
		cal2.set(java.util.Calendar.MILLISECOND, 0);
		// Math.round turns a 23/24 or 25/24 day quotient back into whole days.
		final long between_days = Math.round((cal2.getTime().getTime() - cal.getTime()
				.getTime()) / (1000d * 3600 * 24)); // a day across a daylight-saving change is 23 or 25 hours

		return (int) between_days;
	}

	public static int getDayOfMonth(final long time) {
		final java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(new java.util.Date(time));
		return c.get(java.util.Calendar.DAY_OF_MONTH);
	}

	/**
	 * A time of zero or less gives an empty string. Hours and minutes are zero-padded but month
	 * and day are not, giving year/M/d HH:mm.
	 */
	public static String formatDateTime(final long time) {
		if (time <= 0)
			return "";
		final java.util.Date date = new java.util.Date(time);
		final java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		final int year = c.get(java.util.Calendar.YEAR);
		final int month = c.get(java.util.Calendar.MONTH) + 1;
		final int day = c.get(java.util.Calendar.DAY_OF_MONTH);
		final int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
		final int minute = c.get(java.util.Calendar.MINUTE);

		return year + "/" + month + "/" + day + " "
				+ (hour < 10 ? "0" + hour : hour) + ":"
				+ (minute < 10 ? "0" + minute : minute);
	}

	public static int getMonth(final long time) {
		final java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(new java.util.Date(time));
		// Calendar months count from 0, hence the +1.
		return c.get(java.util.Calendar.MONTH) + 1;
	}

	/**
	 * Truncates to whole seconds, and minutes are not wrapped into hours: 3725000 ms gives 3725 s,
	 * shown as 62:05.
	 */
	public static String formatDuration(final long timems) {
		final long time = timems / 1000;
		final long min = time / 60;
		final long second = time % 60;
		return (min < 10 ? "0" + min : min) + ":"
				+ (second < 10 ? "0" + second : second);
	}

	public static int getYear(final long time) {
		final java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(new java.util.Date(time));
		return c.get(java.util.Calendar.YEAR);
	}

	/**
	 * Sorts by elapsed seconds rather than calendar days, so the yesterday text means 24 to 48
	 * hours ago whatever the clock date. Three days or more shows year-MM-dd, zero-padded.
	 */
	public static String formatRelativeTime(final long time, final long now) {
		if (time <= 0)
			return "";
		final java.util.Date date = new java.util.Date(time);
		final java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		final int year = c.get(java.util.Calendar.YEAR);
		final int month = c.get(java.util.Calendar.MONTH) + 1;
		final int day = c.get(java.util.Calendar.DAY_OF_MONTH);
		// Integer seconds. A time later than now gives a negative diff, which lands in the first
		// bucket.
		final long diff = (now - time) / 1000;
		String s;
		if (diff < 60) {
			s = "刚刚";
		} else if (diff < 60 * 60) {
			// For example, a diff of 150 s gives 150 / 60 = 2 followed by the minutes-ago text.
			s = diff / 60 + "分钟前";
		} else if (diff < 60 * 60 * 24) {
			s = diff / 3600 + "小时前";
		} else if (diff < 60 * 60 * 24 * 2) {
			s = "昨天";
		} else if (diff < 60 * 60 * 24 * 3) {
			s = "前天";
		} else {
			s = year + "-" + (month < 10 ? "0" + month : month) + "-"
					+ (day < 10 ? "0" + day : day);
		}
		return s;
	}

	/**
	 * Same result as formatSmartTime under another name.
	 */
	public static String formatSmartTimeLabel(final long time, final long now) {
		return formatSmartTime(time, now);
	}

	public static String formatSmartTime(final long time, final long now) {
		if (time <= 0)
			return "";
		final java.util.Date date = new java.util.Date(time);
		final java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		final int year = c.get(java.util.Calendar.YEAR);
		final int month = c.get(java.util.Calendar.MONTH) + 1;
		final int day = c.get(java.util.Calendar.DAY_OF_MONTH);
		final int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
		final int minute = c.get(java.util.Calendar.MINUTE);
		// Calendar-day distance, worked out separately from the elapsed diff and used only for the
		// override below.
		final int days = daysBetween(date, new java.util.Date(now));
		final long diff = (now - time) / 1000;
		String s;
		if (diff < 60) {
			s = "刚刚";
		} else if (diff < 60 * 60) {
			s = diff / 60 + "分钟前";
		} else if (diff < 60 * 60 * 24) {
			s = diff / 3600 + "小时前";
		} else if (diff < 60 * 60 * 24 * 2) {
			s = "昨天";
		} else if (diff < 60 * 60 * 24 * 3) {
			s = "前天";
		} else {
			s = year + "/" + month + "/" + day;
		}

		// The previous calendar day always ends up as the yesterday text plus HH:mm, even when the
		// elapsed buckets chose otherwise. For example, 23:50 seen at 00:10 has a diff of 1200 s,
		// first giving 20 minutes ago, then this replaces it.
		if (days == 1) {
			s = "昨天 " + (hour < 10 ? "0" + hour : hour) + ":"
					+ (minute < 10 ? "0" + minute : minute);
		}
		return s;
	}

	/**
	 * Same day gives HH:mm and the previous day gives the yesterday text plus HH:mm. Anything
	 * else, including future days with a negative count, gives month and day, with the year added
	 * when it differs from now's year.
	 */
	public static String formatDayTime(final long time, final long now) {
		final java.util.Date date = new java.util.Date(time);
		final java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		final int year = c.get(java.util.Calendar.YEAR);
		final int month = c.get(java.util.Calendar.MONTH) + 1;
		final int day = c.get(java.util.Calendar.DAY_OF_MONTH);
		final int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
		final int minute = c.get(java.util.Calendar.MINUTE);

		final String time1 = (hour < 10 ? "0" + hour : hour) + ":"
				+ (minute < 10 ? "0" + minute : minute);
		String time2;
		final int days = DateUtils
				.daysBetween(date, new java.util.Date(now));
		if (days == 0) {
			time2 = time1;
		} else if (days == 1) {
			time2 = "昨天 " + time1;
		} else {
			// The calendar is reused for now's year; the date's own fields were already read
			// above.
			c.setTime(new java.util.Date(now));
			final int nowYear = c.get(java.util.Calendar.YEAR);
			if (year == nowYear)
				time2 = month + "月" + day + "日 " + time1;
			else
				time2 = year + "年" + month + "月" + day + "日 " + time1;
		}
		return time2;
	}

	/**
	 * Year-month-day with no zero padding.
	 */
	public static String formatDate(final long time) {
		final java.util.Date date = new java.util.Date(time);
		final java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		final int year = c.get(java.util.Calendar.YEAR);
		final int month = c.get(java.util.Calendar.MONTH) + 1;
		final int day = c.get(java.util.Calendar.DAY_OF_MONTH);
		return year + "-" + month + "-" + day;
	}

}
