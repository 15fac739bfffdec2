/*
 * Shows a two-level list of stock phrases and returns the phrase the user taps to the calling
 * activity. onCreate reads the user id, builds the views, then opens a DBManager for that user and
 * requests the phrase groups from the server while a progress dialog is shown. httpHandler passes
 * the response to getJsonData, which fills groupData and childData in step, so entry i of
 * childData holds the phrases of group i. It then adds a last group, "我的常用语", with the user's own
 * phrases from the local database, and refreshes the adapter. Tapping a child puts its text in the
 * "phrasebook_word" extra, sets RESULT_OK and closes the activity.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.db.DBManager;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用语界面
 */
public class PhrasebookActivity extends Activity implements
		OnChildClickListener, OnGroupClickListener {

	// 数据
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	/**
	 * Kept in step with groupData: childData.get(i) is the list of phrase maps for group i, each
	 * map holding one phrase under CHILD_TEXT. The adapter reads both lists by the same position,
	 * so they must grow together.
	 */
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

	// 可扩展列表控件
	private ExpandableListView expandableListView;
	// 适配器
	private MyExpandableListAdapter myExpandableListAdapter;
	private static final String GROUP_TEXT = "group_text";
	private static final String GROUP_ID = "group_id";

	private static final String CHILD_TEXT = "child_text";
	/**
	 * Shown by requestData and cancelled once a response has been handled, or when no content came
	 * back.
	 */
	private ProgressDialog pd;

	private String userId;

	private DBManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phrasebook);
		// Read before initData because the DBManager opened there is tied to this user.
		userId = MySharedPreferences.getUserDataInfo(this).getUser_id();

		initView();
		// Must follow initView, since requestData shows the progress dialog that initView creates.
		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Opened for this user, so the last group lists only this user's own phrases.
		dbManager=new DBManager(this,userId);
		requestData();

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		pd = new ProgressDialog(this);
		pd.setMessage("Loading ......");
		myExpandableListAdapter = new MyExpandableListAdapter(this);
		expandableListView = (ExpandableListView) this
				.findViewById(R.id.phra_expand_listview);
		// 适配器，数据见adapter
		expandableListView.setAdapter(myExpandableListAdapter);
		// 数据相应事件
		expandableListView.setOnChildClickListener(this);
		expandableListView.setOnGroupClickListener(this);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves expanding and collapsing to the list view.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returns the chosen phrase to the caller, e.g. tapping the second phrase of the first
		// group sends the text of childData[0][1].
		Intent intent = new Intent();
		intent.putExtra("phrasebook_word",
				childData.get(groupPosition).get(childPosition).get(CHILD_TEXT));
		setResult(RESULT_OK, intent);
		finish();
		return false;
	}

	/**
	 * 扩展listviewadapter
	 * 
	 */
	class MyExpandableListAdapter extends BaseExpandableListAdapter {
		/**
		 * Held only to get the layout inflater for new rows.
		 */
		PhrasebookActivity instanceActivity;

		public MyExpandableListAdapter(PhrasebookActivity instanceActivity) {
			this.instanceActivity = instanceActivity;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// 设置是否选中
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupText = getGroup(groupPosition).toString();
			// A recycled row is reused when one is given and a new one is only inflated otherwise;
			// the text is set every time, so a reused row shows the right group.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) instanceActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.adapter_phrasebook_group_item, null);
			}
			TextView groupTv = (TextView) convertView
					.findViewById(R.id.phra_group_tv);
			groupTv.setText(groupText);
			return convertView;
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		/**
		 * 获取分组标题
		 */
		@Override
		public Object getGroup(int groupPosition) {

			String groupText = groupData.get(groupPosition).get(GROUP_TEXT)
					.toString();
			return groupText;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;

		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			Map<String, String> map = getChild(groupPosition, childPosition);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) instanceActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.adapter_phrasebook_child_item, null);

			}

			TextView childTv = (TextView) convertView
					.findViewById(R.id.phra_child_tv);
			childTv.setText(map.get(CHILD_TEXT));

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Needs an entry in childData for every group index, which getJsonData keeps by adding
			// one list per group.
			return childData.get(groupPosition).size();
		}

		@Override
		public Map<String, String> getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;

		}
	}

	/**
	 * 网络请求
	 */
	private void requestData() {
		// 显示等待框
		pd.show();
		// The endpoint takes no real parameters, so a single empty key and value are sent.
		String url = Constants.GET_MSGTPLS_URL;
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(httpHandler, url, key, value);
	}

	/**
	 * 从网络请求数据后的处理器
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// When no content comes back, only the progress dialog is closed and the list stays
			// empty.
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				pd.cancel();
			}
		}
	};

	/**
	 * Json数据解析
	 */
	private void getJsonData(String jsondata) {
		try {
			// An empty body is skipped. A malformed body throws JSONException, which is logged,
			// and pd.cancel below still runs in both cases.
			if (!jsondata.equals("")) {
				JSONObject jo = new JSONObject(jsondata);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				// Status 1 means success; any other status shows the server's info text as a
				// toast.
				if (status == 1) {
					JSONArray ja = jo.getJSONArray("data");
					for (int i = 0; i < ja.length(); i++) {
						Map<String, String> groupMap = new HashMap<String, String>();
						// Each element must be an object with group_name, group_id and a "list"
						// array; e.g. {"group_name":"A","group_id":"3","list":["hi","bye"]} adds
						// group A with two phrase rows.
						JSONObject jo1 = (JSONObject) ja.opt(i);
						groupMap.put(GROUP_TEXT, jo1.getString("group_name"));
						groupMap.put(GROUP_ID, jo1.getString("group_id"));
						groupData.add(groupMap);
						List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
						JSONArray ja2 = jo1.getJSONArray("list");
						for (int j = 0; j < ja2.length(); j++) {
							Map<String, String> childMap = new HashMap<String, String>();
							childMap.put(CHILD_TEXT, ja2.get(j).toString());
							childList.add(childMap);
						}
						childData.add(childList);
					}
					// The user's own group is added after the server groups with id -1. It is
					// added even when the database list is empty, which gives an empty group.
					Map<String, String> myMap = new HashMap<String, String>();
					myMap.put(GROUP_TEXT, "我的常用语");
					myMap.put(GROUP_ID, "-1");
					groupData.add(myMap);
					List<Map<String, String>> myChildList = new ArrayList<Map<String, String>>();
					ArrayList<String> myList=dbManager.queryCommonWord();
					for(int j=0;j<myList.size();j++){
						Map<String, String> childMap = new HashMap<String, String>();
						childMap.put(CHILD_TEXT, myList.get(j));
						myChildList.add(childMap);
					}
					childData.add(myChildList);
					// Called only after both lists are complete, so the adapter never sees a group
					// without its child list.
					myExpandableListAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.cancel();
	}
}
