/*
 * Shows the current student's questionnaires and opens one in a web page when its row is tapped.
 * On creation it shows a progress dialog and requests the list with school, class and user ids.
 * NetUtils returns the response through httpHandler, which passes the body to getJsonData.
 * getJsonData fills question_list, attaches the adapter and dismisses the dialog. question_list is
 * shared by the parser, the adapter and the click listener, which all index it by row position.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.StudentQuestonBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.manager.activity.QuestionActivity4Web;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentQestionAnswer extends Activity {
	private  ImageView question_back_iv;
	private  ListView question_list_answer;
	/**
	 * Filled only by getJsonData, in server order, so row positions in the adapter and the click
	 * listener match its indexes.
	 */
	private ArrayList<StudentQuestonBean> question_list=new ArrayList<StudentQuestonBean>();
	private ProgressDialog pd;
	/**
	 * Holds the last response's status code; 1 means success, and any other value shows info as a
	 * toast.
	 */
	int status;
	String info;
	ArrayList<String> imageList;
	@Override
  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.student_question_answer);
	  pd = new ProgressDialog(this);
	  pd.setMessage("正在提交....");
	  // The dialog stays up until getJsonData runs, because that is the only place it is
	  // dismissed.
	  pd.show();
	  // initView runs before requestData so the list view is already bound when the response
	  // handler sets its adapter.
	  initView();
	  requestData();
    }
	private void initView(){
		question_back_iv=(ImageView) findViewById(R.id.question_back_iv);
		question_list_answer=(ListView) findViewById(R.id.question_list_answer);
		question_back_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		question_list_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes question_list directly because the list has no header rows.
				String useridString=MySharedPreferences.getUserDataInfo(StudentQestionAnswer.this).getUser_id();
				String roleString="";
				// Users whose parent flag is "1" are sent as u_type 2, and all others as u_type 1.
				if(MySharedPreferences.getUserDataInfo(StudentQestionAnswer.this).getParent().equals("1")){
					roleString="2";
				}else {
					roleString="1";
				}
				// Appends key/value path segments to the base address; for example, question id 7,
				// user 12 and role 1 give base + "id/7/user_id/12/school_id/" + SCHOOL_ID +
				// "/u_type/1".
				String url=Constants.SELECT_STUDENT_QUESTION+
						"id/"+question_list.get(position).getId()+"/"+
						"user_id/"+useridString+"/"+
						"school_id/"+Constants.SCHOOL_ID+"/"+
						"u_type/"+roleString;
				System.out.print("=========================================="+url);
				
				Intent intent=new Intent();
				// QuestionActivity4Web receives the page address and the portrait flag through
				// these extras.
				intent.putExtra("activity_4_web_url", url);
				intent.putExtra("screen_orientation_portrait", true);
				intent.setClass(StudentQestionAnswer.this, QuestionActivity4Web.class);
				startActivity(intent);
			}
		});
	}
	private void requestData() {
    	String url = Constants.STUDENT_QUESTION;
    	// key and value are parallel arrays, so entry i of one pairs with entry i of the other,
    	// and both must keep the same length and order.
    	String[] key = new String[] { "school_id", "class_id", "user_id" };
    	String[] value = new String[] { Constants.SCHOOL_ID,
    			Constants.CLASS_ID,
    			MySharedPreferences.getUserDataInfo(this).getUser_id() };
    	// The result comes back later through httpHandler, not as a return value.
    	NetUtils.getData(httpHandler, url, key, value);
    }
	// 解析json
	private void getJsonData(String msg) {
		try {
			// getInt and getString throw JSONException when a key is missing; the catch skips the
			// rest of the parsing, and pd.dismiss still runs afterwards.
			JSONObject jo = new JSONObject(msg);
			status = jo.getInt("status");
			info = jo.getString("info");
			if (status == 1) {
				JSONArray ja = jo.getJSONArray("data");
				// Each entry needs all five string fields; a missing one stops the loop, keeps the
				// beans already added and leaves the adapter unset.
				for (int i = 0; i < ja.length(); i++) {
					StudentQuestonBean sqb = new StudentQuestonBean();
					JSONObject jbJson = (JSONObject) ja.opt(i);
					String id = jbJson.getString("id");
					String title = jbJson.getString("title");
					String begin_time = jbJson.getString("begin_time");
					String end_time = jbJson.getString("end_time");
					String peoples = jbJson.getString("peoples");
					sqb.setId(id);
					sqb.setTitle(title);
					sqb.setBegin_time(begin_time);
					sqb.setEnd_time(end_time);
					sqb.setPeoples(peoples);
					question_list.add(sqb);

				}
				// The adapter is set only when rows exist; an empty successful list shows a toast
				// instead.
				if(question_list.size()!=0){
					question_list_answer.setAdapter(new StudentQuestionAdapter());
				}else{
					Toast.makeText(StudentQestionAnswer.this, "暂无问卷！！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(StudentQestionAnswer.this, info, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.dismiss();
	}
	Handler httpHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// When NetUtils.getWebContent returns null, parsing is skipped, so the list and the
			// progress dialog are left as they are.
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);

			}
		}
	};
	/**
	 * Per-row holder for the text views that getView fills.
	 */
	class StudentQuestionOB {
		private TextView titleView, begin_time, end_time, peoples;

	}
	class StudentQuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return question_list.size();
		}

		@Override
		public Object getItem(int position) {
			return question_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fills its title, begin time and end time from the
			// bean at that position.
			StudentQuestionOB holder = new StudentQuestionOB();
			convertView = LayoutInflater.from(StudentQestionAnswer.this)
					.inflate(R.layout.student_question_adapter, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.start_question_title_tv);
			holder.begin_time = (TextView) convertView.findViewById(R.id.start_question_time_tv);
			holder.end_time = (TextView) convertView.findViewById(R.id.end_question_time_tv);
			holder.titleView.setText(question_list.get(position)
					.getTitle());
			holder.begin_time.setText(question_list
					.get(position).getBegin_time());
			holder.end_time.setText(question_list
					.get(position).getEnd_time());
			return convertView;
		}
		
	}
	
}
