/*
 * Robolectric tests that drive the main tabs, the school home, news lists and pages, the school
 * and region pickers and the update check against the records in server.store(). The static
 * helpers turn a screen into plain values: main and home log in and open a screen, page picks a
 * pager page and hands back its list once it has an adapter, and rows and titles read the shown
 * text. Tests edit shared store tables and static flags in Constants and TabUser, and several put
 * them back afterwards, some in finally blocks, so later tests start from the same data. Each test
 * logs in before it starts a screen that needs a user.
 */
package com.alravio.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.corp.bean.SchoolNewsListBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.MainActivity;
import com.alravio.corp.ui.school.activity.LocationActivity;
import com.alravio.corp.ui.school.activity.LocationSourceActivity;
import com.alravio.corp.ui.school.activity.SchoolActivity;
import com.alravio.corp.ui.school.activity.SchoolContentActivity;
import com.alravio.corp.ui.school.activity.TabUserParent;
import com.alravio.corp.ui.school.activity.TabUserTeacherActivity;
import com.alravio.corp.ui.school.activity.ZixunListActivity;
import com.alravio.corp.utils.TabUser;
import com.alravio.corp.welcome.LeadActivity;
import com.amap.api.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class SchoolTest extends AppTestBase {

	/**
	 * Starts LeadActivity with the login intent and reuses the intent it launches next, so
	 * MainActivity gets the same extras it would get after the welcome screen. The controller is
	 * returned so a test can pause and resume the activity.
	 */
	private static ActivityController<MainActivity> main(String phone) {
		Intent main = shadowOf(start(LeadActivity.class, login(phone, PASSWORD))).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	private static SchoolActivity home(String phone) {
		login(phone, PASSWORD);
		// The empty intent means SchoolActivity picks its school from the login state rather than
		// from extras.
		SchoolActivity a = start(SchoolActivity.class, new Intent());
		// Waits for more than one tab title, such as the four columns of the teacher's school, so
		// the column list is shown before any test reads it.
		waitFor(() -> titles(a).size() > 1);
		return a;
	}

	private static List<String> titles(Activity a) {
		// The indicator's first child holds one TextView per tab; if it has no child, tabs is null
		// and the loop yields an empty list.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
		List<String> list = new ArrayList<>();
		for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
			list.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return list;
	}

	private static ListView page(SchoolActivity a, int i) {
		ViewPager pager = a.findViewById(R.id.school_viewpaper);
		// Selecting the item makes the pager build that page before the fragment is looked up.
		pager.setCurrentItem(i);
		Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
		// Each poll asks for a new layout so the pager attaches fragment views; the list counts as
		// ready only once its adapter is set.
		waitFor(() -> {
			a.getWindow().getDecorView().requestLayout();
			return f.getView() != null && ((ListView) f.getView().findViewById(R.id.pullListView)).getAdapter() != null;
		});
		return f.getView().findViewById(R.id.pullListView);
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		// Skips header and footer rows. For example, a count of 17 with one header and one footer
		// reads positions 1 to 15, which gives 15 names.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((SchoolNewsListBean) list.getItemAtPosition(i)).getNews_name());
		}
		return names;
	}

	private static View badge(MainActivity a, String tag) {
		// Finds the tab spec by its tag, then the badge image inside that tab's indicator view.
		return shadowOf(shadowOf(a.getTabHost()).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.tab_new_info_iv);
	}

	private static Dialog updateDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns only a dialog that holds the update confirm button, so a loading dialog or no
		// dialog at all yields null.
		return d != null && d.findViewById(R.id.tv_update_version_dialog_ok) != null ? d : null;
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper lets the receivers run before the test checks their effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View popupView(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static Map<String, String> news(String id, String name, String time) {
		// Copies the stored news row 4 into a new map as a template, so changing the id, name and
		// time leaves the stored row as it is.
		Map<String, String> n = new LinkedHashMap<>(server.store().find("news", "news_id", "4"));
		n.put("news_id", id);
		n.put("news_name", name);
		n.put("add_time", time);
		return n;
	}

	@Test
	public void badgesFollowTheNavTabBroadcastAndResumeOnTheirTab() {
		ActivityController<MainActivity> c = main(MASTER);
		// Each broadcast copies this intent, so the witch_view extra set for one send does not
		// stay on the shared base.
		Intent nav = new Intent("com.alravio.corp.nav_tab").putExtra("gone_or_visible", 1);
		broadcast(new Intent(nav).putExtra("witch_view", 3));
		broadcast(new Intent(nav).putExtra("witch_view", 5));
		View communicate = badge(c.get(), "COMMUNICATE_TAB");
		assertEquals(View.VISIBLE, communicate.getVisibility());
		assertEquals(View.VISIBLE, badge(c.get(), "ME_TAB").getVisibility());
		// Switching to tab 3 and then pausing and resuming should clear the ME flag while the
		// COMMUNICATE flag stays set.
		c.get().getTabHost().setCurrentTab(3);
		c.pause().resume();
		assertFalse(Constants.ME_IS_VISIBLE);
		assertTrue(Constants.COMMUNICATE_IS_VISIBLE);
		broadcast(new Intent(nav).putExtra("witch_view", 3).putExtra("gone_or_visible", -1));
		assertEquals(View.GONE, communicate.getVisibility());
		// With the static login flag off, the view-4 broadcast should give the not-logged-in toast
		// and show no badge.
		Constants.IS_LOGIN = false;
		broadcast(new Intent(nav).putExtra("witch_view", 4));
		assertEquals("您还没有登录！", ShadowToast.getTextOfLatestToast());

		MainActivity parent = main(PARENT).get();
		broadcast(new Intent(nav).putExtra("witch_view", 4));
		assertEquals(View.VISIBLE, badge(parent, "HOMEWORK_TAB").getVisibility());
		// The homework flag is static, so it is reset here to keep it from carrying into other
		// tests.
		Constants.HOMEWORK_IS_VISIBLE = false;
	}

	@Test
	public void closeItemAndSecondBackPressCloseTheTabs() {
		MainActivity a = start(MainActivity.class, new Intent());
		// The first back press only shows the "press again" toast; the second one, sent to the
		// same activity, finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(back);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		MainActivity b = start(MainActivity.class, new Intent());
		// The close menu item finishes a fresh activity on its own, with no second press.
		shadowOf(b).clickMenuItem(R.id.menu_close);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
	}

	@Test
	public void pushRegistersTheUsersAlias() {
		main(PARENT);
		// The account name under which the push client registered is read from the xg_push
		// preferences.
		assertEquals("sp_3", RuntimeEnvironment.getApplication().getSharedPreferences("xg_push", 0).getString("account", null));
	}

	@Test
	public void newerVersionOffersADownloadWhoseApkIsRefused() throws Exception {
		MainActivity current = main(PARENT).get();
		// Idles the looper 40 times with 25 ms sleeps, about one second, so a version check can
		// finish while version_code still matches and show no dialog.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertNull(updateDialog());
		Map<String, String> version = server.store().table("app_version").get(0);
		// Raising the stored version_code to 2 makes the next MainActivity offer an update; the
		// finally block sets it back to 1 for other tests.
		version.put("version_code", "2");
		try {
			MainActivity a = start(MainActivity.class, current.getIntent());
			waitFor(() -> updateDialog() != null);
			updateDialog().findViewById(R.id.tv_update_version_dialog_ok).performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// The progress text reaches the full 48.0KB, yet the download still ends with the
			// failure toast, the loading dialog closed and the activity still open.
			waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("48.0KB/48.0KB", ((TextView) loading.findViewById(R.id.tv_down_load_apk_dialog)).getText().toString());
			assertFalse(loading.isShowing());
			assertFalse(a.isFinishing());
		} finally {
			version.put("version_code", "1");
		}
	}

	@Test
	public void schoolHomeShowsColumnsAndSwitchesSchool() {
		SchoolActivity a = home(TEACHER);
		assertEquals(Arrays.asList("全部", "通知公告", "校园动态", "教学科研"), titles(a));
		assertEquals("东湖实验小学", ((TextView) a.findViewById(R.id.school_title_tv)).getText().toString());
		assertEquals("春季学期开学通知", rows(page(a, 0)).get(0));
		// Grid item 2 in the column popup should move the pager to page 2.
		a.findViewById(R.id.school_popu_iv).performClick();
		((AdapterView<?>) popupView(R.id.popu_view_grid)).performItemClick(null, 2, 2);
		assertEquals(2, ((ViewPager) a.findViewById(R.id.school_viewpaper)).getCurrentItem());
		a.findViewById(R.id.school_search_iv).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.school_search_lay).getVisibility());
		a.findViewById(R.id.search_item_iv).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.school_search_lay).getVisibility());

		a.findViewById(R.id.school_login_iv).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);
		assertEquals("2", Constants.SCHOOL_ID);
		assertEquals("4", Constants.CLASS_ID);
		waitFor(() -> titles(a).contains("校园新闻"));
		assertEquals(Arrays.asList("全部", "校园新闻"), titles(a));
		assertEquals("西山第一中学", ((TextView) a.findViewById(R.id.school_title_tv)).getText().toString());
	}

	@Test
	public void aSchoolWithoutColumnsShowsItsHomeWithoutPages() {
		// Removes every column of school 1, so the school home loads with no pages.
		server.store().table("columns").removeIf(c -> "1".equals(c.get("school_id")));
		login(PARENT, PASSWORD);
		SchoolActivity a = start(SchoolActivity.class, new Intent());
		// The adapter is set even with no columns; it just reports 0 pages.
		assertTrue(waitFor(() -> ((ViewPager) a.findViewById(R.id.school_viewpaper)).getAdapter() != null));
		assertEquals(0, ((ViewPager) a.findViewById(R.id.school_viewpaper)).getAdapter().getCount());
		assertEquals("东湖实验小学", ((TextView) a.findViewById(R.id.school_title_tv)).getText().toString());
	}

	@Test
	public void columnListPagesRefreshesAndToastsAnEmptyColumn() {
		List<Map<String, String>> table = server.store().table("news");
		List<Map<String, String>> added = new ArrayList<>();
		// Adds 16 rows dated 2025-01-01 to 2025-01-16, enough to fill more than one 15-row page of
		// the list.
		for (int i = 0; i < 16; i++) {
			added.add(news(String.valueOf(100 + i), "活动" + i, String.format("2025-01-%02d 08:00:00", i + 1)));
		}
		table.addAll(added);
		// Touch mode is switched on before the screen is built, and the drag below runs in that
		// mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		try {
			SchoolActivity a = home(PARENT);
			ListView list = page(a, 2);
			assertEquals(15, rows(list).size());
			assertEquals("春季运动会圆满落幕", rows(list).get(0));
			// The gallery header shows one item.
			assertEquals(1, ((AdapterView<?>) list.findViewById(R.id.view_mygallery)).getAdapter().getCount());
			View footer = list.findViewById(R.id.list_footview);
			footer.performClick();
			// A footer click loads the next batch: the list grows from 15 to 18 rows, with the
			// earliest added row, 活动0, last, and the footer is hidden because no more rows remain.
			waitFor(() -> rows(list).size() == 18);
			assertEquals("活动0", rows(list).get(17));
			assertEquals(View.GONE, footer.getVisibility());

			added.add(news("200", "最新活动", "2025-12-01 08:00:00"));
			table.add(added.get(16));
			long t = SystemClock.uptimeMillis();
			// A drag from y 0 to y 2000, with all three events stamped at t, acts as a pull-down
			// that reloads the first page.
			for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } }) {
				list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 0, e[1], 0));
			}
			waitFor(() -> rows(list).get(0).equals("最新活动"));
			// After the refresh the list is back to one page of 15 rows with the newest row first,
			// and the footer shows again.
			assertEquals(15, rows(list).size());
			assertEquals(View.VISIBLE, footer.getVisibility());
			// Position 2 opens news 200, the first data row, so two header views come before it in
			// this list.
			list.performItemClick(null, 2, 0);
			Intent open = shadowOf(a).getNextStartedActivity();
			assertEquals(SchoolContentActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("200", open.getStringExtra("news_id"));

			// Column 3 has no news, so opening its page shows the empty-column toast with the
			// column name.
			page(a, 3);
			assertEquals("“教学科研”栏目暂无资讯", ShadowToast.getTextOfLatestToast());
		} finally {
			// Removes every added row, news 200 included, from the shared table even when an
			// assertion fails.
			table.removeAll(added);
		}
	}

	@Test
	public void newsItemIsShownInTheAssetPageAndResized() {
		login(PARENT, PASSWORD);
		SchoolContentActivity a = start(SchoolContentActivity.class, new Intent().putExtra("news_id", "3"));
		WebView web = a.findViewById(R.id.shcool_news_content_web);
		// The page first sets the text size to 18.
		waitFor(() -> "javascript:setz('18')".equals(shadowOf(web).getLastLoadedUrl()));
		// Calling onPageFinished for the asset page by hand makes the activity fill the page with
		// time, author and title through seth.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/par.html");
		String seth = shadowOf(web).getLastLoadedUrl();
		assertTrue(seth, seth.startsWith("javascript:seth(\"2025-04-20 17:00\",\"体育组\",\"春季运动会圆满落幕\","));
		a.findViewById(R.id.school_set_text).performClick();
		// The large-size item in the text popup raises the size from 18 to 20.
		popupView(R.id.school_big_settv).performClick();
		assertEquals("javascript:setz('20')", shadowOf(web).getLastLoadedUrl());

		// An id with no stored row gives the missing-news toast.
		start(SchoolContentActivity.class, new Intent().putExtra("news_id", "999"));
		assertTrue(waitFor(() -> "该资讯不存在".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void schoolChooserSearchesByRegionAndNameAndMarksNearbySchools() {
		// Location permission is granted before the activity starts, so the map step can get a
		// position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationSourceActivity a = start(LocationSourceActivity.class, new Intent());
		ListView list = a.findViewById(R.id.g_map_school_list);
		a.findViewById(R.id.g_map_search_iv).performClick();
		// Searching with an empty field gives only a toast.
		assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.g_map_select_city).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
		HashMap<String, String> region = new HashMap<>();
		region.put("region_id", "3");
		region.put("region_name", "西山区");
		// Returning region 3 from the picker filters the school list to one school and shows the
		// area name.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("region", region)
				.putExtra("region_name_city", "示范市").putExtra("region_name_area", "西山区"));
		waitFor(() -> list.getCount() == 1);
		assertEquals("西山第一中学", ((Map<?, ?>) list.getItemAtPosition(0)).get("school_name"));
		assertEquals("西山区", ((TextView) a.findViewById(R.id.g_map_area_tv)).getText().toString());

		a.findViewById(R.id.g_map_turn2map_iv).performClick();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(116.3985);
		here.setLatitude(39.9090);
		// A simulated network fix lets the map load nearby schools and add a marker for each one.
		shadowOf((LocationManager) a.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
		MapView map = a.findViewById(R.id.g_bmapsView);
		waitFor(() -> map.getMap().getMapScreenMarkers().size() > 0);
		assertEquals("附近有1所学校", ShadowToast.getTextOfLatestToast());
		assertEquals("东湖实验小学", map.getMap().getMapScreenMarkers().get(0).getTitle());

		// Picking a list item stores the chosen school in Constants and closes the chooser.
		list.performItemClick(null, 0, 0);
		assertEquals("2", Constants.SCHOOL_ID);
		assertEquals("西山第一中学", Constants.SCHOOL_NAME);
		assertTrue(a.isFinishing());
	}

	@Test
	public void regionPickerGoesFromCitiesToAreasAndBack() {
		LocationActivity a = start(LocationActivity.class, new Intent());
		ListView list = a.findViewById(R.id.grade_loc_listview);
		waitFor(() -> list.getCount() == 1);
		assertEquals("示范市", ((Map<?, ?>) list.getItemAtPosition(0)).get("region_name"));
		list.performItemClick(null, 0, 0);
		// Clicking a city clears the list at once, before the areas arrive.
		assertEquals(0, list.getCount());
		waitFor(() -> list.getCount() == 2);
		a.findViewById(R.id.grade_loc_back_iv).performClick();
		// The back icon brings the cities back at once, with no reload to wait for.
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		waitFor(() -> list.getCount() == 2);
		// Choosing an area returns RESULT_OK with the city name, the area name and the area's
		// region map.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("示范市", result.getStringExtra("region_name_city"));
		assertEquals("西山区", result.getStringExtra("region_name_area"));
		assertEquals("3", ((HashMap<?, ?>) result.getSerializableExtra("region")).get("region_id"));
	}

	@Test
	public void userRolePopupOpensTeacherAndParentSettingsUntilSaved() {
		// Both static selection flags are cleared so each settings screen opens the first time;
		// they are cleared again at the end.
		TabUser.isSelectTeacher = TabUser.isSelectParent = false;
		SchoolActivity a = home(PARENT);
		for (Class<? extends Activity> type : Arrays.asList(TabUserTeacherActivity.class, TabUserParent.class)) {
			int item = type == TabUserParent.class ? R.id.school_parent_settv : R.id.school_teacher_settv;
			a.findViewById(R.id.school_user_tv).performClick();
			popupView(item).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(type.getName(), next.getComponent().getClassName());
			// Saving in the settings screen marks that role as chosen, so the same popup item then
			// starts nothing.
			start(type, next).findViewById(R.id.sava_bnt).performClick();
			a.findViewById(R.id.school_user_tv).performClick();
			popupView(item).performClick();
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		TabUser.isSelectTeacher = TabUser.isSelectParent = false;
	}

	@Test
	public void newsListFromTheMenuOpensAnItem() {
		MainActivity m = main(PARENT).get();
		shadowOf(m).clickMenuItem(R.id.menu_zixun);
		ZixunListActivity a = start(ZixunListActivity.class, shadowOf(m).getNextStartedActivity());
		ListView list = a.findViewById(R.id.pullListView);
		waitFor(() -> rows(list).size() == 5);
		assertEquals("初一新生军训开营", rows(list).get(0));
		// Clicking position 1 opens the item view for news 5.
		list.performItemClick(null, 1, 0);
		assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra("news_id"));
	}

	@Test
	public void newsListShowsMoreAgainAfterARefresh() {
		// Adds 10 rows, so the list has more than one 15-row page and shows a footer.
		for (int i = 0; i < 10; i++) {
			server.store().table("news").add(news(String.valueOf(100 + i), "资讯" + i, "2025-01-01 08:00:00"));
		}
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ListView list = start(ZixunListActivity.class, new Intent()).findViewById(R.id.pullListView);
		View more = list.findViewById(R.id.list_footview);
		assertTrue(waitFor(() -> rows(list).size() == 15));
		more.performClick();
		assertTrue(waitFor(() -> more.getVisibility() == View.GONE));
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } }) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 0, e[1], 0));
		}
		assertTrue(waitFor(() -> more.getVisibility() == View.VISIBLE));
		// After a refresh the footer shows again, and there is still only one footer view.
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void newsListIsAddedOnceAfterARecreate() {
		ActivityController<ZixunListActivity> c = Robolectric.buildActivity(ZixunListActivity.class, new Intent()).setup();
		// After a recreate, the content view should hold a single child, not one list per
		// creation.
		c.recreate();
		settle();
		assertEquals(1, ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void aReplyForARemovedColumnPageIsDropped() {
		SchoolActivity a = home(PARENT);
		ViewPager pager = a.findViewById(R.id.school_viewpaper);
		// Moving to page 2 and straight back to 0 before settling lets the pager drop page 2 while
		// its load may still be running.
		pager.setCurrentItem(2);
		pager.setCurrentItem(0);
		settle();
		page(a, 3);
		// The toast still names the third column, so the late reply for page 2 produced no toast
		// of its own.
		assertEquals("“教学科研”栏目暂无资讯", ShadowToast.getTextOfLatestToast());
	}
}
