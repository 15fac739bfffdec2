/*
 * Shows a teacher profile form with four spinners, each filled from a fixed string array. onCreate
 * looks up the views, then setListener binds the spinners and creates the TabUser instance. The
 * back button just closes the screen. Save sets the teacher flag on that TabUser and closes. None
 * of these methods read the spinner selections.
 */
package com.alravio.corp.ui.school.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.utils.TabUser;

public class TabUserTeacherActivity extends Activity implements View.OnClickListener {

	//学校下拉
	private Spinner school_spinner;
	private Spinner gride_spinner;
	private Spinner class_spinner;
	private Spinner subject_spinner;
	//返回按钮
	private ImageView perfect_teacher_back_iv;
	//存储相应的数组集合
	private String[] school_result = {"十一中学", "十二中学", "十三中学"};
	private String[] grade_result = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
	private String[] class_result = {"一班", "二班", "三班", "四班", "五班", "六班", "七班"};
	private String[] subject_result = {"语文", "英语", "数学"};
	//创建数组适配器
	private ArrayAdapter<String> adapter;
	//保存按钮
	private Button sava_bnt;
	//添加学科
	private Button add_subject_bnt;
	//教师数据
	TabUser tuTabUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_perfect_teacher_data);

		//实例化对象
		initView();
		//监听事件
		setListener();

	}

	//实例化
	private void initView() {
		school_spinner = (Spinner) findViewById(R.id.school_spinner);
		gride_spinner = (Spinner) findViewById(R.id.gride_spinner);
		class_spinner = (Spinner) findViewById(R.id.class_spinner);
		subject_spinner = (Spinner) findViewById(R.id.subject_spinner);
		add_subject_bnt = (Button) findViewById(R.id.add_subject_bnt);
		sava_bnt = (Button) findViewById(R.id.sava_bnt);
		perfect_teacher_back_iv = (ImageView) findViewById(R.id.perfect_teacher_back_iv);
	}

	//监听事件
	private void setListener() {
		perfect_teacher_back_iv.setOnClickListener(this);
		sava_bnt.setOnClickListener(this);
		//下拉表绑定相应的集合
		SpDemo(school_spinner, school_result);
		SpDemo(gride_spinner, grade_result);
		SpDemo(class_spinner, class_result);
		SpDemo(subject_spinner, subject_result);

		//引用数据实体类
		tuTabUser = new TabUser();
	}

	//下拉表绑定相应的集合
	private void SpDemo(Spinner sp, String[] result) {
		//创建数组适配器
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, result);
		//为适配器设置下拉列表样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//将适配器添加为下拉列表
		sp.setSelection(0);//默认选中
		sp.setAdapter(adapter);
		//绑定监听事件
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			//表示选项改变时的监听
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//如需要在选中之后做什么操作,请在此处添加监听事件
			}

			//没有选中况时触发
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Runs only when the spinner loses its selection entirely, for example when its
				// data becomes empty.
				Toast.makeText(TabUserTeacherActivity.this, "没选中", 10).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//当点击返回按钮时,直接返回
			case R.id.perfect_teacher_back_iv:
				finish();
				break;

			//当点击保存按钮时,设置教师选择标记并返回
			case  R.id.sava_bnt:

				// The flag is set only on the TabUser instance created in setListener.
				tuTabUser.setSelectTeacher(true);
				finish();

				break;
			default:
				break;
		}

	}
}
