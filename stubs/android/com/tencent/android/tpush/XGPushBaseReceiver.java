// Stands in for the Tencent XG push SDK's base receiver: turns a delivered broadcast into its callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			// Only the content extra reaches the message; the SDK's text message also carries a
			// title and custom content.
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
			return;
		}
		if (!ACTION_FEEDBACK.equals(action)) {
			return;
		}
		int code = intent.getIntExtra("code", 0);
		String tag = intent.getStringExtra("tag");
		switch (intent.getIntExtra("type", 0)) {
		case 1:
			// Results are empty here; the SDK's registration result carries the token.
			onRegisterResult(context, code, new XGPushRegisterResult());
			break;
		case 2:
			onUnregisterResult(context, code);
			break;
		case 3:
			onSetTagResult(context, code, tag);
			break;
		case 4:
			onDeleteTagResult(context, code, tag);
			break;
		case 5:
			onNotifactionClickedResult(context, new XGPushClickedResult());
			break;
		case 6:
			onNotifactionShowedResult(context, new XGPushShowedResult());
			break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
