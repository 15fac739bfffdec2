/*
 * Mutable holder for one school linked to a user: its class list, school id and name, region id
 * and a master flag. Every field is stored and returned as given, without copies.
 */
package com.alravio.corp.bean;

import java.util.ArrayList;

public class UserSchoolDataBean {
	
	/**
	 * UserClassesInfoBean resolves from this same package, since no import names it.
	 */
	private ArrayList<UserClassesInfoBean> classes;// 学校下的所有班级信息
	
	private String school_id ; //学校id
	
	private String school_name;//学校名字
	
	private String region_id;//区域id
	
	/**
	 * Held as a string, unlike the int role codes in Constants, so comparing it with them needs a
	 * parse first.
	 */
	private String is_master;

	public ArrayList<UserClassesInfoBean> getClasses() {
		return classes;
	}

	public void setClasses(ArrayList<UserClassesInfoBean> classes) {
		this.classes = classes;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getIs_master() {
		return is_master;
	}

	public void setIs_master(String is_master) {
		this.is_master = is_master;
	}

}
