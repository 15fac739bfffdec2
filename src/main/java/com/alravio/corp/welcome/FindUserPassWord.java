/*
 * Password reset screen. One button asks the server to text a code to the entered phone. Submit
 * checks the form, then posts phone, code and the MD5 of the new password. Both Handlers are
 * created on the main thread, so replies are handled there. codeHandler shows the server's info
 * text. httpHandler closes the progress dialog, then finishes the screen on status 1 or shows the
 * server's message.
 */
package com.alravio.corp.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.Safety;

import org.json.JSONException;
import org.json.JSONObject;

/** 找回密码：凭短信验证码重设密码 */
public class FindUserPassWord extends Activity implements View.OnClickListener {

	private EditText et_phone;// 手机号
	private EditText et_code;// 验证码
	private EditText et_pass;// 新密码
	private EditText et_pass_again;// 确认新密码
	/**
	 * Shown for the reset request only and dismissed at the start of httpHandler, whatever the
	 * reply.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_user_pass);
		et_phone = (EditText) findViewById(R.id.et_find_pass_phone);
		et_code = (EditText) findViewById(R.id.et_find_pass_code);
		findViewById(R.id.btn_find_pass_code).setOnClickListener(this);
		et_pass = (EditText) findViewById(R.id.et_find_pass_new);
		et_pass_again = (EditText) findViewById(R.id.et_find_pass_again);
		Button btn_back = (Button) findViewById(R.id.btn_find_pass_back);
		btn_back.setOnClickListener(this);
		Button btn_submit = (Button) findViewById(R.id.btn_find_pass_submit);
		btn_submit.setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后....");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_find_pass_back:
			finish();
			break;
		case R.id.btn_find_pass_code:
			// Only an empty phone is refused before the code request is sent.
			if ("".equals(et_phone.getText().toString().trim())) {
				Toast.makeText(this, "请填写手机号", Toast.LENGTH_LONG).show();
			} else {
				NetUtils.getData(codeHandler, Constants.BASE_URL + "Userdata/send_code", new String[] { "phone" },
						new String[] { et_phone.getText().toString().trim() });
			}
			break;
		case R.id.btn_find_pass_submit:
			String phone = et_phone.getText().toString().trim();
			// The password is not trimmed, so spaces count toward its length and must match the
			// confirmation exactly.
			String pass = et_pass.getText().toString();
			// Checks run in this order and only the first failing one shows a toast. The length
			// rule refuses fewer than six characters, so six is accepted.
			if ("".equals(phone)) {
				Toast.makeText(this, "请填写手机号", Toast.LENGTH_LONG).show();
			} else if ("".equals(et_code.getText().toString().trim())) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			} else if ("".equals(pass)) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
			} else if (!pass.equals(et_pass_again.getText().toString())) {
				Toast.makeText(this, "两次密码输入不一致!", Toast.LENGTH_LONG).show();
			} else if (pass.length() < 6) {
				Toast.makeText(this, "亲、密码需要超过六位哦!", Toast.LENGTH_LONG).show();
			} else if (CheckNetWork.checkNetWorkStatus(this)) {
				pd.show();
				String[] key = { "phone", "code", "new_pass" };
				// Only the MD5 hex of the new password is sent.
				String[] value = { phone, et_code.getText().toString().trim(), Safety.getMD5(pass) };
				NetUtils.getData(httpHandler, Constants.BASE_URL + "Userdata/findpass", key, value);
			} else {
				Toast.makeText(this, "亲：网络不给力啊！！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * A null body shows the send-failed toast. Otherwise the reply's info text is shown, and
	 * unparsable JSON shows nothing.
	 */
	Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			try {
				Toast.makeText(FindUserPassWord.this, webContent == null ? "发送失败" : new JSONObject(webContent).getString("info"),
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes on every reply, failures included.
			pd.dismiss();
			String webContent = NetUtils.getWebContent(msg);
			if (webContent == null) {
				Toast.makeText(FindUserPassWord.this, "修改失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jo = new JSONObject(webContent);
				// Status 1 closes the screen; any other status shows the server's info. A missing
				// field or bad JSON falls through to the failure toast.
				if (jo.getInt("status") == 1) {
					Toast.makeText(FindUserPassWord.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(FindUserPassWord.this, jo.getString("info"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(FindUserPassWord.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
