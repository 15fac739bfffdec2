/*
 * Drives the class-news, class-circle, posting, comment and gallery screens under Robolectric,
 * with data seeded into the server store. The helpers unwrap the header/footer adapter to count
 * data rows, render rows afresh to find text, and poll with waitFor until asynchronous loads land.
 * pickClass answers the class-choice dialog, and add inserts rows into the store. Several tests
 * change shared Constants.CLASS_ID or delete server rows mid-test to force failed loads, then
 * restore them and check that the list recovers. Because Constants fields are static, class
 * choices made on one screen carry over to screens started later.
 */
package com.alravio.corp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.grade.activity.ClassGradeGalleryActivity;
import com.alravio.corp.ui.grade.activity.GradeActivity;
import com.alravio.corp.ui.grade.activity.GradeGalleryActivity;
import com.alravio.corp.ui.grade.activity.ReleaseNewsActivity;
import com.alravio.corp.ui.grade.activity.ReviewActivity;
import com.alravio.corp.ui.grade.style.StyleContentUI;
import com.alravio.corp.ui.grade.style.StyleMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GradeTest extends AppTestBase {

	/**
	 * The lists carry a header or footer, so getAdapter returns a HeaderViewListAdapter.
	 * Unwrapping it gives counts and positions of data rows only. A list without header or footer
	 * would make this cast throw.
	 */
	private static BaseAdapter items(ListView lv) {
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A fresh view of the first row whose TextView textId holds text, or null. */
	private static View row(ListView lv, int textId, String text) {
		// Passing a null convertView makes getView inflate a new row each time, so the text
		// reflects current data. The adapter is re-read on every pass, so a count that changes
		// between polls is picked up.
		for (int i = 0; i < items(lv).getCount(); i++) {
			View v = items(lv).getView(i, null, lv);
			if (text(v, textId).contains(text)) {
				return v;
			}
		}
		return null;
	}

	private static View waitRow(ListView lv, int textId, String text) {
		View[] r = new View[1];
		// The assignment inside the condition keeps the row that ended the wait, so it is not
		// searched for twice. The text doubles as the failure message.
		waitFor(() -> (r[0] = row(lv, textId, text)) != null);
		assertNotNull(text, r[0]);
		return r[0];
	}

	private static void pickClass(String label) {
		// Reads the newest alert dialog's content as a ListView. Every item whose label contains
		// the given text is clicked, so a label matching several classes clicks them all in order.
		ListView dialog = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < dialog.getAdapter().getCount(); i++) {
			if (dialog.getAdapter().getItem(i).toString().contains(label)) {
				dialog.performItemClick(null, i, i);
			}
		}
	}

	private static View footer(ListView lv) {
		// The last position of the full adapter is the footer, since headers and footers are
		// counted there too.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/**
	 * kv alternates column and value; an odd length throws ArrayIndexOutOfBoundsException.
	 * LinkedHashMap keeps the columns in the order given, and idKey tells the store which column
	 * holds the row id.
	 */
	private static void add(String table, String idKey, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		server.store().insert(table, idKey, row);
	}

	/**
	 * Logs in before the activity starts, so its first feed request runs as the teacher.
	 */
	private static GradeActivity circle() {
		login(TEACHER, PASSWORD);
		return start(GradeActivity.class, new Intent());
	}

	private static ListView feed(Activity a) {
		return (ListView) a.findViewById(R.id.grade_listview);
	}

	@Test
	public void classNewsPagesFollowsTheChosenClassAndStopsOnAnError() {
		login(TEACHER, PASSWORD);
		// Sixteen news rows for class 4, one more than the first page shows. This lets the test
		// tell a first page (15) from a second load (16).
		for (int i = 1; i <= 16; i++) {
			add("class_news", "news_id", "class_id", "4", "news_name", "初一新闻" + i, "news_img", "", "news_info", "<p>" + i + "</p>",
					"send_time", "2025-02-01 10:00:00");
		}
		StyleMainActivity a = start(StyleMainActivity.class, new Intent());
		// Starting the news screen must broadcast an intent with witch_view 1 and gone_or_visible
		// -1.
		assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> i.getIntExtra("witch_view", 0) == 1 && i.getIntExtra("gone_or_visible", 0) == -1));
		ListView lv = (ListView) a.findViewById(R.id.lv_activity_style_main);
		assertNotNull(waitRow(lv, R.id.tv_activity_style_main_name_1, "班级读书角正式开放"));
		// An id the server rejects, so the pull-to-refresh below fails with a toast.
		Constants.CLASS_ID = "99";
		TextView head = (TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
		// Down at y=100, move to y=400 and up simulate a pull far enough past the header to start
		// a refresh, which switches the header text at once.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
		assertEquals("正在刷新...", head.getText().toString());
		assertTrue(waitFor(() -> "班级不存在".equals(ShadowToast.getTextOfLatestToast())));
		// After the failed refresh the header collapses to height 0, and the list keeps the two
		// rows it had instead of being cleared.
		assertEquals(0, head.getLayoutParams().height);
		assertEquals(2, items(lv).getCount());

		// The school tab opens the class dialog. Choosing the class-4 entry reloads the list for
		// that class, which is why the first page now holds 15 rows.
		a.findViewById(R.id.style_tabschool).performClick();
		pickClass("初一1班");
		assertNotNull(waitRow(lv, R.id.tv_activity_style_main_name_1, "初一新闻16"));
		assertEquals(15, items(lv).getCount());
		TextView more = (TextView) ((ViewGroup) footer(lv)).getChildAt(0);
		// Load-more with a rejected id must put the footer text back so it can be tapped again.
		// Restoring id 4 then lets the next tap append the 16th row.
		Constants.CLASS_ID = "99";
		more.performClick();
		assertTrue(waitFor(() -> "查看更多".equals(more.getText().toString())));
		Constants.CLASS_ID = "4";
		more.performClick();
		assertTrue(waitFor(() -> items(lv).getCount() == 16));
	}

	@Test
	public void newsItemIsShownThroughTheAssetPage() throws Exception {
		login(TEACHER, PASSWORD);
		StyleMainActivity a = start(StyleMainActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_activity_style_main);
		waitRow(lv, R.id.tv_activity_style_main_name_1, "班级读书角");
		// Position 1 is the first news row, because position 0 is the list header.
		lv.performItemClick(null, 1, 1);
		StyleContentUI ui = start(StyleContentUI.class, shadowOf(a).getNextStartedActivity());
		assertEquals("班级读书角正式开放", text(ui.getWindow().getDecorView(), R.id.tv_style_content_title));
		WebView web = (WebView) ui.findViewById(R.id.webview_style_content);
		assertEquals("file:///android_asset/style_content.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(ui.getAssets().open("style_content.html").readAllBytes(), "UTF-8").contains("function seth(html)"));
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals("javascript:seth('\\u003cp\\u003e欢迎同学们把喜欢的图书带到班级读书角，和大家一起分享。\\u003c/p\\u003e')",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void classCircleShowsEmojiAndPicturesPagesAndSwitchesClass() {
		// Sixteen posts for class 4, so the class switch below can check a first page of 15 and a
		// load-more to 16.
		for (int i = 1; i <= 16; i++) {
			add("dynamics", "mess_id", "class_id", "4", "add_user", "2", "content", "初一动态" + i, "is_top", "0", "refer", "",
					"is_at", "0", "add_time", "2025-02-01 10:00:00");
		}
		GradeActivity a = circle();
		ListView lv = feed(a);
		View pinned = waitRow(lv, R.id.grade_item_content_tv, "欢迎大家来到一年级1班的班级圈！");
		assertEquals(View.VISIBLE, pinned.findViewById(R.id.grade_item_top_iv).getVisibility());
		// The pinned welcome post shows the pin icon and one image view for each of its two
		// pictures.
		assertEquals(2, ((ViewGroup) pinned.findViewById(R.id.grade_item_image_ll)).getChildCount());
		View emoji = waitRow(lv, R.id.grade_item_content_tv, "今天孩子很开心:]");
		Spanned text = (Spanned) ((TextView) emoji.findViewById(R.id.grade_item_content_tv)).getText();
		assertTrue(text.toString().startsWith("今天孩子很开心:] 谢谢老师"));
		// The content stays as plain text underneath, with exactly one ImageSpan drawing an emoji
		// over part of it.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

		// Picking a class from the menu also copies its year name and school logo into Constants.
		a.findViewById(R.id.grade_menu).performClick();
		pickClass("初一1班");
		assertEquals("初一", Constants.YEAR_NAME);
		assertTrue(Constants.SCHOOL_LOGO.endsWith("logo_2.png"));
		waitRow(lv, R.id.grade_item_content_tv, "初一动态16");
		assertEquals(15, items(lv).getCount());
		// Removing class 4 from the server makes load-more fail; the footer spinner must hide
		// again. Adding the same map back lets the next tap load the 16th post.
		Map<String, String> junior = server.store().find("classes", "class_id", "4");
		server.store().table("classes").remove(junior);
		footer(lv).performClick();
		assertTrue(waitFor(() -> footer(lv).findViewById(R.id.footer_progress).getVisibility() != View.VISIBLE));
		server.store().table("classes").add(junior);
		footer(lv).performClick();
		assertTrue(waitFor(() -> items(lv).getCount() == 16));
		// A refresh reloads only the first page, so the count drops back to 15, and no post from
		// the earlier class remains.
		a.onRefresh();
		assertTrue(waitFor(() -> items(lv).getCount() == 15));
		assertNull(row(lv, R.id.grade_item_content_tv, "一年级1班"));
	}

	@Test
	public void circleOpensOnTheClassChosenOnTheNewsTab() {
		add("dynamics", "mess_id", "class_id", "4", "add_user", "2", "content", "初一动态", "is_top", "0", "refer", "",
				"is_at", "0", "add_time", "2025-02-01 10:00:00");
		login(TEACHER, PASSWORD);
		// The class picked on the news tab must decide which feed the circle screen opens on.
		// settle plus the count of one confirms no posts from the default class arrive later.
		start(StyleMainActivity.class, new Intent()).findViewById(R.id.style_tabschool).performClick();
		pickClass("初一1班");
		ListView lv = feed(start(GradeActivity.class, new Intent()));
		waitRow(lv, R.id.grade_item_content_tv, "初一动态");
		settle();
		assertEquals(1, items(lv).getCount());
	}

	@Test
	public void switchingToAClassTheServerNoLongerHasEmptiesTheFeed() {
		GradeActivity a = circle();
		ListView lv = feed(a);
		waitRow(lv, R.id.grade_item_content_tv, "欢迎大家");
		// Class 4 disappears from the server before it is chosen, so the feed must end up empty
		// rather than keep the previous class's posts.
		server.store().table("classes").removeIf(c -> "4".equals(c.get("class_id")));
		a.findViewById(R.id.grade_menu).performClick();
		pickClass("初一1班");
		assertTrue(waitFor(() -> items(lv).getCount() == 0));
		lv.layout(0, 0, 480, 800);
		// After layout the list's own count still includes its header and footer, giving 2 with no
		// data rows.
		assertEquals(2, lv.getCount());
	}

	@Test
	public void postWithTextAndPictureShowsAfterTheReturn() throws Exception {
		GradeActivity a = circle();
		// The send button opens the release screen for a result. Submitting with no text and no
		// picture shows a toast and adds no post.
		a.findViewById(R.id.grade_send).performClick();
		Intent send = shadowOf(a).getNextStartedActivityForResult().intent;
		ReleaseNewsActivity r = start(ReleaseNewsActivity.class, send);
		int posts = server.store().table("dynamics").size();
		r.findViewById(R.id.release_news_send).performClick();
		assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
		assertEquals(posts, server.store().table("dynamics").size());

		((EditText) r.findViewById(R.id.release_news_content_et)).setText("春游照片[微笑]");
		r.findViewById(R.id.release_news_add).performClick();
		Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(r.getCacheDir(), "pick.jpg");
		// Writes PNG data under a .jpg name. Its raw bytes are kept so the uploaded copy can be
		// compared byte for byte.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
		byte[] bytes = Files.readAllBytes(photo.toPath());
		// Returns the file Uri as the picker's result, as a gallery app would.
		shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		r.findViewById(R.id.release_news_send).performClick();
		// A successful post finishes the release screen with RESULT_OK.
		assertTrue(waitFor(r::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

		// Handing that result back to the circle screen is what triggers it to reload and show the
		// new post.
		shadowOf(a).receiveResult(send, Activity.RESULT_OK, null);
		View mine = waitRow(feed(a), R.id.grade_item_content_tv, "春游照片");
		assertEquals(1, ((ViewGroup) mine.findViewById(R.id.grade_item_image_ll)).getChildCount());
		Map<String, String> post = server.store().find("dynamics", "content", "春游照片[微笑]");
		// The post is saved under class 1, the class the feed was showing. Its single stored image
		// matches the picked file exactly.
		assertEquals("1", post.get("class_id"));
		String stored = server.store().find("dynamic_imgs", "mess_id", post.get("mess_id")).get("img_path");
		assertArrayEquals(bytes, server.store().upload(stored));
	}

	@Test
	public void posterPinsAndDeletesAPost() {
		GradeActivity a = circle();
		ListView lv = feed(a);
		View row = waitRow(lv, R.id.grade_item_content_tv, "明天上午开家长会");
		// The pin control is hidden on that other post's row but present, reading as pin, on the
		// parent-meeting post.
		assertEquals(View.GONE, waitRow(lv, R.id.grade_item_content_tv, "今天孩子很开心").findViewById(R.id.grade_item_top).getVisibility());
		assertEquals("置顶", text(row, R.id.grade_item_top));
		row.findViewById(R.id.grade_item_top).performClick();
		// The server's row for mess_id 3 is read back. Its is_top must read 1 once the row's label
		// has switched to unpin.
		Map<String, String> post = server.store().find("dynamics", "mess_id", "3");
		assertTrue(waitFor(() -> "取消置顶".equals(text(row(lv, R.id.grade_item_content_tv, "明天上午"), R.id.grade_item_top))));
		assertEquals("1", post.get("is_top"));
		View pinned = row(lv, R.id.grade_item_content_tv, "明天上午开家长会");
		assertEquals(View.VISIBLE, pinned.findViewById(R.id.grade_item_top_iv).getVisibility());
		// Deleting the pinned post removes it from both the feed and the server store.
		pinned.findViewById(R.id.grade_item_remove).performClick();
		assertTrue(waitFor(() -> row(lv, R.id.grade_item_content_tv, "明天上午开家长会") == null));
		assertNull(server.store().find("dynamics", "mess_id", "3"));
	}

	@Test
	public void commentsListRepliesAndSendNewOnesAndReplies() {
		GradeActivity a = circle();
		waitRow(feed(a), R.id.grade_item_content_tv, "今天孩子很开心").findViewById(R.id.grade_item_review).performClick();
		ReviewActivity r = start(ReviewActivity.class, shadowOf(a).getNextStartedActivity());
		ListView lv = (ListView) r.findViewById(R.id.review_list);
		EditText input = (EditText) r.findViewById(R.id.review_content);
		// The comment screen opens with its input already prefixed to reply to the post's author.
		assertEquals("回复张丽:", input.getText().toString());
		View top = waitRow(lv, R.id.review_item_content, "孩子真棒！");
		assertEquals("2025-01-06 19:00:00", text(top, R.id.review_item_time));
		// The reply to the top comment is listed right after it at position 1.
		assertEquals("谢谢李老师", text(items(lv).getView(1, null, lv), R.id.review_item_content));
		lv.performItemClick(null, 1, 1);

		input.setText("");
		r.findViewById(R.id.review_btn).performClick();
		// Sending blank text shows the empty-comment toast instead of posting.
		assertTrue(waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast())));

		input.setText("写得真好");
		r.findViewById(R.id.review_btn).performClick();
		waitRow(lv, R.id.review_item_content, "写得真好");
		// Tapping the new comment retargets the input with a reply prefix for its author. The
		// appended text is sent with that prefix and stored with the post's mess_id and the picked
		// comment's parent_id.
		lv.performItemClick(null, 2, 2);
		assertEquals("回复李老师:", input.getText().toString());
		input.append("收到");
		r.findViewById(R.id.review_btn).performClick();
		assertTrue(waitFor(() -> items(lv).getCount() == 4));
		assertEquals("回复李老师:收到", text(items(lv).getView(2, null, lv), R.id.review_item_content));
		Map<String, String> reply = server.store().find("reviews", "content", "回复李老师:收到");
		assertEquals("2", reply.get("mess_id"));
		assertEquals("1", reply.get("parent_id"));
	}

	@Test
	public void tappingThePostersHeadAfterACommentRepliesToThePost() {
		GradeActivity a = circle();
		waitRow(feed(a), R.id.grade_item_content_tv, "今天孩子很开心").findViewById(R.id.grade_item_review).performClick();
		ReviewActivity r = start(ReviewActivity.class, shadowOf(a).getNextStartedActivity());
		ListView lv = (ListView) r.findViewById(R.id.review_list);
		waitRow(lv, R.id.review_item_content, "孩子真棒！");
		// Picking a comment and then tapping the poster's head must retarget the reply to the post
		// itself, which the store records as parent_id 0.
		lv.performItemClick(null, 2, 2);
		r.findViewById(R.id.review_head_iv).performClick();
		((EditText) r.findViewById(R.id.review_content)).append("大家周末愉快");
		r.findViewById(R.id.review_btn).performClick();
		waitRow(lv, R.id.review_item_content, "回复张丽:大家周末愉快");
		assertEquals("0", server.store().find("reviews", "content", "回复张丽:大家周末愉快").get("parent_id"));
	}

	@Test
	public void postPicturesOpenFromARowAndFromTheCommentScreen() {
		GradeActivity a = circle();
		View row = waitRow(feed(a), R.id.grade_item_content_tv, "欢迎大家");
		// Tapping the image strip opens the gallery with the post's two picture URLs. The last
		// path segment of each URL is the upload's name in the store.
		row.findViewById(R.id.grade_item_image_ll).performClick();
		Intent fromRow = shadowOf(a).getNextStartedActivity();
		List<String> urls = fromRow.getStringArrayListExtra("images_url");
		assertEquals(2, urls.size());
		assertNotNull(server.store().upload(urls.get(1).substring(urls.get(1).lastIndexOf('/') + 1)));
		GradeGalleryActivity g = start(GradeGalleryActivity.class, fromRow);
		assertEquals(2, ((ViewPager) g.findViewById(R.id.grade_gallery_view_pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) g.findViewById(R.id.grade_gallery_ll)).getChildCount());

		// The comment screen for the same post must pass the identical URL list to the gallery.
		row.findViewById(R.id.grade_item_review).performClick();
		ReviewActivity r = start(ReviewActivity.class, shadowOf(a).getNextStartedActivity());
		r.findViewById(R.id.review_image_ll).performClick();
		assertEquals(urls, shadowOf(r).getNextStartedActivity().getStringArrayListExtra("images_url"));
	}

	@Test
	public void classPhotoGalleryShowsTheAlbumPictures() {
		login(TEACHER, PASSWORD);
		ClassGradeGalleryActivity g = start(ClassGradeGalleryActivity.class,
				new Intent().putExtra("class_id", "1").putExtra("add_time", "2025-01-02 08:30:00"));
		// The pager is only present after the album has loaded, so the test waits for it before
		// counting the two pictures.
		assertTrue(waitFor(() -> g.findViewById(R.id.grade_gallery_view_pager) != null));
		assertEquals(2, ((ViewPager) g.findViewById(R.id.grade_gallery_view_pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) g.findViewById(R.id.grade_gallery_ll)).getChildCount());
	}
}
