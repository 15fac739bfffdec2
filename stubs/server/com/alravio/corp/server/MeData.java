// Part of the stand-in for the school's PHP backend: the actions of the Me screens.
package com.alravio.corp.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Timetable pages, password, children, feedback, questionnaire answer pages and class photos. */
public class MeData {
	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五" };
	private static final int LESSONS = 6;
	private final Store store;

	public MeData(Store store) {
		this.store = store;
	}

	public String class_syllabus_parent_get(Request req) {
		Map<String, String> cls = store.find("classes", "class_id", req.get("class_id"));
		return page("课程表", cls == null ? "<p>班级不存在</p>" : timetable(cls, false), "classes_table_android");
	}

	public String class_syllabus_teacher_get(Request req) {
		StringBuilder body = new StringBuilder();
		List<String> done = new ArrayList<>();
		for (Map<String, String> t : store.findAll("teachers", "user_id", req.get("user_id"))) {
			Map<String, String> cls = store.find("classes", "class_id", t.get("class_id"));
			if (cls != null && !done.contains(cls.get("class_id"))) {
				done.add(cls.get("class_id"));
				body.append(timetable(cls, false));
			}
		}
		return page("课程表", done.isEmpty() ? "<p>暂无任课班级</p>" : body.toString(), "classes_table_android");
	}

	/** The editor of one class's timetable, for its teachers and its school's master. */
	public String class_syllabus_get(Request req) {
		Map<String, String> cls = editable(req);
		String body = cls == null ? "<p>只有本班老师可以编辑课程表</p>"
				: "<form method=\"post\" action=\"" + req.host() + "/index.php/Syllabusdata/class_syllabus_set/class_id/"
						+ cls.get("class_id") + "/user_id/" + req.get("user_id") + "\">" + timetable(cls, true)
						+ "<p><input type=\"submit\" value=\"保存\"></p></form>";
		return page("设置课程表", body, "set_classes_table_android");
	}

	public String class_syllabus_set(Request req) {
		Map<String, String> cls = editable(req);
		if (cls == null) {
			return page("设置课程表", "<p>只有本班老师可以编辑课程表</p>", "set_classes_table_android");
		}
		store.table("syllabus").removeIf(r -> cls.get("class_id").equals(r.get("class_id")));
		for (int l = 1; l <= LESSONS; l++) {
			for (int w = 1; w <= WEEK.length; w++) {
				if (req.has("c_" + w + "_" + l)) {
					store.insert("syllabus", null, new LinkedHashMap<>(Map.of("class_id", cls.get("class_id"),
							"week", "" + w, "lesson", "" + l, "subject", req.get("c_" + w + "_" + l).trim())));
				}
			}
		}
		PushService.push(store, "15", "class_id", cls.get("class_id"), req.get("user_id"));
		return page("设置课程表", "<p>课程表已保存</p><script>set_classes_table_android.close()</script>", "set_classes_table_android");
	}

	public Reply updatepass(Request req) {
		Map<String, String> user = store.find("users", "phone", req.get("phone"));
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		if (!req.get("new_pass").matches("[0-9a-fA-F]{32}")) {
			return Reply.fail("请输入新密码");
		}
		if (!user.get("password").equalsIgnoreCase(req.get("old_pass"))) {
			return Reply.fail("旧密码错误");
		}
		user.put("password", req.get("new_pass").toLowerCase());
		return Reply.ok("密码修改成功", null);
	}

	public Reply update_children(Request req) {
		return new Userdata(store).add_children(req);
	}

	public Reply get_proposal_add(Request req) {
		Map<String, String> user = store.find("users", "user_id", req.get("user_id"));
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		if (!req.has("content")) {
			return Reply.fail("请填写反馈内容");
		}
		Map<String, String> p = new LinkedHashMap<>();
		p.put("school_id", req.has("school_id") ? req.get("school_id") : user.get("school_id"));
		p.put("user_id", user.get("user_id"));
		p.put("class_id", req.get("class_id"));
		p.put("real_name", user.getOrDefault("real_name", ""));
		p.put("title", "");
		p.put("content", req.get("content"));
		p.put("type", req.has("proposal_type_id") ? req.get("proposal_type_id") : "1");
		p.put("add_time", "" + System.currentTimeMillis() / 1000);
		p.put("read_time", "0");
		store.insert("proposals", "id", p);
		return Reply.ok("反馈成功", null);
	}

	/** The answer form of one questionnaire, its options checked as this user last answered. */
	public String get_questionnaire_responses(Request req) {
		Map<String, String> q = store.find("questionnaires", "id", req.get("id"));
		if (q == null || store.find("users", "user_id", req.get("user_id")) == null) {
			return page("问卷调查", "<p>问卷不存在</p>", "question_android");
		}
		StringBuilder body = new StringBuilder("<form method=\"post\" action=\"" + req.host()
				+ "/index.php/Questionnairedata/questionnaire_answer_add/id/" + q.get("id") + "/user_id/" + req.get("user_id") + "\">");
		for (Map<String, Object> question : questions(q)) {
			String name = "q_" + question.get("id");
			String old = answer(q.get("id"), req.get("user_id"), "" + question.get("id"));
			body.append("<p>").append(esc("" + question.get("title"))).append("</p>");
			for (Object option : (List<?>) question.get("options")) {
				body.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"").append(esc("" + option))
						.append(option.equals(old) ? "\" checked>" : "\">").append(esc("" + option)).append("</label><br>");
			}
		}
		return page(q.get("title"), body.append("<p><input type=\"submit\" value=\"提交\"></p></form>").toString(), "question_android");
	}

	public String questionnaire_answer_add(Request req) {
		Map<String, String> q = store.find("questionnaires", "id", req.get("id"));
		if (q == null || store.find("users", "user_id", req.get("user_id")) == null) {
			return page("问卷调查", "<p>问卷不存在</p>", "question_android");
		}
		for (Map<String, Object> question : questions(q)) {
			if (!((List<?>) question.get("options")).contains(req.get("q_" + question.get("id")))) {
				return page(q.get("title"), "<p>请回答全部问题</p><p><a href=\"javascript:history.back()\">返回</a></p>", "question_android");
			}
		}
		store.table("answers").removeIf(a -> q.get("id").equals(a.get("questionnaire_id")) && req.get("user_id").equals(a.get("user_id")));
		for (Map<String, Object> question : questions(q)) {
			store.insert("answers", null, new LinkedHashMap<>(Map.of("questionnaire_id", q.get("id"), "user_id", req.get("user_id"),
					"question_id", "" + question.get("id"), "option", req.get("q_" + question.get("id")))));
		}
		return page(q.get("title"), "<p>提交成功，感谢您的参与！</p>", "question_android");
	}

	/** The class's posts with pictures, newest first, num a page: each its first picture and picture count. */
	public Reply get_classimgs(Request req) {
		if (store.find("classes", "class_id", req.get("class_id")) == null) {
			return Reply.fail("班级不存在");
		}
		int num = req.get("num").matches("[1-9][0-9]{0,2}") ? Integer.parseInt(req.get("num")) : 8;
		int skip = req.get("p").matches("[1-9][0-9]{0,5}") ? (Integer.parseInt(req.get("p")) - 1) * num : 0;
		List<Map<String, String>> posts = new ArrayList<>(store.findAll("dynamics", "class_id", req.get("class_id")));
		posts.sort((a, b) -> b.get("add_time").compareTo(a.get("add_time")));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> d : posts) {
			List<Map<String, String>> imgs = store.findAll("dynamic_imgs", "mess_id", d.get("mess_id"));
			if (!imgs.isEmpty() && skip-- <= 0 && list.size() < num) {
				list.add(Map.of("content", d.get("content"), "add_time", d.get("add_time"), "img_path", req.url(imgs.get(0).get("img_path")),
						"count", imgs.size()));
			}
		}
		return Reply.ok("", list);
	}

	private Map<String, String> editable(Request req) {
		Map<String, String> cls = store.find("classes", "class_id", req.get("class_id"));
		Map<String, String> user = store.find("users", "user_id", req.get("user_id"));
		if (cls == null || user == null) {
			return null;
		}
		boolean master = "1".equals(user.get("master")) && cls.get("school_id").equals(user.get("school_id"));
		for (Map<String, String> t : store.findAll("teachers", "user_id", user.get("user_id"))) {
			master |= cls.get("class_id").equals(t.get("class_id"));
		}
		return master ? cls : null;
	}

	/** One class's week as a table, its cells text inputs in the editor. */
	private String timetable(Map<String, String> cls, boolean edit) {
		Map<String, String> school = store.find("schools", "school_id", cls.get("school_id"));
		StringBuilder t = new StringBuilder("<h4>" + esc((school == null ? "" : school.get("school_name")) + cls.get("year")
				+ cls.get("class_name")) + "</h4><table border=\"1\" cellspacing=\"0\"><tr><th></th>");
		for (String w : WEEK) {
			t.append("<th>").append(w).append("</th>");
		}
		t.append("</tr>");
		for (int l = 1; l <= LESSONS; l++) {
			t.append("<tr><th>第").append(l).append("节</th>");
			for (int w = 1; w <= WEEK.length; w++) {
				String subject = "";
				for (Map<String, String> r : store.findAll("syllabus", "class_id", cls.get("class_id"))) {
					if (("" + w).equals(r.get("week")) && ("" + l).equals(r.get("lesson"))) {
						subject = esc(r.get("subject"));
					}
				}
				t.append("<td>").append(edit ? "<input name=\"c_" + w + "_" + l + "\" size=\"4\" value=\"" + subject + "\">" : subject)
						.append("</td>");
			}
			t.append("</tr>");
		}
		return t.append("</table>").toString();
	}

	private List<Map<String, Object>> questions(Map<String, String> q) {
		return new Gson().fromJson(q.get("questions"), new TypeToken<List<Map<String, Object>>>() {}.getType());
	}

	private String answer(String questionnaire, String user, String question) {
		for (Map<String, String> a : store.findAll("answers", "questionnaire_id", questionnaire)) {
			if (user.equals(a.get("user_id")) && question.equals(a.get("question_id"))) {
				return a.get("option");
			}
		}
		return null;
	}

	private static String page(String title, String body, String bridge) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "<p><button type=\"button\" onclick=\""
				+ bridge + ".close()\">关闭</button></p></body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
