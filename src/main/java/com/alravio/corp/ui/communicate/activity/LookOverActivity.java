/*
 * Shows one image full screen from the URL passed in the "img_path" extra, with pinch zoom, and
 * lets the user save it as a PNG or share it. onCreate removes "_thumb" from the URL and loads it
 * with xUtils BitmapUtils. The load callback keeps the bitmap, attaches PhotoViewAttacher, and
 * sets a tap to close the page and a long press to open the menu. The menu opens on a long press
 * or from the dialog icon, and dialogClickListener handles it by calling savaBitmap and then
 * shareImg or showing a toast. The fields bitmap, img_path and isSave carry state between these
 * steps: a file written only for sharing is deleted when the user taps the photo to leave, while a
 * file saved on purpose is kept.
 */
package com.alravio.corp.ui.communicate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.view.photoview.PhotoViewAttacher;
import com.alravio.corp.utils.MeApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LookOverActivity extends Activity implements OnClickListener {
	// 存储bitmap对象
	private Bitmap bitmap;
	// 图片路径
	private String imgUrl;

	// 控件
	private ImageView ivPictrue;
	private ProgressBar progressBar;
	// 底部弹出的对话框
	private AlertDialog alertDialog;
	// 图片缩放
	private PhotoViewAttacher mAttacher;

	/**
	 * Set only by the save action once a file exists; while true, later save or share choices
	 * reuse that file, and leaving the page does not delete it.
	 */
	private boolean isSave = false;

	// 保存图片到本地后存放的路径
	private String img_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come after requestWindowFeature, because window features cannot be requested once
		// content has been set.
		setContentView(R.layout.activity_look_over);
		// 初始化控件
		ivPictrue = (ImageView) this.findViewById(R.id.iv_look_pic);
		progressBar = (ProgressBar) this.findViewById(R.id.pb_look_pic);
		ImageView iv_look_pic_dialog = (ImageView) this
				.findViewById(R.id.iv_look_pic_dialog);
		iv_look_pic_dialog.setOnClickListener(this);

		// 获得部分参数
		Intent intent = getIntent();
		imgUrl = intent.getStringExtra("img_path");
		// For null, empty or the literal string "null", nothing is loaded and bitmap stays null,
		// so the menu still opens but a save writes nothing and shows the failure toast.
		if (!"".equals(imgUrl) && imgUrl != null && !"null".equals(imgUrl)) {
			if (imgUrl.contains("_thumb")){
				// Every occurrence is removed, e.g. ".../a_thumb.jpg" becomes ".../a.jpg", so the
				// full-size image is requested instead of the thumbnail.
				imgUrl = imgUrl.replace("_thumb", "");
			}
			// 加载图片
			progressBar.setVisibility(View.VISIBLE);
			BitmapUtils bUtils = new BitmapUtils(this);

			bUtils.display(ivPictrue, imgUrl, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bm, BitmapDisplayConfig config, BitmapLoadFrom from) {
					progressBar.setVisibility(View.GONE);
					// Kept for the save and share actions; until this runs, bitmap is null and
					// savaBitmap writes no file.
					bitmap = bm;
					ivPictrue.setImageBitmap(bm);
					// 图片缩放
					mAttacher = new PhotoViewAttacher(ivPictrue);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

					mAttacher
							.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

								@Override
								public void onPhotoTap(View view, float x,
										float y) {
									// A file written only for sharing is removed on exit; a file
									// the user chose to save (isSave true) is kept.
									if (!isSave && img_path != null) {
										deleteFile();
									}
									finish();
								}
							});

					// 图片长按时间点击事件
					mAttacher
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									showDialog(LookOverActivity.this);
									return false;
								}
							});
				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					progressBar.setVisibility(View.GONE);
					MeApplication.getMeApplication().showToast("图片加载失败");
				}
			});
		}
	}

	// 对话框监听
	private OnClickListener dialogClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissed first for every choice, including cancel, which matches no case below and
			// so does nothing more.
			alertDialog.dismiss();
			switch (v.getId()) {
			// 分享图片
			case R.id.tv_look_img_dialog_send:
				// 先判断图片是否保存，如果未保存，将图片保存一下
				if (!isSave) {
					try {
						// A millisecond timestamp name such as 123456789.png keeps each new file
						// distinct.
						String fileName = System.currentTimeMillis() + ".png";
						savaBitmap(fileName, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// img_path is non-null only if some call to savaBitmap wrote a file, here or
				// earlier.
				if (img_path != null) {
					shareImg();
				} else {
					Toast.makeText(LookOverActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// 保存到本地
			case R.id.tv_look_img_dialog_save:
				if (!isSave) {
					try {
						String fileName = System.currentTimeMillis() + ".png";
						savaBitmap(fileName, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (img_path != null) {
					// Marks the file as kept, which also stops the tap handler from deleting it.
					isSave = true;
					Toast.makeText(LookOverActivity.this, "图片已存至:" + img_path,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LookOverActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	/**
	 * 显示对话框
	 */
	private void showDialog(Context context) {
		// Builds a new dialog on each call and stores it in alertDialog for dialogClickListener to
		// dismiss; all three entries share that listener, which tells them apart by view id.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);

		View view = View.inflate(this, R.layout.look_img_dialog, null);
		TextView tv_send = (TextView) view
				.findViewById(R.id.tv_look_img_dialog_send);
		tv_send.setOnClickListener(dialogClickListener);
		TextView tv_save = (TextView) view
				.findViewById(R.id.tv_look_img_dialog_save);
		tv_save.setOnClickListener(dialogClickListener);
		TextView tv_cancle = (TextView) view
				.findViewById(R.id.tv_look_img_dialog_cancle);
		tv_cancle.setOnClickListener(dialogClickListener);

		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 分享图片
	 */
	private void shareImg() {
		// Must run after savaBitmap has set img_path; the path is sent as the stream extra through
		// a chooser.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/jpeg");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(img_path));
		startActivity(Intent.createChooser(sharingIntent, "分享"));
	}

	/**
	 * 保存图片
	 */
	private void savaBitmap(String filename,Bitmap bitmap) throws IOException {
		// A null bitmap writes nothing and leaves img_path unchanged. Files go under
		// Constants.path plus /com.alravio.corp/image/ico, and the folders are created if missing.
		// img_path is set only after the stream is closed, so a write that throws does not change
		// it.
		if (bitmap != null) {
			String rootPath = Constants.path + "/";
			String path = rootPath + "/com.alravio.corp/image/ico";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(path + File.separator + filename);
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			// 获得文件的绝对路径
			img_path = f.getAbsolutePath();
		}
	}

	/**
	 * 删除图片
	 */
	private void deleteFile() {
		// Relies on img_path being non-null, which the tap handler checks before calling.
		File file = new File(img_path);
		if (file.exists()) {
			file.delete();
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Only the dialog icon is routed here; it opens the same menu as a long press on the
		// photo.
		switch (v.getId()) {
		// 点击显示对话框
		case R.id.iv_look_pic_dialog:
			showDialog(this);
			break;
		}
	}
}
