/*
 * Posts a class-circle entry made of text plus images picked with the system content picker. Each
 * picked image is copied into the cache folder, appended to files, and shown as a 96 px thumbnail
 * in imageLl. Sending posts the user id, Constants.CLASS_ID, the text and all files through
 * NetUtils.getData4Files, and httpHandler handles the reply: it toasts the reply's info, and
 * status 1 closes the activity with RESULT_OK.
 */
package com.alravio.corp.ui.grade.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.MySharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 发布班级圈动态：文字和图片 */
public class ReleaseNewsActivity extends Activity implements View.OnClickListener {
	private EditText contentEt;
	private LinearLayout imageLl;
	/**
	 * Files to upload, in pick order; each has one thumbnail in imageLl.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	/**
	 * Shown when sending; handleMessage dismisses it, so it must have been set by a send before a
	 * reply arrives.
	 */
	private ProgressDialog pd;

	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first so every reply closes the dialog, parsed or not.
			pd.dismiss();
			String webContent = NetUtils.getWebContent(msg);
			try {
				// A null reply becomes "", which fails to parse and shows the failure toast; a
				// reply without info or status also throws JSONException and shows that toast,
				// even when status is 1.
				JSONObject jo = new JSONObject(webContent == null ? "" : webContent);
				Toast.makeText(ReleaseNewsActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
				if (jo.getInt("status") == 1) {
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				Toast.makeText(ReleaseNewsActivity.this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_release_news);
		contentEt = (EditText) findViewById(R.id.release_news_content_et);
		imageLl = (LinearLayout) findViewById(R.id.release_news_image_ll);
		findViewById(R.id.release_news_back).setOnClickListener(this);
		findViewById(R.id.release_news_send).setOnClickListener(this);
		findViewById(R.id.release_news_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id == R.id.release_news_back) {
			finish();
		} else if (v_id == R.id.release_news_add) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, Constants.PICK_PIC_REQUEST_CODE);
		} else if (v_id == R.id.release_news_send) {
			String content = contentEt.getText().toString().trim();
			// Sending needs text or at least one image; whitespace-only text counts as empty
			// because of trim.
			if (content.equals("") && files.isEmpty()) {
				Toast.makeText(this, "请输入内容或添加图片", Toast.LENGTH_SHORT).show();
				return;
			}
			pd = ProgressDialog.show(this, null, "正在发布...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", MySharedPreferences.getUserDataInfo(this).getUser_id());
			params.put("class_id", Constants.CLASS_ID);
			params.put("content", content);
			// The server reply comes back as a Message on httpHandler and is read there with
			// NetUtils.getWebContent.
			NetUtils.getData4Files(httpHandler, Constants.SEND_DYNAMIC_URL, files, params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled picks and results without a URI.
		if (requestCode != Constants.PICK_PIC_REQUEST_CODE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// Named from the current millisecond time plus Constants.FILE_JPG.
		File file = new File(getCacheDir(), System.currentTimeMillis() + Constants.FILE_JPG);
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buff = new byte[4096];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			// After a read error the file is not added to files and no thumbnail is shown.
			return;
		}
		files.add(file);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		// Sample size comes from width only; e.g. 1920 px gives 20, which BitmapFactory rounds
		// down to the power of two 16, so the thumbnail decodes at 120 px wide.
		opts.inSampleSize = Math.max(1, opts.outWidth / 96);
		opts.inJustDecodeBounds = false;
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), opts));
		// 96 by 96 raw pixels, not dp; CENTER_CROP fills the square.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(96, 96);
		params.setMargins(0, 10, 10, 10);
		imageLl.addView(iv, params);
	}
}
