/*
 * Shows two checkboxes for notification settings and saves both flags through MySharedPreferences
 * each time either box changes. The boxes start from the values returned by getSoftSet. Every save
 * writes the pair of flags held in this activity's fields, not just the box that changed.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;

import com.alravio.corp.R;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.Map;

public class AppSetActvity extends Activity implements OnClickListener, OnCheckedChangeListener{
	private ImageView app_set_iv;
	private boolean chatNotice;
	private boolean gradeNotice;
	private CheckBox checkBox1;
	private CheckBox checkBox2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_app_set);
		initView();
	}
	
	private void initView() {
		checkBox1 = (CheckBox) findViewById(R.id.app_set_checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.app_set_checkBox2);
		app_set_iv = (ImageView) findViewById(R.id.app_set_iv);
		app_set_iv.setOnClickListener(this);
		checkBox1.setOnCheckedChangeListener(this);
		checkBox2.setOnCheckedChangeListener(this);
		
		// The listeners are attached before setChecked, so restoring a stored true fires
		// onCheckedChanged, which sets the matching field and saves. A stored false leaves the box
		// unchanged and its field at the default false. Either way the fields end up matching the
		// boxes.
		Map<String, Boolean> map = MySharedPreferences.getSoftSet(this);
		checkBox1.setChecked(map.get("grade_notice"));
		checkBox2.setChecked(map.get("chat_notice"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_set_iv:
			finish();
			break;

		default:
			break;
		}	
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int vId = buttonView.getId();
		switch (vId) {
        case R.id.app_set_checkBox1:
        	if (isChecked) {
        		gradeNotice =true;
			}else {
				gradeNotice =false;
			}
			break;
        case R.id.app_set_checkBox2:
        	if (isChecked) {
        		chatNotice = true;
			}else {
				chatNotice = false;
			}
        	break;
        default:
			break;
		}
		// Both flags are written together. If a field were out of step with its box, this save
		// would overwrite the other setting with the stale value.
		MySharedPreferences.savaSoftSet(this, gradeNotice, chatNotice);
	}
}
