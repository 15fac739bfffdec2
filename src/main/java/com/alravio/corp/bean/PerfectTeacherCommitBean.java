/*
 * A school, class and subject id triple whose equality and hash come from one comma-joined key, so
 * a set of these drops duplicate triples.
 */
package com.alravio.corp.bean;

public class PerfectTeacherCommitBean {

	private String school_id;
	private String class_id;
	private String subject_id;

	public void setSchoolId(String school_id) {
		this.school_id = school_id;
	}

	public void setClassId(String class_id) {
		this.class_id = class_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}

	/**
	 * A null part becomes "null" in the join; for example, school "3", class "12" and no subject
	 * give "3,12,null".
	 */
	private String key() {
		return school_id + "," + class_id + "," + subject_id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PerfectTeacherCommitBean && key().equals(((PerfectTeacherCommitBean) o).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

}
