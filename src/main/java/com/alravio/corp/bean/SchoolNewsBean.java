/*
 * Parsed school home page data: an int status, an info text, the column list and the image news
 * list. Column maps take Object values while image news maps hold only strings. info and
 * img_newsList can be set but not read back here.
 */
package com.alravio.corp.bean;

import java.util.List;
import java.util.Map;

/** 学校首页（Messdata/mess_index）解析结果：状态、栏目列表、图片新闻 */
public class SchoolNewsBean {

	private int status;
	private String info;
	private List<Map<String, Object>> clomnsList;
	private List<Map<String, String>> img_newsList;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<Map<String, Object>> getClomnsList() {
		return clomnsList;
	}

	public void setClomnsList(List<Map<String, Object>> clomnsList) {
		this.clomnsList = clomnsList;
	}

	public void setImg_newsList(List<Map<String, String>> img_newsList) {
		this.img_newsList = img_newsList;
	}

}
