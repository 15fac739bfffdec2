/*
 * Static entry points for saving and loading a UserBean through a Context; getUserInfo returns
 * null.
 */
package com.alravio.corp.store;

import android.content.Context;

import com.alravio.corp.bean.UserBean;

/**
 * 存储配置工具类。
 *
 */
public class Preference {

	public static void savaUserInfo(Context context, UserBean ub) {

	}

	public static UserBean getUserInfo(Context context) {
		return null;
	}

}
