/*
 * Lets the user pick a grade, a class and an exam in three chained spinners and saves the chosen
 * exam id. The grade spinner comes from a fixed array; each grade selection requests that grade's
 * classes for Constants.SCHOOL_ID, and the class reply rebuilds the class spinner. Selecting a
 * class records its id and requests that class's exams; the exam reply clears and refills the exam
 * spinner, and selecting an exam records exam_idstr. Names and ids live in parallel lists indexed
 * by spinner position. Submit stores exam_idstr under MySharedPreferences.SAVE_EXAM_ID and
 * finishes, while back and cancel just finish.
 */
package com.alravio.corp.ui.homework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeResult extends Activity implements OnClickListener {
	private Spinner gride_sp;
	private Spinner class_sp;
	private Spinner exam_sp;
	/**
	 * The selected name is sent verbatim as the "year" parameter of the class request.
	 */
	private String grade_result[] = { "一年级", "二年级", "三年级", "四年级", "五年级",
			"六年级", "初一", "初二", "初三", "高一", "高二", "高三" };
	/**
	 * class_result pairs by index with class_idArrayList, and exam_result with exam_id, because
	 * selection positions index both lists of a pair.
	 */
	private ArrayList<String> class_result = new ArrayList<String>();
	private ArrayList<String> exam_result = new ArrayList<String>();
	private ArrayList<String> exam_id = new ArrayList<String>();
	/**
	 * Shared by all three spinner setups; it holds whichever adapter was built last.
	 */
	ArrayAdapter<String> adapter;
	List<String> allnum;
	// 考试id
	String exam_idstr;
	// 所选班级的id
	String class_idstr;
	int status_grade;//获取考试列表的状态
	int status_classes;//获取班级的状态
	String info_grade;//获取考试列表的提示信息
	String info_classes;//获取班级的提示信息
	ArrayList<String> valueArrayList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gride_result);
		gride_sp = (Spinner) findViewById(R.id.gride_spinner);
		class_sp = (Spinner) findViewById(R.id.class_spinner);
		exam_sp = (Spinner) findViewById(R.id.exam_spinner);
		Button submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		ImageView gride_back_iv = (ImageView) findViewById(R.id.gride_back_iv);
		gride_back_iv.setOnClickListener(this);

		// A Spinner also reports its initial selection, so binding the grade adapter leads to the
		// first class request without user action.
		SpDemo(gride_sp, grade_result);
		// 为了保证班级的id能跟着班级改变
		if (class_result.size() != 0) {
			SpDemoArrayClasses(class_sp, class_result);
		}
		// 为了保证考试的id能跟着班级改变
		if (exam_result.size() != 0) {
			SpDemoArray(exam_sp, exam_result);
		}
		// Runs before any class is chosen, so it uses the fallback class id.
		requestDataGrade();
	}

	private void SpDemo(Spinner sp, String[] result) {
		// 绑定
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, result);
		// 设置下拉列表风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setSelection(0);// 设置默认显示第一个数据
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 年级改变后重新加载班级
				requestDataClasses();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(GradeResult.this, "没选中", 10).show();
			}
		});
	}

	private void SpDemoArray(Spinner sp, final ArrayList<String> result) {
		// 旧适配器的列表可能已清空，先解开
		sp.setAdapter(null);
		// 绑定
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, result);
		// 设置下拉列表风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setSelection(0);// 设置默认显示第一个数据
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes exam_id, which stays parallel to the exam_result list shown
				// in this spinner.
				exam_idstr = exam_id.get(position).toString();
				if(exam_idstr == null){
					exam_idstr = "1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(GradeResult.this, "没选中", 10).show();
			}
		});
	}
	
	private void SpDemoArrayClasses(Spinner sp, final ArrayList<String> result) {
		// 旧适配器的列表可能已清空，先解开
		sp.setAdapter(null);
		// 绑定
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, result);
		// 设置下拉列表风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setSelection(0);// 设置默认显示第一个数据
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 班级改变后重新加载该班的考试
				class_idstr = class_idArrayList.get(position);
				// Each class change reloads that class's exams, which resets exam_idstr until a
				// new exam is selected.
				requestDataGrade();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(GradeResult.this, "没选中", 10).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gride_back_iv:
		case R.id.cancel_btn:
			this.finish();
			break;
		// exam_idstr is null from the moment an exam reply clears it until an exam is selected,
		// and that value is what gets saved.
		case R.id.submit_btn:
			// 保存选中的考试id
			MySharedPreferences.saveDataExamId(this, MySharedPreferences.SAVE_EXAM_ID,
					exam_idstr);
			// 返回上一页面
			this.finish();
			break;
		}
	}

	Handler httpHandlerGrade = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// Only null is skipped; an empty body reaches the JSON parser, whose JSONException is
			// caught and printed.
			if (webContent != null) {
				// 获取数据
				getJsonDataGrade(webContent);
			} 
		}
	};
	
	
	/** 请求数据 */
	private void requestDataGrade() {
		// 按班级加载考试列表，没有班级id时用默认值
		String url = Constants.GET_GRADE_LIST;
		// Filled from the class selection first, then Constants.CLASS_ID, then "1".
		String[] key = { "class_id" };
		// The class picked in the class spinner, else Constants' class id, else "1".
		String classes_idString = class_idstr != null ? class_idstr : Constants.CLASS_ID;
		if(classes_idString == null){
			String[] value = { "1" };
			NetUtils.getData(httpHandlerGrade, url, key, value);
		}else{
			String[] value = { classes_idString };
			NetUtils.getData(httpHandlerGrade, url, key, value);
		}
	}

	private void getJsonDataGrade(String webContent) {

		try {
			JSONObject jo = new JSONObject(webContent);
			status_grade = jo.getInt("status");
			info_grade = jo.getString("info");
			// 考试列表只留当前班级的考试
			exam_result.clear();
			exam_id.clear();
			// Clearing before the status check means a failed reply also empties the exam spinner
			// and drops the previously chosen exam id.
			exam_idstr = null;
			// The exam spinner is rebound to the now-empty list before new items arrive.
			SpDemoArray(exam_sp, exam_result);
			if (status_grade == 1) {
				// 取数据data
				JSONArray ja = jo.getJSONArray("data");
				for (int index = 0; index < ja.length(); index++) {
					JSONObject jsonObject = (JSONObject) ja.opt(index);
					// 考试id
					String keyString = jsonObject.getString("exam_id");
					// 考试名称
					String valueString = jsonObject.getString("exam_name");
					exam_result.add(valueString);
					exam_id.add(keyString);
					// The spinner is rebuilt after every added exam, so its final state reflects
					// the whole list.
					SpDemoArray(exam_sp, exam_result);
				}
			} else { // 提示信息
				// On failure the server's info text is shown.
				Toast.makeText(this, info_grade, Toast.LENGTH_LONG)
						.show();
				// 属于失败
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	Handler httpHandlerClasses = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				// 获取数据
				getJsonDataClasses(webContent);
			} 
		}
	};
	
	/**
	 * Class ids, index-matched with class_result and read by the class spinner's selection.
	 */
	ArrayList<String> class_idArrayList =  new ArrayList<String>();
	/** 请求数据 */
	private void requestDataClasses() {
		// 加载该学校所选年级的所有班级
		String url = Constants.GET_STUDENT_GRADE;
		String[] key = { "school_id","year" };
		// The school id is turned into a string by concatenation, and the year is the selected
		// grade's display text.
		String[] value = { Constants.SCHOOL_ID + "",gride_sp.getSelectedItem().toString()};
		NetUtils.getData(httpHandlerClasses, url, key,value);
	}

	private void getJsonDataClasses(String webContent) {

		try {
			JSONObject jo = new JSONObject(webContent);
			status_classes = jo.getInt("status");
			info_classes = jo.getString("info");
			if (status_classes == 1) {
				// 取数据data
				JSONArray ja = jo.getJSONArray("data");
				// The lists are cleared only on success, so a failed reply leaves the previous
				// classes in place.
				class_result.clear();
				class_idArrayList.clear();
				for (int index = 0; index < ja.length(); index++) {
					JSONObject jsonObject = (JSONObject) ja.opt(index);
					// 班级id
					String keyString = jsonObject.getString("class_id");
					// 班级名称
					String valueString = jsonObject.getString("class_name");
					class_result.add(valueString);
					//班级id
					class_idArrayList.add(keyString);
				}
				// The class spinner is rebuilt once, after both lists are complete.
				SpDemoArrayClasses(class_sp, class_result);
			} else { // 提示信息
				Toast.makeText(this, info_classes, Toast.LENGTH_LONG)
						.show();
				// 属于失败
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
