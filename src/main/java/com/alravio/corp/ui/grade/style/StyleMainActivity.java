/*
 * Lists class news in a pull-to-refresh XListView. Pages of 15 are requested from
 * Messdata/getClassNews for Constants.CLASS_ID through NetUtils, and each reply reaches
 * httpHandler, which passes it to getJsonData to build StyleBean rows for StyleMainAdapter.
 * currertPage and isRef are shared state: onRefresh resets to page 1 and replaces the list, while
 * onLoadMore advances the page and appends. Tapping a row opens StyleContentUI with that bean.
 * Users not marked master or work get a switch button whose dialog lists the saved grade entries,
 * and picking one rewrites the global Constants school and class fields and then refreshes.
 */
package com.alravio.corp.ui.grade.style;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.GradeBean;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.ui.view.XListView;
import com.alravio.corp.ui.view.XListView.IXListViewListener;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyleMainActivity extends Activity implements OnItemClickListener,
		OnClickListener,IXListViewListener {

	private XListView mListView;
	/**
	 * Built on first use and reused afterwards, so its list shows items as they were when the
	 * dialog was first created.
	 */
	private AlertDialog changeDialog;// 切换学校

	private TextView titleTv;

	private StyleMainAdapter styleMainAdapter;

	private List<StyleBean> listStyleBean;

	/**
	 * Sent as parameter p. It starts at 1, moves forward in onLoadMore, and is stepped back when a
	 * load-more page comes back empty or with an error status.
	 */
	private int currertPage = 1;
	
	/**
	 * Labels for the switch dialog, read by the same index as greadList, so dialog row n takes its
	 * ids from greadList entry n.
	 */
	private String[] items = {};
	
	ArrayList<Map<String, String>> greadList = new ArrayList<Map<String, String>>();
	 
	/**
	 * True while the pending request is a refresh and false during a load-more. The reply reads it
	 * to choose between replacing and appending, and to pick which spinner to stop.
	 */
	private boolean isRef = true;
	
	private UserLoadingInfoBean userInfo;
	
	private boolean is_manage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_style_main);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Constants.SCHOOL_NAME is a shared static, so the title is read again each time the
		// screen resumes.
		titleTv.setText(Constants.SCHOOL_NAME);
		Intent intent = new Intent("com.alravio.corp.nav_tab");
		intent.putExtra("witch_view", Constants.RECEVIER_GRADE);
		intent.putExtra("gone_or_visible", Constants.GONE);
		sendBroadcast(intent);
	}

	private void initView() {		
		userInfo = MySharedPreferences.getUserDataInfo(this);
		String is_master = userInfo.getMaster();
		String word = userInfo.getWork();
		// A value of "1" in either master or work marks the user as managing, which hides the
		// switch button.
		if (is_master != null && "1".equals(is_master)){
			is_manage = true;
		}
		if (word != null &&"1".equals(word)){
			is_manage = true;
		}
		RemoteImageView titleRiv = (RemoteImageView) findViewById(R.id.style_icon_iv);
		titleRiv.setImageUrl(Constants.SCHOOL_LOGO);
		titleTv = (TextView) findViewById(R.id.style_title_tv);
		titleTv.setText(Constants.SCHOOL_NAME);
		ImageView tabschool = (ImageView) findViewById(R.id.style_tabschool);
		tabschool.setOnClickListener(this);
		if (is_manage){
			tabschool.setVisibility(View.GONE);
		}else{
			tabschool.setVisibility(View.VISIBLE);
		}
		mListView = (XListView) findViewById(R.id.lv_activity_style_main);
		mListView.setXListViewListener(this);
		// Load-more starts disabled and is enabled only after a page of 15 or more rows arrives.
		mListView.setPullLoadEnable(false);// 关闭加载功能
		mListView.setPullRefreshEnable(true);// 开启刷新功能
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		listStyleBean = new ArrayList<StyleBean>();
		// The dialog adapter indexes items and greadList by the same position, so both are taken
		// from this one GradeBean.
		GradeBean bean = MySharedPreferences.initGredeList(this);
		items = bean.getItems();
		greadList = bean.getGreadList();
		styleMainAdapter = new StyleMainAdapter(this, listStyleBean);
		mListView.setAdapter(styleMainAdapter);
		mListView.setSelection(styleMainAdapter.getCount());
		requestData();
	}

	private void requestData() {
		String url = Constants.BASE_URL + "Messdata/getClassNews";
		String[] key = { "num", "p", "class_id" };
		// num is the page size. This 15 must match the 15 used in getJsonData to decide whether
		// another page may exist.
		String[] value = { "15", currertPage + "", Constants.CLASS_ID };
		NetUtils.getData(httpHandler, url, key, value);
	}

	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			int status = jo.getInt("status");
			String info = jo.getString("info");
			if (status == 1) {
				JSONArray ja = jo.getJSONArray("data");
				List<StyleBean> listTemp = new ArrayList<StyleBean>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					StyleBean styleBean = new StyleBean();
					if (jsonObject.has("news_id")) {
						styleBean.setNew_id(jsonObject.getString("news_id"));
					}
					if (jsonObject.has("news_name")) {
						styleBean.setNew_name(jsonObject
								.getString("news_name"));
					}
					if (jsonObject.has("news_img")) {
						styleBean.setNew_pic(jsonObject.getString("news_img"));
					}
					if (jsonObject.has("news_info")) {
						styleBean.setNew_info(jsonObject
								.getString("news_info"));
					}
					if (jsonObject.has("send_time")) {
						styleBean.setNew_add(jsonObject
								.getString("send_time"));
					}
					listTemp.add(styleBean);
				}
				// A full page suggests more may follow: 15 rows enable load-more and 14 disable
				// it.
				if (listTemp.size() >= 15)
					mListView.setPullLoadEnable(true);
				else
					mListView.setPullLoadEnable(false);
				// A refresh replaces the list even when it is empty, so a refresh with zero rows
				// clears the screen, while a load-more that has rows appends them.
				if (listTemp.size() > 0 || isRef) {
					if (isRef) {
						listStyleBean = new ArrayList<StyleBean>();
						listStyleBean = listTemp;
						// setData hands the adapter the new list reference and notifies the list
						// view.
						styleMainAdapter.setData(listStyleBean);
					} else {
						listStyleBean.addAll(listTemp);
						styleMainAdapter.setData(listStyleBean);
					}
				} else {
					// An empty load-more page steps the page back, so the next load-more asks for
					// the same page: if page 3 is empty, currertPage returns to 2.
					if (currertPage > 0){
						currertPage = currertPage - 1;
					}
				}
			} else {
				// A failing status steps back a load-more page but leaves a refresh at page 1,
				// then shows the server's info text.
				if (!isRef)
					currertPage = currertPage - 1;
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after both success and a JSONException, so the active spinner stops either way.
		if (isRef)
			mListView.stopRefresh();
		else
			mListView.stopLoadMore();
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views. An empty reply stops the spinner but leaves the page number unchanged.
	 */
	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null && !"".equals(webContent)) {
				getJsonData(webContent);
			}else {
				if (isRef)
					mListView.stopRefresh();
				else
					mListView.stopLoadMore();
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the clicked position to index listStyleBean, so position 1 maps to
		// the first bean.
		StyleBean styleBean = listStyleBean.get(position - 1);
		Intent intent = new Intent(this, StyleContentUI.class);
		intent.putExtra("styleBean", styleBean);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.style_tabschool:
			showChangeDialog(); 
			break;
		}

	}
	
	private void showChangeDialog() {
		if (changeDialog == null) {
			changeDialog = new AlertDialog.Builder(this).create();
			View view = getDialogListView();
			changeDialog.setView(view);
			changeDialog.show();
		} else {
			changeDialog.show();
		}
	}

	/**
	 * 学校列表
	 * 
	 * @return ListView
	 */
	private ListView getDialogListView() {
		// Inflated with the application context and no parent, then given an adapter over items
		// and a listener that applies the chosen entry.
		ListView view = (ListView) LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.dialog_listview, null);
		DialogAdapter adapter = new DialogAdapter();
		view.setAdapter(adapter);
		view.setOnItemClickListener(new DialogListViewListener());
		return view;
	}
	
	
	private class DialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from items, but getView also reads greadList, so greadList needs
			// at least as many entries as items.
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a new row.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.dialog_list_item, null);
			TextView tv = (TextView) view.findViewById(R.id.item_tv);
			tv.setText(items[position]);
			// Marks the entry whose class_id equals the current Constants.CLASS_ID. classid must
			// be non-null, or equals throws.
			String classid = greadList.get(position).get("class_id");
			if (classid.equals(Constants.CLASS_ID)){
				tv.setBackgroundResource(R.drawable.change_dialog_select_bg);
			}
			return view;
		}
	}
	
	private class DialogListViewListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, 
				int position, long id) {
			// Closes the dialog, then copies the chosen entry's six fields into the global
			// Constants, so later reads of Constants see the new school and class.
			changeDialog.dismiss();
			String school_id = greadList.get(position).get("school_id");
			String school_name = greadList.get(position).get("school_name");
			String school_logo = greadList.get(position).get("school_logo");
			String classid = greadList.get(position).get("class_id");
			String year_name = greadList.get(position).get("year_name");
			String class_name = greadList.get(position).get("class_name");
			Constants.SCHOOL_NAME = school_name;
			Constants.SCHOOL_ID = school_id;
			Constants.SCHOOL_LOGO = school_logo;
			Constants.CLASS_ID = classid;
			Constants.YEAR_NAME = year_name;
			Constants.CLASS_NAME = class_name;
			titleTv.setText(Constants.SCHOOL_NAME);
			((RemoteImageView) findViewById(R.id.style_icon_iv)).setImageUrl(Constants.SCHOOL_LOGO);
			// Reloads page 1 for the newly chosen CLASS_ID.
			onRefresh();
		}
	}
	
	@Override
	public void onRefresh() {
		// The page and the flag are set before requestData, because the request reads the page and
		// the reply reads the flag.
		currertPage = 1;
		isRef = true;
		requestData();
	}

	@Override
	public void onLoadMore() {
		// Advances the page before requesting, and getJsonData steps it back if the reply is empty
		// or has a failing status.
		currertPage = currertPage + 1;
		isRef = false;
		requestData();
	}
}
