/*
 * Robolectric tests that drive the chat, contacts, group, picture, voice, phrase and questionnaire
 * screens against the test backend server. Each test checks both what the screens show and what
 * lands in the server store or the local DBManager database. Users log in through
 * AppTestBase.login, and other users act through direct HTTP posts. Replies arrive from background
 * threads, so most checks go through waitFor, which keeps running the main looper.
 */
package com.alravio.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alravio.corp.bean.ChatMsgEntity;
import com.alravio.corp.bean.ContactorBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.db.DBManager;
import com.alravio.corp.ui.communicate.activity.*;
import com.alravio.corp.ui.communicate.bean.TalkBean;
import com.alravio.corp.ui.manager.activity.QuestionActivity4Web;
import com.alravio.corp.ui.homework.activity.HomeworkActivity;
import com.alravio.corp.ui.homework.activity.ReleaseMessage;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunicateTest extends AppTestBase {
	private Context app;

	@Before
	public void emptyChatTables() {
		app = RuntimeEnvironment.getApplication();
		// JUnit runs the base class's store reset first. This then empties the message, unread,
		// room and push tables, so every test starts with no chats.
		for (String t : new String[] { "im_messages", "im_unread", "im_rooms", "im_room_users", "pushes" }) {
			server.store().table(t).clear();
		}
		// Constants.path is static and outlives a test, so it is set again before each one.
		Constants.path = Environment.getExternalStorageDirectory().toString();
	}

	/** Another user's request straight to the stand-in. */
	private static JSONObject post(String path, String... kv) throws Exception {
		// Builds a form body from alternating key/value arguments. substring(1) drops the leading
		// '&', so at least one pair is required.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.substring(1).getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	private static void say(String from, String to, String text) throws Exception {
		// A text message (type 0) from one user id to another; t_type "1" is the one-to-one chat
		// type the tests below also expect.
		post("Imdata/send_mess", "user_id", from, "t_id", to, "type", "0", "content", text, "refer", "android", "t_type", "1");
	}

	/**
	 * Opens a chat with the extras the screens pass, then settles until its requests finish, since
	 * a chat may ask for its list twice.
	 */
	private static ActivityController<ChatActivity> chat(String teamId, String tType, String name, int team) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("team", team)
				.putExtra(Constants.TEAM_NAME, name).putExtra("team_id", teamId).putExtra("t_type", tType);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		settle();
		return chat;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** A fresh view of row i, header rows skipped. */
	private static View row(ListView lv, int i) {
		// Builds a fresh row from the adapter instead of reading laid-out children, so any row can
		// be read without scrolling.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ChatMsgEntity msg(ListView lv, int i) {
		return (ChatMsgEntity) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
	}

	/**
	 * Clicks the checkbox in a freshly built child view, so the tick goes through the adapter's
	 * own listener.
	 */
	private static void tick(ExpandableListView lv, int group, int child) {
		lv.getExpandableListAdapter().getChildView(group, child, false, null, lv).findViewById(R.id.contacts_child_cb).performClick();
	}

	private static void clickChild(ExpandableListView lv, int group, int child) {
		// The group is expanded first, because flat positions count only visible children.
		lv.expandGroup(group);
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private static void send(ChatActivity a, String text) {
		((EditText) a.findViewById(R.id.et_sendmessage)).setText(text);
		a.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * waitFor polls this to see a request reach the server; it gives null while the table is
	 * empty.
	 */
	private static Map<String, String> last(String table) {
		List<Map<String, String>> t = server.store().table(table);
		return t.isEmpty() ? null : t.get(t.size() - 1);
	}

	private static void confirm() {
		// In these screens the confirming action of a dialog sits on its negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	private static void touch(View v, int action) {
		// A single touch at (5,5); the hold-to-talk listener reacts to down and up actions.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}

	/**
	 * Teacher 2 has one locally stored conversation and receives two messages from user 1. The
	 * list shows the newer conversation first with its last text and an unread count of 2. Opening
	 * it clears that count, and a long press with confirm deletes the older one. Picking the last
	 * class in the dialog switches Constants.CLASS_ID and the title.
	 */
	@Test
	public void conversationList() throws Exception {
		login(TEACHER, PASSWORD);
		TalkBean old = new TalkBean();
		old.setTeam_id("3");
		old.setTeam_name("张丽");
		// In milliseconds; only the first ten characters of the shown time, the date part, are
		// compared.
		old.setAdd_time("1700050000000");
		old.setTeamType(1);
		// The local database is opened for user 2, the logged-in teacher, which is what the list
		// reads.
		new DBManager(app, "2").addTalk(old);
		say("1", "2", "下午开会");
		say("1", "2", "请准时参加");
		CommunicateActivity a = start(CommunicateActivity.class, null);
		ListView lv = list(a, R.id.sListView);
		assertTrue(waitFor(() -> rows(lv) == 2 && text(row(lv, 0), R.id.chat_item_name).equals("王校长")));
		assertEquals("请准时参加", text(row(lv, 0), R.id.chat_item_history));
		assertEquals("2", text(row(lv, 0), R.id.chat_num_tv));
		assertEquals("2023-11-15", text(row(lv, 1), R.id.chat_item_time).substring(0, 10));
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("team_id"));
		assertEquals("1", open.getStringExtra("t_type"));
		assertEquals("王校长", open.getStringExtra(Constants.TEAM_NAME));
		// Opening a conversation resets its unread count in the local database.
		assertTrue(waitFor(() -> new DBManager(app, "2").queryTalkNumBaseId("1") == 0));
		// Row 1 is the locally added conversation. After the delete its lookup gives -1, as for an
		// unknown id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1);
		confirm();
		assertTrue(waitFor(() -> rows(lv) == 1));
		assertEquals(-1, new DBManager(app, "2").queryTalkNumBaseId("3"));
		a.findViewById(R.id.communicate_info_iv).performClick();
		// The class picker is an alert dialog backed by a ListView. Its last entry is class 4, and
		// the title then shows that class's school.
		ListView classes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		classes.performItemClick(null, classes.getCount() - 1, 0);
		assertEquals("4", Constants.CLASS_ID);
		assertEquals("西山第一中学", text(a.getWindow().getDecorView(), R.id.communication_title_con));
	}

	/**
	 * A full round: the teacher sends, and the parent opens the chat and sees both live messages.
	 * The parent pulls down for older history and replies. Once the chat stops, its history and
	 * conversation are in the local database; clearing history empties it, and the server's unread
	 * count is zero.
	 */
	@Test
	public void teacherSendsParentReadsPullsOlderAndKeepsHistory() throws Exception {
		login(TEACHER, PASSWORD);
		send(chat("3", "1", "张丽", 1).get(), "孩子今天表现很好");
		assertTrue(waitFor(() -> last("im_messages") != null));
		// t0 is the server time of the teacher's message; the older rows below are dated just
		// before it.
		long t0 = Long.parseLong(last("im_messages").get("add_time"));
		say("2", "3", "请看作业");
		// Odd i goes from user 3 to user 2, even i from 2 to 3. Times run from t0-99 to t0-75, so
		// all 25 are older than the live messages.
		for (int i = 1; i <= 25; i++) {
			server.store().insert("im_messages", "msg_id", new LinkedHashMap<>(Map.of("s_user_id", "" + (2 + i % 2), "t_id",
					"" + (3 - i % 2), "t_type", "1", "type", "0", "content", "旧" + i, "refer", "", "add_time", "" + (t0 - 100 + i))));
		}
		login(PARENT, PASSWORD);
		ActivityController<ChatActivity> pc = chat("2", "1", "李老师", 1);
		ListView lv = list(pc.get(), R.id.listview);
		// Only the two live messages show at first; older ones must be pulled.
		assertTrue(waitFor(() -> rows(lv) == 2));
		assertEquals("孩子今天表现很好", msg(lv, 0).getText());
		assertEquals("请看作业", text(row(lv, 1), R.id.tv_chatcontent));
		assertEquals("李老师", text(row(lv, 1), R.id.tv_chat_nickname));
		// Down, a long drag downward and up on the list make it load older messages.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		// 22 rows: the pull loaded 20 older messages, so old 1 to old 5 stay on the server.
		assertTrue(waitFor(() -> rows(lv) == 22));
		assertEquals("旧6", msg(lv, 0).getText());
		assertEquals("旧25", msg(lv, 19).getText());
		// The oldest loaded message had an odd i, so it went from user 3 to user 2.
		assertEquals("2", msg(lv, 19).getToId());
		send(pc.get(), "收到");
		pc.pause().stop();
		DBManager db = new DBManager(app, "3");
		// After stop, the parent's local history for conversation 2 holds 20 entries.
		assertTrue(waitFor(() -> db.queryChatHistory(new ArrayList<ChatMsgEntity>(), "2").size() == 20));
		assertEquals("收到", db.queryTalk().get(0).getContent());
		assertTrue(db.queryTalk().get(0).getS_user_head().endsWith("/Uploads/head_3.png"));
		pc.get().findViewById(R.id.tv_clear).performClick();
		assertEquals(0, db.queryChatHistory(new ArrayList<ChatMsgEntity>(), "2").size());
		// The parent has read everything, so the server's unread count for the first conversation
		// is zero.
		assertEquals(0, post("Imdata/teamlist", "user_id", "3").getJSONArray("data").getJSONObject(0).getInt("num"));
	}

	/**
	 * User 1 makes a room and then removes user 2, so the teacher's send is refused and marked
	 * failed. After user 2 is added back, the long-press resend creates a new row without the
	 * failure mark, and that row takes the server's msg_id.
	 */
	@Test
	public void refusedSendIsMarkedFailedAndResent() throws Exception {
		// The f_ids value is sent as given; add_room replies with the new team_id.
		String team = post("Imdata/add_room", "u_id", "1", "f_ids", "WyIyIiwiMyJd").getJSONObject("data").getString("team_id");
		post("Imdata/del_groupuser", "user_id", "2", "team_id", team);
		login(TEACHER, PASSWORD);
		ChatActivity a = chat(team, "2", "群", 2).get();
		send(a, "大家好");
		ListView lv = list(a, R.id.listview);
		assertTrue(waitFor(() -> row(lv, 0).findViewById(R.id.chat_msg_fail_iv).getVisibility() == View.VISIBLE));
		post("Imdata/add_groupuser", "team_id", team, "user_id", "WyIyIl0=\n");
		row(lv, 0).findViewById(R.id.tv_chatcontent).performLongClick();
		// Menu item 3 is the resend action used here.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(waitFor(() -> last("im_messages") != null));
		assertEquals("大家好", last("im_messages").get("content"));
		// The resent message is row 1, shown without the failure mark.
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.chat_msg_fail_iv).getVisibility());
		assertTrue(waitFor(() -> last("im_messages").get("msg_id").equals(msg(lv, 1).getMsgId())));
	}

	/**
	 * A gallery result is fed back to the chat, and the image is uploaded and sent as a type 1
	 * message whose content is its URL. In the viewer, the dialog saves the picture to a file and
	 * shares it through a chooser. A tap then closes the viewer and leaves the saved file in
	 * place.
	 */
	@Test
	public void pictureIsSentAndSavedFromLookOver() throws Exception {
		login(TEACHER, PASSWORD);
		ChatActivity a = chat("3", "1", "张丽", 1).get();
		File png = new File(app.getCacheDir(), "photo.png");
		// Real image bytes are needed, so an uploaded head image from the store is copied.
		Files.write(png.toPath(), server.store().upload("head_1.png"));
		a.findViewById(R.id.tv_pic).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Replays the pick request's result as if the gallery had returned this file Uri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(waitFor(() -> last("im_messages") != null));
		String url = last("im_messages").get("content");
		assertEquals("1", last("im_messages").get("type"));
		// The uploaded file's name is the last path part of the message URL.
		assertTrue(server.store().upload(url.substring(url.lastIndexOf('/') + 1)).length > 0);
		row(list(a, R.id.listview), 0).findViewById(R.id.iv_chatcontent).performClick();
		LookOverActivity l = start(LookOverActivity.class, shadowOf(a).getNextStartedActivity());
		// The progress bar hides once the picture has loaded.
		assertTrue(waitFor(() -> l.findViewById(R.id.pb_look_pic).getVisibility() == View.GONE));
		l.findViewById(R.id.iv_look_pic_dialog).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_look_img_dialog_save).performClick();
		String saved = ShadowToast.getTextOfLatestToast().toString();
		// After the six-character toast prefix comes the saved file's path.
		assertTrue(saved, saved.startsWith("图片已存至:") && new File(saved.substring(6)).isFile());
		l.findViewById(R.id.iv_look_pic_dialog).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_look_img_dialog_send).performClick();
		// The started activity is a chooser; its EXTRA_INTENT holds the actual send Intent.
		Intent share = shadowOf(l).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		View pic = l.findViewById(R.id.iv_look_pic);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pic.getWidth() / 2f, pic.getHeight() / 2f, 0));
		}
		// Runs the main looper one second ahead so work the tap delays is done before the
		// finishing check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(l.isFinishing());
		assertTrue(new File(saved.substring(6)).isFile());
	}

	/**
	 * A press released at once gives the too-short warning and sends nothing. Two clips are then
	 * sent: the first by releasing after about 1.3 seconds, the second with no release, only
	 * recordTime set to 50. That 50 reaches the server as content_time, and the hold button shows
	 * its start text again.
	 */
	@Test
	public void voiceClipsAreSentUnlessTooShort() throws Exception {
		login(TEACHER, PASSWORD);
		ChatActivity a = chat("3", "1", "张丽", 1).get();
		View hold = a.findViewById(R.id.btn_voice_send);
		touch(hold, MotionEvent.ACTION_DOWN);
		touch(hold, MotionEvent.ACTION_UP);
		// The warning toast has a custom view whose second child holds the text.
		TextView warn = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
		assertEquals("录音时间太短！", warn.getText().toString());
		// amrName and recordTime are private. Reflection reads the clip's file name and sets the
		// static recording time, hence the null target.
		Field name = ChatActivity.class.getDeclaredField("amrName");
		Field time = ChatActivity.class.getDeclaredField("recordTime");
		name.setAccessible(true);
		time.setAccessible(true);
		for (int clip = 1; clip <= 2; clip++) {
			touch(hold, MotionEvent.ACTION_DOWN);
			// Writes a small file with the AMR header where the clip is expected, so the upload
			// has something to send.
			Files.write(new File(Environment.getExternalStorageDirectory(), "com.alravio.corp/" + name.get(a) + ".amr").toPath(),
					"#!AMR\n0123".getBytes());
			Thread.sleep(1300);
			if (clip == 1) {
				touch(hold, MotionEvent.ACTION_UP);
			} else {
				time.set(null, 50f);
			}
			int sent = clip;
			assertTrue(waitFor(() -> server.store().table("im_messages").size() == sent));
			assertTrue(last("im_messages").get("content").endsWith(".amr"));
		}
		assertEquals("50", last("im_messages").get("content_time"));
		assertEquals(a.getString(R.string.chat_voice_start), ((TextView) hold).getText().toString());
	}

	/**
	 * The first face in the grid inserts its bracket text. That text is sent as typed and shown as
	 * one ImageSpan. Long-press item 1 saves the message as a phrase, which the phrasebook lists
	 * under its third group. Picking a child of the second group returns its text into the input
	 * box.
	 */
	@Test
	public void emojiAndPhrases() throws Exception {
		login(TEACHER, PASSWORD);
		ChatActivity a = chat("3", "1", "张丽", 1).get();
		a.findViewById(R.id.tv_face).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_faceview).getVisibility());
		((GridView) a.findViewById(R.id.face_grid)).performItemClick(null, 0, 0);
		EditText et = (EditText) a.findViewById(R.id.et_sendmessage);
		et.append("好");
		a.findViewById(R.id.btn_send).performClick();
		assertTrue(waitFor(() -> last("im_messages") != null));
		assertEquals("[微笑]好", last("im_messages").get("content"));
		TextView shown = (TextView) row(list(a, R.id.listview), 0).findViewById(R.id.tv_chatcontent);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		shown.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(waitFor(() -> new DBManager(app, "2").queryCommonWord().contains("[微笑]好")));
		a.findViewById(R.id.tv_usually).performClick();
		Intent phr = shadowOf(a).getNextStartedActivityForResult().intent;
		PhrasebookActivity p = start(PhrasebookActivity.class, phr);
		ExpandableListView el = (ExpandableListView) p.findViewById(R.id.phra_expand_listview);
		assertTrue(waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 3));
		assertEquals("我的常用语", el.getExpandableListAdapter().getGroup(2));
		assertEquals("[微笑]好", ((Map<?, ?>) el.getExpandableListAdapter().getChild(2, 0)).get("child_text"));
		clickChild(el, 1, 0);
		// The phrasebook's result is handed back by hand, since the two activities were started
		// separately.
		shadowOf(a).receiveResult(phr, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("您好，孩子最近表现很好。", et.getText().toString());
	}

	/**
	 * Clicking a contact opens a private chat. With one tick the create button also opens a
	 * private chat. With two ticks it creates a room of three, the two contacts plus the teacher,
	 * named with both names joined by 、.
	 */
	@Test
	public void contactsOpenChatsAndTwoTickedMakeAGroup() throws Exception {
		login(TEACHER, PASSWORD);
		ContactsActivity a = start(ContactsActivity.class, null);
		ExpandableListView el = (ExpandableListView) a.findViewById(R.id.contact_expandablelistlist);
		assertTrue(waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 2));
		clickChild(el, 1, 0);
		Intent one = shadowOf(a).getNextStartedActivity();
		assertEquals("3", one.getStringExtra("team_id"));
		assertEquals("张丽", one.getStringExtra(Constants.TEAM_NAME));
		tick(el, 0, 0);
		a.findViewById(R.id.contact_create_chat_btn).performClick();
		assertEquals("王校长", shadowOf(a).getNextStartedActivity().getStringExtra(Constants.TEAM_NAME));
		tick(el, 1, 0);
		a.findViewById(R.id.contact_create_chat_btn).performClick();
		Intent[] group = new Intent[1];
		// The room is created by a request first, so its Intent arrives later and is waited for.
		assertTrue(waitFor(() -> (group[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals("2", group[0].getStringExtra("t_type"));
		assertEquals("王校长、张丽", group[0].getStringExtra(Constants.TEAM_NAME));
		assertEquals(3, server.store().findAll("im_room_users", "team_id", group[0].getStringExtra("team_id")).size());
	}

	/**
	 * Two ticks make a group. Clicking the second tick again removes it, so the next create opens
	 * a private chat with user 1.
	 */
	@Test
	public void oneTickAfterAGroupChatOpensAPrivateChat() throws Exception {
		login(TEACHER, PASSWORD);
		ContactsActivity a = start(ContactsActivity.class, null);
		ExpandableListView el = (ExpandableListView) a.findViewById(R.id.contact_expandablelistlist);
		assertTrue(waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 2));
		tick(el, 0, 0);
		tick(el, 1, 0);
		a.findViewById(R.id.contact_create_chat_btn).performClick();
		assertTrue(waitFor(() -> shadowOf(a).getNextStartedActivity() != null));
		tick(el, 1, 0);
		a.findViewById(R.id.contact_create_chat_btn).performClick();
		Intent one = shadowOf(a).getNextStartedActivity();
		assertEquals("1", one.getStringExtra("t_type"));
		assertEquals("1", one.getStringExtra("team_id"));
	}

	@Test
	public void contactsOfAnotherClassListThatClassesSchoolTeachers() {
		// A copy of teacher 2 as user 9 in school 2. With CLASS_ID 4 the contacts list shows one
		// group, and its first child is this user.
		Map<String, String> zhao = new LinkedHashMap<>(server.store().find("users", "user_id", "2"));
		zhao.putAll(Map.of("user_id", "9", "real_name", "赵老师", "school_id", "2"));
		server.store().table("users").add(zhao);
		login(TEACHER, PASSWORD);
		Constants.CLASS_ID = "4";
		ContactsActivity a = start(ContactsActivity.class, null);
		ExpandableListView el = (ExpandableListView) a.findViewById(R.id.contact_expandablelistlist);
		assertTrue(waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 1));
		clickChild(el, 0, 0);
		assertEquals("赵老师", shadowOf(a).getNextStartedActivity().getStringExtra(Constants.TEAM_NAME));
	}

	/**
	 * The stray ] before the face markup stays plain text; only the bracketed face becomes an
	 * image.
	 */
	@Test
	public void aClosingBracketBeforeAFaceIsShownAsText() {
		login(TEACHER, PASSWORD);
		ChatActivity a = chat("3", "1", "张丽", 1).get();
		send(a, "好]的[微笑]");
		TextView shown = (TextView) row(list(a, R.id.listview), 0).findViewById(R.id.tv_chatcontent);
		assertEquals("好]的", shown.getText().toString().substring(0, 3));
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		assertTrue(waitFor(() -> last("im_messages") != null));
	}

	@Test
	public void pasteGivesWhatWasCopiedBeforeTheChatOpened() {
		// The clipboard is filled before the chat opens. A long press on the input and confirm
		// then paste that text.
		login(TEACHER, PASSWORD);
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("13800000003");
		ChatActivity a = chat("3", "1", "张丽", 1).get();
		a.findViewById(R.id.et_sendmessage).performLongClick();
		confirm();
		assertTrue(waitFor(() -> "13800000003".equals(text(a.getWindow().getDecorView(), R.id.et_sendmessage))));
	}

	@Test
	public void aTappedVoiceRowAnimatesItself() {
		login(TEACHER, PASSWORD);
		// Two voice entries from user 3 are put into the teacher's local history, so the chat
		// lists them without a request.
		for (int i = 0; i < 2; i++) {
			ChatMsgEntity voice = new ChatMsgEntity();
			voice.setUserId("3");
			voice.setToId("3");
			voice.setMsgType(true);
			voice.setType(3);
			voice.setVoicePath(Constants.HOST + "/Uploads/voice_" + i + ".amr");
			voice.setVoiceLength("3");
			voice.setTime("" + (1700000000 + i));
			voice.setFiled(1);
			new DBManager(app, "2").addChatHistory(voice);
		}
		ListView lv = list(chat("3", "1", "张丽", 1).get(), R.id.listview);
		assertTrue(waitFor(() -> rows(lv) == 2));
		View first = row(lv, 0);
		View second = row(lv, 1);
		// Tapping the first row's voice icon must run only that row's animation.
		first.findViewById(R.id.iv_chat_voice).performClick();
		assertTrue(((AnimationDrawable) ((ImageView) first.findViewById(R.id.iv_chat_voice)).getDrawable()).isRunning());
		assertFalse(((AnimationDrawable) ((ImageView) second.findViewById(R.id.iv_chat_voice)).getDrawable()).isRunning());
	}

	/**
	 * Steps the looper until a new loading dialog shows, then destroys the activity mid-load; the
	 * dialog must close. settle lets the pending request end.
	 */
	@Test
	public void leavingTheListWhileItLoadsClosesTheLoadingDialog() throws Exception {
		login(TEACHER, PASSWORD);
		Dialog before = ShadowDialog.getLatestDialog();
		ActivityController<CommunicateActivity> c = Robolectric.buildActivity(CommunicateActivity.class).create();
		// At most 400 rounds: each runs one pending task, or sleeps 10 ms while the reply is still
		// on its way.
		for (int i = 0; i < 400 && (ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing()); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		c.destroy();
		assertFalse(loading.isShowing());
		settle();
	}

	@Test
	public void aPictureThatFailedToLoadIsNeitherSavedNorShared() {
		// The image does not exist, so loading fails. Save and share both then show the
		// save-failed toast, and no share activity starts.
		LookOverActivity l = start(LookOverActivity.class, new Intent().putExtra("img_path", Constants.HOST + "/Uploads/none.png"));
		assertTrue(waitFor(() -> "图片加载失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		for (int id : new int[] { R.id.tv_look_img_dialog_save, R.id.tv_look_img_dialog_send }) {
			l.findViewById(R.id.iv_look_pic_dialog).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
			assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast().toString());
		}
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void aColleagueWithoutANameIsSortedUnderHash() {
		// A user with an empty real_name is sorted last, under #, after the two named contacts.
		Map<String, String> blank = new LinkedHashMap<>(server.store().find("users", "user_id", "2"));
		blank.putAll(Map.of("user_id", "9", "real_name", ""));
		server.store().table("users").add(blank);
		login(TEACHER, PASSWORD);
		ListView sorted = list(start(AllContactorsActivity.class, null), R.id.all_contacts_listview);
		assertTrue(waitFor(() -> sorted.getCount() == 3));
		assertEquals("#", ((ContactorBean) sorted.getItemAtPosition(2)).getSortLetters());
	}

	/** Teachers 王校长 and 赵老师 (no sign); parent 孙爸爸 comes without a phone. */
	@Test
	public void contactListsKeepGroupsChildrenSignsAndTicksInStep() {
		// The picker and the contacts list must each show one group of two children. A child built
		// from a recycled row shows an empty sign when its user has none. Ticks stay with their
		// rows: ticking and unticking row 1 after a recycle leaves row 0 ticked, so create opens
		// the chat with user 1.
		Map<String, String> zhao = new LinkedHashMap<>(server.store().find("users", "user_id", "2"));
		zhao.putAll(Map.of("user_id", "9", "real_name", "赵老师", "sign_desc", ""));
		Map<String, String> sun = new LinkedHashMap<>(server.store().find("users", "user_id", "3"));
		sun.remove("phone");
		sun.putAll(Map.of("user_id", "10", "real_name", "孙爸爸"));
		server.store().table("users").addAll(List.of(zhao, sun));
		server.store().table("parents").add(new LinkedHashMap<>(Map.of("user_id", "10", "student_id", "1", "relation", "父亲")));
		login(TEACHER, PASSWORD);
		ExpandableListView picker = (ExpandableListView) start(AllContactorsUI.class, null).findViewById(R.id.exl_all_contact);
		ContactsActivity a = start(ContactsActivity.class, null);
		ExpandableListView el = (ExpandableListView) a.findViewById(R.id.contact_expandablelistlist);
		for (ExpandableListView lv : new ExpandableListView[] { picker, el }) {
			ExpandableListAdapter ad = lv.getExpandableListAdapter();
			assertTrue(waitFor(() -> ad.getGroupCount() > 0));
			assertEquals(1, ad.getGroupCount());
			assertEquals(2, ad.getChildrenCount(0));
			View recycled = ad.getChildView(0, 0, false, null, lv);
			assertEquals("", text(ad.getChildView(0, 1, false, recycled, lv), R.id.contacts_child_sign));
		}
		ExpandableListAdapter ad = el.getExpandableListAdapter();
		tick(el, 0, 0);
		ad.getChildView(0, 1, false, ad.getChildView(0, 0, false, null, el), el);
		tick(el, 0, 1);
		assertTrue(((CheckBox) ad.getChildView(0, 0, false, null, el).findViewById(R.id.contacts_child_cb)).isChecked());
		tick(el, 0, 1);
		assertTrue(((CheckBox) ad.getChildView(0, 0, false, null, el).findViewById(R.id.contacts_child_cb)).isChecked());
		a.findViewById(R.id.contact_create_chat_btn).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("team_id"));
	}

	/**
	 * Opens the contact picker, ticks the first child of each given group and returns the result
	 * Intent of its confirm button.
	 */
	private Intent pick(int... groups) {
		AllContactorsUI ui = start(AllContactorsUI.class, null);
		ExpandableListView el = (ExpandableListView) ui.findViewById(R.id.exl_all_contact);
		assertTrue(waitFor(() -> el.getExpandableListAdapter().getGroupCount() == 2));
		for (int g : groups) {
			tick(el, g, 0);
		}
		ui.findViewById(R.id.tv_all_contactors_sure).performClick();
		return shadowOf(ui).getResultIntent();
	}

	/**
	 * A submit with one picked member and no name leaves the screen open. With two members and a
	 * name the room is created. The group then opens from the groups tab as team type 2, and a
	 * message from user 3 updates its conversation under the group name. Leaving the group leaves
	 * two members in the room.
	 */
	@Test
	public void groupIsCreatedOpenedAsAGroupAndLeft() throws Exception {
		login(TEACHER, PASSWORD);
		CreateGroupActivity cg = start(CreateGroupActivity.class, null);
		cg.findViewById(R.id.create_g_add_tv).performClick();
		Intent pick = shadowOf(cg).getNextStartedActivityForResult().intent;
		shadowOf(cg).receiveResult(pick, Activity.RESULT_OK, pick(0));
		cg.findViewById(R.id.create_g_sunmit_btn).performClick();
		assertFalse(cg.isFinishing());
		shadowOf(cg).receiveResult(pick, Activity.RESULT_OK, pick(0, 1));
		assertEquals(2, list(cg, R.id.create_g_lv).getCount());
		((EditText) cg.findViewById(R.id.create_g_name_et)).setText("家校群");
		cg.findViewById(R.id.create_g_sunmit_btn).performClick();
		assertTrue(waitFor(cg::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(cg).getResultCode());
		ContactsActivity c = start(ContactsActivity.class, null);
		((RadioButton) c.findViewById(R.id.contact_group_rb)).setChecked(true);
		ListView groups = list(c, R.id.contact_list);
		assertTrue(waitFor(() -> groups.getCount() == 1));
		assertEquals("家校群", text(row(groups, 0), R.id.group_item_tv));
		groups.performItemClick(row(groups, 0), 0, 0);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(c).getNextStartedActivity()).setup();
		send(chat.get(), "欢迎");
		chat.pause().stop();
		assertTrue(waitFor(() -> !new DBManager(app, "2").queryTalk().isEmpty()));
		assertEquals(2, new DBManager(app, "2").queryTalk().get(0).getTeamType());
		// Registers the teacher's push account so the server's push for the next message reaches
		// this app.
		XGPushManager.registerPush(app, "sp_2", null);
		post("Imdata/send_mess", "user_id", "3", "t_id", chat.get().getIntent().getStringExtra("team_id"), "type", "0", "content", "好的",
				"refer", "android", "t_type", "2");
		assertTrue(waitFor(() -> "好的".equals(new DBManager(app, "2").queryTalk().get(0).getContent())));
		assertEquals("家校群", new DBManager(app, "2").queryTalk().get(0).getTeam_name());
		groups.getOnItemLongClickListener().onItemLongClick(groups, row(groups, 0), 0, 0);
		confirm();
		assertTrue(waitFor(() -> groups.getCount() == 0));
		// Two rows remain in the room after the teacher left.
		assertEquals(2, server.store().table("im_room_users").size());
	}

	@Test
	public void groupMembersAreRemovedAndAddedThroughThePinyinPicker() throws Exception {
		// The f_ids value is sent as given; the room is named and owned by user 2.
		String team = post("Imdata/add_room", "u_id", "2", "f_ids", "WyIxIiwiMyJd", "team_name", "教研组").getJSONObject("data").getString("team_id");
		login(TEACHER, PASSWORD);
		HashMap<String, String> map = new HashMap<>(Map.of("team_id", team, "team_name", "教研组"));
		GroupContactsActivity g = start(GroupContactsActivity.class, new Intent().putExtra("team", map));
		ListView lv = list(g, R.id.group_contact_lv);
		assertTrue(waitFor(() -> lv.getCount() == 3));
		assertEquals("张丽", text(row(lv, 2), R.id.contacts_child_name));
		ImageView second = (ImageView) row(lv, 1).findViewById(R.id.contacts_child_header);
		// Waits until the second member's head is a loaded image rather than the logo placeholder.
		assertTrue(waitFor(() -> shadowOf(second.getDrawable()).getCreatedFromResId() != R.drawable.logo));
		// Long-pressing the third member and confirming removes them, leaving two.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 2), 2, 2);
		confirm();
		assertTrue(waitFor(() -> lv.getCount() == 2));
		g.findViewById(R.id.group_contact_add_iv).performClick();
		Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
		// The picker lists two contacts sorted by pinyin with section letters. Typing zhang
		// filters the list to one, and ticking and submitting adds that contact back, giving three
		// members on the server.
		AllContactorsActivity all = start(AllContactorsActivity.class, pick);
		ListView sorted = list(all, R.id.all_contacts_listview);
		assertTrue(waitFor(() -> sorted.getCount() == 2));
		assertEquals("王校长", ((ContactorBean) sorted.getItemAtPosition(0)).getUser_name());
		assertEquals("Z", text(row(sorted, 1), R.id.sort_catalog_tv));
		((EditText) all.findViewById(R.id.all_contacts_filter_edit)).setText("zhang");
		assertEquals(1, sorted.getCount());
		((CheckBox) row(sorted, 0).findViewById(R.id.sort_cb)).performClick();
		all.findViewById(R.id.all_submit).performClick();
		shadowOf(g).receiveResult(pick, Activity.RESULT_OK, shadowOf(all).getResultIntent());
		assertTrue(waitFor(() -> lv.getCount() == 3));
		assertEquals(3, server.store().findAll("im_room_users", "team_id", team).size());
	}

	/**
	 * The parent's questionnaire list shows the title, the participant count and a from–to date
	 * range. A click opens the web page with the responses path for questionnaire 1 and user 3.
	 */
	@Test
	public void parentQuestionnairesOpenTheResponsesPage() {
		login(PARENT, PASSWORD);
		QuestionListActivity a = start(QuestionListActivity.class, null);
		ListView lv = list(a, R.id.activity_question_lv);
		assertTrue(waitFor(() -> lv.getCount() == 1));
		assertEquals("家长满意度调查", text(row(lv, 0), R.id.qi_item_tv));
		assertEquals("参与人数1", text(row(lv, 0), R.id.qi_p_num_tv));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Expected dates use the same pattern and the default time zone, built from the
		// millisecond values the server seeds.
		assertEquals(day.format(new Date(1735689600000L)) + "至" + day.format(new Date(1767225600000L)), text(row(lv, 0), R.id.qi_p_time_tv));
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(QuestionActivity4Web.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("activity_4_web_url").contains("questionnaire_responses/id/1/user_id/3/"));
	}

	/**
	 * A message to user 3 raises the unread count, shows in the open chat with its sender, posts a
	 * notification and sets COMMUNICATE_IS_VISIBLE. With the push setting off, a second message
	 * still counts as unread but posts no notification and does not show in a chat with another
	 * user. A teacher's homework release then sets HOMEWORK_IS_VISIBLE and broadcasts witch_view
	 * 4.
	 */
	@Test
	public void pushBumpsUnreadShowsInItsOpenChatNotifiesAndRaisesBadges() throws Exception {
		login(PARENT, PASSWORD);
		XGPushManager.registerPush(app, "sp_3", null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ListView withTeacher = list(chat("2", "1", "李老师", 1).get(), R.id.listview);
		say("2", "3", "明天春游");
		// The sender's own account receives no push.
		assertNull(server.store().find("pushes", "account", "sp_2"));
		DBManager db = new DBManager(app, "3");
		assertTrue(waitFor(() -> db.queryTalkNumBaseId("2") == 1 && shadowOf(nm).getNotification(0) != null && rows(withTeacher) == 1));
		assertEquals("明天春游", db.queryTalk().get(0).getContent());
		assertEquals("明天春游", msg(withTeacher, 0).getText());
		assertTrue(Constants.COMMUNICATE_IS_VISIBLE);
		ListView withMaster = list(chat("1", "1", "王校长", 1).get(), R.id.listview);
		nm.cancelAll();
		// Turns the config "push" setting off; after that the next message must post no
		// notification.
		app.getSharedPreferences("config", 0).edit().putBoolean("push", false).commit();
		say("2", "3", "记得带水");
		assertTrue(waitFor(() -> db.queryTalkNumBaseId("2") == 2 && "记得带水".equals(db.queryTalk().get(0).getContent())));
		assertNull(shadowOf(nm).getNotification(0));
		assertEquals(0, rows(withMaster));
		// Cleared first so the wait below sees the release set it again.
		Constants.HOMEWORK_IS_VISIBLE = false;
		login(TEACHER, PASSWORD);
		HomeworkActivity home = start(HomeworkActivity.class, null);
		home.findViewById(R.id.home_work_write_iv).performClick();
		ReleaseMessage release = start(ReleaseMessage.class, shadowOf(home).getNextStartedActivity());
		((EditText) release.findViewById(R.id.release_message_content_et)).setText("预习第五课");
		release.findViewById(R.id.release_message_send_tv).performClick();
		assertTrue(waitFor(() -> release.isFinishing() && Constants.HOMEWORK_IS_VISIBLE));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent carries witch_view 4.
		assertEquals(4, sent.get(sent.size() - 1).getIntExtra("witch_view", 0));
	}
}
