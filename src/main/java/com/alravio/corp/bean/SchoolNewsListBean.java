package com.alravio.corp.bean;

/** 资讯列表一条 */
public class SchoolNewsListBean {

	private String news_id;
	private String news_icon;
	private String news_name;
	private String news_desc;
	private String news_refer;
	private String add_time;
	private boolean is_shixun;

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

	public String getNews_desc() {
		return news_desc;
	}

	public void setNews_desc(String news_desc) {
		this.news_desc = news_desc;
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

	public boolean getIs_shixun() {
		return is_shixun;
	}

}
