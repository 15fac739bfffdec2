/*
 * Splash screen that sets up the cache folders and, after three seconds, logs in again with the
 * stored credentials when the saved check flag is "1". In every other case it opens
 * UserLoadingActivity. The login reply comes back on httpHandler, and getJsonData parses it. That
 * step clears several preference files, stores the user record, the parent and teacher arrays and
 * the team ids, and fills the static fields of Constants for role, school and class. Success opens
 * LeadActivity. A failed status, an empty reply or bad JSON leads to the login screen, and a
 * teacher without class records gets a dialog that closes the screen.
 */
package com.alravio.corp.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.alravio.corp.R;
import com.alravio.corp.bean.ParentBean;
import com.alravio.corp.bean.TeacherInfoBean;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.MySharedPreferences;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏界面、主要实现自动登陆功能
 * 
 * @ClassName SplashActivity
 */
public class SplashActivity extends Activity {

	/**
	 * Shown only while the automatic login request is in flight.
	 */
	private ProgressDialog pd;
	/**
	 * Read from preferences in the delayed task and sent to the server unchanged by requestData.
	 */
	String user_nameString, user_passwordString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		// Runs first so Constants.path is set before any other code on this screen can use it.
		createCache();//创建缓存目录
		
		pd = new ProgressDialog(this);
		pd.setMessage("正在登陆、 请稍后....");

		// The task runs on the main thread after 3000 ms, so the splash layout stays up for at
		// least that long.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				// A null flag (nothing saved) and any value other than "1" both lead to the manual
				// login screen.
				String is_checkString = MySharedPreferences.getUserPassword(SplashActivity.this).getIs_check();
				if (is_checkString != null) {
					if (is_checkString.equals("1")) {
						user_nameString = MySharedPreferences
								.getUserPassword(SplashActivity.this).getUser_phoneNum();
						user_passwordString = MySharedPreferences
								.getUserPassword(SplashActivity.this).getUser_password();
						pd.show();
						requestData();
					} else {
						Intent intent = new Intent(SplashActivity.this,
								UserLoadingActivity.class);
						startActivity(intent);
						SplashActivity.this.finish();
					}
				} else {
					Intent intent = new Intent(SplashActivity.this,UserLoadingActivity.class);
					startActivity(intent);
					SplashActivity.this.finish();
				}
			}
		}, 3000);
	}

	
	/**
	 * 请求登录数据
	 */
	private void requestData() {
		String url = Constants.USER_LOADING_URL;
		String[] key = new String[] { "username", "password" };
		// 记住的密码已是登录发送的MD5值
		String[] value = new String[] { user_nameString, user_passwordString };
		NetUtils.getData(httpHandler, url, key, value);

	}

	/**
	 * Both fields are filled by getJsonData. Only status decides the branch.
	 */
	int status;
	String info;
	Handler httpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// A null reply counts as a failed login: the dialog closes and the login screen opens.
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				pd.dismiss();
				Intent intent = new Intent(SplashActivity.this, UserLoadingActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		}
	};

	private void getJsonData(String webContent) {
			try {
				JSONObject jo = new JSONObject(webContent);
				status = jo.getInt("status");
				info = jo.getString("info");
				if (status == 1) {
					
					//初始化SharedPreference
					initSharedPreference();
					Constants.IS_LOGIN = true;
					Constants.PSD = user_passwordString;
					//获取data信息JSON
					String data = jo.getString("data");

					//将data中的信息封装成JSONObject
					JSONObject dataJo = new JSONObject(data);
					//保存用户数据到sharedPreference中
					JSONObject userInfoJson = dataJo.getJSONObject("user_info");
					// The fields work, school_name and school_logo are optional and stay null when
					// absent. Every other field is read with getString, which throws if the field
					// is missing and sends control to the catch block.
					String work = null;
					if (userInfoJson.has("work")) {
						work = userInfoJson.getString("work");
					}
					String teacher = userInfoJson.getString("teacher");
					String parent = userInfoJson.getString("parent");
					String master = userInfoJson.getString("master");
					String student = userInfoJson.getString("student");
					String is_ok = userInfoJson.getString("is_ok");
					String school_id = userInfoJson.getString("school_id");
					String schoolName = null;
					String schoolLogo = null;
					if (userInfoJson.has("school_name")) {
						schoolName = userInfoJson.getString("school_name");
					}
					if (userInfoJson.has("school_logo")) {
						schoolLogo = userInfoJson.getString("school_logo");
					}
					UserLoadingInfoBean ulib = new UserLoadingInfoBean();
					ulib.setUser_id(userInfoJson.getString("user_id"));

					String name = userInfoJson.getString("real_name");
					ulib.setReal_name(name);
					ulib.setIntegral(userInfoJson.getString("integral"));
					ulib.setSex(userInfoJson.getString("sex"));
					ulib.setRegion_id(userInfoJson.getString("region_id"));
					ulib.setRegion_name(userInfoJson.getString("region_name"));
					ulib.setEmail(userInfoJson.getString("email"));
					ulib.setPhone(userInfoJson.getString("phone"));
					ulib.setUser_head(userInfoJson.getString("user_head"));
					ulib.setSign_desc(userInfoJson.getString("sign_desc"));
					ulib.setSchool_id(school_id);
					ulib.setTeacher(teacher);
					ulib.setWork(work);
					ulib.setParent(parent);
					ulib.setMaster(master);
					ulib.setStudent(student);
					ulib.setIs_ok(is_ok);
					
					Constants.SCHOOL_ID = school_id;
					Constants.SCHOOL_NAME = schoolName;
					Constants.SCHOOL_LOGO = schoolLogo;

					// Saved here and again after the role blocks, because the parent block may
					// replace real_name.
					MySharedPreferences.saveUserDataInfo(this, ulib);
					// The role blocks run in the order master, parent, teacher. Each match
					// overwrites ROLE and the school fields, so the last match wins. For example,
					// a user flagged both master and teacher, with teacher records present, ends
					// as IS_TEACHER.
					if (master.equals("1")) {
						// Unlike the earlier optional reads, these fields are required for a
						// master, and a missing one throws.
						schoolName = userInfoJson.getString("school_name");
						schoolLogo = userInfoJson.getString("school_logo");

						Constants.SCHOOL_ID = school_id;
						Constants.ANOTHER_SCHOOL_ID = school_id;
						Constants.ROLE = Constants.IS_MASTER;
						Constants.SCHOOL_NAME = schoolName;
						Constants.SCHOOL_LOGO = schoolLogo;
						Constants.ANOTHER_SCHOOL_NAME = schoolName;
						Constants.ANOTHER_SCHOOL_LOGO = schoolLogo;
					}
					if (parent.equals("1")) {
						JSONArray parent_array = dataJo.getJSONArray("parent");
						System.out.println("保存家长信息");
						MySharedPreferences.savaParentJson(this,parent_array.toString());
						ArrayList<ParentBean> pbList = MySharedPreferences.getParentInfo(this);
						if (pbList != null && pbList.size() > 0) {
							// Only the first stored parent record decides the school and class.
							ParentBean pb = pbList.get(0);
							Constants.ROLE = Constants.IS_PARENT;
							Constants.SCHOOL_ID = pb.getSchool_id();
							Constants.ANOTHER_SCHOOL_ID = pb.getSchool_id();
							Constants.SCHOOL_NAME = pb.getSchool_name();
							Constants.CLASS_ID = pb.getClass_id();
							Constants.SCHOOL_LOGO = pb.getShoolLogo();
							
							Constants.ANOTHER_SCHOOL_NAME = pb.getSchool_name();
							Constants.ANOTHER_SCHOOL_LOGO = pb.getShoolLogo();
							Constants.YEAR_NAME = pb.getYear_name();
							Constants.CLASS_NAME = pb.getClass_name();
							// When the real name is empty, null or the text "null", the name
							// becomes the child's name plus the relation. For example, "Ana" and
							// "Mother" give "AnaMother".
							if ("".equals(name) || name == null || "null".equals(name)) {
								name = pb.getReal_name()+pb.getRelation();
								ulib.setReal_name(name);
							}
							
						}
					}
					if (teacher.equals("1")) {
						JSONArray teacher_array = dataJo.getJSONArray("teacher");
						System.out.println("保存老师信息");
						MySharedPreferences.savaTeacherData(this, teacher_array.toString());
						ArrayList<TeacherInfoBean> tibList = MySharedPreferences.getTeacherInfo(this);
						
						// With no teacher records the user data is not saved a second time,
						// nothing is navigated, and the screen ends through the dialog.
						if (tibList != null && tibList.size() > 0) {
							TeacherInfoBean tib = tibList.get(0);
							Constants.ROLE = Constants.IS_TEACHER;
							Constants.SCHOOL_ID = tib.getSchool_id();
							Constants.ANOTHER_SCHOOL_ID = tib.getSchool_id();
							Constants.SCHOOL_NAME = tib.getSchool_name();
							Constants.CLASS_ID = tib.getClass_id();
							Constants.SCHOOL_LOGO = tib.getSchoolLogo();
							
							Constants.ANOTHER_SCHOOL_NAME = tib.getSchool_name();
							Constants.ANOTHER_SCHOOL_LOGO = tib.getSchoolLogo();
							Constants.YEAR_NAME = tib.getYear_name();
							Constants.CLASS_NAME = tib.getClass_name();
						} else {
							pd.dismiss();
							showDialog(this);
							return;
						}
					}
					// The second save keeps any name taken from the parent record.
					MySharedPreferences.saveUserDataInfo(this, ulib);
					MySharedPreferences.saveData(this, "user_id", ulib.getUser_id());
					// team_array is required. A reply without it throws after the user data has
					// already been saved.
					JSONArray teamJa = dataJo.getJSONArray("team_array");
					MySharedPreferences.savaTeamIds(this, teamJa.toString());
					Intent intent_loading = new Intent();
					intent_loading.setClass(this, LeadActivity.class);
					// The extra is always true on this path.
					intent_loading.putExtra("isManager", true);
					startActivity(intent_loading);
					finish();

				} else {
					Intent intent = new Intent(this,UserLoadingActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				System.out.println("保存登录信息异常");
				Intent intent = new Intent(this,UserLoadingActivity.class);
				startActivity(intent);
				finish();
				e.printStackTrace();
			}
		// Reached on the success, failure and exception paths. The teacher-dialog path returns
		// early after dismissing the dialog itself.
		pd.dismiss();
	}
	
	/**
	 * Empties five preference files so that data from a previous account cannot mix with this
	 * login. commit writes each file synchronously.
	 */
	private void initSharedPreference() {
		SharedPreferences sharedPreferences = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();

		sharedPreferences = getSharedPreferences("teacher_data_info", Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		
		sharedPreferences = getSharedPreferences("parent_data_info", Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		
		sharedPreferences = getSharedPreferences("master_data_info", Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		
		sharedPreferences = getSharedPreferences("team_array", Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
	
	private void showDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您的教师资料不完整，请完善资料后在登录");
		// The dialog cannot be cancelled, so the user must press one of the two buttons, and both
		// of them close the activity.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNeutralButton("取消", new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}
	/**
	 *    createCache(创建缓存)
	 */
	private void createCache() {
		File sdDir = null;
		// The path is the external storage directory when storage is mounted. Otherwise it is the
		// state string returned by getExternalStorageState.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		
		if (sdDir != null) {
			Constants.path = sdDir.toString();
		} else {
			Constants.path= Environment.getExternalStorageState();
		}
		
		
		File file = new File(Constants.path,"/com.alravio.corp/image/ico");
		// mkdirs also creates the missing parent folders, and it is called only when the folder
		// does not exist yet.
		if(!file.exists()){
			file.mkdirs();
		}
		
		
		File audioFile = new File(Constants.path,"/com.alravio.corp/audio");
		if(!audioFile.exists()){
			audioFile.mkdirs();
		}
	}
}
