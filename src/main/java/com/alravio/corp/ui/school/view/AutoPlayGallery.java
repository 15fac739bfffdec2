package com.alravio.corp.ui.school.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * 首页轮播图：多于一张时每 4 秒切到下一张，最后一张后回到第一张。
 */
public class AutoPlayGallery extends Gallery {
	private static final long DELAY = 4000;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			setSelection((getSelectedItemPosition() + 1) % getCount(), true);
			play();
		}
	};

	public AutoPlayGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		play();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		play();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	private void play() {
		removeCallbacks(next);
		if (getCount() > 1) {
			postDelayed(next, DELAY);
		}
	}
}
