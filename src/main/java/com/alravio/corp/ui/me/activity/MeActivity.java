/*
 * Shows the stored user's profile, three notification toggles kept in the "config" preferences, a
 * cache size with a clear action, and, for non-managers, a grade switcher that rewrites the shared
 * Constants fields. Tapping the version label sends the installed version code to the server, and
 * a non-empty download URL in the reply opens an update prompt. Accepting swaps mDialog for a
 * progress dialog and runs downLoadAPK on a worker thread, which reports to mHandler on the main
 * thread. mHandler starts installation only for an archive with this app's package name and the
 * installed copy's signatures.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.GradeBean;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.util.FileUtils;
import com.alravio.corp.ui.utils.UI_Utils;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.welcome.UserLoadingActivity;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the one click listener for every clickable view in the layout and for the two
 * update-dialog buttons, so onClick dispatches on the view id.
 */
public class MeActivity extends Activity implements OnClickListener {
    private TextView tv_title;
    private TextView tv_push_setting;
    private TextView tv_push_setting_voice;
    private TextView tv_push_setting_vibrator;
    private TextView tv_clear_size;
    private TextView tv_version_value;
    private RelativeLayout me_school_layout;
    private TextView me_user_name_tv;
    private TextView me_user_sign_tv;
    private Button app_set_exit;
    private Dialog mDialog;
    private AlertDialog changeDialog;
    private Resources res;
    private BitmapUtils bitmapUtils;
    /**
     * Base directory for the cached head image read by getImageHead. It is a fixed path, while the
     * cache-size path in initView comes from Environment.
     */
    private String image_file_path = "/sdcard";
    private ImageView headIv;
    private String user_id;
    private String[] items = new String[]{};
    private String downloadUrl;
    /**
     * items and greadList are parallel lists from one GradeBean. Position i of items is a row
     * label, and position i of greadList holds the school and class fields of the same grade, so
     * the adapter and the listener index both by the same position.
     */
    ArrayList<Map<String, String>> greadList = new ArrayList<Map<String, String>>();

    private ProgressBar pbProgress;
    private TextView tvProgress;
    /**
     * Message codes for mHandler. LoadProgressID carries total bytes in arg1 and bytes written in
     * arg2, and LoadFinishID carries "success" or "failed" in obj.
     */
    private final int LoadProgressID = 4;
    private final int LoadFinishID = 5;
    /**
     * Set by downLoadAPK on the worker thread and read by mHandler when the finish message
     * arrives. It is assigned only in the 200 branch, before any message is sent.
     */
    private File tempFile;
    /**
     * True when the stored user has master or work equal to "1". initView reads it to hide the
     * class switch icon and the timetable row, so it must be computed before initView runs.
     */
    private boolean is_manage = false;
    private UserLoadingInfoBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_me);
        // The grade list is read only here, so the switch dialog built later from items and
        // greadList uses this snapshot.
        GradeBean bean = MySharedPreferences.initGredeList(this);
        items = bean.getItems();
        greadList = bean.getGreadList();
        bitmapUtils = new BitmapUtils(MeActivity.this);
        res = getResources();
        userInfo = MySharedPreferences.getUserDataInfo(MeActivity.this);

        String is_master = userInfo.getMaster();
        String word  = userInfo.getWork();
        // Either flag equal to "1" makes the user a manager. A null or any other value leaves
        // is_manage false.
        if (is_master != null && "1".equals(is_master)) {
            is_manage = true;
        }

        if (word != null && "1".equals(word)) {
            is_manage = true;
        }

        // Order matters here. initView needs is_manage and assigns headIv, and getImageHead needs
        // both headIv and user_id, so user_id is loaded between the two calls.
        initView();
        user_id = MySharedPreferences.getUserDataInfo(MeActivity.this).getUser_id();
        getImageHead();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume because picking a grade in the switch dialog rewrites
        // Constants.SCHOOL_NAME.
        tv_title.setText(Constants.SCHOOL_NAME);
        if (!Constants.IS_LOGIN) {
            UI_Utils.showLoginDialog(this);
        }

        /**
         * 加载姓名与签名
         */
        UserLoadingInfoBean ulib = MySharedPreferences.getUserDataInfo(this);
        // The stored profile is reread on each resume, so a name, signature or head image edited
        // on another screen shows up here.
        String real_name = ulib.getReal_name();
        // Empty, null and the literal text "null" all count as absent. The name then keeps its
        // previous text, while the signature below is cleared instead.
        if (!"".equals(real_name) && real_name != null && !"null".equals(real_name)) {
            me_user_name_tv.setText(real_name);
        }
        String user_sign = ulib.getSign_desc();
        if (!"".equals(user_sign) && user_sign != null && !"null".equals(user_sign)) {
            me_user_sign_tv.setText(user_sign);
        } else {
            me_user_sign_tv.setText("");
        }

        /**
         * 加载头像
         */
        String user_head = ulib.getUser_head();

        bitmapUtils.display(headIv, user_head);
        // Broadcasts the nav tab action with this screen's id, Constants.RECEVIER_ME, and
        // Constants.GONE under "gone_or_visible" each time the screen resumes.
        Intent intent = new Intent("com.alravio.corp.nav_tab");
        intent.putExtra("witch_view", Constants.RECEVIER_ME);
        intent.putExtra("gone_or_visible", Constants.GONE);
        sendBroadcast(intent);

    }

    /**
     * Looks up every view and attaches this listener. It then fills the views from stored state:
     * profile text and head image, the notification toggles (selected means on), the cache size
     * and the installed version name.
     */
    private void initView() {
        ImageView iv_class_change = (ImageView) findViewById(R.id.school_login_iv);
        iv_class_change.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_activity_me_title);

        RemoteImageView titleRiv = (RemoteImageView) this.findViewById(R.id.me_icon_iv);
        titleRiv.setImageUrl(Constants.SCHOOL_LOGO);

        app_set_exit = (Button) findViewById(R.id.app_set_exit);
        app_set_exit.setOnClickListener(this);

        me_school_layout = (RelativeLayout) findViewById(R.id.me_school_layout);
        me_school_layout.setOnClickListener(this);

        RelativeLayout me_dataset_layout = (RelativeLayout) findViewById(R.id.me_dataset_layout);
        me_dataset_layout.setOnClickListener(this);
        tv_push_setting = (TextView) findViewById(R.id.tv_push_setting);
        tv_push_setting.setOnClickListener(this);
        tv_push_setting_voice = (TextView) findViewById(R.id.tv_push_setting_voice);
        tv_push_setting_voice.setOnClickListener(this);
        tv_push_setting_vibrator = (TextView) findViewById(R.id.tv_push_setting_vibrator);
        tv_push_setting_vibrator.setOnClickListener(this);
        RelativeLayout me_clear_layout = (RelativeLayout) findViewById(R.id.me_clear_layout);
        me_clear_layout.setOnClickListener(this);
        tv_clear_size = (TextView) findViewById(R.id.tv_clear_size);
        RelativeLayout me_update_pass_layout = (RelativeLayout) findViewById(R.id.me_update_pass_layout);
        me_update_pass_layout.setOnClickListener(this);
        RelativeLayout me_feekback_layout = (RelativeLayout) findViewById(R.id.me_feekback_layout);
        me_feekback_layout.setOnClickListener(this);
        TextView me_version_name_tv = (TextView) findViewById(R.id.me_version_name_tv);
        me_version_name_tv.setOnClickListener(this);
        tv_version_value = (TextView) findViewById(R.id.tv_version_value);
        me_user_name_tv = (TextView) findViewById(R.id.me_user_name_tv);
        me_user_sign_tv = (TextView) findViewById(R.id.me_user_sign_tv);


        // Managers get neither the class switch icon nor the timetable row.
        if (is_manage) {
            iv_class_change.setVisibility(View.GONE);
            me_school_layout.setVisibility(View.GONE);
        } else {
            iv_class_change.setVisibility(View.VISIBLE);
            me_school_layout.setVisibility(View.VISIBLE);
        }

        /**
         * 加载姓名与签名
         */
        UserLoadingInfoBean ulib = MySharedPreferences.getUserDataInfo(this);
        ulib.getMaster();
        String user_name = ulib.getReal_name();
        if (!"".equals(user_name) && user_name != null && !"null".equals(user_name)) {
            me_user_name_tv.setText(user_name);
        }
        String user_sign = ulib.getSign_desc();
        if (!"".equals(user_sign) && user_sign != null && !"null".equals(user_sign)) {
            me_user_sign_tv.setText(user_sign);
        } else {
            me_user_sign_tv.setText("");
        }
        headIv = (ImageView) findViewById(R.id.me_user_photo_iv);

        /**
         * 加载头像
         */
        String user_head = ulib.getUser_head();
        bitmapUtils.display(headIv, user_head);


        /**
         * 加载消息推送设置
         */
        boolean push = MySharedPreferences.getConfig(this, "config", "push", true);

        tv_push_setting.setSelected(push);

        boolean isVoice = MySharedPreferences.getConfig(this, "config", "isVoice", true);
        tv_push_setting_voice.setSelected(isVoice);

        boolean isVibrator = MySharedPreferences.getConfig(this, "config", "isVibrator", true);
        tv_push_setting_vibrator.setSelected(isVibrator);

        /**
         * 计算缓存大小
         */
        String path = Environment.getExternalStorageDirectory()
                + "/alravio.corp/";
        File cache_file = new File(path);
        double file_size = FileUtils.getDirSize(cache_file);

        BigDecimal cache_size = new BigDecimal(file_size);
        // The directory size is rounded half-up to one decimal for display, so 3.14159 shows as
        // "3.1M" and 2.25 as "2.3M".
        double shown_size = cache_size.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_clear_size.setText(shown_size + "M");

        /**
         * 获取版本号
         */
        String versionName = "";
        // If the package lookup fails, the label is set to the empty string.
        try {
            versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }
        tv_version_value.setText(versionName);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.school_login_iv:
                showChangeDialog();
                break;
            case R.id.me_school_layout:
                intentActivity(MeActivity.this, ClassTimeTable.class);
                break;
            case R.id.me_dataset_layout:
                Intent dataSetIntent = new Intent();
                dataSetIntent.setClass(MeActivity.this, DataSetting.class);
                startActivity(dataSetIntent);

                break;
            case R.id.tv_push_setting:
                // Each of the three toggles reads its stored flag (default true), inverts it,
                // mirrors it to the view's selected state and saves it back, so the view and the
                // "config" preference stay in step.
                boolean push = MySharedPreferences.getConfig(this, "config", "push", true);
                if (push) {
                    push = false;
                } else {
                    push = true;
                }
                if (push) {
                    tv_push_setting.setSelected(push);
                } else {
                    tv_push_setting.setSelected(push);
                }
                MySharedPreferences.setConfig(this, "config", "push", push);
                break;
            case R.id.tv_push_setting_voice:
                boolean isVoice = MySharedPreferences.getConfig(this, "config", "isVoice", true);
                if (isVoice) {
                    isVoice = false;
                } else {
                    isVoice = true;
                }
                if (isVoice) {
                    tv_push_setting_voice.setSelected(isVoice);
                } else {
                    tv_push_setting_voice.setSelected(isVoice);
                }
                MySharedPreferences.setConfig(this, "config", "isVoice", isVoice);


                break;
            case R.id.tv_push_setting_vibrator:

                boolean isVibrator = MySharedPreferences.getConfig(this, "config", "isVibrator", true);
                if (isVibrator) {
                    isVibrator = false;
                } else {
                    isVibrator = true;
                }
                if (isVibrator) {
                    tv_push_setting_vibrator.setSelected(isVibrator);
                } else {
                    tv_push_setting_vibrator.setSelected(isVibrator);
                }
                MySharedPreferences.setConfig(this, "config", "isVibrator", isVibrator);
                break;
            case R.id.me_clear_layout:
                FileUtils.deleteCacheFile();
                // The label is reset to "0.0M" directly instead of measuring the directory again.
                tv_clear_size.setText("0.0M");
                Toast.makeText(this, "已成功清除缓存", Toast.LENGTH_SHORT).show();
                break;
            case R.id.me_update_pass_layout:
                intentActivity(MeActivity.this, UpdataPass.class);
                break;
            case R.id.me_version_name_tv:
                checkVersion();
                break;
            case R.id.me_feekback_layout:
                intentActivity(MeActivity.this, AdeaBackActivity.class);
                break;
            case R.id.app_set_exit:
                // Exit clears the whole "user_data_pass" preference file, finishes this screen and
                // opens UserLoadingActivity.
                SharedPreferences sharedPreferences = getSharedPreferences("user_data_pass", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();
                finish();
                Intent intent = new Intent(MeActivity.this, UserLoadingActivity.class);
                startActivity(intent);
                break;
            // These two ids belong to the dialog built by showUpdateVersionDialog, which registers
            // this activity as their listener. OK dismisses the prompt, and showDownLoadingDialog
            // then replaces mDialog with the progress dialog. The download runs on a new thread so
            // network I/O stays off the main thread.
            case R.id.tv_update_version_dialog_ok:
                mDialog.dismiss();
                showDownLoadingDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downLoadAPK();
                    }
                }).start();
                break;
            case R.id.tv_update_version_dialog_cancel:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            default:
                break;

        }

    }

    /**
     * Starts the given activity class with an explicit intent, using context as the intent's
     * package context.
     */
    private void intentActivity(Context context, Class activity) {
        Intent i = new Intent();
        i.setClass(context, activity);
        startActivity(i);
    }

    private void getImageHead() {
        // Reads the file at /sdcard/alravio.corp/<user_id>.jpg. When it is absent, the head image
        // keeps whatever bitmapUtils shows.
        File file = new File(image_file_path + "/alravio.corp/" + user_id + ".jpg");
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(image_file_path + "/alravio.corp/" + user_id + ".jpg");
            headIv.setImageBitmap(bm);
        }

    }

    /**
     * The dialog and its list are built on the first tap only and reused afterwards, so the rows
     * keep the grade data loaded in onCreate.
     */
    private void showChangeDialog() {
        if (changeDialog == null) {
            changeDialog = new AlertDialog.Builder(this).create();
            View view = getDialogListView();
            changeDialog.setView(view);
            changeDialog.show();
        } else {
            changeDialog.show();
        }
    }

    private ListView getDialogListView() {
        ListView view = (ListView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_listview, null);

        DialogAdapter adapter = new DialogAdapter();
        view.setAdapter(adapter);
        view.setOnItemClickListener(new DialogListViewListener());
        return view;
    }

    /**
     * Each row inflates a fresh view and ignores convertView. A row gets the highlight background
     * when its class_id equals Constants.CLASS_ID, which marks the grade currently in use.
     */
    private class DialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_list_item, null);
            TextView tv = (TextView) view.findViewById(R.id.item_tv);
            tv.setText(items[position]);
            String classid = greadList.get(position).get("class_id");
            if (classid.equals(Constants.CLASS_ID)) {
                tv.setBackgroundResource(R.drawable.change_dialog_select_bg);
            }
            return view;
        }

    }

    /**
     * Copies the tapped grade's six fields into the static Constants, which any later reader of
     * Constants then sees, and updates the title at once.
     */
    private class DialogListViewListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            changeDialog.dismiss();
            String school_id = greadList.get(position).get("school_id");
            String school_name = greadList.get(position).get("school_name");
            String school_logo = greadList.get(position).get("school_logo");
            String classid = greadList.get(position).get("class_id");
            String year_name = greadList.get(position).get("year_name");
            String class_name = greadList.get(position).get("class_name");
            Constants.SCHOOL_NAME = school_name;
            Constants.SCHOOL_ID = school_id;
            Constants.SCHOOL_LOGO = school_logo;
            Constants.CLASS_ID = classid;
            Constants.YEAR_NAME = year_name;
            Constants.CLASS_NAME = class_name;
            tv_title.setText(Constants.SCHOOL_NAME);
        }
    }

    // 检测版本更新
    // 将当前版本号发送给服务器，返回的下载地址不为空时弹出更新对话框
    Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            // NetUtils.getWebContent extracts the reply text from the message. A null or empty
            // reply is ignored, so the user sees nothing in that case.
            String webContent = NetUtils.getWebContent(msg);
            if (webContent != null && !"".equals(webContent)) {
                getJsonData(webContent);
            }
        }
    };

    private void checkVersion() {
        // If the version code cannot be read, 0 is sent as "v".
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }
        String url = Constants.BASE_URL + "Userdata/version_check";
        String[] key = new String[]{"v"};
        String[] value = new String[]{String.valueOf(versionCode)};

        NetUtils.getData(httpHandler, url, key, value);
    }

    /**
     * 解析服务器返回的json数据
     */
    private void getJsonData(String webContent) {
        // Acts only on status 1. getString turns a JSON null into the text "null", which is why
        // isNull is checked as well. A non-empty URL opens the update prompt, and anything else
        // shows a toast saying the app is current. A missing "status", "info" or "data" key throws
        // JSONException, which is printed, and the reply is dropped.
        try {
            JSONObject jo = new JSONObject(webContent);
            int status = jo.getInt("status");
            jo.getString("info");
            if (status == 1) {
                downloadUrl = jo.getString("data");
                if (!jo.isNull("data") && !"".equals(downloadUrl) && downloadUrl != null) {
                    showUpdateVersionDialog();
                } else {
                    Toast.makeText(MeActivity.this, "当前为最新版本",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable prompt whose OK and cancel views route back to onClick.
     */
    private void showUpdateVersionDialog() {
        mDialog = new Dialog(this, R.style.custom_dialog_style);
        View view = View.inflate(this, R.layout.update_version_dialog, null);
        View okView = view.findViewById(R.id.tv_update_version_dialog_ok);
        okView.setOnClickListener(this);
        View cancelView = view.findViewById(R.id.tv_update_version_dialog_cancel);
        cancelView.setOnClickListener(this);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);
        mDialog.show();

        int width = getWindowManager().getDefaultDisplay().getWidth();
        LayoutParams attributes = mDialog.getWindow().getAttributes();
        // The window width is the display width minus twice a truncated tenth. For example, 1080
        // gives 1080 - 108*2 = 864, and 1085 gives 1085 - 216 = 869.
        attributes.width = width - (width / 10) * 2;
        mDialog.getWindow().setAttributes(attributes);

    }

    /**
     * Uses the same sizing as the prompt. pbProgress and tvProgress are kept so the download can
     * update them. The dialog cannot be cancelled, so it closes only when mHandler receives
     * LoadFinishID.
     */
    private void showDownLoadingDialog() {
        mDialog = new Dialog(this, R.style.custom_dialog_style);
        View view = View.inflate(this, R.layout.down_load_apk_dialog, null);
        pbProgress = (ProgressBar) view.findViewById(R.id.pb_down_load_apk_dialog);
        tvProgress = (TextView) view.findViewById(R.id.tv_down_load_apk_dialog);

        mDialog.setContentView(view);
        mDialog.setCancelable(false);
        mDialog.show();

        int width = getWindowManager().getDefaultDisplay().getWidth();
        LayoutParams attributes = mDialog.getWindow().getAttributes();
        attributes.width = width - (width / 10) * 2;
        mDialog.getWindow().setAttributes(attributes);
    }

    /**
     * Runs on the worker thread started from onClick. It ends by sending a LoadFinishID message:
     * "success" after the whole body is written, and "failed" on a non-200 status or on any
     * exception.
     */
    private void downLoadAPK() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read timeouts of 10 and 30 seconds. Either one expiring throws, which
            // lands in the catch and reports "failed".
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.connect();

            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                // Overwrites temp.apk in the app's cache directory on each download.
                tempFile = getTempFile("temp.apk");
                fos = new FileOutputStream(tempFile);

                // 获取文件大小
                int totalLength = conn.getHeaderFieldInt("Content-Length", -1);
                // The refresh step is one twenty-fifth of the size, so progress is sent about 25
                // times. For 1,000,000 bytes the step is 40,000.
                int resfreshCount = totalLength / 25;

                pbProgress.setMax(totalLength);// 设置ProgressBar组件的最大值.
                pbProgress.setProgress(0);// 设置ProgressBar组件的当前值.
                // 每次更新进度用的Message对象
                Message msg = mHandler.obtainMessage();
                msg.what = LoadProgressID;
                msg.arg1 = totalLength;
                msg.arg2 = 0;
                // This first message reports 0 of the total, so the progress text appears before
                // any data arrives.
                mHandler.sendMessage(msg);

                int currentProgress = 0;
                int preProgress = 0;
                // 开始下载
                byte[] buffer = new byte[1024 * 10];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {

                    fos.write(buffer, 0, len);
                    currentProgress += len;
                    // A refresh is sent on the first chunk (preProgress is still 0), whenever the
                    // count exceeds the last reported value by more than the step, and on the
                    // chunk that reaches totalLength. With a 40,000 step and full 10,240-byte
                    // reads, reports come at 10,240 and then at 51,200, the first count above
                    // 50,240.
                    if (preProgress != 0
                            && currentProgress <= (preProgress + resfreshCount)
                            && currentProgress != totalLength) {
                        // 计算超过刷新界限才发刷新进度的通知
                        continue;
                    } else {
                        preProgress = currentProgress;
                        pbProgress.setProgress(currentProgress);// 更新进度
                        msg = mHandler.obtainMessage();
                        msg.what = LoadProgressID;
                        msg.arg1 = totalLength;
                        msg.arg2 = currentProgress;
                        mHandler.sendMessage(msg);

                    }
                }
                // 下载完成
                msg = mHandler.obtainMessage();
                msg.what = LoadFinishID;
                msg.obj = "success";
                mHandler.sendMessage(msg);
            } else {
                // 状态码不为200，下载失败
                // 发送下载完成的通知，失败
                Message msg = mHandler.obtainMessage();
                msg.what = LoadFinishID;
                msg.obj = "failed";
                mHandler.sendMessage(msg);
            }

        } catch (Exception e) {
            // 发送下载完成的通知，失败
            Message msg = mHandler.obtainMessage();
            msg.what = LoadFinishID;
            msg.obj = "failed";
            mHandler.sendMessage(msg);
            e.printStackTrace();
        } finally {
            // The connection and output file are closed first. The input stream is closed in the
            // inner finally, so it is still closed if those calls throw.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    // 刷新下载进度和下载结果的处理
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LoadProgressID:
                    int total = msg.arg1;
                    int progress = msg.arg2;
                    // Formats arg2 over arg1 with transformProgress, for example "1.5MB/3.0MB".
                    tvProgress.setText(new StringBuilder(
                            String.valueOf(transformProgress(progress))).append(
                            "/").append(transformProgress(total)).toString());
                    break;
                case LoadFinishID:
                    // Dismisses whatever mDialog holds at that moment, which is the progress
                    // dialog after an accepted prompt.
                    mDialog.dismiss();
                    String state = (String) msg.obj;
                    // Installation proceeds only when the download succeeded and
                    // isSignedLikeThisApp accepts tempFile. Otherwise a failure toast is shown.
                    if ("success".equals(state) && isSignedLikeThisApp(tempFile)) {
                        try {
                            // Runs chmod 644 so other users can read the file. The process is
                            // started without waiting for it to finish.
                            String[] command = {"chmod", "644", tempFile.getPath()};
                            ProcessBuilder builder = new ProcessBuilder(command);
                            builder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Hands the file to the system with ACTION_VIEW and the package-archive
                        // MIME type, then finishes this screen.
                        Intent installIntent = new Intent(
                                Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.fromFile(tempFile),
                                "application/vnd.android.package-archive");
                        startActivity(installIntent);
                        MeActivity.this.finish();
                    } else {
                        Toast.makeText(MeActivity.this, "下载失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks the largest unit that has a whole count. For example, 1,572,864 gives "1.5MB",
     * 1,000,000 gives "976.56KB", 2,048 gives "2.0KB" and 500 gives "500B". MB and KB values come
     * from divide.
     */
    public String transformProgress(int progress) {
        String result = "";
        if (progress / (1024 * 1024) > 0) {
            result = new StringBuilder(String.valueOf(divide(progress,
                    (1024 * 1024)))).append("MB").toString();
        } else if (progress / (1024) > 0) {
            result = new StringBuilder(String.valueOf(divide(progress, (1024))))
                    .append("KB").toString();
        } else {
            result = new StringBuilder(String.valueOf(progress)).append("B")
                    .toString();
        }

        return result;
    }

    // 除法
    public double divide(int m, int n) {
        // Divides at scale 2 with half-up rounding, then converts to double. So 1536/1024 gives
        // 1.50, shown as 1.5, and 1,000,000/1,048,576 gives 0.95.
        BigDecimal bd1 = new BigDecimal(m);
        BigDecimal bd2 = new BigDecimal(n);
        return bd1.divide(bd2, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private File getTempFile(String fileName) throws Exception {
        // Only resolves fileName inside the app's private cache directory; no file is created
        // here.
        File file = new File(getCacheDir(), fileName);
        return file;
    }

    /**
     * Returns false for a null file, an archive the package manager cannot parse, one with a
     * different package name, or one with no signatures. Otherwise it compares the archive's
     * signature array with the installed package's, element by element and in order. A failed
     * lookup of the installed package also returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        if (apk == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
