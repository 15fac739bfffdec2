/*
 * Shows the members of one group and lets the user add or remove members on the server. The group
 * id comes from the "team" map extra; the member list is fetched at start and parsed into cbList,
 * which the adapter shows. Adding opens a contact picker, posts the picked user ids, and appends
 * the picked contacts once the server accepts them. A long press asks for confirmation and posts a
 * removal, then drops that row on success. Each request has its own Handler. tempIds, tempUserId
 * and currPosition carry the request's data to the reply handlers, which also broadcast the change
 * to the app's client service.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ContactorBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupContactsActivity extends Activity implements
		OnClickListener, OnItemLongClickListener {
	private BitmapUtils bitmapUtils;
	private ArrayList<ContactorBean> cbList = new ArrayList<ContactorBean>();
	/**
	 * Stays "" only when the activity has no launching intent; otherwise it comes from the
	 * "team_id" entry of the "team" extra.
	 */
	private String teamId = "";
	private HashMap<String, String> map;
	private GroupContactsAdapter gcAdapter;
	private ProgressDialog pd;
	private String tempUserId;
	private ArrayList<String> tempIds;
	private ArrayList<ContactorBean> smList;
	/**
	 * Row index of the last long-pressed member, used by removeData to delete that row once the
	 * server confirms.
	 */
	private int currPosition = -1;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			map = (HashMap<String, String>) intent
					.getSerializableExtra("team");
			teamId = map.get("team_id");
		}
		setContentView(R.layout.activity_group_contacts);
		initView();
	}

	private void initView() {
		bitmapUtils = new BitmapUtils(this);
		pd = new ProgressDialog(this);
		pd.setMessage("Loading ......");
		ImageView backIv = (ImageView) findViewById(R.id.group_contact_back_iv);
		backIv.setOnClickListener(this);
		ImageView addIv = (ImageView) findViewById(R.id.group_contact_add_iv);
		addIv.setOnClickListener(this);
		ListView gContactsListView = (ListView) findViewById(R.id.group_contact_lv);
		gContactsListView.setOnItemLongClickListener(this);
		gcAdapter = new GroupContactsAdapter();
		gContactsListView.setAdapter(gcAdapter);
		// Starts the member fetch without showing the progress dialog.
		getGroupContactors();
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.group_contact_back_iv) {
			finish();
		} else if (v_id == R.id.group_contact_add_iv) {
			Intent intent = new Intent(this, AllContactorsActivity.class);
			startActivityForResult(intent, Constants.GROUP_ADD_CONTACTOR_CORD);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.GROUP_ADD_CONTACTOR_CORD && resultCode == RESULT_OK && data != null) {
			// The picker is expected to return an ArrayList of ContactorBean under this key; a
			// null result makes addContactor do nothing.
			smList = (ArrayList<ContactorBean>) data
					.getSerializableExtra("result_for_all_contactor");
			addContactor();
		}
	}

	// 获取群组联系人
	private void getGroupContactors() {
		String url = Constants.GET_GROUPUSERS_URL;
		String[] key = new String[] { "team_id" };
		String[] value = new String[] { teamId };
		NetUtils.getData(httpHandler, url, key, value);
	}

	/**
	 * Field initializers run when the activity is constructed, before onCreate calls
	 * getGroupContactors, so this handler already exists when the first request is sent. Being
	 * created on the main thread, it delivers replies there.
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getContactorJsonData(webContent);
			}else{
				pd.cancel();
			}
		};
	};
	
	/**
	 * Handles only the add-members reply, so a member-list reply can never be mistaken for it.
	 */
	private Handler addContactorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			}else{
				pd.cancel();
			}
		};
	};
	
	private void getContactorJsonData(String webContent) {
		try {
			// Rows are appended without clearing cbList, so each successful fetch adds all
			// returned members. A status other than 1 shows nothing.
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				if (status == 1) {
					JSONArray data = jo.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						// Each data element must be a JSON object with all four keys; a missing
						// key throws, and the remaining rows and the list refresh are skipped.
						JSONObject jo1 = (JSONObject) data.opt(i);
						ContactorBean cb = new ContactorBean();
						cb.setUser_id(jo1.getString("user_id"));
						cb.setUser_name(jo1.getString("user_name"));
						cb.setSign_desc(jo1.getString("sign_desc"));
						cb.setUser_head(jo1.getString("user_head"));
						cbList.add(cb);
					}
					gcAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.cancel();
	}

	/**
	 * No minimum count is enforced; an empty pick still sends an empty JSON array. For picked
	 * users "3" and "7" the array ["3","7"] is Base64-encoded and sent as user_id.
	 */
	private void addContactor() {
		if(smList !=null){
			pd.show();
			ArrayList<String> f_ids = new ArrayList<String>();
			for(int i=0;i<smList.size();i++){
				f_ids.add(smList.get(i).getUser_id());
			}
			// Kept so the broadcast after the reply lists exactly the ids that were posted.
			setTempIds(f_ids);
			JSONArray ja = new JSONArray(f_ids);
			String fIds = Base64.encodeToString(ja.toString().getBytes(), Base64.DEFAULT);
			String url = Constants.ADD_GROUPUSER_URL;
			String[] key = new String[] { "team_id", "user_id" };
			String[] value = new String[] { teamId, fIds };
			NetUtils.getData(addContactorHandler, url, key, value);
		}
	}

	private void getJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				// The picked contacts are appended locally instead of refetching the list, and no
				// check is made for members already present.
				if (status == 1) {
					for(int i=0;i<smList.size();i++){
						cbList.add(smList.get(i));
					}
					gcAdapter.notifyDataSetChanged();
					sendAddContactorsBroadcast2Service(teamId);
				} else {
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.cancel();
	}
	
	private void sendAddContactorsBroadcast2Service(String teamId){
		Intent intent = new Intent("com.alravio.corp.clientservice");
		intent.setPackage(getPackageName());
		intent.putExtra("client_service", Constants.ADD_MEMBER_TO_GROUP);
		intent.putExtra("group_id", teamId);
		intent.putExtra("group_user_ids", getTempIds());
		sendBroadcast(intent);
	}
	
	private void close() {
		finish();
	}

	class GroupContactsAdapter extends BaseAdapter {
		/**
		 * positions and state record which rows' checkboxes are checked, keyed by row position.
		 */
		private ArrayList<Integer> positions = null;
		HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

		public GroupContactsAdapter() {
			positions = new ArrayList<Integer>();
		}

		@Override
		public int getCount() {
			return cbList.size();
		}

		@Override
		public Object getItem(int position) {
			return cbList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) GroupContactsActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.contacts_child_view, null);
				holder.childCheckBox = (CheckBox) convertView
						.findViewById(R.id.contacts_child_cb);
				// The checkbox is hidden, so rows only change checked state through the setChecked
				// call below.
				holder.childCheckBox.setVisibility(View.GONE);
				holder.childImageView = (ImageView) convertView
						.findViewById(R.id.contacts_child_header);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.contacts_child_name);
				holder.signTv = (TextView) convertView
						.findViewById(R.id.contacts_child_sign);
				holder.callIv = (ImageView) convertView
						.findViewById(R.id.contacts_call_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactorBean cb = ((ContactorBean) getItem(position));
			holder.nameTv.setText(cb.getUser_name());
			holder.signTv.setText(cb.getSign_desc());
			// Rows without a head image URL show the app logo, which also resets a recycled row's
			// old image.
			if (cb.getUser_head() != null && !"".equals(cb.getUser_head())) {
				bitmapUtils.display(holder.childImageView,
						cb.getUser_head());
			} else {
				holder.childImageView
						.setImageResource(R.drawable.logo);
			}
			// The call icon only shows a "call" toast.
			holder.callIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(GroupContactsActivity.this, "call",
							Toast.LENGTH_SHORT).show();
				}
			});
			final int p = position;
			// The listener is set before setChecked so that restoring this row's state updates
			// this position, not the position the recycled view showed before.
			holder.childCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								state.put(position, isChecked);

								if (!positions.contains(p)) {
									positions.add(p);
								}
							} else {
								state.remove(position);

								if (positions.contains(p)) {
									int location = positions.indexOf(p);
									positions.remove(location);
								}
							}
						}
					});
			// A missing entry in state means unchecked.
			holder.childCheckBox.setChecked(state.get(position) == null ? false
					: true);
			return convertView;
		}
	}

	class ViewHolder {
		CheckBox childCheckBox;
		ImageView childImageView;
		TextView nameTv;
		TextView signTv;
		ImageView callIv;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ContactorBean cb = (ContactorBean) parent.getItemAtPosition(position);
		final String userId = cb.getUser_id();
		// Saved so the reply handler knows which row to drop.
		currPosition = position;
		// Only the button labelled 确认 starts the removal; 取消 just closes the dialog.
		new AlertDialog.Builder(this).setMessage("您是要将此好友从该群组删除吗？")
		.setNegativeButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeGroupContact(userId);
						dialog.dismiss();
					}
				}).setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
		// Returning false leaves the long press unconsumed.
		return false;
	}

	private void removeGroupContact(String userId) {
		pd.show();
		String url = Constants.DEL_GROUPUSER_URL;
		String[] key = new String[] { "user_id", "team_id" };
		String[] value = new String[] { userId, teamId };
		// Kept for the broadcast sent after the server confirms the removal.
		setTempUserId(userId);
		NetUtils.getData(removeHandler, url, key, value);
	}
	
	/**
	 * The dialog is dismissed whether or not a reply arrived.
	 */
	private Handler removeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				removeData(webContent);
			}
			pd.cancel();
		};
	};
	
	private void removeData(String webContent) {
		try {
			if(!webContent.equals("")){
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				if (status == 1){
					// Removes by the saved position, so it relies on cbList being unchanged
					// between the long press and the reply.
					cbList.remove(currPosition);
					gcAdapter.notifyDataSetChanged();
					sendBroadcast2Service();
				}else{
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.cancel();
	}
	
	private void sendBroadcast2Service(){
		Intent intent = new Intent("com.alravio.corp.clientservice");
		intent.setPackage(getPackageName());
		intent.putExtra("client_service", Constants.DELET_GROUP_MEMBERS);
		intent.putExtra("group_id", teamId);
		// Unlike the add broadcast, this carries a single user id under its own key.
		intent.putExtra("delet_group_user_id", getTempUserId());
		sendBroadcast(intent);
	}
	
	public String getTempUserId() {
		return tempUserId;
	}

	public void setTempUserId(String tempUserId) {
		this.tempUserId = tempUserId;
	}
	
	public ArrayList<String> getTempIds() {
		return tempIds;
	}

	public void setTempIds(ArrayList<String> tempIds) {
		this.tempIds = tempIds;
	}
}
