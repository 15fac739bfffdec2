/*
 * Robolectric tests run the homework, score and school-manager screens against an in-process test
 * server. Each test seeds that server's store, logs in with a role, starts activities with
 * start(), and then checks both the screen and the store. Static helpers build store rows, find
 * list rows by the text in a child view, click rows and capture the next started Activity, read
 * WebView URLs, and find ListViews inside dialogs. Requests finish asynchronously, so most checks
 * poll with waitFor. Some tests also set shared static state such as Constants.CLASS_ID and
 * Build.VERSION.SDK_INT.
 */
package com.alravio.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.communicate.activity.LookOverActivity;
import com.alravio.corp.ui.grade.view.PullDownView;
import com.alravio.corp.ui.homework.activity.DetailUI;
import com.alravio.corp.ui.homework.activity.GradeResult;
import com.alravio.corp.ui.homework.activity.HomeworkActivity;
import com.alravio.corp.ui.homework.activity.ReleaseMessage;
import com.alravio.corp.ui.homework.activity.SelectChild;
import com.alravio.corp.ui.manager.activity.FeedbackActivity;
import com.alravio.corp.ui.manager.activity.ManagerActivity;
import com.alravio.corp.ui.manager.activity.PublishedQuesActivity;
import com.alravio.corp.ui.manager.activity.QuestionActivity4Web;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeworkManagerTest extends AppTestBase {

	/**
	 * Builds a row map from alternating key and value arguments, reading kv[i] and kv[i + 1]. For
	 * example, row("a", "1", "b", "2") gives {a=1, b=2}. An odd argument count throws on the last
	 * key, and a repeated key keeps its later value.
	 */
	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Inserts a homework row and returns its generated hw_id, read from the returned map under the
	 * key column name passed to insert. add_time is the current epoch second minus agoSecs. An
	 * agoSecs of 0 dates the row now, and 86400 dates it one day earlier, which is the row the
	 * second tab lists.
	 */
	private static String homework(String classId, String content, String path, long agoSecs) {
		return server.store().insert("homework", "hw_id", row("class_id", classId, "add_user", "2", "subject", "数学", "content", content,
				"path", path, "start_time", "", "end_time", "", "users", "", "refer", "",
				"add_time", "" + (System.currentTimeMillis() / 1000 - agoSecs))).get("hw_id");
	}

	/** Position of the row whose text view id shows text, or -1. */
	private static int rowOf(ListView list, int id, String text) {
		// Unwraps a header wrapper so the loop indexes only data rows. Returned positions
		// therefore exclude headers, which is why callers add 1 before clicking a list that has a
		// header.
		Adapter a = list.getAdapter();
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		// Builds a fresh row view for each position, with no recycled view, and compares the text
		// of the given child view. A null adapter yields -1, and a child that is missing or is not
		// a TextView throws.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (text.equals(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** Text that row to shows when drawn into row from's view, as a scrolled list reuses its row views. */
	private static String reused(ListView list, int id, int from, int to) {
		// Builds row from's view, then hands it to getView for row to as the view to recycle, as a
		// scrolling list does. The result shows whether row to overwrites every field that row
		// from left in the view. This helper assumes the adapter is header-wrapped.
		Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return ((TextView) a.getView(to, a.getView(from, null, list), list).findViewById(id)).getText().toString();
	}

	private static ListView pulled(Activity a, int id) {
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	/** Waits until a row shows text, and returns its position. */
	private static int waitRow(ListView list, int id, String text) {
		// The one-element array lets the lambda store the found position, since captured locals
		// must be effectively final. The assert message is the sought text, so a timeout names the
		// missing row.
		int[] at = { -1 };
		assertTrue(text, waitFor(() -> (at[0] = rowOf(list, id, text)) >= 0));
		return at[0];
	}

	private static Intent click(Activity a, ListView list, int position) {
		// The click carries no view, only a position, and that position counts header rows.
		// getNextStartedActivity removes the intent it returns from the shadow's queue, or returns
		// null if nothing was started.
		list.performItemClick(null, position, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String loaded(Activity a, int webId) {
		// Returns null when the WebView has loaded nothing, which the SDK-level check below relies
		// on.
		return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
	}

	/**
	 * Depth-first search that returns the first ListView in the tree, or null. It reaches into a
	 * dialog's decor view without knowing the dialog's layout.
	 */
	private static ListView dialogList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = dialogList(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	private static boolean toast(String text) {
		// Looks only at the latest toast, so a newer toast hides an earlier match.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeworkListByDayClassAndParentConfirms() {
		// Class 1 gets one homework dated now and one dated a day earlier, and class 4 gets one
		// dated now. The filters by day and by class can each be seen.
		homework("1", "今天的口算练习", "", 0);
		homework("1", "昨天的生字抄写", "", 86400);
		homework("4", "四班的应用题", "", 0);
		login(TEACHER, PASSWORD);
		HomeworkActivity home = start(HomeworkActivity.class, null);
		ListView list = home.findViewById(R.id.home_work_listview);
		waitRow(list, R.id.home_work_content_tv, "今天的口算练习");
		settle();
		// The second day tab must replace the list, not add to it. The next assertion checks that
		// today's row is gone.
		home.findViewById(R.id.tv_activity_home_work_zuotian).performClick();
		waitRow(list, R.id.home_work_content_tv, "昨天的生字抄写");
		assertEquals(-1, rowOf(list, R.id.home_work_content_tv, "今天的口算练习"));
		home.findViewById(R.id.home_work_tabschool).performClick();
		// The school tab opens a dialog that lists classes. Picking its last entry is expected to
		// switch to class 4, and that switch shows up both in the list and in Constants.CLASS_ID.
		ListView classes = dialogList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		classes.performItemClick(null, classes.getCount() - 1, 0);
		waitRow(list, R.id.home_work_content_tv, "四班的应用题");
		assertEquals("4", Constants.CLASS_ID);

		login(PARENT, PASSWORD);
		home = start(HomeworkActivity.class, null);
		ListView parentList = home.findViewById(R.id.home_work_listview);
		// rowOf counts data rows only, while the click position includes the list header, hence
		// the + 1.
		DetailUI detail = start(DetailUI.class, click(home, parentList, waitRow(parentList, R.id.home_work_content_tv, "今天的口算练习") + 1));
		TextView sure = detail.findViewById(R.id.tv_homeword_detail_sure);
		assertEquals("完成", sure.getText().toString());
		// Confirming as a parent should relabel the button and show a success toast. Both happen
		// after a server reply, so they are polled.
		sure.performClick();
		assertTrue(waitFor(() -> "已完成".equals(sure.getText().toString()) && toast("确认成功")));
	}

	@Test
	public void failedListRequestClosesTheLoadingDialog() {
		login(TEACHER, PASSWORD);
		HomeworkActivity home = start(HomeworkActivity.class, null);
		settle();
		home.findViewById(R.id.home_work_tabschool).performClick();
		ListView classes = dialogList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		classes.performItemClick(null, 0, 0);
		// Choosing a class starts a list request, and the dialog shown at that moment is the
		// loading dialog that the failure message must dismiss.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// What HttpThread sends when the server can't be reached.
		ReflectionHelpers.<Handler>getField(home, "httpHandler").handleMessage(Message.obtain(null, 900));
		assertFalse(loading.isShowing());
		settle();
	}

	@Test
	public void teacherPublishesHomeworkWithAttachment() throws Exception {
		login(TEACHER, PASSWORD);
		HomeworkActivity home = start(HomeworkActivity.class, null);
		home.findViewById(R.id.home_work_write_iv).performClick();
		Intent toRelease = shadowOf(home).getNextStartedActivity();
		ReleaseMessage release = start(ReleaseMessage.class, toRelease);
		// Sending with empty content is refused with a toast before any attachment is picked.
		release.findViewById(R.id.release_message_send_tv).performClick();
		assertTrue(toast("作业内容不能为空"));
		// The attachment is a real file in the app's files dir. The picker result is delivered
		// with receiveResult carrying its file Uri, in place of a chooser activity.
		File f = new File(release.getFilesDir(), "plan.txt");
		Files.writeString(f.toPath(), "作业要求");
		release.findViewById(R.id.release_message_file_btn).performClick();
		shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
		((EditText) release.findViewById(R.id.release_message_content_et)).setText("预习第五课");
		release.findViewById(R.id.release_message_send_tv).performClick();
		// A successful send finishes ReleaseMessage with RESULT_OK, and the homework row is stored
		// for class 1, the teacher's default class.
		assertTrue(waitFor(release::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
		Map<String, String> w = server.store().find("homework", "content", "预习第五课");
		assertEquals("1", w.get("class_id"));
		// The stored path is the upload key, and its bytes must equal the file's UTF-8 text.
		assertEquals("作业要求", new String(server.store().upload(w.get("path")), StandardCharsets.UTF_8));
		// Handing RESULT_OK back to HomeworkActivity for the release intent makes it reload, so
		// the new homework appears in its list.
		shadowOf(home).receiveResult(toRelease, Activity.RESULT_OK, null);
		waitRow(home.findViewById(R.id.home_work_listview), R.id.home_work_content_tv, "预习第五课");
	}

	@Test
	public void detailOpensImageDownloadsFileAndListsWhoFinished() throws Exception {
		// Two uploads are stored, an image and a document, so one homework opens a viewer and the
		// other triggers a download.
		String img = server.store().saveUpload("p.png", new byte[] { 1 });
		String doc = server.store().saveUpload("a.pdf", "试卷".getBytes(StandardCharsets.UTF_8));
		homework("1", "看图写话", img, 0);
		String hwId = homework("1", "完成附件试卷", doc, 0);
		// A work_checks row marks user 3 as having finished the document homework, which feeds the
		// finished count checked at the end.
		server.store().insert("work_checks", null, row("hw_id", hwId, "user_id", "3", "add_time", "1735790000"));
		login(TEACHER, PASSWORD);
		HomeworkActivity home = start(HomeworkActivity.class, null);
		ListView list = home.findViewById(R.id.home_work_listview);
		// An image attachment opens LookOverActivity with an img_path ending in the server's
		// upload folder plus the stored name.
		DetailUI detail = start(DetailUI.class, click(home, list, waitRow(list, R.id.home_work_content_tv, "看图写话") + 1));
		detail.findViewById(R.id.home_work_iv).performClick();
		Intent look = shadowOf(detail).getNextStartedActivity();
		assertEquals(LookOverActivity.class.getName(), look.getComponent().getClassName());
		assertTrue(look.getStringExtra("img_path").endsWith("/Uploads/" + img));

		// The list is already loaded here, so rowOf suffices without waiting.
		detail = start(DetailUI.class, click(home, list, rowOf(list, R.id.home_work_content_tv, "完成附件试卷") + 1));
		detail.findViewById(R.id.home_work_iv).performClick();
		assertTrue(waitFor(() -> toast("下载成功")));
		// A non-image attachment is saved under external storage in com.alravio.download, named by
		// its upload key with ".doc" appended.
		File saved = new File(Environment.getExternalStorageDirectory(), "com.alravio.download/" + doc + ".doc");
		assertEquals("试卷", Files.readString(saved.toPath()));

		detail.findViewById(R.id.tv_homeword_detail_select).performClick();
		SelectChild who = start(SelectChild.class, shadowOf(detail).getNextStartedActivity());
		TextView title = who.findViewById(R.id.select_child_title_tv);
		// The title reports one finished user, matching the single work_checks row.
		assertTrue(waitFor(() -> "已完成 1人".equals(title.getText().toString())));
		waitRow(who.findViewById(R.id.select_child_lv), android.R.id.text1, "张小明");
	}

	@Test
	public void scoreTabShowsScoresAndTrendOfTheChild() throws Exception {
		login(PARENT, PASSWORD);
		HomeworkActivity home = start(HomeworkActivity.class, null);
		// The results tab loads a score page into the WebView. http() fetches that same URL so its
		// HTML can be checked.
		home.findViewById(R.id.home_work_result_tv).performClick();
		String scores = http(loaded(home, R.id.home_work_grade_webview), null);
		assertTrue(scores.contains("第一次月考") && scores.contains("期中考试") && scores.contains("<td>张小明</td><td>语文</td><td>92</td>"));
		// The trend button loads a line page for id 1 and uid 3, the parent's child.
		home.findViewById(R.id.home_work_line).performClick();
		assertTrue(loaded(home, R.id.home_work_grade_webview).contains("Webview/select_line/id/1/uid/3"));
		String trend = http(loaded(home, R.id.home_work_grade_webview), null);
		assertTrue(trend.contains("第一次月考 总分 180") && trend.contains("期中考试 总分 185"));
	}

	@Test
	public void chosenExamIsShownOnTheScoreTab() throws Exception {
		login(PARENT, PASSWORD);
		GradeResult choose = start(GradeResult.class, null);
		Spinner classes = choose.findViewById(R.id.class_spinner);
		Spinner exams = choose.findViewById(R.id.exam_spinner);
		// Both spinners fill from server replies, so the test waits for two exams and at least one
		// class before choosing.
		assertTrue(waitFor(() -> exams.getCount() == 2 && classes.getCount() > 0));
		assertEquals("1班", classes.getItemAtPosition(0));
		settle();
		exams.setSelection(1);
		// Idling the main looper lets the spinner's selection callback run before submit reads the
		// chosen exam.
		shadowOf(Looper.getMainLooper()).idle();
		choose.findViewById(R.id.submit_btn).performClick();
		assertTrue(choose.isFinishing());
		// A HomeworkActivity started after submitting loads the score page for exam 2, and that
		// page lists only the chosen exam.
		HomeworkActivity home = start(HomeworkActivity.class, null);
		String url = loaded(home, R.id.home_work_grade_webview);
		assertTrue(url.endsWith("Webview/p_select_score/id/2"));
		String page = http(url, null);
		assertTrue(page.contains("期中考试") && !page.contains("第一次月考"));

		// Class 4 has no exams, so opening the chooser again ends in an empty-exams toast.
		Constants.CLASS_ID = "4";
		start(GradeResult.class, null);
		assertTrue(waitFor(() -> toast("该班级暂无考试")));
		settle();
	}

	@Test
	public void examsFollowTheChosenGradeAndClass() {
		// An exam is added for class 2 only, so switching classes changes the exam list.
		server.store().insert("exams", "exam_id", row("class_id", "2", "exam_name", "期末考试", "add_time", "1740000000"));
		login(PARENT, PASSWORD);
		GradeResult choose = start(GradeResult.class, null);
		Spinner grades = choose.findViewById(R.id.gride_spinner);
		Spinner classes = choose.findViewById(R.id.class_spinner);
		Spinner exams = choose.findViewById(R.id.exam_spinner);
		assertTrue(waitFor(() -> exams.getCount() == 2 && classes.getCount() == 2));
		settle();
		// Class position 1 is expected to be class 2, whose only exam is the one inserted above.
		classes.setSelection(1);
		assertTrue(waitFor(() -> exams.getCount() == 1 && "期末考试".equals(exams.getItemAtPosition(0))));
		// Grade position 1 has one class and no exams, and grade position 2 has no classes. Each
		// grade change reloads classes and then exams.
		grades.setSelection(1);
		assertTrue(waitFor(() -> classes.getCount() == 1 && exams.getCount() == 0 && toast("该班级暂无考试")));
		grades.setSelection(2);
		assertTrue(waitFor(() -> classes.getCount() == 0));
	}

	@Test
	public void managerListsQuestionnairesTemplatesAndFeedback() {
		login(MASTER, PASSWORD);
		ManagerActivity manager = start(ManagerActivity.class, null);
		// The published tab shows first. Checking the other radio buttons swaps in the template
		// list and then the feedback list, each inside its own PullDownView.
		waitRow(pulled(manager, R.id.manager_listview), R.id.manager_item_title_tv, "家长满意度调查");
		((RadioButton) manager.findViewById(R.id.manager_question_rb)).setChecked(true);
		waitRow(pulled(manager, R.id.manager_listview_all), R.id.manager_all_item_title_tv, "食堂伙食调查");
		((RadioButton) manager.findViewById(R.id.manager_feedback_rb)).setChecked(true);
		ListView feedback = pulled(manager, R.id.manager_listview_feedback);
		waitRow(feedback, R.id.manager_item_feed_title_tv, "希望多组织一些课外阅读活动。");
		waitRow(feedback, R.id.manager_item_feed_content_tv, "一年级届1班家长张丽");
	}

	@Test
	public void reusedRowsShowTheirOwnTemplateAndFeedback() {
		// A second, type-2 proposal gives the feedback list two rows to recycle between.
		server.store().insert("proposals", "id", row("school_id", "1", "user_id", "3", "content", "校车能否增加班次", "type", "2", "add_time", "0"));
		login(MASTER, PASSWORD);
		ManagerActivity manager = start(ManagerActivity.class, null);
		((RadioButton) manager.findViewById(R.id.manager_question_rb)).setChecked(true);
		ListView templates = pulled(manager, R.id.manager_listview_all);
		int canteen = waitRow(templates, R.id.manager_all_item_title_tv, "食堂伙食调查");
		// 1 - canteen names the other of the first two positions, which assumes the template sits
		// at 0 or 1. The recycled view must show the template's own title.
		assertEquals("食堂伙食调查", reused(templates, R.id.manager_all_item_title_tv, 1 - canteen, canteen));
		((RadioButton) manager.findViewById(R.id.manager_feedback_rb)).setChecked(true);
		ListView feedback = pulled(manager, R.id.manager_listview_feedback);
		int bus = waitRow(feedback, R.id.manager_item_feed_title_tv, "校车能否增加班次");
		assertEquals("校车能否增加班次", reused(feedback, R.id.manager_item_feed_title_tv, 1 - bus, bus));
	}

	@Test
	public void moreAppendsTheNextPageOfQuestionnairesAndFeedback() {
		// 22 extra questionnaires and 22 extra proposals overflow the first page. The seeded items
		// are then expected only after the next page loads.
		for (int i = 0; i < 22; i++) {
			server.store().insert("questionnaires", "id", row("school_id", "1", "title", "问卷" + i));
			server.store().insert("proposals", "id", row("school_id", "1", "user_id", "3", "content", "建议" + i, "type", "1", "add_time", "0"));
		}
		login(MASTER, PASSWORD);
		ManagerActivity manager = start(ManagerActivity.class, null);
		((RadioButton) manager.findViewById(R.id.manager_feedback_rb)).setChecked(true);
		int[][] lists = { { R.id.manager_listview, R.id.manager_item_title_tv }, { R.id.manager_listview_feedback, R.id.manager_item_feed_title_tv } };
		String[] last = { "家长满意度调查", "希望多组织一些课外阅读活动。" };
		for (int i = 0; i < 2; i++) {
			ListView list = pulled(manager, lists[i][0]);
			waitRow(list, lists[i][1], i == 0 ? "问卷21" : "建议21");
			assertEquals(-1, rowOf(list, lists[i][1], last[i]));
			// The list's adapter includes the footer, so its last position is the "more" view
			// whose click loads the next page.
			View more = list.getAdapter().getView(list.getCount() - 1, null, list);
			more.performClick();
			waitRow(list, lists[i][1], last[i]);
			// 22 added rows plus the seeded one give 23 data rows, plus 1 for the footer. The
			// footer's second child keeps its label after loading.
			assertEquals(23 + 1, list.getCount());
			assertEquals("更多", ((TextView) ((ViewGroup) more).getChildAt(1)).getText().toString());
		}
	}

	@Test
	public void publishQuestionnaireFromTemplate() throws Exception {
		login(MASTER, PASSWORD);
		ManagerActivity manager = start(ManagerActivity.class, null);
		((RadioButton) manager.findViewById(R.id.manager_question_rb)).setChecked(true);
		ListView templates = pulled(manager, R.id.manager_listview_all);
		Intent toWeb = click(manager, templates, waitRow(templates, R.id.manager_all_item_title_tv, "食堂伙食调查"));
		QuestionActivity4Web web = start(QuestionActivity4Web.class, toWeb);
		String url = loaded(web, R.id.act_4_web_back_wv);
		// Clicking a template opens the web activity on a publish URL that carries the template,
		// school and user ids.
		assertTrue(url.endsWith("questionnaire_publish_add/question_id/2/school_id/1/user_id/1"));
		assertTrue(http(url, null).contains("孩子对食堂饭菜是否满意？"));
		// Posting a title and date range publishes the questionnaire. The reply calls the page's
		// close bridge, and the store gains a row for school 1.
		String done = http(url, "title=" + URLEncoder.encode("五月伙食调查", "UTF-8") + "&begin_time=2025-05-01&end_time=2025-05-31");
		assertTrue(done.contains("发布成功") && done.contains("question_android.close()"));
		assertEquals("1", server.store().find("questionnaires", "title", "五月伙食调查").get("school_id"));
		waitRow(pulled(start(ManagerActivity.class, null), R.id.manager_listview), R.id.manager_item_title_tv, "五月伙食调查");
		WebView page = web.findViewById(R.id.act_4_web_back_wv);
		// A link that does not lead to the app's server leaves the WebView on its current page and
		// is handed out as an ACTION_VIEW intent.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Constants.HOST + "@example.org/help");
		assertEquals(url, loaded(web, R.id.act_4_web_back_wv));
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
		web.close();
		assertTrue(web.isFinishing());
		int sdk = Build.VERSION.SDK_INT;
		// With SDK_INT forced to 16, the web activity loads nothing and registers no
		// question_android interface. The finally block restores the real value so later tests are
		// unaffected.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			QuestionActivity4Web other = start(QuestionActivity4Web.class, new Intent().putExtra("activity_4_web_url", Constants.HOST + ".example.org/"));
			assertNull(loaded(other, R.id.act_4_web_back_wv));
			assertNull(shadowOf((WebView) other.findViewById(R.id.act_4_web_back_wv)).getJavascriptInterface("question_android"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void questionnaireStatisticsCountAnswers() throws Exception {
		// One single-choice question with two options, answered by three users as 2 to 1. The
		// statistics page must count them per option.
		String qs = "[{\"id\":\"1\",\"title\":\"春游去哪里？\",\"type\":\"1\",\"is_required\":\"1\",\"options\":[\"公园\",\"博物馆\"]}]";
		String id = server.store().insert("questionnaires", "id", row("school_id", "1", "title", "春游调查", "begin_time", "0",
				"end_time", "0", "template_id", "0", "questions", qs)).get("id");
		for (String[] a : new String[][] { { "3", "公园" }, { "7", "公园" }, { "8", "博物馆" } }) {
			server.store().insert("answers", null, row("questionnaire_id", id, "user_id", a[0], "question_id", "1", "option", a[1]));
		}
		login(MASTER, PASSWORD);
		ManagerActivity manager = start(ManagerActivity.class, null);
		ListView published = pulled(manager, R.id.manager_listview);
		PublishedQuesActivity questions = start(PublishedQuesActivity.class,
				click(manager, published, waitRow(published, R.id.manager_item_title_tv, "春游调查")));
		ListView lv = questions.findViewById(R.id.act_publish_lv);
		Intent toWeb = click(questions, lv, waitRow(lv, R.id.pq_item_tv, "春游去哪里？"));
		// The statistics link asks the web activity not to force portrait.
		assertFalse(toWeb.getBooleanExtra("screen_orientation_portrait", true));
		String page = http(toWeb.getStringExtra("activity_4_web_url"), null);
		assertTrue(page.contains("<td>公园</td><td>2人</td>") && page.contains("<td>博物馆</td><td>1人</td>"));
	}

	@Test
	public void readingFeedbackTicksItsTypeAndMarksItRead() {
		// p is the map that insert returned. The last assertion relies on the store updating that
		// same map when the item is read.
		Map<String, String> p = server.store().insert("proposals", "id", row("school_id", "1", "user_id", "3", "real_name", "张丽",
				"title", "", "content", "校门口接送太拥挤", "type", "2", "add_time", "1735776000", "read_time", "0"));
		login(MASTER, PASSWORD);
		ManagerActivity manager = start(ManagerActivity.class, null);
		((RadioButton) manager.findViewById(R.id.manager_feedback_rb)).setChecked(true);
		ListView feedback = pulled(manager, R.id.manager_listview_feedback);
		FeedbackActivity read = start(FeedbackActivity.class,
				click(manager, feedback, waitRow(feedback, R.id.manager_item_feed_title_tv, "校门口接送太拥挤")));
		// Opening the item shows a success toast. The type checkboxes then tick the second type,
		// matching type "2", and leave the first unticked.
		assertTrue(waitFor(() -> toast("Success")));
		ViewGroup types = (ViewGroup) ((ViewGroup) read.findViewById(R.id.feedback_type_layout)).getChildAt(0);
		assertEquals("教学建议", ((CheckBox) types.getChildAt(0)).getText().toString());
		assertFalse(((CheckBox) types.getChildAt(0)).isChecked());
		assertTrue(((CheckBox) types.getChildAt(1)).isChecked());
		assertFalse("0".equals(p.get("read_time")));
	}
}
