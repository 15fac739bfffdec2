package com.alravio.corp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 下拉刷新、点击底部加载更多的ListView，头部占第0行 */
public class XListView extends ListView {

	private IXListViewListener mListener;
	private TextView mHeaderTv, mFooterTv;
	private boolean mEnableRefresh = true, mRefreshing, mLoading;
	private float mLastY = -1;
	private int mRefreshHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		mHeaderTv = new TextView(context);
		mHeaderTv.setGravity(Gravity.CENTER);
		header.addView(mHeaderTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		mFooterTv = new TextView(context);
		mFooterTv.setGravity(Gravity.CENTER);
		mFooterTv.setPadding(0, 30, 0, 30);
		mFooterTv.setText("查看更多");
		mFooterTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLoading && mListener != null) {
					mLoading = true;
					mFooterTv.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
		footer.addView(mFooterTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnableRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterTv.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterTv.setText("查看更多");
	}

	private int getHeaderHeight() {
		return mHeaderTv.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderTv.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderTv.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int h = getHeaderHeight();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnableRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (h > 0 || deltaY > 0)) {
				setHeaderHeight(h + (int) (deltaY / 1.8f));
				mHeaderTv.setText(getHeaderHeight() > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && h > 0) {
				if (h > mRefreshHeight && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mHeaderTv.setText("正在刷新...");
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

		void onLoadMore();
	}
}
