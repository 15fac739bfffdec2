/*
 * Passes the constructor arguments to the school module's RTPullListView and adds nothing, so it
 * behaves exactly like that class.
 */
package com.alravio.corp.ui.communicate.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表，与 school 模块的相同
 */
public class RTPullListView extends com.alravio.corp.ui.school.fragment.RTPullListView {

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
