package com.alravio.corp.ui.homework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业完成情况：已确认完成作业的学生
 */
public class SelectChild extends Activity implements OnClickListener {
	private ListView lv_child;
	private TextView tv_title;
	private TextView tv_empty;
	private ArrayList<Map<String, String>> childList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_child);
		findViewById(R.id.select_child_back_iv).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.select_child_title_tv);
		tv_empty = (TextView) findViewById(R.id.select_child_empty_tv);
		lv_child = (ListView) findViewById(R.id.select_child_lv);
		lv_child.setEmptyView(tv_empty);
		String hw_id = getIntent().getStringExtra("hw_id");
		NetUtils.getData(httpHandler, Constants.CHECK_WORK_LOG,
				new String[] { "hw_id" }, new String[] { hw_id });
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_child_back_iv) {
			finish();
		}
	}

	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			tv_empty.setText("读取失败");
			if (webContent != null) {
				getJsonData(webContent);
			}
		}
	};

	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			if (jo.getInt("status") != 1) {
				return;
			}
			JSONArray ja = jo.getJSONArray("data");
			childList.clear();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject child = ja.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("real_name", child.getString("real_name"));
				map.put("check_time", TimeUtils.getData("yyyy-MM-dd HH:mm",
						child.getString("check_time")));
				childList.add(map);
			}
			tv_title.setText("已完成 " + childList.size() + "人");
			tv_empty.setText("还没有人完成");
			lv_child.setAdapter(new SimpleAdapter(this, childList,
					android.R.layout.simple_list_item_2, new String[] {
							"real_name", "check_time" }, new int[] {
							android.R.id.text1, android.R.id.text2 }));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
