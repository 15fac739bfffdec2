/*
 * Spinner adapter for SchoolSpinnerBean lists; each row shows the item's toString via
 * SpinnerBeanAdapter.
 */
package com.alravio.corp.welcome.adatper;

import android.content.Context;

import com.alravio.corp.bean.SchoolSpinnerBean;

import java.util.ArrayList;

/** 学校下拉框适配器 */
public class SchoolSpinnerAdapter extends SpinnerBeanAdapter<SchoolSpinnerBean> {
	public SchoolSpinnerAdapter(Context context, ArrayList<SchoolSpinnerBean> list) {
		super(context, list);
	}
}
