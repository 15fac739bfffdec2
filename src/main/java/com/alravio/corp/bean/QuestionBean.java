/*
 * One questionnaire list entry with id, title, begin and end times and a peoples value, all as
 * strings. StudentQuestonBean extends it unchanged, so fields added here apply to both lists.
 */
package com.alravio.corp.bean;

/**
 * 问卷调查
 */
public class QuestionBean {
	private String id;
	private String title;
	private String begin_time;
	private String end_time;
	private String peoples;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getPeoples() {
		return peoples;
	}
	public void setPeoples(String peoples) {
		this.peoples = peoples;
	}
}
