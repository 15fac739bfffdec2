/*
 * Decides whether a chat time label shows: true when dateStr is more than 300 seconds after
 * lastUnixSecs, or when lastUnixSecs does not parse.
 */
package com.alravio.corp.utils;

/** 聊天时间标签是否显示 */
public class Utils {

	public static boolean getDifference(String lastUnixSecs, String dateStr) {
		long now = TimeUtils.getDataUnix("yyyy-MM-dd HH:mm:ss", dateStr);
		try {
			return now - (long) Double.parseDouble(lastUnixSecs) > 5 * 60;
		} catch (Exception e) {
			return true;
		}
	}
}
