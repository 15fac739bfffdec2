/*
 * Adapts a list of StyleBean news items for a list view, drawing the first row with one set of
 * views and each later row with another. Every row layout contains both sets: position 0 shows
 * rl_style_1 and hides ll_style_2, and all other positions do the reverse. The visible set then
 * gets the bean's name and its picture through xUtils BitmapUtils. setData swaps in a new list
 * reference and notifies observers so the list view redraws.
 */
package com.alravio.corp.ui.grade.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.corp.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class StyleMainAdapter extends BaseAdapter {

	private Context context;
	private List<StyleBean> listStyleBean;
	private BitmapUtils bitmapUtils;

	public StyleMainAdapter(Context context, List<StyleBean> listStyleBean) {
		this.context = context;
		this.listStyleBean = listStyleBean;
		// One BitmapUtils instance serves every row this adapter draws.
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Keeps the given reference rather than a copy, so the adapter reads the caller's list from
	 * then on.
	 */
	public void setData(List<StyleBean> listStyleBean) {
		this.listStyleBean = listStyleBean;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listStyleBean == null ? 0 : listStyleBean.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the bean, and StyleMainActivity reads beans from its
		// own list instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Recycled rows are reused as they are, but their child views are looked up again on every
		// call.
		if (convertView == null) {
			view = View.inflate(context, R.layout.activity_style_main_item,
					null);
		} else {
			view = convertView;
		}
		RelativeLayout rl_1 = (RelativeLayout) view.findViewById(R.id.rl_style_1);
		ImageView iv_pic_1 = (ImageView) view.findViewById(R.id.iv_activity_style_main_pic_1);
		TextView tv_name_1 = (TextView) view.findViewById(R.id.tv_activity_style_main_name_1);
		LinearLayout ll_2 = (LinearLayout) view.findViewById(R.id.ll_style_2);
		ImageView iv_pic_2 = (ImageView) view.findViewById(R.id.iv_activity_style_main_pic_2);
		TextView tv_name_2 = (TextView) view.findViewById(R.id.tv_activity_style_main_name_2);
		
		StyleBean styleBean = listStyleBean.get(position);
		// A recycled view may have been drawn as either kind of row, so both branches set both
		// visibilities; otherwise a reused row could show both sets.
		if (position == 0){
			rl_1.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.GONE);
			String new_name_1 = styleBean.getNew_name();
			tv_name_1.setText(new_name_1);
			String new_pic_1 = styleBean.getNew_pic();
			bitmapUtils.display(iv_pic_1, new_pic_1);
		}else{
			rl_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.VISIBLE);
			String new_name_2 = styleBean.getNew_name();
			tv_name_2.setText(new_name_2);
			String new_pic_2 = styleBean.getNew_pic();
			bitmapUtils.display(iv_pic_2, new_pic_2);
		}
		return view;
	}
}
