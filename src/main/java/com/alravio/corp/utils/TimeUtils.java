/*
 * Formats unix times given as strings, in seconds or milliseconds, and parses dates back to
 * seconds. Bad input gives "" or 0.
 */
package com.alravio.corp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 时间格式转换，unix时间可为秒或毫秒 */
public class TimeUtils {

	public static String getStrTime(String unixTime) {
		return getData("yyyy-MM-dd HH:mm", unixTime);
	}

	public static String getData(String format, String unixTime) {
		try {
			double t = Double.parseDouble(unixTime);
			// Values below 1e11 are taken as seconds: "1700000000" is multiplied by 1000, while a
			// 13-digit millisecond value is used unchanged.
			return new SimpleDateFormat(format).format(new Date((long) (t < 1e11 ? t * 1000 : t)));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getCurrertData() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static long getDataUnix(String format, String date) {
		try {
			return new SimpleDateFormat(format).parse(date).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}
}
