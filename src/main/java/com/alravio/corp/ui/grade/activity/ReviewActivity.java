/*
 * Shows one class dynamic with its comment thread and lets the user post replies. onCreate reads
 * the dynamic from the intent, and only when it is present does initView build a list header from
 * it (avatar, name, time, text with emoji spans, image strip) and call requestData. requestData
 * and onRefresh fetch the comment page through NetUtils; httpHandler hands the response to
 * getJsonData, which refills rbList and notifies the adapter. The send button calls reviewNews,
 * which replies either to the dynamic or to currentRb; tapping a comment or the avatar picks the
 * target. On success getReviewJsonData clears the input and reloads the list.
 */
package com.alravio.corp.ui.grade.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.util.FaceConversionUtil;
import com.alravio.corp.ui.grade.adapter.ReviewAdapter;
import com.alravio.corp.ui.grade.bean.GradeDynamicBean;
import com.alravio.corp.ui.grade.bean.ReviewBean;
import com.alravio.corp.ui.school.fragment.RTPullListView;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, RTPullListView.OnRefreshListener {

	/**
	 * Dynamic passed in the "grade_dynamic_bean" extra. Methods that build requests or texts read
	 * it without a null check, so they rely on initView having run.
	 */
	private GradeDynamicBean gdb;
	private Resources res;
	/**页数*/
	private int paperNum = 1;
	/**
	 * Comment being replied to; null means the reply targets the dynamic itself. Item clicks set
	 * it; an avatar tap clears it, and so does sending a quoted reply.
	 */
	private ReviewBean currentRb;
	/**
	 * Flat list shared with the adapter: each top-level comment is followed by its child replies,
	 * in response order.
	 */
	private ArrayList<ReviewBean> rbList;
	private RTPullListView mListView;
	private ReviewAdapter adapter;
	private EditText reviewContentEt;
	private String userId;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gdb = (GradeDynamicBean) getIntent().getSerializableExtra("grade_dynamic_bean");
		// Must come before setContentView, because the platform rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		setContentView(R.layout.activity_review);
		userId = MySharedPreferences.getUserDataInfo(ReviewActivity.this).getUser_id();
		// Without the dynamic nothing is built or requested, so the views and the dialog stay
		// unset.
		if(gdb != null){
			initView();
		}
	}

	private void initView() {
		
		pd = new ProgressDialog(ReviewActivity.this);
		pd.setMessage("Loading ......");
		
		ImageView backIv = (ImageView) findViewById(R.id.review_back_iv);
		backIv.setOnClickListener(this);
		
		TextView titleTv = (TextView) findViewById(R.id.review_title_tv);
		titleTv.setText(Constants.SCHOOL_NAME);
		
		Button btn = (Button) findViewById(R.id.review_btn);
		btn.setOnClickListener(this);
		
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_review, null);
		
		RemoteImageView headerIv = (RemoteImageView) headerView.findViewById(R.id.review_head_iv);
		if(gdb != null){
			headerIv.setRoundCornerImageUrl(gdb.getHeadURL());
		}
		headerIv.setOnClickListener(this);
		
		TextView nameTv = (TextView) headerView.findViewById(R.id.review_name_tv);
		nameTv.setText(gdb.getName());
		
		TextView timeTv = (TextView) headerView.findViewById(R.id.review_time_tv);
		timeTv.setText(gdb.getTime());
		
		TextView contentTv = (TextView) headerView.findViewById(R.id.review_content_tv);
		contentTv.setText("");
		String content = gdb.getContent();
		// Splits the text on [..] tokens. For "hi[x]yo" it appends "hi", takes "[x]" and keeps
		// "yo". If FaceConversionUtil maps "[x]" to a drawable name, an image span is appended;
		// otherwise the literal "[x]" is. A "[" with no later "]" ends the loop, and the rest is
		// appended as plain text.
		while (true) {
			int start = content.indexOf("[");
			if (start == -1) {
				break;
			}
			int end = content.indexOf("]", start);
			if (end == -1) {
				break;
			}
			contentTv.append(content.substring(0, start));
			String str = content.substring(start, end + 1);
			content = content.substring(end + 1);
			String emojiStr = FaceConversionUtil.getDrawable(str);
			if (emojiStr != null && !"".equals(emojiStr)) {
				// Resolves the drawable name to a resource id in this package; the span is sized
				// by the chat_face_size dimension.
				int resID = getResources().getIdentifier(emojiStr, "drawable", getPackageName());
				int size = getResources().getDimensionPixelOffset(R.dimen.chat_face_size);
				SpannableString spannableString = FaceConversionUtil.getInstace().addFace(this, resID, emojiStr, size);
				contentTv.append(spannableString);
			} else {
				contentTv.append(str);
			}
		}
		contentTv.append(content);
		
		HorizontalScrollView view = (HorizontalScrollView) headerView.findViewById(R.id.review_hsv);
		
		LinearLayout picLayout = (LinearLayout) headerView.findViewById(R.id.review_image_ll);
		picLayout.setOnClickListener(this);
		
		reviewContentEt = (EditText) findViewById(R.id.review_content);
		// Pre-fills the input with a reply prefix naming the poster; reviewNews sends whatever the
		// box holds, prefix included.
		reviewContentEt.setText("回复" + gdb.getName() + ":");
		
		mListView = (RTPullListView) findViewById(R.id.review_list);
		
		mListView.addHeaderView(headerView);
		mListView.setOnItemClickListener(this);
		mListView.setonRefreshListener(this);
		rbList = new ArrayList<ReviewBean>();
		adapter = new ReviewAdapter(this, rbList);
		mListView.setAdapter(adapter);
		
		if(gdb != null){
			addImageToView(picLayout, gdb.getPicList());
		}
		// Runs after the adapter is attached, so the first response has a list to fill.
		requestData();
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if(v_id == R.id.review_back_iv){
			finish();
		}else if(v_id == R.id.review_image_ll){
			Intent intent = new Intent(ReviewActivity.this, GradeGalleryActivity.class);
			intent.putExtra("images_url", gdb.getPicList());
			startActivity(intent);
			
		}else if(v_id == R.id.review_head_iv){
			// 回复此条目
			setCurrentRb(null);
			reviewContentEt.setText("回复" + gdb.getName() + ":");
		}else if(v_id == R.id.review_btn){
			// 发送回复
			reviewNews();
		}
	}

	/**
	 * 处理图片列表
	 * @param horizontalOuterLayout
	 * @param imagesUrl
	 */
	@SuppressWarnings("deprecation")
	private void addImageToView(LinearLayout horizontalOuterLayout, ArrayList<String> imagesUrl) {
		// Clears existing thumbnails first so a repeated call does not add duplicates.
		if (horizontalOuterLayout.getChildCount() >= 0) {
			horizontalOuterLayout.removeAllViews();
		}
		
		for (int i = 0; i < imagesUrl.size(); i++) {
			RemoteImageView imageView = new RemoteImageView(ReviewActivity.this, null);
			imageView.setBackgroundResource(R.drawable.grade_image_bg);
			imageView.setImageUrl(imagesUrl.get(i));
			// Size is 96x96 in raw pixels, with a 10 px margin on top, right and bottom and none
			// on the left.
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(96, 96);
			params.setMargins(0, 10, 10, 10);
			imageView.setLayoutParams(params);
			imageView.setPadding(2, 2, 2, 2);
			horizontalOuterLayout.addView(imageView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows without a bean are ignored. Otherwise the clicked comment becomes the reply target
		// and its sender is named in the input.
		ReviewBean rb = (ReviewBean) parent.getItemAtPosition(position);
		if (rb == null) {
			return;
		}
		setCurrentRb(rb);
		reviewContentEt.setText("回复" + rb.getSend_user_name() + ":");
	}

	private void requestData(){
		pd.show();
		// The page number goes in the path, e.g. /p/1, and num asks for 15 items for this
		// dynamic's mess_id.
		String url = Constants.GET_REVIEWS_URL + "/p/" + paperNum;
		String[] key = {"num", "mess_id"};
		String[] value = {"15", gdb.getMess_id()}; 
		NetUtils.getData(httpHandler, url, key, value);
	}
	
	private Handler httpHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Null content means there is nothing to parse, so only the dialog is dismissed;
			// getJsonData dismisses it itself. Either way the pull-to-refresh indicator is reset.
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getJsonData(webContent);
			}else{
				pd.cancel();
			}
			mListView.onRefreshComplete();
		};
	};
	
	/**
	 * 解析JSON格式的评论数据
	 * @param webContent
	 */
	private void getJsonData(String webContent) {
		try {
			if(!webContent.equals("")){
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				if (status == 1) {
					// Cleared only on status 1, so a non-1 status leaves the previous comments on
					// screen. A JSONException after this point leaves whatever was added so far.
					rbList.clear();
					// 取出数据部分
					JSONArray data = jo.getJSONArray("data");
					// 解析数据部分
					for (int i = 0; i < data.length(); i++) {
						ReviewBean rb = new ReviewBean();
						JSONObject jo1 = (JSONObject) data.opt(i);
						rb.setReview_id(jo1.getString("review_id"));
						rb.setMess_id(jo1.getString("mess_id"));
						rb.setSend_time(jo1.getString("send_time"));
						rb.setParent_id(jo1.getString("parent_id"));
						rb.setContent(jo1.getString("content"));
						rb.setSend_user_id(jo1.getString("send_user_id"));
						rb.setSend_user_name(jo1.getString("send_user_name"));
						rb.setSend_user_head(jo1.getString("send_user_head"));
						rb.setReply_user_id(jo1.getString("reply_user_id"));
						rb.setReply_user_name(jo1.getString("reply_user_name"));
						rb.setReply_user_head(jo1.getString("reply_user_head"));
						
						rbList.add(rb);
						
						// Child replies under "chird" are added straight after their parent,
						// flattening the two levels into one list.
						JSONArray ja1 = jo1.getJSONArray("chird");
						for (int j = 0; j < ja1.length(); j++) {
							ReviewBean rb1 = new ReviewBean();
							JSONObject jo2 = (JSONObject) ja1.opt(j);
							rb1.setReview_id(jo2.getString("review_id"));
							rb1.setMess_id(jo2.getString("mess_id"));
							rb1.setParent_id(jo2.getString("parent_id"));
							rb1.setContent(jo2.getString("content"));
							rb1.setSend_user_id(jo2.getString("send_user_id"));
							rb1.setSend_user_name(jo2.getString("send_user_name"));
							rb1.setSend_user_head(jo2.getString("send_user_head"));
							rb1.setReply_user_id(jo2.getString("reply_user_id"));
							rb1.setReply_user_name(jo2.getString("reply_user_name"));
							rb1.setReply_user_head(jo2.getString("reply_user_head"));
							rb1.setSend_time(jo2.getString("send_time"));
							rbList.add(rb1);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after success, a non-1 status, empty content or a parse error alike, so the list
		// is redrawn and the dialog dismissed in each case.
		adapter.notifyDataSetChanged();
		pd.cancel();
	}
	
	private void reviewNews(){
		pd.show();
		String url = Constants.SEND_REVIEW_URL;
		String[] key = {"user_id", "mess_id", "content", "review_id"};
		// If currentRb is set, this is a quoted reply and its own mess_id and review_id are sent.
		// Otherwise the reply goes to the dynamic with an empty review_id.
		ReviewBean rb = getCurrentRb();
		if(rb != null){
			// 引用的回复，传参数回复ID
			String[] value = {userId, rb.getMess_id(), reviewContentEt.getText().toString(), rb.getReview_id()}; 
			NetUtils.getData(reviewHandler, url, key, value);
			// Cleared right after dispatch, before the response arrives, so the next send defaults
			// to the dynamic.
			setCurrentRb(null);
		}else{
			// 回复的源评论
			String[] value = {userId, gdb.getMess_id(), reviewContentEt.getText().toString(), ""}; 
			NetUtils.getData(reviewHandler, url, key, value);
		}
	}

	private Handler reviewHandler = new Handler(){
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				getReviewJsonData(webContent);
			}else{
				pd.cancel();
			}
		};
	};
	
	private void getReviewJsonData(String webContent){
		try {
			if(!webContent.equals("")){
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				if(status == 1){
					// The result is unused, but a missing data key throws into the catch, which
					// dismisses the dialog without reloading.
					jo.getString("data");
					// 重新请求数据
					reviewContentEt.setText("");
					pd.cancel();
					// The dialog is cancelled first because requestData shows it again for the
					// reload.
					requestData();
				}else{
					// A non-1 status shows the server's info text and keeps the typed reply in the
					// box.
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
					pd.cancel();
				}
			}else{
				pd.cancel();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			pd.cancel();
		}
	}
	
	public ReviewBean getCurrentRb() {
		return currentRb;
	}

	public void setCurrentRb(ReviewBean currentRb) {
		this.currentRb = currentRb;
	}

	@Override
	public void onRefresh() {
		// Same request as requestData but without showing the dialog; httpHandler ends the refresh
		// indicator when the response arrives.
		String url = Constants.GET_REVIEWS_URL + "/p/" + paperNum;
		String[] key = {"num", "mess_id"};
		String[] value = {"15", gdb.getMess_id()}; 
		NetUtils.getData(httpHandler, url, key, value);
	}
}
