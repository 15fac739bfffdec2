/*
 * Pairs two unparsed response strings for one column page, so both can be handed on together and
 * parsed by the receiver.
 */
package com.alravio.corp.bean;

/** 栏目一页的两次应答：资讯列表 result 与栏目首页 newsResultString */
public class SchoolNewsAllBean {

	private String result;
	private String newsResultString;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getNewsResultString() {
		return newsResultString;
	}

	public void setNewsResultString(String newsResultString) {
		this.newsResultString = newsResultString;
	}

}
