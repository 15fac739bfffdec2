/*
 * Mutable holder for one news list item: its id, title, summary, publish time and icon reference,
 * all strings exposed through getter and setter pairs.
 */
package com.alravio.corp.bean;

public class SchoolColumnNewsBean {
	
	private String news_id; //id
	
	private String news_name; //新闻标题
	
	private String news_refer; //新闻摘要
	
	/**
	 * Kept as a raw string, so any date parsing, formatting or ordering is left to the caller.
	 */
	private String add_time; //新闻发布时间
	
	private String news_icon;  //新闻图片id
	
	
	
	
	
	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNews_icon() {
		return news_icon;
	}

	public void setNews_icon(String news_icon) {
		this.news_icon = news_icon;
	}

	public String getNews_name() {
		return news_name;
	}

	public void setNews_name(String news_name) {
		this.news_name = news_name;
	}

	public String getNews_refer() {
		return news_refer;
	}

	public void setNews_refer(String news_refer) {
		this.news_refer = news_refer;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	

}
