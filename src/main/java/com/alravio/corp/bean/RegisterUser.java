/*
 * Registration form values: password, phone number and an is_check value, all kept as plain
 * strings with matching getters and setters.
 */
package com.alravio.corp.bean;

public class RegisterUser {

	private String user_password;
	private String user_phoneNum;
	private String is_check;

	public String getUser_password() {
		return user_password;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public String getUser_phoneNum() {
		return user_phoneNum;
	}

	public void setUser_phoneNum(String user_phoneNum) {
		this.user_phoneNum = user_phoneNum;
	}

	public String getIs_check() {
		return is_check;
	}

	public void setIs_check(String is_check) {
		this.is_check = is_check;
	}

}
