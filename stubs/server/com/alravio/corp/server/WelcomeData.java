// Part of the stand-in for the school's PHP backend: the Sysdata actions of the welcome screens.
package com.alravio.corp.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sysdata/get_subjects. */
public class WelcomeData {
	private final Store store;

	public WelcomeData(Store store) {
		this.store = store;
	}

	public Reply get_subjects(Request req) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> s : store.table("subjects")) {
			list.add(Map.of("sub_id", s.get("sub_id"), "sub_name", s.get("sub_name")));
		}
		return Reply.ok("", list);
	}
}
