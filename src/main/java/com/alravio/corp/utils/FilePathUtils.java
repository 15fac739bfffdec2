/*
 * Builds per-app storage paths for the database, image cache, data and downloads. Each getter
 * first calls getPath, which overwrites the shared static SDCARD_PATH with the external storage
 * root when it is mounted, or with the app cache directory otherwise. The getter then appends the
 * package name and a subfolder. The result therefore reflects storage state at the moment of each
 * call.
 */
package com.alravio.corp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件存放路径工具类
 */
public class FilePathUtils {

	 /**
     * 如果外部储存可用，为外部储存的根目录
     * 如果没有外部储存则为 /data/data/你的包名/cache
     */
    public static String SDCARD_PATH = null;
    
    /**
     * Rewrites SDCARD_PATH on every call, so all getters see the current mount state rather than a
     * value cached earlier.
     */
    public static void getPath(Context context){
    	 if (Environment.getExternalStorageState().equals(
                 Environment.MEDIA_MOUNTED)) {
             SDCARD_PATH = Environment.getExternalStorageDirectory()
                     .getAbsolutePath();
         } else {
             SDCARD_PATH = context.getCacheDir().getPath();
         }
    }
    
	/**
	 * 获取默认存放数据库文件的路径
	 * 
	 * @param context
	 */
	public static String getDefaultDataBasePath(Context context,String userName) {
		getPath(context);
		// Example: root "/storage/emulated/0", package "p" and user "u" give
		// "/storage/emulated/0/p/u/database", so each user name gets its own database folder.
		return (context == null || SDCARD_PATH == null) ? null :SDCARD_PATH + "/"
				+ context.getPackageName() + "/"+userName+"/database";
	}

	/**
	 * 获取默认存放图片缓存的路径
	 * 
	 * @param context
	 */
	public static String getDefaultImagePath(Context context) {
		getPath(context);
		return (context == null || SDCARD_PATH == null) ? null :SDCARD_PATH + "/"
				+ context.getPackageName() + "/image";
	}

	/**
	 * 获取存放数据的路径
	 * 
	 * @param context
	 */
	public static String getDefaultDataPath(Context context) {
		getPath(context);
		return (context == null || SDCARD_PATH == null) ? null :SDCARD_PATH + "/"
				+ context.getPackageName() + "/data";
	}

	/**
	 * 获取默认存放下载文件的路径
	 * 
	 * @param context
	 */
	public static String getDefaultDownLoadPath(Context context) {
		getPath(context);
		// Unlike the other getters, this one joins with File.separator, which is "/" on Android,
		// so the resulting form is the same.
		return (context == null || SDCARD_PATH == null) ? null :SDCARD_PATH
				+ File.separator + context.getPackageName() + File.separator
				+ "download";
	}
}
