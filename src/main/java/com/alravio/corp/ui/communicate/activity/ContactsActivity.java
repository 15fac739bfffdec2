/*
 * Shows the user's contacts as two tabs: colleagues grouped in an expandable list with checkboxes,
 * and the user's group chats in a flat list. Each tab loads its data by passing a Handler to
 * NetUtils.getData. That handler hands the reply text to a parser, which fills the backing lists,
 * notifies the adapter and closes the shared progress dialog. Checked colleagues are collected in
 * the expandable adapter's ids and names lists. createGroup reads them to open a one-to-one chat
 * or to request a new room. Creating or deleting a group keeps the affected ids in tempIds or
 * tempId until the server confirms, then broadcasts them to the client service.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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

public class ContactsActivity extends Activity implements
		OnChildClickListener, OnGroupClickListener, OnCheckedChangeListener,
		OnClickListener, OnItemClickListener, OnItemLongClickListener {

	private ImageView backIv;// 返回按钮
	private RadioButton contactorRb;// 同事按钮
	private RadioButton groupRb;// 群组按钮
	/**
	 * "1" on the colleague tab and "2" on the group tab; onItemClick forwards it to ChatActivity
	 * as the t_type extra.
	 */
	private String t_type;// 同事 or 群组
	private ImageView schoolLogoIv;// 学校图标
	private TextView titleTv;// 标题
	private Button allBtn;// 所有按钮

	/**
	 * One map per group with GROUP_TEXT and CHILD_NUM. Index i here pairs with index i in
	 * childData, so both lists are cleared and appended together.
	 */
	private ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
	/**
	 * Member maps per group, keyed by USER_ID, USER_NAME, PHONE, SIGN_DESC and USER_HEAD; the
	 * outer index matches groupData.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> childData = new ArrayList<ArrayList<HashMap<String, String>>>();

	private Button createChatBtn;
	private Button createGroupBtn;
	private LinearLayout expandableLayout;
	private MyExpandableListAdapter myExpandableListAdapter;
	private ExpandableListView myExpandableListView;
	private GroupListAdapter groupAdapter;
	/**
	 * Rows of the group list, each holding TEAM_ID and TEAM_NAME. getGroupListJsonData fills it
	 * and removeData shrinks it at currPosition.
	 */
	private ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
	private ListView groupListView;
	private String classId;
	private static final String USER_ID = "user_id";
	private static final String PHONE = "phone";
	private static final String SIGN_DESC = "sign_desc";
	private static final String USER_HEAD = "user_head";
	private static final String GROUP_TEXT = "group_text";
	private static final String TEAM_ID = "team_id";
	private static final String TEAM_NAME = "team_name";
	private static final String CHILD_NUM = "child_num";
	private static final String USER_NAME = "user_name";
	private BitmapUtils bitmapUtils;
	/**
	 * Index of the group row last long-pressed, -1 before any. removeData removes this index when
	 * the server confirms, so it must still point at the same row when the reply arrives.
	 */
	private int currPosition = -1;
	/**
	 * Shared by all requests: shown before each one and cancelled by the parser or handler that
	 * receives the reply.
	 */
	private ProgressDialog pd;

	/**
	 * Both lists are cleared before the request, so a reload replaces the old rows instead of
	 * appending to them.
	 */
	private void getContactor() {
		groupData.clear();
		childData.clear();
		pd.show();
		String url = Constants.GET_FRIENDS_URL;
		// Keys and values are paired by index: user_id goes with userId, class_id with classId.
		String key[] = { USER_ID, "class_id" };
		String value[] = { userId, classId };
		System.out.println(userId + "========:::=======" + classId);
		NetUtils.getData(httpHandler, url, key, value);
	}

	/**
	 * Expects an object with status, info and data, where data is an array of {name, list} and
	 * list holds user objects. A group whose list has 3 entries gets CHILD_NUM "3人". The lists are
	 * filled only when status is 1. pd.cancel follows the try, so it runs on success and after a
	 * JSONException.
	 */
	private void getJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				// The value is discarded, but a missing "info" key still throws JSONException and
				// skips the data.
				jo.getString("info");
				if (status == 1) {
					JSONArray data = jo.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						HashMap<String, String> groupMap = new HashMap<String, String>();
						JSONObject jo1 = (JSONObject) data.opt(i);
						JSONArray ja = jo1.getJSONArray("list");
						groupMap.put(GROUP_TEXT, jo1.getString("name"));
						groupMap.put(CHILD_NUM, ja.length() + "人");

						ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
						for (int j = 0; j < ja.length(); j++) {
							JSONObject jo2 = (JSONObject) ja.opt(j);
							HashMap<String, String> childMap = new HashMap<String, String>();
							childMap.put(USER_ID, jo2.getString("user_id"));
							childMap.put(USER_NAME, jo2.getString("user_name"));
							childMap.put(PHONE, jo2.getString("phone"));
							childMap.put(SIGN_DESC, jo2.getString("sign_desc"));
							childMap.put(USER_HEAD, jo2.getString("user_head"));
							childList.add(childMap);
						}
						// The group map and its child list are added in the same step, so their
						// indices stay aligned.
						groupData.add(groupMap);
						childData.add(childList);
					}
					myExpandableListAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.cancel();
	}

	/**
	 * Only groupList is cleared; the colleague data stays in memory while the group tab is shown.
	 */
	private void getGroupContactor() {
		groupList.clear();
		pd.show();
		String url = Constants.GET_GROUPS_URL;
		String key[] = { USER_ID };
		String value[] = { userId };
		NetUtils.getData(groupListHandler, url, key, value);
	}

	/**
	 * Uses the same envelope as getJsonData, but data is a flat array of teams. TEAM_ID and
	 * TEAM_NAME serve both as JSON field names and as map keys.
	 */
	private void getGroupListJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				jo.getString("info");
				if (status == 1) {
					JSONArray data = jo.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject jo1 = (JSONObject) data.opt(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TEAM_ID, jo1.getString(TEAM_ID));
						map.put(TEAM_NAME, jo1.getString(TEAM_NAME));
						groupList.add(map);
					}
					groupAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.cancel();
	}

	/**
	 * Handles the reply to removeGroup. With status 1 it drops the row at currPosition and
	 * broadcasts the id kept in tempId. Any other status shows the server's info text as a toast.
	 */
	private void removeData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				if (status == 1) {
					groupList.remove(currPosition);
					groupAdapter.notifyDataSetChanged();
					sendBroadcast2Service();
				} else {
					Toast.makeText(ContactsActivity.this, info,Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.cancel();
	}

	/**
	 * Handles the reply to createGroup's room request. With status 1, data holds the new team's id
	 * and name. The id is broadcast together with tempIds, then ChatActivity opens with the same
	 * extras onItemClick sends for an existing group.
	 */
	private void getCreateChatJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				if (status == 1) {
					JSONObject jo1 = jo.getJSONObject("data");
					int teamId = jo1.getInt(TEAM_ID);
					String teamName = jo1.getString(TEAM_NAME);
					sendBroadcast2Service(teamId + "");
					Intent intent = new Intent(ContactsActivity.this,
							ChatActivity.class);
					intent.putExtra("t_type", "2");
					intent.putExtra(Constants.TEAM_NAME, teamName);
					intent.putExtra("team", 2);
					intent.putExtra(TEAM_ID, teamId + "");
					startActivity(intent);
				} else {
					Toast.makeText(ContactsActivity.this, info,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features such as FEATURE_NO_TITLE have to be requested before setContentView,
		// which is why these calls come first.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		classId = Constants.CLASS_ID;
		bitmapUtils = new BitmapUtils(this);
		// userId must be set before initView, because initView ends with getContactor, which sends
		// userId.
		userId = MySharedPreferences.getUserDataInfo(this).getUser_id();
		initView();
	}

	private void initView() {
		// pd is created first because the getContactor call at the end of this method shows it.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading ......");
		createChatBtn = (Button) findViewById(R.id.contact_create_chat_btn);
		createChatBtn.setOnClickListener(this);
		createChatBtn.setVisibility(View.VISIBLE);
		createGroupBtn = (Button) findViewById(R.id.contact_create_group_btn);
		createGroupBtn.setOnClickListener(this);

		expandableLayout = (LinearLayout) findViewById(R.id.contacts_ll);
		expandableLayout.setVisibility(View.VISIBLE);
		allBtn = (Button) findViewById(R.id.contact_all_btn);
		allBtn.setOnClickListener(this);
		myExpandableListAdapter = new MyExpandableListAdapter(this);
		myExpandableListView = (ExpandableListView) findViewById(R.id.contact_expandablelistlist);
		myExpandableListView.setAdapter(myExpandableListAdapter);
		myExpandableListView.setDivider(null);
		myExpandableListView.setOnChildClickListener(this);
		myExpandableListView.setOnGroupClickListener(this);

		groupAdapter = new GroupListAdapter();
		groupListView = (ListView) findViewById(R.id.contact_list);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(this);
		groupListView.setOnItemLongClickListener(this);

		backIv = (ImageView) findViewById(R.id.contact_back_iv);
		backIv.setOnClickListener(this);
		schoolLogoIv = (ImageView) findViewById(R.id.contact_ico_iv);
		bitmapUtils.display(schoolLogoIv, Constants.SCHOOL_LOGO);
		titleTv = (TextView) findViewById(R.id.contact_title_tv);
		titleTv.setText(Constants.SCHOOL_NAME);
		contactorRb = (RadioButton) findViewById(R.id.contact_contactor_rb);
		// The check is set before any listener is attached, so it does not fire onCheckedChanged.
		// The first load comes from the explicit getContactor call below.
		contactorRb.setChecked(true);
		t_type = "1";
		groupRb = (RadioButton) findViewById(R.id.contact_group_rb);
		contactorRb.setOnCheckedChangeListener(this);
		groupRb.setOnCheckedChangeListener(this);
		ImageView editIv = (ImageView) findViewById(R.id.contact_edit_iv);
		getContactor();
	}

	// 当群组节点被点击时触发此事件
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false lets the list expand or collapse the group in the usual way.
		return false;
	}

	// 当子节点被点击时触发此事件
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// For a one-to-one chat the colleague's user id is sent as TEAM_ID and their name as the
		// title. Positions index childData directly, so they must match the data currently shown.
		String userId = childData.get(groupPosition).get(childPosition)
				.get(USER_ID);
		String teamName = childData.get(groupPosition).get(childPosition)
				.get(USER_NAME);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("team", 1);
		intent.putExtra(Constants.TEAM_NAME, teamName);
		intent.putExtra(TEAM_ID, userId);
		intent.putExtra("t_type", "1");
		startActivity(intent);
		return false;
	}

	/**
	 * Caches a group row's two views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView groupNameTv;
		ImageView groupIv;
	}

	class GroupListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public GroupListAdapter() {
			super();
			this.mInflater = LayoutInflater.from(ContactsActivity.this);
		}

		@Override
		public int getCount() {
			return groupList != null ? groupList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return groupList != null ? groupList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return groupList == null ? 0 : position;
		}

		@SuppressWarnings("null")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; otherwise the holder stored
			// in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.adapter_contacts_group_item, null);
				holder.groupNameTv = (TextView) convertView
						.findViewById(R.id.group_item_tv);
				holder.groupIv = (ImageView) convertView
						.findViewById(R.id.group_item_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			@SuppressWarnings("unchecked")
			final HashMap<String, String> map = (HashMap<String, String>) getItem(position);
			holder.groupNameTv.setText(map.get(TEAM_NAME));
			// A new listener is set on every bind, so a recycled row opens GroupContactsActivity
			// with the map of its current position as the "team" extra.
			holder.groupIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactsActivity.this,
							GroupContactsActivity.class);
					intent.putExtra("team", map);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both radio buttons report here when they change. The isChecked tests make only the newly
		// selected tab act.
		switch (buttonView.getId()) {
		case R.id.contact_contactor_rb:
			if (isChecked) {
				t_type = "1";
				// Each switch to a tab reloads that tab's data from the server.
				getContactor();
				if (createChatBtn.getVisibility() == View.GONE) {
					createChatBtn.setVisibility(View.VISIBLE);
				}
				if (createGroupBtn.getVisibility() == View.VISIBLE) {
					createGroupBtn.setVisibility(View.GONE);
				}
				expandableLayout.setVisibility(View.VISIBLE);
				groupListView.setVisibility(View.GONE);
			}
			break;
		case R.id.contact_group_rb:
			if (isChecked) {
				t_type = "2";
				getGroupContactor();
				if (createChatBtn.getVisibility() == View.VISIBLE) {
					createChatBtn.setVisibility(View.GONE);
				}
				if (createGroupBtn.getVisibility() == View.GONE) {
					createGroupBtn.setVisibility(View.VISIBLE);
				}
				expandableLayout.setVisibility(View.GONE);
				groupListView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	class MyExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Checked state keyed by group position, then child position; an existing entry means
		 * checked. getChildView reads it to restore checkboxes on recycled views.
		 */
		HashMap<Integer, HashMap<Integer, Boolean>> state = new HashMap<Integer, HashMap<Integer, Boolean>>();
		/**
		 * Selected user ids without duplicates. names keeps the matching display names in the same
		 * order, and createGroup reads both through getChecked.
		 */
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		ContactsActivity instanceActivity;
		BitmapUtils bitmapUtils;

		public MyExpandableListAdapter(ContactsActivity instanseActivity) {
			this.instanceActivity = instanseActivity;
			bitmapUtils = new BitmapUtils(instanseActivity);
		}

		@Override
		public HashMap<String, String> getChild(int groupPosition,
				int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Packs the current selection of ids and names into a CreateChatBean for createGroup.
		 */
		public CreateChatBean getChecked() {
			CreateChatBean ccb = new CreateChatBean();
			ccb.setIds(ids);
			ccb.setNames(names);
			return ccb;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater
						.inflate(R.layout.contacts_child_view, null);
			}
			final HashMap<String, String> map = getChild(groupPosition,
					childPosition);
			CheckBox childCheckBox = (CheckBox) view
					.findViewById(R.id.contacts_child_cb);
			// The listener is attached before the setChecked call below. Any change caused by
			// restoring the box therefore reaches the listener for this row's positions, not those
			// the recycled view showed before.
			childCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (!state.containsKey(groupPosition)) {
									state.put(groupPosition, new HashMap<Integer, Boolean>());
								}
								state.get(groupPosition).put(childPosition, true);
								String uId = map.get(USER_ID);
								// The contains check keeps ids unique when the same user is
								// checked again, for example when a view is rebound.
								if (!ids.contains(uId)) {
									ids.add(uId);
									names.add(map.get(USER_NAME));
								}
							} else {
								if (state.containsKey(groupPosition)) {
									state.get(groupPosition).remove(childPosition);
								}
								String uId = map.get(USER_ID);
								if (ids.contains(uId)) {
									ids.remove(uId);
									names.remove(map.get(USER_NAME));
								}
							}
						}
					});
			// The nested conditions yield true only when state holds an entry for both this group
			// and this child.
			if (state != null) {
				childCheckBox
						.setChecked(state.get(groupPosition) == null ? false
								: (state.get(groupPosition).get(childPosition) == null ? false
										: true));
			}
			ImageView childImageView = (ImageView) view
					.findViewById(R.id.contacts_child_header);
			if (map != null && map.get(USER_HEAD) != null) {
				bitmapUtils.display(childImageView, map.get(USER_HEAD));
			}

			TextView nameTv = (TextView) view
					.findViewById(R.id.contacts_child_name);
			nameTv.setText(getChild(groupPosition, childPosition)
					.get(USER_NAME).toString());

			TextView signTv = (TextView) view
					.findViewById(R.id.contacts_child_sign);
			String sign = getChild(groupPosition, childPosition).get(SIGN_DESC)
					.toString();
			// Empty text and the literal string "null" are both shown as a blank signature.
			if (!"".equals(sign) && sign != null && !"null".equals(sign)) {
				signTv.setText(sign);
			} else {
				signTv.setText("");
			}

			ImageView callIv = (ImageView) view
					.findViewById(R.id.contacts_call_iv);
			callIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// needs the CALL_PHONE permission. The number is read from the data when the
					// icon is clicked.
					Intent intent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ getChild(groupPosition, childPosition)
											.get(PHONE).toString()));
					startActivity(intent);
					Toast.makeText(ContactsActivity.this, "call",
							Toast.LENGTH_SHORT).show();
				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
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
			View view = convertView;
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater
						.inflate(R.layout.contacts_group_view, null);
			}
			TextView groupTextView = (TextView) view
					.findViewById(R.id.contacts_group_text);
			groupTextView.setText(getGroup(groupPosition).get(
					GROUP_TEXT));

			TextView groupTv = (TextView) view
					.findViewById(R.id.contacts_group_tv);
			groupTv.setText(getGroup(groupPosition)
					.get(CHILD_NUM));
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_all_btn:
			Intent intent = new Intent(this, AllContactorsUI.class);
			startActivity(intent);
			break;
		case R.id.contact_back_iv:
			finish();
			break;
		case R.id.contact_create_chat_btn:
			createGroup();
			break;
		case R.id.contact_create_group_btn:
			Intent intent1 = new Intent(ContactsActivity.this,
					CreateGroupActivity.class);
			// Request code 2 is matched in onActivityResult, which reloads the groups when
			// CreateGroupActivity returns RESULT_OK.
			startActivityForResult(intent1, 2);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition goes through GroupListAdapter.getItem, so the map is a row of
		// groupList.
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		String teamName = map.get(TEAM_NAME);
		String teamId = map.get(TEAM_ID);
		Intent intent = new Intent(this, ChatActivity.class);
		// onCheckedChanged shows this list only on the group tab, where it also sets t_type to
		// "2".
		intent.putExtra("t_type", t_type);
		intent.putExtra(Constants.TEAM_NAME, teamName);
		intent.putExtra("team", 2);
		intent.putExtra(TEAM_ID, teamId);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		@SuppressWarnings("unchecked")
		final HashMap<String, String> map = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		// Stored now because removeData needs the index after the server replies.
		currPosition = position;
		new AlertDialog.Builder(ContactsActivity.this)
				.setMessage("您是要删除该群组吗？")
				.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// This button, labelled confirm, sends the delete request for the
								// pressed row's team id.
								removeGroup(map.get(TEAM_ID));
								dialog.dismiss();
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
		return true;
	}

	/**
	 * tempId is set before the request, so sendBroadcast2Service() can report the deleted id once
	 * removeData sees status 1.
	 */
	private void removeGroup(String teamId) {
		pd.show();
		String url = Constants.DEL_GROUPUSER_URL;
		String key[] = { USER_ID, TEAM_ID };
		String value[] = { userId, teamId };
		setTempId(teamId);
		NetUtils.getData(removeHandler, url, key, value);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			getGroupContactor();
		}
	}

	/**
	 * Each of these handlers passes the reply text to its parser. When getWebContent yields null,
	 * only the dialog is closed; httpHandler's lists stay empty because getContactor cleared them.
	 */
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				pd.cancel();
			}
		}
	};
	private Handler groupListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getGroupListJsonData(webContent);
			} else {
				pd.cancel();
			}
		}
	};
	private Handler removeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				removeData(webContent);
			}
			pd.cancel();
		}
	};

	private Handler createChatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getCreateChatJsonData(webContent);
			} else {
				pd.cancel();
			}
		}
	};
	/**
	 * Filled from shared preferences in onCreate; empty until then.
	 */
	private String userId = "";
	private String tempCreateGroupName;
	private String tempId;
	private ArrayList<String> tempIds;

	/**
	 * Joins the selected names with "、" as the title, so names A and B give "A、B". idsList is a
	 * new list, so adding the current user does not change the adapter's selection. Two or more
	 * selected ids create a room, exactly one opens a one-to-one chat with that user, and none
	 * does nothing.
	 */
	private void createGroup() {
		CreateChatBean ccb = myExpandableListAdapter.getChecked();
		StringBuffer sb = new StringBuffer();
		ArrayList<String> idsList = new ArrayList<String>(ccb.getIds());
		ArrayList<String> namesList = ccb.getNames();
		for (int i = 0; i < namesList.size(); i++) {
			sb.append(namesList.get(i));
			if (i != namesList.size() - 1) {
				sb.append("、");
			}
		}
		tempCreateGroupName = sb.toString();

		if (idsList.size() >= 2) {
			pd.show();
			// The current user is added only to the list sent to the server and kept in tempIds.
			// With 2 colleagues checked, the room request carries 3 ids.
			idsList.add(MySharedPreferences.getUserDataInfo(this).getUser_id());
			setTempIds(idsList);
			JSONArray ja = new JSONArray(idsList);
			// The ids are serialized as a JSON array of strings, such as ["5","8","1"], then
			// Base64-encoded with DEFAULT flags, which wrap long output and end it with a newline.
			String fIds = Base64.encodeToString(ja.toString().getBytes(), Base64.DEFAULT);
			String url = Constants.ADD_ROOM_URL;
			String key[] = { "u_id", "f_ids" };
			String value[] = { userId, fIds };
			NetUtils.getData(createChatHandler, url, key, value);
		} else if (idsList.size() == 1) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("t_type", "1");
			intent.putExtra("team", 1);
			intent.putExtra(Constants.TEAM_NAME, tempCreateGroupName);
			intent.putExtra(TEAM_ID, idsList.get(0));
			startActivity(intent);
		}
	}

	/**
	 * Tells the client service about a new group: its id and the member ids that createGroup saved
	 * in tempIds.
	 */
	private void sendBroadcast2Service(String teamId) {
		Intent intent = new Intent("com.alravio.corp.clientservice");
		intent.putExtra("client_service", Constants.CREATE_GROUP);
		intent.putExtra("group_id", teamId);
		intent.putExtra("group_user_ids", getTempIds());
		sendBroadcast(intent);
	}

	/**
	 * This overload reports a deletion, using the id that removeGroup saved in tempId.
	 */
	private void sendBroadcast2Service() {
		Intent intent = new Intent("com.alravio.corp.clientservice");
		intent.putExtra("client_service", Constants.DELET_GROUP);
		intent.putExtra("delet_group_id", getTempId());
		sendBroadcast(intent);
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public ArrayList<String> getTempIds() {
		return tempIds;
	}

	public void setTempIds(ArrayList<String> tempIds) {
		this.tempIds = tempIds;
	}

}
