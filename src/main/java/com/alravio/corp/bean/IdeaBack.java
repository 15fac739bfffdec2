/*
 * Mutable holder for one reply record: its type, content and image address, kept as strings. Each
 * field has its own getter and setter, with no validation and no defaults beyond null.
 */
package com.alravio.corp.bean;

public class IdeaBack {
	
	private String back_type;  //回傳類型
	private String back_content;  //回傳內容
	private String back_image_url; //回傳圖片地址
	
	public String getBack_type() {
		return back_type;
	}
	public void setBack_type(String back_type) {
		this.back_type = back_type;
	}
	public String getBack_content() {
		return back_content;
	}
	public void setBack_content(String back_content) {
		this.back_content = back_content;
	}
	public String getBack_image_url() {
		return back_image_url;
	}
	public void setBack_image_url(String back_image_url) {
		this.back_image_url = back_image_url;
	}
	
}
