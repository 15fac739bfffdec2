/*
 * Turns a list of ManagerSuggestBean into ListView rows with four text fields: title, sender name,
 * time and type. The adapter keeps the caller's list rather than a copy, so changes appear after
 * notifyDataSetChanged. getView reuses recycled rows through a ManagerSuggestContent holder stored
 * in each row's tag, and it writes all four fields on every bind.
 */
package com.alravio.corp.ui.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.ManagerSuggestBean;

import java.util.ArrayList;

public class ManagerSuggestAdapter extends BaseAdapter {
	Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared with the caller, so positions match the caller's list at the moment of each call.
	 */
	private ArrayList<ManagerSuggestBean> msbean;
	
	public ManagerSuggestAdapter(Context context, ArrayList<ManagerSuggestBean> msb) {
		mContext = context;
		msbean = msb;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return msbean.size();
	}

	@Override
	public Object getItem(int position) {
		return msbean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManagerSuggestContent mcContent;
		// Views are found once per inflated row; a recycled row returns its holder from the tag.
		if(convertView == null){
			mcContent = new ManagerSuggestContent();
			convertView = mInflater.inflate(R.layout.adapter_manager_suggest, null);
			mcContent.manager_item_feed_title_tv = (TextView) convertView.findViewById(R.id.manager_item_feed_title_tv);
			mcContent.manager_item_feed_content_tv = (TextView) convertView.findViewById(R.id.manager_item_feed_content_tv);
			mcContent.manager_item_feed_time_tv = (TextView) convertView.findViewById(R.id.manager_item_feed_time_tv);			
			mcContent.manager_item_feed_right_tv = (TextView) convertView.findViewById(R.id.manager_item_feed_right_tv);
			convertView.setTag(mcContent);
		}else{
			mcContent = (ManagerSuggestContent) convertView.getTag();
		}
			ManagerSuggestBean mbBean = (ManagerSuggestBean) getItem(position);
			// All four fields are set on every bind, so a recycled row shows no text left over
			// from its previous item.
			mcContent.manager_item_feed_title_tv.setText(mbBean.getManage_school_suggest_title());
			mcContent.manager_item_feed_content_tv.setText(mbBean.getManage_from_nameString());
			mcContent.manager_item_feed_time_tv.setText(mbBean.getManage_time());
			mcContent.manager_item_feed_right_tv.setText(mbBean.getManage_suggest_type());
		return convertView;
	}
	
	/**
	 * Caches one row's four text views so binding needs no findViewById calls.
	 */
	public class ManagerSuggestContent{
		TextView manager_item_feed_title_tv;
		TextView manager_item_feed_content_tv;
		TextView manager_item_feed_time_tv;
		TextView manager_item_feed_right_tv;
	}
}
