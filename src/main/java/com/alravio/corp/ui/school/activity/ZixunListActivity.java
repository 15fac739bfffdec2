package com.alravio.corp.ui.school.activity;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.view.Menu;

import com.alravio.corp.R;
import com.alravio.corp.ui.school.fragment.TotalZiXunFragment;

/**
 * 资讯列表页面
 *
 */
public class ZixunListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TotalZiXunFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_zixun_list, menu);
		return true;
	}
}
