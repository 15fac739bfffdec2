/*
 * Shows one school news item in a WebView, fetched by id from the server. onCreate reads the
 * logged-in user_id and the news_id from the Intent, then starts MyThread, which posts the raw
 * response to the main-thread handler. The handler parses it with parseNewsInfo and, only on
 * status 1, wires the views and loads a local HTML page. That page then receives the content
 * through a JavaScript call once it finishes loading. A popup menu re-sends a new font size to the
 * same page.
 */
package com.alravio.corp.ui.school.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.SchoolNewsInfoBean;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.utils.ApplyData;
import com.alravio.corp.utils.MySharedPreferences;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolContentActivity extends Activity implements View.OnClickListener {

	//网络接口
	public static final String WEBINTERFACE = "";
	//信息集合数据
	private static final int NEWS_INFO_DATA = 0x01;
	//学校资讯详情
	private WebView shcool_news_content_web;
	//返回首页学校列表
	private ImageView school_back_iv;
	/**
	 * Used only to turn bean strings into JSON-quoted values that can be pasted into JavaScript
	 * calls as arguments.
	 */
	private Gson gson = new Gson();
	//接收Intent,获取新闻资讯id
	private String news_id;
	//资讯详情数据
	private SchoolNewsInfoBean infoBean;
	//设置字体大小
	private ImageView school_set_text;
	private PopupWindow popupMenu;//pop菜单
	/**
	 * The font size passed to the page's setz function; it starts at the middle option "18" and is
	 * replaced by "16", "18" or "20" from the popup.
	 */
	private String size = "18";
	//获取登录用户的user_id
	private String user_id;

	//通过handle异步获取新闻资讯
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is built as a field on the thread that creates the activity, so this
			// runs on the UI thread and may touch views; msg.obj is the raw response string from
			// MyThread.
			if (msg.what == NEWS_INFO_DATA) {
				//解析数据,判断是否请求成功
				String result = (String) msg.obj;
				infoBean = parseNewsInfo(result);
				// initView runs only on success, so the views and their click listeners exist only
				// after a good response; on any other status the server's info text is toasted
				// instead.
				if (infoBean.getStatus() == 1) {
					//初始化UI,加载详情页面
					initView();
					// The asset page loads first, and its onPageFinished callback in initView then
					// fills it with the news fields through seth.
					shcool_news_content_web.loadUrl("file:///android_asset/par.html");
					shcool_news_content_web.loadUrl("javascript:setz('" + size + "')");
				} else {
					Toast.makeText(SchoolContentActivity.this, infoBean.getInfo(), Toast.LENGTH_SHORT).show();
				}

			}
		}

	};

	/**
	 * 解析资讯详情数据
	 */
	private SchoolNewsInfoBean parseNewsInfo(String result) {

		SchoolNewsInfoBean newsListInfoBean = new SchoolNewsInfoBean();

		// A null result returns a bean with only its constructed defaults; a JSONException keeps
		// whatever fields were set before the failing key.
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				String info = jsonObject.getString("info");
				newsListInfoBean.setStatus(status);
				newsListInfoBean.setInfo(info);

				if (status == 1) {
					JSONObject object = jsonObject.getJSONObject("data");
					String news_name = object.getString("news_name");
					String news_info = object.getString("news_info");
					if (!"".equals(news_info) && news_info != null) {
						// Prefixes relative image paths with Constants.HOST so the page, loaded
						// from assets, can fetch them; for example src="/Public/a.jpg" becomes
						// src="<HOST>/Public/a.jpg".
						news_info = news_info.replace("<img src=\"/Public", "<img src=\"" + Constants.HOST + "/Public");
					}
					String news_refer = object.getString("news_refer");
					String add_time = object.getString("add_time");
					if (!"".equals(add_time) && add_time != null) {
						// Drops the last three characters of the time text, so a 19-character
						// value keeps its first 16.
						add_time = add_time.substring(0, add_time.length() - 3);
					}
					newsListInfoBean.setNews_name(news_name);
					newsListInfoBean.setNews_info(news_info);
					newsListInfoBean.setNews_refer(news_refer);
					newsListInfoBean.setAdd_time(add_time);

				}

			} catch (JSONException e) {
			}
		}
		return newsListInfoBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school_content);

		//获取登录用户的user_id
		UserLoadingInfoBean userInfo = MySharedPreferences.getUserDataInfo(SchoolContentActivity.this);
		user_id = userInfo.getUser_id();

		//接收Intent,获取新闻资讯id
		news_id = intent.getStringExtra("news_id");

		//开启线程请求资讯详情
		MyThread myThread = new MyThread();
		myThread.start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		school_set_text = (ImageView) findViewById(R.id.school_set_text);
		shcool_news_content_web = (WebView) findViewById(R.id.shcool_news_content_web);
		school_back_iv = (ImageView) findViewById(R.id.school_back_iv);

		// JavaScript must be on for the javascript: URLs that call setz and seth.
		shcool_news_content_web.getSettings().setJavaScriptEnabled(true);
		shcool_news_content_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				//将bean的值转化成json格式
				String json = gson.toJson(infoBean.getNews_info());
				// Each toJson call yields a quoted, escaped string literal, so a title such as say
				// "hi" arrives as "say \"hi\"". The arguments go in the order time, source, title,
				// body.
				shcool_news_content_web.loadUrl("javascript:seth(" + gson.toJson(infoBean.getAdd_time())
						+ "," + gson.toJson(infoBean.getNews_refer()) + "," + gson.toJson(infoBean.getNews_name()) + "," + json + ")");
			}
		});
		school_back_iv.setOnClickListener(this);
		school_set_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.school_back_iv:
				finish();
				break;
			case R.id.school_set_text:
				initPopupMenu();
				break;
			default:
				break;
		}
	}

	private void initPopupMenu() {

		// The popup and its three handlers are built once and reused on later clicks.
		if (popupMenu == null) {
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_school_set_text, null);
			TextView schoolsmall  = (TextView) view.findViewById(R.id.school_small_settv);
			schoolsmall .setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each size option stores the new size and applies it straight away through
					// setz before closing the menu.
					size = "16";
					shcool_news_content_web.loadUrl("javascript:setz('" + size + "')");
					popupMenu.dismiss();
				}
			});
			TextView schoolzhong  = (TextView) view.findViewById(R.id.school_cancer_settv);
			schoolzhong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					size = "18";
					shcool_news_content_web.loadUrl("javascript:setz('" + size + "')");
					popupMenu.dismiss();
				}
			});
			TextView schoolbig  = (TextView) view.findViewById(R.id.school_big_settv);
			schoolbig.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					size = "20";
					shcool_news_content_web.loadUrl("javascript:setz('" + size + "')");
					popupMenu.dismiss();
				}
			});
			popupMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		// A background drawable together with outside-touchable lets a touch outside the popup
		// close it.
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.update();

		//在设置按钮下方显示
		popupMenu.showAsDropDown(school_set_text, 3, 0);

	}

	/**
	 * 通过线程访问网络
	 *
	 */
	private class MyThread extends Thread {
		@Override
		public void run() {
			super.run();

			String[] key;
			String[] value;
			// key and value are parallel arrays passed to ApplyData.getData; user_id is sent only
			// when a logged-in user id exists.
			if (user_id == null) {
				//根据新闻id获取详情
				key = new String[]{"news_id"};
				value = new String[]{news_id};

			} else {
				//根据新闻id和用户id获取详情
				key = new String[]{"news_id", "user_id"};
				value = new String[]{news_id, user_id};

			}

			String url = Constants.SCHOOL_NEWS_INFO_URL;
			String result = ApplyData.getData(url, key, value);
			// Message.obtain(handler) sets the handler as the target, so sendMessage hands the
			// result to handleMessage on the main thread.
			Message msg = Message.obtain(handler);
			msg.what = NEWS_INFO_DATA;
			msg.obj = result;
			handler.sendMessage(msg);
		}

	}
}
