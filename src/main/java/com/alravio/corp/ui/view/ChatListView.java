package com.alravio.corp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 聊天列表：在顶部下拉并松开后加载更早的消息
 */
public class ChatListView extends ListView {
	private IXListViewListener mListener;
	private TextView mHeader;
	private float mLastY;
	private boolean mRefreshing;
	private int mTrigger;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.setText(mRefreshing ? "正在加载..." : height >= mTrigger ? "松开加载更多" : "下拉加载更多");
		mHeader.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = mHeader.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
				setHeaderHeight((int) (height + dy / 1.8f));
				setSelection(0);
				return true;
			}
			break;
		default:
			if (!mRefreshing && height > 0) {
				if (height >= mTrigger && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mTrigger);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();
	}
}
