/*
 * Write-only student record: camelCase setters such as setSchoolId and setRealName fill snake_case
 * fields, and no getters exist here.
 */
package com.alravio.corp.bean;

public class UserStudentNews {

	private String birthday;
	private String school_id;
	private String class_id;
	private String relation;
	private String real_name;
	private String sex;

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setSchoolId(String school_id) {
		this.school_id = school_id;
	}

	public void setClassId(String class_id) {
		this.class_id = class_id;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setRealName(String real_name) {
		this.real_name = real_name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

}
