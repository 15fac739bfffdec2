/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.alravio.corp.utils;

import android.os.Environment;

public class HasSdCard {
	
	public static boolean hasSdcard(){
		   //判断是否有SD卡
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}
}
