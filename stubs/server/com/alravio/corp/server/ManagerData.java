// Part of the stand-in for the school's PHP backend: the Questionnairedata actions of the manager screens.
package com.alravio.corp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Questionnaires, templates and statistics, and the parents' proposals, of a school. */
public class ManagerData {
	private final Store store;

	public ManagerData(Store store) {
		this.store = store;
	}

	/** The school's questionnaires, newest first; count is questions, dynamic the parents who answered. */
	public Reply get_questionnaire(Request req) {
		Map<String, String> user = store.find("users", "user_id", req.get("user_id"));
		if (user == null || !req.has("school_id")) {
			return Reply.fail("请先登录学校管理账号");
		}
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> q : store.findAll("questionnaires", "school_id", req.get("school_id"))) {
			Set<String> who = new HashSet<>();
			for (Map<String, String> a : store.findAll("answers", "questionnaire_id", q.get("id"))) {
				who.add(a.get("user_id"));
			}
			rows.add(0, Map.of("id", q.get("id"), "title", q.get("title"), "count", questions(q).size(), "dynamic", who.size()));
		}
		return Reply.ok("", paged(rows, req.get("p"), req.get("number")));
	}

	public Reply get_template(Request req) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> t : store.table("templates")) {
			list.add(Map.of("id", t.get("id"), "title", t.get("title"), "count", questions(t).size()));
		}
		return Reply.ok("", list);
	}

	/** The form publishing template question_id for school_id; posted back with a title it stores the questionnaire. */
	public String questionnaire_publish_add(Request req) {
		Map<String, String> t = store.find("templates", "id", req.get("question_id"));
		if (t == null || !req.has("school_id") || store.find("users", "user_id", req.get("user_id")) == null) {
			return HomeworkData.page("发布问卷", "<p>问卷模板或学校不存在</p>");
		}
		String close = "<button onclick=\"question_android.close()\">返回</button>";
		if (req.has("title")) {
			Map<String, String> q = new LinkedHashMap<>();
			q.put("school_id", req.get("school_id"));
			q.put("title", req.get("title").trim());
			q.put("begin_time", unix(req.get("begin_time")));
			q.put("end_time", unix(req.get("end_time")));
			q.put("template_id", t.get("id"));
			q.put("questions", t.get("questions"));
			store.insert("questionnaires", "id", q);
			PushService.push(store, "14", "school_id", req.get("school_id"), req.get("user_id"));
			return HomeworkData.page("发布问卷", "<p>发布成功</p>" + close);
		}
		StringBuilder html = new StringBuilder("<form method=\"post\">标题<input name=\"title\" value=\"")
				.append(t.get("title")).append("\"><br>开始<input type=\"date\" name=\"begin_time\"><br>结束<input type=\"date\" name=\"end_time\"><ol>");
		for (JsonElement one : questions(t)) {
			List<String> options = new ArrayList<>();
			one.getAsJsonObject().getAsJsonArray("options").forEach(o -> options.add(o.getAsString()));
			html.append("<li>").append(one.getAsJsonObject().get("title").getAsString()).append(" (")
					.append(String.join("、", options)).append(")</li>");
		}
		return HomeworkData.page("发布问卷", html.append("</ol><input type=\"submit\" value=\"发布\"></form>").append(close).toString());
	}

	/** The questions of a questionnaire with how many answers each option got. */
	public Reply questionnaire_info(Request req) {
		Map<String, String> q = store.find("questionnaires", "id", req.get("question_id"));
		if (q == null) {
			return Reply.fail("问卷不存在");
		}
		List<Object> list = new ArrayList<>();
		for (JsonElement e : questions(q)) {
			JsonObject one = e.getAsJsonObject();
			String id = one.get("id").getAsString();
			List<String> items = new ArrayList<>();
			List<String> numbers = new ArrayList<>();
			for (JsonElement option : one.getAsJsonArray("options")) {
				int n = 0;
				for (Map<String, String> a : store.findAll("answers", "questionnaire_id", q.get("id"))) {
					n += id.equals(a.get("question_id")) && option.getAsString().equals(a.get("option")) ? 1 : 0;
				}
				items.add(option.getAsString());
				numbers.add(String.valueOf(n));
			}
			list.add(Map.of("id", id, "title", one.get("title").getAsString(), "type", one.get("type").getAsString(),
					"is_required", one.get("is_required").getAsString(),
					"items", items, "items_number", numbers));
		}
		return Reply.ok("", list);
	}

	/** data: base64 (URL-safe or plain) of {"items":[..],"items_number":[..]}, shown as a table with bars. */
	public String questionnaire_statistics(Request req) {
		StringBuilder html = new StringBuilder("<table>");
		try {
			JsonObject data = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(
					req.get("data").replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonArray items = data.getAsJsonArray("items");
			JsonArray numbers = data.getAsJsonArray("items_number");
			for (int i = 0; i < items.size(); i++) {
				html.append("<tr><td>").append(items.get(i).getAsString()).append("</td><td>").append(numbers.get(i).getAsString())
						.append("人</td><td><div style=\"background:#4caf50;height:12px;width:")
						.append(numbers.get(i).getAsInt() * 20).append("px\"></div></td></tr>");
			}
		} catch (RuntimeException e) {
			return HomeworkData.page("统计", "<p>统计数据有误</p>");
		}
		return HomeworkData.page("统计", html.append("</table>").toString());
	}

	/** The school's proposals, newest first, with the class each was sent from. */
	public Reply get_proposal_list(Request req) {
		if (!req.has("school_id")) {
			return Reply.fail("学校不能为空");
		}
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> p : store.findAll("proposals", "school_id", req.get("school_id"))) {
			Map<String, String> cls = store.find("classes", "class_id", p.get("class_id"));
			Map<String, String> type = store.find("proposal_types", "id", p.get("type"));
			boolean read = read(p);
			Map<String, String> row = new LinkedHashMap<>();
			row.put("id", p.get("id"));
			row.put("user_id", p.get("user_id"));
			row.put("school_id", p.get("school_id"));
			row.put("class_id", cls == null ? "" : cls.get("class_id"));
			row.put("proposal_type_id", p.get("type"));
			row.put("content", p.get("content"));
			row.put("read_time", read ? p.get("read_time") : "0");
			row.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(p.get("add_time")) * 1000)));
			row.put("user_ip", "");
			row.put("status", read ? "1" : "0");
			row.put("type_name", type == null ? "" : type.get("type_name"));
			row.put("year", cls == null ? "" : cls.get("year"));
			row.put("class_name", cls == null ? "" : cls.get("class_name"));
			row.put("real_name", p.getOrDefault("real_name", ""));
			rows.add(0, row);
		}
		return Reply.ok("", paged(rows, req.get("p"), req.get("number")));
	}

	public Reply get_proposal_type(Request req) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> t : store.table("proposal_types")) {
			list.add(Map.of("id", t.get("id"), "type_name", t.get("type_name")));
		}
		return Reply.ok("", list);
	}

	/** Marks the proposal read now (the first reading time is kept). */
	public Reply get_proposal_readtime(Request req) {
		Map<String, String> p = store.find("proposals", "id", req.get("id"));
		if (p == null) {
			return Reply.fail("反馈不存在");
		}
		if (!read(p)) {
			p.put("read_time", String.valueOf(System.currentTimeMillis() / 1000));
		}
		return Reply.ok("已读", null);
	}

	private static boolean read(Map<String, String> p) {
		String t = p.get("read_time");
		return t != null && !t.isEmpty() && !t.equals("0");
	}

	private static JsonArray questions(Map<String, String> row) {
		return JsonParser.parseString(row.getOrDefault("questions", "[]")).getAsJsonArray();
	}

	private static String unix(String date) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000);
		} catch (Exception e) {
			return String.valueOf(System.currentTimeMillis() / 1000);
		}
	}

	/** Page p (from 1) of number rows: {nowPage, totalPages, number, list}. */
	private static Map<String, Object> paged(List<Object> rows, String p, String number) {
		int size = number.matches("[1-9]\\d*") ? Integer.parseInt(number) : 15;
		int page = p.matches("[1-9]\\d*") ? Integer.parseInt(p) : 1;
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("nowPage", page);
		data.put("totalPages", (rows.size() + size - 1) / size);
		data.put("number", size);
		data.put("list", rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)));
		return data;
	}
}
