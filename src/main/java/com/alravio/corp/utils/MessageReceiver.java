/*
 * Handles push text messages. Chat messages (type "1") update the per-user talk table and request
 * the full message from the server. When the reply arrives, the handler stores the message,
 * broadcasts a list refresh and may post a status-bar notification. Other types only broadcast a
 * badge for one navigation tab. The flow runs onTextMessage, updateDB4ChatList, getUnreadMsg,
 * unReadHandler, getUnreadJsonData, then setNotify. The fields tempId, isNotific and dbManager
 * carry state from the push to the later asynchronous reply.
 */
package com.alravio.corp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.alravio.corp.R;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.db.DBManager;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.bean.TalkBean;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @Description: 信鸽推送类，这是接收到一条推送消息的响应的类
 */
public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * Assigned in setNotify each time a notification is posted.
     */
    public static NotificationManager notificationManager;
	/**
	 * Every notification is posted with this same id, so each new one replaces the previous one in
	 * the status bar.
	 */
	public static int ONGOING_ID = 0;// 通知的ID
	
	private UserLoadingInfoBean ulib;//用户登陆的实体对象bean
	/**
	 * True when the current message's session had no row in the talk table. getUnreadJsonData
	 * reads it later to choose between inserting and updating.
	 */
	private boolean isNotific = false;//是否是不在当前的联系人的列表
	private ArrayList<TalkBean> tbList;//联系人userBean的列表
	/**
	 * Mirrors the team ids in tbList so membership can be checked with contains.
	 */
	private ArrayList<String> teamIds;//联系人TeamId的联系人列表，方便检测是否存在某个列表元素
	private DBManager dbManager;//数据库操作
	/**
	 * Left unchanged when the stored user id is null or the text "null"; the default is 0.
	 */
	private int userId;//当前登录用户ID
	
	/**
	 * Set from the push payload and read again when the asynchronous reply arrives.
	 */
	private String tempId;//当前消息所属会话的ID（个人或班级）
	
	private Context context;//全局上下文对象
	
	//获取推送消息内容后，需要调用接口查询该条消息详情
	private Handler unReadHandler = new Handler() {
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// Null content is skipped, so nothing is stored or notified for this message.
			if(webContent!=null){
				getUnreadJsonData(webContent);//解析数据并保存
			}
		}
	};
	
	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
	}

	/**
	 * 点击状态栏中的通知提示, 触发此回调.
	 */
	@Override
	public synchronized void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
	}

	@Override
	public void onRegisterResult(Context arg0, int arg1,
			XGPushRegisterResult arg2) {
	}

	/**
	 * 服务器发送过来的消息在这里获取并处理。
	 */
	@Override
	public synchronized void onTextMessage(Context context , XGPushTextMessage message) {
		Log.i("推送收到消息:", message.getContent());
		this.context = context;
		ulib = MySharedPreferences.getUserDataInfo(context);
		// The guard avoids parsing the literal "null"; any other non-numeric id would still make
		// parseInt throw.
		if(ulib.getUser_id() != null && !"null".equals(ulib.getUser_id())){
			userId = Integer.parseInt(ulib.getUser_id());
		}
		// The talk list is reloaded from the database for this user on every push.
		initData();
		//处理消息，更新数据库，并进行响应圈圈的提示。
		updateDB4ChatList(message.getContent());
	}

	@Override
	public void onUnregisterResult(Context arg0, int arg1) {
	}

	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {
	}

	
	/**
	 * 处理消息，更新数据库，并进行响应圈圈的提示。
	 * @param content
	 */
	private void updateDB4ChatList(String content) {
		// Reloads the talk list again when the static DB_CHANGED flag is set.
		if(Constants.DB_CHANGED){
			initData();
		}
		try {
			JSONObject jo = new JSONObject(content);
			String type = jo.getString("t");//推送消息类型 1：聊天消息
			// Chat payload keys: t is the type, mt is 1 for a person or 2 for a class, fid is the
			// sender, tid is the class and mid is the message id. Example: mt 2, fid "5", tid "9"
			// gives tempId "9".
			if(type.equals("1")){
				int toType = jo.getInt("mt");//消息来源类型 1：个人，2：班级
				String fid = jo.getString("fid");//发送消息的人的id
				String toId = jo.getString("tid");//班级ID
				if(toType == 1){
					tempId = fid;
				}else{//是班级
					tempId = toId;
				}
				String msgId = jo.getString("mid");
				// For a known session, the unread count is incremented in the database now. For a
				// new session, the id is added to teamIds, and its row is inserted later with a
				// count of 1.
				if(teamIds.contains(tempId)){//有该人的聊天记录，未读条数加一
					dbManager.updateTalkNum(tempId);
					isNotific = false;
				}else{//不存在该人的聊天记录
					teamIds.add(tempId);
					isNotific = true;
				}
				// Asynchronous call; its result is handled in getUnreadJsonData through
				// unReadHandler.
				getUnreadMsg(msgId);//接口查询消息内容
				
				// The message screen receives what=1 with the message id, but only if it has
				// registered its handler.
				if(MeApplication.getMeApplication().mess_handler != null){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = msgId;
					MeApplication.getMeApplication().mess_handler.sendMessage(msg);
				}
				
				//通知消息页面更新未读圈圈
				Intent intent = new Intent("com.alravio.corp.nav_tab");
				intent.putExtra("witch_view", Constants.RECEVIER_COMMUNICATE);
				intent.putExtra("gone_or_visible", Constants.VISIBLE);
				context.sendBroadcast(intent);
				Constants.COMMUNICATE_IS_VISIBLE = true;
			}else if(type.equals("11")){//班级动态更新
				String classId = jo.getString("mid");
				System.out.println("Service Socket 班级动态"+classId);
				Intent intent = new Intent("com.alravio.corp.nav_tab");
				intent.putExtra("witch_view", Constants.RECEVIER_GRADE);
				intent.putExtra("gone_or_visible", Constants.VISIBLE);
				context.sendBroadcast(intent);
				Constants.GRADE_IS_VISIBLE = true;
			}else if(type.equals("12")){//家庭作业更新
				String classId = jo.getString("mid");
				System.out.println("Service Socket 家庭作业更新"+classId);
				Intent intent = new Intent("com.alravio.corp.nav_tab");
				intent.putExtra("witch_view", Constants.RECEVIER_HOMEWORK);
				intent.putExtra("gone_or_visible", Constants.VISIBLE);
				context.sendBroadcast(intent);
				Constants.HOMEWORK_IS_VISIBLE = true;
			}else if(type.equals("13")){//成绩更新
				String classId = jo.getString("mid");
				System.out.println("Service Socket 成绩更新"+classId);
				Intent intent = new Intent("com.alravio.corp.nav_tab");
				intent.putExtra("witch_view", Constants.RECEVIER_HOMEWORK);
				intent.putExtra("gone_or_visible", Constants.VISIBLE);
				context.sendBroadcast(intent);
				Constants.HOMEWORK_IS_VISIBLE = true;
			}else if(type.equals("14")){//学生调查
				String classId = jo.getString("mid");
				System.out.println("Service Socket 学生调查"+classId);
				Intent intent = new Intent("com.alravio.corp.nav_tab");
				intent.putExtra("witch_view", Constants.RECEVIER_ME);
				intent.putExtra("gone_or_visible", Constants.VISIBLE);
				context.sendBroadcast(intent);
				Constants.ME_IS_VISIBLE = true;
			}else if(type.equals("15")){//班级课表更新
				String classId = jo.getString("mid");
				System.out.println("Service Socket 班级课表更新"+classId);
				Intent intent = new Intent("com.alravio.corp.nav_tab");
				intent.putExtra("witch_view", Constants.RECEVIER_HOMEWORK);
				intent.putExtra("gone_or_visible", Constants.VISIBLE);
				context.sendBroadcast(intent);
				Constants.HOMEWORK_IS_VISIBLE = true;
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key stops handling of this push without any broadcast.
			e.printStackTrace();
		}
		
	}
	/**
	 * 初始化数据库中未读消息
	 */
	private void initData() {
		// Rebuilds tbList and teamIds from scratch from the talk table, which is opened with the
		// user id as a string.
		dbManager = new DBManager(context,userId+"");
		tbList = new ArrayList<TalkBean>();
		teamIds = new ArrayList<String>();
		ArrayList<TalkBean> tempArrayList = dbManager.queryTalk();
		for(int i=0;i<tempArrayList.size();i++){
			tbList.add(tempArrayList.get(i));
			teamIds.add(tempArrayList.get(i).getTeam_id());
		}
	}
	
	/**
	 * 查询当前消息内容
	 * @param mess_id
	 */
	private void getUnreadMsg(String mess_id) {
		String url = Constants.GET_UNREAD_MESS_URL;// 网络请求的URL
		String[] key = { "mess_id" };
		String[] value = { mess_id };
		// Sends mess_id to the unread message URL; the reply goes to unReadHandler.
		NetUtils.getData(unReadHandler, url, key, value);
	}
	
	/**
	 * 解析获取的最新消息
	 * @param webContent
	 */
	private void getUnreadJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				// A status other than 1 ignores the reply, leaving any unread count already
				// incremented in place.
				if(status == 1){
					JSONObject jo1 = jo.getJSONObject("data");
					String msgId = jo1.getString("msg_id");
					int t_type = jo1.getInt("t_type");//消息类型：1：个人，2：班级
					String type = jo1.getString("type");
					String fromId = jo1.getString("s_user_id");
					String refer = jo1.getString("refer");
					String toId = jo1.getString("t_id");
					
					TalkBean tb = new TalkBean();
					tb.setClassId(Constants.CLASS_ID);
					tb.setTeamType(t_type);
					// Uses the same session rule as tempId: the sender for personal messages, the
					// class id for class messages.
					if(t_type == 1){
						tb.setTeam_id(fromId);
					}else{//当前消息来自班级
						tb.setTeam_id(toId);
					}
					tb.setS_user_name(jo1.getString("send_user_name"));
					tb.setTeam_name(jo1.getString("send_user_name"));
					// For class messages, the sender name is replaced by the stored session name
					// of the matching row, so the class keeps its title.
					if(t_type != 1){
						for(TalkBean old : dbManager.queryTalk()){
							if(toId.equals(old.getTeam_id())){
								tb.setTeam_name(old.getTeam_name());
							}
						}
					}
					
					//当前消息类型：0：文字消息，1：图片消息，2：语音消息
					if(type.equals("0")){
						tb.setContent(jo1.getString("content"));
					}else if(type.equals("1")){
						tb.setContent("【图片】");
					}else if(type.equals("2")){
						tb.setContent("【语音】");
					}
					
					tb.setS_user_head(jo1.getString("send_user_head"));
					// Appending "000" multiplies the decimal value by 1000; for example, "1500"
					// becomes "1500000".
					tb.setAdd_time(jo1.getString("add_time")+"000");
					Intent intent = new Intent("com.alravio.corp.chat_list");
					// A new session is inserted with a count of 1 and broadcast as NEW_CHAT. An
					// existing one reads back the count already incremented in updateDB4ChatList;
					// -1 means no row was found.
					if(isNotific){//如果不在联系人列表则插入，圈圈为1，已经存在则更新消息数量
						tb.setNum(1);
						dbManager.addTalk(tb);
						intent.putExtra("com.alravio.corp.chat_list", Constants.NEW_CHAT);
					}else{
						int count = dbManager.queryTalkNumBaseId(tempId);
						if(-1 != count)tb.setNum(count);
						dbManager.updateTalk(tb);
						intent.putExtra("com.alravio.corp.chat_list", Constants.UPDATE_CHAT);
					}
					tbList.add(tb);
					context.sendBroadcast(intent);
					// The "push" setting defaults to true. When it is off, the message is still
					// stored and broadcast but no tip or notification appears.
					boolean push = MySharedPreferences.getConfig(context, "config","push", true);
					// 发出通知
					if(push){
						TipHelper.showTip(context);
						setNotify(tb);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 发送Notification 
	 * @param tb
	 */
	private void setNotify(TalkBean tb) {

		// A tap on the notification launches this activity by explicit component.
		String packageName = "com.alravio.corp";
		String className = "com.alravio.corp.welcome.SplashActivity";
		//封装notify的消息
		String mess = tb.getS_user_name()+"："+tb.getContent();
		//获得Notification Manager 也可以说是状态栏
		notificationManager = (NotificationManager)context
		.getSystemService(Context.NOTIFICATION_SERVICE);

		//创建Notivication,并且给他赋值，最上面的小图标，以及消息
		Notification notification = new Notification(R.drawable.logo
		,"示例学堂", System.currentTimeMillis());
		// Auto-cancel removes the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = 0xff0000ff;
		notification.ledOnMS = 5000;
		//自定义通知栏布局，显示图标以及消息
		RemoteViews contentView = new RemoteViews(context
		.getPackageName(),R.layout.notification);
		contentView.setImageViewResource(R.id.notifyImageView
		,R.drawable.logo);
		contentView.setTextViewText(R.id.notifyTextView
		,mess);
		notification.contentView = contentView;
		//设定action
		Intent notificationIntent = new Intent("android.intent.action.MAIN");
		notificationIntent.addCategory("android.intent.category.LAUNCHER");
		notificationIntent.setComponent(new ComponentName(packageName
		,className));
		notificationIntent
		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
		// FLAG_IMMUTABLE is required on recent Android versions.
		PendingIntent contentItent = PendingIntent.getActivity(context
		,0, notificationIntent,
		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentItent;
		// From Android O on, a channel is required. Creating an existing channel id again does not
		// duplicate it. recoverBuilder rebuilds the notification with that channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("chat", "聊天消息", NotificationManager.IMPORTANCE_LOW));
			notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("chat").build();
		}
		notificationManager.notify(ONGOING_ID,notification);
}
}
