/*
 * One contact record with id, name, phone, signature, head image and the sort letters SortAdapter
 * groups it by. The phone can be set but has no getter here.
 */
package com.alravio.corp.bean;

import java.io.Serializable;

/**
 * 联系人
 */
public class ContactorBean implements Serializable {
	private String user_id;
	private String user_name;
	private String phone;
	private String sign_desc;
	private String user_head;
	private String sortLetters;

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getSign_desc() {
		return sign_desc;
	}
	public void setSign_desc(String sign_desc) {
		this.sign_desc = sign_desc;
	}
	public String getUser_head() {
		return user_head;
	}
	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only a non-null user_id, so SortAdapter's checked list still finds a
		// contact after updateListView swaps in new objects with the same id.
		return o instanceof ContactorBean && user_id != null && user_id.equals(((ContactorBean) o).user_id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps hashCode consistent with equals, since equals never
		// matches a contact with a null id.
		return user_id == null ? 0 : user_id.hashCode();
	}
}
