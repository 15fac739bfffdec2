package com.alravio.corp.ui.school.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.GalleyBean;
import com.alravio.corp.ui.view.RemoteImageView;

import java.util.List;

/**
 * 轮播图适配器：每项一张新闻图片，底部压着新闻标题；没有图片地址时显示默认图。
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<GalleyBean> list;

	public ImageAdapter(Context context, List<GalleyBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleyBean bean = list.get(position);
		FrameLayout layout = new FrameLayout(context);
		int height = (int) (160 * context.getResources().getDisplayMetrics().density);
		layout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, height));
		RemoteImageView iv = new RemoteImageView(context, null);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.news);
		String img = bean.getNews_img();
		if (img != null && !"".equals(img) && !"null".equals(img)) {
			iv.setImageUrl(img);
		}
		layout.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		if (bean.getNews_name() != null) {
			TextView tv = new TextView(context);
			tv.setText(bean.getNews_name());
			tv.setTextColor(0xFFFFFFFF);
			tv.setBackgroundColor(0x80000000);
			tv.setSingleLine(true);
			tv.setPadding(12, 6, 12, 6);
			layout.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		return layout;
	}
}
