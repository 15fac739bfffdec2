/*
 * Shows a class timetable page in a WebView. The URL is chosen from the stored user's parent and
 * teacher flags: a parent gets the class syllabus by class id, and a teacher gets their own
 * syllabus by user id. On API 17 and up, the page can call close() through a JavaScript bridge to
 * finish the activity. Links on the app host stay inside the WebView, and other links go to an
 * outside viewer. Load errors are shown as a toast and a dialog.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.utils.MySharedPreferences;

public class ClassTimeTable extends Activity implements OnClickListener {

	private ProgressBar proDialog;
	private ImageView set_classes_table;
	private AlertDialog alertDialog;
	UserLoadingInfoBean ulib;
	private String urlString = "select_line/id/";
	private String urlUserid = "uid/";
	private String is_role = "role/";
	private String is_Teacher;
	private String is_parent;
	private WebView mWebView;

	/**
	 * The name under which this activity is exposed to the page's JavaScript, so the page calls
	 * close() through this name.
	 */
	private final String INTERFACE = "classes_table_android";
	private final Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_time_table);
		
		ulib = MySharedPreferences.getUserDataInfo(this);
 		is_Teacher = ulib.getTeacher();
 		is_parent = ulib.getParent();
 		if (!is_Teacher .equals("null") && is_Teacher.equals("0")) {
		} else if (is_Teacher.equals("null")) {
		}else if (is_Teacher.equals("1")) {
		}
		
		initView();
	}

	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.activity_time_back_iv);
		iv_back.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		set_classes_table = (ImageView) findViewById(R.id.set_classes_table);
		proDialog = (ProgressBar) findViewById(R.id.progressBar1);

		alertDialog = new AlertDialog.Builder(this).create();

		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.getSettings().setJavaScriptEnabled(true);

		// The bridge is added only from API 17, where just the methods marked
		// @JavascriptInterface, such as close(), can be reached from the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(this, INTERFACE);
		}
		String url_table = "";
		String user_id = MySharedPreferences.getUserDataInfo(this).getUser_id();
		String classes_id = Constants.CLASS_ID;
		// The parent flag is checked first, so a user flagged as both parent and teacher gets the
		// class view. If neither flag is "1", url_table stays the empty string and that is what
		// gets loaded.
		if (is_parent.equals("1")) {
			url_table = Constants.BASE_URL + "Syllabusdata/class_syllabus_parent_get/class_id/" + classes_id;
		} else if (is_Teacher.equals("1")) {
			url_table = Constants.BASE_URL + "Syllabusdata/class_syllabus_teacher_get/user_id/" + user_id;
		}
		mWebView.loadUrl(url_table);
		set_classes_table.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ClassTimeTable.this, SetClassTimeTable.class);
				startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void close() {
		finish();
	}

	class MyWebViewClient extends WebViewClient {
		/**
		 * Returning true means the WebView never loads a link on its own. URLs starting with the
		 * host plus a slash are loaded here explicitly, and anything else becomes an ACTION_VIEW
		 * intent for another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(Constants.HOST + "/")) {
				view.loadUrl(url);// 如果不需要其他对点击链接事件的处理返回true，否则返回false
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (proDialog != null) {
				proDialog.setVisibility(View.GONE);
			}
		};

		/**
		 * Shows a toast, hides the progress bar, then shows the error description in a dialog
		 * whose OK button only closes it.
		 */
		@Override public void onReceivedError(WebView view, int errorCode,
		String description, String failingUrl) { Toast.makeText(ClassTimeTable.this,
		getResources().getString(R.string.error_html), Toast.LENGTH_LONG).show();
		proDialog.setVisibility(View.GONE);
		alertDialog.setTitle("ERROR"); alertDialog.setMessage(description);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) { return; } });
		alertDialog.show(); };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_time_back_iv:
			finish();
			break;

		default:
			break;
		}

	}

}
