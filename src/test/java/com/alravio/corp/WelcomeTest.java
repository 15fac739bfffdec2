/*
 * Walks the welcome and sign-up screens against the test server, whose store the tests seed
 * directly and read back to check what each screen sent. Screens are chained by hand: a test
 * starts one activity, consumes the intent it starts with next() or feeds a result back with
 * receiveResult, and reads toasts through toastIs. Spinner choices go through pick so their
 * listeners fire. The screens read static Constants fields, so a test that depends on ROLE,
 * REGION_ID or CLASS_ID sets or checks them itself.
 */
package com.alravio.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.alravio.corp.bean.ParentBean;
import com.alravio.corp.bean.RegisterUser;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.server.Request;
import com.alravio.corp.server.Userdata;
import com.alravio.corp.ui.MainActivity;
import com.alravio.corp.ui.me.activity.MeActivity;
import com.alravio.corp.ui.school.activity.LocationActivity;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.Safety;
import com.alravio.corp.welcome.*;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WelcomeTest extends AppTestBase {

	/** Registers a parent of 1班 (一年级) on the stand-in; returns the new user id. */
	private static String newUser(String phone) {
		// Calls the server's register handler directly, without the sign-up screen, so a test can
		// start from an existing account. The child name is 小 plus the phone from index 8 on, e.g.
		// 13900000301 gives 小301; the phone needs at least nine characters or substring throws.
		// The handler's data is taken as the new user id.
		return (String) new Userdata(server.store()).register(new Request(Map.of("username", phone, "password", PASSWORD,
				"code", "A1001", "children", "小" + phone.substring(8), "relation", "母亲"), List.of(), server.host())).data();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns what waitFor returns, so assertTrue fails if the latest toast never shows this text;
	 * a toast from earlier in the test still matches while it is the latest.
	 */
	private static boolean toastIs(String text) {
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Selects as a user does: the listener hears of it at the next layout frame. */
	private static void pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * The intent is kept in a one-element array because the lambda must write to it;
	 * getNextStartedActivity removes the intent from the queue, so the check and the read have to
	 * be the same call. Gives null if nothing started before waitFor gave up.
	 */
	private static String next(Activity a) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0] == null ? null : next[0].getComponent().getClassName();
	}

	/**
	 * Seeds the remembered phone and password marked with is_check "1", lets the splash's 3-second
	 * delay pass and returns the class of the screen it then opened.
	 */
	private static String afterSplash(String phone, String password) {
		RegisterUser ru = new RegisterUser();
		ru.setUser_phoneNum(phone);
		ru.setUser_password(password);
		ru.setIs_check("1");
		MySharedPreferences.saveUserPassword(app(), ru);
		SplashActivity splash = start(SplashActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	@Test
	public void splashLogsInWithTheRememberedPassword() {
		// With the right password the splash reaches LeadActivity and stores the teacher's role
		// and a three-entry teacher list.
		assertEquals(LeadActivity.class.getName(), afterSplash(TEACHER, PASSWORD));
		assertEquals(2, Constants.ROLE);
		assertEquals(3, MySharedPreferences.getTeacherInfo(app()).size());
		// The same account with a wrong remembered password ends at the login screen.
		assertEquals(UserLoadingActivity.class.getName(), afterSplash(TEACHER, "000000"));
	}

	@Test
	public void loginChecksItsFieldsAndSavesEachRole() {
		UserLoadingActivity a = start(UserLoadingActivity.class, null);
		// Each click stops at the first failing check, so filling fields one at a time brings the
		// toasts in this order: empty user name, empty password, then credentials the server
		// refuses.
		a.findViewById(R.id.loading_button).performClick();
		assertTrue(toastIs("用户名不能为空!"));
		type(a, R.id.edit_loading, PARENT);
		a.findViewById(R.id.loading_button).performClick();
		assertTrue(toastIs("密码不能为空!"));
		type(a, R.id.loading_password_edit, "654321");
		a.findViewById(R.id.loading_button).performClick();
		assertTrue(toastIs("用户名或密码错误"));

		assertEquals(LeadActivity.class.getName(), login(PARENT, PASSWORD).getComponent().getClassName());
		assertEquals(3, Constants.ROLE);
		assertEquals("张小明", MySharedPreferences.getParentInfo(app()).get(0).getReal_name());
		// Class ids are stored as a JSON array string, here the single class "1".
		assertEquals("[\"1\"]", MySharedPreferences.getTeamIds(app()));
		// The saved password is the MD5 of what was typed, not the text itself.
		assertEquals(Safety.getMD5(PASSWORD), MySharedPreferences.getUserPassword(app()).getUser_password());
		login(TEACHER, PASSWORD);
		assertEquals(2, Constants.ROLE);
		login(MASTER, PASSWORD);
		// Each login overwrites the static ROLE: parent 3, teacher 2, master 1.
		assertEquals(1, Constants.ROLE);
		// A master's work is "0"; the next test sets work to "1" and gets the manager tab.
		assertEquals("0", MySharedPreferences.getUserDataInfo(app()).getWork());
	}

	@Test
	public void leadOpensProfileCompletionOrTheManagerLayout() {
		String id = newUser("13900000301");
		// A freshly registered account has not finished its profile, so LeadActivity sends it to
		// PerfectUserData.
		assertEquals(PerfectUserData.class.getName(), next(start(LeadActivity.class, login("13900000301", PASSWORD))));
		// Editing the stored row marks the profile done and sets work to "1"; the next login reads
		// both back, and MainActivity then builds MANAGER_TAB.
		server.store().find("users", "user_id", id).putAll(Map.of("is_ok", "1", "work", "1"));
		Intent main = shadowOf(start(LeadActivity.class, login("13900000301", PASSWORD))).getNextStartedActivity();
		assertEquals("1", MySharedPreferences.getUserDataInfo(app()).getWork());
		TabHost tabs = ((MainActivity) start(MainActivity.class, main)).getTabHost();
		assertNotNull(shadowOf(tabs).getSpecByTag("MANAGER_TAB"));
	}

	/**
	 * values[i] goes into ids[i], so the order is account, password, password again, code, child
	 * name, relation; fewer than six values throws ArrayIndexOutOfBoundsException.
	 */
	private static void fill(RegisrerUI r, String... values) {
		int[] ids = { R.id.et_register_name, R.id.et_register_pass, R.id.et_register_pass_again, R.id.et_register_code,
				R.id.et_register_child_name, R.id.et_register_guanxi };
		for (int i = 0; i < ids.length; i++) {
			type(r, ids[i], values[i]);
		}
		r.findViewById(R.id.btn_register_submit).performClick();
	}

	@Test
	public void registerChecksItsFieldsThenCreatesTheAccount() {
		String phone = "13900000401";
		RegisrerUI r = start(RegisrerUI.class, null);
		// The submit checks run in this order: empty account, passwords that differ, then a short
		// password, so five characters, "12345", are refused while "123456" in the fourth fill
		// goes through.
		fill(r, "", "123456", "123456", "A1001", "小红", "母亲");
		assertTrue(toastIs("账号不能为空!"));
		fill(r, phone, "123456", "654321", "A1001", "小红", "母亲");
		assertTrue(toastIs("两次密码输入不一致!"));
		fill(r, phone, "12345", "12345", "A1001", "小红", "母亲");
		assertTrue(toastIs("亲、密码需要超过六位哦!"));
		fill(r, phone, "123456", "123456", "A1001", "小红", "母亲");
		assertEquals(UserLoadingActivity.class.getName(), next(r));
		// The id the server stored for the new phone is what the screen saved in preferences.
		assertEquals(server.store().find("users", "phone", phone).get("user_id"), MySharedPreferences.getData(app()));
		assertEquals(LeadActivity.class.getName(), login(phone, "123456").getComponent().getClassName());
		// A second sign-up with the same phone is refused by the server.
		fill(start(RegisrerUI.class, null), phone, "123456", "123456", "A1001", "小红", "母亲");
		assertTrue(toastIs("该手机号已被注册"));
	}

	@Test
	public void profileCompletionSendsPhotoAndRegionThenOpensChildData() {
		String id = newUser("13900000501");
		// The screen reads the current user from this saved user_id.
		MySharedPreferences.saveData(app(), "user_id", id);
		PerfectUserData p = start(PerfectUserData.class, null);
		p.findViewById(R.id.set_user_icon_it).performClick();
		// The camera intent is only checked, never answered; the photo comes from the gallery path
		// below.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(p).getNextStartedActivityForResult().intent.getAction());
		p.findViewById(R.id.select_user_icon_it).performClick();
		// Answering the gallery pick with a content URI makes the screen ask for a crop; the crop
		// answer carries a 320×320 bitmap in the "data" extra.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));

		p.findViewById(R.id.user_city_edit).performClick();
		IntentForResult city = shadowOf(p).getNextStartedActivityForResult();
		// LocationActivity is started with the very intent the profile screen asked for, so it
		// gets the same extras; its result is copied back through receiveResult.
		LocationActivity loc = start(LocationActivity.class, city.intent);
		ListView list = (ListView) loc.findViewById(R.id.grade_loc_listview);
		// The list first holds one entry; clicking it loads a second level with two entries, and
		// choosing the second is what the row later records as region_id "3".
		assertTrue(waitFor(() -> list.getCount() == 1));
		list.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> list.getCount() == 2));
		list.performItemClick(null, 1, 1);
		shadowOf(p).receiveResult(city.intent, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
		assertEquals("示范市西山区", ((TextView) p.findViewById(R.id.user_city_edit)).getText().toString());

		// A ten-digit number is refused; the eleven-digit one below is accepted.
		type(p, R.id.perfect_set_user_photo_et, "1390000050");
		p.findViewById(R.id.set_user_save_iv).performClick();
		assertTrue(toastIs("手机格式不正确!"));
		type(p, R.id.perfect_set_user_photo_et, "13900000501");
		p.findViewById(R.id.parent_check).performClick();
		// Clears intents recorded earlier in this test so next() can only see what the save
		// starts.
		shadowOf(p).clearNextStartedActivities();
		p.findViewById(R.id.set_user_save_iv).performClick();
		assertEquals(PerfectStudentData.class.getName(), next(p));
		Map<String, String> user = server.store().find("users", "user_id", id);
		// The row shows the profile done, region 3 from the city picker, and an upload stored
		// under user_head, the cropped photo.
		assertEquals("1", user.get("is_ok"));
		assertEquals("3", user.get("region_id"));
		assertNotNull(server.store().upload(user.get("user_head")));
	}

	@Test
	public void teacherSubjectsAreChosenAddedAndSaved() {
		String id = newUser("13900000601");
		MySharedPreferences.saveData(app(), "user_id", id);
		// The screen loads its schools for this static region id, so the test sets it.
		Constants.REGION_ID = "3";
		PerfectTeacherData t = start(PerfectTeacherData.class, null);
		// Before any choice, adding asks for school, class and course, and saving is refused as
		// incomplete.
		t.findViewById(R.id.add_subject_bnt).performClick();
		assertTrue(toastIs("亲、请选择学校、班级和课程哦！"));
		t.findViewById(R.id.sava_bnt).performClick();
		assertTrue(toastIs("任课信息不完整"));
		Spinner grade = (Spinner) t.findViewById(R.id.gride_spinner);
		Spinner cls = (Spinner) t.findViewById(R.id.class_spinner);
		Spinner subject = (Spinner) t.findViewById(R.id.subject_spinner);
		// Twelve grades load first; grade index 6 then brings two classes and three subjects.
		assertTrue(waitFor(() -> grade.getCount() == 12));
		settle();
		pick(grade, 6);
		assertTrue(waitFor(() -> cls.getCount() == 2 && subject.getCount() == 3));
		settle();
		pick(subject, 1);
		// The entry added here is class index 0 with subject index 1.
		t.findViewById(R.id.add_subject_bnt).performClick();
		assertTrue(toastIs("添加多个任课信息成功!"));
		pick(cls, 1);
		// Changing the class resets the subject to position 0, so the save that follows stores
		// class index 1 with subject index 0 next to the added entry.
		assertTrue(waitFor(() -> subject.getCount() == 3 && subject.getSelectedItemPosition() == 0));
		settle();
		t.findViewById(R.id.sava_bnt).performClick();
		assertEquals(UserLoadingActivity.class.getName(), next(t));
		List<Map<String, String>> rows = server.store().findAll("teachers", "user_id", id);
		// Worked through: class indexes 0 and 1 are ids 4 and 5, subject indexes 0 and 1 are ids 1
		// and 2, so the added entry reads 4/2 and the saved selection 5/1.
		assertEquals("4/2 5/1", rows.get(0).get("class_id") + "/" + rows.get(0).get("subject_id") + " "
				+ rows.get(1).get("class_id") + "/" + rows.get(1).get("subject_id"));
	}

	@Test
	public void teacherListsFollowAGradeOrSchoolChange() {
		// With region 1 the first grade already lists two classes and three subjects; grade index
		// 1 has one class, and grade 6 with school index 1 brings two back, so each change reloads
		// the lists.
		Constants.REGION_ID = "1";
		PerfectTeacherData t = start(PerfectTeacherData.class, null);
		Spinner grade = (Spinner) t.findViewById(R.id.gride_spinner);
		Spinner cls = (Spinner) t.findViewById(R.id.class_spinner);
		Spinner subject = (Spinner) t.findViewById(R.id.subject_spinner);
		assertTrue(waitFor(() -> cls.getCount() == 2 && subject.getCount() == 3));
		settle();
		pick(grade, 1);
		assertTrue(waitFor(() -> cls.getCount() == 1 && subject.getCount() == 3));
		t.findViewById(R.id.add_subject_bnt).performClick();
		assertTrue(toastIs("添加多个任课信息成功!"));
		pick(grade, 6);
		settle();
		pick((Spinner) t.findViewById(R.id.school_spinner), 1);
		assertTrue(waitFor(() -> cls.getCount() == 2));
		settle();
	}

	@Test
	public void childDataIsSavedAndComesBackAtTheNextLogin() {
		String id = newUser("13900000701");
		MySharedPreferences.saveData(app(), "user_id", id);
		// Clearing the static CLASS_ID means the later wait for "4" can only pass once this screen
		// sets it.
		Constants.CLASS_ID = null;
		PerfectStudentData s = start(PerfectStudentData.class, new Intent().putExtra("is_all", "true"));
		s.findViewById(R.id.perfect_student_school_name).performClick();
		IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(SeachSchoolActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The school picker's answer is given directly, with school id 2, the school the search
		// test finds in region 3.
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("school_name", "西山第一中学").putExtra("school_id", "2"));
		Spinner grade = (Spinner) s.findViewById(R.id.student_select_grade_tv);
		Spinner cls = (Spinner) s.findViewById(R.id.student_select_class_tv);
		assertTrue(waitFor(() -> cls.getAdapter() != null));
		settle();
		pick(grade, 6);
		// Grade 6 fills two classes and selects the first, whose id 4 the screen writes to
		// CLASS_ID; picking class index 1 then moves it to 5.
		assertTrue(waitFor(() -> cls.getCount() == 2 && "4".equals(Constants.CLASS_ID)));
		settle();
		pick(cls, 1);
		// Relation index 1 is saved as 父亲, as the last assert shows.
		pick((Spinner) s.findViewById(R.id.user_relative_edittext), 1);
		type(s, R.id.student_name_et, "李小华");
		assertTrue(waitFor(() -> "5".equals(Constants.CLASS_ID)));
		// Drops the school picker intent so next() sees only what the save starts.
		shadowOf(s).clearNextStartedActivities();
		s.findViewById(R.id.save_data_button).performClick();
		assertEquals(PerfectTeacherData.class.getName(), next(s));
		login("13900000701", PASSWORD);
		// Index 1 because registration already gave this account its first child; the one added
		// here comes second.
		ParentBean child = MySharedPreferences.getParentInfo(app()).get(1);
		assertEquals("李小华 5 父亲", child.getReal_name() + " " + child.getClass_id() + " " + child.getRelation());
	}

	@Test
	public void childOfAGradeWithoutClassIsRefused() {
		PerfectStudentData s = start(PerfectStudentData.class, null);
		s.findViewById(R.id.perfect_student_school_name).performClick();
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("school_name", "西山第一中学").putExtra("school_id", "2"));
		settle();
		Spinner grade = (Spinner) s.findViewById(R.id.student_select_grade_tv);
		Spinner cls = (Spinner) s.findViewById(R.id.student_select_class_tv);
		// Grade 6 has classes and grade 0 has none, so going back to grade 0 empties the class
		// spinner.
		pick(grade, 6);
		assertTrue(waitFor(() -> cls.getCount() == 2));
		settle();
		pick(grade, 0);
		assertTrue(waitFor(() -> cls.getCount() == 0));
		type(s, R.id.student_name_et, "李小华");
		s.findViewById(R.id.add_student_data).performClick();
		assertTrue(toastIs("班级不能为空！"));
		// Resetting clears the latest toast, so the next check needs a new toast from the save
		// button instead of matching the add button's one.
		ShadowToast.reset();
		s.findViewById(R.id.save_data_button).performClick();
		assertTrue(toastIs("班级不能为空！"));
	}

	@Test
	public void schoolSearchReturnsThePickedSchool() {
		Constants.REGION_ID = "3";
		SeachSchoolActivity a = start(SeachSchoolActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.seach_school_list);
		// Region 3 holds a single school, so the list has one row.
		assertTrue(waitFor(() -> list.getCount() == 1));
		list.performItemClick(null, 0, 0);
		assertEquals("2", shadowOf(a).getResultIntent().getStringExtra("school_id"));
		assertEquals("西山第一中学", shadowOf(a).getResultIntent().getStringExtra("school_name"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() {
		String phone = "13900000901";
		newUser(phone);
		FindUserPassWord f = start(FindUserPassWord.class, null);
		type(f, R.id.et_find_pass_phone, phone);
		f.findViewById(R.id.btn_find_pass_code).performClick();
		assertTrue(toastIs("验证码已发送"));
		String code = server.store().find("sms_codes", "phone", phone).get("code");
		// The wrong code is chosen to differ from the one the server stored: "111111" if that is
		// "000000", else "000000".
		type(f, R.id.et_find_pass_code, code.equals("000000") ? "111111" : "000000");
		type(f, R.id.et_find_pass_new, "654321");
		type(f, R.id.et_find_pass_again, "654321");
		f.findViewById(R.id.btn_find_pass_submit).performClick();
		assertTrue(toastIs("验证码错误"));
		type(f, R.id.et_find_pass_code, code);
		f.findViewById(R.id.btn_find_pass_submit).performClick();
		// The right code resets the password and closes the screen; logging in with the new
		// password proves the store changed.
		assertTrue(waitFor(f::isFinishing));
		assertEquals(LeadActivity.class.getName(), login(phone, "654321").getComponent().getClassName());
	}

	@Test
	public void loginPromptOpensLoginOrGoesBackToTheFirstTab() {
		// With IS_LOGIN false, opening MeActivity shows the login prompt.
		Constants.IS_LOGIN = false;
		MainActivity main = start(MainActivity.class, null);
		TabHost tabs = main.getTabHost();
		// MainActivity sits on its fifth tab so that the positive answer visibly brings it back to
		// tab 0.
		tabs.setCurrentTab(4);
		start(MeActivity.class, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> tabs.getCurrentTab() == 0));
		// The negative answer instead opens the login screen and finishes MainActivity.
		MeActivity me = start(MeActivity.class, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(UserLoadingActivity.class.getName(), next(me));
		assertTrue(waitFor(main::isFinishing));
	}
}
