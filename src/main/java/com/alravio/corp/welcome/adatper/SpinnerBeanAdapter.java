/*
 * Generic spinner adapter that shows String.valueOf of each item. The closed spinner uses the
 * platform's simple_spinner_item layout, and the drop-down rows use simple_spinner_dropdown_item;
 * both go through the same row builder.
 */
package com.alravio.corp.welcome.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** 下拉框适配器：每行显示一项的名称（其 toString） */
public class SpinnerBeanAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<T> list;

	public SpinnerBeanAdapter(Context context, ArrayList<T> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the spinner requests no items from it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow positions, not items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View getItemView(int position, View convertView, ViewGroup parent, int resource) {
		// A passed convertView is reused, with only its text replaced. The TextView cast holds
		// because both platform layouts are a bare TextView.
		if (convertView == null) {
			convertView = mInflater.inflate(resource, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(list.get(position)));
		return convertView;
	}
}
