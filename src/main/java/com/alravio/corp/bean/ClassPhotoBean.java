/*
 * One class photo album entry: text content, time added, image path, and a count that can be set
 * but has no getter here.
 */
package com.alravio.corp.bean;

/** 班级相册一条记录 */
public class ClassPhotoBean {

	private String content;
	private String add_time;
	private String img_path;
	private int count;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public void setCount(int count) {
		this.count = count;
	}

}
