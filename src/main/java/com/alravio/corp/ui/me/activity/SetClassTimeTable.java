/*
 * Shows the class timetable as a web page. onCreate loads a URL built from the base address, the
 * class id constant and the cached user id into a WebView. The page's script can call close()
 * through a named bridge to end the screen. MyWebViewClient keeps links on the configured host
 * inside the WebView and opens other URLs in an external viewer. It also hides the progress bar
 * when a page finishes and reports load errors.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.utils.MySharedPreferences;

/**
 * 设置课程表
 * 
 * @filename SetClassTimeTable.java
 * @description 设置课程表页面 
 *
 */
public class SetClassTimeTable extends Activity {
	private WebView mWebView;
	private ProgressBar proDialog;
	private AlertDialog alertDialog;
	private String url_table;
	
	//在js中调用native上的这个方法必须要先在这里添加一行
	private final String INTERFACE_TABLE = "set_classes_table_android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_class_table);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview_set);
		proDialog = (ProgressBar) findViewById(R.id.progressBar1);
		alertDialog = new AlertDialog.Builder(SetClassTimeTable.this).create();
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The bridge is registered only on API 17 and later, where only @JavascriptInterface
		// methods such as close() are visible to scripts. On older releases the page cannot call
		// close().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(this, INTERFACE_TABLE);
		}

		UserLoadingInfoBean userDataInfo = MySharedPreferences
				.getUserDataInfo(SetClassTimeTable.this);
		String user_id = userDataInfo.getUser_id();
		String classes_id = Constants.CLASS_ID;
		url_table = Constants.BASE_URL + "Syllabusdata/class_syllabus_get/class_id/" + classes_id + "/" + "user_id" + "/" + user_id;

		mWebView.loadUrl(url_table);
	}
	
	/**
	 * JS调用此方法
	 */
	@JavascriptInterface
	public void close(){
		this.finish();
	}
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL stays in the WebView only if it starts with the host plus a slash, so the bare
			// host with no trailing slash goes to an external app. Returning true in both branches
			// marks the load as handled here.
			if (url.startsWith(Constants.HOST + "/")) {
				view.loadUrl(url);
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
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
			// The dialog is the single instance created in initView, so its title, message and
			// button are set again for each error.
			Toast.makeText(SetClassTimeTable.this, getResources().getString(R.string.error_html), Toast.LENGTH_LONG).show();
			proDialog.setVisibility(View.GONE);
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			alertDialog.show();

		}
	}

}
