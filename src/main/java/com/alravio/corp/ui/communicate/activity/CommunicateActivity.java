/*
 * Shows the signed-in user's list of chat sessions and keeps it in step with the local database
 * and the server. onCreate reads the user and class data, registers two receivers, starts loading
 * face data on a thread and builds the views. initData then reads the sessions from DBManager on a
 * worker thread and hands them to dbHandler on the main thread, which rebuilds tbList and
 * tbIdList. On the first load only, dbHandler also requests the team list, which httpHandler
 * passes to getJsonData to merge by team id, write to the database and read back. Later resumes,
 * chat_list broadcasts and deletions each trigger a fresh read, and the header icon opens a dialog
 * that switches the current class in the Constants globals.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.GradeBean;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.db.DBManager;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.bean.TalkBean;
import com.alravio.corp.ui.communicate.util.FaceConversionUtil;
import com.alravio.corp.ui.utils.UI_Utils;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.TimeUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles list item clicks and long clicks, and clicks on the two header icons.
 */
public class CommunicateActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    private ImageView linkManIv;
    private TextView titleTv;
    private ListView listView;
    private BitmapUtils bitmapUtils;
    private ChatAdapter adapter;
    /**
     * Id of the logged-in user; it selects the DBManager data and is the only parameter of the
     * team-list request.
     */
    private String userId = "";
    private DBManager dbManager;
    private UserLoadingInfoBean userInfo;

    /**
     * Built on the first tap and reused, so its rows always come from the items and greadList read
     * in onCreate.
     */
    private AlertDialog changeDialog;

    private static final String SCHOOL_ID = "school_id";
    private static final String SCHOOL_NAME = "school_name";
    private static final String CLASS_ID = "class_id";

    private Resources res;

    /**
     * Holds the team ids of tbList in the same order when dbHandler rebuilds both; getJsonData
     * checks membership here before it scans tbList.
     */
    private ArrayList<String> tbIdList;
    private ArrayList<TalkBean> tbList;

    /**
     * Message code sent by initData's worker and checked by dbHandler.
     */
    private int DB_QUREY_OK = 1;

    private ProgressDialog pd;

    private MyBrocastRecevier receiver;
    private ChatLisBrocastRecevier clBrocastRecevier;

    /**
     * Set at the end of onCreate so that the onResume right after creation skips a second
     * initData; onResume clears it, so every later resume reloads.
     */
    private boolean isCreate = false;

    /**
     * 数据库里的聊天列表读出后才取服务器列表，合并时才认得已有的会话
     */
    private boolean askChatList = true;

    /**
     * Labels for the class-switch dialog; position i of the dialog uses items[i] for its text and
     * greadList.get(i) for its ids, so the two lists must have the same length.
     */
    private String[] items = {};

    ArrayList<Map<String, String>> greadList = new ArrayList<Map<String, String>>();

    /**
     * True when either the master or the work flag is "1"; it hides the class-switch icon.
     */
    private boolean is_manage = false;

    private Thread faceThread;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate);
        res = getResources();
        userId = MySharedPreferences.getUserDataInfo(this).getUser_id();
        GradeBean bean = MySharedPreferences.initGredeList(this);
        items = bean.getItems();
        greadList = bean.getGreadList();
        bitmapUtils = new BitmapUtils(this);
        // The database manager is opened with the user id, so each user sees their own sessions.
        dbManager = new DBManager(this, userId);
        clBrocastRecevier = new ChatLisBrocastRecevier();
        IntentFilter intentFilter = new IntentFilter("com.alravio.corp.chat_list");
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(clBrocastRecevier, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(clBrocastRecevier, intentFilter);
        }

        userInfo = MySharedPreferences.getUserDataInfo(this);

        String is_master = userInfo.getMaster();
        String work = userInfo.getWork();
        if (is_master != null && "1".equals(is_master)) {
            is_manage = true;
        }
        if (work != null && "1".equals(work)) {
            is_manage = true;
        }

        // initView creates tbList, tbIdList, adapter and titleTv, which dbHandler and onResume
        // use.
        initFaceData();
        initView();
        initData();
        isCreate = true;
    }

    private void initFaceData() {
        // Starts a new parse thread only when there is none yet or the earlier one has finished.
        if (faceThread == null || !faceThread.isAlive()) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    FaceConversionUtil.getInstace().getFileText(CommunicateActivity.this.getApplication());
                }
            };
            faceThread = new Thread(runnable);
            faceThread.start();
        }
    }

    private void initData() {

        // The database query runs on a worker thread; the result list travels to dbHandler as
        // msg.obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TalkBean> tempArrayList = dbManager.queryTalk();
                dbHandler.obtainMessage(DB_QUREY_OK, tempArrayList).sendToTarget();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * set title
         */
        titleTv.setText(Constants.SCHOOL_NAME);

        /**
         * 添加登录判断逻辑
         */
        if (!Constants.IS_LOGIN){
            // Only shows the login dialog; the rest of onResume still runs.
            UI_Utils.showLoginDialog(this);
        }

        /**
         * sendBroadcast
         */
        Intent intent = new Intent("com.alravio.corp.nav_tab");
        // Tells receivers of the nav_tab action that the communicate view is in front and passes
        // the GONE flag with it.
        intent.putExtra("witch_view", Constants.RECEVIER_COMMUNICATE);
        intent.putExtra("gone_or_visible", Constants.GONE);
        sendBroadcast(intent);

        // Reloads on every resume except the first one after onCreate, which initData already
        // covered.
        if (!isCreate) {
            initData();
        } else {
            isCreate = false;
        }
    }

    private void initView() {
        tbList = new ArrayList<TalkBean>();
        tbIdList = new ArrayList<String>();
        // Registered here and unregistered in onDestroy, together with the chat_list receiver.
        receiver = new MyBrocastRecevier();
        IntentFilter intentFilter = new IntentFilter("com.alravio.corp.communication");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        // Shown by getChatList; closed either by httpHandler when the request yields no content or
        // at the end of getJsonData.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading ......");

        ImageView swapIv = (ImageView) findViewById(R.id.communicate_info_iv);
        swapIv.setOnClickListener(this);
        // Managers don't get the class-switch icon.
        if (is_manage) {
            swapIv.setVisibility(View.GONE);
        } else {
            swapIv.setVisibility(View.VISIBLE);
        }
        RemoteImageView titleIv = (RemoteImageView) findViewById(R.id.communication_school_icon_iv);
        titleIv.setImageUrl(Constants.SCHOOL_LOGO);
        titleTv = (TextView) findViewById(R.id.communication_title_con);

        linkManIv = (ImageView) findViewById(R.id.communicate_linkman_iv);
        linkManIv.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.sListView);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the TalkBean object held in tbList, so setNum(0) clears the
        // badge in memory right away.
        TalkBean tb = (TalkBean) parent.getItemAtPosition(position);
        int totype = tb.getTeamType();
        final String currToId = tb.getTeam_id();
        String name = tb.getTeam_name();
        tb.setNum(0);

        // A worker thread writes the zeroed count to the database for every entry that has this
        // team id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tbList.size(); i++) {
                    if (currToId.equals(tbList.get(i).getTeam_id())) {
                        TalkBean oldTb = tbList.get(i);
                        oldTb.setNum(0);
                        dbManager.updateTalk(oldTb);
                    }
                }
            }
        }).start();

        // The session type goes into the intent twice: as the int "team" and as the string
        // "t_type".
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("team", totype);
        intent.putExtra(Constants.TEAM_NAME, name);
        intent.putExtra("team_id", currToId);
        intent.putExtra("t_type", tb.getTeamType() + "");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.communicate_linkman_iv) {
            Intent intent = new Intent(this, ContactsActivity.class);
            startActivity(intent);
        } else if (vId == R.id.communicate_info_iv) {
            showChangeDialog();
        }
    }

    /**
     * A Handler created without a looper binds to the thread that creates it; this field is set
     * while the activity is being built, so it runs on the main thread.
     */
    private Handler dbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DB_QUREY_OK) {
                // 列表只在主线程里换成读出的内容
                ArrayList<TalkBean> tempArrayList = (ArrayList<TalkBean>) msg.obj;
                // Both lists are cleared and refilled in the same loop, so tbIdList.get(i) is
                // always the id of tbList.get(i).
                tbList.clear();
                tbIdList.clear();
                for (int i = 0; i < tempArrayList.size(); i++) {
                    tbList.add(tempArrayList.get(i));
                    tbIdList.add(tempArrayList.get(i).getTeam_id());
                }
                adapter.notifyDataSetChanged();
                // True only for the first result. getJsonData ends by calling initData, which
                // comes back here with the flag false, so the server is asked once per activity
                // and the two never loop.
                if (askChatList) {
                    askChatList = false;
                    /**
                     * get list data
                     */
                    getChatList();
                }
            }
        }
    };

    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When getWebContent gives null, the dialog is closed and the list stays as it is.
            String webContent = NetUtils.getWebContent(msg);
            if (webContent != null) {
                getJsonData(webContent);
            } else {
                pd.cancel();
            }
        }
    };

    private void getChatList() {
        pd.show();
        String url = Constants.TEAMLIST_URL;
        String[] key = {"user_id"};
        String[] value = {userId};
        // The response is delivered to httpHandler, which feeds it to getJsonData.
        NetUtils.getData(httpHandler, url, key, value);
    }

    private void getJsonData(String webContent) {
        try {
            // An empty body skips parsing but still reaches pd.cancel below.
            if (!webContent.equals("")) {
                JSONObject jo = new JSONObject(webContent);
                int status = jo.getInt("status");
                String info = jo.getString("info");
                // Any status other than 1 shows the server's info text as a toast and leaves the
                // list unchanged.
                if (status == 1) {
                    JSONArray ja = jo.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo1 = (JSONObject) ja.opt(i);
                        String teamId = jo1.getString("team_id");
                        String fromId = jo1.getString("s_user_id");
                        int t_type = jo1.getInt("t_type");

                        // For type 1 the sender's id becomes the key. For example, team_id "7",
                        // s_user_id "42" and t_type 1 are stored and matched as "42".
                        if (t_type == 1) {
                            teamId = fromId;
                        }
                        // A known id updates the first matching entry in place and saves it with
                        // updateTalk. An unknown id creates a new entry and adds its id to
                        // tbIdList, so a later item with the same id in this response updates it
                        // instead of adding a duplicate.
                        if (tbIdList.contains(teamId)) {
                            for (int j = 0; j < tbList.size(); j++) {
                                if (teamId.equals(tbList.get(j).getTeam_id())) {
                                    TalkBean oldTb = tbList.get(j);
                                    oldTb.setTeamType(t_type);
                                    if (t_type == 1) {
                                        oldTb.setTeam_id(fromId);
                                    } else if (t_type == 2) {
                                        oldTb.setTeam_id(teamId);
                                    }
                                    oldTb.setTeam_name(jo1.getString("team_name"));
                                    oldTb.setContent(jo1.getString("content"));
                                    oldTb.setS_user_name(jo1.getString("team_name"));

                                    oldTb.setS_user_head(jo1.getString("send_user_head"));
                                    String addTime = jo1.getString("add_time");
                                    oldTb.setAdd_time(addTime);
                                    oldTb.setFormatTime(TimeUtils.getStrTime(addTime + ""));
                                    // The server's count replaces the local unread count.
                                    oldTb.setNum(jo1.getInt("num"));
                                    dbManager.updateTalk(oldTb);
                                    break;
                                }
                            }
                        } else {
                            TalkBean tb = new TalkBean();
                            // New entries take the class id that is current at merge time, which
                            // the class-switch dialog can change.
                            tb.setClassId(Constants.CLASS_ID);
                            tb.setTeamType(t_type);
                            if (t_type == 1) {
                                tb.setTeam_id(teamId);
                                tbIdList.add(teamId);
                            } else {
                                tb.setTeam_id(teamId);
                                tbIdList.add(teamId);
                            }
                            tb.setTeam_name(jo1.getString("team_name"));
                            tb.setContent(jo1.getString("content"));
                            tb.setS_user_name(jo1.getString("team_name"));

                            tb.setS_user_head(jo1.getString("send_user_head"));
                            String add_time = jo1.getString("add_time");
                            tb.setAdd_time(add_time);
                            tb.setFormatTime(TimeUtils.getStrTime(add_time + ""));
                            tb.setNum(jo1.getInt("num"));
                            tbList.add(tb);
                            dbManager.addTalk(tb);
                        }
                    }
                    // After the merge the list is read back from the database, so the screen shows
                    // what queryTalk returns; askChatList is already false, so no second request
                    // follows.
                    adapter.notifyDataSetChanged();
                    initData();
                } else {
                    Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // A JSON error is only printed; the dialog still closes, because cancel comes after
            // the catch.
            e.printStackTrace();
        }
        pd.cancel();
    }

    public class ChatLisBrocastRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra uses the action string as its key; the default of -1 matches neither code,
            // so a broadcast without the extra is ignored.
            int witch = intent.getIntExtra("com.alravio.corp.chat_list", -1);
            if (witch == Constants.NEW_CHAT) {// 刷新聊天列表
                initData();
            } else if (witch == Constants.UPDATE_CHAT) {
                initData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a database result that is still queued from starting a server request after
        // destroy.
        askChatList = false;
        pd.dismiss();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (clBrocastRecevier != null) {
            unregisterReceiver(clBrocastRecevier);
        }
        super.onDestroy();
    }

    public class MyBrocastRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reads the tbList field directly, so whoever changes tbList must call notifyDataSetChanged
     * afterwards, on the main thread.
     */
    class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tbList == null ? 0 : tbList.size();
        }

        @Override
        public Object getItem(int position) {
            return tbList == null ? null : tbList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in; its holder is stored as
            // the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CommunicateActivity.this).inflate(
                        R.layout.communicate_chat_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TalkBean tb = tbList.get(position);
            holder.headIv = (ImageView) convertView.findViewById(R.id.chat_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.chat_item_name);
            holder.timeTv = (TextView) convertView.findViewById(R.id.chat_item_time);
            holder.contentTv = (TextView) convertView.findViewById(R.id.chat_item_history);
            holder.numTv = (TextView) convertView.findViewById(R.id.chat_num_tv);

            // Loading is skipped for a null or empty head URL.
            if (!"".equals(tb.getS_user_head()) && tb.getS_user_head() != null) {
                bitmapUtils.display(holder.headIv, tb.getS_user_head());
            }
            System.out.println("headIv url:" + tb.getS_user_head());
            holder.nameTv.setText(tb.getTeam_name());
            holder.contentTv.setText(tb.getContent());
            // The time text is computed again from add_time, not taken from formatTime.
            String currentTime = TimeUtils.getStrTime(tb.getAdd_time());
            holder.timeTv.setText(currentTime);
            // The badge is hidden first and shown only when num > 0, so a recycled row doesn't
            // keep the count of an earlier session.
            holder.numTv.setVisibility(View.GONE);
            int num = tb.getNum();
            if (num > 0) {
                holder.numTv.setText(num + "");
                holder.numTv.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Per-row view references, kept in the row's tag.
     */
    class ViewHolder {
        ImageView headIv;
        TextView nameTv;
        TextView timeTv;
        TextView contentTv;
        TextView numTv;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Final so that the dialog callback can use it after this method returns.
        final TalkBean tb = (TalkBean) parent.getItemAtPosition(position);
        new AlertDialog.Builder(this)
                .setMessage("您确认删除此聊天吗？")
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes both the session row and its chat history by team id, reloads
                        // the list and raises the global DB_CHANGED flag.
                        dbManager.deleteTalk(tb.getTeam_id());
                        dbManager.deleteChatHistory(tb.getTeam_id());
                        initData();
                        dialog.cancel();
                        Constants.DB_CHANGED = true;
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    private void showChangeDialog() {
        // Created and filled on the first call; later calls only show it again.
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
        // The inflated layout's root is the ListView itself.
        ListView view = (ListView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_listview, null);
        DialogAdapter adapter = new DialogAdapter();
        view.setAdapter(adapter);
        view.setOnItemClickListener(new DialogListViewListener());
        return view;
    }

    /**
     * One row per entry in items; each row is inflated fresh, so no background is carried over
     * between rows.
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
            // Highlights the row whose class id equals the current one. For example, with
            // Constants.CLASS_ID "12", only the row whose map holds class_id "12" gets the
            // selected background. Every map needs a class_id, since equals is called on it.
            String classid = greadList.get(position).get(CLASS_ID);
            if (classid.equals(Constants.CLASS_ID)) {
                tv.setBackgroundResource(R.drawable.change_dialog_select_bg);
            }
            return view;
        }
    }

    private class DialogListViewListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking a row copies that entry's school and class fields into the Constants
            // globals; here only the title is refreshed, and the chat list is not reloaded.
            changeDialog.dismiss();
            String school_id = greadList.get(position).get(SCHOOL_ID);
            String school_name = greadList.get(position).get(SCHOOL_NAME);
            String school_logo = greadList.get(position).get("school_logo");
            String classid = greadList.get(position).get(CLASS_ID);
            String year_name = greadList.get(position).get("year_name");
            String class_name = greadList.get(position).get("class_name");
            Constants.SCHOOL_NAME = school_name;
            Constants.SCHOOL_ID = school_id;
            Constants.SCHOOL_LOGO = school_logo;
            Constants.CLASS_ID = classid;
            Constants.YEAR_NAME = year_name;
            Constants.CLASS_NAME = class_name;
            titleTv.setText(Constants.SCHOOL_NAME);
        }
    }
}
