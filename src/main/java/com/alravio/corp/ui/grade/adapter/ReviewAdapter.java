/*
 * Binds a list of ReviewBean entries to rows of a list view. A row is inflated from
 * adapter_review_item only when no recycled view is offered, and its child views are cached in a
 * ViewHolder kept as the row's tag. Each getView call then writes the sender name, reply-to name,
 * content and send time of the bean at that position. The list is kept by reference as passed to
 * the constructor, and a null list counts as zero rows.
 */
package com.alravio.corp.ui.grade.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.ui.grade.bean.ReviewBean;

import java.util.ArrayList;

public class ReviewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ReviewBean> mList;
	private Resources res;

	public ReviewAdapter(Context context, ArrayList<ReviewBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		res = context.getResources();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view requests no row views from getView.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean itself, unlike getItemId, which returns only the position.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, and a null list yields id zero.
		return mList == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// views are looked up once.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.adapter_review_item, null);
			viewHolder.headerIv = (ImageView) convertView
					.findViewById(R.id.review_item_iv);
			viewHolder.fromTv = (TextView) convertView
					.findViewById(R.id.review_item_from_name);
			viewHolder.reviewLayout = (LinearLayout) convertView
					.findViewById(R.id.review_item_ll);
			viewHolder.toTv = (TextView) convertView
					.findViewById(R.id.review_item_to_name);
			viewHolder.replyIv = (ImageView) convertView
					.findViewById(R.id.review_item_reply_iv);
			viewHolder.contentTv = (TextView) convertView
					.findViewById(R.id.review_item_content);
			viewHolder.timeTv = (TextView) convertView
					.findViewById(R.id.review_item_time);
			// Storing the holder as the tag lets a recycled row take the else branch and skip
			// every findViewById lookup.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads mList without a null check, so it relies on getCount having kept the position
		// inside the list's size.
		ReviewBean rb = mList.get(position);
		viewHolder.fromTv.setText(rb.getSend_user_name());
		viewHolder.toTv.setText(rb.getReply_user_name());
		viewHolder.contentTv.setText(rb.getContent());
		viewHolder.timeTv.setText(rb.getSend_time());

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so that a recycled row resolves them only once.
	 */
	class ViewHolder {
		ImageView headerIv;
		TextView fromTv;
		LinearLayout reviewLayout;
		TextView toTv;
		ImageView replyIv;
		TextView contentTv;
		TextView timeTv;
	}
}
