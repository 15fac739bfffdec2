/*
 * Spinner adapter for GradeSpinnerBean lists; each row shows the item's toString via
 * SpinnerBeanAdapter.
 */
package com.alravio.corp.welcome.adatper;

import android.content.Context;

import com.alravio.corp.bean.GradeSpinnerBean;

import java.util.ArrayList;

/** 年级下拉框适配器 */
public class GradeSpinnerAdaper extends SpinnerBeanAdapter<GradeSpinnerBean> {
	public GradeSpinnerAdaper(Context context, ArrayList<GradeSpinnerBean> list) {
		super(context, list);
	}
}
