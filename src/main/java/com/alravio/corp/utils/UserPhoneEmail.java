/*
 * Regex checks: a phone is 1, then 3–9, then nine digits; an email needs a dotted domain. Null
 * fails both.
 */
package com.alravio.corp.utils;

/** 手机号和邮箱格式校验 */
public class UserPhoneEmail {

	public boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}
}
