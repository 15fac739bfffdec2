/*
 * Holds one teaching assignment as strings: school, class and subject ids with their names,
 * region, year and year name, a cutover value, role and school logo. region_name and role can be
 * set but not read here. Unlike ParentBean, the logo accessors are spelled getSchoolLogo and
 * setSchoolLogo, so code handling both beans must call different names for the same school_logo
 * field.
 */
package com.alravio.corp.bean;

public class TeacherInfoBean {

	private String school_id;
	private String class_id;
	private String subject_id;
	private String school_name;
	private String region_id;
	private String region_name;
	private String class_name;
	/**
	 * year and year_name are separate strings and nothing here keeps them consistent, so set both
	 * together.
	 */
	private String year;
	private String year_name;
	private String sub_name;
	/**
	 * cutover is an untyped string whose values this class does not define.
	 */
	private String cutover;
	private String role;
	private String school_logo;

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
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

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getYear() {
		return year;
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

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public String getCutover() {
		return cutover;
	}

	public void setCutover(String cutover) {
		this.cutover = cutover;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getSchoolLogo() {
		return school_logo;
	}

	public void setSchoolLogo(String school_logo) {
		this.school_logo = school_logo;
	}

}
