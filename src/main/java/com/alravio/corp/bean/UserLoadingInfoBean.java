/*
 * Holds one user's profile as strings: id, real name, integral, sex, region, email, phone, head
 * image, signature, school id, four role fields, work and is_ok, each with a getter and setter.
 * Nothing is parsed or checked on set, so a null or empty value is stored as given and callers
 * must test it themselves.
 */
package com.alravio.corp.bean;

public class UserLoadingInfoBean {

	private String user_id;
	private String real_name;
	/**
	 * integral is held as text, so any numeric use needs parsing first.
	 */
	private String integral;
	private String sex;
	private String region_id;
	private String region_name;
	private String email;
	private String phone;
	private String user_head;
	private String sign_desc;
	private String school_id;
	/**
	 * teacher, parent, master and student are separate string fields rather than one role value,
	 * so each must be read on its own and more than one can be filled at once.
	 */
	private String teacher;
	private String parent;
	private String master;
	private String student;
	private String work;
	/**
	 * is_ok is text as well; the class does not interpret it, so callers must test its exact
	 * string value.
	 */
	private String is_ok;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}

	public String getSign_desc() {
		return sign_desc;
	}

	public void setSign_desc(String sign_desc) {
		this.sign_desc = sign_desc;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getStudent() {
		return student;
	}

	public void setStudent(String student) {
		this.student = student;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getIs_ok() {
		return is_ok;
	}

	public void setIs_ok(String is_ok) {
		this.is_ok = is_ok;
	}

}
