/*
 * Declares the touch gesture detector contract: feed motion events, query scaling, attach a
 * listener.
 */
package com.alravio.corp.ui.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
