// Part of the stand-in for the school's PHP backend: homework (Sysdata) and the score pages (Webview).
package com.alravio.corp.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Sysdata get_works, send_works, checkWork, workchecklog, get_exams; Webview p_select_score, select_line. */
public class HomeworkData {
	private final Store store;

	public HomeworkData(Store store) {
		this.store = store;
	}

	/** The class's homework added on the day starting at time; is_check tells whether user_id confirmed it. */
	public Reply get_works(Request req) {
		if (!req.has("class_id") || !req.get("time").matches("\\d+")) {
			return Reply.fail("参数错误");
		}
		long from = Long.parseLong(req.get("time"));
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> w : store.findAll("homework", "class_id", req.get("class_id"))) {
			long t = Long.parseLong(w.get("add_time"));
			if (t >= from && t < from + 86400) {
				Map<String, String> row = new LinkedHashMap<>(w);
				Map<String, String> user = store.find("users", "user_id", w.get("add_user"));
				row.put("user_head", req.url(user == null ? "" : user.get("user_head")));
				row.put("path", req.url(w.get("path")));
				if (req.has("user_id")) {
					row.put("is_check", checked(w.get("hw_id"), req.get("user_id")) ? "1" : "0");
				}
				list.add(0, row);
			}
		}
		return Reply.ok("", list);
	}

	/** A teacher of the class publishes homework; the optional file part becomes its path. */
	public Reply send_works(Request req) {
		if (!req.has("content")) {
			return Reply.fail("作业内容不能为空");
		}
		boolean teaches = false;
		for (Map<String, String> t : store.findAll("teachers", "user_id", req.get("user_id"))) {
			teaches |= t.get("class_id").equals(req.get("class_id"));
		}
		if (!teaches) {
			return Reply.fail("您不是该班级的老师");
		}
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		Map<String, String> w = new LinkedHashMap<>();
		w.put("class_id", req.get("class_id"));
		w.put("add_user", req.get("user_id"));
		w.put("subject", req.get("subject"));
		w.put("content", req.get("content"));
		w.put("path", req.files().isEmpty() ? "" : req.files().get(0).storedName());
		w.put("start_time", now);
		w.put("end_time", "");
		w.put("users", "");
		w.put("refer", "");
		w.put("add_time", now);
		PushService.push(store, "12", "class_id", req.get("class_id"), req.get("user_id"));
		return Reply.ok("发布成功", store.insert("homework", "hw_id", w).get("hw_id"));
	}

	/** A parent of a child in the homework's class confirms it done. */
	public Reply checkWork(Request req) {
		Map<String, String> w = store.find("homework", "hw_id", req.get("hw_id"));
		if (w == null || childIn(req.get("user_id"), w.get("class_id")) == null) {
			return Reply.fail("确认失败");
		}
		if (!checked(w.get("hw_id"), req.get("user_id"))) {
			Map<String, String> c = new LinkedHashMap<>();
			c.put("hw_id", w.get("hw_id"));
			c.put("user_id", req.get("user_id"));
			c.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			store.insert("work_checks", null, c);
		}
		return Reply.ok("确认成功", null);
	}

	/** The children whose parents confirmed the homework, with the time. */
	public Reply workchecklog(Request req) {
		Map<String, String> w = store.find("homework", "hw_id", req.get("hw_id"));
		if (w == null) {
			return Reply.fail("作业不存在");
		}
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> c : store.findAll("work_checks", "hw_id", w.get("hw_id"))) {
			Map<String, String> child = childIn(c.get("user_id"), w.get("class_id"));
			if (child != null) {
				list.add(Map.of("real_name", child.get("real_name"), "check_time", c.get("add_time")));
			}
		}
		return Reply.ok("", list);
	}

	public Reply get_exams(Request req) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> e : store.findAll("exams", "class_id", req.get("class_id"))) {
			list.add(Map.of("exam_id", e.get("exam_id"), "exam_name", e.get("exam_name")));
		}
		return list.isEmpty() ? Reply.fail("该班级暂无考试") : Reply.ok("", list);
	}

	/** With uid: id is a class, the user's children's (or the whole class's) scores in its exams; without: id is one exam. */
	public String p_select_score(Request req) {
		StringBuilder html = new StringBuilder();
		for (Map<String, String> e : exams(req)) {
			html.append("<h3>").append(e.get("exam_name")).append("</h3><table border=\"1\"><tr><th>姓名</th><th>科目</th><th>成绩</th></tr>");
			for (Map<String, String> s : students(req, e.get("class_id"))) {
				for (Map<String, String> sc : store.findAll("scores", "exam_id", e.get("exam_id"))) {
					if (sc.get("student_id").equals(s.get("student_id"))) {
						html.append("<tr><td>").append(s.get("real_name")).append("</td><td>").append(sc.get("subject"))
								.append("</td><td>").append(sc.get("score")).append("</td></tr>");
					}
				}
			}
			html.append("</table>");
		}
		return page("考试成绩", html.length() == 0 ? "<p>暂无成绩</p>" : html.toString());
	}

	/** Each student's total per exam of the class, in exam order, as bars. */
	public String select_line(Request req) {
		StringBuilder html = new StringBuilder();
		for (Map<String, String> s : students(req, req.get("id"))) {
			html.append("<h3>").append(s.get("real_name")).append("</h3>");
			for (Map<String, String> e : store.findAll("exams", "class_id", req.get("id"))) {
				int total = 0;
				for (Map<String, String> sc : store.findAll("scores", "exam_id", e.get("exam_id"))) {
					total += sc.get("student_id").equals(s.get("student_id")) ? Integer.parseInt(sc.get("score")) : 0;
				}
				html.append("<div>").append(e.get("exam_name")).append(" 总分 ").append(total)
						.append("<div style=\"background:#4caf50;height:12px;width:").append(total / 3).append("px\"></div></div>");
			}
		}
		return page("成绩走势", html.length() == 0 ? "<p>暂无成绩</p>" : html.toString());
	}

	private List<Map<String, String>> exams(Request req) {
		if (!req.has("uid")) {
			Map<String, String> e = store.find("exams", "exam_id", req.get("id"));
			return e == null ? List.of() : List.of(e);
		}
		return store.findAll("exams", "class_id", req.get("id"));
	}

	/** The children of uid in the class, or every student of it when uid is not their parent. */
	private List<Map<String, String>> students(Request req, String classId) {
		Map<String, String> child = childIn(req.get("uid"), classId);
		return child != null ? List.of(child) : store.findAll("students", "class_id", classId);
	}

	private Map<String, String> childIn(String userId, String classId) {
		for (Map<String, String> p : store.findAll("parents", "user_id", userId)) {
			Map<String, String> s = store.find("students", "student_id", p.get("student_id"));
			if (s != null && s.get("class_id").equals(classId)) {
				return s;
			}
		}
		return null;
	}

	private boolean checked(String hwId, String userId) {
		for (Map<String, String> c : store.findAll("work_checks", "hw_id", hwId)) {
			if (c.get("user_id").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body>" + body + "</body></html>";
	}
}
