/*
 * Displays one homework item that the caller passes in the Intent under "homeWorkBean": its
 * subject, its content, its add time formatted as yyyy-MM-dd and its path, which is classed as an
 * image, an attachment or absent. Tapping an image opens LookOverActivity with the path; tapping
 * an attachment starts a DownloadThread that saves the file and sends a package-limited broadcast
 * whose action names AccessoryReceiver, carrying an "info" result text. Buttons depend on the
 * stored user flags: teachers get a select button that opens SelectChild with the hw_id, and
 * parents get a confirm button. The confirm button posts user_id and hw_id to
 * Constants.CHECK_WORK, and httpHandler feeds the reply to getJsonData, which marks the bean
 * checked when the status is 1.
 */
package com.alravio.corp.ui.homework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.HomeWorkBean;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.activity.LookOverActivity;
import com.alravio.corp.ui.utils.UI_Utils;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.SizeUtils;
import com.alravio.corp.utils.TimeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业详情
 * 
 */
public class DetailUI extends Activity implements OnClickListener {
	private TextView tv_type;// 学科
	private TextView tv_time;
	private TextView tv_content;
	private RemoteImageView home_work_iv;
	private HomeWorkBean homeWorkBean;
	private TextView tv_select;
	private TextView tv_sure;
	private UserLoadingInfoBean userDataInfo;
	String info;
	/**
	 * Holds the status field of the most recent confirm reply.
	 */
	int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homeword_detail);
		initView();
		initData();
	}

	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.homeword_detail_back_iv);
		iv_back.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.home_work_type_tv);
		tv_time = (TextView) findViewById(R.id.home_work_time_tv);
		tv_content = (TextView) findViewById(R.id.home_work_content_tv);
		home_work_iv = (RemoteImageView) findViewById(R.id.home_work_iv);
		tv_select = (TextView) findViewById(R.id.tv_homeword_detail_select);
		tv_select.setOnClickListener(this);
		tv_sure = (TextView) findViewById(R.id.tv_homeword_detail_sure);
		tv_sure.setOnClickListener(this);
	}

	private void initData() {
		// 获取传入过来的数据
		Intent intent = getIntent();
		// Every later step reads homeWorkBean, so the launching Intent must carry a HomeWorkBean
		// under this key.
		homeWorkBean = (HomeWorkBean) intent
				.getSerializableExtra("homeWorkBean");
		tv_type.setText(homeWorkBean.getSubject());
		tv_content.setText(homeWorkBean.getContent());
		// 最终返回的是yyyy-MM-dd格式的数据
		String add_time = TimeUtils.getData("yyyy-MM-dd",
				homeWorkBean.getAdd_time());
		tv_time.setText(add_time);

		// 设置图片
		String image_urlString = homeWorkBean.getPath();
		// 此url是用于浏览大图
		String big_imageString = image_urlString;
		// 将大图url放入一个arraylist中，用于传递给浏览大图页面--LookOverActivity
		final ArrayList<String> imagesUrlList = new ArrayList<String>();
		// Holds a single entry, and the click handler reads only element 0.
		imagesUrlList.add(big_imageString);
		// 1-有图片，2-附件，3-没有图片
		final int flag = is_image(image_urlString);
		// The view is made visible first; only the no-path branch hides it again.
		home_work_iv.setVisibility(View.VISIBLE);
		// 判断tag
		String picUrl = (String) home_work_iv.getTag();
		// 固定加载大小
		int size = SizeUtils.dip2px(80.0f);
		if (flag == 1) {
			// 拼出缩略图地址
			System.out.println(image_urlString);
			// For "a/b/pic.jpg" the last dot splits it into "a/b/pic" and ".jpg", giving
			// "a/b/pic_thumb.jpg"; setImageUrl below still receives the full path.
			int index = image_urlString.lastIndexOf(".");// 获取到最后一个点的下标
			String sub1 = image_urlString.substring(0, index);
			String sub2 = image_urlString.substring(index,
					image_urlString.length());
			String mImageUrl = sub1 + "_thumb" + sub2;
			// Both branches set the same placeholder and load the same path; they differ only in
			// that the else branch first stores the path as the view's tag.
			if (picUrl != null && picUrl.equals(homeWorkBean.getPath())) {
				home_work_iv.setImageResource(R.drawable.add_image);
				home_work_iv.setImageUrl(homeWorkBean.getPath(), size);
			} else {// 给控件tag赋值
				home_work_iv.setTag(homeWorkBean.getPath());
				home_work_iv.setImageResource(R.drawable.add_image);
				home_work_iv.setImageUrl(homeWorkBean.getPath(), size);
			}
		} else if (flag == 2) {
			// 附件
			if (picUrl != null && picUrl.equals(homeWorkBean.getPath())) {
				// Attachments show the fujian drawable as a placeholder, and the path is still
				// passed to setImageUrl.
				home_work_iv.setImageResource(R.drawable.fujian);
				home_work_iv.setImageUrl(homeWorkBean.getPath(), size);
			} else {// 给控件tag赋值
				home_work_iv.setTag(homeWorkBean.getPath());
				home_work_iv.setImageResource(R.drawable.fujian);
				home_work_iv.setImageUrl(homeWorkBean.getPath(), size);
			}
		} else {
			home_work_iv.setVisibility(View.GONE);
		}
		int id = home_work_iv.getId();
		// The flag is stored under the view's own id as a keyed tag, separate from the unkeyed tag
		// that holds the path, so the click listener can read it back.
		home_work_iv.setTag(id, flag);
		final String image_url = image_urlString;
		home_work_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads back the flag stored above; flag 3 never gets here in practice because
				// that view is GONE.
				int flag = (Integer) v.getTag(v.getId());
				// 1-有图片，2-附件，3-没有图片
				if (flag == 1) {
					// The list always holds one URL here, so the else branch runs; an attachment
					// click instead needs a path that is neither null nor the literal "null".
					if (imagesUrlList == null || imagesUrlList.size() <= 0) {
					} else {
						// 跳转到显示大图页面
						Intent intent = new Intent(DetailUI.this,
								LookOverActivity.class);
						// 传递大图地址
						intent.putExtra("img_path", imagesUrlList.get(0));
						startActivity(intent);
					}
				} else if (flag == 2) {
					// 附件
					if (image_url != null && !image_url.equals("null")) {
						// 异步下载附件,用一个广播接收器接收下载状态
						new DownloadThread(DetailUI.this, image_url).start();
					}
				}
			}
		});

		// [start]判断身份，来决定显示哪个按钮
		userDataInfo = MySharedPreferences.getUserDataInfo(this);
		// 先判断老师，老师只能选择
		String teacher = userDataInfo.getTeacher();
		// Comparing the constant against the field means a null teacher flag hides the button
		// without throwing.
		if ("1".equals(teacher)) {
			tv_select.setVisibility(View.VISIBLE);
		} else {
			tv_select.setVisibility(View.GONE);
		}
		// 再判断家长，家长只能确认完成
		String parent = userDataInfo.getParent();
		// The two checks are independent, so a user flagged as both teacher and parent sees both
		// buttons.
		if ("1".equals(parent)) {
			tv_sure.setVisibility(View.VISIBLE);
			// 已确认的作业显示已完成
			String is_check = homeWorkBean.getIs_check();
			// An is_check of "1" marks homework the parent already confirmed; any other value,
			// including null, shows the plain "完成" label.
			if ("1".equals(is_check)) {
				tv_sure.setText("已完成");
			} else {
				tv_sure.setText("完成");
			}
		} else {
			tv_sure.setVisibility(View.GONE);
		}
		// [end]判断身份，来决定显示哪个按钮
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeword_detail_back_iv:
			this.finish();
			break;
		case R.id.tv_homeword_detail_select:
			Intent intent = new Intent(this, SelectChild.class);
			intent.putExtra("hw_id", homeWorkBean.getHw_id());
			startActivity(intent);
			break;
		// The confirm request is sent on each tap, whatever the label currently reads.
		case R.id.tv_homeword_detail_sure:
			requestData();
			break;
		}
	}

	/** 是不是图片 */
	private int is_image(String url) {
		// Order matters: the image test runs first, then null, empty or literal "null" gives 3,
		// and anything else becomes an attachment (2).
		int is_image = 1;
		if (UI_Utils.isImageFile(url) == true) {
			// 图片存在，就显示图片[1-有图片,2-附件,3-没有图片]
			is_image = 1;
		} else if (url == null || url.equals("") || url.equals("null")) {
			// 没有地址，不显示[1-有图片,2-附件,3-没有图片]
			is_image = 3;
		} else {
			// 不是图片，就显示附件按钮[1-有图片,2-附件,3-没有图片]
			is_image = 2;
		}
		return is_image;
	}

	/**
	 * Created as a field of the Activity, so it runs on the thread that built the Activity and can
	 * touch the views.
	 */
	Handler httpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			// A null or empty response is dropped with no message to the user.
			if (webContent == null || "".equals(webContent)) {
				return;
			} else {
				getJsonData(webContent);
			}
		}
	};

	/**
	 * 家长点击完成
	 * */
	private void requestData() {
		// 取到用户信息
		UserLoadingInfoBean userDataInfo = MySharedPreferences
				.getUserDataInfo(this);
		String url = Constants.CHECK_WORK;
		// key and value are matched by index, so both arrays must keep the same order.
		String[] key = { "user_id", "hw_id" };
		String[] value = { userDataInfo.getUser_id(), homeWorkBean.getHw_id() };
		NetUtils.getData(httpHandler, url, key, value);
	}

	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			// A missing or non-integer status throws JSONException, which is only printed.
			status = jo.getInt("status");
			if (1 == status) {
				// Updating the bean and the label together keeps the screen in step with the
				// server without reloading.
				homeWorkBean.setIs_check("1");
				tv_sure.setText("已完成");
				Toast.makeText(this, "确认成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "确认失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取附件
	 * */
	private static class DownloadThread extends Thread {
		/**
		 * The thread keeps this Context only until the end of run, where it is set to null.
		 */
		Context mContext;
		String url;

		DownloadThread(Context context, String url) {
			this.mContext = context;
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			// 得到传过来的url
			int flag = 0;
			String urlname = "";
			// A relative folder name handed to HttpDownloadHelper along with the file name.
			String urlpath = "com.alravio.download/";
			HttpDownloadHelper httpDownloadHelper = new HttpDownloadHelper();
			System.out.println("附件url：" + url);
			// The file name is the text after the last slash, so "x/y/abc" gives "abc". It is
			// saved as "abc.doc" under com.alravio.download/.
			urlname = url.substring(url.lastIndexOf("/") + 1);
			System.out.println("附件名称：" + urlname);
			// Return codes as handled below: 0 success, -1 failure, 1 file already exists; any
			// other value sends no broadcast.
			flag = httpDownloadHelper.downFile(url, urlpath,
					urlname + ".doc");
			if (flag == 0) {
				Intent broadCastIntent = new Intent(
						"com.alravio.corp.ui.homework.activity.AccessoryReceiver");
				broadCastIntent.putExtra("info", "下载成功");// 存放一个信息
				// Setting the package limits delivery of the broadcast to receivers in this app.
				broadCastIntent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(broadCastIntent);// 发送一个无序广播
			} else if (flag == -1) {
				Intent broadCastIntent = new Intent(
						"com.alravio.corp.ui.homework.activity.AccessoryReceiver");
				broadCastIntent.putExtra("info", "下载失败");// 存放一个信息
				broadCastIntent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(broadCastIntent);// 发送一个无序广播
			} else if (flag == 1) {
				Intent broadCastIntent = new Intent(
						"com.alravio.corp.ui.homework.activity.AccessoryReceiver");
				broadCastIntent.putExtra("info", "文件已存在");// 存放一个信息
				broadCastIntent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(broadCastIntent);// 发送一个无序广播
			}
			mContext = null;
		}
	}

}
