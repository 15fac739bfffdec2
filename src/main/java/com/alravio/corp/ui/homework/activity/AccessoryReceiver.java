/*
 * Shows a toast with the "info" text carried by a broadcast; DetailUI's attachment download sends
 * this extra to report its outcome.
 */
package com.alravio.corp.ui.homework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 作业下载的广播接收器
 */
public class AccessoryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String downloadInfo = intent.getStringExtra("info");
		Toast.makeText(context, downloadInfo, Toast.LENGTH_SHORT).show();
	}

}
