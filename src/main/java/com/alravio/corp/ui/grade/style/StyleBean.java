/*
 * Serializable holder for one class news item whose accessors use "New_" names over "news_"
 * fields; e.g. setNew_pic writes news_img and setNew_add writes send_time.
 */
package com.alravio.corp.ui.grade.style;

import java.io.Serializable;

/** 班级新闻实体 */
public class StyleBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String news_id;
	private String news_name;
	private String news_img;
	private String news_info;
	private String send_time;

	public void setNew_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNew_name() {
		return news_name;
	}

	public void setNew_name(String news_name) {
		this.news_name = news_name;
	}

	public String getNew_pic() {
		return news_img;
	}

	public void setNew_pic(String news_img) {
		this.news_img = news_img;
	}

	public String getNew_info() {
		return news_info;
	}

	public void setNew_info(String news_info) {
		this.news_info = news_info;
	}

	public void setNew_add(String send_time) {
		this.send_time = send_time;
	}
}
