/*
 * A subject choice for a spinner, identified by sub_id alone for equality and hash, with sub_name
 * as its label; a null name is shown as empty text.
 */
package com.alravio.corp.bean;

public class SubjectSpinnerBean {

	private String sub_id;
	private String sub_name;

	public String getSub_id() {
		return sub_id;
	}

	public void setSub_id(String sub_id) {
		this.sub_id = sub_id;
	}

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SubjectSpinnerBean && String.valueOf(sub_id).equals(String.valueOf(((SubjectSpinnerBean) o).sub_id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(sub_id).hashCode();
	}

	@Override
	public String toString() {
		return sub_name == null ? "" : sub_name;
	}

}
