/*
 * Lets the user change the login password. The screen reads the stored user record for the phone
 * number. On save it checks that both fields are non-empty, then sends the phone with MD5 hashes
 * of the old and new passwords to the Userdata/updatepass endpoint. When the reply's status is 1,
 * the hashed new password is written to preferences and a success toast is shown.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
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
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.Safety;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataPass extends Activity implements View.OnClickListener {
    private EditText et_old_pass;
    private EditText et_new_pass;

    /**
     * Plain-text field contents captured on save. getJsonData hashes new_pass again when storing
     * it, so this field must keep the unhashed value.
     */
    private String old_pass;
    private String new_pass;

    private UserLoadingInfoBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_pass);
        initView();
        initData();
    }

    /**
     * 初始化view
     */
    private void initView() {

        ImageView iv_back = (ImageView) findViewById(R.id.iv_update_pass_back);
        iv_back.setOnClickListener(this);

        et_old_pass = (EditText) findViewById(R.id.et_update_pass_old_pass);
        et_new_pass = (EditText) findViewById(R.id.et_update_pass_new_pass);

        Button btnSave = (Button) findViewById(R.id.btn_update_pass_save);
        btnSave.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Supplies the phone number for updatePass. It is read once at startup.
        userInfo = MySharedPreferences.getUserDataInfo(this);
    }

    /**
     * 修改密码
     */
    private void updatePass() {

        // modelName=Userdata =>action=updatepass
        String Url = Constants.BASE_URL + "Userdata/updatepass";
        // The local variable shadows the field, so only the request gets the hash and the field
        // stays plain text.
        String new_pass = Safety.getMD5(this.new_pass);

        String param_name[] = {"phone", "old_pass", "new_pass"};
        String param_value[] = {userInfo.getPhone(), Safety.getMD5(old_pass), new_pass};

        NetUtils.getData(httpHandler, Url, param_name, param_value);
    }

    Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            String json = NetUtils.getWebContent(msg);
            // Null or empty responses are ignored silently, with no message to the user.
            if (json != null && !"".equals(json)) {
                getJsonData(json);
            }

        }
    };

    /**
     * json数据解析
     */
    private void getJsonData(String json) {

        try {
            JSONObject jo = new JSONObject(json);
            // 判断数据是否返回成功
            int status = jo.getInt("status");
            jo.getString("info");
            // Only status 1 has an effect: any other status shows nothing and leaves the stored
            // password unchanged.
            if (status == 1) {
                MySharedPreferences.setConfig(this, MySharedPreferences.USER_DATA_PASSWORD, "user_password", Safety.getMD5(new_pass));
                Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_update_pass_back:
                finish();
                break;
            case R.id.btn_update_pass_save:// 保存
                old_pass = et_old_pass.getText().toString();
                new_pass = et_new_pass.getText().toString();

                // The only validation is non-emptiness of each field; any non-empty text is hashed
                // and sent.
                if ("".equals(old_pass)) {
                    Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
                } else if ("".equals(new_pass)) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else {
                    updatePass();
                }
                break;
        }
    }
}
