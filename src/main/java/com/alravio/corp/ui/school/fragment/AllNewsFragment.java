/*
 * Shows a school's news column as a pull-to-refresh list with an auto-playing image gallery at the
 * top and a tap-to-load footer for further pages. For each request, a background MyThread fetches
 * two server responses: the paged news list and the column home data. It posts both raw strings
 * together in one SchoolNewsAllBean to the fragment's Handler. The Handler parses the JSON with
 * parseData, parseColumnNewsBean and parseGalleyBeans and updates beanList and galleyList. It then
 * either builds the views through initView on the first load or refreshes the adapters on later
 * loads. The refresh and load-more listeners, and the footer fields they use, exist only after
 * initView has run.
 */
package com.alravio.corp.ui.school.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.GalleyBean;
import com.alravio.corp.bean.NewsBean;
import com.alravio.corp.bean.SchoolNewsAllBean;
import com.alravio.corp.bean.SchoolNewsListBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.grade.view.PullDownView;
import com.alravio.corp.ui.school.activity.SchoolContentActivity;
import com.alravio.corp.ui.school.view.AutoPlayGallery;
import com.alravio.corp.ui.school.view.ImageAdapter;
import com.alravio.corp.ui.utils.ApplyData;
import com.alravio.corp.ui.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllNewsFragment extends Fragment implements PullDownView.OnPullDownListener, View.OnClickListener{

	private ArrayList<NewsBean> newsBeans;
	private Resources res;
	private AllNewsAdapter anAdapter;
	private static final String TAG = "MainActivity--->>>";
	private PullDownView mPullDownView;
	private List<GalleyBean> galleyList = new ArrayList<GalleyBean>();
	private RTPullListView pullListView;
	private List<String> dataList;
	private View view;
	
	private boolean isCreate = false;
	
	private int count_drawable = 0;
	private Gallery gallery;
	private RelativeLayout footerView;
	private ProgressBar moreProgressBar;
	private int cur_index = 0;
	private boolean isalive = true;
	
	Handler myHandler;
	
	
	private static int MSG_UPDATE = 1;
	
	ListView listView;
	
	private AutoPlayGallery apg;
	
    /**
     * Request codes are passed to MyThread and come back as Message.what. They share values with
     * the result codes below, so LOAD_FIRST_DATA (1) is handled as LOAD_SUCCESS and LOAD_MORE_DATA
     * (3) as LOAD_MORE_SUCCESS.
     */
    private static final int LOAD_FIRST_DATA = 1;
    private static final int LOAD_REFRESS_DATA = 2;
    private static final int LOAD_MORE_DATA = 3;
    
    private static final int INTERNET_FAILURE = -1;
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_MORE_SUCCESS = 3;
    private static final int NO_MORE_INFO = 4;
    private static final int LOAD_NEW_INFO = 5;
    /**
     * One-based page number for the list request; refresh resets it to 1, and each footer tap
     * advances it by one before the request starts.
     */
    private int index = 1;
    
    private String school_id;
    private String column_id;
    /**
     * Page size, sent to the server as a string and parsed with Integer.parseInt to decide footer
     * visibility. onCreate overwrites the "15" default with the "num" argument, so that argument
     * must hold a decimal integer.
     */
    private String num = "15";
    private String content_name;
    
    private String user_id;
	
    /**
     * Backing list of the news adapter. The first load and each refresh replace it wholesale, with
     * the column headline, when present, at position 0. Each load-more page is appended at the
     * end.
     */
    private List<SchoolNewsListBean> beanList = new ArrayList<SchoolNewsListBean>();
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the fragment and does its parsing and view updates there, not on the worker
	 * thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results that arrive after the fragment has been detached are dropped, because the
			// parsers and views need an attached Activity.
			if(!isAdded()){
				return;
			}
			if(msg.what==LOAD_SUCCESS){ //第一次加载
				SchoolNewsAllBean bean = (SchoolNewsAllBean) msg.obj;
				beanList = parseData(bean.getResult());
				SchoolNewsListBean headline = parseColumnNewsBean(bean.getNewsResultString());
				if(headline!=null){
					beanList.add(0,headline);
				}
				galleyList = parseGalleyBeans(bean.getNewsResultString());
				
				// On a first load, initView waits until this point so the header gallery is built
				// from the parsed galleyList instead of an empty one.
				initView();
				
			}else if(msg.what==LOAD_REFRESS_DATA){
				
				pullListView.onRefreshComplete();
				SchoolNewsAllBean bean = (SchoolNewsAllBean) msg.obj;
				beanList = parseData(bean.getResult());
				// A full page, for example 15 items with num "15", means more may exist, so the
				// load-more footer is shown. The check runs before the headline is inserted, so
				// the headline does not count toward the page.
				if(beanList.size()>=Integer.parseInt(num)){
					footerView.setVisibility(View.VISIBLE);
				}
				SchoolNewsListBean headline = parseColumnNewsBean(bean.getNewsResultString());
				if(headline!=null){
					beanList.add(0,headline);
				}
				galleyList = parseGalleyBeans(bean.getNewsResultString());
				

				// A new ImageAdapter is attached because galleyList now refers to a fresh list
				// object.
				ImageAdapter adapter = new ImageAdapter(getActivity(), galleyList);
				apg.setAdapter(adapter);
				anAdapter.notifyDataSetChanged();
				
			}else if(msg.what==LOAD_MORE_SUCCESS){
				SchoolNewsAllBean bean = (SchoolNewsAllBean) msg.obj;
				List<SchoolNewsListBean> list = parseData(bean.getResult());
				moreProgressBar.setVisibility(View.GONE);
				// Fewer items than the page size, for example 9 when num is "15", marks the last
				// page, so the footer is hidden and no further page can be requested.
				if(list.size()<Integer.parseInt(num)){
					footerView.setVisibility(View.GONE);
				}
				beanList.addAll(list);
				anAdapter.notifyDataSetChanged();
			}
			
		}
    	
    };
	
	/**
	 * Sets no arguments, yet onCreate reads school_id, column_id, num and content_name from
	 * getArguments. Callers must call setArguments with those keys before the fragment is created.
	 */
	public static AllNewsFragment newInstance(){
		AllNewsFragment newFragment = new AllNewsFragment();
		return newFragment;
	}
	
	
	private void showDialog() {
	}
	
	public static ArrayList<AllNewsFragment> newfragment() {
		ArrayList<AllNewsFragment> newFragment = new ArrayList<AllNewsFragment>();
		
		
		return newFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("AllNewsFragment", "AllNewsFragment onCreate");
		// getArguments must not be null here; these four strings become the request parameters of
		// every MyThread.
		Bundle bundle = getArguments();
		school_id = bundle.getString("school_id");
		column_id = bundle.getString("column_id");
		num = bundle.getString("num");
		content_name = bundle.getString("content_name");
		
		res = getActivity().getResources();
		newsBeans = new ArrayList<NewsBean>();
		
		int[] testHeads = {
				R.drawable.test_icon_01, R.drawable.test_icon_02, R.drawable.test_icon_03, 
				R.drawable.test_icon_04, R.drawable.test_icon_05, R.drawable.test_icon_06, 
				R.drawable.test_icon_07, R.drawable.test_icon_08, R.drawable.test_icon_09, 
				R.drawable.test_icon_10, R.drawable.test_icon_11, R.drawable.test_icon_12, 
				R.drawable.test_icon_13, R.drawable.test_icon_14};
		
		for(int i = 0; i< 10; i++){
			NewsBean nb = new NewsBean();
			nb.setTestHeader(testHeads[i]);
			nb.setTitle("市一中仿真竞技赛顺利召开");
			nb.setContent("北京市一中电子仿真竞技赛顺利召开，50多所学校参赛。");
			nb.setLocation("北京市一中");
			nb.setTime("一小时前");
			newsBeans.add(nb);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_all_news, null);
		// An empty list means nothing has loaded yet, so a page-1 fetch starts and initView waits
		// for the handler. A non-empty list, as when the view is recreated for a kept fragment, is
		// rendered at once from memory.
		if(beanList.size()==0){
			showDialog();
			MyThread thread = new MyThread(LOAD_FIRST_DATA, index);
			thread.start();
		}else{
			initView();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(){
	   	
        // If the fragment is no longer attached, the whole setup is skipped and the list fields
        // stay unset.
        if(getActivity()!=null){             
            /**添加头view**/
            LayoutInflater inflater_lay = LayoutInflater.from(getActivity());
            
            pullListView = ((RTPullListView)view.findViewById(R.id.pullListView));

        	View galleryView = inflater_lay.inflate(
    				R.layout.view_gallery, pullListView, false);
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		apg = (AutoPlayGallery)galleryView.findViewById(R.id.view_mygallery);
    
    		apg.setLayoutParams(params);
    		
    		// An empty gallery gets one blank GalleyBean so the header still has an item to show.
    		if(galleyList.size()==0){
    			GalleyBean bean = new GalleyBean();
    			galleyList.add(bean);
    		}
    		ImageAdapter adapter = new ImageAdapter(getActivity(), galleyList);
    		apg.setAdapter(adapter);

        	 // The gallery is added as a list header, so it sits above the news rows and scrolls
        	 // with them.
        	 pullListView.addHeaderView(galleryView);

        	 anAdapter = new AllNewsAdapter();
        	 pullListView.setAdapter(anAdapter);
        	 
    		View view_list = inflater_lay.inflate(R.layout.list_footview, null);
    		footerView = (RelativeLayout) view_list.findViewById(R.id.list_footview);
    		moreProgressBar = (ProgressBar) view_list.findViewById(R.id.footer_progress);
    		
    		pullListView.addFooterView(footerView);

        	 
        	 pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 				@Override
 				public void onItemClick(AdapterView<?> parent, View view,
 						int position, long id) {
 					// offset for the list's header views
 					SchoolNewsListBean bean = (SchoolNewsListBean) anAdapter.getItem(position-2);
 					
 					// Items flagged by getIs_shixun open nothing; all others start
 					// SchoolContentActivity with their news_id.
 					if(!bean.getIs_shixun()){
 						Intent intent = new Intent(getActivity(), SchoolContentActivity.class);
 						intent.putExtra("news_id", bean.getNews_id());
 	 					startActivity(intent);
 					}
 				}
 			});
             
            	 pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
   					
   					@Override
   					public void onRefresh() {
   						// Refresh always reloads page 1, so the handler replaces beanList instead
   						// of appending to it.
   						index = 1;
   						MyThread thread = new MyThread(LOAD_REFRESS_DATA, index);
   						thread.start();
   					}
   				});
            	 
            	 footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The progress bar stays visible until a LOAD_MORE_SUCCESS message hides
						// it.
						moreProgressBar.setVisibility(View.VISIBLE);
						// The increment happens before the thread starts, for example from 1 to 2,
						// and the thread receives that value by copy.
						index = index+1;
						MyThread thread = new MyThread(LOAD_MORE_DATA, index);
						thread.start();
					}
				});

        }
		 
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			isCreate = true;
		} else {
			isCreate = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("AllNewsFragment", "AllNewsFragment onDestroy");
	}

	@Override
	public void onClick(View v) {
	}
    
    @Override
    public void onRefresh() {
    }
 
    @Override
    public void onMore() {
    }

	/**
	 * Reads the beanList field on every call, so a list replaced in the handler shows up on the
	 * next notifyDataSetChanged.
	 */
	class AllNewsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return beanList == null? 0 : beanList.size();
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
			SchoolNewsListBean bean = (SchoolNewsListBean) getItem(position);
			ViewHolder holder;
			// Inflation and findViewById run only for a new row; recycled rows reuse the
			// ViewHolder stored as the row's tag.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_all_news_item, null);
				holder.iv = ((RemoteImageView)convertView.findViewById(R.id.fani_iv));
				holder.titleTv = ((TextView)convertView.findViewById(R.id.fani_title_tv));
				holder.contentTv = ((TextView)convertView.findViewById(R.id.fani_content_tv));
				holder.locationTv = ((TextView)convertView.findViewById(R.id.fani_location_tv));
				holder.timeTv = ((TextView)convertView.findViewById(R.id.fani_time_tv));
				// The image view's tag holds the URL the row was last bound to.
				holder.iv.setTag(bean.getNews_icon());
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			

			holder.contentTv.setText(bean.getNews_desc());
			String refer = bean.getNews_refer();
			// An empty or literal "null" source is shown as it is; any other source gets a prefix
			// label in front of it.
			if(refer.equals("") || refer.equals("null")){
				holder.locationTv.setText(bean.getNews_refer());
			}else{
				holder.locationTv.setText("来自"+bean.getNews_refer());
			}
			holder.timeTv.setText(bean.getAdd_time());
			holder.titleTv.setText(bean.getNews_name());

			// Both branches show the placeholder drawable and then request the bean's icon, so a
			// recycled row never keeps the previous row's picture. The else branch also records
			// the new URL in the tag.
			String url = (String) holder.iv.getTag();

			if(url.equals(bean.getNews_icon())){
				holder.iv.setImageResource(R.drawable.news);
				holder.iv.setImageUrl(bean.getNews_icon());
			}else{
				holder.iv.setTag(bean.getNews_icon());
				holder.iv.setImageResource(R.drawable.news);
				holder.iv.setImageUrl(bean.getNews_icon());
			}
			
			return convertView;
		}
		
	}
	
	
	
	class ViewHolder{
		
		RemoteImageView iv;
		TextView titleTv;
		TextView contentTv;
		TextView locationTv;
		TextView timeTv;
		
	}
	
	/**
	 * Expects an object with an integer "status", a string "info" and "data". Only status 1 yields
	 * items, and each array element must carry news_id, news_icon, news_name, news_desc,
	 * news_refer and add_time. Null content gives an empty list.
	 */
	private List<SchoolNewsListBean> parseData(String content){

		
		List<SchoolNewsListBean> list = new ArrayList<SchoolNewsListBean>();
		if(content!=null){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(content);
				int status = jsonObject.getInt("status");
				String info = jsonObject.getString("info");
				if(status==1){
					String data = jsonObject.getString("data");
					// When data is empty or "null", the server's info text is shown as a toast and
					// an empty list is returned.
					if(data==null || data.equals("") || data.equals("null")){//请求服务器成功，但是返回为空
						Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
					}else{//正常情况下
						JSONArray jsonArray = new JSONArray(data);
						for(int i = 0; i<jsonArray.length(); i++){
							JSONObject object = jsonArray.getJSONObject(i);
							SchoolNewsListBean bean = new SchoolNewsListBean();
							String news_id = object.getString("news_id");
							String news_icon = object.getString("news_icon");
							String news_name = object.getString("news_name");
							String news_desc = object.getString("news_desc");
							String news_refer = object.getString("news_refer");
							String add_time = object.getString("add_time");
							bean.setNews_id(news_id);
							bean.setNews_icon(news_icon);
							bean.setNews_name(news_name);
							bean.setNews_desc(news_desc);
							bean.setNews_refer(news_refer);
							bean.setAdd_time(add_time);
							list.add(bean);
						}
					}
				}
			} catch (JSONException e) {
				// A JSONException stops the loop but keeps the items already added. For example,
				// an element missing add_time at index 4 returns four beans.
				e.printStackTrace();
			}
		}
		return list;
	
	}
	
	/**
	 * Reads the headline object at data.news in the column home response and fills every field
	 * except news_desc. It returns null when status is not 1, when the value is empty or "null",
	 * or when any exception occurs; the empty catch swallows the exception.
	 */
	private SchoolNewsListBean parseColumnNewsBean(String result){
		
		
		
		SchoolNewsListBean bean = new SchoolNewsListBean();
		try {
			JSONObject jsonObj = new JSONObject(result);
			int status = jsonObj.getInt("status");
			String info = jsonObj.getString("info");
			if (status == 1) {

				String ans = jsonObj.getJSONObject("data").getString("news");
				if(ans==null || ans.equals("") || ans.equals("null")){
					
				}else{
					
					List<String> newClaList = new ArrayList<String>();
					JSONObject newsBean = new JSONObject(ans);
					
					String news_name = newsBean.getString("news_name");
					String news_icon = newsBean.getString("news_icon");
					String news_refer = newsBean.getString("news_refer");
					String add_time = newsBean.getString("add_time");
					String news_id = newsBean.getString("news_id");
					
					
					bean.setNews_icon(news_icon);
					bean.setNews_name(news_name);
					bean.setNews_refer(news_refer);
					bean.setAdd_time(add_time);
					bean.setNews_id(news_id);
					
					return bean;
				}
			}
		} catch (Exception e) {

		}
		return null;
		
		
	}
	
	/**
	 * Builds the gallery items from the data.img_news array of the same response. Any failure
	 * returns the items collected so far, often an empty list, and the result is never null.
	 */
	private List<GalleyBean> parseGalleyBeans(String result){
		
		List<GalleyBean> list = new ArrayList<GalleyBean>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			int status = jsonObj.getInt("status");
			String info = jsonObj.getString("info");
			if (status == 1) {

				String img_news = jsonObj.getJSONObject("data").getString("img_news");
				if(img_news==null || img_news.equals("") || img_news.equals("null")){
					
				}else{
					
					List<String> newClaList = new ArrayList<String>();
					JSONArray img_newsArray = new JSONArray(img_news);
					for(int i = 0; i<img_newsArray.length(); i++){
						GalleyBean bean = new GalleyBean();
						JSONObject object = img_newsArray.getJSONObject(i);
						String news_id = object.getString("news_id");
						String news_img = object.getString("news_img");
						String news_name = object.getString("news_name");
						
						bean.setNews_id(news_id);
						bean.setNews_img(news_img);
						bean.setNews_name(news_name);
						list.add(bean);
					}
					return list;
				}
			}
		} catch (Exception e) {

		}
		return list;
		
	}
	
	/**
	 * Makes two blocking requests in order, first the list page and then the column home. It
	 * always posts a message, even when a result is null, which the parsers treat as no data.
	 */
	private class MyThread extends Thread {
		private int tWhat;
		private int page;

		public MyThread( int what, int page) {
			this.tWhat = what;
			
			this.page = page;
		}

		@Override
		public void run() {
			super.run();
			// 获取数据(请求服务器)
			 String action = Constants.SCHOOL_NEWS_LIST_URL + "/p/"+page;
			 String[] names = {"school_id","column_id","num","content_name"};
			 String[] values = {school_id,column_id,num,content_name};
			 String result = ApplyData.getData(action, names, values);
			 
			 String[] names1 = {"school_id","column_id"};
			 String[] values1 = {school_id, column_id};

			 String action_news = Constants.SCHOOL_NEWS_HOME_URL;
			 String result1 = ApplyData.getData(action_news, names1, values1);
			 
			 SchoolNewsAllBean bean = new SchoolNewsAllBean();
			 bean.setResult(result);
			 System.out.println("newsResult++"+result1);
			 bean.setNewsResultString(result1);
				// Message.obtain(handler) takes a pooled message already aimed at handler; tWhat
				// selects which handler branch processes the bundled responses.
				Message msg = Message.obtain(handler);
			msg.what = tWhat;
			msg.obj = bean;
			handler.sendMessage(msg);
		}
}

}
