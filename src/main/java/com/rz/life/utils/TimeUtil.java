/*
 * Static helpers that format the device's current time as zero-padded strings, shift or compare
 * dates, and trim hour and minute picker lists to times from now on. The hand-built formatters
 * read a fresh Calendar in the default time zone and prefix any field below 10 with "0". The
 * parsing and formatting helpers create a new SimpleDateFormat on each call. No state is kept
 * between calls.
 */
package com.rz.life.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * @Desc: 时间工具类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	public static String CurrentTime() {
		Calendar c = Calendar.getInstance();
		// 年
		int mYear = c.get(Calendar.YEAR);
		// 月
		int mMonth = c.get(Calendar.MONTH) + 1;
		String mon = "";
		if (mMonth < 10)
			mon = "0" + mMonth;
		else
			mon = mMonth + "";
		// 日
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		String day = "";
		if (mDay < 10)
			day = "0" + mDay;
		else
			day = mDay + "";
		String times = mYear + "-" + mon + "-" + day;
		return times;
	}

	// 年-月-日 时：分
	public static String StockTime() {
		String times;
		String mon, day, hour, min;
		Calendar c = Calendar.getInstance();
		// 年
		int mYear = c.get(Calendar.YEAR);
		// 月
		int mMonth = c.get(Calendar.MONTH) + 1;
		if (mMonth < 10)
			mon = "0" + mMonth;
		else
			mon = mMonth + "";
		// 日
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		if (mDay < 10)
			day = "0" + mDay;
		else
			day = mDay + "";
		// 小时
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		if (mHour < 10)
			hour = "0" + mHour;
		else
			hour = mHour + "";
		// 分钟
		int mMinute = c.get(Calendar.MINUTE);
		if (mMinute < 10)
			min = "0" + mMinute;
		else
			min = mMinute + "";
		// Two spaces separate the date from the time here, while LogTime uses a single space.
		times = mYear + "-" + mon + "-" + day + "  " + hour + ":" + min;
		return times;
	}

	// 时:分:秒
	public static String StockTimes() {
		String times;
		String hour, min, sec;
		Calendar c = Calendar.getInstance();
		// 小时
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		if (mHour < 10)
			hour = "0" + mHour;
		else
			hour = mHour + "";
		// 分钟
		int mMinute = c.get(Calendar.MINUTE);
		if (mMinute < 10)
			min = "0" + mMinute;
		else
			min = mMinute + "";
		// 秒
		int mSecond = c.get(Calendar.SECOND);
		if (mSecond < 10)
			sec = "0" + mSecond;
		else
			sec = mSecond + "";
		times = hour + ":" + min + ":" + sec;
		return times;
	}

	// 时:分
	public static String HourMinute() {
		String times;
		String hour, min;
		Calendar c = Calendar.getInstance();
		// 小时
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		if (mHour < 10)
			hour = "0" + mHour;
		else
			hour = mHour + "";
		// 分钟
		int mMinute = c.get(Calendar.MINUTE);
		if (mMinute < 10)
			min = "0" + mMinute;
		else
			min = mMinute + "";
		times = hour + ":" + min;
		return times;
	}

	// 时间日期比较
	public static String DateCompare(String s1, String s2) throws Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = sdf.parse(s1);
		Date d2 = sdf.parse(s2);
		String today = "";

		// Counts whole 24-hour spans, since the difference in milliseconds is divided by
		// 86,400,000 and the quotient truncated. So 23:00 and 01:00 on the next day, two hours
		// apart, give 0 and "今天". abs makes the order of the arguments irrelevant, and 3 or more
		// spans give "两天前".
		if (Math.abs((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24)) == 0) {
			today = "今天";
		} else if (Math.abs((d1.getTime() - d2.getTime())
				/ (1000 * 60 * 60 * 24)) == 1) {
			today = "昨天";
		} else if (Math.abs((d1.getTime() - d2.getTime())
				/ (1000 * 60 * 60 * 24)) == 2) {
			today = "前天";
		} else {
			today = "两天前";
		}

		return today;

	}

	// 年-月-日 时：分:秒
	public static String LogTime() {
		String times;
		String mon, day, hour, min, sec;
		Calendar c = Calendar.getInstance();
		// 年
		int mYear = c.get(Calendar.YEAR);
		// 月
		int mMonth = c.get(Calendar.MONTH) + 1;
		if (mMonth < 10)
			mon = "0" + mMonth;
		else
			mon = mMonth + "";
		// 日
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		if (mDay < 10)
			day = "0" + mDay;
		else
			day = mDay + "";
		// 小时
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		if (mHour < 10)
			hour = "0" + mHour;
		else
			hour = mHour + "";
		// 分钟
		int mMinute = c.get(Calendar.MINUTE);
		if (mMinute < 10)
			min = "0" + mMinute;
		else
			min = mMinute + "";
		int mSecond = c.get(Calendar.SECOND);
		if (mSecond < 10)
			sec = "0" + mSecond;
		else
			sec = mSecond + "";
		times = mYear + "-" + mon + "-" + day + " " + hour + ":" + min + ":"
				+ sec;
		return times;
	}

	// 月-日 时：分
	public static String getLastTime() {
		String times;
		String mon, day, hour, min;
		Calendar c = Calendar.getInstance();
		// 月
		int mMonth = c.get(Calendar.MONTH) + 1;
		if (mMonth < 10)
			mon = "0" + mMonth;
		else
			mon = mMonth + "";
		// 日
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		if (mDay < 10)
			day = "0" + mDay;
		else
			day = mDay + "";
		// 小时
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		if (mHour < 10)
			hour = "0" + mHour;
		else
			hour = mHour + "";
		// 分钟
		int mMinute = c.get(Calendar.MINUTE);
		if (mMinute < 10)
			min = "0" + mMinute;
		else
			min = mMinute + "";
		times = mon + "-" + day + " " + hour + ":" + min;
		return times;
	}

	/**
	 * Parses a timestamp written with Chinese unit markers and keeps the first 10 digits of the
	 * epoch milliseconds, which for 13-digit values is whole seconds: 1700000000123 becomes
	 * "1700000000". A parse failure returns null.
	 */
	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy年MM月dd日HH时mm分ss秒");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);
			re_time = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	// 得到以前或未来某一天的日期
	public static String getTime(int day) {
		Date date = new java.util.Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, day);// 把日期往后增加day天.整数往后推,负数往前移动
		date = calendar.getTime(); // 这个时间就是日期推移day天后的结果
		// The shifted date is formatted as yyyy-MM-dd, so getTime(0) gives today and getTime(-1)
		// gives yesterday.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}

	public static String[] Hour(String[] hours) {
		int j = 0;
		String[] DATE = null;
		int pos = 0;
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		// Sizing assumes that entry i holds hour i. With 24 entries at hour 14, the result holds
		// 10 entries, for hours 14 to 23.
		DATE = new String[hours.length - mHour];

		for (int i = 0; i < hours.length; i++) {
			String sHour = hours[i];
			// Each entry is a number followed by one trailing character, which is cut off before
			// parsing.
			String time = sHour.substring(0, sHour.length() - 1);
			int hour = Integer.parseInt(time);
			if (hour == mHour) {
				pos = i;
				break;
			}
		}

		for (int i = pos; i < hours.length; i++) {
			DATE[j] = hours[i];
			j++;
		}

		return DATE;
	}

	public static String[] Minute(String[] minutes) {
		int j = 0;
		String[] MINUTES = null;
		int pos = 0;
		Calendar c = Calendar.getInstance();
		int mMinute = c.get(Calendar.MINUTE);

		// From minute 55 to 59 the list comes back unchanged. Earlier, the target is the next
		// multiple of 5 strictly above now: minute 12 gives 12-2+5=15, and minute 10 gives 15, not
		// 10.
		if (mMinute < 55) {
			// 取下一个5分钟整点
			int y = mMinute % 5;
			int min = mMinute - y + 5;
			for (int i = 0; i < minutes.length; i++) {
				String sMinute = minutes[i];
				String time = sMinute.substring(0, sMinute.length() - 1);
				int hour = Integer.parseInt(time);
				if (hour == min) {
					MINUTES = new String[minutes.length - i];
					pos = i;
					break;
				}
			}

			for (int i = pos; i < minutes.length; i++) {
				MINUTES[j] = minutes[i];
				j++;
			}
			minutes = MINUTES;
		}

		return minutes;
	}

	/** 日期：yyyy-MM-dd HH:mm:ss */
	public static String getSysTime() {
		// A new formatter on every call means no SimpleDateFormat instance is shared, and the
		// class is not thread-safe.
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dft.format(new java.util.Date());
	}

	/**
	 * 从 yyyy-MM-dd HH:mm:ss 转变为 yyyy-MM-dd
	 * 
	 * @param time
	 * @return
	 */
	public static String getBtirhString(String time) {

		String s = "未知";
		try {
			// Drops everything from the last space onward, so "yyyy-MM-dd HH:mm:ss" becomes
			// "yyyy-MM-dd". A string with no space makes substring throw, and so does null; both
			// are caught and return "未知".
			s = time.substring(0, time.lastIndexOf(" "));
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 如果上次时间不早于今日结束时间，则返回true
	 * 
	 * @param time
	 * @return
	 */
	public static boolean handUp(String time) {
		// Expects a date-only "y-m-d" string. A time after the day part makes parseInt throw
		// NumberFormatException, which this method does not catch.
		String[] split = time.split("-");
		int y = Integer.parseInt(split[0]);
		int m = Integer.parseInt(split[1]);
		int d = Integer.parseInt(split[2]);

		Calendar cur = Calendar.getInstance();
		Calendar last = Calendar.getInstance();
		int mYear = last.get(Calendar.YEAR);
		int mMonth = last.get(Calendar.MONTH) + 1;
		int mDay = last.get(Calendar.DAY_OF_MONTH);

		// Calendar months start at 0, so both 1-based months are set back by one; otherwise a day
		// past the next month's end (the 31st) overflows. Seconds and milliseconds not set here keep
		// their current values.
		last.set(y, m - 1, d, 0, 0);
		long lastTime = last.getTimeInMillis();

		cur.set(mYear, mMonth - 1, mDay, 23, 59, 59);
		long curTime = cur.getTimeInMillis();

		// The given date's midnight meets or passes today's 23:59:59 only when that date is
		// tomorrow or later, so today and any earlier date return false.
		if (lastTime >= curTime) {
			return true;
		}
		return false;
	}

	public static boolean isToday(String s1, String s2) throws Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = sdf.parse(s1);
		Date d2 = sdf.parse(s2);
		boolean today = false;

		// Uses the same truncated 24-hour arithmetic as DateCompare: it returns false when the two
		// times are less than 24 hours apart and true otherwise.
		if (Math.abs((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24)) == 0) {
			// 天相等 是当天
			today = false;
		} else {
			today = true;
		}

		return today;
	}

}
