/*
 * Sample news item with an int header value, title, content, location and time. These can only be
 * set; the class exposes no getters.
 */
package com.alravio.corp.bean;

/** 资讯示例数据 */
public class NewsBean {

	private int testHeader;
	private String title;
	private String content;
	private String location;
	private String time;

	public void setTestHeader(int testHeader) {
		this.testHeader = testHeader;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
