/*
 * Serializable holder for one complaint or suggestion entry, so it can be written and read back
 * with standard Java serialization. All five fields are strings, read and written through plain
 * accessors with no checks.
 */
package com.alravio.corp.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or renaming a field then makes data serialized earlier fail to read back.
 */
public class ManagerSuggestBean implements Serializable {
	
	private String id; //id
	private String manage_school_suggest_title;//标题
	private String manage_from_nameString;//投诉人信息
	private String manage_suggest_type;//投诉类型
	private String manage_time;//投诉和建议时间
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getManage_school_suggest_title() {
		return manage_school_suggest_title;
	}
	public void setManage_school_suggest_title(
			String manage_school_suggest_title) {
		this.manage_school_suggest_title = manage_school_suggest_title;
	}
	public String getManage_from_nameString() {
		return manage_from_nameString;
	}
	public void setManage_from_nameString(String manage_from_nameString) {
		this.manage_from_nameString = manage_from_nameString;
	}
	public String getManage_suggest_type() {
		return manage_suggest_type;
	}
	public void setManage_suggest_type(String manage_suggest_type) {
		this.manage_suggest_type = manage_suggest_type;
	}
	public String getManage_time() {
		return manage_time;
	}
	public void setManage_time(String manage_time) {
		this.manage_time = manage_time;
	}
	
}
