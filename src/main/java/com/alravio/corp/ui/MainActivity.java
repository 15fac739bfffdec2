/*
 * Hosts the app's bottom tabs and its self-update flow. onCreate registers two app-only receivers
 * and writes the screen size, density and IMEI into Constants. It then reads the stored user to
 * pick the manager or ordinary layout, registers the push alias, builds the tabs and starts a
 * background version check. Badge state lives in static Constants flags: MyBrocastRecevier flips
 * badges and flags when broadcasts arrive, and onResume re-applies the flags against the current
 * tab. The update runs checkVersion, httpHandler, getJsonData, the update dialog, onClick, then
 * downLoadAPK on a worker thread reporting to mHandler, which opens the APK only after a
 * successful download whose signatures match the installed app.
 */
package com.alravio.corp.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.activity.CommunicateActivity;
import com.alravio.corp.ui.communicate.activity.QuestionListActivity;
import com.alravio.corp.ui.grade.activity.GradeActivity;
import com.alravio.corp.ui.grade.style.StyleMainActivity;
import com.alravio.corp.ui.homework.activity.GradeResult;
import com.alravio.corp.ui.homework.activity.HomeworkActivity;
import com.alravio.corp.ui.manager.activity.ManagerActivity;
import com.alravio.corp.ui.me.activity.ClassPhotoActivity;
import com.alravio.corp.ui.me.activity.IntegralQueryActivity;
import com.alravio.corp.ui.me.activity.MeActivity;
import com.alravio.corp.ui.me.activity.StudentQestionAnswer;
import com.alravio.corp.ui.me.activity.TeacherSetData;
import com.alravio.corp.ui.school.activity.LocationSourceActivity;
import com.alravio.corp.ui.school.activity.SchoolActivity;
import com.alravio.corp.ui.school.activity.ZixunListActivity;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.SimUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom-tab host for the app. It shows five tabs for ordinary users or four for managers, keeps
 * a "new info" badge on each tab, listens for the close broadcast and runs the version check and
 * APK update.
 */
public class MainActivity extends TabActivity implements View.OnClickListener{
	/**
	 * True when the stored master or work flag is "1". It decides which tabs exist and therefore
	 * which index each badge check in onResume compares against.
	 */
	private boolean is_manage = false;
	/**
	 * Message codes for mHandler. A progress message carries the total bytes in arg1 and the
	 * downloaded bytes in arg2. A finish message carries "success" or "failed" in obj.
	 */
	private final int LoadProgressID = 4;
	private final int LoadFinishID = 5;

	private MyBrocastRecevier receiver;
	private TabHost tabHost;
	/**
	 * Badge views, one per tab, each taken from that tab's tab_new_info_iv. The manager tab gets
	 * no badge field, so nothing here can show a badge on it.
	 */
	private ImageView schoolNiIv, gradeNiIv, communicationNiIv, homeworkNiIv, meNiIv;
	private View gradeTab;
	private UserLoadingInfoBean userInfo;
	private ClientBrocastRecevier quiteRecevier;
	/**
	 * Counts back presses inside the 3-second window kept by dispatchKeyEvent. A timer resets it
	 * to 0.
	 */
	private int keyBackClickCount = 0;
	/**
	 * Holds whichever dialog is showing: the update prompt or the download progress dialog. Each
	 * show method overwrites it, so a later dismiss only reaches the most recent one.
	 */
	private Dialog mDialog;
	/**
	 * Set by getJsonData from the "data" field and read by downLoadAPK on the worker thread.
	 */
	private String downloadUrl;
	private ProgressBar pbProgress;
	private TextView tvProgress;
	/**
	 * The cache file "temp.apk" written by downLoadAPK and read by mHandler when the finish
	 * message arrives.
	 */
	private File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature has to run before setContentView further down, or the window
        // feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		receiver = new MyBrocastRecevier();
		// On API 33 and above, RECEIVER_NOT_EXPORTED limits both receivers to broadcasts sent from
		// inside this app. Older versions register them without that flag.
		IntentFilter intentFilter = new IntentFilter("com.alravio.corp.nav_tab");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
       /**
        * 关闭程序的广播
        */
		quiteRecevier = new ClientBrocastRecevier();
		IntentFilter quitFilter = new IntentFilter("com.alravio.corp.clientservice");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(quiteRecevier, quitFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(quiteRecevier, quitFilter);
		}
		/**
		 * 获取屏幕的宽高以及密度
		 */
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// These static values are shared app-wide through Constants, so they are written before
		// any tab activity is created.
		Constants.WIDTH = display.getWidth();
		Constants.HEIGHT = display.getHeight();
		Constants.DENSITY = this.getResources().getDisplayMetrics().density;
		Constants.IMEI = SimUtil.getIMEI(MainActivity.this);
		
		/**
		 * 如果是教师或者是班管则不现实年级标
		 */
		userInfo = MySharedPreferences.getUserDataInfo(MainActivity.this);
		String is_master = userInfo.getMaster();
		String word = userInfo.getWork();
		// Either flag equal to the string "1" selects the four-tab manager layout. Null or any
		// other value leaves the five-tab layout.
		if (is_master != null && "1".equals(is_master))
		{
			is_manage = true;
		}
		if (word != null && "1".equals(word))
		{
			is_manage = true;
		}
		// push() reads userInfo and initView() reads is_manage, so both must follow the preference
		// lookup above.
		setContentView(R.layout.activity_main);
		push();
		initView();
		// The version request goes out off the main thread. Its reply comes back through
		// httpHandler, which was created on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				checkVersion();
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_close:
			// The close item does not call finish() itself. It broadcasts STOP_SERVICE, which
			// ClientBrocastRecevier turns into finish(). Every item then falls through to super.
			Intent intent = new Intent("com.alravio.corp.clientservice");
			intent.putExtra("client_service", Constants.STOP_SERVICE);
			sendBroadcast(intent);
			break;
		case R.id.menu_grade:
			startActivity(new Intent(this, GradeActivity.class));
			break;
		case R.id.menu_grade_result:
			startActivity(new Intent(this, GradeResult.class));
			break;
		case R.id.menu_class_photo:
			startActivity(new Intent(this, ClassPhotoActivity.class));
			break;
		case R.id.menu_integral:
			startActivity(new Intent(this, IntegralQueryActivity.class));
			break;
		case R.id.menu_student_question:
			startActivity(new Intent(this, StudentQestionAnswer.class));
			break;
		case R.id.menu_question_list:
			startActivity(new Intent(this, QuestionListActivity.class));
			break;
		case R.id.menu_location_source:
			startActivity(new Intent(this, LocationSourceActivity.class));
			break;
		case R.id.menu_zixun:
			startActivity(new Intent(this, ZixunListActivity.class));
			break;
		case R.id.menu_teacher_set:
			startActivity(new Intent(this, TeacherSetData.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		/**
		 * 创建底部导航栏菜单
		 */
		tabHost = this.getTabHost();
		/**
		 * 校园综合
		 */
		View newsTab = LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
		ImageView schoolIv = (ImageView) newsTab.findViewById(R.id.tab_iv);
		schoolNiIv = (ImageView) newsTab.findViewById(R.id.tab_new_info_iv);
		schoolIv.setImageResource(R.drawable.school_tab);

		/**
		 * 年级通知
		 */
		gradeTab = LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
		 ImageView gradeIv = (ImageView) gradeTab.findViewById(R.id.tab_iv);
		gradeNiIv = (ImageView) gradeTab.findViewById(R.id.tab_new_info_iv);
		gradeIv.setImageResource(R.drawable.grade_tab);

		/**
		 * 在线交流
		 */
		View communicationTab = LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
		ImageView communicationIv = (ImageView) communicationTab.findViewById(R.id.tab_iv);
		communicationNiIv = (ImageView) communicationTab.findViewById(R.id.tab_new_info_iv);
		communicationIv.setImageResource(R.drawable.communicate_tab);
    
		/**
		 * 作业管理
		 * */
		View homeworkTab = LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
		ImageView homeworkIv = (ImageView) homeworkTab.findViewById(R.id.tab_iv);
		homeworkNiIv = (ImageView) homeworkTab.findViewById(R.id.tab_new_info_iv);
		homeworkIv.setImageResource(R.drawable.homework_tab);
		
		/**
		 * Me
		 * */
		View meTab = LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
		ImageView meIv = (ImageView) meTab.findViewById(R.id.tab_iv);
		meNiIv = (ImageView) meTab.findViewById(R.id.tab_new_info_iv);
		meIv.setImageResource(R.drawable.me_tab);
		
		// The manager layout has no grade or homework tab: index 1 is MANAGER_TAB, 2 COMMUNICATE_TAB and
		// 3 ME_TAB.
		if (!is_manage)
		{
		Intent intent = new Intent().setClass(this, SchoolActivity.class);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("SCHOOL_TAB").setIndicator(newsTab).setContent(intent);
		tabHost.addTab(tabSpec);

		intent = new Intent().setClass(this, StyleMainActivity.class);
		tabSpec = tabHost.newTabSpec("GRADE_TAB").setIndicator(gradeTab).setContent(intent);
		tabHost.addTab(tabSpec);

		intent = new Intent().setClass(this, CommunicateActivity.class);
		tabSpec = tabHost.newTabSpec("COMMUNICATE_TAB").setIndicator(communicationTab).setContent(intent);
		tabHost.addTab(tabSpec);
		
		intent = new Intent().setClass(this, HomeworkActivity.class);
		tabSpec = tabHost.newTabSpec("HOMEWORK_TAB").setIndicator(homeworkTab).setContent(intent);
		tabHost.addTab(tabSpec);
		
		intent = new Intent().setClass(this,MeActivity.class);
		tabSpec = tabHost.newTabSpec("ME_TAB").setIndicator(meTab).setContent(intent);
		tabHost.addTab(tabSpec);
		}
		else
		{
			Intent intent = new Intent().setClass(this, SchoolActivity.class);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec("SCHOOL_TAB").setIndicator(newsTab).setContent(intent);
			tabHost.addTab(tabSpec);

			// The manager tab's badge view is never stored, so this tab has no badge.
			View managerTab = LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
			((ImageView) managerTab.findViewById(R.id.tab_iv)).setImageResource(R.drawable.manager_tab);
			intent = new Intent().setClass(this, ManagerActivity.class);
			tabSpec = tabHost.newTabSpec("MANAGER_TAB").setIndicator(managerTab).setContent(intent);
			tabHost.addTab(tabSpec);

			intent = new Intent().setClass(this, CommunicateActivity.class);
			tabSpec = tabHost.newTabSpec("COMMUNICATE_TAB").setIndicator(communicationTab).setContent(intent);
			tabHost.addTab(tabSpec);
			
			intent = new Intent().setClass(this,MeActivity.class);
			tabSpec = tabHost.newTabSpec("ME_TAB").setIndicator(meTab).setContent(intent);
			tabHost.addTab(tabSpec);
		}
		// Opens on the school tab in both layouts and publishes the host in the static
		// Constants.tabHost.
		tabHost.setCurrentTab(0);
		Constants.tabHost = tabHost;
	}

	@Override
	protected void onDestroy() {
		// Both receivers are registered in onCreate, and they are unregistered before
		// super.onDestroy().
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
		if (quiteRecevier != null)
		{
			unregisterReceiver(quiteRecevier);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If tabHost is still null, the tab index defaults to 0. For each flag, the badge is shown
		// when the user is on another tab. If the user is on that tab, the flag is cleared instead
		// and the badge's visibility is left unchanged. Example: COMMUNICATE_IS_VISIBLE true with
		// current tab 2 sets the flag false and touches no view.
		int currentTab = 0;
		if (tabHost != null)
		{
			currentTab = tabHost.getCurrentTab();
		}
		if (Constants.SCHOOL_IS_VISIBLE)
		{
			if (currentTab != 0)
			{
				schoolNiIv.setVisibility(View.VISIBLE);
			}
			else
			{
				Constants.SCHOOL_IS_VISIBLE = false;
			}
		}
		// The manager layout has no grade or homework tab (its indices 1 and 3 are the manager and
		// me tabs), so those two flags are left alone there.
		if (Constants.GRADE_IS_VISIBLE && !is_manage)
		{
			if (currentTab != 1)
			{
				gradeNiIv.setVisibility(View.VISIBLE);
			}
			else
			{
				Constants.GRADE_IS_VISIBLE = false;
			}
		}
		// This only clears the flag when index 1 is current, and in the ordinary layout index 1 is
		// the grade tab. No badge is ever shown for the manager flag here.
		if (Constants.MANAGER_IS_VISIBLE && currentTab == 1)
		{
			Constants.MANAGER_IS_VISIBLE = false;
		}
		if (Constants.COMMUNICATE_IS_VISIBLE)
		{
			if (currentTab != 2)
			{
				communicationNiIv.setVisibility(View.VISIBLE);
			}
			else
			{
				Constants.COMMUNICATE_IS_VISIBLE = false;
			}
		}
		if(Constants.HOMEWORK_IS_VISIBLE && !is_manage)
		{
			if(currentTab !=3)
			{
				homeworkNiIv.setVisibility(View.VISIBLE);
			}
			else
			{
				Constants.HOMEWORK_IS_VISIBLE = false;
			}
		}
		if(Constants.ME_IS_VISIBLE)
		{
			// The me tab sits at index 3 in the four-tab manager layout and at index 4 in the
			// five-tab layout.
			if(currentTab != (is_manage ? 3 : 4))
				meNiIv.setVisibility(View.VISIBLE);
			else
				Constants.ME_IS_VISIBLE = false;
		}
	}

	/**
	 * 更新云平台通知状态的广播接收者
	 */
	public class MyBrocastRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// witch_view selects the tab and gone_or_visible the wanted state, with 0 as its
			// default. Each branch acts only when the badge differs from the request. GONE hides a
			// badge only if it is VISIBLE, and VISIBLE shows it only if it is GONE. An INVISIBLE
			// badge is left as is, and the matching Constants flag is updated alongside the view.
			int witch = intent.getIntExtra("witch_view", -1);
			int goneOrVisible = intent.getIntExtra("gone_or_visible", 0);
			switch (witch) {
			case Constants.RECEVIER_SCHOOL:
				if (schoolNiIv != null)
				{
					if (goneOrVisible == Constants.GONE && schoolNiIv.getVisibility() == View.VISIBLE)
					{
						schoolNiIv.setVisibility(View.GONE);
						Constants.SCHOOL_IS_VISIBLE = false;
					}
					else if (goneOrVisible == Constants.VISIBLE && schoolNiIv.getVisibility() == View.GONE)
					{
						schoolNiIv.setVisibility(View.VISIBLE);
						Constants.SCHOOL_IS_VISIBLE = true;
					}
				}
				break;
			case Constants.RECEVIER_GRADE:
				// The grade, communicate, homework and me badges need Constants.IS_LOGIN. Without
				// it a toast appears and the badge is untouched. The school badge has no login
				// check.
				if (!Constants.IS_LOGIN)
				{
					Toast.makeText(MainActivity.this, "您还没有登录！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (gradeNiIv != null)
				{
					if (goneOrVisible == Constants.GONE && gradeNiIv.getVisibility() == View.VISIBLE)
					{
						gradeNiIv.setVisibility(View.GONE);
						Constants.GRADE_IS_VISIBLE = false;
					}
					else if (goneOrVisible == Constants.VISIBLE && gradeNiIv.getVisibility() == View.GONE)
					{
						gradeNiIv.setVisibility(View.VISIBLE);
						Constants.GRADE_IS_VISIBLE = true;
					}
				}
				break;
			case Constants.RECEVIER_COMMUNICATE:
				if (!Constants.IS_LOGIN)
				{
					Toast.makeText(MainActivity.this, "您还没有登录！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (communicationNiIv != null)
				{
					if (goneOrVisible == Constants.GONE && communicationNiIv.getVisibility() == View.VISIBLE)
					{
						communicationNiIv.setVisibility(View.GONE);
						Constants.COMMUNICATE_IS_VISIBLE = false;
					}
					else if (goneOrVisible == Constants.VISIBLE && communicationNiIv.getVisibility() == View.GONE)
					{
						communicationNiIv.setVisibility(View.VISIBLE);
						Constants.COMMUNICATE_IS_VISIBLE = true;
					}
				}
				break;
			case Constants.RECEVIER_HOMEWORK:
				if (!Constants.IS_LOGIN)
				{
					Toast.makeText(MainActivity.this, "您还没有登录！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (homeworkNiIv != null)
				{
					if (goneOrVisible == Constants.GONE && homeworkNiIv.getVisibility() == View.VISIBLE)
					{
						homeworkNiIv.setVisibility(View.GONE);
						Constants.HOMEWORK_IS_VISIBLE = false;
					}
					else if (goneOrVisible == Constants.VISIBLE && homeworkNiIv.getVisibility() == View.GONE)
					{
						homeworkNiIv.setVisibility(View.VISIBLE);
						Constants.HOMEWORK_IS_VISIBLE = true;
					}
				}
				break;
			case Constants.RECEVIER_ME:
				if (!Constants.IS_LOGIN)
				{
					Toast.makeText(MainActivity.this, "您还没有登录！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (meNiIv != null)
				{
					if (goneOrVisible == Constants.GONE && meNiIv.getVisibility() == View.VISIBLE)
					{
						meNiIv.setVisibility(View.GONE);
						Constants.ME_IS_VISIBLE = false;
					}
					else if (goneOrVisible == Constants.VISIBLE && meNiIv.getVisibility() == View.GONE)
					{
						meNiIv.setVisibility(View.VISIBLE);
						Constants.ME_IS_VISIBLE = true;
					}
				}
				break;
			}
		}
	}

	/**
	 * 主要是关闭程序的广播
	 */
	public class ClientBrocastRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// STOP_SERVICE is the close signal. Both the "close" menu item and a second back press send it.
			int flag = intent.getIntExtra("client_service", 0);
			if (flag == Constants.STOP_SERVICE)
			{
				// Finishing runs onDestroy, which unregisters both receivers.
				MainActivity.this.finish();
			}
		}

	}

	/**
	 * Only back key-down events are handled here, and they are consumed by returning true. Back
	 * key-up events and all other keys go to super. The post-increment means the first press sees
	 * 0: it shows a toast and schedules a reset to 0 after 3000 ms on the Timer's own thread. A
	 * second press inside that window sees 1 and broadcasts the close signal. Any further press
	 * sees 2 or more and matches no case.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyBackClickCount++) {
			case 0:
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackClickCount = 0;
					}
				}, 3000);
				break;
			case 1:
				Intent intent = new Intent("com.alravio.corp.clientservice");
				intent.putExtra("client_service", Constants.STOP_SERVICE);
				sendBroadcast(intent);
				break;
			}
		}
		else
		{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	public void push()
	{
		// The push alias is "sp_" followed by the stored user id, so user id 42 registers as
		// "sp_42". Both callbacks are empty, so a success or failure result has no effect here.
		String user_id = userInfo.getUser_id();
		XGPushManager.registerPush(getApplicationContext(),"sp_"+user_id,new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int flag) {
			}
			
			@Override
			public void onFail(Object data, int errCode, String msg) {
				
			}
		});
	}
	
	
	private void checkVersion() {
		// If the package lookup throws, versionCode stays 0. The request sends parameter "v" with
		// the version code to BASE_URL + "Userdata/version_check".
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url = Constants.BASE_URL + "Userdata/version_check";
		String[] key = {"v"};
		String[] value = {String.valueOf(versionCode)};
		NetUtils.getData(httpHandler, url, key, value);
	}
	/**
	 * Handles the version-check reply on the thread that built the activity. A null or empty body
	 * is ignored.
	 */
	Handler httpHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null && !"".equals(webContent))
			{
				getJsonData(webContent);
			}
		}
	};
	
	private void getJsonData(String webContent) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(webContent);
			// The reply must hold an int "status" and a string "info". If either is missing,
			// getInt or getString throws JSONException, which is caught and logged, so no dialog
			// appears. Only status 1 with a non-null, non-empty "data" URL opens the update
			// prompt.
			int status = jsonObject.getInt("status");
			jsonObject.getString("info");
			if(status == 1)
			{
				downloadUrl = jsonObject.getString("data");
				if(!jsonObject.isNull("data") && !"".equals(downloadUrl) && downloadUrl != null)
				{
					showUpdateVersionDialog();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void showUpdateVersionDialog() {
		// Both buttons route to onClick. setCancelable(false) means back cannot dismiss the
		// prompt, so the user must choose one of the two buttons.
		mDialog = new Dialog(MainActivity.this,R.style.custom_dialog_style);
		View view = View.inflate(MainActivity.this, R.layout.update_version_dialog, null);
		view.findViewById(R.id.tv_update_version_dialog_ok).setOnClickListener(this);
		view.findViewById(R.id.tv_update_version_dialog_cancel).setOnClickListener(this);
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		mDialog.show();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		// The dialog width is cut to about 80% of the screen using integer division. Example: a
		// width of 1080 gives 1080/10*2 = 216, so the dialog is 864 wide. A width of 725 gives
		// 72*2 = 144, so it is 581 wide. The attributes are changed after show().
		params.width = width - (width/10*2);
		mDialog.getWindow().setAttributes(params);
	}
	
	private void showDownLoadingDialog() {
		mDialog = new Dialog(MainActivity.this,R.style.custom_dialog_style);
		View view = View.inflate(MainActivity.this, R.layout.down_load_apk_dialog, null);
		// pbProgress and tvProgress must be assigned here before downLoadAPK starts, because it
		// writes to them. onClick calls this method before starting the thread.
		pbProgress = (ProgressBar) view.findViewById(R.id.pb_down_load_apk_dialog);
		tvProgress = (TextView) view.findViewById(R.id.tv_down_load_apk_dialog);
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		mDialog.show();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = width - (width/10*2);
		mDialog.getWindow().setAttributes(params);
	}
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LoadProgressID:
				int total = msg.arg1;
				int progress = msg.arg2;
				// Shows downloaded over total in readable units. Example: arg2 524288 and arg1
				// 2097152 display as "512.0KB/2.0MB".
				tvProgress.setText(transformProgress(progress)+"/"+transformProgress(total));
				break;
			case LoadFinishID:
				mDialog.dismiss();
				String status = (String) msg.obj;
				// The installer is launched only when the download reported success and the file's
				// package and signatures match this app. The chmod call gives the cache file mode
				// 644. If chmod fails, the error is logged and the install still goes ahead, and
				// the activity finishes once the install intent is started.
				if("success".equals(status) && isSignedAsThisApp(tempFile))
				{
					try {
						String [] command = { "chmod", "644", tempFile.getPath()};  
						ProcessBuilder builder = new ProcessBuilder(command);  
						builder.start();  
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
					startActivity(intent);
					MainActivity.this.finish();
				}
				else
				{
					// This branch covers a non-200 response, any exception during the download and
					// a signature or package mismatch.
					Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
	private void downLoadAPK() {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// The connection allows 10 s to connect and 30 s between reads. Exceeding either
			// throws, which is caught and reported as "failed".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.connect();
			Message msg ;
			if(conn.getResponseCode() == 200)
			{
				is = conn.getInputStream();
				tempFile = getTempFile("temp.apk");
				fos = new FileOutputStream(tempFile);
				// A missing Content-Length gives -1. Java integer division then makes
				// resfreshCount 0, so every chunk is reported. With a total of 2,500,000,
				// resfreshCount is 100,000, so a progress message is sent about every 100 KB. One
				// more is sent when downloaded equals total.
				int total = conn.getHeaderFieldInt("Content-Length", -1);
				int resfreshCount = total / 25;
				pbProgress.setMax(total);
				pbProgress.setProgress(0);
				
				msg = mHandler.obtainMessage();
				msg.what = LoadProgressID;
				msg.arg1 = total;
				msg.arg2 = 0;
				mHandler.sendMessage(msg);
				int downloaded = 0;
				int reported = 0;
				// Reads in 10 KB chunks. reported == 0 forces a report for the first chunk.
				byte[] buffer = new byte[1024*10];
				int len = -1;
				while((len = is.read(buffer) )!= -1)
				{
					fos.write(buffer, 0, len);
					downloaded += len;
					/*使获得数据均匀*/
					if(reported == 0 || downloaded >reported + resfreshCount || downloaded == total)
					{
						reported = downloaded;
						pbProgress.setProgress(downloaded);
						msg = mHandler.obtainMessage(LoadProgressID);
						msg.arg1 = total;
						msg.arg2 = downloaded;
						mHandler.sendMessage(msg);
					}
				}
				// Success is sent once the stream ends, whether or not the byte count reached the
				// advertised total. The signature check in mHandler is what rejects a truncated or
				// foreign file.
				msg = mHandler.obtainMessage();
				msg.what = LoadFinishID;
				msg.obj = "success";
				mHandler.sendMessage(msg);
			}
			else
			{
				msg = mHandler.obtainMessage();
				msg.what = LoadFinishID;
				msg.obj = "failed";
				mHandler.sendMessage(msg);
			}
		}catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.what = LoadFinishID;
			msg.obj = "failed";
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}finally
		{
			try {
				if(conn != null)
					conn.disconnect();
				if(fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally
			{
				if(is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
				
		}
	}
	public String transformProgress(int i)
	{
		String result = "";
		// 1048576 is 1024*1024. Values of at least 1 MiB print in MB, values of at least 1 KiB in
		// KB, and anything smaller in bytes. Example: 1536 gives "1.5KB". A total of -1 fails both
		// divisions and prints "-1B".
		if(i/1048576 > 0)			//MB
		{
			result = divide(i,1048576) + "MB";
		}else if(i/1024 > 0)		//KB
		{
			result = divide(i,1024) + "KB";
		}
		else						//B
		{
			result = i +"B";
		}
		return result;
	}
	public double divide(int m, int n)
	{
		BigDecimal bd1 = new BigDecimal(m);
		BigDecimal bd2 = new BigDecimal(n);
		// Rounds to two decimals, half-up. Example: divide(1500000, 1048576) = 1.4305... returns
		// 1.43.
		double result = bd1.divide(bd2,2,BigDecimal.ROUND_HALF_UP).doubleValue();
		return result;
	}
	private boolean isSignedAsThisApp(File apk)
	{
		try {
			PackageManager pm = getPackageManager();
			// Reads the archive's package name and signatures from the file. If the file cannot be
			// parsed, names another package or has no signatures, the method returns false.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null)
			{
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures, equal in the same order, as the
			// installed package. Any exception, including a null file, makes the check fail.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	private File getTempFile(String fileName) throws Exception
	{
		// Always the same name in the app cache directory, so each download overwrites the
		// previous temp.apk.
		File file = new File(getCacheDir(),fileName);
		return file;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_update_version_dialog_ok:
			// Dismisses the prompt, then replaces mDialog with the progress dialog before the
			// download thread starts. That order lets downLoadAPK find pbProgress already set.
			mDialog.dismiss();
			showDownLoadingDialog();
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					downLoadAPK();
				}
			}).start();
			break;
		case R.id.tv_update_version_dialog_cancel:
			// Cancel only closes the prompt. Nothing re-checks the version until onCreate runs
			// again.
			if(mDialog != null)
				mDialog.dismiss();
			break;
		}
	}
}
