/*
 * Shows the homework posted for the current class on one chosen day as a list, and can switch to a
 * grade page shown in a WebView. onCreate loads the switchable class list from preferences and
 * calls initView, which wires the views, sets search_time to today, shows the progress dialog and
 * calls requestData. The server reply arrives in httpHandler; getJsonData rebuilds workBeans from
 * it, and HomeWorkAdapter draws one row per bean. The static Constants.CLASS_ID is the class being
 * viewed, and the class_id field holds the class whose data was last loaded, so comparing the two
 * reveals a switch. The day buttons, the date picker and the class-switch dialog each set
 * search_time or the Constants fields before calling requestData again.
 */
package com.alravio.corp.ui.homework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.GradeBean;
import com.alravio.corp.bean.HomeWorkBean;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.activity.LookOverActivity;
import com.alravio.corp.ui.school.fragment.RTPullListView;
import com.alravio.corp.ui.utils.UI_Utils;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.SizeUtils;
import com.alravio.corp.utils.TimeUtils;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业情况首页
 */
public class HomeworkActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code passed to ReleaseMessage; onActivityResult reloads the list only when this code
	 * returns with RESULT_OK.
	 */
	private static final int REQUEST_HOMEWORK = 1;
	private LinearLayout home_work_layout;
	private RelativeLayout home_grade_layout;
	private TextView home_work_tv, home_work_result_tv, home_work_title_tv_small;
	private ImageView home_work_write_iv, home_work_tabschool, home_work_map,
			home_work_line, home_work_right, home_work_left;
	// 成绩部分内容
	private WebView home_work_grade_webview;
	/**
	 * Set in onResume from the stored exam id; Integer.parseInt throws if that stored string is
	 * not numeric.
	 */
	int exam_index = 0;
	/**
	 * Path pieces appended to Constants.BASE_WEB_URL, e.g. BASE_WEB_URL + "p_select_score/id/" +
	 * class id + "/uid/" + user id.
	 */
	private String WEB_VIEW_GET_GRADE = "p_select_score/id/";

	private String WEB_VIEW_GET_WORK_LINE = "select_line/id/";

	private String WEB_VIEW_USERID = "/uid/";
	/**
	 * Filled once in initView from the stored user data and used in every grade and line URL.
	 */
	private String user_id = "";
	private RTPullListView home_work_listview;
	private TextView titleTv;
	private BitmapUtils bitmapUtils;
	private Resources res;
	private UserLoadingInfoBean userInfo;
	/**
	 * The adapter reads workBeans directly, so changing the list and then notifying or re-setting
	 * the adapter is what updates the screen.
	 */
	HomeWorkAdapter adapter;
	ArrayList<HomeWorkBean> workBeans;
	private ProgressDialog pd;
	/**
	 * Text form of the value TimeUtils.getDataUnix returns for a yyyy-MM-dd day; requestData sends
	 * it as the "time" parameter.
	 */
	private String search_time;
	private TextView tv_zuotian;
	private TextView tv_jintian;
	private TextView tv_sousuo;
	private ProgressBar moreProgressBar;
	/**
	 * myHandler acts only on LOAD_MORE_SUCCESS and LOAD_NEW_INFO; any other code falls through its
	 * switch.
	 */
	private static final int LOAD_NEW_INFO = 5;
	private static final int LOAD_SUCCESS = 1;// 刷新或初始化成功
	private static final int LOAD_MORE_SUCCESS = 3;// 更多成功
	private static final int INTERNET_FAILURE = -1;// 网络超时
	private static final int NO_MORE_INFO = 4;// 没有更多了
	/**
	 * Used both as a request parameter name in requestData and as a key into the maps in
	 * greadList.
	 */
	private static final String CLASS_ID = "class_id";
	private static final String SCHOOL_ID = "school_id";
	String image_urlString = "";
	/**
	 * Starts empty, so the first comparison with Constants.CLASS_ID counts as a class change
	 * unless that value is also empty.
	 */
	private String class_id = "";
	Handler myHandler;

	/**
	 * The class list is loaded before initView so items and greadList are ready when the switch
	 * dialog is first built. If the reply is posted to httpHandler on the main thread, it is not
	 * handled until onCreate returns, so workBeans is created by then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_work);
		GradeBean bean = MySharedPreferences.initGredeList(this);
		items = bean.getItems();
		greadList = bean.getGreadList();
		res = getResources();
		bitmapUtils = new BitmapUtils(this);
		initView();
		workBeans = new ArrayList<HomeWorkBean>();

	}

	/**
	 * Each call makes a new ProgressDialog and replaces pd; getJsonData, getJsonDataGrade or the
	 * empty-reply branch of httpHandler dismiss it.
	 */
	private void showDialog() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在读取中....");
		pd.show();

	}

	/**
	 * Runs on every return to this screen, so the title, the grade page and the list pick up a
	 * class chosen elsewhere while the screen was away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		titleTv.setText(Constants.SCHOOL_NAME);
		if (!Constants.IS_LOGIN) {
			UI_Utils.showLoginDialog(this);
		}
		// 添加作业成绩学校
		String exam_idString = MySharedPreferences.getDataExamId(this);
		// An empty stored exam id skips both the grade page load and the update of exam_index.
		if (!exam_idString.equals("")) {
			home_work_grade_webview.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
			home_work_grade_webview.getSettings().setDefaultTextEncodingName(
					"UTF-8");
			home_work_grade_webview
					.loadUrl(Constants.BASE_WEB_URL
							+ WEB_VIEW_GET_GRADE + exam_idString);
			exam_index = Integer.parseInt(exam_idString);
		}

		setTextName();
		// Broadcasts which screen is showing and a visibility flag under the "witch_view" and
		// "gone_or_visible" extras.
		Intent intent = new Intent("com.alravio.corp.nav_tab");
		intent.putExtra("witch_view", Constants.RECEVIER_HOMEWORK);
		intent.putExtra("gone_or_visible", Constants.GONE);
		sendBroadcast(intent);
		// Reloads only when the global class differs from the one last loaded. On the first resume
		// class_id is still empty, so unless Constants.CLASS_ID is also empty this sends a second
		// request after the one initView started.
		if (!class_id.equals(Constants.CLASS_ID)) {
			class_id = Constants.CLASS_ID;
			requestData();
		}
	}

	/**
	 * Reads the stored user once; a "1" in either the master or the work field sets is_manage,
	 * which hides the school-switch icon.
	 */
	private void initView() {
		userInfo = MySharedPreferences.getUserDataInfo(this);
		user_id = userInfo.getUser_id();

		is_teacher = userInfo.getTeacher();
		String is_master = userInfo.getMaster();
		String word = userInfo.getWork();
		if (is_master != null && "1".equals(is_master)) {
			is_manage = true;
		}
		if (word != null && "1".equals(word)) {
			is_manage = true;
		}
		RemoteImageView titleRiv = (RemoteImageView) findViewById(R.id.home_work_icon_iv);
		titleRiv.setImageUrl(Constants.SCHOOL_LOGO);
		titleTv = (TextView) findViewById(R.id.home_work_title_tv);
		tv_zuotian = (TextView) findViewById(R.id.tv_activity_home_work_zuotian);
		tv_zuotian.setOnClickListener(this);
		tv_jintian = (TextView) findViewById(R.id.tv_activity_home_work_jintian);
		tv_jintian.setOnClickListener(this);
		tv_sousuo = (TextView) findViewById(R.id.tv_activity_home_work_sousuo);
		tv_sousuo.setOnClickListener(this);
		// The middle button starts selected to match search_time, which is set to today further
		// down.
		tv_zuotian.setSelected(false);
		tv_jintian.setSelected(true);
		tv_sousuo.setSelected(false);
		home_work_tv = (TextView) findViewById(R.id.home_work_tv);
		home_work_result_tv = (TextView) findViewById(R.id.home_work_result_tv);
		home_work_layout = (LinearLayout) findViewById(R.id.home_work_layout);
		home_grade_layout = (RelativeLayout) findViewById(R.id.home_grade_layout);
		home_work_grade_webview = (WebView) findViewById(R.id.home_work_grade_webview);
		home_work_grade_webview.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		home_work_tv.setTextColor(getResources().getColor(R.color.green));
		home_work_write_iv = (ImageView) findViewById(R.id.home_work_write_iv);
		home_work_tabschool = (ImageView) findViewById(R.id.home_work_tabschool);
		if (is_manage) {
			home_work_tabschool.setVisibility(View.GONE);
		} else {
			home_work_tabschool.setVisibility(View.VISIBLE);
		}
		home_work_line = (ImageView) findViewById(R.id.home_work_line);

		home_work_map = (ImageView) findViewById(R.id.home_work_map);

		home_work_title_tv_small = (TextView) findViewById(R.id.home_work_title_tv_small);

		home_work_tabschool.setOnClickListener(this);
		home_work_write_iv.setOnClickListener(this);
		home_work_tv.setOnClickListener(this);
		home_work_result_tv.setOnClickListener(this);
		home_work_line.setOnClickListener(this);
		home_work_map.setOnClickListener(this);
		// The grade tab is hidden when the user is a teacher or the work flag is "1"; the write
		// icon appears only for teachers.
		if ("1".equals(is_teacher) || "1".equals(word)) {
			home_work_result_tv.setVisibility(View.GONE);
		} else {
			home_work_result_tv.setVisibility(View.VISIBLE);
		}
		if ("1".equals(is_teacher)) {
			home_work_write_iv.setVisibility(View.VISIBLE);
		} else {
			home_work_write_iv.setVisibility(View.GONE);
		}
		home_work_layout.setVisibility(View.VISIBLE);
		setTextName();
		home_work_listview = (RTPullListView) findViewById(R.id.home_work_listview);
		adapter = new HomeWorkAdapter();
		// The dialog must exist before requestData, because httpHandler and getJsonData call
		// pd.dismiss and would fail on a null pd.
		showDialog();
		search_time = String.valueOf(TimeUtils.getDataUnix("yyyy-MM-dd",
				TimeUtils.getCurrertData()));
		requestData();

		home_work_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// List positions are one ahead of workBeans indices, so position 1 opens
						// workBeans.get(0); a position of 0 would ask for index -1 and throw.
						HomeWorkBean homeWorkBean = workBeans.get(position - 1);
						Intent intent = new Intent(HomeworkActivity.this,
								DetailUI.class);
						intent.putExtra("homeWorkBean", homeWorkBean);
						startActivity(intent);
					}
				});
		// A pull refresh repeats the request for the current search_time; httpHandler ends the
		// refresh state with onRefreshComplete.
		home_work_listview.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				requestData();

			}
		});
		// Created on the main thread, so handleMessage runs there and may touch the list views
		// directly.
		myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_MORE_SUCCESS:
					moreProgressBar.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					home_work_listview.setSelectionfoot();
					break;

				case LOAD_NEW_INFO:

					adapter.notifyDataSetChanged();
					home_work_listview.onRefreshComplete();
					break;

				}
			};
		};

	}

	int status;
	String info;

	/**
	 * Sorts a path into three cases: 1 when UI_Utils.isImageFile accepts it, 2 for any other text
	 * that is not empty or the literal "null", 3 otherwise. For example, null, "" and "null" all
	 * give 3.
	 */
	private int is_image(String url) {
		int is_image = 0;
		boolean is_pic = UI_Utils.isImageFile(url);

		if (is_pic) {
			is_image = 1;
		} else {
			if (url != null && !url.equals("") && !url.equals("null")) {
				is_image = 2;
			} else {
				is_image = 3;
			}
		}
		return is_image;
	}

	/**
	 * Handles a grade reply: a class change first clears exam_result and exam_id, then a status of
	 * 1 appends each exam_name and exam_id in the same order, so index i of both lists describes
	 * one exam. pd is dismissed even when parsing fails.
	 */
	private void getJsonDataGrade(String webContent) {
		try {

			JSONObject jo = new JSONObject(webContent);
			status_grade = jo.getInt("status");
			info_grade = jo.getString("info");

			if (!class_id.equals(Constants.CLASS_ID)) {
				exam_result.clear();
				exam_id.clear();
				class_id = Constants.CLASS_ID;
			}
			if (status_grade == 1) {
				JSONArray ja = jo.getJSONArray("data");
				for (int index = 0; index < ja.length(); index++) {
					JSONObject jsonObject = (JSONObject) ja.opt(index);
					String keyString = jsonObject.getString("exam_id");
					String valueString = jsonObject.getString("exam_name");
					exam_result.add(valueString);
					exam_id.add(keyString);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.dismiss();
	}

/**
 * Shows pd and lets a background thread cancel it after three seconds, or at once if that thread
 * is interrupted.
 */
public void requestDataTh(){
	pd.show();
	new Thread() {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
				pd.cancel();
			} catch (InterruptedException e) {
				pd.cancel();
				e.printStackTrace();
			}
		}
	}.start();
}
	/**
	 * Joins the year name, the class name and a fixed suffix into the small title; it is called
	 * again after a tab change because the class may have changed.
	 */
	private void setTextName() {
		String name = Constants.YEAR_NAME + Constants.CLASS_NAME + "考试成绩";
		home_work_title_tv_small.setText(name);
	}

	/**
	 * Appended as "/p" + p to the line URL; nothing in the shown code changes it from 0.
	 */
	private int p = 0;

	@Override
	@SuppressLint({ "ResourceAsColor", "SetJavaScriptEnabled" })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_work_tabschool:
			showChangeDialog();
			break;
		case R.id.home_work_write_iv:
			// 添加作业
			Intent intent = new Intent(this, ReleaseMessage.class);
			startActivityForResult(intent, REQUEST_HOMEWORK);

			break;
		case R.id.home_work_tv:
			// 初始化值
			home_work_layout.setVisibility(View.VISIBLE);
			// The write icon is first made visible and then set again from is_teacher, so only
			// teachers end up seeing it.
			home_grade_layout.setVisibility(View.GONE);
			home_work_tv.setTextColor(getResources().getColor(R.color.green));
			home_work_result_tv.setTextColor(getResources().getColor(
					R.color.black));
			home_work_write_iv.setVisibility(View.VISIBLE);
			if ("1".equals(is_teacher)) {
				home_work_write_iv.setVisibility(View.VISIBLE);
			} else {
				home_work_write_iv.setVisibility(View.GONE);
			}
			home_work_map.setVisibility(View.GONE);
			home_work_line.setVisibility(View.GONE);
			// The adapter is re-attached only with a working network; otherwise a toast is shown
			// and the current list stays as it is.
			if (CheckNetWork.checkNetWorkStatus(HomeworkActivity.this)) {
				home_work_listview.setAdapter(adapter);
			} else {
				Toast.makeText(HomeworkActivity.this, "亲：网络不给力啊！！", Toast.LENGTH_LONG)
						.show();
			}
			setTextName();
			break;
		case R.id.home_work_result_tv:
			// 初始化数据
			home_work_layout.setVisibility(View.GONE);
			// JavaScript is enabled before the page loads, and the local_obj bridge is added only
			// on API level 17 or later.
			home_grade_layout.setVisibility(View.VISIBLE);
			home_work_tv.setTextColor(getResources().getColor(R.color.black));
			home_work_result_tv
					.setTextColor(getResources().getColor(R.color.green));
			home_work_write_iv.setVisibility(View.GONE);
			if (!"1".equals(is_teacher)) {
				home_work_map.setVisibility(View.VISIBLE);
				home_work_line.setVisibility(View.VISIBLE);
			}

			home_work_grade_webview.getSettings().setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				home_work_grade_webview.addJavascriptInterface(
						new InJavaScriptLocalObj(), "local_obj");
			}
			home_work_grade_webview.setWebChromeClient(new WebViewUtil());
			home_work_grade_webview
					.loadUrl(Constants.BASE_WEB_URL
							+ WEB_VIEW_GET_GRADE + Constants.CLASS_ID
							+ WEB_VIEW_USERID + user_id);
			break;
		case R.id.home_work_map:
			home_work_grade_webview
					.loadUrl(Constants.BASE_WEB_URL
							+ WEB_VIEW_GET_GRADE + Constants.CLASS_ID
							+ WEB_VIEW_USERID + user_id);
			break;

		// With p at 0 this loads BASE_WEB_URL + "select_line/id/" + class id + "/uid/" + user id +
		// "/p0".
		case R.id.home_work_line:
			home_work_grade_webview
					.loadUrl(Constants.BASE_WEB_URL
							+ WEB_VIEW_GET_WORK_LINE + Constants.CLASS_ID
							+ WEB_VIEW_USERID + user_id + "/p" + p);
			break;

		// Calendar.add moves back one day and rolls over month and year ends on its own; the
		// result is then formatted and converted the same way as today.
		case R.id.tv_activity_home_work_zuotian:
			tv_zuotian.setSelected(true);
			tv_jintian.setSelected(false);
			tv_sousuo.setSelected(false);
			Calendar cal1 = Calendar.getInstance();
			cal1.add(Calendar.DAY_OF_MONTH, -1);
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
			String yesterday = df1.format(cal1.getTime());
			search_time = String.valueOf(TimeUtils.getDataUnix("yyyy-MM-dd",
					yesterday));
			requestData();

			break;
		case R.id.tv_activity_home_work_jintian:
			tv_zuotian.setSelected(false);
			tv_jintian.setSelected(true);
			tv_sousuo.setSelected(false);
			search_time = String.valueOf(TimeUtils.getDataUnix("yyyy-MM-dd",
					TimeUtils.getCurrertData()));
			requestData();

			break;
		case R.id.tv_activity_home_work_sousuo:
			tv_zuotian.setSelected(false);
			tv_jintian.setSelected(false);
			tv_sousuo.setSelected(true);
			// The picker opens on cal, which holds the last picked day or, before any pick, the
			// time the screen was built; listener_start handles the choice.
			DatePickerDialog datePickerDialog_start = new MyDatePickerDialog(
					HomeworkActivity.this, listener_start, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			datePickerDialog_start.setTitle("请选择开始时间");
			datePickerDialog_start.show();

			break;

		}
	}

	/**
	 * Builds parallel key and value arrays of equal length, where index i of one names index i of
	 * the other. Parents also send their user_id; everyone else sends only class_id and time. The
	 * reply goes to httpHandler.
	 */
	private void requestData() {
		String key[], value[];

		UserLoadingInfoBean userDataInfo = MySharedPreferences
				.getUserDataInfo(HomeworkActivity.this);
		String url = Constants.GET_GRADE_URL;

		if ("1".equals(userDataInfo.getParent())) {

			key = new String[] { CLASS_ID, "user_id", "time" };
			value = new String[] { Constants.CLASS_ID,
					userDataInfo.getUser_id(), search_time };
		} else {
			key = new String[] { CLASS_ID, "time" };
			value = new String[] { Constants.CLASS_ID, search_time };
		}
		NetUtils.getData(httpHandler, url, key, value);
	}

	int status_grade;
	String info_grade;
	/**
	 * A null reply is ignored here, so pd is not dismissed on that path.
	 */
	Handler httpHandlerGrade = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonDataGrade(webContent);
			}
		}
	};
	/**
	 * A null or empty reply only closes pd; either way the pull refresh is ended so the list
	 * header does not stay in its loading state.
	 */
	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null && !"".equals(webContent)) {
				getJsonData(webContent);
			} else {
				pd.dismiss();
			}
			home_work_listview.onRefreshComplete();
		}
	};

	/**
	 * A class change clears workBeans and notifies the adapter at once, so rows of the old class
	 * vanish even if the new reply has no data. With status 1 the list is rebuilt from scratch.
	 * Every field except is_check is read with getString, which throws JSONException when a field
	 * is missing; that abandons the rest of the array and skips setAdapter, leaving only the rows
	 * built so far. pd is dismissed after the catch so the dialog closes in every case.
	 */
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			status = jo.getInt("status");
			info = jo.getString("info");

			if (!class_id.equals(Constants.CLASS_ID)) {
				workBeans.clear();
				adapter.notifyDataSetChanged();
				class_id = Constants.CLASS_ID;
			}
			if (status == 1) {
				JSONArray jaArray = jo.getJSONArray("data");
				System.out.println("===" + jaArray.toString());
				workBeans.clear();
				for (int i = 0; i < jaArray.length(); i++) {
					JSONObject jo_list = (JSONObject) jaArray.opt(i);
					String headerUrl = jo_list.getString("user_head");
					String hw_id = jo_list.getString("hw_id");
					String content = jo_list.getString("content");
					String add_user = jo_list.getString("add_user");
					String users = jo_list.getString("users");
					String subject = jo_list.getString("subject");
					String start_time = jo_list.getString("start_time");
					String end_time = jo_list.getString("end_time");
					String path = jo_list.getString("path");

					String refer = jo_list.getString("refer");
					String add_time = jo_list.getString("add_time");
					String is_check = null;
					// is_check is optional and stays null when the object lacks it.
					if (jo_list.has("is_check")) {
						is_check = jo_list.getString("is_check");
					}

					hwBean = new HomeWorkBean();
					hwBean.setHw_id(hw_id);
					hwBean.setContent(content);
					hwBean.setAdd_user(add_user);
					hwBean.setUsers(users);
					hwBean.setSubject(subject);
					hwBean.setStart_time(start_time);
					hwBean.setEnd_time(end_time);
					hwBean.setPath(path);
					hwBean.setRefer(refer);
					hwBean.setAdd_time(add_time);
					hwBean.setHeaderUrl(headerUrl);
					hwBean.setIs_check(is_check);

					workBeans.add(hwBean);
				}
				// Setting the adapter again makes the list redraw from the rebuilt workBeans.
				home_work_listview.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.dismiss();
	}

	/**
	 * Holds only the bean being built inside the getJsonData loop.
	 */
	HomeWorkBean hwBean;

	/**
	 * Reports zero rows while workBeans is null, so drawing before the first reply cannot fail on
	 * the list.
	 */
	class HomeWorkAdapter extends BaseAdapter {
		Context mContext;

		@Override
		public int getCount() {

			return workBeans != null ? workBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return workBeans != null ? workBeans.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views by storing a WorkNews holder in the view's tag. The header image
		 * view's tag keeps the last header URL and the attachment view's tag keeps the last path;
		 * both branches show a placeholder and then load the current URL, and only the second
		 * branch also updates the tag.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HomeWorkBean hwb = (HomeWorkBean) getItem(position);
			final WorkNews wnNews;

			if (convertView == null) {
				wnNews = new WorkNews();
				LayoutInflater mInflater = LayoutInflater
						.from(HomeworkActivity.this);
				convertView = mInflater.inflate(
						R.layout.activity_homework_adapter, null);
				wnNews.user_image = (ImageView) convertView
						.findViewById(R.id.work_user_image);
				wnNews.home_work_type_tv = (TextView) convertView
						.findViewById(R.id.home_work_type_tv);
				wnNews.home_work_content_tv = (TextView) convertView
						.findViewById(R.id.home_work_content_tv);
				wnNews.home_work_time_tv = (TextView) convertView
						.findViewById(R.id.home_work_time_tv);
				wnNews.home_work_image_lay = (RemoteImageView) convertView
						.findViewById(R.id.home_work_rv);
				wnNews.image_hsv = (HorizontalScrollView) convertView
						.findViewById(R.id.homework_item_hsv);
				wnNews.user_image.setTag(hwb.getHeaderUrl());
				wnNews.home_work_image_lay.setTag(hwb.getPath());
				convertView.setTag(wnNews);
			} else {
				wnNews = (WorkNews) convertView.getTag();
			}
			wnNews.home_work_type_tv.setText(hwb.getSubject());
			wnNews.home_work_content_tv.setText(hwb.getContent());
			String add_time = TimeUtils.getData("yyyy-MM-dd", hwb.getAdd_time());
			wnNews.home_work_time_tv.setText(add_time);

			String headerUrl = (String) wnNews.user_image.getTag();
			// Target size of 50 dp turned into pixels and passed with each attachment load.
			int size = SizeUtils.dip2px(50.0F);
			if (headerUrl != null && headerUrl.equals(hwb.getHeaderUrl())) {
				wnNews.user_image.setImageResource(R.drawable.logo);
				bitmapUtils.display(wnNews.user_image, hwb.getHeaderUrl());
			} else {
				wnNews.user_image.setTag(hwb.getHeaderUrl());
				wnNews.user_image.setImageResource(R.drawable.logo);
				bitmapUtils.display(wnNews.user_image, hwb.getHeaderUrl());
			}

			// Read again as a final local so that the click listener below keeps this row's own
			// path after the view is recycled.
			final String image_urlString = workBeans.get(position).getPath();

			String big_imageString = image_urlString;
			final ArrayList<String> imagesUrlList = new ArrayList<String>();
			imagesUrlList.add(big_imageString);

			int flag = is_image(image_urlString);

			wnNews.home_work_image_lay.setVisibility(View.VISIBLE);
			String picUrl = (String) wnNews.home_work_image_lay.getTag();
			// For an image path the thumbnail name adds "_thumb" before the last dot, e.g.
			// "a/b.jpg" becomes "a/b_thumb.jpg".
			if (flag == 1) {
				System.out.println(image_urlString);
				int index = image_urlString.lastIndexOf(".");
				String sub1 = image_urlString.substring(0, index);
				String sub2 = image_urlString.substring(index,
						image_urlString.length());
				String image = sub1 + "_thumb" + sub2;
				if (picUrl != null && picUrl.equals(hwb.getPath())) {
					wnNews.home_work_image_lay
							.setImageResource(R.drawable.add_image);
					wnNews.home_work_image_lay.setImageUrl(hwb.getPath(), size);
				} else {
					wnNews.home_work_image_lay.setTag(hwb.getPath());
					wnNews.home_work_image_lay
							.setImageResource(R.drawable.add_image);
					wnNews.home_work_image_lay.setImageUrl(hwb.getPath(), size);
				}

			} else if (flag == 2) {
				// 附件
				if (picUrl != null && picUrl.equals(hwb.getPath())) {
					// An attachment that is not an image shows the attachment placeholder in the
					// same view.
					wnNews.home_work_image_lay
							.setImageResource(R.drawable.fujian);
					wnNews.home_work_image_lay.setImageUrl(hwb.getPath(), size);
				} else {
					wnNews.home_work_image_lay.setTag(hwb.getPath());
					wnNews.home_work_image_lay
							.setImageResource(R.drawable.fujian);
					wnNews.home_work_image_lay.setImageUrl(hwb.getPath(), size);
				}

			} else {
				// 都没有
				wnNews.home_work_image_lay.setVisibility(View.GONE);
			}

			// View.setTag(int, Object) accepts only a resource id as its key, so the view's own id
			// is used; the click listener reads the flag back with the same key.
			int id = wnNews.home_work_image_lay.getId();

			wnNews.home_work_image_lay.setTag(id, flag);
			wnNews.home_work_image_lay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Flag 1 opens the image viewer with the row's path, flag 2 starts a download
					// on a new thread, and flag 3 does nothing; that view is hidden anyway.
					int flag = (Integer) v.getTag(v.getId());
					if (flag == 1) {
						if (imagesUrlList != null && imagesUrlList.size() > 0) {
							Intent intent = new Intent(HomeworkActivity.this,
									LookOverActivity.class);
							intent.putExtra("img_path", imagesUrlList.get(0));
							startActivity(intent);
						}
					} else if (flag == 2) {
						if (image_urlString != null
								&& !image_urlString.equals("null")) {
							new DownloadThread(HomeworkActivity.this,
									image_urlString).start();
						}

					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Row holder cached in each convertView's tag so that findViewById runs only when the row is
	 * first inflated.
	 */
	class WorkNews {
		private ImageView user_image;
		private TextView home_work_type_tv;
		private TextView home_work_content_tv;
		private TextView home_work_from_tv;
		private TextView home_work_time_tv;
		private TextView home_work_start_time;
		private TextView home_work_stop_time;
		private RemoteImageView home_work_image_lay;
		private ImageView home_work_content_img;
		private HorizontalScrollView image_hsv;
	}

	/**
	 * Parallel lists filled by getJsonDataGrade; entry i of exam_result is the name of the exam
	 * whose id is entry i of exam_id.
	 */
	private ArrayList<String> exam_result = new ArrayList<String>();
	private ArrayList<String> exam_id = new ArrayList<String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the write screen reloads the list, using the day already
		// in search_time.
		if (requestCode == REQUEST_HOMEWORK) {
			if (RESULT_OK == resultCode) {
				requestData();
			}
		}
	}

	private AlertDialog changeDialog;

	/**
	 * The dialog and its list are built on first use and then reused, so the list reflects items
	 * as they were at that first showing.
	 */
	private void showChangeDialog() {
		if (changeDialog == null) {
			changeDialog = new AlertDialog.Builder(this).create();
			View view = getDialogListView();
			changeDialog.setView(view);
			changeDialog.show();
		} else {
			changeDialog.show();
		}
	}

	// 获取可以切换的学校
	private String items[] = {};
	/**
	 * Read from preferences in onCreate; DialogAdapter shows items[position] and reads
	 * greadList.get(position), so the two must keep the same length and order.
	 */
	ArrayList<Map<String, String>> greadList = new ArrayList<Map<String, String>>();
	/**
	 * Set in initView when the user's master or work field is "1"; it decides whether the
	 * school-switch icon is shown.
	 */
	private boolean is_manage = false;

	String is_teacher;

	private ListView getDialogListView() {
		ListView view = (ListView) LayoutInflater
				.from(getApplicationContext()).inflate(R.layout.dialog_listview,
						null);
		DialogAdapter adapter = new DialogAdapter();
		view.setAdapter(adapter);
		view.setOnItemClickListener(new DialogListViewListener());
		return view;
	}

	/**
	 * Inflates a fresh row for each call and highlights the entry whose class id equals the
	 * current Constants.CLASS_ID.
	 */
	private class DialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.dialog_list_item, null);
			TextView tv = (TextView) view.findViewById(R.id.item_tv);
			tv.setText(items[position]);
			String classid = greadList.get(position).get(CLASS_ID);
			if (classid.equals(Constants.CLASS_ID)) {
				tv.setBackgroundResource(R.drawable.change_dialog_select_bg);
			}
			return view;
		}
	}

	/**
	 * Copies the chosen entry into the global Constants fields, then resets search_time to today
	 * and reloads. The class_id field is left unchanged, so getJsonData sees the change and clears
	 * the old rows.
	 */
	private class DialogListViewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			changeDialog.dismiss();
			String school_id = greadList.get(position).get(SCHOOL_ID);
			String school_name = greadList.get(position).get("school_name");
			String school_logo = greadList.get(position).get("school_logo");
			String classid = greadList.get(position).get(CLASS_ID);
			String year_name = greadList.get(position).get("year_name");
			String class_name = greadList.get(position).get("class_name");

			/** 与Constants.java类里面的变量赋值 */
			Constants.SCHOOL_NAME = school_name;
			Constants.SCHOOL_ID = school_id;
			Constants.SCHOOL_LOGO = school_logo;
			Constants.CLASS_ID = classid;
			Constants.YEAR_NAME = year_name;
			Constants.CLASS_NAME = class_name;

			titleTv.setText(Constants.SCHOOL_NAME);
			showDialog();
			search_time = String.valueOf(TimeUtils.getDataUnix("yyyy-MM-dd",
					TimeUtils.getCurrertData()));
			requestData();
		}
	}

	/**
	 * The five-argument constructor replaces the dialog's buttons. The positive one uses the
	 * dialog itself as its listener, which DatePickerDialog implements, so a press reaches the
	 * date callback; the negative one has no listener and only closes the dialog.
	 */
	public class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, int theme,
				DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}

		public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			setButton("确定", this);
			setButton2("取消", (DialogInterface.OnClickListener) null);
		}

	}

	/**
	 * Shared by the picker's starting values and listener_start, so each later picker opens on the
	 * previous choice.
	 */
	private Calendar cal = Calendar.getInstance();

	/**
	 * monthOfYear is zero-based like Calendar.MONTH, so it is stored in cal without adjustment.
	 */
	private DatePickerDialog.OnDateSetListener listener_start = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDateStart();
		}
	};

	/**
	 * Formats cal as yyyy-MM-dd and converts it the same way the other buttons do, so every path
	 * gives search_time the same form.
	 */
	private void updateDateStart() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		search_time = String.valueOf(TimeUtils.getDataUnix("yyyy-MM-dd",
				sdf.format(cal.getTime())));
		requestData();
	}

	/**
	 * Logs the page HTML handed to it by script through the name local_obj.
	 */
	final class InJavaScriptLocalObj {
		public void showSource(String html) {
			Log.d("HTML", html);
		}
	}

	/**
	 * Keeps every link inside the same WebView; after each page loads it runs script that passes
	 * the page's HTML to local_obj.showSource.
	 */
	final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("WebView", "onPageStarted");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("WebView", "onPageFinished ");
			view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
					+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Hands progress updates to the base class and adds nothing else.
	 */
	private class WebViewUtil extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * 从服务器下载文件的线程
	 */
	private static class DownloadThread extends Thread {

		/**
		 * The class is static, so it holds no hidden Activity reference; the context passed in is
		 * kept only until run ends, when it is set to null.
		 */
		String url;
		/**
		 * 上下文对象
		 */
		Context mContext;

		DownloadThread(Context context, String fileUrl) {
			mContext = context;
			url = fileUrl;
		}

		@Override
		public void run() {
			super.run();
			HttpDownloadHelper downloadHelper = new HttpDownloadHelper();
			System.out.println("附件url：" + url);
			// The file name is the text after the last "/", with ".doc" added below, e.g.
			// ".../files/report" becomes "report.doc".
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			System.out.println("附件名称：" + fileName);
			int result = downloadHelper.downFile(url, "com.alravio.download/",
					fileName + ".doc");
			// Results 0, -1 and 1 each send a broadcast with a message; any other result sends
			// none. setPackage limits delivery to this app's own package.
			if (result == 0) {
				Intent intent = new Intent("com.alravio.corp.ui.homework.activity.AccessoryReceiver");
				intent.putExtra("info", "下载成功");
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
			} else if (result == -1) {
				Intent intent = new Intent("com.alravio.corp.ui.homework.activity.AccessoryReceiver");
				intent.putExtra("info", "下载失败");
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
			} else if (result == 1) {
				Intent intent = new Intent("com.alravio.corp.ui.homework.activity.AccessoryReceiver");
				intent.putExtra("info", "文件已存在");
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
			}
			mContext = null;
		}

	}
}
