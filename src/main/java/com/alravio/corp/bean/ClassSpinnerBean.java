/*
 * A class choice for a spinner, identified by class_id alone: equality and hash use only the id,
 * and toString supplies the label shown.
 */
package com.alravio.corp.bean;

public class ClassSpinnerBean {

	private String class_id;
	private String class_name;

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null id into "null", so two items with null ids compare equal
		// instead of throwing.
		return o instanceof ClassSpinnerBean && String.valueOf(class_id).equals(String.valueOf(((ClassSpinnerBean) o).class_id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(class_id).hashCode();
	}

	@Override
	public String toString() {
		return class_name == null ? "" : class_name;
	}

}
