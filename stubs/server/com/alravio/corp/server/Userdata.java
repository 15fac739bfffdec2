// Part of the stand-in for the school's PHP backend: the Userdata controller (accounts).
package com.alravio.corp.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Userdata/login and Userdata/register. */
public class Userdata {
	private static final String[] USER_KEYS = { "user_id", "real_name", "integral", "sex", "region_id", "email", "phone",
			"sign_desc", "school_id", "teacher", "parent", "master", "student", "is_ok", "work" };
	private final Store store;

	public Userdata(Store store) {
		this.store = store;
	}

	public Reply login(Request req) {
		Map<String, String> user = store.find("users", "phone", req.get("username"));
		if (user == null || !req.has("password") || !user.get("password").equalsIgnoreCase(req.get("password"))) {
			return Reply.fail("用户名或密码错误");
		}
		Map<String, String> info = new LinkedHashMap<>();
		for (String key : USER_KEYS) {
			info.put(key, user.getOrDefault(key, ""));
		}
		info.put("region_name", regionName(user.get("region_id")));
		info.put("user_head", req.url(user.get("user_head")));
		if ("1".equals(user.get("master"))) {
			Map<String, String> school = row("schools", "school_id", user.get("school_id"));
			info.put("school_name", school.getOrDefault("school_name", ""));
			info.put("school_logo", req.url(school.get("logo")));
		}
		List<Map<String, String>> parents = new ArrayList<>();
		List<Map<String, String>> teachers = new ArrayList<>();
		Set<String> teams = new LinkedHashSet<>();
		for (Map<String, String> p : store.findAll("parents", "user_id", user.get("user_id"))) {
			Map<String, String> child = row("students", "student_id", p.get("student_id"));
			Map<String, String> e = classEntry(req, child.get("class_id"), "3");
			e.put("student_id", p.get("student_id"));
			e.put("relation", p.getOrDefault("relation", ""));
			e.put("real_name", child.getOrDefault("real_name", ""));
			e.put("birthday", child.getOrDefault("birthday", ""));
			e.put("sex", child.getOrDefault("sex", ""));
			parents.add(e);
			teams.add(e.get("class_id"));
		}
		for (Map<String, String> t : store.findAll("teachers", "user_id", user.get("user_id"))) {
			Map<String, String> e = classEntry(req, t.get("class_id"), "2");
			e.put("subject_id", t.getOrDefault("subject_id", ""));
			e.put("sub_name", row("subjects", "sub_id", t.get("subject_id")).getOrDefault("sub_name", ""));
			teachers.add(e);
			teams.add(e.get("class_id"));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("user_info", info);
		data.put("parent", parents);
		data.put("teacher", teachers);
		data.put("team_array", new ArrayList<>(teams));
		return Reply.ok("登录成功", data);
	}

	public Reply register(Request req) {
		for (String key : new String[] { "username", "password", "code", "children", "relation" }) {
			if (!req.has(key)) {
				return Reply.fail("注册信息不完整");
			}
		}
		if (store.find("users", "phone", req.get("username")) != null) {
			return Reply.fail("该手机号已被注册");
		}
		Map<String, String> cls = store.find("classes", "code", req.get("code"));
		if (cls == null) {
			return Reply.fail("班级校验码错误");
		}
		Map<String, String> school = row("schools", "school_id", cls.get("school_id"));
		Map<String, String> user = new LinkedHashMap<>();
		user.put("phone", req.get("username"));
		user.put("real_name", "");
		user.put("password", Store.md5(req.get("password")));
		user.put("sex", "0");
		user.put("region_id", school.getOrDefault("region_id", ""));
		user.put("email", "");
		user.put("sign_desc", "");
		user.put("user_head", "");
		user.put("integral", "0");
		user.put("school_id", cls.get("school_id"));
		user.put("is_ok", "0");
		user.put("work", "0");
		user.put("teacher", "0");
		user.put("parent", "1");
		user.put("master", "0");
		user.put("student", "0");
		store.insert("users", "user_id", user);
		Map<String, String> child = new LinkedHashMap<>();
		child.put("real_name", req.get("children"));
		child.put("birthday", "");
		child.put("sex", "0");
		child.put("class_id", cls.get("class_id"));
		store.insert("students", "student_id", child);
		Map<String, String> parent = new LinkedHashMap<>();
		parent.put("user_id", user.get("user_id"));
		parent.put("student_id", child.get("student_id"));
		parent.put("relation", req.get("relation"));
		store.insert("parents", null, parent);
		return Reply.ok("注册成功", user.get("user_id"));
	}

	/** The school/class keys shared by a login's parent and teacher entries. */
	private Map<String, String> classEntry(Request req, String classId, String type) {
		Map<String, String> cls = row("classes", "class_id", classId);
		Map<String, String> school = row("schools", "school_id", cls.get("school_id"));
		Map<String, String> e = new LinkedHashMap<>();
		e.put("school_id", cls.getOrDefault("school_id", ""));
		e.put("class_id", cls.getOrDefault("class_id", ""));
		e.put("school_name", school.getOrDefault("school_name", ""));
		e.put("region_id", school.getOrDefault("region_id", ""));
		e.put("region_name", regionName(school.get("region_id")));
		e.put("class_name", cls.getOrDefault("class_name", ""));
		e.put("year", cls.getOrDefault("year", ""));
		e.put("year_name", cls.getOrDefault("year", ""));
		e.put("cutover", e.get("school_name") + e.get("year_name") + e.get("class_name"));
		e.put("school_logo", req.url(school.get("logo")));
		e.put("type", type);
		return e;
	}

	private String regionName(String regionId) {
		return row("regions", "region_id", regionId).getOrDefault("region_name", "");
	}

	private Map<String, String> row(String table, String key, String value) {
		Map<String, String> r = store.find(table, key, value);
		return r == null ? new LinkedHashMap<>() : r;
	}
}
