/*
 * Shows contacts in one list, with a letter header above the first contact of each letter and a
 * checkbox on every row. Ticked contacts are kept in the checked list rather than in the row
 * views, so ticks survive view recycling and list replacement. getChecked hands out that live
 * list.
 */
package com.alravio.corp.ui.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.ContactorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按字母分组、可勾选的联系人列表
 */
public class SortAdapter extends BaseAdapter {
	private List<ContactorBean> list;
	private Context mContext;
	private ArrayList<ContactorBean> checked = new ArrayList<ContactorBean>();

	public SortAdapter(Context mContext, List<ContactorBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * The checked list is kept, so contacts ticked before still show as ticked when the new list
	 * holds contacts with the same user_id.
	 */
	public void updateListView(List<ContactorBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_sort_item, null);
		}
		final ContactorBean cb = list.get(position);
		TextView letterTv = (TextView) view.findViewById(R.id.sort_catalog_tv);
		// A header shows only on the first row whose sort letter matches; for example, A, A, B
		// puts headers on rows 0 and 2. Rows of one letter must be adjacent, and sortLetters must
		// be non-empty.
		if (position == getPositionForSection(cb.getSortLetters().charAt(0))) {
			letterTv.setVisibility(View.VISIBLE);
			letterTv.setText(cb.getSortLetters());
		} else {
			letterTv.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.sort_name_tv)).setText(cb.getUser_name());
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.sort_cb);
		// Detaching the old listener first stops setChecked on a recycled view from adding or
		// removing the previous row's contact.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(checked.contains(cb));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					checked.remove(cb);
				} else if (!checked.contains(cb)) {
					checked.add(cb);
				}
			}
		});
		return view;
	}

	/**
	 * 首字母为 section 的第一项位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// A linear scan over the whole list on each call, so every getView costs time in
		// proportion to the list size.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public ArrayList<ContactorBean> getChecked() {
		return checked;
	}
}
