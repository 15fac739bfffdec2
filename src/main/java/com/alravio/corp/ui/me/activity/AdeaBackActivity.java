/*
 * Collects free-text feedback from an editable field and submits it together with the stored user
 * id and the school and class ids from Constants. NetUtils.getData is given the mSendFeed handler,
 * and the server's reply is handled in that handler's handleMessage. The reply is parsed as JSON.
 * Only a status of 1 shows a success toast and closes the screen. Any other status leaves the user
 * on the form with the text still in place.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.MySharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AdeaBackActivity extends Activity implements OnClickListener{
	private Button idea_commit_btn;
	private ProgressDialog pd;
	private EditText contentET;

	/**
	 * Receives the reply for the request made in sendFeedBack. A null body from
	 * NetUtils.getWebContent is ignored, so no feedback is shown at all in that case.
	 */
	private Handler mSendFeed = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				sendFeedJsonData(webContent);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the no-title request has no
		// effect.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea_back);
		initView();
	}
	
	private void initView() {
		ImageView backIv = (ImageView) findViewById(R.id.idea_back_iv);
		backIv.setOnClickListener(this);
		
		idea_commit_btn = (Button) findViewById(R.id.idea_commit_btn);
		idea_commit_btn.setOnClickListener(this);
		
		contentET = (EditText) findViewById(R.id.idea_content_et);
	}
	
	//设置意见反馈-----------
	private void sendFeedBack() {
		String content = contentET.getText().toString();
		
		// getText().toString() does not return null, so the empty-string test is what really
		// blocks a submission. An empty box shows the prompt toast and sends nothing.
		if (content != null && !"".equals(content)) {
			String url = Constants.SEND_FEED_BACK;
			String classes_id = Constants.CLASS_ID;
			String school_id = Constants.SCHOOL_ID;
			
			UserLoadingInfoBean data = MySharedPreferences.getUserDataInfo(this);
    		String user_id = data.getUser_id();
			// The proposal type is fixed at "1" for every submission, and user_ip goes out as an
			// empty string. The key and value arrays are matched by position, so the order of both
			// must stay the same.
			String proposal_type_id = "1";
			String[] key = {"user_id","school_id","class_id","proposal_type_id","content","user_ip"};
			String[] value = {user_id,school_id,classes_id,proposal_type_id,content,""};
			
			NetUtils.getData(mSendFeed, url, key, value);
		}else {
			Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	//解析意见反馈信息
	private void sendFeedJsonData(String webContent) {
		try {
			// An empty body skips parsing. A body that is not JSON, or that lacks "status" or
			// "info", ends up in the catch block.
			if(!webContent.equals("")) {
				JSONObject jo = new JSONObject(webContent);
				int status = jo.getInt("status");
				String info = jo.getString("info");
				// Only status 1 counts as success. For any other status the info text is read but
				// never shown.
				if(status == 1) {
					System.out.print("提交意见反馈：：："+info);
					Toast.makeText(this, "反馈成功!", Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
		} catch (JSONException e) {
			if (pd != null) {
				pd.cancel();
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
		switch (v.getId()) {
		case R.id.idea_back_iv:
			finish();
			break;
		case R.id.idea_commit_btn:
			sendFeedBack();
			break;
		default:
			break;
		}
	}
	
}
