package com.alravio.corp.ui.school.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：自带一个下拉头，拉过头部高度后松手回调 OnRefreshListener，onRefreshComplete 收起。
 */
public class RTPullListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsTv;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = DONE;
	private int startY;
	private boolean recording;
	private OnRefreshListener refreshListener;

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headView.addView(progressBar);
		tipsTv = new TextView(context);
		tipsTv.setText("下拉刷新");
		tipsTv.setPadding(20, 30, 20, 30);
		headView.addView(tipsTv);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		changeState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		changeState(DONE);
	}

	public void setSelectionfoot() {
		setSelection(getCount() - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recording = getFirstVisiblePosition() == 0;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = (int) ev.getY();
			}
			if (recording && state != REFRESHING) {
				int top = ((int) ev.getY() - startY) / RATIO - headHeight;
				if (top > -headHeight) {
					changeState(top >= 0 ? RELEASE : PULL);
					headView.setPadding(0, top, 0, 0);
					setSelection(0);
					return true;
				} else if (state != DONE) {
					changeState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (state == RELEASE && refreshListener != null) {
				changeState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				changeState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void changeState(int newState) {
		state = newState;
		progressBar.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		tipsTv.setText(newState == RELEASE ? "松开刷新" : newState == REFRESHING ? "正在刷新..." : "下拉刷新");
		if (newState == DONE) {
			headView.setPadding(0, -headHeight, 0, 0);
		} else if (newState == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
