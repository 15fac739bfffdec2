/*
 * Static UI helpers: a blocking login prompt and a filename check for image extensions.
 */
package com.alravio.corp.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alravio.corp.constants.Constants;
import com.alravio.corp.welcome.UserLoadingActivity;

public class UI_Utils {
	public static void showLoginDialog(final Context context){
		// Not cancelable, so the user must pick a button: the negative one opens the login screen
		// and broadcasts a stop-service request, the positive one returns the shared tab host to
		// its first tab.
		new AlertDialog.Builder(context).setMessage("请登录").setNegativeButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent loginIntent =new Intent(context,UserLoadingActivity.class);
				context.startActivity(loginIntent);
				Intent intent = new Intent("com.alravio.corp.clientservice");
				intent.putExtra("client_service", Constants.STOP_SERVICE);
				context.sendBroadcast(intent);
			}
		}).setPositiveButton("取消",  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Constants.tabHost.setCurrentTab(0);
				dialog.dismiss();
			}
		}).setCancelable(false).create().show();
	}
	
	
	public static boolean isImageFile(String filename) {
    	// Lowercasing first makes the suffix test case-insensitive, e.g. "Photo.JPG" becomes
    	// "photo.jpg" and matches; a null name throws at toLowerCase.
    	String str = filename.toLowerCase();
    	if (str.endsWith("png") || str.endsWith("jpg") || str.endsWith("jpeg") || str.endsWith("gif")) {
    		return true;
		}
    	return false;
    }
	
	
}
