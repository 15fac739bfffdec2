/*
 * Shows the image URLs from the "images_url" extra in a ViewPager, one RemoteImageView per URL
 * built up front, with one dot per page below. Only the current page's dot is enabled; page
 * changes move the enabled state and tapping a dot jumps to its page. The back icon finishes the
 * activity.
 */
package com.alravio.corp.ui.grade.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.ui.view.RemoteImageView;

import java.util.ArrayList;

/** 班级圈动态的图片浏览 */
public class GradeGalleryActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * views and dots are parallel: index i is page i.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private ImageView[] dots;
	/**
	 * Page whose dot is enabled; starts at 0 to match the first dot enabled in the loop.
	 */
	private int current;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_grade_galery);
		findViewById(R.id.grade_gallery_title_back_iv).setOnClickListener(this);
		LinearLayout dotLl = (LinearLayout) findViewById(R.id.grade_gallery_ll);
		viewPager = (ViewPager) findViewById(R.id.grade_gallery_view_pager);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("images_url");
		// With no URLs the pager gets no adapter or page listener and dots stays null.
		if (urls == null || urls.size() == 0) {
			Toast.makeText(this, "暂无图片", Toast.LENGTH_SHORT).show();
			return;
		}
		dots = new ImageView[urls.size()];
		for (int i = 0; i < urls.size(); i++) {
			RemoteImageView riv = new RemoteImageView(this, null);
			riv.setImageUrl(urls.get(i));
			views.add(riv);
			ImageView dotIv = new ImageView(this);
			dotIv.setPadding(10, 2, 10, 2);
			dotIv.setImageResource(R.drawable.guide_dot);
			dotIv.setEnabled(i == 0);
			// The tag stores the page index that onClick reads back.
			dotIv.setTag(i);
			dotIv.setOnClickListener(this);
			dotLl.addView(dotIv);
			dots[i] = dotIv;
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.grade_gallery_title_back_iv) {
			finish();
		} else {
			// Any other clicked view is a dot, whose tag is its page index.
			viewPager.setCurrentItem((Integer) v.getTag());
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Disabling before enabling also gives the right result when position equals current.
		dots[current].setEnabled(false);
		dots[position].setEnabled(true);
		current = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}
}
