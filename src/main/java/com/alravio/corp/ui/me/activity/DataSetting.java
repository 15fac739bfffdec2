/*
 * Acts as a settings menu: each row opens another screen, and the back icon closes this one. In
 * initView, the stored master, parent and teacher flags decide whether the student and teacher
 * rows are visible. If the master flag is missing, empty or the string "null", neither row is
 * changed and the layout's own visibility applies.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alravio.corp.R;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.welcome.PerfectTeacherData;

public class DataSetting extends Activity implements OnClickListener {
	private RelativeLayout data_set_student;
	private RelativeLayout data_set_app_set;
	private RelativeLayout data_set_teacher;
	private RelativeLayout data_set_user_layout;
	private ImageView data_set_iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_data_setting);
		initView();
	}

	private void initView() {
		data_set_user_layout = (RelativeLayout) findViewById(R.id.data_set_user_layout);
		data_set_student = (RelativeLayout) findViewById(R.id.data_set_student);
		data_set_app_set = (RelativeLayout) findViewById(R.id.data_set_app_set);
		data_set_teacher = (RelativeLayout) findViewById(R.id.data_set_teacher);
		data_set_iv = (ImageView) findViewById(R.id.data_set_iv);
		UserLoadingInfoBean ulib = MySharedPreferences.getUserDataInfo(this);
		String is_master = ulib.getMaster();
		String is_parrent = ulib.getParent();
		String is_teacher = ulib.getTeacher();
		data_set_user_layout.setOnClickListener(this);
		data_set_student.setOnClickListener(this);
		data_set_app_set.setOnClickListener(this);
		data_set_teacher.setOnClickListener(this);
		data_set_iv.setOnClickListener(this);
		// The master flag is checked first: master "1" hides the student row. The parent and
		// teacher checks below can override that.
		if (is_master != null && !"".equals(is_master)
				&& !"null".equals(is_master)) {
			if(is_master.equals("1")){
				data_set_student.setVisibility(View.GONE);
			}else{
				data_set_student.setVisibility(View.VISIBLE);
			}
			// Only three flag pairs change the rows. Parent "1" with teacher "0" shows student
			// only. Teacher "1" with parent "0" shows teacher only. Both "1" shows both rows, even
			// if master "1" hid the student row just above. For any other pair, only the master
			// rule applies.
			if("1".equals(is_parrent) && "0".equals(is_teacher)){
				data_set_teacher.setVisibility(View.GONE);
				data_set_student.setVisibility(View.VISIBLE);
			}else if("1".equals(is_teacher) && "0".equals(is_parrent)){
				data_set_teacher.setVisibility(View.VISIBLE);
				data_set_student.setVisibility(View.GONE);
			}else if("1".equals(is_teacher) && "1".equals(is_parrent)){
				data_set_teacher.setVisibility(View.VISIBLE);
				data_set_student.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.data_set_iv:
			finish();
			break;
		case R.id.data_set_user_layout:
			intentActivity(this, SetUserDataActivity.class);
			break;
		case R.id.data_set_student:
			intentActivity(this, StudentSurveyActivity.class);
			break;
		case R.id.data_set_teacher:
			intentActivity(this, PerfectTeacherData.class);
			break;
		case R.id.data_set_app_set:
			intentActivity(this, AppSetActvity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the given activity class with an explicit intent and passes no extras.
	 */
	private void intentActivity(Context context, Class activity) {
		Intent intent = new Intent();
		intent.setClass(context, activity);
		startActivity(intent);
	}
}
