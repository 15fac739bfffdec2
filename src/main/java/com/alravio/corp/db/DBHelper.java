/*
 * Opens one SQLite database per user, stored in a per-user directory, and defines its three
 * tables: a conversation list, message history and saved phrases. getInstance builds the directory
 * path and creates the folder if it is missing. It keeps a single static helper and replaces it
 * only when the resolved file path changes. onCreate builds the tables at version 1, and onUpgrade
 * adds an extra column to each.
 */
package com.alravio.corp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alravio.corp.utils.FilePathUtils;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the framework run onUpgrade on
	 * files created at an older version.
	 */
	private static final int DB_VERSIION = 1;
	public static final String CHAT_LIST = "chat_list";
	public static final String CHAT_HISTORY = "chat_history";
	public static final String CHAT_COMMON = "chat_common";
	private static String TAG = "alravio.db";
	/**
	 * Directory of the most recent getInstance call; it is overwritten on every call, even when
	 * the existing helper is reused.
	 */
	private static String db_FILE_PATH;
	private static DBHelper helper = null;

	public static DBHelper getInstance(Context context,String userName){
		Log.i(TAG, "getInstance");
		String DB_NAME = "alravio.db";
		db_FILE_PATH = FilePathUtils.getDefaultDataBasePath(context,userName);
		File fileDB = new File(db_FILE_PATH);
		// mkdirs also creates any missing parent folders, so the database can open in a fresh
		// per-user directory.
		if(!fileDB.exists()){
			fileDB.mkdirs();
			Log.i(TAG, "文件夹创建成功" + fileDB.getPath());
		}
		// For example, a directory "/x/u1" gives the database file "/x/u1/alravio.db".
		DB_NAME = db_FILE_PATH + "/"+ DB_NAME;
		Log.i(TAG, DB_NAME);
		synchronized(DBHelper.class) {
			// The same user's calls share one helper and its connection; another user's file
			// closes the previous helper before a new one replaces it.
			if(helper == null || !DB_NAME.equals(helper.getDatabaseName())){
				if(helper != null){
					helper.close();
				}
				helper = new DBHelper(context,DB_NAME);
			}
		}
		
		return helper;
	}

	/**
	 * The name passed here is the full file path that getInstance built, not a bare file name.
	 */
	public DBHelper(Context context,String DB_NAME) {
		super(context,DB_NAME, null, DB_VERSIION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order fixed here is what the positional VALUES lists in DBManager rely on:
		// _id first, then the remaining columns in the order written.
		String sql4chatlist = "create table if not exists "	+ CHAT_LIST+ "("
				+ "_id integer primary key autoincrement,"
				+ "class_id VARCHAR,"
				+ "team_id VARCHAR,"
				+ "team_name TEXT,"
				+ "content TEXT,"
				+ "s_user_name TEXT,"
				+ "s_user_head TEXT,"
				+ "add_time TEXT,"
				+ "num integer,"
				+ "team integer)";
		db.execSQL(sql4chatlist);
		
		String sql4ChatHistory = "create table if not exists "	+ CHAT_HISTORY	+ "("
				+ "_id integer primary key autoincrement,"
				+ "user_id TEXT," //聊天对象的用户id
				+ "msg_id TEXT,"
				+ "to_id TEXT,"//聊天对象的群组id
				+ "head_path TEXT,"//头像存储地址
				+ "name TEXT," //名字
				+ "date TEXT," //显示用时间
				+ "chat_content TEXT,"//聊天内容
				+ "is_com Integer,"//1 或 -1，由消息方向决定
				+ "type integer,"//消息类型
				+ "img_path TEXT,"
				+ "voicePath TEXT,"//语音存储地址
				+ "voice_length TEXT," //语音时长
				+ "read Integer,"//是否已读
				+ "time TEXT,"
				+ "refer TEXT,"
				+ "failed integer)";//是否发送失败
		db.execSQL(sql4ChatHistory);
		
		String sql4CommonWord = "create table if not exists "	+ CHAT_COMMON	+ "("
				+ "_id integer primary key autoincrement,"
				+ "content TEXT)";
		db.execSQL(sql4CommonWord);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Whatever oldVersion and newVersion are, each upgrade adds an other column to all three
		// tables.
		db.execSQL("ALTER TABLE "+CHAT_LIST+" ADD COLUMN other STRING");
		db.execSQL("ALTER TABLE "+CHAT_HISTORY+" ADD COLUMN other STRING");
		db.execSQL("ALTER TABLE "+CHAT_COMMON+" ADD COLUMN other STRING");
	}
}
