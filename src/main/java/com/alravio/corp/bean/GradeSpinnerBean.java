/*
 * A grade choice for a spinner where the name alone is identity, hash and label; a null name
 * equals another null name and displays as an empty string.
 */
package com.alravio.corp.bean;

public class GradeSpinnerBean {

	private String grade_name;

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GradeSpinnerBean && String.valueOf(grade_name).equals(String.valueOf(((GradeSpinnerBean) o).grade_name));
	}

	@Override
	public int hashCode() {
		return String.valueOf(grade_name).hashCode();
	}

	@Override
	public String toString() {
		return grade_name == null ? "" : grade_name;
	}

}
