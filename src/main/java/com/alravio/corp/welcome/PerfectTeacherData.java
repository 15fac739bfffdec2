/*
 * A teacher picks a school, a grade, a class and a subject through four chained spinners, collects
 * one or more of these choices, and posts them to the server. The school list is requested at
 * startup, and each spinner's selection callback loads the next level; picking a different school,
 * grade or class resets the spinners below it. Grades are built locally from a fixed array, while
 * schools, classes and subjects arrive through Handlers that rebuild the adapters. The add button
 * appends the current choice to commitList, and save sends that list as Base64 JSON with the user
 * id, moving to UserLoadingActivity when the reply's status is 1.
 */
package com.alravio.corp.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ClassSpinnerBean;
import com.alravio.corp.bean.GradeSpinnerBean;
import com.alravio.corp.bean.PerfectTeacherCommitBean;
import com.alravio.corp.bean.SchoolSpinnerBean;
import com.alravio.corp.bean.SubjectSpinnerBean;
import com.alravio.corp.bean.UserTeacherDataBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.JsonUtil;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.welcome.adatper.ClassSpinnerAdapter;
import com.alravio.corp.welcome.adatper.GradeSpinnerAdaper;
import com.alravio.corp.welcome.adatper.SchoolSpinnerAdapter;
import com.alravio.corp.welcome.adatper.SubjectSpinnerAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back image, the add button and the save button all route to onClick, while the four
 * anonymous spinner listeners drive the cascading lookups.
 */
public class PerfectTeacherData extends Activity implements  View.OnClickListener{
	/***选择学校spinner*/
	private Spinner school_spinner;
	/***选择年级spinner*/
	private Spinner gride_spinner;
	/***选择班级spinner*/
	private Spinner class_spinner;
	/***选择科目spinner*/
	private Spinner subject_spinner;
	/***添加任课信息按钮*/
	private Button add_subject_bnt;
	/***保存任课信息按钮*/
	private Button sava_bnt;
	/***完善用户信息后退*/
	private ImageView  perfect_teacher_back_iv;
	
	
	/***school下拉框绑定适配器*/
	private SchoolSpinnerAdapter schoolAdapter;
	/***grade下拉框绑定适配器*/
	private GradeSpinnerAdaper gradeAdapter;
	/***classs下拉框绑定适配器*/
	private ClassSpinnerAdapter classAdapter;
	/***subject下拉框绑定适配器*/
	private SubjectSpinnerAdapter subjectAdapter;
	/***school对应的position*/
	private int schoolPositon=-2;
	/***grade对应的position*/
	private int gradePositon=-2;
	/***class对应的position*/
	private int classPositon=-2;
	/***subject对应的position*/
	private int subjectPositon=-2;
	
	/**
	 * Built in onCreate; for each level it calls that level's loader only when the level's list is
	 * null or empty.
	 */
	private SpinnerListener spinnerListener;
	
	/**
	 * Backing lists for the spinners. The stored positions index into them, so each list must be
	 * the one behind its spinner's current adapter.
	 */
	private ArrayList<GradeSpinnerBean> grade_result;
	private ArrayList<ClassSpinnerBean> class_result ;
	private ArrayList<SubjectSpinnerBean> subject_result ;
	private ArrayList<SchoolSpinnerBean> school_result ;
	/***年级选项*/
	private String[] grade = {"一年级","二年级","三年级","四年级","五年级","六年级","初一","初二","初三","高一","高二","高三"};
	/*****服务器返回的状态码*/
	int status;
	/***服务器返回的信息文本*/
	String info;
	/***用户ID*/
	String user_idString;
	/****用户完善班级等信息的User*/
	private List<UserTeacherDataBean> utdb = new ArrayList<UserTeacherDataBean>();
	private String is_all ="";
	/***提交个个数List*/
	private ArrayList<PerfectTeacherCommitBean> commitList = new ArrayList<PerfectTeacherCommitBean>();
	/***网络请求提示框*/
	private ProgressDialog pd;
	/**
	 * getSchoolList only sends the request here; the school spinner is filled later, when
	 * schoolHandler receives the reply.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.perfect_teacher_data);
		school_spinner = (Spinner)findViewById(R.id.school_spinner);
		gride_spinner = (Spinner)findViewById(R.id.gride_spinner);
		class_spinner = (Spinner)findViewById(R.id.class_spinner);
		subject_spinner = (Spinner)findViewById(R.id.subject_spinner);
		add_subject_bnt = (Button)findViewById(R.id.add_subject_bnt);
		add_subject_bnt.setOnClickListener(this);
		sava_bnt = (Button)findViewById(R.id.sava_bnt);
		perfect_teacher_back_iv = (ImageView)findViewById(R.id.perfect_teacher_back_iv);
		perfect_teacher_back_iv.setOnClickListener(this);
		sava_bnt.setOnClickListener(this);
		spinnerListener = new SpinnerListener();
		getSchoolList();
		//设置选择学校spinner的onItemSelected状态
		school_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Because schoolPositon starts at -2, the first callback always counts as a
				// change. For example, with -2 stored and position 0 reported, the class and
				// subject lists are cleared and given fresh adapters, while a repeated callback
				// for the same position skips this reset.
				if(schoolPositon != position){
					schoolPositon = position;
					// classAdapter stays null until classHandler has run once, so before the first
					// class reply there is nothing to clear.
					if(classAdapter!=null){
						class_result.clear();
						classAdapter = new ClassSpinnerAdapter(PerfectTeacherData.this, class_result);
						class_spinner.setAdapter(classAdapter);
					}
					if(subjectAdapter != null){
						subject_result.clear();
						subjectAdapter = new SubjectSpinnerAdapter(
								PerfectTeacherData.this, subject_result);
						subject_spinner.setAdapter(subjectAdapter);
					}
				}
				// The first school choice builds the local grade list, and the grade callback then
				// requests classes. Once grades exist, a school change requests classes directly
				// for the grade already selected.
				if(grade_result== null ||grade_result.size()==0){
					getGradeList();
				}else{
					getClassList();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(PerfectTeacherData.this,
						"请选择学校", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		//设置选择年级spinner的onItemSelected状态
		gride_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A new grade swaps in class and subject adapters built over null, then asks for
				// the classes of the selected school and year.
				if(gradePositon != position){
					gradePositon = position;
						if(classAdapter!=null){
							classAdapter = new ClassSpinnerAdapter(PerfectTeacherData.this, null);
							class_spinner.setAdapter(classAdapter);
						}
						if(subjectAdapter != null){
							subject_result.clear();
							subjectAdapter = new SubjectSpinnerAdapter(
									PerfectTeacherData.this, null);
							subject_spinner.setAdapter(subjectAdapter);
						}
					getClassList();
				}
				// This also requests classes when none have loaded yet, which covers a repeated
				// callback for the same grade.
				if(class_result== null ||class_result.size()==0){
					getClassList();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(PerfectTeacherData.this,
						"请选择年级", Toast.LENGTH_SHORT).show();
			}
		});
		
		//设置选择班级spinner的onItemSelected状态
		class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A new class swaps in a subject adapter built over null and requests subjects
				// again.
				if(classPositon != position){
					classPositon = position;
					if(subjectAdapter != null){
						subjectAdapter = new SubjectSpinnerAdapter(
								PerfectTeacherData.this, null);
						subject_spinner.setAdapter(subjectAdapter);
					}
					getSubjectList();
				}
				if(subject_result== null || subject_result.size()==0){
					getSubjectList();
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(PerfectTeacherData.this,
						"请选择班级", Toast.LENGTH_SHORT).show();
			}
		});
		
		subject_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only the index is recorded here; setUserData reads it to pick the subject bean.
				subjectPositon=position;
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(PerfectTeacherData.this,
						"请选择科目", Toast.LENGTH_SHORT).show();
			}
		});
		
		// The dialog is shown at save and closed by each validation failure, by the no-network
		// branch, or in getJsonData once a reply is parsed.
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后....");
		
		// Read once here and sent as user_id in requestData.
		user_idString = MySharedPreferences.getData(this);
							
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.perfect_teacher_back_iv:
			finish();
			break;
		case R.id.add_subject_bnt:
			setUserData();
			break;
		case R.id.sava_bnt:
			pd.show();
			// Each check fires only when the selected item exists and its text is empty. A null
			// selection falls through to the else branch, where setUserData refuses it with a
			// toast and requestData still sends whatever commitList already holds.
			if(school_spinner.getSelectedItem()!=null && school_spinner.getSelectedItem().toString().equals("")){
				pd.dismiss();
				Toast.makeText(this, "亲、学校不能为空哦！", Toast.LENGTH_LONG).show();
			}else if(class_spinner.getSelectedItem()!=null && class_spinner.getSelectedItem().toString().equals("")){
				pd.dismiss();
				Toast.makeText(this, "亲、班级不能为空哦！", Toast.LENGTH_LONG).show();
			}else if(subject_spinner.getSelectedItem()!=null && subject_spinner.getSelectedItem().toString().equals("")){
				pd.dismiss();
				Toast.makeText(this, "亲、课程不能为空哦！", Toast.LENGTH_LONG).show();
			}else{
				// When utdb is empty, the visible choice is added through setUserData first, so a
				// save without pressing add still sends the current selection.
				if(utdb.isEmpty()){
					setUserData();
				}
				// Data is sent only when CheckNetWork reports a connection; otherwise the dialog
				// closes and a toast is shown.
				if(CheckNetWork.checkNetWorkStatus(PerfectTeacherData.this)){
					requestData(commitList);
				}else{
					pd.dismiss();
					Toast.makeText(this, "亲：网络不给力啊！！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		
	}
	/**
	 * Builds one school, class and subject triple from the stored positions and appends it to
	 * commitList. Pressing add between spinner changes therefore collects several assignments for
	 * a single save.
	 */
	private void setUserData(){
		// These null checks cover spinners that have no adapter or no items. The positions below
		// index directly into the result lists.
		if(school_spinner.getSelectedItem()==null || class_spinner.getSelectedItem()==null || subject_spinner.getSelectedItem()==null){
			Toast.makeText(this, "亲、请选择学校、班级和课程哦！", Toast.LENGTH_LONG).show();
			return;
		}
		PerfectTeacherCommitBean commitBean = new PerfectTeacherCommitBean();
		SchoolSpinnerBean schoolSpinnerBean = school_result.get(schoolPositon);
		ClassSpinnerBean classSpinnerBean = class_result.get(classPositon);
		SubjectSpinnerBean subjectSpinnerBean = subject_result.get(subjectPositon);
		
		commitBean.setSchoolId(schoolSpinnerBean.getSchool_id());
		commitBean. setClassId(classSpinnerBean.getClass_id());
		commitBean.setSubject_id(subjectSpinnerBean.getSub_id());
		// contains compares with PerfectTeacherCommitBean's equals, so whether an identical triple
		// is skipped depends on that method.
		if(!commitList.contains(commitBean)){
			commitList.add(commitBean);
		}
		
		UserTeacherDataBean userTeacherDataBean = new UserTeacherDataBean();
		
		Toast.makeText(this, "添加多个任课信息成功!", Toast.LENGTH_LONG).show();
	}
	/**
	 * Gson serialises the whole list into a JSON array, and its bytes are encoded as Base64 with
	 * the DEFAULT flag, which inserts line breaks in long output. Keys and values are paired by
	 * index, so user_id carries user_idString and data carries the encoded text.
	 */
	private void requestData(ArrayList<PerfectTeacherCommitBean> list){
		/***提交教师任课信息地址*/
		String url = Constants.PERFECT_TEACHER_URL;
		Gson gson  = new Gson();
		String valueStr = gson.toJson(list);
		if(valueStr!=null)
			valueStr =Base64.encodeToString(valueStr.getBytes(), Base64.DEFAULT);
		String[] key ={"user_id","data"};
        String[] value ={user_idString,valueStr};
		NetUtils.getData(httpHandler,url,key,value);
	}
	
	/**
	 * Created without a looper argument while the Activity is built on the main thread, so
	 * handleMessage runs there and may touch views; the other three Handlers are made the same
	 * way.
	 */
	Handler httpHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            String json = NetUtils.getWebContent(msg);
            // When no text comes back, getJsonData is not reached, so the dialog shown at save
            // stays up.
            if(json!=null){
                getJsonData(json);
            }
           
        }
    };
    /**
     * Status 1 starts the next screen and finishes this one, and any other status shows the
     * server's info text. A JSONException is only printed, and the dialog is dismissed after
     * either branch or a parse error.
     */
    private void getJsonData(String json){
		/**返回服务器数据*/
		// 得到json数据串，放入JsonObjcet里面
		try {
			JSONObject jo = new JSONObject(json);
			status = jo.getInt("status");
			info = jo.getString("info");
			if (status == 1) {
				Intent intent_loading = new Intent();
				intent_loading.setClass(PerfectTeacherData.this,
						UserLoadingActivity.class);
				startActivity(intent_loading);

				finish();
				
			} else {
				Toast.makeText(PerfectTeacherData.this, info,
						Toast.LENGTH_LONG).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.dismiss();
    }
    private Handler schoolHandler = new Handler(){
     	 @Override
   	     public void handleMessage(Message msg){
   	         String json = NetUtils.getWebContent(msg);
   	         if(json!=null){
	   	         // A null parse result leaves the previous school list and adapter in place.
	   	         school_result = JsonUtil.getSchoolJsonData(json);
	   	         if(school_result!=null){
	   	        	schoolAdapter = new SchoolSpinnerAdapter(PerfectTeacherData.this, school_result);
	   				school_spinner.setAdapter(schoolAdapter);
	   	     	     }
   	         	}
   	        }
      };
    private Handler classHandler = new Handler(){
   	 @Override
	     public void handleMessage(Message msg){
	         String json = NetUtils.getWebContent(msg);
	         if(json!=null){
   	         // class_result takes the parsed value even when it is null; only a non-null list gets
   	         // a new adapter.
   	         class_result =JsonUtil.getClassJsonData(json);
    	         if(class_result!=null){
    	        	 classAdapter = new ClassSpinnerAdapter(PerfectTeacherData.this, class_result);
        	 		class_spinner.setAdapter(classAdapter);
        	 	}
 	         }
	        }
	 };
 	private Handler subjectHandler = new Handler(){
  	 @Override
     public void handleMessage(Message msg){
         String json = NetUtils.getWebContent(msg);
         if(json!=null){
	         // As with classes, subject_result is overwritten with whatever the parser returns,
	         // and only a non-null list gets a new adapter.
	         subject_result =JsonUtil.getSubjectJsonData(json);
	    	 if(subject_result!=null){
	    		 subjectAdapter = new SubjectSpinnerAdapter(PerfectTeacherData.this, subject_result);
			 		subject_spinner.setAdapter(subjectAdapter);
			 	}
	        	}
	        }
	    };
	    
 	/***获取所有学校名称*/
 	private void getSchoolList(){
 		/**获取学校名称请求服务器Url地址*/
 		String url = Constants.GET_SCHOOLS_URL;
 		// An empty school_name is sent alongside the region id from Constants.
 		String region_id = Constants.REGION_ID;
 		String school_name = "";
 		String[] key={"region_id","school_name"};
 		String[] value={region_id,school_name};
 		NetUtils.getData(schoolHandler, url, key, value);
 		
 	}
 	/**获取年级名称*/
 	private void getGradeList(){
 		// On each call this rebuilds one bean per entry of the grade array, 12 in all, and
 		// replaces the adapter, so grade_result mirrors that array in order.
 		grade_result = new ArrayList<GradeSpinnerBean>();
 		for(int i=0 ; i<grade.length;i++){
 			GradeSpinnerBean cgb = new GradeSpinnerBean();
 			cgb.setGrade_name(grade[i]);
 			grade_result.add(cgb);
 		}

 		gradeAdapter = new  GradeSpinnerAdaper(PerfectTeacherData.this, grade_result);
 		gride_spinner.setAdapter(gradeAdapter);
 		
 	}
 	/***获取班级名称*/
 	private void getClassList(){
 		// This needs a loaded school_result and a grade spinner that has a selection, since both
 		// are dereferenced directly. The value sent as year is the toString of the selected grade
 		// item.
 		int position = school_spinner.getSelectedItemPosition();
 		String schoolID = school_result.get(position).getSchool_id();
 		String year = gride_spinner.getSelectedItem().toString();
 		System.out.println("schoolID:"+schoolID+",year"+year);
 		/**获取班级名称请求服务器Url地址*/
 		String url = Constants.GET_STUDENT_GRADE;
 		String[] key={"year","school_id"};
 		String[] value={year,schoolID};
 		NetUtils.getData(classHandler, url, key, value);
 	}
 	/***获取科目名称*/
 	private void getSubjectList(){
 		/**获取科目名称请求服务器Url地址*/
 		String url = Constants.Get_SUBJECT_LIST_URL;
 		// The key and value arrays are empty, so the request carries no parameters.
 		String[] key={};
 		String[] value={};
 		NetUtils.getData(subjectHandler, url, key, value);
 	}
 	
 	/**
 	 * Each case reloads a level only when its list is null or empty, so repeated clicks do not
 	 * re-request data that has already arrived.
 	 */
 	private class SpinnerListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.school_spinner:
				if(school_result== null || school_result.size()==0){
					getSchoolList();
				}
				break;
			case R.id.gride_spinner:
				if(grade_result== null ||grade_result.size()==0){
					getGradeList();
				}
				break;

			case R.id.class_spinner:
				if(class_result== null ||class_result.size()==0){
					getClassList();
				}
				break;
			case R.id.subject_spinner:
				if(subject_result== null || subject_result.size()==0){
					getSubjectList();
				}
				break;
			
			}
		}
	}
 
}
