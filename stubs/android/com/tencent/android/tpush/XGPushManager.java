// Stands in for the Tencent XG push SDK's manager: registration is kept in the SDK's preferences and with the push
// service (played by the backend stand-in at corp.host), whose pushes for the account it delivers to the app's receiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.net.URL;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class XGPushManager {
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		String token = UUID.randomUUID().toString();
		context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("account", account).putString("token", token).apply();
		Context app = context.getApplicationContext();
		String service = System.getProperty("corp.host", "http://203.0.113.10") + "/index.php/Xgpush/";
		Thread receive = new Thread(() -> {
			String action = "register/account/" + account + "/token/" + token;
			while (true) {
				try {
					JSONObject reply = new JSONObject(new String(new URL(service + action).openStream().readAllBytes(), "UTF-8"));
					if (reply.getInt("status") != 1) {
						return; // the account is no longer this device's
					}
					JSONArray pushes = reply.getJSONArray("data");
					for (int i = 0; i < pushes.length(); i++) {
						app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
								.putExtra("content", pushes.getString(i)));
					}
					action = "pull/token/" + token;
				} catch (Exception e) {
					// service unreachable: try again
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		receive.setDaemon(true);
		receive.start();
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}
}
