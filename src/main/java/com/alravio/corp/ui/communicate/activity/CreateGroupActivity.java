/*
 * Lets the user name and describe a new group, pick its members on another screen, and create the
 * group on the server. Picking members returns a CreateChatBean through onActivityResult, whose
 * names fill the list and whose ids are kept for submission. createGroup posts the ids, user and
 * text fields through NetUtils, and httpHandler hands the reply to getJsonData. On success the new
 * team id and the submitted member ids are broadcast to the app's client service, and the screen
 * finishes with RESULT_OK.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ContactorBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.bean.CreateChatBean;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends Activity implements OnClickListener {
	private ArrayList<ContactorBean> smList;
	private EditText groupNameEt, groupConEt;
	private Handler httpHandler;	
	private String userId;
	private ProgressDialog pd;
	private ArrayList<String> contactorNameList = new ArrayList<String>();
	private ContactorAdapter adapter;
	private ArrayList<String> tempIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Read once here and sent as u_id with every create request from this screen.
		userId = MySharedPreferences.getUserDataInfo(this).getUser_id();
		setContentView(R.layout.activity_create_group);
		initView();
	}

	/**
	 * Last result of the member picker; createGroup does nothing while this is null.
	 */
	CreateChatBean createChatBean;
	
	private void initView() {
		initHttpHandler();
		pd = new ProgressDialog(this);
		pd.setMessage("Loading ......");
		ImageView backIv = (ImageView) findViewById(R.id.create_g_back_iv);
		backIv.setOnClickListener(this);
		groupNameEt = (EditText) findViewById(R.id.create_g_name_et);
		groupConEt = (EditText) findViewById(R.id.create_g_con_et);
		TextView addTv = (TextView) findViewById(R.id.create_g_add_tv);
		addTv.setOnClickListener(this);
		ListView contactorLv = (ListView) findViewById(R.id.create_g_lv);
		adapter = new ContactorAdapter();
		contactorLv.setAdapter(adapter);
		Button submitBtn = (Button) findViewById(R.id.create_g_sunmit_btn);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.create_g_back_iv) {
			// Back reports RESULT_CANCELED so the caller can tell it apart from a created group.
			close(Activity.RESULT_CANCELED);
		} else if (vId == R.id.create_g_add_tv) {
			Intent intent = new Intent(this, AllContactorsUI.class);
			startActivityForResult(intent, Constants.GROUP_ADD_CONTACTOR_CORD);
		} else if (vId == R.id.create_g_sunmit_btn) {
			createGroup();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.GROUP_ADD_CONTACTOR_CORD && resultCode == RESULT_OK && data != null) {
			createChatBean = (CreateChatBean) data.getSerializableExtra("result_for_all_contactor");
			// Clearing first means a null bean leaves the list empty rather than showing the
			// previous pick. Reassigning the field is enough because the adapter reads
			// contactorNameList on every call.
			contactorNameList.clear();
			if(createChatBean != null){
				contactorNameList = createChatBean.getNames();
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void createGroup() {
		if(createChatBean != null){
			// The fresh list is replaced at once by the bean's ids.
			ArrayList<String> f_ids = new ArrayList<String>();
			f_ids = createChatBean.getIds();
			// a group needs at least two members
			if (f_ids != null && f_ids.size() >= 2){
				pd.show();
				// Stored so the broadcast sent after the server reply can carry the same member
				// ids.
				setTempIds(f_ids);
				JSONArray ja = new JSONArray(f_ids);
				// The ids are sent as a Base64-encoded JSON array; for ids "5" and "9" the encoded
				// text is ["5","9"].
				String fIds = Base64.encodeToString(ja.toString().getBytes(), Base64.DEFAULT);
				String url = Constants.ADD_ROOM_URL;
				String[] key = new String[] { "u_id", "f_ids", "team_name", "team_desc" };
				String[] value = new String[] { userId, fIds, groupNameEt.getText().toString(),
						groupConEt.getText().toString() };
				NetUtils.getData(httpHandler, url, key, value);
			}
		}
	}

	private void initHttpHandler() {
		// Created from onCreate on the main thread, so replies are handled there and may touch
		// views. A null reply only dismisses the progress dialog.
		httpHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String webContent = NetUtils.getWebContent(msg);
				if (webContent != null) {
					getJsonData(webContent);
				}else{
					pd.cancel();
				}
			};
		};
	}

	private void getJsonData(String webContent) {
		try {
			// An empty reply is ignored apart from dismissing the dialog below.
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				// Only status 1 counts as success, e.g. {"status":1,"data":{"team_id":42}}
				// broadcasts group id "42" and closes; any other status shows the server's info
				// text. A missing key throws and is caught.
				if (status == 1) {
					JSONObject jo1 = jo.getJSONObject("data");
					int teamId = jo1.getInt("team_id");
					sendBroadcast2Service(""+teamId);
					close(RESULT_OK);
					System.out.println("teamId = " + teamId);
				} else {
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.cancel();
	}
	
	private void sendBroadcast2Service(String teamId){
		Intent intent = new Intent("com.alravio.corp.clientservice");
		// Limiting the broadcast to this package keeps it to the app's own receivers.
		intent.setPackage(getPackageName());
		intent.putExtra("client_service", Constants.CREATE_GROUP);
		intent.putExtra("group_id", teamId);
		intent.putExtra("group_user_ids", getTempIds());
		sendBroadcast(intent);
	}
	
	private void close(int result) {
		// The result must be set before finish so the caller receives it.
		setResult(result);
		finish();
	}
	
	public ArrayList<String> getTempIds() {
		return tempIds;
	}

	public void setTempIds(ArrayList<String> tempIds) {
		this.tempIds = tempIds;
	}

	class ContactorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactorNameList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactorNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView nameTv;
			if(convertView == null){
				// A new row keeps its name TextView as the tag, so recycled rows skip
				// findViewById.
				convertView = LayoutInflater.from(CreateGroupActivity.this).inflate(R.layout.adapter_contactor_item, null);
				nameTv = (TextView) convertView.findViewById(R.id.contactor_name_tv);				
				convertView.setTag(nameTv);
			}else{
				nameTv = (TextView) convertView.getTag();
			}
			nameTv.setText(getItem(position).toString());
			return convertView;
		}
		
	}
}
