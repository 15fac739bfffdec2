/*
 * Robolectric tests cover the "me" tab, settings, timetable, profile, password, feedback, class
 * photo, questionnaire and teacher-data screens, all against the test server's store. Each test
 * logs in first. Tests that write to an account go through copyUser, which clones a seeded user
 * and its parent and teacher links under a new phone, so the seeded accounts stay unchanged.
 * Helpers read and type into views, name the next started Activity, flatten store rows into
 * strings, and post HTML forms found in fetched pages. Asynchronous results are polled with
 * waitFor.
 */
package com.alravio.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alravio.corp.constants.Constants;
import com.alravio.corp.server.Store;
import com.alravio.corp.ui.grade.activity.ClassGradeGalleryActivity;
import com.alravio.corp.ui.me.activity.*;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.Safety;
import com.alravio.corp.utils.TipHelper;
import com.alravio.corp.welcome.PerfectTeacherData;
import com.alravio.corp.welcome.UserLoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MeTest extends AppTestBase {

	/** Logs in as a new account copied from an existing one (roles, classes, children), so edits stay private. */
	private static String copyUser(String phone, String like) {
		Store s = server.store();
		// The copy is a new LinkedHashMap, so changing the phone leaves the seeded row untouched.
		// insert then supplies the new user_id.
		Map<String, String> user = new LinkedHashMap<>(s.find("users", "phone", like));
		String old = user.get("user_id");
		user.put("phone", phone);
		String id = s.insert("users", "user_id", user).get("user_id");
		// Each parent and teacher link of the old user is copied with user_id swapped. A null key
		// column means no generated id is read back.
		for (String table : new String[] { "parents", "teachers" }) {
			for (Map<String, String> r : s.findAll(table, "user_id", old)) {
				Map<String, String> row = new LinkedHashMap<>(r);
				row.put("user_id", id);
				s.insert(table, null, row);
			}
		}
		login(phone, PASSWORD);
		return id;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String next(Activity a) {
		Intent[] next = new Intent[1];
		// The result of waitFor is ignored. If no Activity starts in time, this returns null and
		// the caller's assertEquals reports it.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0] == null ? null : next[0].getComponent().getClassName();
	}

	private static String rows(String table, String key, String value, String... columns) {
		// Flattens matching rows: columns are joined by "/" and each row ends with ",". For
		// example, week, lesson and subject give "1/1/语文," per row, so a whole table compares as
		// one string.
		StringBuilder s = new StringBuilder();
		for (Map<String, String> r : server.store().findAll(table, key, value)) {
			for (String c : columns) {
				s.append(r.get(c)).append(c == columns[columns.length - 1] ? "," : "/");
			}
		}
		return s.toString();
	}

	private static String page(Activity a, int webView) throws IOException {
		return http(shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl(), null);
	}

	/** Posts the page's form as a browser does: its text inputs as they stand, then the given fields. */
	private static String submit(String html, String... fields) throws IOException {
		// The regex matches only inputs whose name comes before a value attribute. Each match is
		// appended as &name=value, URL-encoded, so the body starts with "&".
		Matcher m = Pattern.compile("<input name=\"([^\"]+)\"[^>]*value=\"([^\"]*)\"").matcher(html);
		StringBuilder form = new StringBuilder();
		while (m.find()) {
			form.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2), "UTF-8"));
		}
		// Given fields are appended after the page's own inputs, as name and value pairs read in
		// twos.
		for (int i = 0; i < fields.length; i += 2) {
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
		// The page's first action attribute is the post target, and the HTML is the failure
		// message if no action is found.
		assertTrue(html, action.find());
		return http(action.group(1), form.toString());
	}

	@Test
	public void meTabShowsTheUserSwitchesClassAndKeepsSettings() {
		login(TEACHER, PASSWORD);
		MeActivity me = start(MeActivity.class, new Intent());
		assertEquals("李老师|教书育人", text(me, R.id.me_user_name_tv) + "|" + text(me, R.id.me_user_sign_tv));
		click(me, R.id.school_login_iv);
		((ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).performItemClick(null, 1, 1);
		assertEquals("4|西山第一中学", Constants.CLASS_ID + "|" + text(me, R.id.tv_activity_me_title));

		// Three clicks turn push, sound and vibration off in the "config" preferences, after which
		// showTip must not vibrate.
		click(me, R.id.tv_push_setting);
		click(me, R.id.tv_push_setting_voice);
		click(me, R.id.tv_push_setting_vibrator);
		SharedPreferences config = me.getSharedPreferences("config", 0);
		assertFalse(config.getBoolean("push", true) || config.getBoolean("isVoice", true) || config.getBoolean("isVibrator", true));
		TipHelper.showTip(me);
		assertFalse(shadowOf(me.getSystemService(Vibrator.class)).isVibrating());

		click(me, R.id.me_clear_layout);
		assertEquals("0.0M|已成功清除缓存", text(me, R.id.tv_clear_size) + "|" + toast());
		// A saved password is planted so the exit click can be seen clearing "user_data_pass"
		// before returning to login.
		me.getSharedPreferences("user_data_pass", 0).edit().putString("user_password", PASSWORD).commit();
		click(me, R.id.app_set_exit);
		assertTrue(me.getSharedPreferences("user_data_pass", 0).getAll().isEmpty());
		assertEquals(UserLoadingActivity.class.getName(), next(me));
	}

	@Test
	public void timetableShowsTheClassAndItsTeacherEditsIt() throws IOException {
		login(PARENT, PASSWORD);
		// A parent sees a read-only timetable whose page calls the close bridge. A teacher sees
		// every class they teach.
		String html = page(start(ClassTimeTable.class, new Intent()), R.id.webview);
		assertTrue(html, html.contains("<td>语文</td>") && html.contains("classes_table_android.close()"));

		login(TEACHER, PASSWORD);
		ClassTimeTable table = start(ClassTimeTable.class, new Intent());
		html = page(table, R.id.webview);
		assertTrue(html, html.contains("一年级1班") && html.contains("初一1班"));
		click(table, R.id.set_classes_table);
		assertEquals(SetClassTimeTable.class.getName(), next(table));
		SetClassTimeTable edit = start(SetClassTimeTable.class, new Intent());
		// The edit form is posted with one cell changed, c_3_1. Calling the page's bridge object
		// then finishes the activity.
		assertTrue(submit(page(edit, R.id.webview_set), "c_3_1", "美术").contains("set_classes_table_android.close()"));
		((SetClassTimeTable) shadowOf((WebView) edit.findViewById(R.id.webview_set))
				.getJavascriptInterface("set_classes_table_android")).close();
		assertTrue(edit.isFinishing());
		// Store rows are listed as week/lesson/subject. Only week 3, lesson 1 changed, and the
		// others keep their seeded subjects.
		assertEquals("1/1/语文,2/1/数学,3/1/美术,1/2/数学,2/2/英语,", rows("syllabus", "class_id", "1", "week", "lesson", "subject"));
	}

	@Test
	public void timetableLinksToOtherSitesOpenOutsideTheApp() {
		login(TEACHER, PASSWORD);
		for (Activity a : new Activity[] { start(ClassTimeTable.class, new Intent()), start(SetClassTimeTable.class, new Intent()) }) {
			WebView web = (WebView) a.findViewById(a instanceof ClassTimeTable ? R.id.webview : R.id.webview_set);
			// A link on the app's own server loads inside the WebView. The off-server link that
			// follows keeps that page and leaves through an ACTION_VIEW intent.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constants.BASE_URL + "Syllabusdata/class_syllabus_get/class_id/4");
			assertEquals(Constants.BASE_URL + "Syllabusdata/class_syllabus_get/class_id/4", shadowOf(web).getLastLoadedUrl());
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constants.HOST + ".example.org/table");
			assertEquals(Constants.BASE_URL + "Syllabusdata/class_syllabus_get/class_id/4", shadowOf(web).getLastLoadedUrl());
			Intent out = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " " + Constants.HOST + ".example.org/table", out.getAction() + " " + out.getDataString());
		}
		int sdk = Build.VERSION.SDK_INT;
		// Below SDK 17, neither timetable screen registers its JavaScript bridge. SDK_INT is
		// restored afterwards for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			assertNull(shadowOf((WebView) start(ClassTimeTable.class, new Intent()).findViewById(R.id.webview))
					.getJavascriptInterface("classes_table_android"));
			assertNull(shadowOf((WebView) start(SetClassTimeTable.class, new Intent()).findViewById(R.id.webview_set))
					.getJavascriptInterface("set_classes_table_android"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void profileIsCheckedSavedAndKeepsTheOtherFields() throws IOException {
		String id = copyUser("13800000021", TEACHER);
		SetUserDataActivity set = start(SetUserDataActivity.class, new Intent());
		assertEquals("李老师|东湖区", text(set, R.id.set_user_name_et) + "|" + text(set, R.id.user_city_edit));
		// Phone is checked before email, so a short phone is reported first. Fixing it then
		// exposes the bad email.
		type(set, R.id.set_user_photo_et, "1380000");
		click(set, R.id.set_user_save_iv);
		assertEquals("手机格式不正确!", toast());
		type(set, R.id.set_user_photo_et, "13800000031");
		type(set, R.id.user_email_edit, "li@");
		click(set, R.id.set_user_save_iv);
		assertEquals("邮箱格式不正确!", toast());
		type(set, R.id.user_email_edit, "li@example.com");
		type(set, R.id.set_user_name_et, "李明");
		// Tapping the city field starts a region picker, whose result supplies the region map and
		// the city name.
		click(set, R.id.user_city_edit);
		HashMap<String, String> region = new HashMap<>(Map.of("region_id", "3", "region_name", "西山区"));
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("region", region).putExtra("region_name_city", "示范市"));
		File photo = new File(set.getCacheDir(), "face.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// picPicked is given the path of a real 20x20 JPEG, so saving also uploads a non-empty
		// head image.
		set.picPicked(photo.getPath(), null);
		click(set, R.id.set_user_save_iv);
		assertTrue(waitFor(set::isFinishing));

		// The store row gets the new name, phone, email and region id, and the head image is
		// uploaded.
		assertEquals("李明/13800000031/li@example.com/3,", rows("users", "user_id", id, "real_name", "phone", "email", "region_id"));
		assertTrue(server.store().upload(server.store().find("users", "user_id", id).get("user_head")).length > 0);
		Map<String, ?> saved = set.getSharedPreferences("user_info", 0).getAll();
		// Local preferences store the city and region names joined, keep integral and school_id
		// from login, and keep the local photo path as user_head.
		assertEquals("李明|示范市西山区|80|1|" + photo, saved.get("real_name") + "|" + saved.get("region_name") + "|"
				+ saved.get("integral") + "|" + saved.get("school_id") + "|" + saved.get("user_head"));
	}

	@Test
	public void passwordChangeNeedsBothFieldsAndTheNewOneLogsIn() {
		String phone = "13800000022";
		copyUser(phone, PARENT);
		UpdataPass pass = start(UpdataPass.class, new Intent());
		// Empty old and new fields are each refused with their own toast before any request.
		click(pass, R.id.btn_update_pass_save);
		assertEquals("请输入旧密码", toast());
		type(pass, R.id.et_update_pass_old_pass, PASSWORD);
		click(pass, R.id.btn_update_pass_save);
		assertEquals("请输入新密码", toast());
		type(pass, R.id.et_update_pass_new_pass, "654321");
		click(pass, R.id.btn_update_pass_save);
		assertTrue(waitFor(() -> "密码修改成功".equals(toast())));
		// The saved local password is the MD5 of the new one, and logging in with it succeeds.
		assertEquals(Safety.getMD5("654321"), MySharedPreferences.getUserPassword(pass).getUser_password());
		assertTrue(login(phone, "654321") != null);
		UserLoadingActivity old = start(UserLoadingActivity.class, null);
		type(old, R.id.edit_loading, phone);
		type(old, R.id.loading_password_edit, PASSWORD);
		click(old, R.id.loading_button);
		// The old password is now refused on the login screen.
		assertTrue(waitFor(() -> "用户名或密码错误".equals(toast())));
	}

	@Test
	public void feedbackIsStoredAndListedForTheManager() throws IOException {
		login(PARENT, PASSWORD);
		AdeaBackActivity idea = start(AdeaBackActivity.class, new Intent());
		// An empty feedback box is refused. A filled one finishes the screen and stores the
		// proposal, which the manager's list endpoint returns with the sender's name.
		click(idea, R.id.idea_commit_btn);
		assertEquals("请填写反馈内容", toast());
		type(idea, R.id.idea_content_et, "希望增加体育课");
		click(idea, R.id.idea_commit_btn);
		assertTrue(waitFor(idea::isFinishing));
		assertEquals("反馈成功!", toast());
		String list = http(Constants.BASE_URL + "Questionnairedata/get_proposal_list/p/1", "school_id=1&number=15");
		assertTrue(list, list.contains("\"content\":\"希望增加体育课\"") && list.contains("\"real_name\":\"张丽\""));
	}

	@Test
	public void feedbackIsListedUnderTheClassItWasSentFrom() throws IOException {
		login(PARENT, PASSWORD);
		// Feedback sent while class 3 is current is listed with class 3's grade and class name.
		Constants.CLASS_ID = "3";
		AdeaBackActivity idea = start(AdeaBackActivity.class, new Intent());
		type(idea, R.id.idea_content_et, "希望增加体育课");
		click(idea, R.id.idea_commit_btn);
		assertTrue(waitFor(idea::isFinishing));
		String list = http(Constants.BASE_URL + "Questionnairedata/get_proposal_list/p/1", "school_id=1&number=15");
		assertTrue(list, list.contains("\"year\":\"二年级\",\"class_name\":\"1班\",\"real_name\":\"张丽\""));
	}

	@Test
	public void versionReplyWithoutDownloadSaysTheAppIsCurrent() {
		login(TEACHER, PASSWORD);
		MeActivity me = start(MeActivity.class, new Intent());
		// A reply with what 1 is posted straight to the screen's handler. Its data is null, which
		// must be read as "already current", not as a download.
		Message reply = Message.obtain(ReflectionHelpers.<Handler>getField(me, "httpHandler"), 1);
		reply.getData().putString("webContent", "{\"status\":1,\"info\":\"已是最新版本\",\"data\":null}");
		reply.sendToTarget();
		settle();
		assertEquals("当前为最新版本", toast());
	}

	@Test
	public void settingsMenuRowsFollowTheRoleAndAppSettingsAreSaved() {
		login(PARENT, PASSWORD);
		DataSetting menu = start(DataSetting.class, new Intent());
		// A parent's menu hides the teacher row, and a teacher's menu hides the student row. Each
		// visible row opens its own screen.
		assertEquals(View.GONE, menu.findViewById(R.id.data_set_teacher).getVisibility());
		click(menu, R.id.data_set_student);
		assertEquals(StudentSurveyActivity.class.getName(), next(menu));
		click(menu, R.id.data_set_user_layout);
		assertEquals(SetUserDataActivity.class.getName(), next(menu));
		click(menu, R.id.data_set_app_set);
		assertEquals(AppSetActvity.class.getName(), next(menu));

		login(TEACHER, PASSWORD);
		menu = start(DataSetting.class, new Intent());
		assertEquals(View.GONE, menu.findViewById(R.id.data_set_student).getVisibility());
		click(menu, R.id.data_set_teacher);
		assertEquals(PerfectTeacherData.class.getName(), next(menu));
		// The role flags are removed from user_info one at a time, and the menu must still start
		// each time. Its back icon then finishes it.
		menu.getSharedPreferences("user_info", 0).edit().remove("parent").commit();
		start(DataSetting.class, new Intent());
		menu.getSharedPreferences("user_info", 0).edit().remove("master").commit();
		menu = start(DataSetting.class, new Intent());
		click(menu, R.id.data_set_iv);
		assertTrue(menu.isFinishing());

		// Ticking the first app setting stores grade_notice in "soft_set".
		click(start(AppSetActvity.class, new Intent()), R.id.app_set_checkBox1);
		assertTrue(menu.getSharedPreferences("soft_set", 0).getBoolean("grade_notice", false));
	}

	@Test
	public void parentAddsAChildInAnotherSchool() {
		String id = copyUser("13800000023", PARENT);
		StudentSurveyActivity survey = start(StudentSurveyActivity.class, new Intent());
		// The form opens on the existing child, and the class spinner fills with two classes.
		assertEquals("张小明", text(survey, R.id.student_name_et));
		assertTrue(((RadioButton) survey.findViewById(R.id.radioGroup_reg_female)).isChecked());
		Spinner classes = (Spinner) survey.findViewById(R.id.student_select_class_tv);
		assertTrue(waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2));
		type(survey, R.id.student_name_et, "");
		click(survey, R.id.add_student_data);
		assertEquals("学生姓名不能为空！", toast());

		type(survey, R.id.student_name_et, "张小红");
		click(survey, R.id.student_school_name);
		// Picking school 2 clears the class list, so saving without a class is refused.
		shadowOf(survey).receiveResult(shadowOf(survey).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("school_name", "西山第一中学").putExtra("school_id", "2"));
		assertTrue(waitFor(() -> classes.getCount() == 0 && classes.getSelectedItem() == null));
		click(survey, R.id.add_student_data);
		assertEquals("班级不能为空！", toast());
		((Spinner) survey.findViewById(R.id.student_select_grade_tv)).setSelection(6);
		assertTrue(waitFor(() -> classes.getAdapter().getCount() == 2 && "4".equals(Constants.CLASS_ID)));
		// Selection is repeated inside the poll because a late class load can reset it. Class
		// position 1 is expected to be class 5.
		assertTrue(waitFor(() -> {
			if (classes.getSelectedItemPosition() != 1) {
				classes.setSelection(1);
			}
			return "5".equals(Constants.CLASS_ID);
		}));
		click(survey, R.id.save_data_button);
		assertEquals(UserLoadingActivity.class.getName(), next(survey));
		String children = "";
		for (Map<String, String> p : server.store().findAll("parents", "user_id", id)) {
			children += rows("students", "student_id", p.get("student_id"), "real_name", "class_id", "sex");
		}
		// The parent now links to both children, each with its class id and sex.
		assertEquals("张小明/1/1,张小红/5/1,", children);
	}

	@Test
	public void childrenSelectorListsTheChildren() {
		login(PARENT, PASSWORD);
		StudentSurveyActivity survey = start(StudentSurveyActivity.class, new Intent());
		// the screen gives the selector (tab_student_data) the id 0
		assertEquals("张小明", ((Spinner) survey.findViewById(0)).getSelectedItem());
	}

	@Test
	public void pointsShowTheSavedIntegralOrNoneYet() {
		login(TEACHER, PASSWORD);
		IntegralQueryActivity points = start(IntegralQueryActivity.class, new Intent());
		// The stored integral is shown with its unit. The literal string "null" in preferences
		// gives the no-points message instead.
		assertEquals("80积分", text(points, R.id.integral_query_tv));
		points.getSharedPreferences("user_info", 0).edit().putString("integral", "null").commit();
		assertEquals("您还没有获得任何积分哦！", text(start(IntegralQueryActivity.class, new Intent()), R.id.integral_query_tv));
	}

	@Test
	public void classPhotosShowMoreAgainAfterARefresh() {
		// Six dynamics with one image each are added on top of the seeded ones, making more than
		// the first page holds.
		for (int i = 0; i < 6; i++) {
			String id = server.store().insert("dynamics", "mess_id", new HashMap<>(Map.of("class_id", "1", "content", "照片" + i,
					"add_time", "2025-02-0" + (i + 1) + " 08:00:00"))).get("mess_id");
			server.store().insert("dynamic_imgs", "img_id", new HashMap<>(Map.of("mess_id", id, "img_path", "dyn_1.png")));
		}
		login(PARENT, PASSWORD);
		ClassPhotoActivity photos = start(ClassPhotoActivity.class, new Intent());
		ListView list = (ListView) photos.findViewById(R.id.class_photo_pullListView);
		View more = list.findViewById(R.id.list_footview);
		// The count includes one extra view at each end, read here as header and footer, around 8
		// items.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 8 + 1));
		more.performClick();
		// Once every page is loaded, the footer hides. A refresh restarts paging and shows it
		// again.
		assertTrue(waitFor(() -> more.getVisibility() == View.GONE));
		photos.onRefresh();
		assertTrue(waitFor(() -> more.getVisibility() == View.VISIBLE));
	}

	@Test
	public void classPhotosArePagedAndOpenTheGallery() throws IOException {
		login(PARENT, PASSWORD);
		ClassPhotoActivity photos = start(ClassPhotoActivity.class, new Intent());
		ListView list = (ListView) photos.findViewById(R.id.class_photo_pullListView);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2 + 1));
		photos.onRefresh();
		// Refreshing leaves the same count, so reloaded rows replace the list instead of being
		// appended.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 2 + 1));
		// Position 1 is the first item after the header. It opens the gallery with its class id
		// and add_time.
		list.performItemClick(null, 1, 1);
		Intent gallery = shadowOf(photos).getNextStartedActivity();
		assertEquals(ClassGradeGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("1|2025-01-06 18:20:00", gallery.getStringExtra("class_id") + "|" + gallery.getStringExtra("add_time"));
		// Page 2 at one item per page holds the older upload, and the reply reports 2 in total.
		String second = http(Constants.BASE_URL + "Sysdata/get_classimgs?p=2", "class_id=1&num=1");
		assertTrue(second, second.contains("\"add_time\":\"2025-01-02 08:30:00\"") && second.contains("\"count\":2"));
	}

	@Test
	public void questionnaireOpensItsFormAndStoresTheAnswers() throws IOException {
		String id = copyUser("13800000024", PARENT);
		StudentQestionAnswer answer = start(StudentQestionAnswer.class, new Intent());
		ListView list = (ListView) answer.findViewById(R.id.question_list_answer);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		list.performItemClick(null, 0, 0);
		String url = shadowOf(answer).getNextStartedActivity().getStringExtra("activity_4_web_url");
		// The form URL carries the questionnaire, the copied user's id, school 1 and u_type 2.
		assertTrue(url, url.endsWith("get_questionnaire_responses/id/1/user_id/" + id + "/school_id/1/u_type/2"));

		String form = http(url, null);
		// Answering only the first question is refused. Answering both stores one row per question
		// and pre-checks the chosen option when the form is reloaded.
		assertTrue(submit(form, "q_1", "一般").contains("请回答全部问题"));
		assertTrue(submit(form, "q_1", "一般", "q_2", "2小时以上").contains("提交成功"));
		assertEquals("1/一般,2/2小时以上,", rows("answers", "user_id", id, "question_id", "option"));
		assertTrue(http(url, null).contains("value=\"一般\" checked"));
	}

	@Test
	public void teacherDataChainIsSavedToTheTeacherEndpoint() {
		String id = copyUser("13800000025", TEACHER);
		TeacherSetData set = start(TeacherSetData.class, new Intent());
		Spinner subject = (Spinner) set.findViewById(R.id.subject_spinner);
		// The subject spinner fills last, after school, grade and class default to the teacher's
		// first entry.
		assertTrue(waitFor(() -> subject.getSelectedItem() != null && "语文".equals(subject.getSelectedItem().toString())));
		assertEquals("东湖实验小学|一年级|1班", ((Spinner) set.findViewById(R.id.school_spinner)).getSelectedItem() + "|"
				+ ((Spinner) set.findViewById(R.id.gride_spinner)).getSelectedItem() + "|"
				+ ((Spinner) set.findViewById(R.id.class_spinner)).getSelectedItem());
		// Adding subject 0, then subject 1, and saving stores two teacher rows for class 1. Saving
		// then returns to the login screen.
		click(set, R.id.add_subject_bnt);
		subject.setSelection(1);
		click(set, R.id.add_subject_bnt);
		click(set, R.id.sava_bnt);
		assertEquals(UserLoadingActivity.class.getName(), next(set));
		assertEquals("1/1,1/2,", rows("teachers", "user_id", id, "class_id", "subject_id"));
	}

	@Test
	public void teacherDataListsFollowASchoolChange() {
		// The new school has one class in each of two grades, so changing the school and then the
		// grade both reload classes and keep three subjects.
		String school = server.store().insert("schools", "school_id",
				new HashMap<>(Map.of("school_name", "东湖第二小学", "region_id", "2", "logo", "logo_1.png"))).get("school_id");
		server.store().insert("classes", "class_id", new HashMap<>(Map.of("school_id", school, "class_name", "3班", "year", "一年级", "code", "C1003")));
		server.store().insert("classes", "class_id", new HashMap<>(Map.of("school_id", school, "class_name", "4班", "year", "二年级", "code", "C2004")));
		login(TEACHER, PASSWORD);
		TeacherSetData set = start(TeacherSetData.class, new Intent());
		Spinner cls = (Spinner) set.findViewById(R.id.class_spinner);
		Spinner subject = (Spinner) set.findViewById(R.id.subject_spinner);
		assertTrue(waitFor(() -> subject.getSelectedItem() != null));
		settle();
		((Spinner) set.findViewById(R.id.school_spinner)).setSelection(1);
		assertTrue(waitFor(() -> cls.getCount() == 1 && "3班".equals(String.valueOf(cls.getSelectedItem())) && subject.getCount() == 3));
		settle();
		((Spinner) set.findViewById(R.id.gride_spinner)).setSelection(1);
		assertTrue(waitFor(() -> "4班".equals(String.valueOf(cls.getSelectedItem())) && subject.getCount() == 3));
	}

	@Test
	public void teacherDataRefusesAGradeWithoutClass() {
		login(TEACHER, PASSWORD);
		TeacherSetData set = start(TeacherSetData.class, new Intent());
		Spinner cls = (Spinner) set.findViewById(R.id.class_spinner);
		assertTrue(waitFor(() -> ((Spinner) set.findViewById(R.id.subject_spinner)).getSelectedItem() != null));
		((Spinner) set.findViewById(R.id.gride_spinner)).setSelection(2);
		assertTrue(waitFor(() -> cls.getCount() == 0));
		settle();
		click(set, R.id.add_subject_bnt);
		assertEquals("亲、请选择学校、班级和课程哦！", toast());
		click(set, R.id.sava_bnt);
		assertEquals("亲、班级不能为空哦！", toast());
	}
}
