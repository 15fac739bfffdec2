/*
 * Checks the app's core helpers (network requests, MD5 hashing, remote image loading and caching,
 * per-user database helpers, file downloads and form encoding) against servers reached over HTTP.
 * The private request helper turns the callback-based NetUtils.getData into a blocking call: it
 * captures the handler's reply and polls with waitFor. The login and unreachable-server tests
 * build on it. The image tests use shown to wait until a RemoteImageView has a drawable, and width
 * to read its bitmap size.
 */
package com.alravio.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alravio.corp.constants.Constants;
import com.alravio.corp.db.DBHelper;
import com.alravio.corp.net.ApplyNetData;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.DownLoadingFile;
import com.alravio.corp.utils.Safety;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

public class CoreTest extends AppTestBase {

	/**
	 * The one-element array is a mutable slot the anonymous handler can write to. Message.obtain
	 * copies the message because Android recycles the original once handleMessage returns, so
	 * keeping msg itself would leave the test reading a reused object.
	 */
	private Message request(String url, String[] key, String[] value) {
		Message[] reply = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		};
		NetUtils.getData(handler, url, key, value);
		// Blocks until the handler has stored a reply, so callers always get a non-null message.
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void loginRequestAnswersTheHandlerWithTheServersStatus() throws Exception {
		String url = Constants.BASE_URL + "Userdata/login";
		String[] key = { "username", "password" };
		// The password is sent as its MD5 digest. A correct pair must come back with status 1 and
		// the account's phone inside data.user_info.
		Message ok = request(url, key, new String[] { TEACHER, Safety.getMD5(PASSWORD) });
		JSONObject json = new JSONObject(NetUtils.getWebContent(ok));
		assertEquals(1, json.getInt("status"));
		assertEquals(TEACHER, json.getJSONObject("data").getJSONObject("user_info").getString("phone"));
		// The same user with a different digest must be refused with status 0 rather than an error
		// or missing content.
		Message wrong = request(url, key, new String[] { TEACHER, Safety.getMD5("654321") });
		assertEquals(0, new JSONObject(NetUtils.getWebContent(wrong)).getInt("status"));
	}

	@Test
	public void unreachableServerGivesNoContent() {
		// Port 1 on loopback is expected to refuse the connection. The null form value also checks
		// that the request path accepts a null entry without throwing before the failure reaches
		// the handler.
		Message msg = request("http://127.0.0.1:1/index.php/Userdata/login", new String[] { "username" },
				new String[] { null });
		assertNull(NetUtils.getWebContent(msg));
	}

	@Test
	public void md5IsLowercaseHexAsPhpGivesIt() {
		// Compared against a fixed lowercase hex digest, so uppercase output or dropped leading
		// zeros would break the match with server-side hashes.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", Safety.getMD5(PASSWORD));
	}

	/**
	 * Returns the same view once loading has finished, so calls can be chained into width.
	 */
	private static RemoteImageView shown(RemoteImageView view) {
		waitFor(() -> view.getDrawable() != null);
		return view;
	}

	/**
	 * Assumes the drawable is a BitmapDrawable; anything else throws ClassCastException.
	 */
	private static int width(RemoteImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void cachedImageIsShownAtTheRequestedSize() {
		String url = Constants.HOST + "/Uploads/head_2.png";
		RemoteImageView first = new RemoteImageView(app(), null);
		// Only the first load waits. The three later views read width immediately, so a cached URL
		// must set its drawable synchronously for each setter; otherwise getDrawable is null and
		// the cast fails.
		first.setImageUrl(url, 96);
		assertEquals(96, width(shown(first)));
		RemoteImageView sized = new RemoteImageView(app(), null);
		sized.setImageUrl(url, 96);
		RemoteImageView withError = new RemoteImageView(app(), null);
		withError.setImageUrlWithError(url, 96);
		RemoteImageView round = new RemoteImageView(app(), null);
		round.setResizeRoundCornerImageUrl(url, 96);
		assertEquals(96, width(sized));
		assertEquals(96, width(withError));
		assertEquals(96, width(round));
	}

	@Test
	public void aFullImageCacheLeavesTheShownBitmapUsable() throws IOException {
		RemoteImageView head = new RemoteImageView(app(), null);
		head.setImageUrl(Constants.HOST + "/Uploads/head_3.png");
		shown(head);
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// Builds a large blank PNG in memory and uploads it, so loading it pressures the image
		// cache while head's bitmap is still on screen.
		ImageIO.write(new BufferedImage(3200, 3200, BufferedImage.TYPE_INT_RGB), "png", photo);
		RemoteImageView big = new RemoteImageView(app(), null);
		big.setImageUrl(Constants.HOST + "/Uploads/" + server.store().saveUpload("photo.png", photo.toByteArray()));
		shown(big);
		// Eviction caused by the big image must not recycle a bitmap that a view still displays.
		assertFalse(((BitmapDrawable) head.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void oneUsersDatabaseIsOpenedOnce() {
		// Helpers are kept per user id: asking again for "2" returns the same instance. Asking for
		// another user closes the database opened for the previous one.
		DBHelper helper = DBHelper.getInstance(app(), "2");
		SQLiteDatabase db = helper.getWritableDatabase();
		assertSame(helper, DBHelper.getInstance(app(), "2"));
		DBHelper.getInstance(app(), "3");
		assertFalse(db.isOpen());
	}

	@Test
	public void droppedDownloadIsNeitherSuccessNorKept() throws IOException {
		// Port 0 lets the OS choose a free port. The thread reads the request, then sends a
		// chunked 200 with a single chunk and closes without the terminating zero-length chunk, so
		// the body ends early.
		try (ServerSocket socket = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = socket.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n"
							.getBytes(StandardCharsets.US_ASCII));
				} catch (IOException e) {
				}
			}).start();
			String url = "http://127.0.0.1:" + socket.getLocalPort() + "/a.doc";
			// A truncated transfer must report -1, and the partly written file must be removed
			// from external storage.
			assertEquals(-1, new DownLoadingFile().downLoadFile(url, "/core/", "a.doc"));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "core/a.doc").exists());
		}
	}

	@Test
	public void chineseFormValueReachesTheServer() throws Exception {
		// An empty region and a Chinese school name are posted. Finding the matching school in the
		// reply shows the non-ASCII value reached the server intact rather than garbled by the
		// encoding.
		String reply = ApplyNetData.getJsonData(Constants.BASE_URL + "Userdata/get_schools",
				new String[] { "region_id", "school_name" }, new String[] { "", "东湖" });
		assertEquals("东湖实验小学", new JSONObject(reply).getJSONObject("data").optString("1"));
	}
}
