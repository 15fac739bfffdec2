/*
 * Runs the login screen: it checks that both fields are filled, hashes the password with
 * Safety.getMD5 and hands the request to NetUtils, and the reply comes back through httpHandler to
 * getJsonData. On a status of 1 it clears five preference files and fills the static Constants
 * with role, school and class data. It checks the master, parent and teacher flags in that order,
 * so the last matching role overwrites the earlier ones. It then stores the user, team and
 * credential data and opens LeadActivity. A receiver that is registered in onCreate and
 * unregistered in onDestroy lets another component close this screen and end the process.
 */
package com.alravio.corp.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ParentBean;
import com.alravio.corp.bean.RegisterUser;
import com.alravio.corp.bean.TeacherInfoBean;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.Safety;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆界面
 */
public class UserLoadingActivity extends Activity implements View.OnClickListener {

    /**
     * Created and registered in onCreate; onDestroy unregisters it only when it is non-null.
     */
    private ClientBrocastRecevier quiteRecevier;
    /**
     * 注册按纽
     */
    private Button register_user_button;
    /**
     * 登陆按纽
     */
    private Button loading_button;
    /**
     * 忘记密码
     */
    private TextView user_forget_tv;

    // 登陆请求返回状态
    int status;
    // 提示信息
    String info;
    boolean isFirstRun;
    /**
     * Filled from the user name field on each login click and used only for the empty check there.
     */
    private String username;

    private EditText userNameEt;
    private EditText passwordEt;

    /**
     * Shown on a valid login click and dismissed on each failure path, at the end of getJsonData,
     * and before the incomplete-teacher dialog.
     */
    private ProgressDialog pd;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_loading);

        // 注册动态广播，用于结束当前界面
        quiteRecevier = new ClientBrocastRecevier();
        IntentFilter quitFilter = new IntentFilter("com.alravio.corp.clientservice");
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so it only gets
        // broadcasts from this app; older releases lack that overload and use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(quiteRecevier, quitFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(quiteRecevier, quitFilter);
        }

        initView();

        // Built after the layout is set and reused for every login attempt rather than recreated.
        pd = new ProgressDialog(this);
        pd.setMessage("正在登陆、 请稍后....");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        register_user_button = (Button) findViewById(R.id.register_user_button);
        loading_button = (Button) findViewById(R.id.loading_button);
        user_forget_tv = (TextView) findViewById(R.id.user_forget_tv);
        userNameEt = (EditText) findViewById(R.id.edit_loading);
        passwordEt = (EditText) findViewById(R.id.loading_password_edit);
        user_forget_tv.setOnClickListener(this);
        register_user_button.setOnClickListener(this);
        loading_button.setOnClickListener(this);
    }

    // 处理登录请求的返回结果
    Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 获取网页的内容
            String webContent = NetUtils.getWebContent(msg);
            if (webContent != null) {
                System.out.println("webContent：：" + webContent);
                // 处理返回的消息
                getJsonData(webContent);
            } else {
                // No content means no parse will run, so the progress dialog has to be closed
                // here.
                pd.dismiss();
                Toast.makeText(UserLoadingActivity.this, "登录失败",
                        Toast.LENGTH_SHORT).show();
            }
        }

        ;
    };

    /**
     * 调用登录网络请求接口
     */
    private void requestData() {
        // 登陆接口
        String url = Constants.USER_LOADING_URL;
        System.out.println("url::" + url);
        // 保存登陆传的数据
        String[] key = {"username", "password"};
        String password = null;

        // Only the MD5 digest of the typed password is sent, while the plain text is kept later in
        // Constants.PSD and in the saved RegisterUser.
        password = Safety.getMD5(passwordEt.getText().toString());
        String[] value = {userNameEt.getText().toString(), password};

        // Does not return the reply here; the result is delivered to httpHandler, which calls
        // getJsonData.
        NetUtils.getData(httpHandler, url, key, value);

    }

    /**
     * 解析
     *
     * @param webContent
     */
    private void getJsonData(String webContent) {
        try {
            JSONObject jo = new JSONObject(webContent);
            // A missing status or info key throws JSONException and lands in the catch block; info
            // is kept in a field because the toasts at the end of the method show it.
            status = jo.getInt("status");
            info = jo.getString("info");
            // Any status other than 1 skips all saving and only reaches the final dismiss and
            // toast of info.
            if (status == 1) {
                // Stored data from an earlier account is wiped before this login's data is saved.
                initSharedPreference();
                Constants.IS_LOGIN = true;
                Constants.PSD = passwordEt.getText().toString();
                String data = jo.getString("data");
                JSONObject dataJo = new JSONObject(data);
                JSONObject userInfoJson = dataJo.getJSONObject("user_info");

                // Only work, school_name and school_logo are read behind has checks and stay null
                // when absent; every other user_info key is read with getString and throws if it
                // is missing.
                String work = null;
                String schoolName = null;
                String schoolLogo = null;
                // 工作
                if (userInfoJson.has("work"))
                    work = userInfoJson.getString("work");
                // 老师
                String teacher = userInfoJson.getString("teacher");
                // 家长
                String parent = userInfoJson.getString("parent");
                // 园长
                String master = userInfoJson.getString("master");
                // 机构
                String student = userInfoJson.getString("student");
                // 是否加入联盟
                String is_ok = userInfoJson.getString("is_ok");
                String school_id = userInfoJson.getString("school_id");
                if (userInfoJson.has("school_name"))
                    schoolName = userInfoJson.getString("school_name");
                if (userInfoJson.has("school_logo"))
                    schoolLogo = userInfoJson.getString("school_logo");

                UserLoadingInfoBean ulib = new UserLoadingInfoBean();
                ulib.setUser_id(userInfoJson.getString("user_id"));
                // 真实姓名
                String name = userInfoJson.getString("real_name");
                ulib.setReal_name(name);
                ulib.setIntegral(userInfoJson.getString("integral"));
                ulib.setSex(userInfoJson.getString("sex"));
                ulib.setRegion_id(userInfoJson.getString("region_id"));
                ulib.setRegion_name(userInfoJson.getString("region_name"));
                ulib.setEmail(userInfoJson.getString("email"));
                ulib.setPhone(userInfoJson.getString("phone"));
                ulib.setUser_head(userInfoJson.getString("user_head"));
                ulib.setSign_desc(userInfoJson.getString("sign_desc"));
                ulib.setSchool_id(school_id);
                ulib.setTeacher(teacher);
                ulib.setWork(work);
                ulib.setParent(parent);
                ulib.setMaster(master);
                ulib.setStudent(student);
                ulib.setIs_ok(is_ok);

                // These are the defaults that stay in effect when no role block below overrides
                // them.
                Constants.SCHOOL_ID = school_id;
                Constants.SCHOOL_NAME = schoolName;
                Constants.SCHOOL_LOGO = schoolLogo;

                //如果有园长权限，则切换到园长角色
                if (master.equals("1")) {
                    //获取园长所在学校
                    schoolName = userInfoJson.getString("school_name");
                    // For a master, school_name and school_logo are read without has checks, so a
                    // master reply that lacks either one throws and ends in the catch block.
                    schoolLogo = userInfoJson.getString("school_logo");

                    Constants.SCHOOL_ID = school_id;
                    Constants.ANOTHER_SCHOOL_ID = school_id;
                    Constants.ROLE = Constants.IS_MASTER;
                    Constants.SCHOOL_NAME = schoolName;
                    Constants.SCHOOL_LOGO = schoolLogo;
                    Constants.ANOTHER_SCHOOL_NAME = schoolName;
                    Constants.ANOTHER_SCHOOL_LOGO = schoolLogo;
                }
                // When the parent flag is set, the parent array is saved to preferences and then
                // read back, and the first entry sets the role, school and class; this overwrites
                // the master values when both flags are 1.
                if (parent.equals("1")) {
                    // 解析并保存家长的JSONArray
                    JSONArray parent_array = dataJo.getJSONArray("parent");

                    System.out.println("保存家长信息");

                    MySharedPreferences.savaParentJson(this, parent_array
                            .toString());

                    ArrayList<ParentBean> pbList = MySharedPreferences
                            .getParentInfo(this);

                    // An empty or null list leaves the role and school values set by the earlier
                    // steps.
                    if (pbList != null && pbList.size() > 0) {
                        ParentBean pb = pbList.get(0);

                        Constants.ROLE = Constants.IS_PARENT;
                        Constants.SCHOOL_ID = pb.getSchool_id();
                        Constants.ANOTHER_SCHOOL_ID = pb.getSchool_id();
                        Constants.SCHOOL_NAME = pb.getSchool_name();
                        Constants.CLASS_ID = pb.getClass_id();
                        Constants.SCHOOL_LOGO = pb.getShoolLogo();
                        Constants.ANOTHER_SCHOOL_NAME = pb.getSchool_name();
                        Constants.ANOTHER_SCHOOL_LOGO = pb.getShoolLogo();
                        Constants.YEAR_NAME = pb.getYear_name();
                        Constants.CLASS_NAME = pb.getClass_name();

                        //真实姓名为空时，用家长信息里的姓名和关系代替
                        if ("".equals(name) || name == null || "null".equals(name)) {
                            name = pb.getReal_name() + pb.getRelation();
                            ulib.setReal_name(name);
                        }
                    }
                }

                // The teacher block runs last, so a teacher entry replaces any parent or master
                // values already in Constants.
                if (teacher.equals("1")) {
                    // 解析并保存老师的JSONArray
                    JSONArray teacher_array = dataJo.getJSONArray("teacher");

                    System.out.println("保存老师信息");

                    MySharedPreferences.savaTeacherData(this, teacher_array
                            .toString());

                    // 获取老师信息
                    ArrayList<TeacherInfoBean> tibList = MySharedPreferences
                            .getTeacherInfo(this);

                    if (tibList != null && tibList.size() > 0) {
                        TeacherInfoBean tib = tibList.get(0);

                        Constants.ROLE = Constants.IS_TEACHER;
                        Constants.SCHOOL_ID = tib.getSchool_id();
                        Constants.ANOTHER_SCHOOL_ID = tib.getSchool_id();
                        Constants.SCHOOL_NAME = tib.getSchool_name();
                        Constants.CLASS_ID = tib.getClass_id();
                        Constants.SCHOOL_LOGO = tib.getSchoolLogo();
                        Constants.ANOTHER_SCHOOL_NAME = tib.getSchool_name();
                        Constants.ANOTHER_SCHOOL_LOGO = tib.getSchoolLogo();
                        Constants.YEAR_NAME = tib.getYear_name();
                        Constants.CLASS_NAME = tib.getClass_name();
                    } else {
                        // The return skips all the saves below, the move to LeadActivity and the
                        // final dismiss; the dialog closes this screen instead.
                        pd.dismiss();
                        showDialog(this);
                        return;
                    }
                }

                // 保存登陆返回参数
                MySharedPreferences.saveUserDataInfo(this, ulib);

                // The user id is saved under its own key as well as inside the full user bean.
                MySharedPreferences.saveData(this, "user_id", ulib.getUser_id());

                // 解析并保存team_ids的JSONArray
                JSONArray teamJa = dataJo.getJSONArray("team_array");
                // A reply without team_array throws here, after the user data has already been
                // saved.
                MySharedPreferences
                        .savaTeamIds(this, teamJa.toString());

                // Saves the typed phone number and the plain password with is_check set to "1".
                RegisterUser ru = new RegisterUser();
                ru.setUser_phoneNum(userNameEt.getText().toString());
                ru.setUser_password(passwordEt.getText().toString());
                ru.setIs_check("1");
                MySharedPreferences.saveUserPassword(this, ru);

                // 跳转到引导界面
                Intent intent_loading = new Intent();
                // LeadActivity always gets isManager set to true, whatever role was picked above.
                intent_loading.setClass(this, LeadActivity.class);
                intent_loading.putExtra("isManager", true);
                startActivity(intent_loading);
                // After finish and this toast, the method goes on past the try block, so the
                // dismiss and the toast of info below also run.
                finish();
                Toast.makeText(UserLoadingActivity.this, info,
                        Toast.LENGTH_LONG).show();

            }

        } catch (JSONException e) {
            // After this toast the method still runs the dismiss and toast below, so info is shown
            // twice when parsing fails.
            System.out.println("保存登录信息异常");
            Toast.makeText(UserLoadingActivity.this, info,
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // Runs on every path except the incomplete-teacher return.
        pd.dismiss();
        Toast.makeText(UserLoadingActivity.this, info, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.register_user_button:
                // 注册按纽

                intent = new Intent();
                intent.setClass(this, RegisrerUI.class);
                startActivity(intent);
                break;
            case R.id.loading_button:
                // 登陆按纽
                username = userNameEt.getText().toString();
                // Only an empty string is rejected; a name made only of spaces passes and is sent
                // as typed.
                if ("".equals(username)) {
                    Toast.makeText(UserLoadingActivity.this, "用户名不能为空!",
                            Toast.LENGTH_LONG).show();
                } else if (passwordEt.getText().toString().equals("")) {
                    Toast.makeText(UserLoadingActivity.this, "密码不能为空!",
                            Toast.LENGTH_LONG).show();
                } else {
                    //弹出缓冲框
                    pd.show();
                    //判断网络状态
                    if (CheckNetWork.checkNetWorkStatus(this)) {
                        // The progress dialog is already showing, so the offline branch must
                        // dismiss it.
                        requestData();
                    } else {
                        pd.dismiss();
                        Toast.makeText(UserLoadingActivity.this, "亲：网络不给力啊！！",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.user_forget_tv:
                // 忘记密码
                Intent find_inten = new Intent(this, FindUserPassWord.class);
                // The forgot-password text opens FindUserPassWord without passing any data.
                startActivity(find_inten);
                break;
            default:
                break;

        }
    }

    /**
     * Inner class, so it can finish the enclosing activity directly.
     */
    public class ClientBrocastRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the client_service extra reads as 0, and the screen closes only
            // when the value matches Constants.STOP_SERVICE.
            int isFinish = intent.getIntExtra("client_service", 0);
            if (isFinish == Constants.STOP_SERVICE) {
                UserLoadingActivity.this.finish();
                // System.exit ends the whole app process, not only this screen.
                System.exit(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws for a receiver that was never registered, so the null check
        // covers an onCreate that failed before registration.
        if (quiteRecevier != null) {
            unregisterReceiver(quiteRecevier);
        }
        super.onDestroy();
    }

    /**
     * Clears five preference files in turn with a synchronous commit each, so later saves in
     * getJsonData start from empty files; the local variable hides the field of the same name.
     */
    private void initSharedPreference() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        editor = getSharedPreferences("teacher_data_info", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        editor = getSharedPreferences("parent_data_info", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        editor = getSharedPreferences("master_data_info", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        editor = getSharedPreferences("team_array", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button, and both buttons close the
     * dialog and finish this activity.
     */
    private void showDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("您的教师资料不完整，请完善资料后在登录");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }
}
