/*
 * EditText that shows a clear icon as its right compound drawable only while it has focus and
 * text, and empties itself when a touch ends over that icon. Text changes and focus changes both
 * recompute the icon; the left, top and bottom drawables are passed through untouched.
 */
package com.alravio.corp.ui.communicate.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容且获得焦点时右侧显示清除图标，点击图标清空输入
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bounds must be set here because setCompoundDrawables uses them as given, unlike the
		// WithIntrinsicBounds variant.
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		setClearIconVisible();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible();
	}

	private void setClearIconVisible() {
		Drawable[] d = getCompoundDrawables();
		// Index 2 is the right drawable; indexes 0, 1 and 3 are handed back as they were.
		setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getTotalPaddingRight includes the icon's width, so any release right of that edge counts
		// as a tap on the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// setText fires onTextChanged, which removes the icon again.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
