// Part of the stand-in for the school's PHP backend: the pushes it makes, and the XG push service that hands them to
// the device registered for each account.
package com.alravio.corp.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Queued pushes (pushes: account, content) and the device that has each account (push_devices: account, token). */
public class PushService {
	private final Store store;

	public PushService(Store store) {
		this.store = store;
	}

	/** Queues content for the user, under the alias "sp_" + user_id the app registers. */
	static void push(Store store, String userId, String content) {
		store.insert("pushes", null, new LinkedHashMap<>(Map.of("account", "sp_" + userId, "content", content)));
	}

	/** Queues {"t":t,"mid":value} for the teachers and parents of each class whose key (class_id or school_id) is value, but not for from. */
	static void push(Store store, String t, String key, String value, String from) {
		Set<String> users = new LinkedHashSet<>();
		for (Map<String, String> c : store.findAll("classes", key, value)) {
			for (Map<String, String> teacher : store.findAll("teachers", "class_id", c.get("class_id"))) {
				users.add(teacher.get("user_id"));
			}
			for (Map<String, String> s : store.findAll("students", "class_id", c.get("class_id"))) {
				for (Map<String, String> p : store.findAll("parents", "student_id", s.get("student_id"))) {
					users.add(p.get("user_id"));
				}
			}
		}
		users.remove(from);
		for (String u : users) {
			push(store, u, new Gson().toJson(Map.of("t", t, "mid", value)));
		}
	}

	/** The device takes the account over (from any other) and gets what is queued for it. */
	public synchronized Reply register(Request req) {
		store.table("push_devices").removeIf(d -> req.get("account").equals(d.get("account")));
		store.insert("push_devices", null, new LinkedHashMap<>(Map.of("account", req.get("account"), "token", req.get("token"))));
		return pull(req);
	}

	/** The pushes queued for the device's account, handed over once; status 0 when the device no longer has an account. */
	public synchronized Reply pull(Request req) {
		Map<String, String> device = store.find("push_devices", "token", req.get("token"));
		if (device == null) {
			return Reply.fail("设备未注册");
		}
		List<String> data = new ArrayList<>();
		store.table("pushes").removeIf(p -> device.get("account").equals(p.get("account")) && data.add(p.get("content")));
		return Reply.ok("获取成功", data);
	}
}
