package com.alravio.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.Safety;

import org.json.JSONObject;
import org.junit.Test;

public class CoreTest extends AppTestBase {

	private Message request(String url, String[] key, String[] value) {
		Message[] reply = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		};
		NetUtils.getData(handler, url, key, value);
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void loginRequestAnswersTheHandlerWithTheServersStatus() throws Exception {
		String url = Constants.BASE_URL + "Userdata/login";
		String[] key = { "username", "password" };
		Message ok = request(url, key, new String[] { TEACHER, Safety.getMD5(PASSWORD) });
		JSONObject json = new JSONObject(NetUtils.getWebContent(ok));
		assertEquals(1, json.getInt("status"));
		assertEquals(TEACHER, json.getJSONObject("data").getJSONObject("user_info").getString("phone"));
		Message wrong = request(url, key, new String[] { TEACHER, Safety.getMD5("654321") });
		assertEquals(0, new JSONObject(NetUtils.getWebContent(wrong)).getInt("status"));
	}

	@Test
	public void unreachableServerGivesNoContent() {
		Message msg = request("http://127.0.0.1:1/index.php/Userdata/login", new String[] { "username" },
				new String[] { null });
		assertNull(NetUtils.getWebContent(msg));
	}

	@Test
	public void md5IsLowercaseHexAsPhpGivesIt() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Safety.getMD5(PASSWORD));
	}
}
