/*
 * Encodes bytes as one Base64 line; NO_WRAP keeps line breaks out of the result.
 */
package com.alravio.corp.utils;

import android.util.Base64;

/** Base64编码(不换行) */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
