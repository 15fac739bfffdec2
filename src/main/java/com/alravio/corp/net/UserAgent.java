/*
 * Returns a shared static user-agent string; the Context argument is not read.
 */
package com.alravio.corp.net;

import android.content.Context;

public class UserAgent {

	private static String userAgent = null;

	public static String getUserAgent(Context cx) {
		return userAgent;
	}

}
