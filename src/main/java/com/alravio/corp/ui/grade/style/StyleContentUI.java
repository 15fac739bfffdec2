/*
 * Shows one StyleBean passed in the launching Intent under "styleBean": its title as text, its
 * picture loaded through xUtils BitmapUtils, and its HTML body in a WebView. The WebView first
 * loads a bundled asset page. Only after that page finishes is the body pushed in, by calling the
 * page's seth JavaScript function. If no bean was passed, the views are left empty, and the back
 * image finishes the activity.
 */
package com.alravio.corp.ui.grade.style;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

public class StyleContentUI extends Activity implements OnClickListener {

	private ImageView iv_img;
	private WebView webView;
	private TextView tv_title;
	private StyleBean styleBean;
	private BitmapUtils bitmapUtils;
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.style_content);
		// initView must come first, because initData writes into the views that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_style_content_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_style_content_title);
		iv_img = (ImageView) findViewById(R.id.iv_style_content_img);
		webView = (WebView) findViewById(R.id.webview_style_content);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		Intent intent = this.getIntent();
		styleBean = (StyleBean) intent.getSerializableExtra("styleBean");
		if (styleBean != null) {
			bitmapUtils = new BitmapUtils(this);
			tv_title.setText(styleBean.getNew_name());
			bitmapUtils.display(iv_img, styleBean.getNew_pic());
			
			webView.loadUrl("file:///android_asset/style_content.html");
			// JavaScript has to be on for the javascript: URL issued in onPageFinished to run
			// seth.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					String content = styleBean.getNew_info();
					if (!"".equals(content) && content != null) {
						content = content.replace("<img src=\"/Public", "<img src=\"" + Constants.HOST + "/Public");
					}
					// Gson encodes the text as a JSON string literal and escapes quotes,
					// backslashes and line breaks, so a"b becomes "a\"b" including its outer
					// quotes.
					content = gson.toJson(content);
					if (!"".equals(content) && content != null){
						// Strips the outer quotes Gson added, leaving only the escaped body to sit
						// inside the single-quoted JavaScript argument.
						content = content.substring(1);
						content = content.substring(0, content.length() - 1);
					}
					webView.loadUrl("javascript:seth('" + content + "')");
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_style_content_back:
			this.finish();
			break;
		}
	}
}
