/*
 * Shows three pull-to-refresh lists on one screen (published questionnaires, questionnaire
 * templates and parent feedback) and switches between them with three radio buttons that show one
 * list and hide the others. Each list is loaded on its first selection: an adapter is bound over a
 * bean list, a request goes out through NetUtils, and a per-list Handler parses the JSON into that
 * list and notifies the adapter. After each response, sendMsg posts to mHandler with the list in
 * what and the load state in arg1, and mHandler tells the matching PullDownView that loading,
 * refreshing or paging has finished. Page numbers and state codes are fields shared by the pull
 * listeners, the request builders and the parsers.
 */
package com.alravio.corp.ui.manager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ManagerAllBean;
import com.alravio.corp.bean.ManagerBean;
import com.alravio.corp.bean.ManagerSuggestBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.grade.view.PullDownView;
import com.alravio.corp.ui.manager.adapter.ManagerAdapter;
import com.alravio.corp.ui.manager.adapter.ManagerAllAdapter;
import com.alravio.corp.ui.manager.adapter.ManagerSuggestAdapter;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private RadioButton pubRb, quesRb, feedRb;

	private PullDownView manager_listview, manager_listview_all,
			manager_listview_feedback;
	private ListView mListView, mListViewAll, mListViewFeedback;

	ManagerAdapter mAdapter;
	ManagerAllAdapter mAllAdapter;
	ManagerSuggestAdapter msAdapter;

	/**
	 * Codes carried in arg1 that say which kind of load finished; mHandler maps them to
	 * notifyDidLoad, notifyDidRefresh and notifyDidMore.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	/**
	 * Codes carried in what that select the list. They reuse the numbers 0 to 2, but in a
	 * different message field from the codes above.
	 */
	private static final int WHAT_TEST_PAPER = 0;
	private static final int WHAT_ALL_TEST_PAPER = 1;
	private static final int WHAT_FEEDBACK = 2;

	/**
	 * Each list's state is set before its request and read by sendMsg after the response. These
	 * fields are static, so all instances of this activity in the process share them. The starting
	 * value of -1 matches no code, so sendMsg posts nothing until a state is set.
	 */
	private static int MB_STATE = -1;
	private static int MAB_STATE = -1;
	private static int MSB_STATE = -1;

	private ArrayList<ManagerBean> newsBeans = new ArrayList<ManagerBean>();
	private ArrayList<ManagerAllBean> allnewsBeans = new ArrayList<ManagerAllBean>();
	private ArrayList<ManagerSuggestBean> msbList = new ArrayList<ManagerSuggestBean>();

	/**
	 * Page numbers starting at 1. A refresh resets a page to 1, and onMore increments it before
	 * the request is sent.
	 */
	private int mb_num = 1;
	private int mab_num = 1;
	private int msb_num = 1;

	/**
	 * Make sure each list is initialized only on the first selection of its button; later
	 * selections only toggle visibility.
	 */
	private boolean mbIsInit = false;
	private boolean mabIsInit = false;
	private boolean msbIsInit = false;

	private String schoolId = "";
	/**
	 * Replaced in initView by the user id read from stored user data.
	 */
	private String user_id = "1";
	private String number = "20"; // 每页显示数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sent on every resume, naming this screen and passing Constants.GONE to any receiver
		// registered for the nav_tab action.
		Intent intent = new Intent("com.alravio.corp.nav_tab");
		intent.putExtra("witch_view", Constants.RECEVIER_MANAGER);
		intent.putExtra("gone_or_visible", Constants.GONE);
		sendBroadcast(intent);
	}

	private void initView() {
		schoolId = Constants.SCHOOL_ID;
		user_id = MySharedPreferences.getUserDataInfo(this).getUser_id();
		RemoteImageView titleIv = (RemoteImageView) findViewById(R.id.manager_riv);
		titleIv.setImageUrl(Constants.SCHOOL_LOGO);
		TextView titleTv = (TextView) findViewById(R.id.manager_title_tv);
		titleTv.setText(Constants.SCHOOL_NAME);

		pubRb = (RadioButton) findViewById(R.id.manager_publish_rb);
		quesRb = (RadioButton) findViewById(R.id.manager_question_rb);
		feedRb = (RadioButton) findViewById(R.id.manager_feedback_rb);

		manager_listview = (PullDownView) findViewById(R.id.manager_listview);
		manager_listview_all = (PullDownView) findViewById(R.id.manager_listview_all);
		manager_listview_feedback = (PullDownView) findViewById(R.id.manager_listview_feedback);

		ImageView managerMenuIv = (ImageView) findViewById(R.id.manager_turn_iv);
		managerMenuIv.setOnClickListener(this);

		manager_listview
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {

					@Override
					public void onRefresh() {
						// A refresh empties the shared list and resets the page to 1.
						// initData_Question then binds a new adapter and fetches page 1.
						newsBeans.clear();
						MB_STATE = WHAT_DID_REFRESH;
						mb_num = 1;
						initData_Question();
					}

					@Override
					public void onMore() {
						// The parser appends the next page to newsBeans, so earlier pages stay in
						// the list.
						MB_STATE = WHAT_DID_MORE;
						mb_num++;
						getTestPaper();
					}

				});

		manager_listview_all
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {

					@Override
					public void onRefresh() {
						// The template list has no paging, so a refresh reloads the whole set.
						allnewsBeans.clear();
						MAB_STATE = WHAT_DID_REFRESH;
						initData_AllQuestion();
					}

					@Override
					public void onMore() {
						// No request is made here; the completion message is posted at once, so
						// the pull view leaves its loading state.
						MAB_STATE = WHAT_DID_MORE;
						sendMsg(MAB_STATE, WHAT_ALL_TEST_PAPER);
					}

				});

		manager_listview_feedback
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {

					@Override
					public void onRefresh() {
						msbList.clear();
						MSB_STATE = WHAT_DID_REFRESH;
						msb_num = 1;
						initData_Suggest();
					}

					@Override
					public void onMore() {
						MSB_STATE = WHAT_DID_MORE;
						msb_num++;
						getFeedBack();
					}

				});

		mListView = manager_listview.getListView();
		mListViewAll = manager_listview_all.getListView();
		mListViewFeedback = manager_listview_feedback.getListView();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManagerBean mb = (ManagerBean) parent
						.getItemAtPosition(position);

				Intent intent = new Intent(ManagerActivity.this,
						PublishedQuesActivity.class);
				intent.putExtra("question_id", mb.getId());
				startActivity(intent);
			}

		});

		mListViewAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManagerAllBean mab = (ManagerAllBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(ManagerActivity.this,
						QuestionActivity4Web.class);
				// Builds a path-style URL. For example, id 7, school 3 and user 12 give
				// QUESTIONNAIRE_ADD_URL + "/question_id/7/school_id/3/user_id/12".
				String htmlUrl = Constants.QUESTIONNAIRE_ADD_URL + "/question_id/"
						+ mab.getId()
						+ "/school_id/"
						+ schoolId
						+ "/user_id/"
						+ user_id;
				intent.putExtra("activity_4_web_url", htmlUrl);
				intent.putExtra("screen_orientation_portrait", true);
				startActivity(intent);
			}

		});

		mListViewFeedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManagerSuggestBean msb = (ManagerSuggestBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(ManagerActivity.this,
						FeedbackActivity.class);
				// The whole bean is passed under "feedback_bean", the key FeedbackActivity reads
				// it from.
				intent.putExtra("feedback_bean", msb);
				startActivity(intent);
			}

		});

		pubRb.setOnCheckedChangeListener(this);
		quesRb.setOnCheckedChangeListener(this);
		feedRb.setOnCheckedChangeListener(this);
		// Checking this button fires onCheckedChanged for it, which shows the published list and
		// starts its first load.
		pubRb.setChecked(true);// 别放在setOnCheckedChangeListener之前

	}

	/**
	 * Each initData_ method binds a new adapter over the shared bean list and then requests data.
	 * The parser later appends to that list and notifies this adapter.
	 */
	private void initData_Question() {
		mAdapter = new ManagerAdapter(this, newsBeans);
		mListView.setAdapter(mAdapter);
		getTestPaper();
	}

	private void initData_AllQuestion() {
		mAllAdapter = new ManagerAllAdapter(this, allnewsBeans);
		mListViewAll.setAdapter(mAllAdapter);
		getTemplate();
	}

	private void initData_Suggest() {
		msAdapter = new ManagerSuggestAdapter(this, msbList);
		mListViewFeedback.setAdapter(msAdapter);
		getFeedBack();

	}

	// 实现接口的方法
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.manager_publish_rb:
			if (isChecked) {
				goneView();
				manager_listview.setVisibility(View.VISIBLE);

				if (!mbIsInit) {
					MB_STATE = WHAT_DID_LOAD_DATA;
					mbIsInit = true;
					initData_Question();
					// This runs right after the request is sent, before any response arrives.
					mAdapter.notifyDataSetChanged();
				}
			}

			break;
		case R.id.manager_question_rb:
			if (isChecked) {
				goneView();
				manager_listview_all.setVisibility(View.VISIBLE);

				if (!mabIsInit) {
					MAB_STATE = WHAT_DID_LOAD_DATA;
					mabIsInit = true;
					initData_AllQuestion();
					mAllAdapter.notifyDataSetChanged();
				}
			}

			break;

		case R.id.manager_feedback_rb:
			if (isChecked) {
				goneView();
				manager_listview_feedback.setVisibility(View.VISIBLE);

				if (!msbIsInit) {
					MSB_STATE = WHAT_DID_LOAD_DATA;
					msbIsInit = true;
					initData_Suggest();
					msAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	/**
	 * Hides whichever lists are visible; the caller then shows the selected one.
	 */
	private void goneView() {
		if (manager_listview_feedback.getVisibility() == View.VISIBLE) {
			manager_listview_feedback.setVisibility(View.GONE);
		}
		if (manager_listview_all.getVisibility() == View.VISIBLE) {
			manager_listview_all.setVisibility(View.GONE);
		}
		if (manager_listview.getVisibility() == View.VISIBLE) {
			manager_listview.setVisibility(View.GONE);

		}
	}

	private void getTestPaper() {
		String url = Constants.GET_QUESTIONNAIRE_URL;
		String[] key = { "user_id", "school_id", "p", "number" };
		// Sends the current page and the page size held in number.
		String[] value = { user_id, schoolId, mb_num + "", number };
		NetUtils.getData(testPaperHandler, url, key, value);
	}

	private Handler testPaperHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				testPaperJsonData(webContent);
			} else {
				// With no content, the completion is still posted so the pull view stops its
				// loading state.
				sendMsg(MB_STATE, WHAT_TEST_PAPER);
			}
		};
	};

	private void testPaperJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				jo.getString("info");
				if (status == 1) {
					// Each getInt throws JSONException when its key is missing or not numeric, so
					// a response without these paging fields adds no items.
					JSONObject data = jo.getJSONObject("data");
					data.getInt("nowPage");
					data.getInt("totalPages");
					data.getInt("number");
					JSONArray ja = data.getJSONArray("list");
					for (int i = 0; i < ja.length(); i++) {
						ManagerBean mb = new ManagerBean();
						JSONObject questionJo = (JSONObject) ja.opt(i);
						mb.setId(questionJo.getString("id"));
						mb.setSend_question_name(questionJo.getString("title"));
						// The count gets a suffix; for example, a count of 5 is shown as "5题".
						mb.setSend_num_question(questionJo.getInt("count")
								+ "题");
						mb.setDynamic(questionJo.getInt("dynamic"));
						newsBeans.add(mb);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			sendMsg(MB_STATE, WHAT_TEST_PAPER);
			e.printStackTrace();
		}

		// Runs after both parsed and non-1 status responses, so the pull view is told the load
		// ended.
		sendMsg(MB_STATE, WHAT_TEST_PAPER);
	}

	/**
	 * Copies the state into arg1 and sends the message. Any other state, such as the starting -1,
	 * sends nothing.
	 */
	private void sendMsg(int state, int what) {
		Message msg = mHandler.obtainMessage(what);
		if (state == WHAT_DID_REFRESH) {
			msg.arg1 = WHAT_DID_REFRESH;
			msg.sendToTarget();
		} else if (state == WHAT_DID_MORE) {
			msg.arg1 = WHAT_DID_MORE;
			msg.sendToTarget();
		} else if (state == WHAT_DID_LOAD_DATA) {
			msg.arg1 = WHAT_DID_LOAD_DATA;
			msg.sendToTarget();
		}
	}

	/**
	 * In each branch, the refresh case falls into the more case, so a finished refresh is reported
	 * to the view as both refresh-done and more-done.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == WHAT_TEST_PAPER) {
				switch (msg.arg1) {

				case WHAT_DID_REFRESH:
					manager_listview.notifyDidRefresh();
					// falls through
				case WHAT_DID_MORE:
					manager_listview.notifyDidMore();
					break;
				case WHAT_DID_LOAD_DATA:
					manager_listview.notifyDidLoad();
					break;
				}
			} else if (msg.what == WHAT_ALL_TEST_PAPER) {
				switch (msg.arg1) {

				case WHAT_DID_REFRESH:
					manager_listview_all.notifyDidRefresh();
					// falls through
				case WHAT_DID_MORE:
					manager_listview_all.notifyDidMore();
					break;
				case WHAT_DID_LOAD_DATA:
					manager_listview_all.notifyDidLoad();
					break;
				}
			} else if (msg.what == WHAT_FEEDBACK) {
				switch (msg.arg1) {

				case WHAT_DID_REFRESH:
					manager_listview_feedback.notifyDidRefresh();
					// falls through
				case WHAT_DID_MORE:
					manager_listview_feedback.notifyDidMore();
					break;
				case WHAT_DID_LOAD_DATA:
					manager_listview_feedback.notifyDidLoad();
					break;
				}
			}
		};
	};

	private void getTemplate() {
		String url = Constants.QUESTIONNAIRE_TEMPLATE_URL;
		// The template request carries a single pair with an empty key and an empty value, and no
		// page.
		String[] key = { "" };
		String[] value = { "" };
		NetUtils.getData(templateHandler, url, key, value);
	}

	private Handler templateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				templateJsonData(webContent);
			} else {
				sendMsg(MAB_STATE, WHAT_ALL_TEST_PAPER);
			}
		};
	};

	private void templateJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				jo.getString("info");
				if (status == 1) {
					JSONArray data = jo.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						ManagerAllBean mab = new ManagerAllBean();

						JSONObject itemJo = (JSONObject) data.opt(i);
						mab.setId(itemJo.getString("id"));
						mab.setAll_question_name(itemJo.getString("title"));
						// The count is kept as a string here, while the published list formats an
						// int with a suffix.
						mab.setAll_question_question_num(itemJo
								.getString("count"));
						allnewsBeans.add(mab);
					}
					mAllAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			sendMsg(MAB_STATE, WHAT_ALL_TEST_PAPER);
			e.printStackTrace();
		}

		sendMsg(MAB_STATE, WHAT_ALL_TEST_PAPER);
	}

	private void getFeedBack() {
		// The page goes into the path; for example, page 2 gives GET_PROPOSAL_LIST_URL + "/p/2".
		// The page size sent is "15", not the number field.
		String url = Constants.GET_PROPOSAL_LIST_URL + "/p/" + msb_num;
		String[] key = { "school_id", "number" };
		String[] value = { Constants.SCHOOL_ID, "15" };
		NetUtils.getData(feedbackHandler, url, key, value);
	}

	private Handler feedbackHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				feedbackJsonData(webContent);
			} else {
				sendMsg(MSB_STATE, WHAT_FEEDBACK);
			}
		};
	};

	private void feedbackJsonData(String webContent) {
		try {
			if (!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				jo.getString("info");
				if (status == 1) {
					JSONObject dataJo = jo.getJSONObject("data");
					dataJo.getInt("nowPage");
					dataJo.getInt("totalPages");
					dataJo.getInt("number");
					JSONArray ja = dataJo.getJSONArray("list");
					for (int i = 0; i < ja.length(); i++) {
						ManagerSuggestBean msb = new ManagerSuggestBean();
						JSONObject itemJo = (JSONObject) ja.opt(i);
						msb.setId(itemJo.getString("id"));
						// These reads keep no value, but a missing key throws JSONException and
						// ends the loop. Items added before that point stay in msbList.
						itemJo.getString("user_id");
						itemJo.getString("school_id");
						itemJo.getString("class_id");
						itemJo.getString("proposal_type_id");
						msb.setManage_school_suggest_title(itemJo
								.getString("content"));
						itemJo.getString("read_time");
						msb.setManage_time(itemJo.getString("create_time"));
						itemJo.getString("user_ip");
						itemJo.getString("status");
						msb.setManage_suggest_type(itemJo
								.getString("type_name"));
						// Builds the sender label from three fields. For example, year A, class B
						// and name C give "A届B家长C".
						msb.setManage_from_nameString(itemJo.getString("year")
								+ "届" + itemJo.getString("class_name") + "家长"
								+ itemJo.getString("real_name"));
						msbList.add(msb);
					}
					msAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			sendMsg(MSB_STATE, WHAT_FEEDBACK);
			e.printStackTrace();
		}

		sendMsg(MSB_STATE, WHAT_FEEDBACK);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.manager_turn_iv) {
			// The chosen item is only shown in a toast; nothing else changes.
			final String[] items = { "一年二班", "二年二班", "三年二班" };
			AlertDialog dialog = new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(ManagerActivity.this, items[which],
									Toast.LENGTH_SHORT).show();
						}
					}).create();
			dialog.show();
		}
	}
}
