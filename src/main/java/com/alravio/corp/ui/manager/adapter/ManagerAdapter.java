/*
 * Turns a list of ManagerBean into ListView rows, each showing a name, a question count and a mark
 * icon. The adapter keeps the caller's list instead of a copy, so after the caller changes it and
 * calls notifyDataSetChanged, the rows read the current contents. getView reuses recycled rows
 * through the ManagerContent holder stored in each row's tag.
 */
package com.alravio.corp.ui.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.ManagerBean;

import java.util.ArrayList;

public class ManagerAdapter extends BaseAdapter {
	Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Same reference the caller passed in; getCount and getItem read it on every call.
	 */
	ArrayList<ManagerBean> mgb;
	public ManagerAdapter(Context context, ArrayList<ManagerBean> mb) {
		mContext = context;
		mgb = mb;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mgb.size();
	}

	@Override
	public Object getItem(int position) {
		return mgb.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManagerContent mcContent;
		// Inflates and looks up the views only for new rows; recycled rows get their holder back
		// from the tag.
		if(convertView == null){
			mcContent = new ManagerContent();
			convertView = mInflater.inflate(R.layout.adapter_manager_item, null);
			mcContent.manager_item_title_tv = (TextView) convertView.findViewById(R.id.manager_item_title_tv);
			mcContent.manager_item_qnum_tv = (TextView) convertView.findViewById(R.id.manager_item_qnum_tv);
			mcContent.manager_item_mark_iv = (ImageView) convertView.findViewById(R.id.manager_item_mark_iv);
			convertView.setTag(mcContent);
		}else{
			mcContent = (ManagerContent) convertView.getTag();
		}
		ManagerBean mbBean = (ManagerBean) getItem(position);
		mcContent.manager_item_title_tv.setText(mbBean.getSend_question_name());
		mcContent.manager_item_qnum_tv.setText((mbBean.getSend_num_question()));
		// Reset to visible on each bind because a recycled row may still be hidden. For example, a
		// row hidden for dynamic 0 and reused for dynamic 1 must show the mark again.
		mcContent.manager_item_mark_iv.setVisibility(View.VISIBLE);
		if(mbBean.getDynamic()==0){
			mcContent.manager_item_mark_iv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches the three child views of one row so that binding does no view lookups.
	 */
	public class ManagerContent{
		TextView manager_item_title_tv;
		//题目数量
		TextView manager_item_qnum_tv;
		//标识关卡动态.
		ImageView manager_item_mark_iv;
	}
}
