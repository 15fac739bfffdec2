// Part of the stand-in for the school's PHP backend: class news (Messdata) and the class circle (Sysdata).
package com.alravio.corp.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/** Messdata getClassNews; Sysdata get_dynamic, send_dynamic, top_dynamic, del_dynamic, get_reviews, send_review, get_nextimg. */
public class GradeData {
	private final Store store;

	public GradeData(Store store) {
		this.store = store;
		store.seedImages("class_news", 120, 90, "news_img");
		store.seedImages("dynamic_imgs", 120, 90, "img_path");
	}

	/** The class's news, newest first, num a page. */
	public Reply getClassNews(Request req) {
		if (store.find("classes", "class_id", req.get("class_id")) == null) {
			return Reply.fail("班级不存在");
		}
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> n : newest(store.findAll("class_news", "class_id", req.get("class_id")), "news_id")) {
			Map<String, String> row = new LinkedHashMap<>(n);
			row.put("news_img", req.url(n.get("news_img")));
			list.add(row);
		}
		return Reply.ok("", page(list, req));
	}

	/** The class's posts, pinned first then newest, whose content holds the content param. */
	public Reply get_dynamic(Request req) {
		if (store.find("classes", "class_id", req.get("class_id")) == null) {
			return Reply.fail("班级不存在");
		}
		List<Map<String, String>> posts = newest(store.findAll("dynamics", "class_id", req.get("class_id")), "mess_id");
		posts.sort(Comparator.comparing(d -> !"1".equals(d.get("is_top"))));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> d : posts) {
			if (!d.get("content").contains(req.get("content"))) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<>(d);
			Map<String, String> user = user(d.get("add_user"));
			row.put("user_name", user.getOrDefault("real_name", ""));
			row.put("user_head", req.url(user.get("user_head")));
			row.put("reviewsNum", String.valueOf(store.findAll("reviews", "mess_id", d.get("mess_id")).size()));
			List<Map<String, String>> imgs = new ArrayList<>();
			for (Map<String, String> i : store.findAll("dynamic_imgs", "mess_id", d.get("mess_id"))) {
				Map<String, String> img = new LinkedHashMap<>(i);
				img.put("img_path", req.url(i.get("img_path")));
				imgs.add(img);
			}
			row.put("imglist", imgs);
			list.add(row);
		}
		return Reply.ok("", page(list, req));
	}

	/** A member of the class posts text and/or the uploaded pictures. */
	public Reply send_dynamic(Request req) {
		if (!req.has("content") && req.files().isEmpty()) {
			return Reply.fail("发布内容不能为空");
		}
		if (!member(req.get("user_id"), req.get("class_id"))) {
			return Reply.fail("您不是该班级的成员");
		}
		Map<String, String> d = new LinkedHashMap<>();
		d.put("class_id", req.get("class_id"));
		d.put("add_user", req.get("user_id"));
		d.put("content", req.get("content"));
		d.put("is_top", "0");
		d.put("refer", "");
		d.put("is_at", "0");
		d.put("add_time", now());
		store.insert("dynamics", "mess_id", d);
		for (Request.Upload f : req.files()) {
			Map<String, String> img = new LinkedHashMap<>();
			img.put("mess_id", d.get("mess_id"));
			img.put("img_path", f.storedName());
			store.insert("dynamic_imgs", "img_id", img);
		}
		PushService.push(store, "11", "class_id", req.get("class_id"), req.get("user_id"));
		return Reply.ok("发布成功", d.get("mess_id"));
	}

	/** The poster pins the post, or unpins it if pinned. */
	public Reply top_dynamic(Request req) {
		Map<String, String> d = own(req);
		if (d == null) {
			return Reply.fail("只能操作自己发布的动态");
		}
		d.put("is_top", "1".equals(d.get("is_top")) ? "0" : "1");
		return Reply.ok("1".equals(d.get("is_top")) ? "置顶成功" : "已取消置顶", null);
	}

	/** The poster deletes the post with its pictures and comments. */
	public Reply del_dynamic(Request req) {
		Map<String, String> d = own(req);
		if (d == null) {
			return Reply.fail("只能删除自己发布的动态");
		}
		store.table("dynamics").remove(d);
		store.table("dynamic_imgs").removeIf(i -> d.get("mess_id").equals(i.get("mess_id")));
		store.table("reviews").removeIf(r -> d.get("mess_id").equals(r.get("mess_id")));
		return Reply.ok("删除成功", null);
	}

	/** The post's comments, oldest first, each with its replies under chird. */
	public Reply get_reviews(Request req) {
		if (store.find("dynamics", "mess_id", req.get("mess_id")) == null) {
			return Reply.fail("动态不存在");
		}
		List<Map<String, String>> all = store.findAll("reviews", "mess_id", req.get("mess_id"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> r : all) {
			if ("0".equals(r.get("parent_id"))) {
				Map<String, Object> row = new LinkedHashMap<>(review(req, r));
				List<Map<String, String>> chird = new ArrayList<>();
				for (Map<String, String> c : all) {
					if (r.get("review_id").equals(c.get("parent_id"))) {
						chird.add(review(req, c));
					}
				}
				row.put("chird", chird);
				list.add(row);
			}
		}
		return Reply.ok("", page(list, req));
	}

	/** A comment on the post (review_id empty) or a reply to the comment review_id. */
	public Reply send_review(Request req) {
		Map<String, String> d = store.find("dynamics", "mess_id", req.get("mess_id"));
		Map<String, String> to = store.find("reviews", "review_id", req.get("review_id"));
		if (d == null || req.has("review_id") && (to == null || !d.get("mess_id").equals(to.get("mess_id")))) {
			return Reply.fail("评论的动态不存在");
		}
		if (!req.has("content")) {
			return Reply.fail("评论内容不能为空");
		}
		if (user(req.get("user_id")).isEmpty()) {
			return Reply.fail("请先登录");
		}
		Map<String, String> r = new LinkedHashMap<>();
		r.put("mess_id", d.get("mess_id"));
		r.put("parent_id", to == null ? "0" : "0".equals(to.get("parent_id")) ? to.get("review_id") : to.get("parent_id"));
		r.put("content", req.get("content"));
		r.put("send_user_id", req.get("user_id"));
		r.put("reply_user_id", to == null ? d.get("add_user") : to.get("send_user_id"));
		r.put("send_time", now());
		return Reply.ok("评论成功", store.insert("reviews", "review_id", r).get("review_id"));
	}

	/** The picture URLs of the class's posts added at add_time. */
	public Reply get_nextimg(Request req) {
		List<String> urls = new ArrayList<>();
		for (Map<String, String> d : store.findAll("dynamics", "class_id", req.get("class_id"))) {
			if (d.get("add_time").equals(req.get("add_time"))) {
				for (Map<String, String> i : store.findAll("dynamic_imgs", "mess_id", d.get("mess_id"))) {
					urls.add(req.url(i.get("img_path")));
				}
			}
		}
		return urls.isEmpty() ? Reply.fail("暂无图片") : Reply.ok("", urls);
	}

	private Map<String, String> own(Request req) {
		Map<String, String> d = store.find("dynamics", "mess_id", req.get("mess_id"));
		return d != null && d.get("add_user").equals(req.get("user_id")) ? d : null;
	}

	private boolean member(String userId, String classId) {
		for (Map<String, String> t : store.findAll("teachers", "user_id", userId)) {
			if (t.get("class_id").equals(classId)) {
				return true;
			}
		}
		for (Map<String, String> p : store.findAll("parents", "user_id", userId)) {
			Map<String, String> child = store.find("students", "student_id", p.get("student_id"));
			if (child != null && classId.equals(child.get("class_id"))) {
				return true;
			}
		}
		return false;
	}

	private Map<String, String> review(Request req, Map<String, String> r) {
		Map<String, String> row = new LinkedHashMap<>(r);
		for (String who : new String[] { "send_user", "reply_user" }) {
			Map<String, String> u = user(r.get(who + "_id"));
			row.put(who + "_name", u.getOrDefault("real_name", ""));
			row.put(who + "_head", req.url(u.get("user_head")));
		}
		return row;
	}

	private Map<String, String> user(String userId) {
		Map<String, String> u = store.find("users", "user_id", userId);
		return u == null ? new LinkedHashMap<>() : u;
	}

	private static List<Map<String, String>> newest(List<Map<String, String>> rows, String idKey) {
		rows.sort(Comparator.comparing((Map<String, String> r) -> -Long.parseLong(r.get(idKey))));
		return rows;
	}

	/** Page p (from 1) of num rows (15 when not sent). */
	private static <T> List<T> page(List<T> rows, Request req) {
		int num = req.get("num").matches("\\d+") ? Math.max(1, Integer.parseInt(req.get("num"))) : 15;
		int p = req.get("p").matches("\\d+") ? Math.max(1, Integer.parseInt(req.get("p"))) : 1;
		return new ArrayList<>(rows.subList(Math.min(rows.size(), (p - 1) * num), Math.min(rows.size(), p * num)));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
