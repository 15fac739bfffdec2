/*
 * A school choice for a spinner: equality and hash use only school_id, and toString returns the
 * school name, or an empty string when it is null.
 */
package com.alravio.corp.bean;

public class SchoolSpinnerBean {

	private String school_id;
	private String school_name;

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

	@Override
	public boolean equals(Object o) {
		// A null id becomes "null" through String.valueOf, so comparing two null ids gives true
		// rather than an exception.
		return o instanceof SchoolSpinnerBean && String.valueOf(school_id).equals(String.valueOf(((SchoolSpinnerBean) o).school_id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(school_id).hashCode();
	}

	@Override
	public String toString() {
		return school_name == null ? "" : school_name;
	}

}
