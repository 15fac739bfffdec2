/*
 * Reads and writes one user's chat tables through the shared DBHelper connection. The constructor
 * must run first: it fetches that user's helper and opens a writable database while holding the
 * static Lock monitor. Each public method is synchronized on the manager instance and first polls
 * until the connection is no longer locked by the calling thread. Inserts run inside transactions,
 * while deletes, updates and queries run directly. updateTalkNum reads a conversation's counter
 * through queryTalkNumBaseId and writes it back incremented.
 */
package com.alravio.corp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alravio.corp.bean.ChatMsgEntity;
import com.alravio.corp.ui.communicate.bean.TalkBean;
import com.alravio.corp.utils.TimeUtils;

import java.util.ArrayList;

public class DBManager {
	private DBHelper dbHelper;
	/**
	 * Connection opened once in initDB and used by every method below.
	 */
	private SQLiteDatabase db;
	private String Tag = "data base manager";
	/**
	 * Static monitor shared by every DBManager, so two managers never fetch a helper and open the
	 * database at the same time.
	 */
	public static String Lock = "dblock";
	
	public DBManager(Context context,String userName) 
	{
		initDB(context,userName);
	}
	
	//初始化数据库
	private void initDB(Context context,String userName) 
	{
		synchronized (Lock) {
			dbHelper = DBHelper.getInstance(context,userName);
			// Opening a writable database runs DBHelper.onCreate on a new file, so the tables
			// exist before any method below is called.
			db = dbHelper.getWritableDatabase();
		}
		
	}
	//添加谈话
	public synchronized void addTalk(TalkBean tb)
	{
		// Sleeps 50 ms per pass while isDbLockedByCurrentThread is true; an interrupt is printed
		// and the loop goes on. The same wait opens every method below.
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			
			try 
			{
				Thread.sleep(50);
			} 
			
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		db.beginTransaction();
		try {

			// Values bind positionally after null for _id, so their order must match CHAT_LIST:
			// class_id, team_id, team_name, content, s_user_name, s_user_head, add_time, num,
			// team.
			db.execSQL(
					"INSERT INTO " + DBHelper.CHAT_LIST
							+ " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { tb.getClassId(), tb.getTeam_id(),
							tb.getTeam_name(), tb.getContent(),
							tb.getS_user_name(), tb.getS_user_head(),
							tb.getAdd_time(), tb.getNum(),tb.getTeamType() });
			db.setTransactionSuccessful();
		}

		finally 
		{

			// endTransaction commits only if setTransactionSuccessful was reached; an exception
			// from execSQL rolls the insert back.
			db.endTransaction();
		}
	}
	//添加聊天信息
	public synchronized void addChatHistory(ChatMsgEntity cmEntity)
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			
			try 
			{
				Thread.sleep(50);
			} 
			
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		db.beginTransaction();
		try {
			int isCome;
			// Both flags are stored as 1 or -1 rather than 0 or 1, and queryChatHistory decodes
			// them using the same convention.
			if(cmEntity.getMsgType())	isCome = 1;
			else						isCome = -1;
			int isRead;
			if(cmEntity.isRead())		isRead = 1;
			else						isRead = -1;
			// Sixteen placeholders follow the null _id and must stay in the CHAT_HISTORY column
			// order, from user_id through failed.
			db.execSQL("INSERT INTO "+DBHelper.CHAT_HISTORY+" VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{cmEntity.getUserId(),cmEntity.getMsgId(), cmEntity.getToId(),cmEntity.getHeadPath(),
					cmEntity.getName(),cmEntity.getDate(),cmEntity.getText(),isCome,cmEntity.getType(),cmEntity.getImgPath(),
						cmEntity.getVoicePath(),cmEntity.getVoiceLength(),isRead,cmEntity.getTime(),
						cmEntity.getRefer(),cmEntity.getFiled()});
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	//添加常用语
	public synchronized void addCommonWord(String word)
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			
			try 
			{
				Thread.sleep(50);
			} 
			
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		db.beginTransaction();
		try {
			
			// Duplicate phrases can be inserted; deleteChatCommonWord later removes every row
			// whose content matches.
			db.execSQL("INSERT INTO "+DBHelper.CHAT_COMMON+" VALUES(null,?)",new String[]{word});
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	//删除某条信息
	public synchronized void deleteTalk(String teamId)
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		// Removes every list row with this team_id; nothing happens if none match.
		db.delete(DBHelper.CHAT_LIST, "team_id=?", new String[] {teamId});
	}
	
	//删除某组聊天记录
	public synchronized void deleteChatHistory(String toId)
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		// Clears the entire history stored under this to_id, not a single message.
		db.delete(DBHelper.CHAT_HISTORY, "to_id=?", new String[] {toId});
	}
	//删除常用语
	public synchronized void deleteChatCommonWord(String word)
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		db.delete(DBHelper.CHAT_COMMON, "content=?", new String[] {word});
	}
	//获得所有谈话
	public synchronized ArrayList<TalkBean> queryTalk() 
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		ArrayList<TalkBean> mArrayList = new ArrayList<TalkBean>();
		// add_time is a TEXT column, so "newest first" is really descending string order of
		// whatever format callers store.
		Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.CHAT_LIST+ " ORDER BY add_time DESC", null);
		while(c.moveToNext()) 
		{
			TalkBean tb = new TalkBean();
			tb.setTeam_id(c.getString(c.getColumnIndex("team_id")));
			tb.setClassId(c.getString(c.getColumnIndex("class_id")));
			tb.setTeam_name(c.getString(c.getColumnIndex("team_name")));
			tb.setContent(c.getString(c.getColumnIndex("content")));
			tb.setS_user_name(c.getString(c.getColumnIndex("s_user_name")));
			tb.setS_user_head(c.getString(c.getColumnIndex("s_user_head")));
			String add_time = c.getString(c.getColumnIndex("add_time"));
			System.out.println(add_time);
			tb.setAdd_time(add_time);
			// Both the raw add_time and TimeUtils' formatted form are kept on the bean.
			tb.setFormatTime(TimeUtils.getStrTime(add_time));
			tb.setNum(c.getInt(c.getColumnIndex("num")));
			tb.setTeamType(c.getInt(c.getColumnIndex("team")));
			mArrayList.add(tb);
		}
		c.close();
		return mArrayList;
	}
	
	//根据组id查询聊天数目
	public synchronized int queryTalkNumBaseId(String teamId) 
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		// -1 means no row was found; if several rows share the team_id, the last one read wins.
		int num = -1;
		Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.CHAT_LIST+ " where team_id=?", new String[]{teamId});
		while(c.moveToNext()) 
		{
			num = c.getInt(c.getColumnIndex("num"));
		}
		c.close();
		return num;
	}
	
		
	//根据组ID查询聊天记录
	public synchronized ArrayList<ChatMsgEntity> queryChatHistory(ArrayList<ChatMsgEntity> cmList, String teamId) 
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		// Matching rows are appended to the caller's list, which is also returned, so any entries
		// already in it stay in front.
		Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.CHAT_HISTORY+ " where to_id=?", new String[]{teamId});
		while(c.moveToNext()) 
		{
			ChatMsgEntity cmEntity = new ChatMsgEntity();
			cmEntity.setUserId(c.getString(c.getColumnIndex("user_id")));
			cmEntity.setMsgId(c.getString(c.getColumnIndex("msg_id")));
			cmEntity.setToId(c.getString(c.getColumnIndex("to_id")));
			cmEntity.setHeadPath(c.getString(c.getColumnIndex("head_path")));
			cmEntity.setName(c.getString(c.getColumnIndex("name")));
			cmEntity.setDate(c.getString(c.getColumnIndex("date")));
			cmEntity.setText(c.getString(c.getColumnIndex("chat_content")));
			int isCom = c.getInt(c.getColumnIndex("is_com"));
			// Values of is_com other than 1 or -1 leave the entity's message type as the bean
			// initialises it.
			if(isCom == 1)	cmEntity.setMsgType(true);
			else if(isCom == -1)cmEntity.setMsgType(false);
			cmEntity.setType(c.getInt(c.getColumnIndex("type")));
			cmEntity.setImgPath(c.getString(c.getColumnIndex("img_path")));
			cmEntity.setVoicePath(c.getString(c.getColumnIndex("voicePath")));
			cmEntity.setVoiceLength(c.getString(c.getColumnIndex("voice_length")));
			int isRead = c.getInt(c.getColumnIndex("read"));
			// Any stored value other than 1, including 0 and -1, becomes false.
			if(isRead == 1)	cmEntity.setRead(true);
			else			cmEntity.setRead(false);
			cmEntity.setTime(c.getString(c.getColumnIndex("time")));
			cmEntity.setRefer(c.getString(c.getColumnIndex("refer")));
			cmEntity.setFiled(c.getInt(c.getColumnIndex("failed")));
			cmList.add(cmEntity);
		}
		c.close();
		return cmList;
	}
	
	//查询所有常用语
	public synchronized ArrayList<String> queryCommonWord()
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		ArrayList<String> mArrayList = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.CHAT_COMMON, null);
		while(c.moveToNext()) 
		{
			mArrayList.add(c.getString(c.getColumnIndex("content")));
		}
		c.close();
		return mArrayList;
	}
	
	//更新聊天数据
	public synchronized void updateTalk(TalkBean tb)
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			
			try 
			{
				Thread.sleep(50);
			} 
			
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		// team_id, class_id and team are not set, so those columns keep their stored values; only
		// rows matching the team_id are changed.
		ContentValues values = new ContentValues();
		values.put("team_name", tb.getTeam_name());
		values.put("content", tb.getContent());
		values.put("s_user_name", tb.getS_user_name());
		values.put("s_user_head", tb.getS_user_head());
		values.put("add_time", tb.getAdd_time());
		values.put("num", tb.getNum());
		String whereClause = "team_id=?";
		String[] whereArgs = {tb.getTeam_id()};
		db.update(DBHelper.CHAT_LIST, values, whereClause, whereArgs);
	}
	
	//对聊天数量加一
	public synchronized boolean updateTalkNum(String teamId) 
	{
		while(db.isDbLockedByCurrentThread())
		{
			Log.w(Tag, "insert === db is locked by other or current threads!");
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		// queryTalkNumBaseId locks the same instance monitor, and Java's reentrant locking lets
		// this nested call go ahead.
		int talkNum = queryTalkNumBaseId(teamId);
		System.out.println("talkNum = " + talkNum);
		boolean success = false;
		// With no row for the team, nothing is written and false is returned; otherwise a stored
		// num of 3, for example, is written back as 4.
		if(talkNum != -1)
		{
			talkNum ++;
			String sql = "UPDATE " + DBHelper.CHAT_LIST + " SET num = ?"
					+ " WHERE team_id = ?";
			db.execSQL(sql, new Object[]{talkNum, teamId});
			success = true;
		}
		return success;
	}
}
