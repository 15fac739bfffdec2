/*
 * Spinner adapter for SubjectSpinnerBean lists; each row shows the item's toString via
 * SpinnerBeanAdapter.
 */
package com.alravio.corp.welcome.adatper;

import android.content.Context;

import com.alravio.corp.bean.SubjectSpinnerBean;

import java.util.ArrayList;

/** 科目下拉框适配器 */
public class SubjectSpinnerAdapter extends SpinnerBeanAdapter<SubjectSpinnerBean> {
	public SubjectSpinnerAdapter(Context context, ArrayList<SubjectSpinnerBean> list) {
		super(context, list);
	}
}
