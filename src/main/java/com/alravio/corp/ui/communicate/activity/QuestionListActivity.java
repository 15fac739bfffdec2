/*
 * Lists the questionnaires for the current user's school and class and opens one as a web page
 * when tapped. onCreate reads the user id from preferences and the school, class and role from
 * Constants, then initView sets up the list and starts the request. httpHandler passes the
 * response to getJsonData, which turns each "data" entry into a QuestionBean in pbList and
 * refreshes QuestionAdapter. onItemClick builds a path-style URL from the chosen questionnaire id
 * and the stored ids, then starts QuestionActivity4Web with it in portrait.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.QuestionBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.manager.activity.QuestionActivity4Web;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListActivity extends Activity implements OnClickListener ,OnItemClickListener{
	/**
	 * Read once in onCreate; requestData and onItemClick send them to the server.
	 */
	private String userId, classId,schoolId,u_type;
	/**
	 * Backs QuestionAdapter; entries are only appended, never removed.
	 */
	private ArrayList<QuestionBean> pbList = new ArrayList<QuestionBean>();
	private QuestionAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		userId = MySharedPreferences.getUserDataInfo(this).getUser_id();
		classId=Constants.CLASS_ID;
		schoolId=Constants.SCHOOL_ID;
		// The role is turned into a string for the u_type path segment.
		u_type=Constants.ROLE+"";
		// Must come after the fields above are set, because initView also sends the request that
		// uses them.
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		ImageView backIv =(ImageView) findViewById(R.id.activity_question_back_iv);
		backIv.setOnClickListener(this);
		TextView titleTv =(TextView) findViewById(R.id.activity_question_title_tv);

		ListView listView = (ListView) findViewById(R.id.activity_question_lv);
		listView.setOnItemClickListener(this);
		adapter = new QuestionAdapter();
		listView.setAdapter(adapter);

		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_question_back_iv:
			finish();
			break;
		}
	}

	/**
	 * 网络请求
	 */
	private void requestData() {
		String url = Constants.QUESTIONNAIRE_LIST_URL;
		String[] key = { "school_id", "class_id", "user_id" };
		// Keys and values are paired by index.
		String[] value = { schoolId, classId, userId };
		NetUtils.getData(httpHandler, url, key, value);
	}

	/**
	 * 从网络请求数据后的处理器
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// When no content comes back, the list is left unchanged.
			if (webContent != null) {
				getJsonData(webContent);
			}
		}
	};

	/**
	 * Json数据解析
	 */
	private void getJsonData(String jsondata) {
		try {
			// An empty body or a status other than 1 changes nothing; a JSONException is only
			// logged.
			if (!jsondata.equals("")) {
				JSONObject jo = new JSONObject(jsondata);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				System.out.println(info);
				if (status == 1) {
					JSONArray data = jo.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						// Each entry needs id, title, begin_time, end_time and peoples; a missing
						// key throws and stops parsing of the remaining entries.
						JSONObject jo1 = (JSONObject) data.opt(i);
						QuestionBean qb = new QuestionBean();
						qb.setId(jo1.getString("id"));
						qb.setTitle(jo1.getString("title"));
						qb.setBegin_time(jo1.getString("begin_time"));
						qb.setEnd_time(jo1.getString("end_time"));
						qb.setPeoples(jo1.getString("peoples"));
						pbList.add(qb);
					}
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 适配器
	 *
	 */
	class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pbList.size();
		}

		@Override
		public Object getItem(int position) {
			return pbList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The three text views are looked up once per new row and kept in its tag, so reused
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(QuestionListActivity.this).inflate(
						R.layout.adapter_question_item, null);
				holder.titeTv = (TextView) convertView.findViewById(R.id.qi_item_tv);
				holder.peopleNumTv = (TextView) convertView.findViewById(R.id.qi_p_num_tv);
				holder.timeTv = (TextView) convertView.findViewById(R.id.qi_p_time_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			QuestionBean pq = (QuestionBean) getItem(position);
			holder.titeTv.setText(pq.getTitle());
			holder.peopleNumTv.setText("参与人数"+pq.getPeoples());
			// Shows the period as begin_time, then "至", then end_time.
			holder.timeTv.setText(pq.getBegin_time() + "至" + pq.getEnd_time());

			return convertView;
		}

	}

	class ViewHolder {
		public TextView titeTv;
		public TextView peopleNumTv;
		public TextView timeTv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the bean through the list's adapter, so it is the QuestionBean that getView showed
		// for this row.
		QuestionBean qb = (QuestionBean) parent.getItemAtPosition(position);
		// Example: id 7, user 12, school 3 and role 2 give
		// <base>/id/7/user_id/12/school_id/3/u_type/2.
		String htmlUrl = Constants.GET_QUESTIONNAIRE_RESPONSES_URL + "/id/"+qb.getId()+"/user_id/"+userId+"/school_id/"+schoolId+"/u_type/"+u_type;
		Intent intent=new Intent(this,QuestionActivity4Web.class);
		intent.putExtra("activity_4_web_url", htmlUrl);
		// Tells the web page activity to stay in portrait, like this list.
		intent.putExtra("screen_orientation_portrait", true);
		startActivity(intent);
	}
}
