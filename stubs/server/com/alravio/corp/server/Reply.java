// Part of the stand-in for the school's PHP backend: the JSON reply {"status","info","data"}.
package com.alravio.corp.server;

/** What an action returns; written as {"status":1|0,"info":"...","data":...} (data left out when null). */
public record Reply(int status, String info, Object data) {
	public static Reply ok(String info, Object data) {
		return new Reply(1, info, data);
	}

	public static Reply fail(String info) {
		return new Reply(0, info, null);
	}
}
