// Stands in for the Tencent XG push SDK's manager: registration always succeeds locally and is kept in the SDK's preferences.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		String token = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + account).getBytes()).toString();
		context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("account", account).putString("token", token).apply();
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}
}
