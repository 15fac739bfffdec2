package com.alravio.corp.ui.school.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alravio.corp.R;
import com.alravio.corp.utils.TabUser;

/**
 * 家长设置：选择孩子所在的学校、年级、班级，保存后设置家长选择标记并返回。
 */
public class TabUserParent extends Activity implements View.OnClickListener {

	private String[] school_result = {"十一中学", "十二中学", "十三中学"};
	private String[] grade_result = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
	private String[] class_result = {"一班", "二班", "三班", "四班", "五班", "六班", "七班"};
	TabUser tuTabUser = new TabUser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_perfect_parent_data);
		SpDemo((Spinner) findViewById(R.id.school_spinner), school_result);
		SpDemo((Spinner) findViewById(R.id.gride_spinner), grade_result);
		SpDemo((Spinner) findViewById(R.id.class_spinner), class_result);
		findViewById(R.id.perfect_parent_back_iv).setOnClickListener(this);
		findViewById(R.id.sava_bnt).setOnClickListener(this);
	}

	private void SpDemo(Spinner sp, String[] result) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, result);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sava_bnt) {
			tuTabUser.setSelectParent(true);
		}
		finish();
	}
}
