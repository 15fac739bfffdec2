/*
 * Spinner adapter for ClassSpinnerBean lists; each row shows the item's toString via
 * SpinnerBeanAdapter.
 */
package com.alravio.corp.welcome.adatper;

import android.content.Context;

import com.alravio.corp.bean.ClassSpinnerBean;

import java.util.ArrayList;

/** 班级下拉框适配器 */
public class ClassSpinnerAdapter extends SpinnerBeanAdapter<ClassSpinnerBean> {
	public ClassSpinnerAdapter(Context context, ArrayList<ClassSpinnerBean> list) {
		super(context, list);
	}
}
