/*
 * Vertical layout holding a header bar that starts at zero height and a ListView with a "更多"
 * footer. While the list is at its top, downward moves grow the header by half the finger
 * distance; releasing past 50 dp pins it at 50 dp and calls onRefresh, otherwise it snaps shut.
 * Tapping the footer calls onMore. mRefreshing and mLoading block repeat callbacks until the owner
 * calls notifyDidRefresh, notifyDidMore or notifyDidLoad.
 */
package com.alravio.corp.ui.grade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 下拉刷新的列表容器，列表底部带"更多" */
public class PullDownView extends LinearLayout implements View.OnTouchListener {

	private OnPullDownListener mListener;
	private ListView mListView;
	private LinearLayout mHeader, mFooter;
	/**
	 * Set when a callback fires and cleared only by the notify methods.
	 */
	private boolean mRefreshing, mLoading;
	/**
	 * -1 means no anchor for the current gesture yet.
	 */
	private float mLastY = -1;
	private int mRefreshHeight;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 50 dp in pixels, e.g. 100 at density 2.0.
		mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = createBar(context, "下拉刷新");
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mListView = new ListView(context);
		mListView.setOnTouchListener(this);
		// Zero height with weight 1 lets the list take all the space the header does not use.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mFooter = createBar(context, "更多");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLoading && mListener != null) {
					mLoading = true;
					setBar(mFooter, "加载中...", true);
					mListener.onMore();
				}
			}
		});
		// isSelectable false keeps the footer out of list item clicks; taps reach it through its
		// own click listener.
		mListView.addFooterView(mFooter, null, false);
	}

	private LinearLayout createBar(Context context, String text) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		pb.setVisibility(View.GONE);
		bar.addView(pb);
		TextView tv = new TextView(context);
		tv.setPadding(10, 30, 10, 30);
		tv.setText(text);
		bar.addView(tv);
		return bar;
	}

	private void setBar(LinearLayout bar, String text, boolean busy) {
		// Child 0 is the spinner and child 1 the text, as createBar adds them.
		bar.getChildAt(0).setVisibility(busy ? View.VISIBLE : View.GONE);
		((TextView) bar.getChildAt(1)).setText(text);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		// Clamped at 0 so upward moves never give a negative height.
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	public void notifyDidRefresh() {
		mRefreshing = false;
		setBar(mHeader, "下拉刷新", false);
		setHeaderHeight(0);
	}

	public void notifyDidMore() {
		mLoading = false;
		setBar(mFooter, "更多", false);
	}

	public void notifyDidLoad() {
		notifyDidRefresh();
		notifyDidMore();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int h = mHeader.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no anchor counts as zero distance.
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top means the first item is shown and its top is not above the list.
			boolean atTop = mListView.getFirstVisiblePosition() == 0
					&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
			// The header grows on downward moves and, once open, also shrinks on upward moves;
			// e.g. h 40 and a 30 px downward move give 55.
			if (!mRefreshing && atTop && (h > 0 || deltaY > 0)) {
				setHeaderHeight(h + (int) (deltaY / 2));
				// The label is chosen from the height before this move.
				setBar(mHeader, h > mRefreshHeight ? "松开刷新" : "下拉刷新", false);
			}
			break;
		// UP, CANCEL and every other action end the gesture.
		default:
			mLastY = -1;
			if (!mRefreshing && h > 0) {
				// e.g. with a 100 px threshold, releasing at 130 pins the header at 100 and calls
				// onRefresh, while releasing at 80 closes it. With no listener it closes.
				if (h > mRefreshHeight && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					setBar(mHeader, "正在刷新...", true);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Returning false lets the ListView still scroll and handle clicks.
		return false;
	}

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}
}
