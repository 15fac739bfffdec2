/*
 * Turns a list of ManagerAllBean into ListView rows showing a name and a question count with a 题
 * suffix. It keeps the caller's list rather than a copy, so contents changed by the caller show
 * after notifyDataSetChanged. Rows are recycled through a ManagerAllContent holder kept in each
 * row's tag, and the mark ImageView is found and held but not changed here.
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
import com.alravio.corp.bean.ManagerAllBean;

import java.util.ArrayList;

public class ManagerAllAdapter extends BaseAdapter {
	ArrayList<ManagerAllBean> mab_list;
	Context mContext;
	private LayoutInflater mInflater;

	public ManagerAllAdapter(Context context, ArrayList<ManagerAllBean> allnewsBeans) {
		mContext = context;
		// Not copied; later changes made by the caller show up through getCount and getItem.
		mab_list = allnewsBeans;
		mInflater = LayoutInflater.from(mContext);
		
	}
	
	@Override
	public int getCount() {
		return mab_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mab_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ManagerAllContent mcContent;
		// Child views are looked up only when a row is first inflated; reused rows read them from
		// the tag.
		if(convertView == null)
		{
			mcContent=new ManagerAllContent();
			convertView = mInflater.inflate(R.layout.adapter_menager_all, null);
			mcContent.manager_item_title_tv =(TextView )convertView.findViewById(R.id.manager_all_item_title_tv);
			mcContent.manager_item_qnum_tv =(TextView )convertView.findViewById(R.id.manager_all_item_qnum_tv);
			mcContent.manager_item_mark_iv =(ImageView )convertView.findViewById(R.id.manager_all_item_mark_iv);
			convertView.setTag(mcContent);
		}else{
			mcContent = (ManagerAllContent) convertView.getTag();
		}
			ManagerAllBean managerAllBean =(ManagerAllBean )getItem(position);
			mcContent.manager_item_title_tv.setText(managerAllBean.getAll_question_name());
			// Concatenation always passes text to setText, so a count of 10 shows as "10题".
			mcContent.manager_item_qnum_tv.setText(managerAllBean.getAll_question_question_num()+"题");
		return convertView;
	}
	
	/**
	 * Holds one row's views; the mark image is cached but getView never sets it.
	 */
	public class ManagerAllContent{
		TextView manager_item_title_tv;
		TextView manager_item_qnum_tv;
		ImageView manager_item_mark_iv;
	}
}
