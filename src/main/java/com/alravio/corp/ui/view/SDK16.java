package com.alravio.corp.ui.view;

import android.annotation.TargetApi;
import android.view.View;

/**
 * View.postOnAnimation needs API 16, so callers must check the level first.
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }

}
