/*
 * Shows the user's contacts as a letter-indexed, searchable list and returns the checked ones to
 * the caller. onCreate reads the user id, and initViews wires the side bar, list and filter box,
 * then calls getContactor to send a request through NetUtils. The reply reaches httpHandler.
 * getJsonData flattens the grouped JSON into childData, and filledData gives each contact an A–Z
 * or "#" letter and sorts SourceDateList, the list the adapter was built with. Typing in the
 * filter box hands the adapter a narrowed list. Submit returns adapter.getChecked() with
 * RESULT_OK.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ContactorBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.adapter.SortAdapter;
import com.alravio.corp.ui.communicate.util.CharacterParser;
import com.alravio.corp.ui.communicate.util.PinyinComparator;
import com.alravio.corp.ui.communicate.views.ClearEditText;
import com.alravio.corp.ui.communicate.views.SideBar;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有联系人列表
 * 
 */
public class AllContactorsActivity extends Activity implements View.OnClickListener {
    /**
     * Field names read from each contact object inside a group's "list" array.
     */
    private static final String USER_ID="user_id";
    private static final String USER_NAME="user_name";
    private static final String PHONE="phone";
    private static final String SIGN_DESC="sign_desc";
    private static final String USER_HEAD="user_head";
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * The full, sorted contact list; filterData narrows from it, so filtering finds nothing until
	 * a reply has filled it.
	 */
	private List<ContactorBean> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
    
    /**
     * Gathers contacts from all groups of one reply; getContactor clears it so a repeat request
     * does not add to old results.
     */
    private ArrayList<ContactorBean> childData=new ArrayList<ContactorBean>();
    private ProgressDialog pd;
    /**
     * Empty until onCreate replaces it with the stored id, which is sent as user_id.
     */
    private String userId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, which is why both window
		// calls come ahead of setContentView.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_contacts);
		
		// Calls getUser_id on whatever getUserDataInfo returns, so stored user data must exist
		// before this screen opens.
		userId=MySharedPreferences.getUserDataInfo(this).getUser_id();
		
		initViews();
	}

	private void initViews() {
		pd = new ProgressDialog(this);
		pd.setMessage("Loading ......");

		ImageView backIv=(ImageView)findViewById(R.id.all_back_iv);
		backIv.setOnClickListener(this);
		
		Button submitBtn=(Button)findViewById(R.id.all_submit);
		submitBtn.setOnClickListener(this);
		
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.all_contacts_sidrbar);
		dialog = (TextView) findViewById(R.id.all_contacts_dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no contact starts with the touched letter, so the list is not scrolled.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.all_contacts_listview);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
					Toast.makeText(getApplication(),
							((ContactorBean) adapter.getItem(position)).getUser_name(),
							Toast.LENGTH_SHORT).show();
			}
		});

		// Created before the adapter so the adapter and filledData share the same list object.
		SourceDateList = new ArrayList<ContactorBean>();

		// 根据a-z进行排序源数据
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.all_contacts_filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Started last, once the adapter exists, because the reply path ends in filledData, which
		// notifies the adapter.
		getContactor();
	}

	/**
	 * 为ListView填充数据
	 */
	private List<ContactorBean> filledData(ArrayList<ContactorBean> date) {
		SourceDateList.clear();

		for (int i = 0; i < date.size(); i++) {
			ContactorBean sortModel = date.get(i);

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(sortModel.getUser_name());
			// For example, pinyin "wang" gives "W". An empty pinyin gives "#", and a leading "3"
			// gives "3", which fails the A–Z test below and also becomes "#".
			String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			SourceDateList.add(sortModel);
		}
		
		// Sorting happens before notifying, so the list first appears in letter order.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter.notifyDataSetChanged();
		return SourceDateList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<ContactorBean> filterDateList = new ArrayList<ContactorBean>();

		// An empty filter reuses SourceDateList itself rather than a copy, so the sort below
		// reorders the source list in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (ContactorBean sortModel : SourceDateList) {
				String name = sortModel.getUser_name();
				// A contact matches when its name contains the text or its pinyin starts with it.
				// Both tests use case-sensitive String methods.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// A narrowed list is a different object from the one the adapter was built with, so it is
		// handed over through updateListView.
		adapter.updateListView(filterDateList);
	}
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.all_back_iv:
			// Back returns no data, so the caller sees only RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.all_submit:
			Intent intent=new Intent();			
			// The caller reads the selection under the "result_for_all_contactor" key.
			intent.putExtra("result_for_all_contactor", adapter.getChecked());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		
	}
	
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. This field is
	 * initialised with the activity on the main thread, so handleMessage can touch views.
	 */
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				// A message without content only closes the progress dialog and leaves the list as
				// it was.
				pd.cancel();
			}
		}
	};
	
	private void getContactor(){
		// Shows the dialog that is closed later by httpHandler or getJsonData.
		childData.clear();
       	pd.show();
        String url=Constants.GET_FRIENDS_URL;
        String key[]={"user_id","class_id"};
        // Values follow the same order as the keys, because the request pairs them by index.
        String value[]={userId,Constants.CLASS_ID};
        NetUtils.getData(httpHandler,url, key, value);	
	}
	
	private void getJsonData(String webContent) {

		try {
			// An empty reply skips parsing but still reaches the pd.cancel below.
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				// The values of "info" here and "name" below are discarded, but both fields are
				// required: a missing one throws JSONException and abandons the whole parse.
				jo.getString("info");
				// Any status other than 1 leaves the list unchanged.
				if (status == 1) {				
					JSONArray data=jo.getJSONArray("data");				
					for(int i=0;i<data.length();i++){
						JSONObject jo1=(JSONObject) data.opt(i);					
                        // data is an array of groups, each holding a "list" of contacts. All
                        // groups are flattened into childData, and group names are not kept.
                        JSONArray ja=jo1.getJSONArray("list");  
                        jo1.getString("name"); 
                        for(int j=0;j<ja.length();j++){
                        	JSONObject jo2=(JSONObject)ja.opt(j);
                        	
                            ContactorBean cb=new ContactorBean();					
                        	cb.setUser_id(jo2.getString(USER_ID));
                        	cb.setUser_name(jo2.getString(USER_NAME));
                        	cb.setPhone(jo2.getString(PHONE));
                        	cb.setSign_desc(jo2.getString(SIGN_DESC));
                        	cb.setUser_head(jo2.getString(USER_HEAD));
                        	// Repeats are skipped only as far as ContactorBean.equals treats two
                        	// beans as equal.
                        	if(!childData.contains(cb)){
                        		childData.add(cb);
                        	}           			                        	       	
                        }							
					}
					// Runs only after every group parses, so a JSONException part-way leaves the
					// visible list untouched.
					filledData(childData);
				} 
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after either a completed parse or a caught JSONException, so the dialog closes on
		// both paths.
		pd.cancel();

	}

}
