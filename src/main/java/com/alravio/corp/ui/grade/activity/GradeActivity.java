/*
 * Shows a paged feed of posts for the selected class in a pull-to-refresh list, with a footer that
 * loads the next page and a dialog for switching class. Every load goes through requestData, whose
 * response reaches httpHandler and is parsed by getJsonData into list; getJsonData then calls
 * sendMsg, which forwards the static STATE (initial load, refresh or more) to mHandler so a
 * refresh can be ended. Two class ids are compared throughout: Constants.CLASS_ID is the selected
 * class and class_id is the class whose posts list holds; when they differ, the next response
 * clears list and adopts the selected class.
 */
package com.alravio.corp.ui.grade.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.GradeBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.util.FaceConversionUtil;
import com.alravio.corp.ui.grade.adapter.GradeAdapter;
import com.alravio.corp.ui.grade.bean.GradeDynamicBean;
import com.alravio.corp.ui.school.fragment.RTPullListView;
import com.alravio.corp.ui.utils.UI_Utils;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeActivity extends Activity implements View.OnClickListener, RTPullListView.OnRefreshListener {
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private static final String SCHOOL_ID = "school_id";
    private static final String CLASS_ID = "class_id";
    private RelativeLayout footerView;
    private ProgressBar moreProgressBar;
    private RTPullListView mPullDownView;
    private ImageView menuIv, searchIv, editInfoIv;
    private RemoteImageView schoolLogoIv;
    private TextView schoolNameTv;
    private GradeAdapter gradeAdapter;
    private ArrayList<GradeDynamicBean> list = new ArrayList<GradeDynamicBean>();

    private String userId;
    private int paperNum = 1;//加载的页数
    /**
     * Static, so one value is shared by every instance of this activity; it is set before each
     * request and read when the response arrives.
     */
    private static int STATE = -1;//当前加载状态，0 加载数据，1 刷新，2加载更多
    private String class_id = "";

    private ProgressDialog pd;
    private AlertDialog changeDialog;
    private String[] items = new String[]{};
    private Thread faceThread;
    private Runnable runnable;
    ArrayList<Map<String, String>> greadList = new ArrayList<Map<String, String>>();

    /**
     * Runs for every requestData response. It dismisses the progress dialog shown on a class
     * switch; with no content from NetUtils it skips parsing and goes straight to sendMsg, so a
     * pending refresh indicator is still ended.
     */
    Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (pd != null)
                pd.dismiss();
            //处理一下关闭对话框
            String webContent = NetUtils.getWebContent(msg);
            if (webContent != null)
                getJsonData(webContent);
            else
                sendMsg();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_grade);
        userId = MySharedPreferences.getUserDataInfo(GradeActivity.this).getUser_id();
        GradeBean bean = MySharedPreferences.initGredeList(this);
        items = bean.getItems();
        greadList = bean.getGreadList();

        // Loads the face data with the application context on its own thread so onCreate does not
        // wait for it.
        if (faceThread == null || !faceThread.isAlive()) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    FaceConversionUtil.getInstace().getFileText(getApplication());
                }
            };
            faceThread = new Thread(runnable);
            faceThread.start();
        }
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Constants.IS_LOGIN) {
            UI_Utils.showLoginDialog(this);
        }
        // Broadcasts on the nav_tab action with this screen's id and Constants.GONE, for whatever
        // receiver handles that action.
        Intent intent = new Intent("com.alravio.corp.nav_tab");
        intent.putExtra("witch_view", Constants.RECEVIER_GRADE);
        intent.putExtra("gone_or_visible", Constants.GONE);
        this.sendBroadcast(intent);

        // loadData in onCreate already set class_id to the selected class, so this reloads page 1
        // when Constants.CLASS_ID no longer matches it, e.g. after the selection changed
        // elsewhere; the response then clears list in getJsonData.
        if (!class_id.equals(Constants.CLASS_ID)) {

            paperNum = 1;
            requestData(paperNum, Constants.CLASS_ID);

        }


    }

    private void initView() {
        menuIv = (ImageView) findViewById(R.id.grade_menu);
        schoolLogoIv = (RemoteImageView) findViewById(R.id.grade_schoollogo);
        schoolLogoIv.setImageUrl(Constants.SCHOOL_LOGO);
        schoolNameTv = (TextView) findViewById(R.id.grade_schoolname_tv);
        schoolNameTv.setText(Constants.SCHOOL_NAME);
        searchIv = (ImageView) findViewById(R.id.grade_search);
        editInfoIv = (ImageView) findViewById(R.id.grade_send);
        editInfoIv.setOnClickListener(this);

        mPullDownView = (RTPullListView) findViewById(R.id.grade_listview);
        mPullDownView.setonRefreshListener(this);

        View view_list = LayoutInflater.from(this).inflate(R.layout.list_footview, null);
        footerView = (RelativeLayout) view_list.findViewById(R.id.list_footview);
        moreProgressBar = (ProgressBar) view_list.findViewById(R.id.footer_progress);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress bar doubles as an in-flight flag: while it is visible, further
                // footer clicks send nothing, and getJsonData hides it when a response is parsed.
                // Example: on page 2 a click requests page 3; if the server answers with a status
                // other than 1, getJsonData steps paperNum back to 2.
                STATE = WHAT_DID_MORE;
                if (moreProgressBar.getVisibility() != View.VISIBLE) {
                    moreProgressBar.setVisibility(View.VISIBLE);
                    paperNum++;
                    requestData(paperNum, class_id);
                }
            }
        });
        mPullDownView.addFooterView(footerView);

        menuIv.setOnClickListener(this);

        gradeAdapter = new GradeAdapter(this, list);

        mPullDownView.setAdapter(gradeAdapter);
        // STATE and paperNum are set before loadData so the first response is handled as an
        // initial load of page 1.
        STATE = WHAT_DID_LOAD_DATA;
        paperNum = 1;
        loadData();
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        if (v_id == R.id.grade_menu) {
            showChangeDialog();
        } else if (v_id == R.id.grade_search) {
            //点击搜索

        } else if (v_id == R.id.grade_send) {
            //点击编辑发表信息
            Intent intent = new Intent(this, ReleaseNewsActivity.class);
            startActivityForResult(intent, Constants.RELEASE_NEWS_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the release request code reloads; page 1 is fetched with STATE set to
        // refresh, so the old list is replaced.
        if (requestCode == Constants.RELEASE_NEWS_REQUEST_CODE && resultCode == RESULT_OK) {
            STATE = WHAT_DID_REFRESH;
            paperNum = 1;
            requestData(paperNum, class_id);
        }
    }

    /**
     * 请求班级圈数据
     */
    private void requestData(int pNum, String class_id) {
        // The page number is part of the path, e.g. page 3 gives GRADE_PUB_INFO_URL + "/p/3/"; num
        // and content are sent as fixed values along with the user and class ids.
        String url = Constants.GRADE_PUB_INFO_URL + "/p/" + pNum + "/";
        String[] key = new String[]{"num", "content", "user_id", "class_id"};
        String[] value = new String[]{"15", "", userId, class_id};
        NetUtils.getData(httpHandler, url, key, value);
    }

    /**
     * Modal and not cancelable; only the class-switch path shows it, and httpHandler dismisses it
     * on the next response.
     */
    private void showDialog() {
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("loading...");
        pd.show();
    }

    private void getJsonData(String webContent) {
        try {
            moreProgressBar.setVisibility(View.INVISIBLE);
            // An empty response skips parsing but still notifies the adapter and calls sendMsg
            // below.
            if (!webContent.equals("")) {
                JSONObject jo = new JSONObject(webContent);
                int status = jo.getInt("status");
                String info = jo.getString("info");

                // A response after a class switch clears the old class's posts whatever STATE is,
                // so page 1 of the new class is not appended to them. Example: with class_id A and
                // B selected, list is emptied and class_id becomes B before the new items are
                // added.
                if (!class_id.equals(Constants.CLASS_ID)) {

                    list.clear();
                    class_id = Constants.CLASS_ID;

                }

                if (status == 1) {
                    // A refresh replaces the list; an initial load or a more request appends to
                    // it.
                    if (STATE == WHAT_DID_REFRESH) {
                        list.clear();
                    }
                    JSONArray ja = jo.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        jo = (JSONObject) ja.opt(i);
                        GradeDynamicBean gdb = new GradeDynamicBean();
                        gdb.setMess_id(jo.getString("mess_id"));
                        gdb.setContent(jo.getString("content"));
                        gdb.setAdd_user_id(jo.getString("add_user"));
                        gdb.setTop(jo.getString("is_top"));
                        gdb.setRefer(jo.getString("refer"));
                        gdb.setName(jo.getString("user_name"));
                        gdb.setHeadURL(jo.getString("user_head"));
                        gdb.setTime(jo.getString("add_time"));
                        gdb.setIsAt(jo.getString("is_at"));
                        gdb.setReviewNum(jo.getString("reviewsNum"));
                        // Each imglist entry must have img_id and img_path; only the paths are
                        // kept. jo is reused for these entries and reassigned from ja for the next
                        // post. A missing key throws JSONException, which ends the loop and keeps
                        // the posts added so far.
                        JSONArray ja1 = jo.getJSONArray("imglist");
                        ArrayList<String> picList = new ArrayList<String>();
                        for (int j = 0; j < ja1.length(); j++) {
                            jo = (JSONObject) ja1.opt(j);
                            jo.getString("img_id");
                            picList.add(jo.getString("img_path"));
                        }
                        gdb.setPicList(picList);
                        list.add(gdb);
                    }
                } else if (STATE == WHAT_DID_MORE && paperNum > 1) {
                    paperNum--;
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after parse errors too, so posts added before an exception are still shown.
        gradeAdapter.notifyDataSetChanged();
        sendMsg();
    }

    /**
     * Maps STATE to a message on mHandler; only the refresh message does anything there, ending
     * the pull-down indicator.
     */
    private void sendMsg() {
        if (STATE == WHAT_DID_REFRESH) {
            Message msg = mHandler.obtainMessage(WHAT_DID_REFRESH);
            msg.sendToTarget();

        } else if (STATE == WHAT_DID_MORE) {
            Message msg = mHandler.obtainMessage(WHAT_DID_MORE);
            msg.sendToTarget();
        } else if (STATE == WHAT_DID_LOAD_DATA) {
            Message msg = mHandler.obtainMessage(WHAT_DID_LOAD_DATA);
            msg.sendToTarget();
        }
    }


    private void loadData() {
        class_id = Constants.CLASS_ID;
        requestData(paperNum, class_id);
    }

    @Override
    public void onRefresh() {
        // STATE and paperNum are set and loadData runs on a new thread; loadData re-reads
        // Constants.CLASS_ID into class_id before asking for page 1.
        STATE = WHAT_DID_REFRESH;
        new Thread(new Runnable() {

            @Override
            public void run() {
                STATE = WHAT_DID_REFRESH;
                paperNum = 1;
                loadData();
            }
        }).start();
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:

                    break;
                case WHAT_DID_REFRESH:
                    mPullDownView.onRefreshComplete();
                    break;
                case WHAT_DID_MORE:

                    break;
            }
        }


    };

    private void showChangeDialog() {
        // The dialog and its list are built once and reused on later opens.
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

    private class DialogListViewListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            changeDialog.dismiss();
            paperNum = 1;


            // position indexes greadList directly, so greadList must hold an entry for each row in
            // items, in the same order.
            String school_id = greadList.get(position).get(SCHOOL_ID);
            String school_name = greadList.get(position).get("school_name");
            String classid = greadList.get(position).get(CLASS_ID);

            // The choice is written into the shared Constants fields before the request, so
            // onResume and getJsonData see the new class; class_id still names the old class until
            // the response arrives.
            Constants.SCHOOL_NAME = school_name;
            Constants.SCHOOL_ID = school_id;
            Constants.CLASS_ID = classid;
            Constants.SCHOOL_LOGO = greadList.get(position).get("school_logo");
            Constants.YEAR_NAME = greadList.get(position).get("year_name");
            Constants.CLASS_NAME = greadList.get(position).get("class_name");

            // Picking the class already shown sends no request.
            if (!class_id.equals(Constants.CLASS_ID)) {

                schoolNameTv.setText(Constants.SCHOOL_NAME);
                showDialog();
                requestData(paperNum, Constants.CLASS_ID);


            }


        }

    }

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
            // Highlights the row for the currently selected class; a fresh row view is inflated on
            // every call, so convertView is not reused.
            String classid = greadList.get(position).get(CLASS_ID);
            if (classid.equals(Constants.CLASS_ID)) {
                tv.setBackgroundResource(R.drawable.change_dialog_select_bg);
            }
            return view;
        }

    }
}
