/*
 * Collects one or more student records (name, sex, birthday, school, grade, class and relation)
 * for the logged-in user and uploads them to the server. Picking a school or a grade sends a
 * request for that school and grade. The response fills the parallel class name and class id lists
 * and rebuilds the class spinner. The chosen school and class ids live in the static
 * Constants.SCHOOL_ID and Constants.CLASS_ID, which setUserData later reads. The add button queues
 * a snapshot of the form in usns. The save button sends the queue as Base64 JSON and opens
 * UserLoadingActivity when the server returns status 1.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ParentBean;
import com.alravio.corp.bean.UserClassesInfoBean;
import com.alravio.corp.bean.UserSchoolDataBean;
import com.alravio.corp.bean.UserStudentInfoBean;
import com.alravio.corp.bean.UserStudentNews;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.Base64Util;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.welcome.SeachSchoolActivity;
import com.alravio.corp.welcome.UserLoadingActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 学生调查
 */
public class StudentSurveyActivity extends Activity {
	private ImageView student_sur_back_iv;
	private EditText select_birthday_button;
	private Spinner student_select_grade_tv;
	private TextView student_school_name;
	private Spinner student_select_class_tv;
	/**
	 * Receives the class-list response. A null body from NetUtils.getWebContent skips parsing
	 * entirely, so getJsonDataGrade's dismiss of pd does not run for that reply.
	 */
	Handler httpHandlerGrade = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null)
				getJsonDataGrade(webContent);
		};
	};
	private Spinner tab_student_data;
	private Calendar cal = Calendar.getInstance();
	private RadioButton radioGroup_reg_male;
	private RadioButton radioGroup_reg_female;
	private Spinner user_relative_edittext;
	private ProgressDialog pd;
	private Button save_data_button;
	private Button add_student_data;
	private EditText student_name_et;
	private String student_name;
	private String sex;
	private String birthday;
	private String school_name;
	private String class_name;
	private String relation;
	ArrayAdapter<String> adapter;
	/**
	 * Names read from local storage by getStudentList; SpDemo binds this list to tab_student_data
	 * afterwards.
	 */
	private ArrayList<String> student_result = new ArrayList<String>();
	/**
	 * Relation labels; the selected text itself, not its index, is stored as the relation in
	 * setUserData.
	 */
	private String[] clan_result = new String[] { "母亲", "父亲" };
	/**
	 * Queue of student records built by setUserData; the save button uploads the whole list in one
	 * request.
	 */
	private List<UserStudentNews> usns = new ArrayList<UserStudentNews>();
	/**
	 * Grade labels; the selected label is sent verbatim as the "year" parameter of the class
	 * request.
	 */
	private String[] grade_result = new String[] { "一年级", "二年级", "三年级",
			"四年级", "五年级", "六年级", "中学一年", "中学二年", "中学三年", "高中一年", "高中二年",
			"高中三年" };
	/**
	 * Request code for the school picker, matched again in onActivityResult.
	 */
	private static final int SELECT_SCHOOL_CODE = 5;
	private String school_id = "";
	String getUserId;
	String info;
	int status;
	String info_grade;
	int status_grade;
	// 班级列表
	private ArrayList<String> class_result = new ArrayList<String>();
	/**
	 * Parallel to class_result: the same index holds a class's id here and its name there, so both
	 * are cleared and filled together.
	 */
	private ArrayList<String> class_idArrayList = new ArrayList<String>();

	/**
	 * Receives the upload response and hands a non-null body to getJsonData.
	 */
	Handler httpHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null)
				getJsonData(webContent);
		};

	};
	/**
	 * 0 for the male button, 1 for the female button, set by the radio group listener and sent as
	 * a string in setUserData.
	 */
	private int sex_index;
	private int index_class;
	private int index_student;
	private UserStudentInfoBean usib;
	UserSchoolDataBean usdb;
	UserClassesInfoBean ucib;
	private RadioGroup set_user_status_rg;
	TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_survey);
		initView();
		// Must run after initView because it writes into the views, and before SpDemo so the names
		// are already in student_result when it is bound.
		getStudentList();
		SpDemo(tab_student_data, student_result);
		// Created here, before any handler message can arrive, because both response parsers call
		// pd.dismiss().
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后....");
	}

	/**
	 * 从本地读取已添加的学生信息
	 */
	private void getStudentList() {
		ArrayList<ParentBean> pbBeans = MySharedPreferences
				.getParentInfo(this);
		// Each pass overwrites the form fields, so the last saved entry stays visible while every
		// entry's name is added to student_result. A sex of "0" checks the male button; any other
		// value checks the female one, and the radio group listener registered in initView updates
		// sex_index to match.
		if (pbBeans != null) {
			for (int i = 0; i < pbBeans.size(); i++) {
				student_school_name.setText(pbBeans.get(i).getSchool_name());
				pbBeans.get(i).getClass_name();
				select_birthday_button.setText(pbBeans.get(i).getBirthday());
				student_name_et.setText(pbBeans.get(i).getReal_name());
				if (pbBeans.get(i).getSex().equals("0")) {
					radioGroup_reg_male.setChecked(true);
					radioGroup_reg_female.setChecked(false);
				} else {
					radioGroup_reg_male.setChecked(false);
					radioGroup_reg_female.setChecked(true);
				}
				student_result.add(pbBeans.get(i).getReal_name());
			}
		}

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		student_sur_back_iv = (ImageView) findViewById(R.id.student_sur_back_iv);
		select_birthday_button = (EditText) findViewById(R.id.select_birthday_button);
		student_school_name = (TextView) findViewById(R.id.student_school_name);
		tab_student_data = (Spinner) findViewById(R.id.tab_student_data);
		add_student_data = (Button) findViewById(R.id.add_student_data);
		user_relative_edittext = (Spinner) findViewById(R.id.user_relative_edittext);
		student_name_et = (EditText) findViewById(R.id.student_name_et);
		student_select_class_tv = (Spinner) findViewById(R.id.student_select_class_tv);
		student_school_name.setOnClickListener(btnClickListener);
		// Not focusable, so a tap raises a click that opens the date picker instead of the
		// keyboard.
		select_birthday_button.setFocusable(false);
		select_birthday_button.setClickable(true);
		student_sur_back_iv.setOnClickListener(btnClickListener);
		select_birthday_button.setOnClickListener(btnClickListener);
		add_student_data.setOnClickListener(btnClickListener);
		// Turns the checked button into sex_index; any other id leaves the previous value
		// unchanged.
		set_user_status_rg = (RadioGroup) findViewById(R.id.student_radioGroup_reg);
		set_user_status_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioGroup_reg_male:// 儿子
					sex_index = 0;
					break;
				case R.id.radioGroup_reg_female:// 女儿
					sex_index = 1;
					break;
				default:
					break;
				}
			}
		});
		radioGroup_reg_male = (RadioButton) findViewById(R.id.radioGroup_reg_male);
		radioGroup_reg_female = (RadioButton) findViewById(R.id.radioGroup_reg_female);
		save_data_button = (Button) findViewById(R.id.save_data_button);
		student_select_grade_tv = (Spinner) findViewById(R.id.student_select_grade_tv);
		save_data_button.setOnClickListener(btnClickListener);

		// Binding the grade spinner makes it report its first item once it is laid out, which
		// triggers a class request using whatever Constants.SCHOOL_ID currently holds.
		SpDemoGrade(student_select_grade_tv, grade_result);

		tab_student_data.setId(0);

		// Sent as user_id with every upload in requestData.
		getUserId = MySharedPreferences.getUserDataInfo(this).getUser_id();

		SpDemoRelation(user_relative_edittext, clan_result);

		setStudentData(0);
	}

	private void setStudentData(int index_data) {
		MySharedPreferences.getParentInfo(this);

	}

	/**
	 * Each grade selection, including the initial automatic one, issues a fresh class request for
	 * the current school.
	 */
	private void SpDemoGrade(Spinner sp, String[] result) {

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, result);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp.setAdapter(adapter);

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				requestDataGrade();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(StudentSurveyActivity.this,
						"没选中", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * The relation spinner's listener does nothing on selection, because setUserData reads the
	 * selected item directly when a record is built.
	 */
	private void SpDemoRelation(Spinner sp, String[] result) {

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, result);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp.setSelection(0);

		sp.setAdapter(adapter);

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(StudentSurveyActivity.this,
						"没选中", 10).show();
			}
		});

	}

	/**
	 * Binds the saved-student names. The listener recolours and centres the selected item's text
	 * view, then passes the position to setStudentData.
	 */
	private void SpDemo(Spinner sp, ArrayList<String> result) {

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, result);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp.setSelection(0);

		sp.setAdapter(adapter);

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int position, long arg3) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.whilte));
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				setStudentData(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(StudentSurveyActivity.this,
						"没选中", 10).show();
			}
		});

	}

	/**
	 * Detaches the old adapter before binding a new one over the refilled class_result. A
	 * selection stores the index and copies the id at that position into Constants.CLASS_ID. For
	 * example, data [{class_id:"12", class_name:"一班"}] with position 0 selected sets CLASS_ID to
	 * "12".
	 */
	private void SpDemoClasses(Spinner sp, ArrayList<String> result) {
		sp.setAdapter(null);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, result);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp.setSelection(0);

		sp.setAdapter(adapter);

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				index_class = position;
				Constants.CLASS_ID = class_idArrayList.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(StudentSurveyActivity.this,
						"没选中", 10).show();
			}
		});

	}

	/**
	 * 按学校和年级获取班级列表
	 */
	private void requestDataGrade() {
		// Sends the school id from Constants and the grade label. For example, choosing the second
		// item sends year "二年级" with the chosen school's id.
		String url = Constants.GET_STUDENT_GRADE;
		String[] key = new String[] { "school_id", "year", };
		String[] value = new String[] { Constants.SCHOOL_ID + "",
				student_select_grade_tv.getSelectedItem().toString() };
		NetUtils.getData(httpHandlerGrade, url, key, value);

	}

	/**
	 * Parses the class-list reply. Only status 1 replaces both lists, in the server's order, and
	 * rebuilds the class spinner; any other status shows the server's info text and keeps the old
	 * classes. pd is dismissed after either branch and also after a JSON error.
	 */
	private void getJsonDataGrade(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			status_grade = jo.getInt("status");
			info_grade = jo.getString("info");
			if (status_grade == 1) {
				JSONArray ja = jo.getJSONArray("data");
				class_result.clear();
				class_idArrayList.clear();
				for (int index = 0; index < ja.length(); index++) {
					JSONObject jsonObject = (JSONObject) ja.opt(index);
					String keyString = jsonObject.getString("class_id");
					String valueString = jsonObject.getString("class_name");
					class_result.add(valueString);
					class_idArrayList.add(keyString);
				}
				SpDemoClasses(student_select_class_tv, class_result);

			} else {
				Toast.makeText(this, info_grade, Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		pd.dismiss();
	}

	/**
	 * One listener dispatches every button tap by view id.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.student_sur_back_iv:
				finish();
				break;
			case R.id.student_school_name:// 跳转到选取学校
				Intent intent_get_city = new Intent(StudentSurveyActivity.this,
						SeachSchoolActivity.class);
				startActivityForResult(intent_get_city, SELECT_SCHOOL_CODE);
				break;
			case R.id.select_birthday_button:
				// Opens the picker at year 1975 with cal's month and day; cal holds the current
				// date until a date is picked, then the last picked date.
				MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(
						StudentSurveyActivity.this, listener, 1975,
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.setTitle("请选择您的生日");
				datePickerDialog.show();
				break;
			case R.id.add_student_data:// 添加新学生数据
				// Checks run in order: name, then school, then classes. The first failure shows a
				// toast and breaks, so no record is appended.
				if (student_name_et.getText().toString().equals("")) {
					Toast.makeText(StudentSurveyActivity.this,
							"学生姓名不能为空！", Toast.LENGTH_LONG).show();
					break;
				}
				if (student_school_name.getText().toString().equals("")) {
					Toast.makeText(StudentSurveyActivity.this,
							"学校不能为空！", Toast.LENGTH_LONG).show();
					break;
				}
				// An empty class list means no successful class reply has arrived since the last
				// add or for the current school and grade.
				if (class_result.size() == 0) {
					Toast.makeText(StudentSurveyActivity.this,
							"班级不能为空！", Toast.LENGTH_LONG).show();
					break;
				}
				// Appends the record, then clears the form and both class lists. The next add
				// therefore needs a new class reply, triggered by picking a school or grade.
				// Constants.CLASS_ID itself is not reset.
				setUserData();
				select_birthday_button.setText("");
				student_name_et.setText("");
				student_school_name.setText("");
				
				class_result.clear();
				class_idArrayList.clear();
				Toast.makeText(StudentSurveyActivity.this, "添加学生信息成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.save_data_button:
				// When nothing has been added, the current form becomes the single record without
				// the add button's checks. pd is dismissed here only when the network check fails;
				// otherwise getJsonData dismisses it.
				pd.show();
				if (usns.isEmpty()) {
					setUserData();
				}
				if (CheckNetWork.checkNetWorkStatus(StudentSurveyActivity.this))
					requestData(usns);
				else {
					pd.dismiss();
					Toast.makeText(StudentSurveyActivity.this,
							"亲：网络不给力啊！！", Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置获取学生信息数据
	 */
	private void setUserData() {
		// Snapshot of the form: school and class ids come from the static Constants fields rather
		// than the views, and the birthday is whatever text the field holds, possibly empty.
		UserStudentNews usNews = new UserStudentNews();
		usNews.setBirthday(select_birthday_button.getText().toString());
		usNews.setSchoolId(Constants.SCHOOL_ID);
		usNews.setClassId(Constants.CLASS_ID);
		usNews.setRelation(user_relative_edittext.getSelectedItem().toString());
		usNews.setRealName(student_name_et.getText().toString());
		usNews.setSex(sex_index + "");
		usns.add(usNews);
	}

	/**
	 * 向服务器发送数据
	 * 
	 * @param list
	 */
	private void requestData(List<UserStudentNews> list) {
		// Serialises the list to a JSON array with Gson, turns it into bytes, Base64-encodes it
		// with Base64Util, and posts it as "data" alongside user_id.
		String url = Constants.EDIT_STUDENT_DATA;
		String[] key = new String[] { "user_id", "data" };
		Gson gson = new Gson();
		String valueStr = gson.toJson(list);
		// String.getBytes() without arguments uses the platform default charset.
		byte[] text = valueStr.getBytes();
		String entext = Base64Util.encode(text);
		String[] value = new String[] { getUserId, entext };
		NetUtils.getData(httpHandler, url, key, value);
	}

	/**
	 * Status 1 shows success, opens UserLoadingActivity and finishes this screen. Any other status
	 * only shows the server's info text and leaves usns intact, so a second save resends the same
	 * records. pd is dismissed in all cases.
	 */
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			status = jo.getInt("status");
			info = jo.getString("info");
			if (status == 1) {
				Toast.makeText(this, "添加学生信息成功!", Toast.LENGTH_LONG).show();
				Intent intent_loading = new Intent();
				intent_loading.setClass(StudentSurveyActivity.this,
						UserLoadingActivity.class);
				startActivity(intent_loading);
				finish();
			} else {
				Toast.makeText(this, info, Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		pd.dismiss();
	}

	/**
	 * 焦点控制器
	 */
	View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.select_birthday_button:
				setFocus(v);
				break;
			default:
				break;

			}
		}

		// On gaining focus, the field's current hint is stashed in its tag and the hint is
		// cleared. On losing focus, the hint is restored from the tag, which relies on a prior
		// focus gain having set that tag.
		private void setFocus(View v) {
			EditText _v = (EditText) v;
			if (!v.hasFocus()) {
				_v.setCursorVisible(false);
				_v.setHint(_v.getTag().toString());
			} else {
				String hint = _v.getHint().toString();
				_v.setCursorVisible(true);
				_v.setTag(hint);
				_v.setHint("");
			}
		}
	};

	/**
	 * 把生日显示到控件中
	 */
	private void updateDate() {
		// Formats cal as year-month-day. For example, year 2010, Calendar month 2 and day 5
		// display as "2010-03-05", since Calendar months are zero-based.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		select_birthday_button
				.setText(simpleDateFormat.format(cal.getTime()));
	}

	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		// 日期设置完成按钮触发的操作
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear from the picker is zero-based like Calendar.MONTH, so it is stored
			// unchanged before the field is refreshed.
			cal.set(Calendar.YEAR, year); // 重新设置Calendar的属性
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};

	/**
	 * The five-argument constructor replaces the positive button with one handled by the dialog
	 * itself, so the standard DatePickerDialog click handling delivers the date to the callback.
	 * The cancel button gets no listener.
	 */
	public class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}

		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			this.setButton("确定", this);
			this.setButton2("取消", (OnClickListener) null);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is treated as a picked school and its data is read
		// directly. The new id goes into Constants.SCHOOL_ID before requestDataGrade, so the
		// refreshed class list is for the new school and the currently selected grade.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case SELECT_SCHOOL_CODE:
				school_name = data.getStringExtra("school_name");
				school_id = data.getStringExtra("school_id");
				Constants.SCHOOL_ID = school_id;
				student_school_name.setText(school_name);
				requestDataGrade();
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
