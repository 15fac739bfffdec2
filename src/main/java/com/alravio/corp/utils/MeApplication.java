/*
 * Application subclass that stores itself in a static field so code without a Context can reach
 * the app context and show toasts. It also exposes a handler slot that the message screen can
 * fill.
 */
package com.alravio.corp.utils;

import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.alravio.corp.R;

public class MeApplication extends Application{
	private static MeApplication application;
	public static int title_bg = R.drawable.bg_title_1;//标题栏背景颜色
	public Handler mess_handler;//消息界面全局hanlder，接收到新消息更新未读条数提示
	
	@Override
	public void onCreate() {
		super.onCreate();
		// getMeApplication returns null until this assignment has run.
		application = this;
	}

	public void initShareSdk() {
	}

	/**
	 * 得到Application的上下文对象
	 *
	 */
	public static MeApplication getMeApplication(){
		return application;
	}

	/**
	 * 显示提示文本
	 * @param msg 提示信息
	 */
	public void showToast(String msg) {
		// Uses the application context, so it needs no Activity. Toast still requires a thread
		// with a Looper.
		Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
		
	}
}
