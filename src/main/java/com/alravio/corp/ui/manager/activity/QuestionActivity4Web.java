/*
 * Shows a web page in a WebView with a back button, locks orientation according to the launching
 * intent, and lets page script close the screen. onCreate reads the URL and orientation flag
 * before super.onCreate. initView then sets up the WebView, registers this activity as a
 * JavaScript bridge and loads the URL only if it starts with Constants.HOST followed by a slash.
 * MyWebViewClient keeps same-host links inside the WebView and sends other links to an outside
 * app. It also hides the progress bar when a page finishes and shows a toast and a dialog when a
 * load fails.
 */
package com.alravio.corp.ui.manager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;

public class QuestionActivity4Web extends Activity implements
		View.OnClickListener {

	private String loadUrl;
	/**
	 * Defaults to portrait when the intent lacks the flag or is null.
	 */
	private boolean isPortrait = true;
	private ProgressBar proDialog;
	/**
	 * Page script reaches close() through this name, as question_android.close().
	 */
	private final String INTERFACE = "question_android";
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			loadUrl = intent.getStringExtra("activity_4_web_url");
			isPortrait = intent.getBooleanExtra("screen_orientation_portrait",
					true);
		}
		if (isPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_4_web);
		initView();
	}

	private void initView() {
		proDialog = (ProgressBar) findViewById(R.id.progressBar1);
		alertDialog = new AlertDialog.Builder(this).create();

		ImageView backIv = (ImageView) findViewById(R.id.act_4_web_back_iv);
		backIv.setOnClickListener(this);
		TextView view = (TextView) findViewById(R.id.act_4_web_back_tv);
		WebView mWebView = (WebView) findViewById(R.id.act_4_web_back_wv);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// From API 17 on, only @JavascriptInterface methods are exposed; below that the bridge is
		// not added, so pages there cannot call close().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(this, INTERFACE);
		}
		// 带JS接口的页面只打开本校服务器的地址
		if (loadUrl != null && loadUrl.startsWith(Constants.HOST + "/")) {
			// A null or foreign URL leaves the page blank, and the progress bar stays visible
			// because onPageFinished never runs.
			mWebView.loadUrl(loadUrl);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.act_4_web_back_iv) {
			finish();
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 其他网站交给系统浏览器打开
			if (url.startsWith(Constants.HOST + "/")) {
				view.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Null-checked because this callback may arrive before initView has found the bar.
			if (proDialog != null) {
				proDialog.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			Toast.makeText(QuestionActivity4Web.this, getResources().getString(R.string.error_html),
					Toast.LENGTH_LONG).show();
			proDialog.setVisibility(View.GONE);

			// The single dialog is reused, so each error replaces the previous title, message and
			// button.
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				// Does nothing itself; the dialog still dismisses when OK is pressed.
				public void onClick(DialogInterface dialog, int which) {
					return;
			}});
			alertDialog.show();
		}
	}

	@JavascriptInterface
	public void close() {
		finish();
	}
}
