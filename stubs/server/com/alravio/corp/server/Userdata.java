// Part of the stand-in for the school's PHP backend: the Userdata controller (accounts).
package com.alravio.corp.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Userdata: login, register, the region/school/class lists and the profile completion. */
public class Userdata {
	private static final String[] USER_KEYS = { "user_id", "real_name", "integral", "sex", "region_id", "email", "phone",
			"sign_desc", "school_id", "teacher", "parent", "master", "student", "is_ok", "work" };
	private static final String[][] GRADES = { { "初一", "中学一年" }, { "初二", "中学二年" }, { "初三", "中学三年" },
			{ "高一", "高中一年" }, { "高二", "高中二年" }, { "高三", "高中三年" } };
	private static final SecureRandom RANDOM = new SecureRandom();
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

	public Reply get_regions(Request req) {
		if (!req.has("pid")) {
			return Reply.fail("缺少上级地区");
		}
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : store.findAll("regions", "pid", req.get("pid").trim())) {
			list.add(Map.of("region_id", r.get("region_id"), "region_name", r.get("region_name")));
		}
		return Reply.ok("", list);
	}

	/** Plays the SMS gateway: keeps a fresh six-digit code for the registered phone in sms_codes. */
	public Reply send_code(Request req) {
		if (store.find("users", "phone", req.get("phone")) == null) {
			return Reply.fail("该手机号未注册");
		}
		store.table("sms_codes").removeIf(r -> req.get("phone").equals(r.get("phone")));
		store.insert("sms_codes", null, new LinkedHashMap<>(Map.of("phone", req.get("phone"), "code", String.format("%06d", RANDOM.nextInt(1000000)))));
		return Reply.ok("验证码已发送", null);
	}

	/** Sets new_pass (md5) for the phone when code is the one send_code kept for it. */
	public Reply findpass(Request req) {
		Map<String, String> user = store.find("users", "phone", req.get("phone"));
		Map<String, String> sms = store.find("sms_codes", "phone", req.get("phone"));
		if (user == null || sms == null || !sms.get("code").equals(req.get("code").trim())) {
			return Reply.fail("验证码错误");
		}
		if (!req.get("new_pass").matches("[0-9a-fA-F]{32}")) {
			return Reply.fail("请输入新密码");
		}
		store.table("sms_codes").remove(sms);
		user.put("password", req.get("new_pass").toLowerCase());
		return Reply.ok("密码修改成功", null);
	}

	/** Schools in the region or in its sub-regions (all when no region), whose name holds school_name. */
	public Reply get_schools(Request req) {
		String region = req.get("region_id").trim();
		Map<String, String> data = new LinkedHashMap<>();
		for (Map<String, String> s : store.table("schools")) {
			if ((region.isEmpty() || region.equals(s.get("region_id"))
					|| region.equals(row("regions", "region_id", s.get("region_id")).get("pid")))
					&& s.get("school_name").contains(req.get("school_name").trim())) {
				data.put(s.get("school_id"), s.get("school_name"));
			}
		}
		return Reply.ok("", data);
	}

	public Reply get_class(Request req) {
		if (!req.has("year")) {
			return Reply.fail("请选择年级");
		}
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> c : store.findAll("classes", "school_id", req.get("school_id").trim())) {
			if (grade(c.get("year")).equals(grade(req.get("year").trim()))) {
				list.add(Map.of("class_id", c.get("class_id"), "class_name", c.get("class_name")));
			}
		}
		return Reply.ok("", list);
	}

	public Reply update_user(Request req) {
		Map<String, String> user = store.find("users", "user_id", req.get("user_id"));
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		Map<String, String> other = store.find("users", "phone", req.get("phone"));
		if (other != null && other != user) {
			return Reply.fail("该手机号已被使用");
		}
		for (String key : new String[] { "real_name", "sex", "region_id", "email", "phone", "sign_desc", "parent", "teacher" }) {
			if (req.has(key)) {
				user.put(key, req.get(key));
			}
		}
		if (!req.files().isEmpty()) {
			user.put("user_head", req.files().get(0).storedName());
		} else if (req.has("head")) {
			user.put("user_head", store.saveUpload("head.png", Base64.getMimeDecoder().decode(req.get("head"))));
		}
		user.put("is_ok", "1");
		return Reply.ok("资料保存成功", null);
	}

	/** Replaces the teacher's classes and subjects with data's {school_id, class_id, subject_id} entries. */
	public Reply update_teacher(Request req) {
		Map<String, String> user = store.find("users", "user_id", req.get("user_id"));
		List<Map<String, String>> items = decode(req.get("data"));
		if (user == null || items == null || items.isEmpty()) {
			return Reply.fail("任课信息不完整");
		}
		for (Map<String, String> t : items) {
			Map<String, String> cls = store.find("classes", "class_id", t.get("class_id"));
			if (cls == null || !cls.get("school_id").equals(t.get("school_id")) || store.find("subjects", "sub_id", t.get("subject_id")) == null) {
				return Reply.fail("任课信息有误");
			}
		}
		store.table("teachers").removeIf(r -> user.get("user_id").equals(r.get("user_id")));
		for (Map<String, String> t : items) {
			store.insert("teachers", null, new LinkedHashMap<>(Map.of("user_id", user.get("user_id"), "class_id", t.get("class_id"), "subject_id", t.get("subject_id"))));
		}
		user.put("teacher", "1");
		return Reply.ok("任课信息保存成功", null);
	}

	/** Adds data's children to the parent; a child of the same name is updated instead. */
	public Reply add_children(Request req) {
		Map<String, String> user = store.find("users", "user_id", req.get("user_id"));
		List<Map<String, String>> items = decode(req.get("data"));
		if (user == null || items == null || items.isEmpty()) {
			return Reply.fail("孩子信息不完整");
		}
		for (Map<String, String> c : items) {
			Map<String, String> cls = store.find("classes", "class_id", c.get("class_id"));
			if (c.getOrDefault("real_name", "").trim().isEmpty() || cls == null || c.containsKey("school_id") && !cls.get("school_id").equals(c.get("school_id"))) {
				return Reply.fail("请填写孩子姓名并选择班级");
			}
		}
		for (Map<String, String> c : items) {
			Map<String, String> link = null;
			for (Map<String, String> p : store.findAll("parents", "user_id", user.get("user_id"))) {
				if (c.get("real_name").equals(row("students", "student_id", p.get("student_id")).get("real_name"))) {
					link = p;
				}
			}
			if (link == null) {
				link = new LinkedHashMap<>(Map.of("user_id", user.get("user_id"),
						"student_id", store.insert("students", "student_id", new LinkedHashMap<>()).get("student_id")));
				store.insert("parents", null, link);
			}
			Map<String, String> child = store.find("students", "student_id", link.get("student_id"));
			child.put("real_name", c.get("real_name"));
			child.put("birthday", c.getOrDefault("birthday", ""));
			child.put("sex", c.getOrDefault("sex", "0"));
			child.put("class_id", c.get("class_id"));
			link.put("relation", c.getOrDefault("relation", ""));
		}
		user.put("parent", "1");
		return Reply.ok("孩子信息保存成功", null);
	}

	/** The Gson array the app sends as Base64 (with line breaks), or null. */
	private static List<Map<String, String>> decode(String data) {
		try {
			return new Gson().fromJson(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8),
					new TypeToken<List<Map<String, String>>>() {}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String grade(String year) {
		for (String[] g : GRADES) {
			if (g[1].equals(year)) {
				return g[0];
			}
		}
		return year;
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
