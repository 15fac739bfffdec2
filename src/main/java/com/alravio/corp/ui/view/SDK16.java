/*
 * Runs r on the next animation frame through View.postOnAnimation; callers must ensure API 16.
 */
package com.alravio.corp.ui.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }

}
