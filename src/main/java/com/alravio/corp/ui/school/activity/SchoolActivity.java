/*
 * Shows a school's news screen. A background thread fetches the news-home reply for
 * Constants.SCHOOL_ID, and the handler parses it on the main thread into schoolNewsBean. On status
 * 1, initView binds the header and builds one AllNewsFragment per parsed column, with a leading 全部
 * entry whose column_id is empty, for a ViewPager with a TabPageIndicator; a grid popup over the
 * same list jumps to a tab. Users who are neither master nor work get an icon that opens a
 * class-switch dialog, which rewrites the shared Constants fields and calls requestData again.
 * requestData does nothing while Constants.SCHOOL_ID equals the last loaded school_id.
 */
package com.alravio.corp.ui.school.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.bean.GradeBean;
import com.alravio.corp.bean.SchoolNewsBean;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.grade.adapter.GradeAdapter;
import com.alravio.corp.ui.school.fragment.AllNewsFragment;
import com.alravio.corp.ui.utils.ApplyData;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.TabUser;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolActivity extends FragmentActivity {
	private TextView school_title_tv;
	private ImageView loginIv;
	private UserLoadingInfoBean userInfo;
	private RelativeLayout school_search_lay;
	private ImageView search_item_iv;
	TabUser tuTabUser;
	private ImageView searchIv;
	

	private TabPageIndicator indicator;
	private ViewPager newsPager;
	/**
	 * Starts as an empty bean and is replaced on each handled reply; its column list feeds the
	 * fragment list, the grid popup and the page titles.
	 */
	private SchoolNewsBean schoolNewsBean=new SchoolNewsBean();
	private PopupWindow popupMenu;

	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow;
	private View popuView;
	private GridView popu_view_grid;
	private ImageView schoolButton;

	private ArrayList<Fragment> views;
	/**
	 * Message codes for the handler; every requestData call in this class passes IS_CREATE.
	 */
	private static final int IS_CREATE = 1;
	private static final int IS_REFRESH = 2;

	private GradeAdapter gradeAdapter;
	private AlertDialog changeDialog;
	/**
	 * Filled from MySharedPreferences in onCreate; dialog row i shows items[i] and takes its ids
	 * from greadList entry i, so both must keep the same length and order.
	 */
	private String[] items = {};
	private ArrayList<Map<String, String>> greadList = new ArrayList<Map<String, String>>();

	/**
	 * School id of the last request; it stays empty until the first call, so the first call loads
	 * unless Constants.SCHOOL_ID is empty as well.
	 */
	private String school_id = "";
	private String class_id = "";
	/**
	 * Only ever set to true, in initView, when the master or work flag is 1.
	 */
	private boolean is_manage=false;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; the worker thread only hands it the raw reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only IS_CREATE is handled; a message with any other value, such as IS_REFRESH, is
			// dropped.
			if(msg.what==IS_CREATE){
				String result=(String) msg.obj;
				System.out.println(result);
				schoolNewsBean=parseTitleData(result);
				// When the status is not 1, initView is skipped and the layout set by requestData
				// is left with no pages or listeners.
				if (schoolNewsBean.getStatus() == 1) {
					initView();
				}
			}
		}
	};

	// 解析Json
	private SchoolNewsBean parseTitleData(String content) {
		// Returns a fresh bean even for a null or empty reply. A JSONException stops parsing at
		// that point, and fields set before it stay. Status and info are stored first, so a reply
		// with a malformed data part still carries them.
		SchoolNewsBean bean = new SchoolNewsBean();
		if (content != null && !content.equals("")) {

			try {
				JSONObject jsonObj = new JSONObject(content);
				int status = jsonObj.getInt("status");
				String info = jsonObj.getString("info");
				bean.setStatus(status);
				bean.setInfo(info);
				if (status == 1) {
					// Only a status of 1 reads data; each of its keys is skipped when its value is
					// empty or the text null.
					JSONObject jsonObject = jsonObj.getJSONObject("data");
					// 图片文章
					String news = jsonObject.getString("news");
					if (news != null && !news.equals("")
							&& !news.equals("null")) {
						List<Map<String, Object>> img_newsList = new ArrayList<Map<String, Object>>();
						JSONObject newsObj = new JSONObject(news);
					}
					// 栏目信息
					String columns = jsonObject.getString("columns");
					if (columns != null && !columns.equals("")
							&& !columns.equals("null")) {
						// The list starts with the fixed 全部 entry, then one map per array element
						// in array order; for example, two server columns give three tabs, with
						// server column k at index k+1.
						List<Map<String, Object>> clomnsList = new ArrayList<Map<String, Object>>();
						Map<String, Object> staticmap = null;
						staticmap = new HashMap<String, Object>();
						staticmap.put("column_id", "");
						staticmap.put("column_name", "全部");
						clomnsList.add(staticmap);
						JSONArray columnsArray = new JSONArray(columns);
						for (int i = 0; i < columnsArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String column_id = columnsArray.getJSONObject(i)
									.getString("column_id");
							String column_name = columnsArray.getJSONObject(i)
									.getString("column_name");
							map.put("column_id", column_id);
							map.put("column_name", column_name);
							clomnsList.add(map);
						}
						bean.setClomnsList(clomnsList);
					}
					// 其他图片链接
					String img_news = jsonObject.getString("img_news");
					if (img_news != null && !img_news.equals("")
							&& !img_news.equals("null")) {
						List<Map<String, String>> img_newsList = new ArrayList<Map<String, String>>();
						JSONArray img_newsArray = new JSONArray(img_news);
						for (int i = 0; i < img_newsArray.length(); i++) {
						}
						bean.setImg_newsList(img_newsList);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return bean;
	}

	// 初始化
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		// requestData sets the layout again when the school changed; initView runs later on the
		// handler, after items and greadList below are loaded.
		requestData(IS_CREATE);
		// The class list for the switch dialog is read only here, so switching classes later does
		// not reload it.
		GradeBean bean=MySharedPreferences.initGredeList(this);
		items=bean.getItems();
		greadList=bean.getGreadList();
	}

	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, but the school_id check in requestData prevents
		// a second fetch for the same school.
		requestData(IS_CREATE);
		Intent intent = new Intent("com.alravio.corp.nav_tab");
		intent.putExtra("witch_view", Constants.RECEVIER_SCHOOL); // 发送一个广播
		intent.putExtra("gone_or_visible", Constants.GONE);
		// Sent on every resume, even when requestData returns early.
		sendBroadcast(intent);
	}

	private void requestData(final int what) {
		// An equal id returns at once and keeps the current pages; a different id resets the
		// layout so old views are dropped until initView runs again.
		if (Constants.SCHOOL_ID != null && Constants.SCHOOL_ID.equals(school_id)) {
			return;
		}else {
			setContentView(R.layout.activity_school);
		}
		// Recorded before the thread starts, so a second call made before the reply arrives
		// already sees the new id and returns.
		school_id=Constants.SCHOOL_ID;
		Thread thread = new Thread() {
			public void run() {
				super.run();
				String netUrl = Constants.SCHOOL_NEWS_HOME_URL;
				String[] names = { "school_id", "column_id" };
				String[] values = { school_id, "" };
				// The network call runs on this worker thread, asking for school_id with an empty
				// column_id.
				String result = ApplyData.getData(netUrl, names, values);
				File file=SchoolActivity.this.getFilesDir();
				File fi=new File(file,"aaa.txt");
				// The reply is written to aaa.txt in the app files directory only when that file
				// does not exist yet, so later replies never overwrite the first.
				if(!fi.exists()){
					try {
						fi.createNewFile();
						FileOutputStream fos=new FileOutputStream(fi);
						fos.write(result.getBytes());
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Message.obtain(handler) takes a pooled message aimed at the handler; what
				// carries the caller's code so handleMessage can filter on it.
				Message msg = Message.obtain(handler);
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			};
		};
		thread.start();
	}

	// 初始化视图
	private void initView() {
		//判断可被设置人员
		userInfo=MySharedPreferences.getUserDataInfo(this);
		// Either flag equal to 1 marks the user as a manager, which hides the class-switch icon;
		// other users see it.
		String is_master=userInfo.getMaster(); 
		String word=userInfo.getWork();
		if(is_master!=null && "1".equals(is_master)){
			is_manage=true;
		}
		if(word!=null && "1".equals(word)){
			is_manage=true;
		}
		//初始化布局
		RemoteImageView riv_logo=(RemoteImageView) findViewById(R.id.school_icon_iv);
		riv_logo.setImageUrl(Constants.SCHOOL_LOGO);
		school_title_tv = (TextView) findViewById(R.id.school_title_tv);
		school_title_tv.setText(Constants.SCHOOL_NAME);
		loginIv=(ImageView)findViewById(R.id.school_login_iv);
		if(is_manage==true){
			loginIv.setVisibility(View.GONE);
		}else{
			loginIv.setVisibility(View.VISIBLE);
		}
		
		school_search_lay=(RelativeLayout) findViewById(R.id.school_search_lay);
		search_item_iv=(ImageView) findViewById(R.id.search_item_iv);
		// A new TabUser per load; its isSelectTeacher and isSelectParent flags decide in the
		// settings menu whether another screen opens.
		tuTabUser=new TabUser();
		
				loginIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showChangeDialog();
					}
				});
		findViewById(R.id.school_user_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopupMenu();
			}
		});
		searchIv=(ImageView) findViewById(R.id.school_search_iv);
		searchIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				school_search_lay.setVisibility(View.VISIBLE);
			}
		});
		search_item_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				school_search_lay.setVisibility(View.GONE);
			}
		});
		
		
		// addData must run before the adapter is set, because the adapter's getItem and getCount
		// read views.
		addData();
		newsPager = (ViewPager) findViewById(R.id.school_viewpaper);
		// Each load installs a fresh adapter over the newly built fragment list.
		newsPager.setAdapter(new MyPaperViewAdapter(getSupportFragmentManager()));
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(newsPager);
		schoolButton = (ImageView) findViewById(R.id.school_popu_iv);
		schoolButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addPopu();
				// The grid popup is rebuilt on every tap so it shows the current columns; grid
				// position equals tab position because both read the same column list.
				mPopupWindow.showAsDropDown(v);// 以某控件的左下角为参照定位PopupWindow
				popu_view_grid
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								indicator.setCurrentItem(position);// 跳到指定页，该方法内部会同步跳转Viewpager
								mPopupWindow.dismiss();
							}
						});
			}

		});
	}
	
	
	/**
	 * 设置 老师 家长
	 */
	private void initPopupMenu(){
		// The menu view and its listeners are built once and reused; the window is half the screen
		// width and half the height.
		if(popupMenu==null){
			LayoutInflater inflater_layoutInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v=inflater_layoutInflater.inflate(R.layout.activity_school_set_user, null);
			TextView tv1=(TextView) v.findViewById(R.id.school_rector);
			tv1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					popupMenu.dismiss();
					
				}
			});
			TextView tv_teans=(TextView)v.findViewById(R.id.school_teacher_settv);
			tv_teans.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// When the teacher option is already selected the menu just closes; otherwise
					// it also opens TabUserTeacherActivity.
					if(tuTabUser.isSelectTeacher){
						popupMenu.dismiss();
					}else {
						popupMenu.dismiss();
						Intent intent_teacherIntent=new Intent(SchoolActivity.this,TabUserTeacherActivity.class);
						startActivity(intent_teacherIntent);
					}
				}
			});
			TextView tv_parent=(TextView)v.findViewById(R.id.school_parent_settv);
			tv_parent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Same rule as the teacher option, opening TabUserParent instead.
					if(tuTabUser.isSelectParent){
						popupMenu.dismiss();
					}else {
						popupMenu.dismiss();
						Intent intent_parentIntent=new Intent(SchoolActivity.this,TabUserParent.class);
						startActivity(intent_parentIntent);
					}
				}
			});
			
			int w=this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			int h=this.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
			popupMenu=new PopupWindow(v, w/2, h/2,true);
			
		}
		// Background, focus and outside touch are applied on every show, so a tap outside closes
		// the menu.
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.update();
		popupMenu.showAsDropDown(loginIv);
	}

	private void addPopu() {
		// Builds a new popup on each call: full width, a quarter of the display height, with a new
		// GridAdapter over the current columns.
		mLayoutInflater = LayoutInflater.from(this);
		popuView = mLayoutInflater.inflate(R.layout.popu_view, null);
		popu_view_grid = (GridView) popuView.findViewById(R.id.popu_view_grid);
		mPopupWindow = new PopupWindow(popuView, LayoutParams.MATCH_PARENT,
				this.getWindowManager().getDefaultDisplay().getHeight() / 4);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		GridAdapter gridAdapter = new GridAdapter();
		popu_view_grid.setAdapter(gridAdapter);
		mPopupWindow.setOutsideTouchable(true);
		// A transparent selector removes the default press highlight on grid cells.
		popu_view_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void addData() {
		// The fragment list is rebuilt on every load and stays empty when no columns were parsed.
		// Fragment i matches entry i of the column list, so the pager, the grid and the page titles
		// all share the same index.
		views = new ArrayList<Fragment>();// 将要分页显示的View装入数组中
		if(schoolNewsBean.getClomnsList()!=null){
			for(int i=0;i<schoolNewsBean.getClomnsList().size();i++){
				Map<String, Object> map=schoolNewsBean.getClomnsList().get(i);
				AllNewsFragment allNewsFragment = AllNewsFragment.newInstance();
				Bundle bundle=new Bundle();
				bundle.putString("school_id", Constants.SCHOOL_ID);
				bundle.putString("column_id", (String)map.get("column_id"));
				bundle.putString("num", "15");
				bundle.putString("content_name", (String)map.get("column_name"));
				allNewsFragment.setArguments(bundle);
				views.add(allNewsFragment);
				
			}
		}
	}
	private void showChangeDialog(){
		// The dialog and its list view are built on first use and then reused; the adapter reads
		// items and greadList when rows are drawn.
		if(changeDialog==null){
			changeDialog=new AlertDialog.Builder(this).create();
			View view=getDialogListView();
			changeDialog.setView(view);
			changeDialog.show();
		}else{
			changeDialog.show();
		}
	}
	private ListView getDialogListView() {
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		ListView view = (ListView) inflater.inflate(
				R.layout.dialog_listview, null);
		// 初始化适配器
		DialogAdapter adapter = new DialogAdapter();
		view.setAdapter(adapter);

		view.setOnItemClickListener(new DialogListViewListener());

		return view;
	}
	private class DialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			View view = inflater.inflate(
					R.layout.dialog_list_item, null);
			TextView tv = (TextView)view.findViewById(R.id.item_tv);

			tv.setText(items[position]);
			//表示为当前班级
			String classid=greadList.get(position).get("class_id");
			if(classid.equals(Constants.CLASS_ID)){
				tv.setBackgroundResource(R.drawable.change_dialog_select_bg);
			}
			return view;
		}

	}
	private class DialogListViewListener implements
	OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Copies the chosen entry's school and class fields into the shared Constants before
			// calling requestData. If the school id is unchanged, requestData returns early, so
			// only the class fields change and nothing reloads.
			changeDialog.dismiss();
			String school_id=greadList.get(position).get("school_id");
			String school_name=greadList.get(position).get("school_name");
			String school_logo=greadList.get(position).get("school_logo");
			String classid=greadList.get(position).get("class_id");
			String year_name=greadList.get(position).get("year_name");
			String class_name=greadList.get(position).get("class_name");
			Constants.SCHOOL_NAME=school_name;
			Constants.SCHOOL_ID=school_id;
			Constants.SCHOOL_LOGO=school_logo;
			Constants.CLASS_ID=classid;
			Constants.YEAR_NAME=year_name;
			Constants.CLASS_NAME=class_name;
			
			requestData(IS_CREATE);	
		}
	}
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> list;

		public GridAdapter() {
			mInflater = LayoutInflater.from(SchoolActivity.this);
			// Captures the column list at construction; addPopu makes a new adapter each time, so
			// it follows the latest parsed bean.
			list = schoolNewsBean.getClomnsList();
		}

		public int getCount() {
			// A null column list gives an empty grid.
			return (list == null) ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.grid_adapter, null);

			}
			TextView mName = (TextView) convertView.findViewById(R.id.grid_item_tv);
			
			String column_name = (String) list.get(position).get("column_name");

			mName.setText(column_name);

			return convertView;
		}
	}

	class MyPaperViewAdapter extends FragmentStatePagerAdapter {

		public MyPaperViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment at this index in views; the pager calls this when it
			// needs a page created.
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as stale whenever the data set changes, so the pager
			// recreates all of them.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the same column list that built views, so title i names fragment i;
			// when that list is null, views is empty and this is not reached.
			String column_name = (String) schoolNewsBean.getClomnsList()
					.get(position).get("column_name");

			return column_name;
		}
	}
}
