/*
 * One carousel item from the image news data, holding the news id (settable only), the image and
 * the name shown with it.
 */
package com.alravio.corp.bean;

/** 轮播图一项（img_news） */
public class GalleyBean {

	private String news_id;
	private String news_img;
	private String news_name;

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNews_img() {
		return news_img;
	}

	public void setNews_img(String news_img) {
		this.news_img = news_img;
	}

	public String getNews_name() {
		return news_name;
	}

	public void setNews_name(String news_name) {
		this.news_name = news_name;
	}

}
