/*
 * Checks that screens open in the right order and build the right tabs for each role, and that
 * every activity in the manifest gets through setup for a logged-in parent. The tab tests share
 * tabsAfterLogin, which chains login, LeadActivity and MainActivity and hands back MainActivity's
 * TabHost. The main looper only moves when a test idles it, so timed steps run only then.
 */
package com.alravio.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TabHost;

import com.alravio.corp.bean.HomeWorkBean;
import com.alravio.corp.bean.ManagerSuggestBean;
import com.alravio.corp.ui.MainActivity;
import com.alravio.corp.ui.communicate.activity.ChatActivity;
import com.alravio.corp.ui.communicate.activity.GroupContactsActivity;
import com.alravio.corp.ui.homework.activity.DetailUI;
import com.alravio.corp.ui.manager.activity.FeedbackActivity;
import com.alravio.corp.ui.school.activity.SchoolContentActivity;
import com.alravio.corp.welcome.LeadActivity;
import com.alravio.corp.welcome.SplashActivity;
import com.alravio.corp.welcome.UserLoadingActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTestBase {

	/**
	 * Each hop feeds the intent from the previous screen into the next one, as the app would:
	 * login must name LeadActivity, LeadActivity must start MainActivity, and that intent starts
	 * MainActivity so its tabs follow the role. An assert fails at the first hop that goes
	 * elsewhere.
	 */
	private static TabHost tabsAfterLogin(String phone) {
		Intent lead = login(phone, PASSWORD);
		assertEquals(LeadActivity.class.getName(), lead.getComponent().getClassName());
		Intent main = shadowOf(start(LeadActivity.class, lead)).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return ((TabActivity) start(MainActivity.class, main)).getTabHost();
	}

	@Test
	public void splashOpensTheLoginScreenAfterItsDelay() {
		SplashActivity splash = start(SplashActivity.class, null);
		// Nothing has started before the looper moves, so the jump waits on a delayed task rather
		// than running in onCreate.
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(UserLoadingActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teacherGetsFiveTabs() {
		TabHost tabs = tabsAfterLogin(TEACHER);
		// TabHost ignores an index outside its tabs, so landing on ME_TAB at index 4 shows that a
		// teacher has a fifth tab.
		tabs.setCurrentTab(4);
		assertEquals("ME_TAB", tabs.getCurrentTabTag());
		assertNotNull(shadowOf(tabs).getSpecByTag("GRADE_TAB"));
		assertNull(shadowOf(tabs).getSpecByTag("MANAGER_TAB"));
	}

	@Test
	public void masterGetsTheManagerLayout() {
		TabHost tabs = tabsAfterLogin(MASTER);
		tabs.setCurrentTab(1);
		assertEquals("MANAGER_TAB", tabs.getCurrentTabTag());
		assertNull(shadowOf(tabs).getSpecByTag("GRADE_TAB"));
	}

	@Test
	public void everyActivityOpensForALoggedInUser() throws Exception {
		login(PARENT, PASSWORD);
		// The list comes from the manifest through PackageManager, so any activity declared there
		// is tried without editing the test.
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Screens that read extras on creation get them from this map, keyed by class name; any
		// other gets an empty Intent through getOrDefault.
		Map<String, Intent> extras = new HashMap<>();
		HashMap<String, String> team = new HashMap<>();
		team.put("team_id", "1");
		extras.put(ChatActivity.class.getName(), new Intent().putExtra("team_id", "1").putExtra("t_type", "1"));
		extras.put(GroupContactsActivity.class.getName(), new Intent().putExtra("team", team));
		HomeWorkBean homework = new HomeWorkBean();
		homework.setPath("");
		extras.put(DetailUI.class.getName(), new Intent().putExtra("homeWorkBean", homework));
		extras.put(FeedbackActivity.class.getName(), new Intent().putExtra("feedback_bean", new ManagerSuggestBean()));
		extras.put(SchoolContentActivity.class.getName(), new Intent().putExtra("news_id", "1"));
		List<String> failed = new ArrayList<>();
		for (ActivityInfo info : activities) {
			// Throwable is caught so an Error in one activity does not stop the loop; each failure
			// is kept with its class name and printed by the assert below.
			try {
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
						extras.getOrDefault(info.name, new Intent())).setup();
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
				e.printStackTrace();
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
