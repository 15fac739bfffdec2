/*
 * Shows a paged list of school news fetched from a server, with pull-to-refresh and a footer that
 * loads the next page. Each load runs on a MyThread worker, which fetches one page and posts the
 * raw JSON string to handler, tagged LOAD_FIRST_DATA, LOAD_REFRESS_DATA or LOAD_MORE_DATA. handler
 * parses the string, replaces or extends beanList, and then tells AllNewsAdapter to redraw. The
 * page counter index and the page size num are shared between the listeners that start loads and
 * the handler that decides whether the footer stays visible.
 */
package com.alravio.corp.ui.school.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.SchoolNewsListBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.school.activity.SchoolContentActivity;
import com.alravio.corp.ui.utils.ApplyData;
import com.alravio.corp.ui.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalZiXunFragment extends Fragment {
	private AllNewsAdapter anAdapter;
	/**
	 * Backing data for AllNewsAdapter; handler replaces it on first load and refresh and appends
	 * to it on load-more, each time followed by notifyDataSetChanged.
	 */
	private List<SchoolNewsListBean> beanList = new ArrayList<SchoolNewsListBean>();
	private RTPullListView pullListView;
	private ProgressBar moreProgressBar;
	private RelativeLayout footerView;
	private ProgressDialog dialog;
	private static final int LOAD_FIRST_DATA = 1;
	private static final int LOAD_REFRESS_DATA = 2;
	private static final int LOAD_MORE_DATA = 3;
	private View view;
	private String user_id;
	/**
	 * Page size sent as the num request parameter, and also parsed by handler to judge whether a
	 * page came back full.
	 */
	private String num = "15";
	/**
	 * One-based page number; refresh resets it to 1 and each footer click advances it before
	 * requesting.
	 */
	private int index = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_all_news, null);
		initView(view);
		// Only an empty list triggers the initial fetch and the blocking dialog, so a recreated
		// view that keeps earlier data is not fetched again.
		if (beanList.size() == 0) {
			showDialog();
			MyThread thread = new MyThread(LOAD_FIRST_DATA, index);
			thread.start();
		}
		return view;
	}

	private void initView(View rootView) {
		LayoutInflater inflater_lay = LayoutInflater.from(getActivity());
		pullListView = (RTPullListView) rootView.findViewById(R.id.pullListView);
		anAdapter = new AllNewsAdapter();
		View view_list = inflater_lay.inflate(
				R.layout.list_footview, null);
		footerView = (RelativeLayout) view_list
				.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) view_list
				.findViewById(R.id.footer_progress);
		// The footer is added before setAdapter, the order older ListView versions require for
		// footers to show.
		pullListView.addFooterView(footerView);
		pullListView.setAdapter(anAdapter);
		
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position is shifted down by the pull header before indexing beanList.
				SchoolNewsListBean bean = (SchoolNewsListBean) anAdapter.getItem(position-1);
				// Only items whose is_shixun flag is false open the detail screen; clicks on the
				// others do nothing.
				if(!bean.getIs_shixun()){
					Intent intent = new Intent(getActivity(),SchoolContentActivity.class);
					intent.putExtra("news_id", bean.getNews_id());
					intent.putExtra("user_id", user_id);
					startActivity(intent);
				}
				
			}
		});
		pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh goes back to page 1, and handler then replaces beanList rather than
				// appending to it.
				index = 1;
	            MyThread thread = new MyThread(LOAD_REFRESS_DATA, index);
				thread.start();             
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				// index is advanced before the thread is built, and MyThread copies the value, so
				// later clicks do not change a request already running.
				index++;
				MyThread thread = new MyThread(LOAD_MORE_DATA, index);
				thread.start();
			}
		});
	}
	
	/**
	 * Built on the thread that constructs the fragment, so handleMessage runs there and can touch
	 * views, while MyThread only sends messages to it.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOAD_FIRST_DATA) {
				String result = (String) msg.obj;
				beanList = parse(result);
	            anAdapter.notifyDataSetChanged();
	            dialog.dismiss();
			}else if(msg.what == LOAD_REFRESS_DATA){
				String result = (String) msg.obj;
				beanList = parse(result);
				// Shows the footer only when the refreshed page was full, e.g. 15 items with num
				// "15"; a shorter page means nothing more to load.
				if (beanList.size() >= Integer.parseInt(num)) {
					footerView.setVisibility(View.VISIBLE);
				}
	            anAdapter.notifyDataSetChanged();
	            dialog.dismiss();
	            pullListView.onRefreshComplete();
			}else if(msg.what == LOAD_MORE_DATA){
				String result = (String) msg.obj;
				List<SchoolNewsListBean> list = parse(result);
				moreProgressBar.setVisibility(View.GONE);
				// A short page, e.g. 9 items against 15, marks the end of the data, so the footer
				// is hidden; those items are still appended.
				if (list.size()<Integer.parseInt(num)) {
					footerView.setVisibility(View.GONE);
				}
				beanList.addAll(list);
				anAdapter.notifyDataSetChanged();
				
			}
		};
	};
	/**
	 * Expects an object with a "data" array whose entries each carry the six string fields read
	 * below. On JSONException it logs the error and returns the beans built before the failure, so
	 * unparseable input yields an empty list rather than an error.
	 */
	private List<SchoolNewsListBean> parse(String result) {
		List<SchoolNewsListBean> list = new ArrayList<SchoolNewsListBean>();
		try {
			JSONArray array = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SchoolNewsListBean bean = new SchoolNewsListBean();
				bean.setNews_id(object.getString("news_id"));
				bean.setNews_icon(object.getString("news_icon"));
				bean.setNews_name(object.getString("news_name"));
				bean.setNews_desc(object.getString("news_desc"));
				bean.setNews_refer(object.getString("news_refer"));
				bean.setAdd_time(object.getString("add_time"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	private void showDialog() {
		dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.show();
	}
	class AllNewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}

		@Override
		public Object getItem(int position) {
			return beanList == null ? null : beanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null; otherwise the cached holder is read back.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_all_news_item, null);
				holder.iv = (RemoteImageView) convertView.findViewById(R.id.fani_iv);
				holder.titleTv = (TextView) convertView.findViewById(R.id.fani_title_tv);
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.fani_content_tv);
				holder.locationTv = (TextView) convertView
						.findViewById(R.id.fani_location_tv);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.fani_time_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SchoolNewsListBean bean = (SchoolNewsListBean) getItem(position); 
			holder.contentTv.setText(bean.getNews_desc());
			holder.locationTv.setText(bean.getNews_refer());
			holder.timeTv.setText(bean.getAdd_time());
			holder.titleTv.setText(bean.getNews_name());
			holder.iv.setImageUrl(bean.getNews_icon());
			return convertView;
		}
	}
	
	class ViewHolder {
		RemoteImageView iv;
		TextView titleTv;
		TextView contentTv;
		TextView locationTv;
		TextView timeTv;
	}
	
	/**
	 * Fetches one page off the main thread and hands the result to handler; tWhat tells handler
	 * which of the three load branches to run.
	 */
	private class MyThread extends Thread{
		private int page;
		private int tWhat;
		public MyThread(int what,int page) {
			this.tWhat = what;
			this.page = page;
		}
		@Override
		public void run() {
			super.run();
			// The page goes in the URL as a "/p/<page>" path segment, while the page size is sent
			// as the single named parameter num.
			String url = Constants.SCHOOL_ZX_LIST_URL + "/p/"+page;
			String[] names = new String[]{"num"};
			String[] values = new String[]{num};
			String result = ApplyData.getData(url, names, values);
			System.out.println("----------result::"+result);
			// obtain(handler) sets the message target, so sendMessage delivers it to
			// handleMessage.
			Message msg = Message.obtain(handler);
			msg.what = tWhat;
			msg.obj = result;
			
			handler.sendMessage(msg);
		}
	}
	
	
}
