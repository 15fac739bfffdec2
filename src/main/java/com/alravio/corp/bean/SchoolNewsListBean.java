/*
 * One news list entry that adds a description and an is_shixun flag to the fields it inherits.
 */
package com.alravio.corp.bean;

/** 资讯列表一条 */
public class SchoolNewsListBean extends SchoolColumnNewsBean {
	private String news_desc;
	private boolean is_shixun;

	public String getNews_desc() {
		return news_desc;
	}

	public void setNews_desc(String news_desc) {
		this.news_desc = news_desc;
	}

	public boolean getIs_shixun() {
		return is_shixun;
	}
}
