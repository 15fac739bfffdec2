/*
 * Shows the user's contacts grouped into teams and returns the ones picked with checkboxes to the
 * calling activity. The flow is onCreate, then initView, then initData, then getContactor, which
 * sends the request; httpHandler receives the reply and hands it to getJsonData, which fills the
 * lists and refreshes the adapter. The activity's groupData and childData lists are read directly
 * by the inner adapter. The adapter collects checked users in its ids and names lists. The confirm
 * button wraps those lists in a CreateChatBean as the activity result, while the back button
 * returns RESULT_CANCELED.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.bean.CreateChatBean;
import com.alravio.corp.utils.MySharedPreferences;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllContactorsUI extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {
	private ExpandableListView myExpandableListView;
	private MyExpandableListAdapter myExpandableListAdapter;
	/**
	 * Entry i here is the group header for the child list at index i of childData; the adapter
	 * relies on both lists being filled in the same order.
	 */
	private ArrayList<HashMap<String, String>> groupData= new ArrayList<HashMap<String, String>>();
	private ArrayList<ArrayList<HashMap<String, String>>> childData = new ArrayList<ArrayList<HashMap<String, String>>>();
	private static final String GROUP_TEXT = "group_text";
	private static final String CHILD_NUM = "child_num";
	private static final String USER_ID = "user_id";
	private static final String TEAM_ID = "team_id";
	private static final String USER_HEAD = "user_head";
	private static final String USER_NAME = "user_name";
	private static final String SIGN_DESC = "sign_desc";
	private static final String PHONE = "phone";
	private static final String TEAM_NAME = "team_name";
	private ProgressDialog pd;
	private String classId;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The window feature has to be requested before setContentView is called, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_contactors);
		initView();
		initData();
	}
	
	private void initView(){
		ImageView iv_all_contact_back = (ImageView)findViewById(R.id.iv_all_contact_back);
		iv_all_contact_back.setOnClickListener(this);
		TextView tv_sure = (TextView)findViewById(R.id.tv_all_contactors_sure);
		tv_sure.setOnClickListener(this);
		myExpandableListView = (ExpandableListView)findViewById(R.id.exl_all_contact);
		
	}
	
	private void initData(){
		classId = Constants.CLASS_ID;
		userId = MySharedPreferences.getUserDataInfo(AllContactorsUI.this).getUser_id();
		// The adapter is attached while both lists are still empty, so the view shows zero groups
		// until the response has been parsed.
		myExpandableListAdapter = new MyExpandableListAdapter(this);
		myExpandableListView.setAdapter(myExpandableListAdapter);
		myExpandableListView.setDivider(null);
		myExpandableListView.setOnChildClickListener(this);
		myExpandableListView.setOnGroupClickListener(this);
		// The dialog must exist before getContactor runs, because getContactor shows it.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading ......");
			getContactor();
	}
	
	private void getContactor(){
		// Both lists are cleared so that a repeated load does not append the same groups a second
		// time.
		groupData.clear();
		childData.clear();
		pd.show();
		String url = Constants.GET_FRIENDS_URL;
    	String []key = {"user_id","class_id"};
	    String []value = {userId,classId};
	    // The reply comes back later as a Message on httpHandler rather than as a return value.
	    NetUtils.getData(httpHandler, url, key, value);
	}
	/**
	 * A Handler built without a Looper binds to the thread that creates it, here the main thread,
	 * so the list and dialog can be touched in handleMessage.
	 */
	private Handler httpHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// A null reply is treated as a failed request: only the dialog is dismissed and the
			// list stays empty.
			if(webContent != null) getJsonData(webContent);
			else {
				pd.cancel();
			}
		};
	};
	
	private void getJsonData(String webContent){
		try {
			// An empty reply skips parsing, but the dialog is still cancelled below.
			if(!webContent.equals("")){
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				jo.getString("info");
				// Only status 1 fills the lists; for any other status they stay empty and the
				// adapter is not notified.
				if(status==1){
					JSONArray data = jo.getJSONArray("data");
					for(int i = 0;i < data.length();i++){
						HashMap<String, String> groupMap = new HashMap<String, String>();
						JSONObject jo1 = (JSONObject)data.opt(i);
						JSONArray ja = jo1.getJSONArray("list");
						groupMap.put(GROUP_TEXT, jo1.getString("name"));
						// The count is the member list length plus a suffix character, so a list
						// of 3 users gives "3人".
						groupMap.put(CHILD_NUM, ja.length()+"人");
						ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String,String>>();
						for(int j = 0;j < ja.length();j++){
							JSONObject jo2 = (JSONObject)ja.opt(j);
							HashMap<String, String> childMap = new HashMap<String, String>();
							childMap.put(USER_ID, jo2.getString("user_id"));
							childMap.put(USER_NAME, jo2.getString("user_name"));
							childMap.put(PHONE, jo2.getString("phone"));
							childMap.put(SIGN_DESC, jo2.getString("sign_desc"));
							childMap.put(USER_HEAD, jo2.getString("user_head"));
							childList.add(childMap);
						}
						// The group and its child list are added together, after the child list is
						// complete, to keep their indices aligned.
						groupData.add(groupMap);
						childData.add(childList);
					}
					myExpandableListAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs after a successful parse, a skipped parse or a caught JSONException alike, so
		// the dialog never stays open once a reply arrives.
		pd.cancel();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_all_contact_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_all_contactors_sure:
			Intent intent = new Intent();
			// The bean holds the adapter's own ids and names lists, so it carries every user
			// checked at the moment of confirming.
			intent.putExtra("result_for_all_contactor", myExpandableListAdapter.getChecked());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves the click to the ExpandableListView's default handling.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false keeps the default behaviour, so tapping a group header expands or
		// collapses it.
		return false;
	}

	/*-------------BaseExpandableListAdapter---------*/
	class MyExpandableListAdapter extends BaseExpandableListAdapter{

		/**
		 * Maps group position to child position to true for every checked row; a missing entry
		 * means unchecked. Keys are positions, not user ids.
		 */
		HashMap<Integer, HashMap<Integer,Boolean>> state = new HashMap<Integer, HashMap<Integer,Boolean>>();
		AllContactorsUI instanceActivity;
		BitmapUtils bitmapUtils;
		/**
		 * Selected user ids, with names filled in step with ids; a user id is added at most once
		 * even if that user appears in several groups.
		 */
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		
		public MyExpandableListAdapter(AllContactorsUI instanseActivity){
			instanceActivity = instanseActivity;
			bitmapUtils = new BitmapUtils(instanseActivity);
		}

		@Override
		public HashMap<String, String> getChild(int groupPosition,
				int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are positions within a group, so they are unique only inside one group.
			return childPosition;
		}
		
		public CreateChatBean getChecked(){
			CreateChatBean ccb = new CreateChatBean();
			ccb.setIds(ids);
			ccb.setNames(names);
			return ccb;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Rows are recycled, so the listener, check state and texts below have to be set again
			// on every bind.
			if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.contacts_child_view, null);
            }
			final HashMap<String, String> map = getChild(groupPosition, childPosition);
			CheckBox childCheckBox =(CheckBox)convertView.findViewById(R.id.contacts_child_cb);
			// The new listener is set before setChecked below. That call therefore fires this
			// listener with this row's positions and writes back the same state. If the order were
			// reversed, the previous row's listener would update the wrong entries.
			childCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if (isChecked) {
						HashMap<Integer, Boolean> currGroupState = state.get(groupPosition);
						if (currGroupState == null) {
							currGroupState = new HashMap<Integer, Boolean>();
							state.put(groupPosition, currGroupState);
						}
						currGroupState.put(childPosition, true);
						String uId = map.get(USER_ID);
						// The contains check stops a user who is listed in two groups from being
						// added twice.
						if(!ids.contains(uId)){
							ids.add(uId);
							names.add(map.get(USER_NAME));
						}
					} else {
						HashMap<Integer, Boolean> currGroupState = state.get(groupPosition);
						if (currGroupState != null) {
							currGroupState.remove(childPosition);
						}
						String uId = map.get(USER_ID);
						if(ids.contains(uId)){
							ids.remove(uId);
							// Names are removed by value, which drops the first equal name in the
							// list.
							names.remove(map.get(USER_NAME));
						}
					}
				}
			});
			if (state != null) {
				// The box is checked only when this group has a map and that map has an entry for
				// this child position.
				childCheckBox.setChecked(state.get(groupPosition) == null ? false : (state.get(groupPosition).get(childPosition) != null ? true: false));
			}
			
			ImageView childImageView = (ImageView)convertView.findViewById(R.id.contacts_child_header);
			if(map != null && map.get(USER_HEAD)!=null){
				// BitmapUtils loads the head image from the given address into the view
				// asynchronously.
				bitmapUtils.display(childImageView, map.get(USER_HEAD));
			}
			
			TextView nameTv = (TextView)convertView.findViewById(R.id.contacts_child_name);
			nameTv.setText(getChild(groupPosition, childPosition).get(USER_NAME).toString());
			
			TextView signTv = (TextView)convertView.findViewById(R.id.contacts_child_sign);
			String sign = getChild(groupPosition, childPosition).get(SIGN_DESC).toString();
			// The sign text is left blank when it is empty or the literal string "null", which is
			// what org.json's getString returns for a JSON null.
			if("".equals(sign)||sign==null||"null".equals(sign)) {
				signTv.setText("");
			} else {
				signTv.setText(sign);
			}
			
			ImageView callIv = (ImageView)convertView.findViewById(R.id.contacts_call_iv);
			callIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
					// The number is looked up at click time from the captured group and child
					// positions.
					Intent intent = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:" + getChild(groupPosition, childPosition).get(PHONE).toString()));  
                    startActivity(intent);  
                    Toast.makeText(AllContactorsUI.this, "call", Toast.LENGTH_SHORT).show();
				}
			});
			
            return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Reads the child list at the same index used for the group header in groupData.
			return childData.get(groupPosition).size();
		}

		@Override
		public HashMap<String, String> getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.contacts_group_view, null);
            }
			TextView groupTextView = (TextView)convertView.findViewById(R.id.contacts_group_text);
			groupTextView.setText(getGroup(groupPosition).get(GROUP_TEXT));
			TextView groupTv = (TextView)convertView.findViewById(R.id.contacts_group_tv);
			groupTv.setText(getGroup(groupPosition).get(CHILD_NUM));
			
			return convertView;

		}

		@Override
		public boolean hasStableIds() {
			// Group and child ids come straight from positions, which stay fixed until the lists
			// are reloaded.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
