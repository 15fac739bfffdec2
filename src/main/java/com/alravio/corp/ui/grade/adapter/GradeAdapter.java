/*
 * Binds a list of class dynamics to grade_item rows and drives the actions on each row. getView
 * fills each row (avatar, name, time, image strip, emoji-parsed text, review count) and attaches
 * listeners: the images open the gallery, the review count opens ReviewActivity with the bean, and
 * share offers two web pages. Delete and pin controls appear only on dynamics posted by the
 * logged-in user. Their taps store the row index in currPosition and send a NetUtils request; the
 * response handler then removes or re-flags that entry in mList and redraws.
 */
package com.alravio.corp.ui.grade.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.util.FaceConversionUtil;
import com.alravio.corp.ui.grade.activity.GradeGalleryActivity;
import com.alravio.corp.ui.grade.activity.ReviewActivity;
import com.alravio.corp.ui.grade.bean.GradeDynamicBean;
import com.alravio.corp.ui.view.RemoteImageView;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.SizeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Replaced by the constructor's argument, so the adapter and its caller share one list and
	 * removals here reach the caller.
	 */
	private ArrayList<GradeDynamicBean> mList = new ArrayList<GradeDynamicBean>();
	private Resources res;
	/**
	 * Row index of the last delete or pin request, written by deleteDynamic and setTop and read by
	 * the matching handler when its response arrives.
	 */
	private int currPosition;
	/**
	 * Logged-in user's id, compared with each dynamic's author and sent with delete and pin
	 * requests.
	 */
	private String userId;
	
	public GradeAdapter(Context context, ArrayList<GradeDynamicBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		res = context.getResources();
		userId = MySharedPreferences.getUserDataInfo(mContext).getUser_id();
	}

	@Override
	public int getCount() {
		// A null list reads as empty.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an entry is removed.
		return mList == null ? 0 : position;
	}

	private void addImageToView(LinearLayout horizontalOuterLayout, ArrayList<String> imagesUrl) {
		// Clears previous thumbnails so a recycled row does not keep or duplicate another
		// dynamic's images.
		if (horizontalOuterLayout.getChildCount() >= 0) {
			horizontalOuterLayout.removeAllViews();
		}

		for (int i = 0; i < imagesUrl.size(); i++) {
			RemoteImageView imageView = (RemoteImageView) mInflater.inflate(R.layout.remote_image, null);
			imageView.setBackgroundResource(R.drawable.grade_image_bg);
			// 50 dp converted to pixels is passed with each URL to setImageUrlWithError.
			int size = SizeUtils.dip2px(50);
			imageView.setImageUrlWithError(imagesUrl.get(i), size);
			// Layout size is 96x96 in raw pixels, not dp.
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(96, 96);
			params.setMargins(0, 10, 10, 10);
			imageView.setLayoutParams(params);
			imageView.setPadding(2, 2, 2, 2);
			horizontalOuterLayout.addView(imageView);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GradeDynamicBean mGDB = mList.get(position);
		ViewHolder viewHolder;
		// ViewHolder pattern: the view lookups run once per inflated view, and the holder is kept
		// on the view's tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grade_item, null);
			viewHolder.headIv = (RemoteImageView) convertView.findViewById(R.id.grade_item_head_iv);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.grade_item_name_tv);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.grade_item_time_tv);
			viewHolder.picHsv = (HorizontalScrollView) convertView.findViewById(R.id.grade_item_hsv);
			viewHolder.picLl = (LinearLayout) convertView.findViewById(R.id.grade_item_image_ll);
			viewHolder.reviewTv = (TextView) convertView.findViewById(R.id.grade_item_review);
			viewHolder.shareTv = (TextView) convertView.findViewById(R.id.grade_item_share);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.grade_item_content_tv);
			viewHolder.removeTv = (TextView) convertView.findViewById(R.id.grade_item_remove);
			viewHolder.topIv = (ImageView) convertView.findViewById(R.id.grade_item_top_iv);
			viewHolder.setTopTv = (TextView) convertView.findViewById(R.id.grade_item_top);
			
			// The avatar's tag records the URL this view last showed; it is compared below when
			// the view is reused.
			viewHolder.headIv.setTag(mGDB.getHeadURL());
			convertView.setTag(viewHolder);
		}else{	
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Final copy for the listeners. It shadows the field of the same name, which deleteDynamic
		// and setTop set.
		final int currPosition = position;
		final ArrayList<String> imagesUrlList = mGDB.getPicList();
		viewHolder.nameTv.setText(mGDB.getName());
		// Cleared here and again by addImageToView below.
		viewHolder.picLl.removeAllViews();
		viewHolder.picLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GradeGalleryActivity.class);
				intent.putExtra("images_url", imagesUrlList);
				mContext.startActivity(intent);
			}
		});
		
		viewHolder.reviewTv.setText("评论(" + mGDB.getReviewNum() + ")");
		viewHolder.reviewTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到评论页面
				Intent intent = new Intent(mContext, ReviewActivity.class);
				intent.putExtra("grade_dynamic_bean", mGDB);
				mContext.startActivity(intent);
			}
		});
		
		viewHolder.shareTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 分享到其他平台
				String[] items = {"新浪微博", "腾讯微博"};  
				// Each choice opens a fixed web page in a browser through ACTION_VIEW; nothing is
				// posted from the app.
				new AlertDialog.Builder(mContext)  
				  .setItems(items, new DialogInterface.OnClickListener() {  
				      public void onClick(DialogInterface dialog, int which) {  
				        if (which == 0) {  
				        	Uri uri = Uri.parse("http://weibo.com/login.php");
				        	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				        	mContext.startActivity(intent);
				        } else if (which == 1) {  
				        	Uri uri = Uri.parse("http://t.qq.com");
				        	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				        	mContext.startActivity(intent);
				        }  
				      }  
				    })  
				  .create().show();  
			}
			
		});
		
		// Both are hidden first so that a row recycled from the user's own post does not show them
		// on someone else's.
		viewHolder.removeTv.setVisibility(View.GONE);
		viewHolder.setTopTv.setVisibility(View.GONE);
		if(userId.equals(mGDB.getAdd_user_id())){
			// 只有自己发的动态可以置顶
			viewHolder.removeTv.setVisibility(View.VISIBLE);
			viewHolder.setTopTv.setVisibility(View.VISIBLE);
		}
		viewHolder.removeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 删除此条动态
				deleteDynamic(mGDB.getMess_id(), currPosition);
			}
		});
		
		viewHolder.setTopTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 置顶或取消置顶此条动态
				setTop(mGDB.getMess_id(), currPosition);
			}
		});
		
		viewHolder.picHsv.setHorizontalScrollBarEnabled(false);
		
		addImageToView(viewHolder.picLl, mGDB.getPicList());
		
		viewHolder.topIv.setVisibility(View.GONE);
		// A top value of "1" shows the pin icon and switches the control's label to unpinning; any
		// other value offers pinning.
		if(mGDB.getTop().equals("1")){
			viewHolder.topIv.setVisibility(View.VISIBLE);
			viewHolder.setTopTv.setText("取消置顶");
		}else{
			viewHolder.setTopTv.setText("置顶");
		}
		
		String headerurl = (String) viewHolder.headIv.getTag();
		// Both branches show the logo placeholder before loading, so a recycled row does not keep
		// showing the previous avatar; a changed URL also updates the tag.
		if(mGDB.getHeadURL() != null && mGDB.getHeadURL().equals(headerurl)){
	  		viewHolder.headIv.setImageResource(R.drawable.logo);
	  		viewHolder.headIv.setRoundCornerImageUrl(mGDB.getHeadURL()); 		
	  	}
	  	else{
	  		viewHolder.headIv.setTag(mGDB.getHeadURL());
	  		viewHolder.headIv.setImageResource(R.drawable.logo);
	  		viewHolder.headIv.setRoundCornerImageUrl(mGDB.getHeadURL());
	  	}
		
		viewHolder.timeTv.setText(mGDB.getTime());
		
		viewHolder.contentTv.setText("");
		String content = mGDB.getContent();
		// Same [..] token parsing as in the header of ReviewActivity: mapped tokens become image
		// spans, unknown ones stay as text, and an unmatched "[" ends parsing with the rest
		// appended raw.
		while (true) {
			int start = content.indexOf("[");
			if (start == -1) {
				break;
			}
			int end = content.indexOf("]", start);
			if (end == -1) {
				break;
			}
			viewHolder.contentTv.append(content.substring(0, start));
			String str = content.substring(start, end + 1);
			content = content.substring(end + 1);
			String emojiStr = FaceConversionUtil.getDrawable(str);
			if (emojiStr != null && !"".equals(emojiStr)) {
				int resID = mContext.getResources().getIdentifier(emojiStr, "drawable", mContext.getPackageName());
				int size = mContext.getResources().getDimensionPixelOffset(R.dimen.chat_face_size);
				SpannableString spannableString = FaceConversionUtil.getInstace().addFace(mContext, resID, emojiStr, size);
				viewHolder.contentTv.append(spannableString);
			} else {
				viewHolder.contentTv.append(str);
			}
		}
		viewHolder.contentTv.append(content);
		
		return convertView;
	}

	static class ViewHolder{
		RemoteImageView headIv;
		TextView nameTv;
		TextView timeTv;
		HorizontalScrollView picHsv;
		LinearLayout picLl;
		TextView reviewTv;
		TextView shareTv;
		TextView contentTv;
		TextView removeTv;
		ImageView topIv;
		TextView setTopTv;
	}
	
	/**
	 * Null or empty responses are dropped without notice. Status 1 removes the entry at
	 * currPosition, the index saved when the request was sent, and redraws; any other status
	 * toasts the server's info.
	 */
	private Handler deleteDynamicHandler = new Handler(){
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				try {
					if(!webContent.equals("")){
						JSONObject jo = new JSONObject(webContent);
						int status = jo.getInt("status");
						String info = jo.getString("info");
						if(status == 1){
							mList.remove(currPosition);
							notifyDataSetChanged();
						}else{
							Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	private void deleteDynamic(String messId, int curPosition){
		// Saved before sending, because the handler learns which row the response belongs to only
		// from this field.
		currPosition = curPosition;
		String url = Constants.DEL_DYNAMIC_URL;
		String[] key = {"user_id", "mess_id"};
		String[] value = {userId, messId}; 
		NetUtils.getData(deleteDynamicHandler, url, key, value);
	}
	
	private Handler topDynamicHandler = new Handler(){
		public void handleMessage(Message msg) {
			String webContent = NetUtils.getWebContent(msg);
			try {
				if (webContent != null && !webContent.equals("")) {
					JSONObject jo = new JSONObject(webContent);
					int status = jo.getInt("status");
					String info = jo.getString("info");
					// On status 1 the pin flag is flipped locally ("1" becomes "0", anything else
					// becomes "1") instead of reloading the list.
					if(status == 1){
						GradeDynamicBean gdb = mList.get(currPosition);
						if(gdb.getTop().equals("1")){
							gdb.setTop("0");
						}else{
							gdb.setTop("1");
						}
						notifyDataSetChanged();
					}else{
						Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	private void setTop(String messId, int curPosition){
		currPosition = curPosition;
		String url = Constants.TOP_DYNAMIC_URL;
		String[] key = {"user_id", "mess_id"};
		String[] value = {userId, messId}; 
		NetUtils.getData(topDynamicHandler, url, key, value);
	}
	
}
