/*
 * Holds one user id string; the field is package-private, not private.
 */
package com.alravio.corp.bean;

public class UserBean {

	String id;// 用户id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
