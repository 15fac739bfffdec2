/*
 * Shows one feedback entry passed in by the caller, then fetches the list of proposal types from
 * the server and draws them as disabled check boxes, ticking the one whose name matches the
 * entry's type. The entry's fields are read in onCreate, initView binds the text, and requestData
 * starts the type request. httpHandler hands the response to getJsonData, which builds the boxes
 * and then calls updateTime to report the read time for the entry's id. The progress dialog is
 * cancelled whether the type response is missing, empty, malformed or parsed.
 */
package com.alravio.corp.ui.manager.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ManagerSuggestBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private LinearLayout feedTypeLayout;
	private ProgressDialog pd;
	private ManagerSuggestBean msb = null;
	private ArrayList<HashMap<String, String>> typeList;
	/**
	 * Type name of the entry, compared with each fetched type_name to decide which check box is
	 * ticked.
	 */
	private String proposal_type = "";
	private String content = "";
	/**
	 * Entry id sent as the only parameter of the read-time request in updateTime.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The entry's fields are read before initView runs, so the content text is ready when the
		// layout is bound.
		Intent intent = getIntent();
		if (intent != null) {
			msb = (ManagerSuggestBean) intent
					.getSerializableExtra("feedback_bean");
			content = msb.getManage_school_suggest_title();
			proposal_type = msb.getManage_suggest_type();
			id = msb.getId();
		}
		// requestWindowFeature has to run before setContentView, so both window settings come
		// before the layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		requestData();
	}

	private void initView() {
		// The dialog is created here and shown in requestData, so initView must run before
		// requestData.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading ......");
		ImageView backIv = (ImageView) findViewById(R.id.feedback_back_iv);
		backIv.setOnClickListener(this);
		TextView contentTv = (TextView) findViewById(R.id.feedback_content_tv);
		contentTv.setText(content);
		feedTypeLayout = (LinearLayout) findViewById(R.id.feedback_type_layout);
	}

	/**
	 * Lays out the types two per row, with rows = ceil(count / 2); for example, 5 types give 3
	 * rows and the last row holds one box. j walks the list across rows, and the j < size check
	 * leaves the second slot of the last row empty when the count is odd. An empty list adds no
	 * rows.
	 */
	private void createView(LinearLayout layout,
			ArrayList<HashMap<String, String>> list) {
		int j = 0;
		int count = list.size();

		int number = 0;

		if (count % 2 == 0) {
			number = count / 2;
		} else {
			number = count / 2 + 1;
		}

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// two check boxes per row
		for (int i = 0; i < number; i++) {
			LinearLayout lin = new LinearLayout(this);
			lin.setLayoutParams(params2);
			lin.setPadding(10, 10, 10, 0);
			lin.setGravity(Gravity.CENTER_VERTICAL);

			for (int k = 0; k < 2; k++) {

				if (j < list.size()) {
					String typeName = list.get(j++).get("type_name");

					// A weight of 1.0 on each box splits the row width equally between the boxes
					// in that row.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

					CheckBox cb = new CheckBox(this);
					cb.setButtonDrawable(R.drawable.contacts_check);
					cb.setLayoutParams(params);
					cb.setText(typeName);

					// This is an exact, case-sensitive match: every type with the entry's name is
					// ticked, and if none match, none is.
					if (typeName.equals(proposal_type)) {
						cb.setChecked(true);
					} else {
						cb.setChecked(false);
					}

					// The boxes only display the type and cannot be changed by the user.
					cb.setClickable(false);
					cb.setEnabled(false);
					lin.addView(cb);
				}
			}
			layout.addView(lin);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.feedback_back_iv) {
			finish();
		}
	}

	private void requestData() {
		pd.show();

		// A fresh list is made for each request, so createView receives only this response's
		// types.
		typeList = new ArrayList<HashMap<String, String>>();
		String url = Constants.GET_PROPOSAL_TYPE_URL;
		// The type request carries a single pair with an empty key and an empty value.
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(httpHandler, url, key, value);
	}

	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			} else {
				pd.cancel();
			}
		};
	};

	private void getJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				jo.getString("info");
				// Only status 1 fills typeList. For any other status, createView still runs with
				// the empty list and adds no rows, and the read time is still reported.
				if (status == 1) {
					JSONArray ja = jo.getJSONArray("data");
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject typeJo = (JSONObject) ja.opt(i);
						map.put("id", typeJo.getString("id"));
						map.put("type_name", typeJo.getString("type_name"));
						typeList.add(map);
					}
				}

				createView(feedTypeLayout, typeList);

				pd.cancel();

				// The read-time request is sent only after non-empty content was parsed without a
				// JSON error.
				updateTime();
			} else {
				pd.cancel();
			}

		} catch (JSONException e) {
			pd.cancel();
			e.printStackTrace();
		}
	}

	private void updateTime() {
		String url = Constants.GET_PROPOSAL_READTIME_URL;
		String[] key = { "id" };
		String[] value = { id };
		NetUtils.getData(updateTimeHandler, url, key, value);
	}

	/**
	 * Shows a toast only when status is 1. Null or empty responses are ignored.
	 */
	private Handler updateTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getUpdateTimeJsonData(webContent);
			}
		};
	};

	private void getUpdateTimeJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				jo.getString("info");
				if (status == 1) {
					Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			pd.cancel();
			e.printStackTrace();
		}
	}
}
