// Part of the stand-in for the school's PHP backend: the Imdata controller (chat) and Questionnairedata/questionnaire_list.
package com.alravio.corp.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Users, rooms (im_rooms, im_room_users), messages (im_messages), unread marks (im_unread); each message is pushed to its receivers. */
public class ImData {
	private final Store store;

	public ImData(Store store) {
		this.store = store;
	}

	public synchronized Reply teamlist(Request req) {
		String me = req.get("user_id");
		if (user(me) == null) {
			return Reply.fail("用户不存在");
		}
		Map<String, Map<String, String>> last = new LinkedHashMap<>();
		for (Map<String, String> m : store.table("im_messages")) {
			String key = conversation(m, me);
			if (key != null) {
				last.put(key, m);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> e : last.entrySet()) {
			Map<String, String> m = e.getValue();
			String team = e.getKey().substring(2);
			boolean single = "1".equals(m.get("t_type"));
			Map<String, String> head = user(single ? team : m.get("s_user_id"));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("team_id", team);
			row.put("s_user_id", single ? team : m.get("s_user_id"));
			row.put("t_type", Integer.parseInt(m.get("t_type")));
			row.put("team_name", single ? head.get("real_name") : store.find("im_rooms", "team_id", team).get("team_name"));
			row.put("content", "0".equals(m.get("type")) ? m.get("content") : "1".equals(m.get("type")) ? "【图片】" : "【语音】");
			row.put("send_user_head", req.url(head.get("user_head")));
			row.put("add_time", m.get("add_time") + "000");
			row.put("num", unread(me, e.getKey()).size());
			rows.add(row);
		}
		rows.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("add_time")).reversed());
		return Reply.ok("获取成功", rows);
	}

	public synchronized Reply get_unread(Request req) {
		String me = req.get("user_id");
		long after = number(req.get("last_mess_time"));
		List<Object> data = new ArrayList<>();
		for (Map<String, String> m : unread(me, req.get("t_type") + ":" + req.get("team_id"))) {
			if (Long.parseLong(m.get("add_time")) >= after) {
				data.add(message(m, req));
				markRead(m.get("msg_id"), me);
			}
		}
		return Reply.ok("获取成功", data);
	}

	public synchronized Reply get_mess(Request req) {
		Map<String, String> m = store.find("im_messages", "msg_id", req.get("mess_id"));
		if (m == null) {
			return Reply.fail("消息不存在");
		}
		markRead(m.get("msg_id"), req.get("user_id"));
		return Reply.ok("获取成功", message(m, req));
	}

	public synchronized Reply get_unread_mess(Request req) {
		Map<String, String> m = store.find("im_messages", "msg_id", req.get("mess_id"));
		if (m == null) {
			return Reply.fail("消息不存在");
		}
		Map<String, Object> data = message(m, req);
		data.remove("content_time");
		data.put("t_type", Integer.parseInt(m.get("t_type")));
		data.put("add_time", m.get("add_time"));
		return Reply.ok("获取成功", data);
	}

	public synchronized Reply get_logs(Request req) {
		String key = req.get("t_type") + ":" + req.get("team_id");
		long before = req.has("time") ? number(req.get("time")) : Long.MAX_VALUE;
		long num = req.has("num") ? number(req.get("num")) : 20;
		List<Object> data = new ArrayList<>();
		List<Map<String, String>> all = store.table("im_messages");
		for (int i = all.size() - 1; i >= 0 && data.size() < num; i--) {
			Map<String, String> m = all.get(i);
			if (key.equals(conversation(m, req.get("user_id"))) && Long.parseLong(m.get("add_time")) < before) {
				data.add(message(m, req));
			}
		}
		return Reply.ok("获取成功", data);
	}

	public synchronized Reply send_mess(Request req) {
		String me = req.get("user_id");
		String to = req.get("t_id");
		String tType = req.get("t_type");
		String type = req.get("type");
		if (user(me) == null) {
			return Reply.fail("用户不存在");
		}
		List<String> receivers = new ArrayList<>();
		if ("1".equals(tType) && user(to) != null && !to.equals(me)) {
			receivers.add(to);
		} else if ("2".equals(tType) && members(to).contains(me)) {
			receivers.addAll(members(to));
			receivers.remove(me);
		} else {
			return Reply.fail("您不能给该会话发消息");
		}
		String content = req.get("content");
		if ("1".equals(type) || "2".equals(type)) {
			content = req.files().isEmpty() ? "" : req.url(req.files().get(0).storedName());
		} else if (!"0".equals(type)) {
			content = "";
		}
		if (content.trim().isEmpty()) {
			return Reply.fail("消息内容不能为空");
		}
		Map<String, String> m = new LinkedHashMap<>();
		m.put("s_user_id", me);
		m.put("t_id", to);
		m.put("t_type", tType);
		m.put("type", type);
		m.put("content", content);
		m.put("content_time", "2".equals(type) ? req.get("content_time") : "0");
		m.put("refer", req.get("refer"));
		m.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		store.insert("im_messages", "msg_id", m);
		String push = new Gson().toJson(Map.of("t", "1", "mt", Integer.parseInt(tType), "fid", me, "tid", to, "mid", m.get("msg_id")));
		for (String r : receivers) {
			store.insert("im_unread", null, row("msg_id", m.get("msg_id"), "user_id", r));
			PushService.push(store, r, push);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("time", Integer.parseInt(m.get("add_time")));
		data.put("mess_id", m.get("msg_id"));
		return Reply.ok("发送成功", data);
	}

	public synchronized Reply get_friends(Request req) {
		Map<String, String> me = user(req.get("user_id"));
		if (me == null) {
			return Reply.fail("用户不存在");
		}
		Map<String, String> cls = store.find("classes", "class_id", req.get("class_id"));
		Set<String> teachers = new LinkedHashSet<>();
		for (Map<String, String> u : store.table("users")) {
			if (u.get("school_id").equals((cls == null ? me : cls).get("school_id")) && ("1".equals(u.get("teacher")) || "1".equals(u.get("master")))) {
				teachers.add(u.get("user_id"));
			}
		}
		Set<String> parents = new LinkedHashSet<>();
		for (Map<String, String> s : store.findAll("students", "class_id", req.get("class_id"))) {
			for (Map<String, String> p : store.findAll("parents", "student_id", s.get("student_id"))) {
				parents.add(p.get("user_id"));
			}
		}
		List<Object> data = new ArrayList<>();
		for (Object[] g : new Object[][] { { "老师", teachers }, { "家长", parents } }) {
			List<Object> list = new ArrayList<>();
			for (String id : (Set<String>) g[1]) {
				if (!id.equals(me.get("user_id"))) {
					Map<String, String> u = user(id);
					list.add(row("user_id", id, "user_name", u.get("real_name"), "phone", u.get("phone"), "sign_desc",
							u.get("sign_desc"), "user_head", req.url(u.get("user_head"))));
				}
			}
			if (!list.isEmpty()) {
				data.add(Map.of("name", g[0], "list", list));
			}
		}
		return Reply.ok("获取成功", data);
	}

	public synchronized Reply get_groups(Request req) {
		List<Object> data = new ArrayList<>();
		for (Map<String, String> r : store.findAll("im_room_users", "user_id", req.get("user_id"))) {
			data.add(row("team_id", r.get("team_id"), "team_name", store.find("im_rooms", "team_id", r.get("team_id")).get("team_name")));
		}
		return Reply.ok("获取成功", data);
	}

	public synchronized Reply add_room(Request req) {
		String me = req.get("u_id");
		Set<String> ids = ids(req.get("f_ids"));
		if (ids != null) {
			ids.remove(me);
		}
		if (user(me) == null || ids == null || ids.size() < 2) {
			return Reply.fail("群组至少需要两位成员");
		}
		List<String> names = new ArrayList<>();
		for (String id : ids) {
			names.add(user(id).get("real_name"));
		}
		String name = req.has("team_name") ? req.get("team_name") : String.join("、", names);
		Map<String, String> room = store.insert("im_rooms", "team_id", row("team_name", name, "team_desc", req.get("team_desc"), "u_id", me));
		Set<String> all = new LinkedHashSet<>(List.of(me));
		all.addAll(ids);
		for (String id : all) {
			store.insert("im_room_users", null, row("team_id", room.get("team_id"), "user_id", id));
		}
		return Reply.ok("创建成功", Map.of("team_id", Integer.parseInt(room.get("team_id")), "team_name", name));
	}

	public synchronized Reply add_groupuser(Request req) {
		String team = req.get("team_id");
		Set<String> ids = ids(req.get("user_id"));
		if (store.find("im_rooms", "team_id", team) == null || ids == null || ids.isEmpty()) {
			return Reply.fail("添加失败，请选择联系人");
		}
		ids.removeAll(members(team));
		for (String id : ids) {
			store.insert("im_room_users", null, row("team_id", team, "user_id", id));
		}
		return Reply.ok("添加成功", null);
	}

	public synchronized Reply del_groupuser(Request req) {
		String team = req.get("team_id");
		boolean removed = store.table("im_room_users").removeIf(r -> team.equals(r.get("team_id")) && req.get("user_id").equals(r.get("user_id")));
		return removed ? Reply.ok("删除成功", null) : Reply.fail("该用户不在群组中");
	}

	public synchronized Reply get_groupusers(Request req) {
		if (store.find("im_rooms", "team_id", req.get("team_id")) == null) {
			return Reply.fail("群组不存在");
		}
		List<Object> data = new ArrayList<>();
		for (String id : members(req.get("team_id"))) {
			Map<String, String> u = user(id);
			data.add(row("user_id", id, "user_name", u.get("real_name"), "sign_desc", u.get("sign_desc"), "user_head", req.url(u.get("user_head"))));
		}
		return Reply.ok("获取成功", data);
	}

	public synchronized Reply get_msgtpls(Request req) {
		Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
		for (Map<String, String> t : store.table("msgtpls")) {
			Map<String, Object> g = groups.computeIfAbsent(t.get("group_id"), k -> new LinkedHashMap<>(Map.of("group_name", t.get("group_name"), "group_id", k, "list", new ArrayList<String>())));
			((List<String>) g.get("list")).add(t.get("content"));
		}
		return Reply.ok("获取成功", new ArrayList<>(groups.values()));
	}

	public synchronized Reply questionnaire_list(Request req) {
		Set<String> schools = new LinkedHashSet<>();
		for (Map<String, String> p : store.findAll("parents", "user_id", req.get("user_id"))) {
			Map<String, String> child = store.find("students", "student_id", p.get("student_id"));
			schools.add(store.find("classes", "class_id", child.get("class_id")).get("school_id"));
		}
		if (schools.isEmpty()) {
			return Reply.fail("只有家长可以参与问卷调查");
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		List<Object> data = new ArrayList<>();
		for (Map<String, String> q : store.table("questionnaires")) {
			if (!schools.contains(q.get("school_id"))) {
				continue;
			}
			Set<String> people = new LinkedHashSet<>();
			for (Map<String, String> a : store.findAll("answers", "questionnaire_id", q.get("id"))) {
				people.add(a.get("user_id"));
			}
			data.add(row("id", q.get("id"), "title", q.get("title"), "begin_time", day.format(new Date(number(q.get("begin_time")) * 1000)),
					"end_time", day.format(new Date(number(q.get("end_time")) * 1000)), "peoples", String.valueOf(people.size())));
		}
		return Reply.ok("获取成功", data);
	}

	/** "1:peer" or "2:room" when the message belongs to one of me's conversations, else null. */
	private String conversation(Map<String, String> m, String me) {
		if ("1".equals(m.get("t_type"))) {
			return me.equals(m.get("s_user_id")) ? "1:" + m.get("t_id") : me.equals(m.get("t_id")) ? "1:" + m.get("s_user_id") : null;
		}
		return members(m.get("t_id")).contains(me) || me.equals(m.get("s_user_id")) ? "2:" + m.get("t_id") : null;
	}

	private List<Map<String, String>> unread(String me, String key) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> u : store.findAll("im_unread", "user_id", me)) {
			Map<String, String> m = store.find("im_messages", "msg_id", u.get("msg_id"));
			if (key.equals(conversation(m, me))) {
				list.add(m);
			}
		}
		return list;
	}

	private void markRead(String msgId, String me) {
		store.table("im_unread").removeIf(u -> msgId.equals(u.get("msg_id")) && me.equals(u.get("user_id")));
	}

	private Map<String, Object> message(Map<String, String> m, Request req) {
		Map<String, String> sender = user(m.get("s_user_id"));
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("s_user_id", m.get("s_user_id"));
		o.put("t_id", m.get("t_id"));
		o.put("send_user_head", req.url(sender.get("user_head")));
		o.put("send_user_name", sender.get("real_name"));
		o.put("content", m.get("content"));
		o.put("add_time", Integer.parseInt(m.get("add_time")));
		o.put("type", m.get("type"));
		o.put("t_type", m.get("t_type"));
		o.put("msg_id", m.get("msg_id"));
		o.put("refer", m.get("refer"));
		o.put("content_time", m.get("content_time"));
		return o;
	}

	private List<String> members(String team) {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> r : store.findAll("im_room_users", "team_id", team)) {
			ids.add(r.get("user_id"));
		}
		return ids;
	}

	/** The known user ids in a base64 JSON array such as WyIyIiwiMyJd, or null when it doesn't decode or names an unknown user. */
	private Set<String> ids(String encoded) {
		try {
			String[] list = new Gson().fromJson(new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8), String[].class);
			Set<String> ids = new LinkedHashSet<>(List.of(list));
			for (String id : ids) {
				if (user(id) == null) {
					return null;
				}
			}
			return ids;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Map<String, String> user(String id) {
		return store.find("users", "user_id", id);
	}

	private static long number(String s) {
		try {
			return (long) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
