/*
 * Shows the schools of the region in Constants.REGION_ID and hands the one the user taps back to
 * the activity that opened this screen. On creation the list is bound to an adapter over
 * searchList, then a request is sent through NetUtils with an empty school name. The reply arrives
 * on httpHandler and is parsed into one map per school, which is appended to searchList before the
 * adapter is told to redraw. A tap stores the school id in Constants.SCHOOL_ID and returns the
 * name and id as RESULT_OK extras.
 */
package com.alravio.corp.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索学校Activity
 * @ClassName SeachSchoolActivity
 */
public class SeachSchoolActivity extends Activity {
	
	private ListView seach_school_list;
	private SearchAdapter searchAdapter;
	String school_idString = "";
	/**
	 * Each entry holds the keys "school_id" and "school_name". Rows are only ever appended here,
	 * so every parsed reply adds to the list.
	 */
	private ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it precedes the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seach_school);
		
		initView();
	}

	private void initView() {
		seach_school_list = (ListView) findViewById(R.id.seach_school_list);
		searchAdapter = new SearchAdapter();
		// The adapter is attached before the request goes out, so the reply only needs to fill
		// searchList and call notifyDataSetChanged.
		seach_school_list.setAdapter(searchAdapter);
		
		getSchoolList();
		
		seach_school_list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes searchList directly because getItemId returns the position
				// and the list has no header rows.
				String school_name = searchList.get(position).get("school_name");
				school_idString = searchList.get(position).get("school_id");
				// The global id is set before returning, so code that reads Constants sees the
				// choice even if the caller ignores the result.
				Constants.SCHOOL_ID = school_idString;
				Intent data = new Intent();
				data.putExtra("school_name", school_name);
				data.putExtra("school_id", school_idString);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	class SearchAdapter extends BaseAdapter{

		public int getCount() {
			return searchList.size();
		}

		public Object getItem(int position) {
			return searchList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder as a tag, so the layout is inflated
			// and searched only for new rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SeachSchoolActivity.this).inflate(R.layout.adapter_search_school, null);
				viewHolder.searchTv = (TextView) convertView.findViewById(R.id.adapter_search_school_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = (HashMap<String, String>)getItem(position);
			viewHolder.searchTv.setText(map.get("school_name"));
			return convertView;
		}
		
	}
	
	class ViewHolder {
		TextView searchTv;
	}
	
	private void getSchoolList() {
		String url = Constants.GET_SCHOOLS_URL;
		String[] key = new String[] { "region_id", "school_name" };
		String school_name = "";
		// Keys and values are paired by index, so region_id is sent with the region and
		// school_name is sent empty.
		String[] value = new String[] {
				Constants.REGION_ID, school_name };
		NetUtils.getData(httpHandler, url, key, value);
	}
	
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			// With no content the handler does nothing, and the list stays as it was.
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getSchoolJsonData(webContent);
			}
		};
	};
	
	private void getSchoolJsonData(String webContent) {
		try {
			if (webContent != "") {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				// The value is discarded, but getString still throws when "info" is absent, so
				// such a reply adds no rows.
				jo.getString("info");
				if (status == 1) {
					JSONObject data = jo.getJSONObject("data");
					
					// The data object maps school id to school name. For example, {"12":"North"}
					// becomes school_id "12" and school_name "North". The row order follows the
					// key iteration of JSONObject.
					Iterator<String> its = data.keys();
					while (its.hasNext()) {
						String key = its.next();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("school_id", key);
						map.put("school_name", data.getString(key));
						searchList.add(map);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This runs even after a JSONException, so any rows added before the failure are still
		// shown.
		searchAdapter.notifyDataSetChanged();
	}
}
