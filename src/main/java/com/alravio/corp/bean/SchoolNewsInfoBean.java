/*
 * One news detail: the int status and info text from the response, plus the news name, body, refer
 * value and add time. status is the only int; every other field is a string stored exactly as set,
 * so the body and time need no conversion but also get no validation.
 */
package com.alravio.corp.bean;

/** 资讯详情（Messdata/mess_info） */
public class SchoolNewsInfoBean {

	private int status;
	private String info;
	private String news_name;
	private String news_info;
	private String news_refer;
	private String add_time;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getNews_name() {
		return news_name;
	}

	public void setNews_name(String news_name) {
		this.news_name = news_name;
	}

	public String getNews_info() {
		return news_info;
	}

	public void setNews_info(String news_info) {
		this.news_info = news_info;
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
