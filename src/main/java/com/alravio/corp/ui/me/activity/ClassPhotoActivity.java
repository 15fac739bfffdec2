/*
 * Shows a paged list of class photo entries. Each page is fetched on a background MyThread, and
 * the raw reply goes back to the main-thread handler tagged LOAD_DATA, REFRESH_DATA or MORE_DATA.
 * The first load builds the adapter. Pull-to-refresh replaces the list with page 1. A tap on the
 * footer asks for the next page and appends it. The footer hides itself once a page comes back
 * shorter than num. A tap on a row opens the gallery for that entry's add_time.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ClassPhotoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.grade.activity.ClassGradeGalleryActivity;
import com.alravio.corp.ui.school.fragment.RTPullListView;
import com.alravio.corp.ui.school.fragment.RTPullListView.OnRefreshListener;
import com.alravio.corp.ui.utils.ApplyData;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassPhotoActivity extends Activity implements OnClickListener,OnItemClickListener, 
OnRefreshListener {
	/**
	 * Message codes that tell the handler whether a reply is the first load, a pull-to-refresh or
	 * an appended page.
	 */
	private static final int LOAD_DATA = 1;
	private static final int REFRESH_DATA = 2;
	private static final int MORE_DATA = 3;
	private ImageView class_photo_iv;
	private TextView class_photo_tv;
	private RTPullListView class_photo_pullListView;
	private List<ClassPhotoBean> photoBeanList;
	private String class_id;
	/**
	 * Page size, kept as a string so it can be sent directly as the "num" parameter. It is parsed
	 * with Integer.parseInt whenever it is compared with the size of a returned page.
	 */
	private String num = "8";
	/**
	 * The 1-based page number. onRefresh resets it to 1 and each footer tap adds one before
	 * fetching.
	 */
	private int index = 1;
	private MyAdapter mAdapter;
	// foot view
	private RelativeLayout footerView;
	private ProgressBar moreProgressBar;
	private ProgressDialog dialog;
	
	/**
	 * This handler is created on the main thread while the activity is being built, so
	 * handleMessage runs there and can touch views. MyThread only does the network call.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOAD_DATA) {
				dialog.dismiss();
				
				String result = (String) msg.obj;
				System.out.println("result::"+result);
				photoBeanList = parseData(result);
				// A short page means there is nothing more to load. With num "8", a first page of
				// 5 entries hides the footer, while a page of exactly 8 leaves it visible.
				if (photoBeanList.size() < Integer.parseInt(num)) {
					footerView.setVisibility(View.GONE);
				}
				mAdapter = new MyAdapter();
				class_photo_pullListView.setAdapter(mAdapter);
				
			}else if (msg.what == REFRESH_DATA) {
				class_photo_pullListView.onRefreshComplete();
				String result = (String) msg.obj;
				photoBeanList = parseData(result);
				if (photoBeanList.size() < Integer.parseInt(num)) {
					footerView.setVisibility(View.GONE);
				}else {
					footerView.setVisibility(View.VISIBLE);
				}
				// The existing adapter reads the photoBeanList field on every call, so swapping in
				// the new list and notifying is enough. Unlike the first load, refresh also shows
				// the footer again when the page is full.
				mAdapter.notifyDataSetChanged();
			}else if (msg.what == MORE_DATA) {
				String result = (String) msg.obj;
				List<ClassPhotoBean> list = parseData(result);
				moreProgressBar.setVisibility(View.GONE);
				if (list.size() < Integer.parseInt(num)) {
					footerView.setVisibility(View.GONE);
				}			
				// Appends to the list the adapter already reads. A short page has already hidden
				// the footer above, so no further pages are asked for.
				photoBeanList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_class_photo);
		class_id = Constants.CLASS_ID;
		
		initView();
		// The dialog cannot be cancelled and is dismissed only when the LOAD_DATA reply arrives.
		showDialog();
		MyThread thread = new MyThread(LOAD_DATA, index);
		thread.start();
	}
	
	private void initView() {
		class_photo_iv = (ImageView) findViewById(R.id.class_photo_iv);
		class_photo_tv = (TextView) findViewById(R.id.class_photo_tv);
		class_photo_pullListView = (RTPullListView) findViewById(R.id.class_photo_pullListView);
		
		//pulllisview
		View view_list = LayoutInflater.from(this).inflate(R.layout.list_footview, null);
		footerView = (RelativeLayout) view_list.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) view_list.findViewById(R.id.footer_progress);
		
		class_photo_pullListView.addFooterView(footerView);
		class_photo_pullListView.setonRefreshListener(this);
		class_photo_pullListView.setOnItemClickListener(this);
		class_photo_iv.setOnClickListener(this);
		footerView.setOnClickListener(this);
	}
	
	/*
	 * 解析数据
	 */
	private List<ClassPhotoBean> parseData(String result) {
		// Always returns a list, never null. The list is empty for a null reply or a status other
		// than 1. If a JSON error happens partway through the array, the entries parsed before it
		// are returned.
		List<ClassPhotoBean> list = new ArrayList<ClassPhotoBean>();
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("status");
				String info = jsonObject.getString("info");
				if (status == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						ClassPhotoBean bean = new ClassPhotoBean();
						String content = json.getString("content");
						String add_time = json.getString("add_time");
						String img_path = json.getString("img_path");
						int count = json.getInt("count");
						
						bean.setAdd_time(add_time);
						bean.setContent(content);
						bean.setCount(count);
						bean.setImg_path(img_path);
						
						list.add(bean);
					}
					return list;
				}else {
					// For a status other than 1, the server's info text is shown to the user.
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	private void showDialog() {
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ClassGradeGalleryActivity.class);
		// The tapped position is shifted down by one before the lookup, so list position 1 maps to
		// the first bean. Only class_id and the entry's add_time go to the gallery screen.
		ClassPhotoBean bean = (ClassPhotoBean) mAdapter.getItem(position - 1);
		intent.putExtra("class_id", class_id);
		intent.putExtra("add_time", bean.getAdd_time());
		startActivity(intent);
	}
	
	@Override
	public void onRefresh() {
		// Refresh always goes back to page 1, and the reply replaces the list rather than adding
		// to it.
		index = 1;
		MyThread thread = new MyThread(REFRESH_DATA, index);
		thread.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_photo_iv:
			finish();
			break;
		case R.id.list_footview:
			// The page number is raised before the request, so the first footer tap asks for page
			// 2.
			index ++;
			MyThread thread = new MyThread(MORE_DATA, index);
			thread.start();
			break;

		default:
			break;
		}
	}
	
	private class MyAdapter extends BaseAdapter{
		
		LayoutInflater inflater = LayoutInflater.from(ClassPhotoActivity.this);

		@Override
		public int getCount() {
			return photoBeanList == null ? 0 : photoBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoBeanList == null ? null : photoBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassPhotoBean bean = (ClassPhotoBean) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_class_photo_item, null);
				vh = new ViewHolder();
				vh.class_photo_day = (TextView) convertView.findViewById(R.id.class_photo_day);
				vh.class_photo_month = (TextView) convertView.findViewById(R.id.class_photo_month);
				vh.class_photo_rv = (RemoteImageView) convertView.findViewById(R.id.class_photo_rv);
				vh.class_photo_content = (TextView) convertView.findViewById(R.id.class_photo_content);
				vh.class_photo_rv.setTag(bean.getImg_path());
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// add_time is split at the first space, and its date part is split on hyphens. For a
			// value shaped year-month-day followed by a time, time[2] is the day and time[1] is
			// the month. A value without two hyphens would leave time[2] out of range.
			String[] time = bean.getAdd_time().split(" ")[0].split("-");
			TextPaint tp = vh.class_photo_day.getPaint(); 
			tp.setFakeBoldText(true); 
			vh.class_photo_day.setText(time[2]);
			vh.class_photo_month.setText(time[1] + "月");
			
			int size = SizeUtils.dip2px(60);
			// The tag holds the URL last bound to this image view. Both branches reset the
			// placeholder and reload the image. A recycled row whose URL differs first has its tag
			// updated.
			String url = (String) vh.class_photo_rv.getTag();
			if (url != null && url.equals(bean.getImg_path())) {
				vh.class_photo_rv.setImageResource(R.drawable.news);
				vh.class_photo_rv.setImageUrl(bean.getImg_path(), size);
			}else {
				vh.class_photo_rv.setTag(bean.getImg_path()) ;
				vh.class_photo_rv.setImageResource(R.drawable.news);
				vh.class_photo_rv.setImageUrl(bean.getImg_path(), size);
			}
			vh.class_photo_content.setText(bean.getContent());
			
			return convertView;
		}
	}
	private class ViewHolder{
		TextView class_photo_day;
		TextView class_photo_month;
		RemoteImageView class_photo_rv;
		TextView class_photo_content;
	}
	
/**
 * Fetches one page on its own thread. tWhat is copied into the message so the handler knows how to
 * merge the result. page fixes which page this thread asks for, even if index changes later.
 */
private class MyThread extends Thread{
	int tWhat;
	int page;
	
		public MyThread(int what, int page) {
			this.tWhat = what;
			this.page = page;
		}
		@Override
		public void run() {
			super.run();
			// The page number goes in the query string, while class_id and num are sent as the
			// named parameters.
			String url = Constants.CLASS_PHOTO_URL + "?p=" + page;
			String[] names = {"class_id","num"};
			String[] values = {class_id,num};
			String result = ApplyData.getData(url ,names, values);
			Message msg = Message.obtain(handler);
			msg.what = tWhat;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
