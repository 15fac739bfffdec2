/*
 * Routes on without a layout. A stored is_ok of "1" opens MainActivity; anything else opens
 * PerfectUserData. finish() then removes this screen so Back does not return to it.
 */
package com.alravio.corp.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alravio.corp.ui.MainActivity;
import com.alravio.corp.utils.MySharedPreferences;

/** 引导界面：资料未完善时进入完善资料，否则进入主界面 */
public class LeadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		if ("1".equals(MySharedPreferences.getUserDataInfo(this).getIs_ok())) {
			intent.setClass(this, MainActivity.class);
		} else {
			intent.setClass(this, PerfectUserData.class);
		}
		startActivity(intent);
		finish();
	}
}
