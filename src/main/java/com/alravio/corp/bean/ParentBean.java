/*
 * Holds one parent-side record as strings: student, class and school ids, the relation, name,
 * birthday, sex, school, region, class, year, cutover, school logo and role. student_id,
 * region_id, region_name, year and role can be set but not read back through this class. No value
 * is checked or converted on set, so a null or empty value is stored as given.
 */
package com.alravio.corp.bean;

public class ParentBean {

	private String student_id;
	private String class_id;
	private String relation;
	private String school_id;
	private String real_name;
	private String birthday;
	private String sex;
	private String school_name;
	private String region_id;
	private String region_name;
	private String class_name;
	private String year;
	private String year_name;
	private String cutover;
	private String school_logo;
	private String role;

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getYear_name() {
		return year_name;
	}

	public void setYear_name(String year_name) {
		this.year_name = year_name;
	}

	/**
	 * cutover is kept as an untyped string, and this class does not define what values it takes.
	 */
	public String getCutover() {
		return cutover;
	}

	public void setCutover(String cutover) {
		this.cutover = cutover;
	}

	/**
	 * These accessors are spelled getShoolLogo and setShoolLogo but read and write school_logo.
	 * Code that looks for getSchoolLogo, as on TeacherInfoBean, will not find them.
	 */
	public String getShoolLogo() {
		return school_logo;
	}

	public void setShoolLogo(String school_logo) {
		this.school_logo = school_logo;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
