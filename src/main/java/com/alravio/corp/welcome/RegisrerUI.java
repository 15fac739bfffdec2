/*
 * Registration form. It reads account, password, confirmation, class verification code, child name
 * and relationship, checks them in a fixed order, and posts them to the register URL. httpHandler
 * receives the reply. On status 1, the returned data value is saved as user_id in shared
 * preferences and UserLoadingActivity replaces this screen; otherwise the server's message is
 * shown.
 */
package com.alravio.corp.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.MySharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisrerUI extends Activity implements View.OnClickListener {

	private EditText et_name;// 用户名
	private EditText et_pass;// 密码
	private EditText et_pass_again;// 确认密码
	private EditText et_code;// 班级校验码
	private EditText et_child_name;// 孩子姓名
	private EditText et_guanxi;// 亲属关系
	private ProgressDialog pd;
	private String name;// 用户名
	private String pass;// 密码
	private String pass_again;// 确认密码
	private String code;// 班级校验码
	private String child_name;// 孩子姓名
	private String guanxi;// 亲属关系
	int status;
	String info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initView();
		initData();
	}

	private void initView() {
		// 返回键
		ImageView iv_back = (ImageView) findViewById(R.id.iv_register_back);
		iv_back.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_register_name);
		et_pass = (EditText) findViewById(R.id.et_register_pass);
		et_pass_again = (EditText) findViewById(R.id.et_register_pass_again);
		et_code = (EditText) findViewById(R.id.et_register_code);
		et_child_name = (EditText) findViewById(R.id.et_register_child_name);
		et_guanxi = (EditText) findViewById(R.id.et_register_guanxi);
		// 提交按钮
		Button btn_submit = (Button) findViewById(R.id.btn_register_submit);
		btn_submit.setOnClickListener(this);
	}

	private void initData() {
		pd = new ProgressDialog(RegisrerUI.this);
		pd.setMessage("请稍后....");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_register_back:
			RegisrerUI.this.finish();
			break;
		case R.id.btn_register_submit:
			// 获取输入框中的数据
			name = et_name.getText().toString();
			pass = et_pass.getText().toString();
			pass_again = et_pass_again.getText().toString();
			code = et_code.getText().toString();
			child_name = et_child_name.getText().toString();
			guanxi = et_guanxi.getText().toString();
			// The checks stop at the first failure: empty account, empty password, empty
			// confirmation, mismatch, empty code, empty child name, empty relationship, then
			// length. A length under 6 is rejected, so "abc12" fails while "abc123" is sent.
			if ("".equals(name)) {
				Toast.makeText(RegisrerUI.this, "账号不能为空!",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(pass)) {
				Toast.makeText(RegisrerUI.this, "密码不能为空!",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(pass_again)) {
				Toast.makeText(RegisrerUI.this, "重复密码不能为空!",
						Toast.LENGTH_LONG).show();
			} else if (!pass.equals(pass_again)) {
				Toast.makeText(RegisrerUI.this, "两次密码输入不一致!",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(code)) {
				Toast.makeText(RegisrerUI.this, "班级校验码不能为空!",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(child_name)) {
				Toast.makeText(RegisrerUI.this, "孩子姓名不能为空!",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(guanxi)) {
				Toast.makeText(RegisrerUI.this, "亲属关系不能为空!",
						Toast.LENGTH_LONG).show();
			} else if (pass.length()<6){
				Toast.makeText(RegisrerUI.this, "亲、密码需要超过六位哦!",
						Toast.LENGTH_LONG).show();
			}
			else {
				// The dialog is shown before the network check, so the offline branch dismisses
				// it. Otherwise the handler path closes it.
				pd.show();
				if (CheckNetWork.checkNetWorkStatus(RegisrerUI.this)) {
					requestData();
				} else {
					pd.dismiss();
					Toast.makeText(RegisrerUI.this, "亲：网络不给力啊！！",
							Toast.LENGTH_LONG).show();
				}
			}

			break;

		default:
			break;
		}
	}

	/** 网络请求根据信息注册 **/
	private void requestData() {

		String url = Constants.REGISTER_USER_URL;
		// 参数
		String[] key = new String[] { "username", "password", "code",
				"children", "relation" };
		String[] value = new String[] { name, pass, code, child_name, guanxi };
		NetUtils.getData(httpHandler, url, key, value);
	}

	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);

			// With no content there is nothing to parse, so the dialog is closed here and a
			// failure toast is shown.
			if (webContent == null) {
				pd.dismiss();
				Toast.makeText(RegisrerUI.this, "注册失败", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			getJsonData(webContent);

		}
	};

	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);

			status = jo.getInt("status");
			info = jo.getString("info");

			if (status == 1) {
				Toast.makeText(RegisrerUI.this, "注册成功", Toast.LENGTH_SHORT)
						.show();
				// The reply's data field is stored under the key user_id for later screens to
				// read.
				String data = jo.getString("data");
				MySharedPreferences.saveData(RegisrerUI.this, "user_id", data);
				Intent intent = new Intent(this, UserLoadingActivity.class);
				startActivity(intent);
				// Finishing removes registration from the back stack, so Back from the loading
				// screen does not return here.
				this.finish();
			} else {
				Toast.makeText(RegisrerUI.this, info, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after success, a non-1 status or a JSONException, so the dialog always closes
		// once a reply with content arrives.
		pd.dismiss();
	}

}
