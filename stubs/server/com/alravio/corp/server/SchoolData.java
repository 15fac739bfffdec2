// Part of the stand-in for the school's PHP backend: the school news, nearby schools and the app version.
package com.alravio.corp.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/** Messdata (columns and news of a school), Sysdata/change_school and Userdata/version_check. */
public class SchoolData {
	private final Store store;

	public SchoolData(Store store) {
		this.store = store;
		store.seedImages("news", 96, 64, "news_icon", "news_img");
		for (Map<String, String> v : store.table("app_version")) {
			if (store.upload(v.get("apk")) == null) {
				byte[] apk = new byte[48 * 1024];
				Arrays.fill(apk, (byte) 0x5a);
				v.put("apk", store.saveUpload(v.get("apk"), apk));
			}
		}
	}

	public Reply mess_index(Request req) {
		if (store.find("schools", "school_id", req.get("school_id")) == null) {
			return Reply.fail("学校不存在");
		}
		List<Map<String, String>> columns = new ArrayList<>();
		for (Map<String, String> c : store.findAll("columns", "school_id", req.get("school_id"))) {
			columns.add(Map.of("column_id", c.get("column_id"), "column_name", c.get("column_name")));
		}
		List<Map<String, String>> imgNews = new ArrayList<>();
		for (Map<String, String> n : news(req)) {
			if (!n.get("news_img").isEmpty()) {
				imgNews.add(Map.of("news_id", n.get("news_id"), "news_img", req.url(n.get("news_img")), "news_name", n.get("news_name")));
			}
		}
		Map<String, String> top = headline(req);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("news", top == null ? "" : Map.of("news_id", top.get("news_id"), "news_name", top.get("news_name"),
				"news_icon", req.url(top.get("news_icon")), "news_refer", top.get("news_refer"), "add_time", top.get("add_time")));
		// A school without columns gets null for them, as the backend's select of no rows gives (a null is left out).
		data.put("columns", columns.isEmpty() ? null : columns);
		data.put("img_news", imgNews);
		return Reply.ok("", data);
	}

	public Reply mess_list(Request req) {
		if (store.find("schools", "school_id", req.get("school_id")) == null) {
			return Reply.fail("学校不存在");
		}
		List<Map<String, String>> list = news(req);
		list.remove(headline(req));
		String none = req.has("content_name") ? "“" + req.get("content_name") + "”栏目暂无资讯" : "暂无资讯";
		return page(req, list, none);
	}

	public Reply get_news(Request req) {
		return page(req, sorted(store.table("news")), "暂无资讯");
	}

	public Reply mess_info(Request req) {
		Map<String, String> n = store.find("news", "news_id", req.get("news_id"));
		if (n == null) {
			return Reply.fail("该资讯不存在");
		}
		return Reply.ok("", Map.of("news_name", n.get("news_name"), "news_info", n.get("news_info"),
				"news_refer", n.get("news_refer"), "add_time", n.get("add_time")));
	}

	public Reply change_school(Request req) {
		double lon, lat, range;
		try {
			lon = Double.parseDouble(req.get("lon"));
			lat = Double.parseDouble(req.get("lat"));
			range = Double.parseDouble(req.get("range"));
		} catch (NumberFormatException e) {
			return Reply.fail("定位信息有误");
		}
		List<Map<String, String>> near = new ArrayList<>();
		for (Map<String, String> s : store.table("schools")) {
			double sLon = Double.parseDouble(s.get("school_lon")), sLat = Double.parseDouble(s.get("school_lat"));
			double a = Math.pow(Math.sin(Math.toRadians(sLat - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians(sLat)) * Math.pow(Math.sin(Math.toRadians(sLon - lon) / 2), 2);
			if (2 * 6371000 * Math.asin(Math.sqrt(a)) <= range) {
				near.add(Map.of("school_id", s.get("school_id"), "school_name", s.get("school_name"),
						"school_lon", s.get("school_lon"), "school_lat", s.get("school_lat")));
			}
		}
		return Reply.ok(near.isEmpty() ? "附近没有学校" : "附近有" + near.size() + "所学校", near);
	}

	public Reply version_check(Request req) {
		int v;
		try {
			v = Integer.parseInt(req.get("v").trim());
		} catch (NumberFormatException e) {
			return Reply.fail("版本号有误");
		}
		Map<String, String> newest = store.table("app_version").stream()
				.max(Comparator.comparingInt(r -> Integer.parseInt(r.get("version_code")))).orElse(null);
		boolean update = newest != null && Integer.parseInt(newest.get("version_code")) > v;
		return Reply.ok(update ? "发现新版本" : "已是最新版本", update ? req.url(newest.get("apk")) : "");
	}

	private List<Map<String, String>> news(Request req) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> n : store.findAll("news", "school_id", req.get("school_id"))) {
			if (!req.has("column_id") || req.get("column_id").equals(n.get("column_id"))) {
				list.add(n);
			}
		}
		return sorted(list);
	}

	private Map<String, String> headline(Request req) {
		return news(req).stream().filter(n -> "1".equals(n.get("top"))).findFirst().orElse(null);
	}

	private static List<Map<String, String>> sorted(List<Map<String, String>> rows) {
		List<Map<String, String>> list = new ArrayList<>(rows);
		list.sort(Comparator.comparing((Map<String, String> n) -> n.get("add_time"))
				.thenComparingInt(n -> Integer.parseInt(n.get("news_id"))).reversed());
		return list;
	}

	private Reply page(Request req, List<Map<String, String>> rows, String none) {
		int p, num;
		try {
			p = req.has("p") ? Integer.parseInt(req.get("p")) : 1;
			num = req.has("num") ? Integer.parseInt(req.get("num")) : 15;
		} catch (NumberFormatException e) {
			return Reply.fail("分页参数有误");
		}
		if (p < 1 || num < 1) {
			return Reply.fail("分页参数有误");
		}
		List<Map<String, String>> data = new ArrayList<>();
		for (Map<String, String> n : rows.subList(Math.min(rows.size(), (p - 1) * num), Math.min(rows.size(), p * num))) {
			data.add(Map.of("news_id", n.get("news_id"), "news_icon", req.url(n.get("news_icon")), "news_name", n.get("news_name"),
					"news_desc", n.get("news_desc"), "news_refer", n.get("news_refer"), "add_time", n.get("add_time")));
		}
		return data.isEmpty() ? new Reply(1, p > 1 ? "没有更多资讯了" : none, "") : Reply.ok("", data);
	}
}
