/*
 * Shows one conversation and keeps its message list, mDataArrays, which is the same list the
 * ChatMsgAdapter renders. It first loads cached history from DBManager on a worker thread, then
 * asks the server for messages newer than the last cached one, and later adds single messages
 * whose ids arrive through the application-wide mess_handler. Text, picture and voice sends each
 * append an entity at once and let a Handler update it from the server reply. Pull-to-refresh
 * pages older messages in at the top. onStop writes a conversation summary and at most the last 20
 * messages back to the database.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ChatMsgEntity;
import com.alravio.corp.bean.ContactorBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.db.DBManager;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.adapter.ChatMsgAdapter;
import com.alravio.corp.ui.communicate.bean.TalkBean;
import com.alravio.corp.ui.communicate.util.AudioRecorder;
import com.alravio.corp.ui.communicate.util.FileUtils;
import com.alravio.corp.ui.communicate.views.FaceRelativeLayout;
import com.alravio.corp.ui.communicate.views.RTPullListView;
import com.alravio.corp.ui.view.ChatListView;
import com.alravio.corp.utils.MeApplication;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.PicPickUtils;
import com.alravio.corp.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天
 */

public class ChatActivity extends Activity implements View.OnClickListener,
        PicPickUtils.OnPickedlistener, View.OnTouchListener, AdapterView.OnItemLongClickListener,
        RTPullListView.OnRefreshListener, View.OnLongClickListener, ChatListView.IXListViewListener {

    private final String TAG = "ChatActivity";

    /**
     * Pull-to-refresh list: its refresh callback reaches onRefresh, which requests older pages
     * through getLogs.
     */
    private ChatListView mListView;

    /**
     * 聊天类型
     */
    private int chatType;

    private Button mBtnSend;
    /**
     * Press-and-hold recording button; onTouch starts recording on ACTION_DOWN and stops and sends
     * it on ACTION_UP.
     */
    private Button mBtnSendVoice;
    private EditText mEditTextContent;
    private CheckBox mCbInput;
    /**
     * Level image inside the recording dialog; assigned anew each time showVoiceDialog builds a
     * dialog, so it is null until the first recording.
     */
    private ImageView chatRecordIv;

    /**
     * 聊天对象ID或群组ID
     */
    private int toId;

    /**
     * 聊天内容
     */
    private ArrayList<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

    /**
     * 聊天适配器
     */
    private ChatMsgAdapter mAdapter;

    /**
     * 当前用户ID
     */
    private String userId;

    /**
     * 当前用户姓名
     */
    private String myName;

    /**
     * 当前用户头像
     */
    private String locHead;

    /**
     * Server-side type codes sent as the "type" form value: 0 text, 1 picture, 2 voice.
     * ChatMsgEntity uses the same kinds shifted by one (1 text, 2 picture, 3 voice), as the JSON
     * parsers show.
     */
    private final int MSG_TXT = 0;
    private final int MSG_PIC = 1;
    private final int MSG_VOICE = 2;

    /**
     * 当前获取图片
     */
    private PicPickUtils picPickUtils;

    private String picPath;

    /*
     * 媒体对象
     */
    private MediaPlayer mediaPlayer;

    /**
     * 选择图片或拍照
     */
    private String path;

    /**
     * 时间
     */
    private Timer timer;
    private RelativeLayout faceRl;
    private LinearLayout panelLin;
    private TextView faceTv;
    private TextView picTv;
    private TextView cameraTv;

    /**
     * Used to hide the soft keyboard after a text message is sent.
     */
    private InputMethodManager imm;
    private Resources res;

    /**
     * Attachment panel; hidden after each text send and at the start of every onActivityResult.
     */
    private RelativeLayout addRl;
    /**
     * Created and registered in initData, unregistered in onDestroy.
     */
    private ChatTypeRecevier ctRecevier;

    /**
     * 数据库管理器
     */
    private DBManager dbManager;

    /**
     * The what code by which dbHandler recognises the cached-history result from the worker
     * thread.
     */
    private int DB_QUERY_OK = 1;
    private TextView usualTv;
    private TextView clearTv;
    /**
     * Builds a toast with a custom view (icon above white text) by hand; shown when a recording is
     * shorter than one second.
     */
    private void showWarnToast() {
        Toast toast = new Toast(this);
        LinearLayout toastView = new LinearLayout(this);
        toastView.setOrientation(LinearLayout.VERTICAL);
        toastView.setPadding(20, 20, 20, 20);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.voice_to_short);
        TextView mTv = new TextView(this);
        mTv.setText("录音时间太短！");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);
        toastView.addView(imageView);
        toastView.addView(mTv);
        toastView.setGravity(Gravity.CENTER);
        toastView.setBackgroundResource(R.drawable.record_bg);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Conversation kind taken from the intent; sent with every request and compared with the
     * t_type of each pushed message. It must be non-null, because initView calls equals on it.
     */
    private String t_type;
    private String teamName;

    /**
     * Intent extras and user data are read before initView and initData because those use
     * teamName, t_type, toId and userId; requestWindowFeature must come before setContentView or
     * Android throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // Defaults to 1 when the "team" extra is missing; later sent as toType in sendJsonData and
        // saved as the talk's team type.
        chatType = intent.getIntExtra("team", 1);
        // The "team_id" extra must be a decimal string; a missing or non-numeric value throws here
        // and the activity does not start.
        toId = Integer.parseInt(intent.getStringExtra("team_id"));
        Log.e("team_id = ", toId + "");
        t_type = intent.getStringExtra("t_type");
        teamName = intent
                .getStringExtra(Constants.TEAM_NAME);
        setContentView(R.layout.communicate_layout_chat);
        mediaPlayer = new MediaPlayer();
        userId = MySharedPreferences.getUserDataInfo(this).getUser_id();
        res = getResources();
        // Starts with the keyboard hidden so the message list is not covered on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        locHead = MySharedPreferences.getUserDataInfo(this).getUser_head();
        myName = MySharedPreferences.getUserDataInfo(this).getReal_name();
        initView();
        initData();
    }

    /**
     * Handed to the adapter and read by onLongClick to paste into the input box.
     */
    ClipboardManager clipboardManager;

    public void initView() {
        clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        path = Environment.getExternalStorageDirectory() + "/pic/";
        mListView = (ChatListView) findViewById(R.id.listview);
        mListView.setOnItemLongClickListener(this);
        // 刷新
        mListView.setXListViewListener(this);
        mCbInput = (CheckBox) findViewById(R.id.cb_input_type);
        mCbInput.setChecked(false);
        // 发送
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        // 语音
        mBtnSendVoice = (Button) findViewById(R.id.btn_voice_send);
        mBtnSendVoice.setOnTouchListener(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        // 长按粘贴
        mEditTextContent.setOnLongClickListener(this);
        faceRl = (RelativeLayout) findViewById(R.id.rl_faceview);
        addRl = (RelativeLayout) findViewById(R.id.ll_facechoose);
        panelLin = (LinearLayout) findViewById(R.id.ll_app_panel);
        faceTv = (TextView) findViewById(R.id.tv_face);
        picTv = (TextView) findViewById(R.id.tv_pic);
        cameraTv = (TextView) findViewById(R.id.tv_camera);
        usualTv = (TextView) findViewById(R.id.tv_usually);
        clearTv= (TextView) findViewById(R.id.tv_clear);
        // 返回
        ImageView backTv = (ImageView) findViewById(R.id.chat_back);
        // 添加联系人
        ImageView addTv = (ImageView) findViewById(R.id.chat_add);
        // 对方姓名
        TextView titleTv = (TextView) findViewById(R.id.chat_school_name_tv);
        titleTv.setText(teamName);
        // The add-contact button is only shown when t_type is "2"; for any other value it keeps
        // its layout visibility.
        if (t_type.equals("2")) {
            addTv.setVisibility(View.VISIBLE);
        }
        backTv.setOnClickListener(this);
        addTv.setOnClickListener(this);
        faceTv.setOnClickListener(this);
        picTv.setOnClickListener(this);
        cameraTv.setOnClickListener(this);
        usualTv.setOnClickListener(this);
        clearTv.setOnClickListener(this);

    }

    /**
     * Order matters here: the adapter must wrap mDataArrays before history arrives, the history
     * query runs off the main thread, and the receiver is registered last so broadcast sends find
     * a ready adapter.
     */
    public void initData() {
        picPickUtils = new PicPickUtils(this, null, this);
        picPickUtils.doPickPhotoAction(400, 400);
        picPickUtils.setDoCrop(false);
        dbManager = new DBManager(ChatActivity.this, userId);
        mAdapter = new ChatMsgAdapter(this, clipboardManager,mDataArrays,
               dbManager, mediaPlayer);
        mListView.setAdapter(mAdapter);
        //设置默认选中最后一条
        mListView.setSelection(mListView.getCount() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read runs on a worker thread; its result goes back to the main
                // thread as Message.obj so the list is only touched there.
                ArrayList<ChatMsgEntity> history = dbManager.queryChatHistory(new ArrayList<ChatMsgEntity>(), toId + "");
                dbHandler.obtainMessage(DB_QUERY_OK, history).sendToTarget();
            }
        }).start();
        ctRecevier = new ChatTypeRecevier();
        IntentFilter itFilter = new IntentFilter("com.alravio.corp.chat_action");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so it only gets
        // broadcasts from this app; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ctRecevier, itFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ctRecevier, itFilter);
        }
    }
    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper.
     */
    private Handler dbHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == DB_QUERY_OK) {
                // 聊天记录只在主线程里放进适配器的列表，排在打开后新到的消息前面
                mDataArrays.addAll(0, (ArrayList<ChatMsgEntity>) msg.obj);
                mAdapter.notifyDataSetChanged();
                // Unread messages are requested only after history is in place, so getUnReadMsg
                // can use the time of the last cached message as its cursor.
                getUnReadMsg();
            }
        }
    };

    /**
     * Fetches one message by id for the current user; called from messHandler each time an id is
     * pushed.
     */
    private void getMsg(String msgId) {
        String url = Constants.GET_MESS_URL;
        String[] key = {"mess_id", "user_id"};
        String value[] = {msgId, userId};
        NetUtils.getData(getMesHandler, url, key, value);
    }

    /**
     * A null body is ignored, so a failed fetch leaves the list unchanged.
     */
    private Handler getMesHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String webContent = NetUtils.getWebContent(msg);
            if (webContent != null) {
                getMesJsonData(webContent);
            }
        }
    };

    /**
     * 得到一条最新消息JSON
     * @param webContent
     */
    private void getMesJsonData(String webContent) {
        // An empty body is skipped; any missing key or malformed JSON throws JSONException, which
        // is caught, so that message is dropped.
        try {
            if (!webContent.equals("")) {
                JSONObject jo = new JSONObject(webContent);
                int status = jo.getInt("status");
                jo.getString("info");
                if (status == 1) {
                    String data = jo.getString("data");
                    JSONObject jo2 = new JSONObject(data);
                    String s_user_id = jo2.getString("s_user_id");
                    String t_id = jo2.getString("t_id");
                    String send_user_head = jo2.getString("send_user_head");
                    String send_user_name = jo2.getString("send_user_name");
                    String content = jo2.getString("content");
                    int time = jo2.getInt("add_time");
                    String type = jo2.getString("type");
                    String t_type = jo2.getString("t_type");
                    String msg_id = jo2.getString("msg_id");
                    String refer = jo2.getString("refer");
                    ChatMsgEntity entity = new ChatMsgEntity();
                    entity.setUserId(s_user_id);
                    entity.setMsgId(msg_id);
                    // The entity's conversation key: when t_type is "1" it is the sender's id,
                    // otherwise the target id t_id. The check at the end of this method compares
                    // against this key.
                    if (t_type.equals("1")) {
                        entity.setToId(s_user_id);
                    } else {
                        entity.setToId(t_id);
                    }

                    entity.setName(send_user_name);
                    entity.setHeadPath(send_user_head);
                    entity.setRefer(refer);
                    // Server type "0", "1" and "2" become entity type 1, 2 and 3. Any other value
                    // leaves the type unset while the message is still built.
                    if (type.equals("0")) {
                        entity.setText(content);
                        entity.setType(1);
                    } else if (type.equals("1")) {
                        entity.setImgPath(content);
                        entity.setType(2);
                    } else if (type.equals("2")) {
                        // content_time is read only for voice messages, so other types need not
                        // carry it.
                        String voiceLength = jo2.getString("content_time");
                        entity.setVoiceLength(voiceLength);
                        entity.setVoicePath(content);
                        entity.setType(3);
                    }
                    entity.setTime(time + "");
                    entity.setDate(TimeUtils.getStrTime(time + ""));
                    // true marks a received message; own messages built in send, sendPic and
                    // sendVoice use false.
                    entity.setMsgType(true);
                    // 表示发送成功
                    entity.setFiled(1);
                    // Drops messages for other conversations. Example: with this screen open for
                    // t_type "2" and toId 15, a push with t_type "2" and t_id "15" is appended,
                    // while one with t_type "1" from user 15 fails the t_type test and is dropped.
                    if (!t_type.equals(this.t_type) || !entity.getToId().equals(toId + "")) {
                        return;
                    }
                    mDataArrays.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for messages newer than the newest one in the list. Example: if the last entry has time
     * "1000", the request sends last_mess_time "1000"; with an empty list it sends "0" and adds
     * class_id.
     */
    private void getUnReadMsg() {
        int size = mDataArrays.size();
        String url = Constants.GET_UNREAD_URL;
        if (size > 0) {
            String time = mDataArrays.get(size - 1).getTime() + "";
            String[] key = {"team_id", "last_mess_time", "user_id", "t_type"};
            String value[] = {toId + "", time, userId, t_type};
            NetUtils.getData(unReadHandler, url, key, value);
            System.out.println("Get Unread message = " + toId + ":" + time + ":" + userId + ":" + t_type);
        } else {
            String[] key = {"team_id", "user_id", "t_type", "class_id", "last_mess_time"};
            String value[] = {toId + "", userId, t_type, Constants.CLASS_ID, "0"};
            NetUtils.getData(unReadHandler, url, key, value);
            System.out.println("Get Unread message = " + toId + ":" + userId + ":" + t_type);
        }
    }

    /**
     * Same pattern as getMesHandler: a null body is ignored.
     */
    private Handler unReadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String webContent = NetUtils.getWebContent(msg);
            if (webContent != null) {
                getUnreadMesJsonData(webContent);
            }
        }
    };

    /**
     * 得到未读消息MSG
     * @param webContent
     */
    private void getUnreadMesJsonData(String webContent) {
        // Unlike getMesJsonData there is no conversation filter here: every item in the data array
        // is appended in array order, and the adapter is refreshed once after the loop.
        try {
            if (!webContent.equals("")) {
                JSONObject jo = new JSONObject(webContent);
                int status = jo.getInt("status");
                jo.getString("info");
                if (status == 1) {
                    JSONArray data = jo.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jo2 = (JSONObject) data.opt(i);
                        String s_user_id = jo2.getString("s_user_id");
                        String t_id = jo2.getString("t_id");
                        String send_user_head = jo2.getString("send_user_head");
                        String send_user_name = jo2.getString("send_user_name");
                        String content = jo2.getString("content");
                        int time = jo2.getInt("add_time");
                        String type = jo2.getString("type");
                        String t_type = jo2.getString("t_type");
                        String msg_id = jo2.getString("msg_id");
                        String refer = jo2.getString("refer");
                        ChatMsgEntity entity = new ChatMsgEntity();
                        entity.setUserId(s_user_id);
                        entity.setMsgId(msg_id);
                        // Same conversation key rule as in getMesJsonData: the sender id when
                        // t_type is "1", otherwise t_id.
                        if (t_type.equals("1")) {
                            entity.setToId(s_user_id);
                        } else {
                            entity.setToId(t_id);
                        }

                        entity.setName(send_user_name);
                        entity.setHeadPath(send_user_head);
                        entity.setRefer(refer);
                        if (type.equals("0")) {
                            entity.setText(content);
                            entity.setType(1);
                        } else if (type.equals("1")) {
                            entity.setImgPath(content);
                            entity.setType(2);
                        } else if (type.equals("2")) {
                            String voiceLength = jo2.getString("content_time");
                            entity.setVoiceLength(voiceLength);
                            entity.setVoicePath(content);
                            entity.setType(3);
                        }
                        entity.setTime(time + "");
                        entity.setDate(TimeUtils.getStrTime(time + ""));
                        // 表示发送成功
                        entity.setFiled(1);
                        entity.setMsgType(true);
                        mDataArrays.add(entity);
                    }
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     * @param type
     * @param userId
     * @param toId
     * @param content
     * @param entity
     */
    private void sendMsg(int type, String userId, String toId, String content,
                         ChatMsgEntity entity) {
        // Only MSG_TXT builds a request here; pictures and voice are uploaded by sendPic and
        // sendVoice. The entity travels with the request so the reply handler can update it.
        String url = Constants.SEND_MESS_URL;
        if (type == MSG_TXT) {
            // 文本消息
            String[] key = {"user_id", "t_id", "type", "content", "refer",
                    "t_type"};
            String value[] = {userId, toId, type + "", content, "android", t_type};
            NetUtils.getData4Chat(sendMesHandler, url, key, value, entity);
        }
    }

    /**
     * The reply carries, under "chat_msg_entity", the entity given to NetUtils; a reply that
     * isSent rejects sets its filed flag to 0 and redraws the list.
     */
    private Handler sendMesHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String webContent = NetUtils.getWebContent(msg);
            if (!isSent(webContent)) {
                ((ChatMsgEntity) msg.getData().getSerializable("chat_msg_entity"))
                        .setFiled(0);
                mAdapter.notifyDataSetChanged();
            } else {
                sendJsonData(webContent, MSG_TXT, chatType,
                        (ChatMsgEntity) msg.getData().getSerializable("chat_msg_entity"));
            }
        }
    };

    /**
     * 回复的status为1即发送成功
     */
    private boolean isSent(String webContent) {
        // True only for a non-null body that parses as JSON with status 1. Example: {"status":0}
        // gives false, and "" throws JSONException, which also gives false.
        try {
            return webContent != null && new JSONObject(webContent).getInt("status") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Called only after isSent passed. It copies the server's mess_id onto the entity and sets
     * filed back to 1.
     */
    private void sendJsonData(String webContent, int type, int toType,
                              ChatMsgEntity entity) {
        try {
            if (!webContent.equals("")) {
                JSONObject jo = new JSONObject(webContent);
                int status = jo.getInt("status");
                jo.getString("info");
                if (status == 1) {
                    // 发送成功
                    String data = jo.getString("data");
                    JSONObject jo2 = new JSONObject(data);
                    // The reply's data object must contain "time" and "mess_id"; if either is
                    // missing, JSONException is caught and the entity keeps its earlier msgId.
                    int time = jo2.getInt("time");
                    String msgId = jo2.getString("mess_id");
                    entity.setMsgId(msgId);
                    entity.setFiled(1);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", type + "");
                    params.put("fuid", userId);
                    params.put("tuid", toId + "");
                    params.put("times", time + "");
                    params.put("msgId", msgId);
                    params.put("refer", "android");
                    params.put("schoolId", "2");
                    params.put("toType", toType + "");

                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each clickable view registered in initView is routed here by id.
        switch (v.getId()) {
            // 回退
            case R.id.chat_back:
                finish();
                break;
            // 添加联系人
            case R.id.chat_add:
                Intent addIntent = new Intent(this, AllContactorsActivity.class);
                startActivityForResult(addIntent, Constants.GROUP_ADD_CONTACTOR_CORD);
                break;
            // 发送
            case R.id.btn_send:
                send();
                break;

            case R.id.tv_face:
                faceRl.setVisibility(View.VISIBLE);
                panelLin.setVisibility(View.GONE);
                break;
            // 选择图片
            case R.id.tv_pic:
                // type 1 marks a pending picture pick so that onActivityResult passes the result
                // to picPickUtils.
                type = 1;
                picPickUtils.doPickPhotoFromGallery();
                break;
            // 照相
            case R.id.tv_camera:
                type = 1;
                picPickUtils.doTakePhoto();
                break;
            case R.id.tv_usually:
                Intent phrIntent=new Intent(ChatActivity.this,PhrasebookActivity.class);
                startActivityForResult(phrIntent,Constants.CHAT_COMMON_WORD_CODE);
                break;
            // Clears the on-screen list and this conversation's local history; no request goes to
            // the server.
            case R.id.tv_clear:
                mDataArrays.clear();
                dbManager.deleteChatHistory(toId + "");
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 1 while a gallery pick or camera shot is pending, 0 otherwise; reset after the picker result
     * is handled.
     */
    private int type = 0;

    // 返回APP结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result of any request only shows a toast; the picker, contact and phrasebook
        // branches run only for other result codes.
        addRl.setVisibility(View.GONE);
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "CANCLE", Toast.LENGTH_SHORT).show();
        } else {
            if (type == 1) {
                picPickUtils.pickResult(requestCode, resultCode, data);
                type = 0;
            }
            // Contacts chosen in AllContactorsActivity come back as a serializable list under
            // "result_for_all_contactor".
            if (requestCode == Constants.GROUP_ADD_CONTACTOR_CORD && resultCode == RESULT_OK && data != null) {
                ArrayList<ContactorBean> smList = (ArrayList<ContactorBean>) data.getSerializableExtra("result_for_all_contactor");
                addContactor(smList);
            }
            // A chosen phrase replaces the input text but is not sent until the user presses send.
            if (requestCode == Constants.CHAT_COMMON_WORD_CODE && data != null) {
                if (resultCode == RESULT_OK) {
                    mEditTextContent.setText(data.getStringExtra("phrasebook_word"));
                }
            }
        }
    }

    /**
     * 添加联系人
     * @param smList
     */
    private void addContactor(ArrayList<ContactorBean> smList) {
        // A null list does nothing. The ids are kept in tempIds for the broadcast sent after the
        // server agrees, then sent as a JSON array in Base64. Example: ids "7" and "9" give the
        // text ["7","9"] before encoding.
        if (smList != null) {
            ArrayList<String> f_ids = new ArrayList<String>();
            for (int i = 0; i < smList.size(); i++) {
                f_ids.add(smList.get(i).getUser_id());
            }
            setTempIds(f_ids);
            JSONArray ja = new JSONArray(f_ids);
            String fIds = Base64.encodeToString(ja.toString().getBytes(),
                    Base64.DEFAULT);
            String url = Constants.ADD_GROUPUSER_URL;
            String[] key = {"team_id", "user_id"};
            String value[] = {toId + "", fIds};
            NetUtils.getData(addContactorHandler, url, key, value);
        }
    }

    /**
     * A null body is ignored; otherwise getJsonData decides between broadcasting and showing the
     * server's message.
     */
    private Handler addContactorHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String webContent = NetUtils.getWebContent(msg);
            if (webContent != null) {
                getJsonData(webContent);
            }
        }
    };

    /**
     * Status 1 sends the add-member broadcast; any other status shows the server's "info" text as
     * a toast.
     */
    private void getJsonData(String webContent) {
        try {
            if (!webContent.equals("")) {
                JSONObject jo = new JSONObject(webContent);
                int status = jo.getInt("status");
                String info = jo.getString("info");
                if (status == 1) {
                    sendAddContactorsBroadcast2Service(toId + "");
                } else {
                    Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送广播
     *
     * @param toId
     */
    private void sendAddContactorsBroadcast2Service(String toId) {
        // Relies on setTempIds having run in addContactor for this request, because the member ids
        // come from tempIds.
        Intent intent = new Intent("com.alravio.corp.clientservice");
        intent.putExtra("client_service", Constants.ADD_MEMBER_TO_GROUP);
        intent.putExtra("group_id", toId);
        intent.putExtra("group_user_ids", getTempIds());
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed when hideFaceView reports that it closed the emoji panel; otherwise
        // normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
                .hideFaceView()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void send() {
        // An empty input does nothing. Otherwise the entity is shown at once with filed 1, and
        // sendMsg's reply handler later sets it to 0 on failure.
        String contString = mEditTextContent.getText().toString();

        if (contString.length() > 0) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setUserId(userId);
            entity.setToId(toId + "");
            entity.setHeadPath(locHead);
            entity.setName(myName);
            entity.setDate(getDate());
            entity.setText(contString);
            entity.setMsgType(false);
            entity.setType(1);
            // Seconds since the epoch, the same unit as the server's add_time; getUnReadMsg and
            // getLogs use these times as cursors.
            entity.setTime((System.currentTimeMillis() / 1000) + "");
            entity.setRefer("android");
            // 1表示发送成功
            entity.setFiled(1);
            mDataArrays.add(entity);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
            addRl.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
            sendMsg(MSG_TXT, userId, toId + "", contString, entity);
            // Cleared after sendMsg, which already has the text in contString.
            mEditTextContent.setText("");
        }
    }

    /**
     * Same as send() but with text from a broadcast; content must be non-null. It still clears the
     * input box and hides the keyboard.
     */
    private void send(String contString) {
        if (contString.length() > 0) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setUserId(userId);
            entity.setToId(toId + "");
            entity.setHeadPath(locHead);
            entity.setName(myName);
            entity.setDate(getDate());
            entity.setText(contString);
            entity.setMsgType(false);
            entity.setType(1);
            entity.setTime((System.currentTimeMillis() / 1000) + "");
            entity.setRefer("android");
            // 1表示发送成功
            entity.setFiled(1);
            mDataArrays.add(entity);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
            addRl.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
            sendMsg(MSG_TXT, userId, toId + "", contString, entity);
            mEditTextContent.setText("");
        }
    }

    /**
     * 发送图片
     */
    private void sendPic(String picPath) {
        // The picture is uploaded as a file together with form fields; server type "1" means
        // picture, matching MSG_PIC.
        String url = Constants.SEND_MESS_URL;
        ArrayList<File> fileList = new ArrayList<File>();
        fileList.add(new File(picPath));
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("t_id", toId + "");
        params.put("type", "1");
        params.put("refer", "android");
        params.put("t_type", t_type);
        // An empty path adds no entity and uploads nothing.
        if (picPath.length() > 0) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setTime((System.currentTimeMillis() / 1000) + "");
            entity.setDate(getDate());
            entity.setMsgType(false);
            entity.setType(2);
            // The local file path is shown until the list reloads; received pictures carry the
            // server's content value instead.
            entity.setImgPath(picPath);
            entity.setUserId(userId);
            entity.setToId(toId + "");
            entity.setHeadPath(locHead);
            entity.setName(myName);
            entity.setRefer("android");
            // 1表示发送成功
            entity.setFiled(1);
            mDataArrays.add(entity);
            mAdapter.notifyDataSetChanged();
            mEditTextContent.setText("");
            mListView.setSelection(mListView.getCount() - 1);
            NetUtils.getData4FilesChat(sendPicHandler, url, fileList, params,
                    entity);
        }
    }

    /**
     * Same outcome handling as sendMesHandler, with MSG_PIC as the type.
     */
    private Handler sendPicHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String webContent = NetUtils.getWebContent(msg);
            if (!isSent(webContent)) {
                ((ChatMsgEntity) msg.getData().getSerializable("chat_msg_entity"))
                        .setFiled(0);
                mAdapter.notifyDataSetChanged();
            } else {
                sendJsonData(webContent, MSG_PIC, chatType,
                        (ChatMsgEntity) msg.getData().getSerializable("chat_msg_entity"));
            }
        }
    };

    /**
     * 发送语音
     */
    private void sendVoice(String voicePath, String voiceLength) {
        // Uploads the recording with content_time, the whole-second length; server type "2" means
        // voice.
        String url = Constants.SEND_MESS_URL;
        ArrayList<File> fileList = new ArrayList<File>();
        fileList.add(new File(voicePath));
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("t_id", toId + "");
        params.put("type", "2");
        params.put("refer", "android");
        params.put("content_time", voiceLength + "");
        params.put("t_type", t_type);
        if (voicePath.length() > 0) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setTime((System.currentTimeMillis() / 1000) + "");
            entity.setDate(getDate());
            entity.setMsgType(false);
            entity.setType(3);
            entity.setVoicePath(voicePath);
            entity.setVoiceLength(voiceLength);
            entity.setUserId(userId);
            entity.setToId(toId + "");
            entity.setHeadPath(locHead);
            entity.setName(myName);
            entity.setRefer("android");
            // Own voice messages start marked as read; received ones keep the entity default.
            entity.setRead(true);
            // 1表示发送成功
            entity.setFiled(1);
            mDataArrays.add(entity);
            mAdapter.notifyDataSetChanged();
            mEditTextContent.setText("");
            mListView.setSelection(mListView.getCount() - 1);
            NetUtils.getData4FilesChat(sendVoiceHandler, url, fileList, params,
                    entity);
        }
    }

    /**
     * Same outcome handling as sendMesHandler, with MSG_VOICE as the type.
     */
    private Handler sendVoiceHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String webContent = NetUtils.getWebContent(msg);
            if (!isSent(webContent)) {
                ((ChatMsgEntity) msg.getData().getSerializable("chat_msg_entity"))
                        .setFiled(0);
                mAdapter.notifyDataSetChanged();
            } else {
                sendJsonData(webContent, MSG_VOICE, chatType,
                        (ChatMsgEntity) msg.getData().getSerializable("chat_msg_entity"));
            }
        }
    };

    /**
     * Has no handleMessage; getLogJson uses it only to post setSelection until after the list has
     * redrawn.
     */
    private Handler mHandler = new Handler() {
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes messHandler so that code holding the application object can pass new message
        // ids to this screen; onDestroy sets the field back to null.
        MeApplication.getMeApplication().mess_handler = messHandler;
    }

    /**
     * msg.obj must be the new message's id as a String; each one triggers a single-message fetch.
     */
    private Handler messHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgId = (String) msg.obj;
            getMsg(msgId);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases in reverse: receiver, timer and player, and finally the global message hook so
        // no pushed id reaches a destroyed activity.
        Log.i("onDestroy", "onDestroy关闭Activirty");
        if (ctRecevier != null) {
            unregisterReceiver(ctRecevier);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        MeApplication.getMeApplication().mess_handler = null;
        super.onDestroy();
    }

    private String getDate() {
        // Builds "year-month-day hour:minute" with only the minutes padded. Example: month index
        // 2, hour 9 and minute 5 give month "3", hour "9" and minutes "05".
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        // Minutes above 9 are kept as a number; 0 to 9 get a leading "0" through string
        // concatenation.
        String mins = String.valueOf(calendar.get(Calendar.MINUTE) > 9 ? calendar
                .get(Calendar.MINUTE) : ("0") + calendar.get(Calendar.MINUTE));
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
                + mins);
        return sbBuffer.toString();
    }

    /**
     * Recorder for the current press; replaced on each ACTION_DOWN that starts a recording.
     */
    private AudioRecorder mAr;
    /**
     * Seconds recorded so far, advanced by the polling thread and read on the main thread to
     * decide between sending and warning.
     */
    private static float recordTime = 0;// 记录录音时间
    private String amrName;
    /**
     * Latest amplitude, written by the polling thread and read by setDialogImage.
     */
    private static double voiceValue = 0.0;


    // 录音
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The global recording state in Constants stops a second ACTION_DOWN from starting another
        // recorder. Returning false leaves the touch unconsumed so the button's own handling still
        // runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Seconds timestamp used as the file name; getAmrPath builds the path from it.
                amrName = System.currentTimeMillis() / 1000 + "";
                Log.i(TAG, "amrName  =  " + amrName);
                if (Constants.CHAT_RECODE_STATE != Constants.CHAT_RECODE_ING) {
                    mBtnSendVoice.setText(res
                            .getString(R.string.chat_voice_end));
                    mAr = new AudioRecorder(amrName);
                    Constants.CHAT_RECODE_STATE = Constants.CHAT_RECODE_ING;
                    showVoiceDialog();
                    try {
                        mAr.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Started after the state is set to recording, because the polling loop exits
                    // as soon as the state is anything else.
                    recordThread();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only acts while recording; if the 50-second limit already stopped it through
                // recordHandler, the state is no longer ING and lifting the finger does nothing.
                if (Constants.CHAT_RECODE_STATE == Constants.CHAT_RECODE_ING) {
                    Constants.CHAT_RECODE_STATE = Constants.CHAT_RECODE_ED;
                    if (voiceDialog.isShowing()) {
                        voiceDialog.dismiss();
                    }
                    try {
                        mAr.stop();
                        voiceValue = 0.0;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mBtnSendVoice
                            .setText(res.getString(R.string.chat_voice_start));
                    // Under one second only shows the warning. Otherwise the length is cut to
                    // whole seconds, e.g. 3.4 becomes "3", and the file is sent.
                    if (recordTime < 1) {
                        showWarnToast();
                        Constants.CHAT_RECODE_STATE = Constants.CHAT_RECODE_NO;
                    } else {
                        Log.i(TAG, "record time = " + recordTime);
                        Log.i(TAG, "amr path = " + getAmrPath());
                        sendVoice(getAmrPath(), (int) recordTime + "");
                    }
                }
                break;
        }
        return false;
    }


    /**
     * Uses the amrName from the latest ACTION_DOWN, so it must be called before another recording
     * starts.
     */
    private String getAmrPath() {
        File file = new File(Environment.getExternalStorageDirectory(),
                "com.alravio.corp/" + amrName + ".amr");
        return file.getAbsolutePath();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        // Returning false leaves long presses on list items unhandled here.
        return false;
    }
    private Dialog voiceDialog;

    @Override
    protected void onStop() {
        // Saves on a worker thread so leaving the screen is not held up by database writes; it
        // reads the live mDataArrays list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateDB(mDataArrays, toId + "", t_type);
            }
        }).start();
        super.onStop();
    }

    private void updateDB(List<ChatMsgEntity> mDataArrays, String toId, String t_type) {
        // An empty list changes nothing. Otherwise the last message becomes the conversation's
        // summary line and the stored history is replaced.
        int cmeSize = mDataArrays.size();
        if (cmeSize > 0) {
            ChatMsgEntity lastCme = mDataArrays.get(cmeSize - 1);
            String currToId = toId;
            TalkBean tb;
            ArrayList<TalkBean> tbList = new ArrayList<TalkBean>();
            ArrayList<TalkBean> tempArrayList = dbManager.queryTalk();
            tbList.clear();
            for (int i = 0; i < tempArrayList.size(); i++) {
                tbList.add(tempArrayList.get(i));
            }
            boolean hasId = false;
            int type = 0;
            for (int i = 0; i < tbList.size(); i++) {
                // Every talk row whose team_id matches is updated: its unread count is reset to 0
                // and its content and time come from the last message.
                if (currToId.equals(tbList.get(i).getTeam_id())) {
                    TalkBean oldTb = tbList.get(i);
                    oldTb.setNum(0);
                    type = lastCme.getType();
                    if (type == 1) {
                        oldTb.setContent(lastCme.getText());
                    } else if (type == 2) {
                        // Pictures and voice are summarised with fixed bracketed labels instead of
                        // their content.
                        oldTb.setContent("【图片】");
                    } else if (type == 3) {
                        oldTb.setContent("【语音】");
                    }
                    // Seconds become milliseconds by appending three zeros, e.g. "1000" becomes
                    // "1000000".
                    oldTb.setAdd_time(lastCme.getTime() + "000");
                    dbManager.updateTalk(oldTb);
                    hasId = true;
                }
            }
            if (!hasId) {
                // With no matching row, any row under the last message's toId is removed before a
                // fresh one is added.
                dbManager.deleteTalk(lastCme.getToId());
                tb = new TalkBean();
                tb.settType(t_type);
                tb.setClassId(Constants.CLASS_ID);
                tb.setTeam_id(lastCme.getToId());
                tb.setTeamType(chatType);
                tb.setTeam_name(teamName);
                type = lastCme.getType();
                if (type == 1) {
                    tb.setContent(lastCme.getText());
                } else if (type == 2) {
                    tb.setContent("【图片】");
                } else if (type == 3) {
                    tb.setContent("【语音】");
                }
                tb.setS_user_name(lastCme.getName());
                tb.setS_user_head(lastCme.getHeadPath());
                tb.setAdd_time(lastCme.getTime() + "000");
                tb.setNum(0);
                dbManager.addTalk(tb);
            }
            // Only the newest 20 messages are kept. Example: with 35 messages, entries 15 to 34
            // are written after the old history is deleted.
            if (cmeSize > 20) {
                dbManager.deleteChatHistory(toId);
                for (int i = 0; i < 20; i++) {
                    dbManager.addChatHistory(mDataArrays.get(cmeSize - 20 + i));
                }
            } else {
                dbManager.deleteChatHistory(toId);
                for (int i = 0; i < cmeSize; i++) {
                    dbManager.addChatHistory(mDataArrays.get(i));
                }
            }
        }
    }

    /**
     * Member ids from the latest addContactor, kept until the server reply triggers the broadcast.
     */
    private ArrayList<String> tempIds;

    public ArrayList<String> getTempIds() {
        return tempIds;
    }

    public void setTempIds(ArrayList<String> tempIds) {
        this.tempIds = tempIds;
    }

    /**
     * Page number for older messages; starts at 1 and goes up after each request.
     */
    private int curr_p = 1;

    @Override
    public void onRefresh() {
        getLogs();
    }

    private void getLogs() {
        // The cursor is the oldest loaded message's time, or the current time in seconds when the
        // list is empty.
        String time = System.currentTimeMillis() / 1000 + "";
        if (mDataArrays != null && mDataArrays.size() > 0) {
            time = mDataArrays.get(0).getTime();
        }
        String url = Constants.GET_LOGS_URL;
        String[] key = {"team_id", "p", "num", "user_id", "t_type", "time"};
        // Asks for 20 messages per page.
        String value[] = {toId + "", curr_p + "", "20", userId, t_type, time};
        NetUtils.getData(logsHandler, url, key, value);
        // Increased as soon as the request is sent, before any reply, so the next pull asks for
        // the next page.
        curr_p++;
    }

    private Handler logsHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String webContent = NetUtils.getWebContent(msg);
            // An empty or null body only ends the refresh animation.
            if (webContent != null && !"".equals(webContent)) {
                getLogJson(webContent);
            } else {
                mListView.stopRefresh();
            }
        }
    };

    private void getLogJson(String webContent) {
        // The refresh animation ends first, whatever the parse result.
        mListView.stopRefresh();
        try {
            JSONObject jo = new JSONObject(webContent);
            int status = jo.getInt("status");
            if (status == 1) {
                JSONArray data = jo.getJSONArray("data");
                final int length = data.length();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jo2 = (JSONObject) data.opt(i);
                    String s_user_id = jo2.getString("s_user_id");
                    String t_id = jo2.getString("t_id");
                    String send_user_head = jo2.getString("send_user_head");
                    String send_user_name = jo2.getString("send_user_name");
                    String content = jo2.getString("content");
                    int time = jo2.getInt("add_time");
                    String type = jo2.getString("type");
                    String t_type = jo2.getString("t_type");
                    String msg_id = jo2.getString("msg_id");
                    String refer = jo2.getString("refer");
                    ChatMsgEntity entity = new ChatMsgEntity();
                    entity.setUserId(s_user_id);
                    entity.setMsgId(msg_id);
                    // Unlike the other parsers, this one uses the sender's id as the key only when
                    // t_type is "1" and the message is from someone else; own messages keep t_id.
                    if (t_type.equals("1") && !s_user_id.equals(userId)) {
                        entity.setToId(s_user_id);
                    } else {
                        entity.setToId(t_id);
                    }

                    entity.setName(send_user_name);
                    entity.setHeadPath(send_user_head);
                    entity.setRefer(refer);
                    if (type.equals("0")) {
                        entity.setText(content);
                        entity.setType(1);
                    } else if (type.equals("1")) {
                        entity.setImgPath(content);
                        entity.setType(2);
                    } else if (type.equals("2")) {
                        String voiceLength = jo2.getString("content_time");
                        entity.setVoiceLength(voiceLength);
                        entity.setVoicePath(content);
                        entity.setType(3);
                    }
                    entity.setTime(time + "");
                    entity.setDate(TimeUtils.getStrTime(time + ""));
                    entity.setMsgType(true);
                    // 表示发送成功
                    entity.setFiled(1);
                    // Each item is inserted at index 0, so the last element of the array ends up
                    // at the top of the list.
                    mDataArrays.add(0, entity);
                }
                mAdapter.notifyDataSetChanged();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so it runs after the adapter change. Index length is the message
                        // that was first before the load, e.g. 20 loaded messages put the old
                        // first message at 20, keeping the view in place.
                        mListView.setSelection(length);
                    }
                });
            }

        } catch (JSONException e) {
            mListView.stopRefresh();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The paste button replaces the whole input text with the clipboard text.
        new AlertDialog.Builder(this).setNegativeButton("粘贴", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditTextContent.setText(clipboardManager.getText());
            }
        }).create().show();
        // Returning false lets the EditText's own long-press handling run as well.
        return false;
    }

    /**
     * Receives "com.alravio.corp.chat_action" broadcasts on the main thread and sends their
     * payload as this user's message. CONTENT_TYPE 1 is text, 2 a picture path and 3 a voice path
     * with VOICE_LENGTH; other values are ignored.
     */
    class ChatTypeRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int contentType = intent.getIntExtra(Constants.CONTENT_TYPE, 0);
            if (contentType == 1) {
                String content = intent.getStringExtra(Constants.TEXT_MESSAGE);
                send(content);
            } else if (contentType == 2) {
                String imgPath = intent.getStringExtra(Constants.TEXT_MESSAGE);
                sendPic(imgPath);
            } else if (contentType == 3) {
                String voicePath = intent.getStringExtra(Constants.TEXT_MESSAGE);
                String voiceLength = intent.getStringExtra(Constants.VOICE_LENGTH);
                sendVoice(voicePath, voiceLength);
            }
        }

    }

    @Override
    public void picPicked(String path, Bitmap bmp) {
        // An empty or null path is ignored; otherwise the picture is written back to the same path
        // before it is uploaded.
        if (!("").equals(path) && path != null) {
            Bitmap bitmap = FileUtils.downloadImage(this, path);
            FileUtils.SaveBitmap(bitmap, path);
            sendPic(path);
        }
    }

    private Thread recordThread;
    /**
     * Polls every 200 ms while recording, adding 0.2 to recordTime and sending the amplitude for
     * the dialog image. When recordTime reaches 50 (about 250 ticks) it sends message 0 to stop
     * the recording.
     */
    private Runnable recordRunnable = new Runnable() {

        @Override
        public void run() {
            recordTime = 0;
            while (Constants.CHAT_RECODE_STATE == Constants.CHAT_RECODE_ING) {
                if (recordTime >= 50f) {
                    recordHandler.sendEmptyMessage(0);
                    break;
                } else {
                    try {
                        Thread.sleep(200);
                        recordTime += 0.2;
                        // Rechecked after the sleep because the finger may have lifted in the
                        // meantime, and by then mAr may already be stopped.
                        if (Constants.CHAT_RECODE_STATE == Constants.CHAT_RECODE_ING) {
                            voiceValue = mAr.getAmplitude();
                            recordHandler.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Same stop-and-send steps as ACTION_UP; the state check means only one of the
                    // two paths handles a given recording.
                    if (Constants.CHAT_RECODE_STATE == Constants.CHAT_RECODE_ING) {
                        Constants.CHAT_RECODE_STATE = Constants.CHAT_RECODE_ED;
                        if (voiceDialog.isShowing()) {
                            voiceDialog.dismiss();
                        }
                        try {
                            mAr.stop();
                            voiceValue = 0.0;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mBtnSendVoice.setText(res.getString(R.string.chat_voice_start));
                        if (recordTime < 1) {
                            showWarnToast();
                            Constants.CHAT_RECODE_STATE = Constants.CHAT_RECODE_NO;
                        } else {
                            Log.i(TAG, "record time = " + recordTime);
                            Log.i(TAG, "amr path = " + getAmrPath());
                            sendVoice(getAmrPath(), (int) recordTime + "");
                        }
                    }
                    break;
                case 1:
                    // what 1 only redraws the level image from voiceValue.
                    setDialogImage();
                    break;
            }
        }
    };

    private void showVoiceDialog() {
        // A new full-screen dialog is built for each recording, and chatRecordIv is pointed at its
        // image.
        voiceDialog = new Dialog(this, R.style.ChatDialogStyle);
        voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        voiceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        voiceDialog.setContentView(R.layout.record_dialog);
        chatRecordIv = (ImageView) voiceDialog.findViewById(R.id.dialog_img);
        voiceDialog.show();
    }

    private void recordThread() {
        // Each recording gets a new thread; it ends by itself once the recording state changes.
        recordThread = new Thread(recordRunnable);
        recordThread.start();
    }

    private void setDialogImage() {
        // Maps amplitude to one of 14 level images in rising bands. Example: 500 falls in 400 to
        // 800 and shows the third image.
        if (voiceValue < 200.0) {
            chatRecordIv.setImageResource(R.drawable.record_animate_01);
        } else if (voiceValue > 200.0 && voiceValue < 400) {
            chatRecordIv.setImageResource(R.drawable.record_animate_02);
        } else if (voiceValue > 400.0 && voiceValue < 800) {
            chatRecordIv.setImageResource(R.drawable.record_animate_03);
        } else if (voiceValue > 800.0 && voiceValue < 1600) {
            chatRecordIv.setImageResource(R.drawable.record_animate_04);
        } else if (voiceValue > 1600.0 && voiceValue < 3200) {
            chatRecordIv.setImageResource(R.drawable.record_animate_05);
        } else if (voiceValue > 3200.0 && voiceValue < 5000) {
            chatRecordIv.setImageResource(R.drawable.record_animate_06);
        } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            chatRecordIv.setImageResource(R.drawable.record_animate_07);
        } else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
            chatRecordIv.setImageResource(R.drawable.record_animate_08);
        } else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
            chatRecordIv.setImageResource(R.drawable.record_animate_09);
        } else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
            chatRecordIv.setImageResource(R.drawable.record_animate_10);
        } else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
            chatRecordIv.setImageResource(R.drawable.record_animate_11);
        } else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
            chatRecordIv.setImageResource(R.drawable.record_animate_12);
        } else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
            chatRecordIv.setImageResource(R.drawable.record_animate_13);
        } else if (voiceValue > 28000.0) {
            chatRecordIv.setImageResource(R.drawable.record_animate_14);
        }
    }
}
