/*
 * Holds a login name and password as plain strings, stored and returned exactly as given, with no
 * hashing or checks.
 */
package com.alravio.corp.bean;

public class UserLoad {
	
	private String user_loadingId; //用戶登錄名
	
	private String user_password;  //密碼
	

	public String getUser_loadingId() {
		return user_loadingId;
	}

	public void setUser_loadingId(String user_loadingId) {
		this.user_loadingId = user_loadingId;
	}

	public String getUser_password() {
		return user_password;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}
	
}
