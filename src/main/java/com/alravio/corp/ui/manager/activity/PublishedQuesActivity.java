/*
 * Lists the questions of one published questionnaire and opens a statistics web page for the
 * question the user taps. onCreate reads question_id from the launching intent, and initView binds
 * the ListView to PqAdapter and then calls requestData, which hands that id to NetUtils.getData
 * with httpHandler as the reply callback. The handler passes the reply body to getJsonData, which
 * fills pqList, the same list the adapter reads. A tap puts that question's items and counts into
 * JSON, Base64-encodes the JSON into the statistics URL and starts QuestionActivity4Web in
 * landscape.
 */
package com.alravio.corp.ui.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.PublishedQuestion;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishedQuesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PqAdapter pqAdapter;
	/**
	 * Stays empty only when getIntent returns null; an intent without the extra sets this to null.
	 */
	private String questionId = "";
	/**
	 * Shared between the parser and PqAdapter; both run on the main thread because the handler
	 * below is created there.
	 */
	private ArrayList<PublishedQuestion> pqList = new ArrayList<PublishedQuestion>();
	
	/**
	 * 获取网上请求的数据
	 */
	private Handler httpHandler=new Handler(){
		public void handleMessage(Message msg) {
			// A null body is ignored, so the list keeps whatever it held before.
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both calls come before super.onCreate and setContentView, because requestWindowFeature
		// throws once content has been set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_published_queston);
		
		Intent intent = getIntent();
		if(intent!=null){
			questionId = intent.getStringExtra("question_id");
		}
		
		initView();
	}

	private void initView() {
		ImageView backIv = (ImageView) findViewById(R.id.act_publish_back_iv);
		backIv.setOnClickListener(this);
		TextView view = (TextView) findViewById(R.id.act_publish_tv);
		ListView lv = (ListView) findViewById(R.id.act_publish_lv);
		lv.setOnItemClickListener(this);
		pqAdapter = new PqAdapter();
		lv.setAdapter(pqAdapter);
		
		// 请求JSON数据的
		requestData();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.act_publish_back_iv){
			finish();
		}
	}

	// 请求网络数据
	private void requestData() {

		// Emptied before each request, so the list shows only questions parsed from the newest
		// reply.
		pqList.clear();
		String url = Constants.QUESTIONNAIRE_INFO_URL;
		String[] key = { "question_id" };
		String[] value = { questionId };
		NetUtils.getData(httpHandler, url, key, value);
	}
	/**
	 * 解析JSON数据
	 */
	private void getJsonData(String webContent) {
		JSONObject jo;
		try {
			// An empty body adds nothing; a body that is not JSON throws and is caught at the end,
			// leaving the list empty.
			if (!webContent.equals("")) {
				jo = new JSONObject(webContent);
				// status and info must both be present or the parse stops; any status other than 1
				// adds no questions.
				int status = jo.getInt("status");
				jo.getString("info");
				if(status == 1){
					JSONArray data = jo.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						PublishedQuestion pq = new PublishedQuestion();
						// id, title, type and is_required are required; if one is missing the
						// outer catch ends the loop, keeping the questions added so far.
						JSONObject jo2 = (JSONObject) data.opt(i);
						pq.setId(jo2.getString("id"));
						pq.setTitle(jo2.getString("title"));
						pq.setType(jo2.getString("type"));
						pq.setIs_required(jo2.getString("is_required"));
						
						// items and items_number are optional. If items is present but
						// items_number is missing, the question keeps its items and is still
						// added.
						try{
							JSONArray ja2 = jo2.getJSONArray("items");
							String[] items= new String[ja2.length()];
							for (int j = 0; j < ja2.length(); j++) {
								items[j] = (String) ja2.get(j);
							}
							pq.setItems(items);
							
							JSONArray ja3 = jo2.getJSONArray("items_number");
							String[] items_number= new String[ja3.length()];
							for (int j = 0; j < ja3.length(); j++) {
								// Concatenating with an empty string turns numeric counts into
								// text, so 12 becomes "12".
								items_number[j] = ja3.get(j)+"";
							}
							pq.setItems_number(items_number);
						}catch(JSONException e){
							e.printStackTrace();
							System.out.println("不存在Items数据");
						}
						
						pqList.add(pq);
						pqAdapter.notifyDataSetChanged();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// getItemAtPosition delegates to PqAdapter.getItem, so this is the entry from pqList.
		PublishedQuestion pq = (PublishedQuestion) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, QuestionActivity4Web.class);
		Map<String, String[]> map = new HashMap<String, String[]>();
		map.put("items", pq.getItems());
		map.put("items_number", pq.getItems_number());
		JSONObject jo = new JSONObject(map);
		// URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP drops line breaks, so the
		// encoded JSON fits into one URL path segment.
		String htmlUrl = Constants.QUESTIONNAIRE_STATISTICS_URL + "/data"+"/"+Base64.encodeToString(jo.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		intent.putExtra("activity_4_web_url", htmlUrl);
		// false makes QuestionActivity4Web lock to landscape.
		intent.putExtra("screen_orientation_portrait", false);
		startActivity(intent);
	}
	
	class PqAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads pqList live, so notifyDataSetChanged is enough to show newly parsed questions.
			return pqList.size();
		}

		@Override
		public Object getItem(int position) {
			return pqList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PublishedQuesActivity.this).inflate(R.layout.adapter_published_question, null);
				holder.tv = (TextView) convertView.findViewById(R.id.pq_item_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			PublishedQuestion pq = (PublishedQuestion) getItem(position);
			holder.tv.setText(pq.getTitle());
			return convertView;
		}
	}
	class ViewHolder{
		TextView tv;
	}
}
