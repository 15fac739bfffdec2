/*
 * Teacher screen for posting homework. It shows year, class and the teacher's subject for
 * Constants.CLASS_ID, takes text plus at most one attachment picked with the system chooser, and
 * uploads them through NetUtils.getData4Files. The attachment is first copied into the cache
 * folder. httpHandler handles the reply: status 1 finishes with RESULT_OK, and otherwise the
 * server's info or a default message is toasted.
 */
package com.alravio.corp.ui.homework.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.TeacherInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.MySharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师发布作业
 */
public class ReleaseMessage extends Activity implements OnClickListener {
	/**
	 * Request code for the attachment picker, checked in onActivityResult.
	 */
	private static final int REQUEST_FILE = 1;
	private EditText et_content;
	private TextView tv_file;
	/**
	 * Stays empty unless a matching teacher record is found; it is sent as is, even when empty.
	 */
	private String subject = "";
	/**
	 * The latest picked attachment; a new pick replaces it and a failed copy sets it to null.
	 */
	private File file;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.release_message);
		findViewById(R.id.release_message_back_iv).setOnClickListener(this);
		findViewById(R.id.release_message_file_btn).setOnClickListener(this);
		findViewById(R.id.release_message_send_tv).setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.release_message_content_et);
		tv_file = (TextView) findViewById(R.id.release_message_file_tv);
		ArrayList<TeacherInfoBean> list = MySharedPreferences.getTeacherInfo(this);
		if (list != null) {
			for (TeacherInfoBean tib : list) {
				// The first record whose class id equals Constants.CLASS_ID supplies the subject.
				if (tib.getClass_id().equals(Constants.CLASS_ID)) {
					subject = tib.getSub_name();
					break;
				}
			}
		}
		TextView tv_subject = (TextView) findViewById(R.id.release_message_subject_tv);
		tv_subject.setText(Constants.YEAR_NAME + Constants.CLASS_NAME + "  " + subject);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_message_back_iv:
			finish();
			break;
		case R.id.release_message_file_btn:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// Any MIME type, limited to openable content so openInputStream can read it.
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(intent, "选择附件"), REQUEST_FILE);
			break;
		case R.id.release_message_send_tv:
			sendWork();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILE && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			file = copyFile(data.getData());
			// Shows the cached copy's name, or the failure text when copying failed.
			tv_file.setText(file != null ? file.getName() : "附件读取失败");
		}
	}

	/** 把选中的附件复制到缓存目录，以便上传 */
	private File copyFile(Uri uri) {
		// The URI's last segment is the fallback name, replaced by DISPLAY_NAME when the provider
		// returns one.
		String name = uri.getLastPathSegment();
		Cursor cursor = getContentResolver().query(uri,
				new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		// A later attachment with the same display name overwrites the earlier cached copy.
		File f = new File(getCacheDir(), name);
		try {
			InputStream input = getContentResolver().openInputStream(uri);
			OutputStream output = new FileOutputStream(f);
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.close();
			input.close();
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void sendWork() {
		String content = et_content.getText().toString().trim();
		// Only the text is required, and whitespace-only text counts as empty.
		if ("".equals(content)) {
			Toast.makeText(this, "作业内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("class_id", Constants.CLASS_ID);
		params.put("user_id", MySharedPreferences.getUserDataInfo(this).getUser_id());
		params.put("subject", subject);
		params.put("content", content);
		// Always a list, empty when there is no attachment.
		ArrayList<File> files = new ArrayList<File>();
		if (file != null) {
			files.add(file);
		}
		pd = new ProgressDialog(this);
		pd.setMessage("正在发布中....");
		pd.show();
		NetUtils.getData4Files(httpHandler, Constants.SEND_GRADE_URL, files, params);
	}

	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so every reply closes the dialog.
			pd.dismiss();
			String webContent = NetUtils.getWebContent(msg);
			// The default stays for a null or unparsable reply, a missing status, or an empty
			// info; e.g. {"status":0} toasts "发布失败".
			String info = "发布失败";
			try {
				if (webContent != null) {
					JSONObject jo = new JSONObject(webContent);
					if (jo.getInt("status") == 1) {
						Toast.makeText(ReleaseMessage.this, "发布成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
						return;
					}
					// optString returns "" for a missing key, so missing and empty info both keep
					// the default.
					if (!"".equals(jo.optString("info"))) {
						info = jo.getString("info");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(ReleaseMessage.this, info, Toast.LENGTH_SHORT).show();
		}
	};
}
