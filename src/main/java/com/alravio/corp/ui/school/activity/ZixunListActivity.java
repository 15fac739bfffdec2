package com.alravio.corp.ui.school.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.alravio.corp.R;

/**
 * 资讯列表页面
 *
 */
public class ZixunListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_all_news);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_zixun_list, menu);
		return true;
	}
}
