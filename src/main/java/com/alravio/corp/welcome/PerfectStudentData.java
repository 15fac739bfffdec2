/*
 * Collects a student's profile (name, sex, birthday, school, a class found by grade, and guardian
 * relation) and posts it to the server as Base64-encoded JSON. Picking a school through a search
 * screen stores its id and starts a class lookup for the selected grade. The lookup response fills
 * parallel name and id lists behind the class spinner, and picking a class writes its id into
 * Constants. The add button queues entries; save sends the queue, or one entry built from the form
 * when the queue is empty. On success the screen moves on to one of two activities, chosen by the
 * is_all extra.
 */
package com.alravio.corp.welcome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.UserStudentNews;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.MySharedPreferences;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" }) public class PerfectStudentData extends Activity implements View.OnClickListener{
	private EditText select_birthday_button;
	private Button save_data_button;
	private ImageView perfect_back_iv;
	private Spinner student_select_class_tv;
	private Spinner user_relative_edittext;
	private Button add_student_data;
	private Calendar cal=Calendar.getInstance();
	private EditText student_name_et;
	private RadioGroup radioStudent;
	private TextView student_school_name;
	private static final int REQEST_SCHOOL_CODE = 4;
	private static final int SELECT_SCHOOL_CODE = 5;
	// Read from the launch extras; "true" leads to the teacher data screen after a successful
	// save, and any other value leads to the loading screen.
	private String is_all="";
	// Sent as school_id in the class lookup; it stays empty until the school search returns a
	// result.
	private String school_id="";
	private String school_name="";
	// Set to 0 by the male radio button and 1 by the female one, so it stays 0 if neither is
	// touched.
	private int sex_index=0;
	// Shown when saving starts, and dismissed at the end of either response parser or right away
	// when the network check fails.
	private ProgressDialog pd;
		
	
	// Shared by all spinner setups, so each setup replaces it and it ends up holding the adapter
	// built most recently.
	ArrayAdapter<String> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.perfect_student_survey_data);
		initView();
		// This id is sent as user_id with the save request.
		getUserId=MySharedPreferences.getData(PerfectStudentData.this);
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			is_all=bundle.getString("is_all");
		}
	}

	private void initView() {
		save_data_button=(Button)findViewById(R.id.save_data_button);
		perfect_back_iv=(ImageView)findViewById(R.id.perfect_back_iv);
		student_select_class_tv=(Spinner)findViewById(R.id.student_select_class_tv);
		user_relative_edittext=(Spinner)findViewById(R.id.user_relative_edittext);
		add_student_data=(Button)findViewById(R.id.add_student_data);
		student_school_name=(TextView)findViewById(R.id.perfect_student_school_name);
		student_name_et=(EditText)findViewById(R.id.student_name_et);
		radioStudent=(RadioGroup)findViewById(R.id.student_radioGroup_reg);
		student_select_grade_tv=(Spinner)findViewById(R.id.student_select_grade_tv);
		
		student_school_name.setOnClickListener(this);
		add_student_data.setOnClickListener(this);
		save_data_button.setOnClickListener(this);
		SpDemoGrade(student_select_grade_tv,grade_result);
		SpDemo(user_relative_edittext,clan_result);
		// class_result is still empty when the screen is created, so the class spinner only gets
		// an adapter once a class lookup response arrives.
		if(class_result.size()!=0){
			SpDemoClasses(student_select_class_tv,class_result);
		}
		perfect_back_iv.setOnClickListener(this);
		select_birthday_button=(EditText)findViewById(R.id.select_birthday_button);
		select_birthday_button.setFocusable(false); //首先输入框不获取焦点  
		select_birthday_button.setClickable(true);  
		// Because the field cannot take focus, a tap reaches onClick and opens the date dialog
		// instead of the keyboard.
		select_birthday_button.setOnClickListener(this);
		radioStudent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioGroup_reg_male:
					sex_index=0;
					break;
				case R.id.radioGroup_reg_female:
					sex_index=1;
					break;
				default:
					break;
				}
			}
		});
		pd=new ProgressDialog(PerfectStudentData.this);
		pd.setMessage("请稍后....");
	}
	// Queue of entries built by setUserData; the save request sends all of it at once.
	List<UserStudentNews> usns = new ArrayList<UserStudentNews>();
	// School and class ids come from the global Constants fields rather than from the widgets.
	// Relation is the spinner's text and sex is sent as "0" or "1". Each call appends, so pressing
	// add twice with the same form queues two identical entries.
	private void setUserData() {
		UserStudentNews usNews = new UserStudentNews();
		usNews.setBirthday(select_birthday_button.getText().toString());
		usNews.setSchoolId(Constants.SCHOOL_ID);
		usNews.setClassId(Constants.CLASS_ID);
		usNews.setRelation(user_relative_edittext.getSelectedItem().toString());
		usNews.setRealName(student_name_et.getText().toString());
		usNews.setSex(sex_index+"");
		
		usns.add(usNews);
	}
	String getUserId;
	// Keys and values pair by index: user_id gets getUserId, and data gets the JSON array of every
	// queued entry, Base64-encoded.
	private void requestData(List<UserStudentNews> usns2) {
		String url = Constants.PERFECT_STUDENT_URL;
			String[] key={"user_id","data"};
			Gson gson = new Gson();
			String valueStr = gson.toJson(usns2);
			if(valueStr!=null)
					valueStr = Base64.encodeToString(valueStr.getBytes(), Base64.DEFAULT);
			String[] value={getUserId,valueStr};
			NetUtils.getData(httpHandler, url, key, value);
	}
	// Receives the save response; only non-null content reaches getJsonData.
	Handler httpHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if(webContent!=null){
				getJsonData(webContent);
			}
		}
	};

	int status;
	String info;
	// A status of 1 means success and triggers navigation. Any other status shows the server's
	// info text as a toast and leaves the queue in place.
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			status= jo.getInt("status");
			info= jo.getString("info");
			if(status==1){
				Toast.makeText(PerfectStudentData.this, "添加学生信息成功!", Toast.LENGTH_LONG).show();
				// This is true for every value except "true", so the else-if branch runs only when
				// is_all is exactly "true".
				if(is_all.equals("")||!is_all.equals("true")){
					Intent intent_loading = new Intent();
					intent_loading.setClass(PerfectStudentData.this,UserLoadingActivity.class);
					startActivity(intent_loading);
					finish();
				}else if(is_all.equals("true")){
					Intent intent_parent = new Intent();
					intent_parent.setClass(PerfectStudentData.this,PerfectTeacherData.class);
					startActivity(intent_parent);
					finish();
				}
				
			}else{
				Toast.makeText(PerfectStudentData.this, info, Toast.LENGTH_LONG).show();		
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after success, after a failure status and after a JSON error, so the progress
		// dialog closes in each of those cases.
		pd.dismiss();
	}

	
	// Every grade selection sends a new class lookup. Spinner also reports its first selection
	// once it is laid out, so a lookup goes out at startup with whatever school_id holds then.
	private void SpDemoGrade(Spinner sp,final String[] result) {
		
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, result);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
				requestDataGrade();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(PerfectStudentData.this, "没选中", Toast.LENGTH_LONG).show();
			}
		});
	}
	// Used for the relation spinner; its selected text is read later in setUserData, so the
	// selection callback needs to do nothing.
	private void SpDemo(Spinner sp,final String[] result) {
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, result);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setSelection(0);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(PerfectStudentData.this, "没选中", Toast.LENGTH_LONG).show();
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog opens on 1975 with today's month and day, taken from cal before any date has
		// been picked.
		case R.id.select_birthday_button:
			MyDatePickerDialog datePickerDialog=new MyDatePickerDialog(this, listener,1975,cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));  
			datePickerDialog.setTitle("请选择您的生日");
			
			datePickerDialog.show();
			break;
		// Adding only validates the form and queues an entry; no request is sent until save is
		// pressed.
		case R.id.add_student_data:
			if(student_name_et.getText().toString().equals("")){
				Toast.makeText(PerfectStudentData.this, "学生姓名不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			if(student_school_name.getText().toString().equals("")){
				Toast.makeText(PerfectStudentData.this, "学校不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			if(student_select_class_tv.getSelectedItem()==null){
				Toast.makeText(PerfectStudentData.this, "班级不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			setUserData();
			break;
		case R.id.save_data_button:
			if(student_name_et.getText().toString().equals("")){
				Toast.makeText(PerfectStudentData.this, "学生姓名不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			if(student_school_name.getText().toString().equals("")){
				Toast.makeText(PerfectStudentData.this, "学校不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			// The class check is skipped once entries are queued, because those entries already
			// carry their class ids.
			if(usns.isEmpty() && student_select_class_tv.getSelectedItem()==null){
				Toast.makeText(PerfectStudentData.this, "班级不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			
			pd.show();
			// When the queue already has entries, the current form is not added; only the queued
			// entries are sent.
			if(usns.isEmpty()){
				setUserData();
			}
			if(CheckNetWork.checkNetWorkStatus(PerfectStudentData.this)){
				requestData(usns);
			}else{
				pd.dismiss();
				Toast.makeText(PerfectStudentData.this, "亲：网络不给力啊！！", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.perfect_back_iv:
			finish();
			break;
		case R.id.perfect_student_school_name:
			Intent intent_get_city=new Intent(PerfectStudentData.this, SeachSchoolActivity.class);
			startActivityForResult(intent_get_city, SELECT_SCHOOL_CODE); 
			break;
		}
	}

	// Date dialog whose five-argument constructor relabels both buttons.
	public class MyDatePickerDialog extends DatePickerDialog {  
		  
	    public MyDatePickerDialog(Context context, int theme,  
	            OnDateSetListener callBack, int year, int monthOfYear,  
	            int dayOfMonth) {  
	        super(context, theme, callBack, year, monthOfYear, dayOfMonth);  
	    }  
	  
	    public MyDatePickerDialog(Context context, OnDateSetListener callBack,  
	            int year, int monthOfYear, int dayOfMonth) {  
	        super(context, callBack, year, monthOfYear, dayOfMonth);  
	        // The dialog is passed as its own click listener, so confirm goes through
	        // DatePickerDialog's own handling, which reports the date to the callback; the null
	        // listener on the second button just closes the dialog.
	        setButton("确定",this);  
	        setButton2("取消", (DialogInterface.OnClickListener) null);  
	    }  
	}  
	@SuppressWarnings("deprecation")
	View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {  
        @Override  
        public void onFocusChange(View v, boolean hasFocus) {  
            switch (v.getId()) {  
            case R.id.select_birthday_button:  
                setFocus(v);  
                break;  
            }  
        }  
  
        private void setFocus(View v) {  
            //当EditText获取焦点的时候，我们记录下改变前EditText的hint值，并设置hint为空，当失去焦点的时候，将hint设置成原来的值  
            EditText _v = (EditText) v;  
            if (!v.hasFocus()) {  
                _v.setCursorVisible(false);  
               // The tag holds the hint saved when focus was gained, so this restore depends on a
               // focus gain having happened first.
               _v.setHint(_v.getTag().toString());  
            } else {  
                String hint = _v.getHint().toString();  
                _v.setCursorVisible(true);  
              _v.setTag(hint);  
                _v.setHint("");  
            }  
        }  
    };
	private DatePickerDialog.OnDateSetListener listener=null;  
	{  
	     // This instance initializer runs during construction, so listener is already set when
	     // onClick passes it to the dialog.
	     listener = new DatePickerDialog.OnDateSetListener() {  
	  
	         @Override  
	         public void onDateSet(DatePicker view, int year, int monthOfYear,  
	                 int dayOfMonth) {  
	             cal.set(Calendar.YEAR, year);  
	             // monthOfYear is zero-based, as Calendar.MONTH expects, so it is stored
	             // unchanged.
	             cal.set(Calendar.MONTH, monthOfYear);  
	             cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);  
	             updateDate();  

	         }  
	     };  
	}  
	 private void updateDate() {

		 // For example, year 2010, monthOfYear 2 and day 5 are shown as "2010-03-05", because the
		 // formatter prints the month one-based.
		 SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd");
		select_birthday_button.setText(sdf.format(cal.getTime()));

	    }
    // The text of the selected entry is sent as the "year" parameter of the class lookup.
    private String[] grade_result={"一年级","二年级","三年级","四年级","五年级","六年级","中学一年","中学二年","中学三年","高中一年","高中二年","高中三年"};
   private ArrayList<String> class_list=new ArrayList<String>();
   // Class names shown in the class spinner; position i matches class_idArrayList position i.
   private ArrayList<String> class_result=new ArrayList<String>();
    private ArrayList<String> class_idArrayList=new ArrayList<String>();
    private String[] clan_result={"母亲","父亲"};
	Handler httpHandlerGrade = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if(webContent!=null){
				getJsonDataGrade(webContent);
			}
		}
	};
    private Spinner student_select_grade_tv;
    
    String info_grade;
	int status_grade;
	// Uses the current school_id together with the grade spinner's selected text.
	private void requestDataGrade() {
		String url_grade = Constants.GET_STUDENT_GRADE;
		String[] key={"school_id","year"};
		String[] value={school_id,student_select_grade_tv.getSelectedItem().toString()};
		NetUtils.getData(httpHandlerGrade, url_grade, key, value);
	}
	// Both lists are cleared and then refilled inside one loop, so a name and its id always share
	// an index. A failure status leaves the old lists in place and shows the server's info text.
	private void getJsonDataGrade(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			status_grade= jo.getInt("status");
			info_grade= jo.getString("info");
			if(status_grade==1){
				JSONArray ja = jo.getJSONArray("data");
				class_result.clear();
				class_idArrayList.clear();
				for(int index = 0;index<ja.length();index++){
					JSONObject jsonObject = (JSONObject) ja.opt(index);
			        String keyString  = jsonObject.getString("class_id");
			        String valueString  = jsonObject.getString("class_name");
			        class_result.add(valueString);
			        class_idArrayList.add(keyString);
				}
				//Set the adapter with the sub category 
				SpDemoClasses(student_select_class_tv,class_result);
				
			}else{
				Toast.makeText(PerfectStudentData.this, info_grade, Toast.LENGTH_LONG).show();	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.dismiss();
	}
	private void SpDemoClasses(Spinner sp,ArrayList<String> result) {
		// Detaching the old adapter first makes the spinner rebind to the refilled list.
		sp.setAdapter(null);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, result);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setSelection(0);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
				index_class= pos;
				// The position indexes class_idArrayList, which works because the adapter is built
				// over class_result, the parallel list.
				Constants.CLASS_ID = class_idArrayList.get(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(PerfectStudentData.this, "没选中", 10).show();
			}
		});
	}
	private int  index_class;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel is handled, and only the school search request code does
		// anything here.
		if(resultCode!=Activity.RESULT_CANCELED){
			switch (requestCode) {  
			case SELECT_SCHOOL_CODE:
				school_name=data.getStringExtra("school_name");
				school_id=data.getStringExtra("school_id");
				// Stored globally because setUserData reads the school id from Constants rather
				// than from this field.
				Constants.SCHOOL_ID = school_id;
				student_school_name.setText(school_name);
				// Looks up classes for the newly chosen school using the grade that is currently
				// selected.
				requestDataGrade();
			break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
