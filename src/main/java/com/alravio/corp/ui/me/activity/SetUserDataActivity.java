/*
 * Edits the signed-in user's profile. initView fills the form from the cached user record and
 * shows a head image saved earlier, if one exists. PicPickUtils takes a picture from the camera or
 * gallery, and LocationActivity returns a region through onActivityResult. On save, the phone,
 * email and region are checked, then requestData posts the fields, a Base64 copy of any new photo
 * and the JPEG bytes. httpHandler passes the reply to getJsonData, which on status 1 stores the
 * photo and the updated record and closes the screen.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.UserLoadingInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.communicate.util.FileUtils;
import com.alravio.corp.ui.school.activity.LocationActivity;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.HasSdCard;
import com.alravio.corp.utils.ImageUtils;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.PicPickUtils;
import com.alravio.corp.utils.PicPickUtils.OnPickedlistener;
import com.alravio.corp.utils.UserPhoneEmail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置个人资料页面
 * 
 * @filename SetUserDataActivity.java
 */
@SuppressWarnings("deprecation")
public class SetUserDataActivity extends Activity implements OnClickListener,
		OnPickedlistener {

	private TextView set_user_icon_it, select_user_icon_it;
	private ImageView set_user_data_iv, set_user_faceImg;
	/**
	 * Role flags copied from the cached record and written back unchanged on a successful save, so
	 * editing the profile keeps them.
	 */
	String is_master, is_work, is_parent, is_teacher;
	/* 选择手机号 */
	private EditText set_user_photo_et;
	/* 设置昵称 */
	private EditText set_user_name_et;
	/* 个性签名 */
	private EditText user_autopraph_edit;
	private EditText user_email_edit;
	private Button set_user_save_iv;
	/**
	 * Base folder for the stored head image; getImageHead looks for a JPEG named after user_id in
	 * a subfolder of it.
	 */
	private String image_file_path = "/sdcard"; //照片的存放位置
	/* 性别 */
	RadioGroup user_radioGroup;
	/* 男 */
	RadioButton radioGroup_reg_male;
	/* 女 */
	RadioButton radioGroup_reg_female;
	/**
	 * 0 for the male button, 1 for female; set from the cached value, kept current by the
	 * radio-group listener and sent as text.
	 */
	private int sex_index;
	UserPhoneEmail upe;
	int status;
	String radio, user_id, info;
	Bitmap photo;
	/**
	 * JPEG bytes of the current head image, from the stored file or the latest pick, passed to
	 * NetUtils.getImageData as the image part.
	 */
	private byte[] byteArray;	//bitmat字节数组
	String image_byteString; //图片字节流转Base64编码字符串
	private TextView user_city_edit;
	/**
	 * Request code that lets onActivityResult tell a region result from picture results.
	 */
	private static final int REQUEST_CITY_CODE = 5;
	/**
	 * Region chosen by the user, preloaded from the cached record; after a pick, region_name holds
	 * the city name followed by the region name.
	 */
	private String region_id = "";
	private String region_name = "";
	
	private ProgressDialog pd;
	private PicPickUtils picPickUtils;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Path of the last picked picture; when set, it replaces the cached head path on a successful
	 * save.
	 */
	private String temp_path;
	Drawable drawable;
	UserLoadingInfoBean ulib;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_user_data);
		initView();
		picPickUtils = new PicPickUtils(this, null, this);
		upe = new UserPhoneEmail();
		// One dialog serves every submission: shown before the network check and dismissed either
		// there or in getJsonData.
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交....");
	}


	/**
	 * 初始化控件
	 */
	private void initView() {
		set_user_icon_it = (TextView) findViewById(R.id.set_user_icon_it);
		set_user_data_iv = (ImageView) findViewById(R.id.set_user_data_iv);
		select_user_icon_it = (TextView) findViewById(R.id.select_user_icon_it);
		set_user_faceImg = (ImageView) findViewById(R.id.set_user_faceImg);
		set_user_photo_et = (EditText) findViewById(R.id.set_user_photo_et);
		set_user_save_iv = (Button) findViewById(R.id.set_user_save_iv);

		user_email_edit = (EditText) findViewById(R.id.user_email_edit);
		set_user_name_et = (EditText) findViewById(R.id.set_user_name_et);
		user_radioGroup = (RadioGroup) findViewById(R.id.user_radioGroup);
		radioGroup_reg_male = (RadioButton) findViewById(R.id.radioGroup_reg_male);
		radioGroup_reg_female = (RadioButton) findViewById(R.id.radioGroup_reg_female);
		user_city_edit = (TextView) findViewById(R.id.user_city_edit);
		user_autopraph_edit = (EditText) findViewById(R.id.user_autopraph_edit);
		set_user_data_iv.setOnClickListener(this);
		set_user_icon_it.setOnClickListener(this);
		set_user_save_iv.setOnClickListener(this);
		select_user_icon_it.setOnClickListener(this);
		user_city_edit.setOnClickListener(this);
		ulib = MySharedPreferences
				.getUserDataInfo(SetUserDataActivity.this);
		if (ulib != null) {
			
			is_parent=ulib.getParent();
			is_teacher=ulib.getTeacher();
			is_master=ulib.getMaster();
			is_work=ulib.getWork();
			user_id = ulib.getUser_id();
			String real_name=ulib.getReal_name();
			// The name is filled in only when it is non-null, non-empty and not the text "null".
			if(!"".equals(real_name)&&real_name!=null&&!"null".equals(real_name)){
				set_user_name_et.setText(ulib.getReal_name());
			}
			
			radio = ulib.getSex();
			// Only "0" selects male; any other non-null value, such as "1" or "", selects female.
			// With a null value neither button is set and sex_index keeps its default of 0.
			if (radio != null) {
				if (radio.equals("0")) {
					sex_index = 0;
					radioGroup_reg_male.setChecked(true);
					radioGroup_reg_female.setChecked(false);
				} else {
					sex_index = 1;
					radioGroup_reg_female.setChecked(true);
					radioGroup_reg_male.setChecked(false);
				}
			}
			region_id=ulib.getRegion_id();
			region_name=ulib.getRegion_name();
			user_city_edit.setText(region_name);
			String email=ulib.getEmail();
			// The literal text "null" is cleared so it is not shown as an address.
			if("null".equals(email)){
				email="";
			}
			user_email_edit.setText(email);
			String signString=ulib.getSign_desc();
			if("null".equals(signString)){
				
			}
			user_autopraph_edit.setText(ulib.getSign_desc());
			set_user_photo_et.setText(ulib.getPhone());

		}
		// Keeps sex_index in step with the buttons; any other checked id leaves it unchanged.
		user_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radioGroup_reg_male:
							sex_index = 0;
							break;
						case R.id.radioGroup_reg_female:
							sex_index = 1;
							break;
						}
					}
				});
		// Runs after user_id is set, because the image file name is built from it.
		getImageHead();
	}

	/**
	 * 获得头像图片
	 */
	private void getImageHead() {
	File	file = new File(image_file_path+"/alravio.corp/"+user_id+".jpg");
		// When the file exists it is shown, and its JPEG encoding becomes byteArray, so a save
		// without a new pick still sends the current image.
		if(file.exists()){
			Bitmap  bm =BitmapFactory.decodeFile(image_file_path+"/alravio.corp/"+user_id+".jpg");
			byteArray=getBitmapByte(bm);
			set_user_faceImg.setImageBitmap(bm);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_user_data_iv:// 返回键
			finish();
			break;
		case R.id.set_user_icon_it:// 拍照
			// Both picture buttons ask for a cropped 250 by 250 result and differ only in the
			// source they open.
			picPickUtils.doPickPhotoAction(250, 250);
			picPickUtils.setDoCrop(true);
			picPickUtils.doTakePhoto();
			break;
		case R.id.select_user_icon_it:// 相册选取
			picPickUtils.doPickPhotoAction(250, 250);
			picPickUtils.setDoCrop(true);
			picPickUtils.doPickPhotoFromGallery();
			break;
		case R.id.user_city_edit:
			Intent intent_get_city = new Intent(this, LocationActivity.class);
			startActivityForResult(intent_get_city, REQUEST_CITY_CODE);
			break;
		case R.id.set_user_save_iv:// 保存
			// Checks run in order: phone present, phone format, email format only when an email is
			// entered, then region. The first failure shows a toast and stops before any request.
			if (set_user_photo_et.getText().toString().equals("")) {
				Toast.makeText(this, "请填写手机号", Toast.LENGTH_LONG).show();
			} else if (!upe.isMobileNO(set_user_photo_et.getText().toString()
					.trim())) {
				Toast.makeText(this, "手机格式不正确!", Toast.LENGTH_LONG).show();
			} else {
				if (!user_email_edit.getText().toString().equals("")) {
					if (!upe.isEmail(user_email_edit.getText().toString()
							.trim())) {
						Toast.makeText(this, "邮箱格式不正确!", Toast.LENGTH_LONG).show();
						break;
					}
				}
				if(user_city_edit.getText().equals("")){
					Toast.makeText(this, "地区别能为空!", Toast.LENGTH_LONG).show();
					break;
				}
				pd.show();
				// Without a network the dialog is dismissed at once; otherwise it stays up until
				// getJsonData handles the reply.
				if (CheckNetWork.checkNetWorkStatus(this)) {
					requestData();
				} else {
					pd.dismiss();
					Toast.makeText(this, "亲：网络不给力啊！！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a region result that carries data is handled here. Every other result, including a
		// region request that returns no data, goes to picPickUtils.
		if (requestCode == REQUEST_CITY_CODE && data != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) data
					.getSerializableExtra("region");
			if (map != null) {
				region_id = map.get("region_id");
				region_name = map.get("region_name");
				String region_name_city = data.getStringExtra("region_name_city");
				data.getStringExtra("region_name_area");
				// The shown and stored name is city plus region, e.g. city "A" and region "B" give
				// "AB".
				region_name=region_name_city+region_name;
				user_city_edit.setText(region_name);
			}
		}else{
			picPickUtils.pickResult(requestCode, resultCode, data);			
		}

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 crop scaled to 320 by 320, returned inline in the result
		// data, under request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 *  bitmap转换成base64字符串
	 */
	public static String getBitmapStrBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 压缩图片
		bitmap.compress(CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		Log.v("base64", "bitmap转换成base64成功。");
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 *  用户资料编辑
	 */
	private void requestData() {
		String url=Constants.PERFECT_USER_DATA_URL;
		MySharedPreferences.getUserDataInfo(this);

		MySharedPreferences.getUserDataInfo(
				SetUserDataActivity.this).getUser_head();
		
		// Without a newly picked photo the head field is sent empty, while byteArray may still
		// hold the stored image.
		if (photo == null) {
			image_byteString = "";
		} else {
			image_byteString = getBitmapStrBase64(photo);	//照片base64编码字符串
		}

		// Keys and values are paired by index, so both arrays must keep the same length and order;
		// sex is sent as "0" or "1".
		String[] key = { "user_id", "head", "real_name",
				"sex", "region_id", "email", "phone","sign_desc" };
		String[] value = { user_id, image_byteString,  
				set_user_name_et.getText().toString(), sex_index + "",
				region_id, user_email_edit.getText().toString(),
				set_user_photo_et.getText().toString() ,user_autopraph_edit.getText().toString() };
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < key.length; i++) {
			params.put(key[i], value[i]);
		
		}
		System.out.print("----------------------------"+value.toString());

		// The reply is not returned here; it arrives later as a message on httpHandler.
		NetUtils.getImageData(httpHandler, url, "img",params, byteArray);
	}
	

	/**
	 * 定义Handler
	 */
	Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null body from NetUtils.getWebContent ends handling before any parsing.
			String jsonData = NetUtils.getWebContent(msg);
			if (jsonData == null) {
				return;
			}
			getJsonData(jsonData);
		}
	};

	/** 
	 * 解析数据
	 */
	private void getJsonData(String jsonData) {
		try {
			JSONObject jo = new JSONObject(jsonData);
			// getInt and getString throw JSONException when a key is missing, which skips the
			// success branch.
			status = jo.getInt("status");
			info = jo.getString("info");
			if (status == 1) {
				
				// The new photo is written to external storage only when a card is present, and
				// only if a picture was picked. A failed write is logged and the save continues.
				if(HasSdCard.hasSdcard()){
				
					if (photo != null) {
						try {
							String fileString = Environment
									.getExternalStorageDirectory().toString();
							String fileName = fileString + "/alravio.corp/"+user_id+".jpg";
							ImageUtils.saveBitmapToFile(photo, fileName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}
					
					// The cached record is rebuilt from the form plus the role flags read at
					// start, and saved before the screen closes.
					ulib.setUser_id(user_id);
					ulib.setSex(sex_index+"");
					ulib.setRegion_id(region_id);
					ulib.setReal_name(set_user_name_et.getText().toString());
					ulib.setEmail(user_email_edit.getText().toString());
					ulib.setPhone(set_user_photo_et.getText().toString());
					// The head path changes only when a picture was picked during this visit.
					ulib.setUser_head(temp_path != null ? temp_path : ulib.getUser_head());
					ulib.setSign_desc(user_autopraph_edit.getText().toString());
					ulib.setRegion_name(region_name);
					ulib.setTeacher(is_teacher);
					ulib.setParent(is_parent);
					ulib.setWork(is_work);
					ulib.setMaster(is_master);
					MySharedPreferences.saveUserDataInfo(SetUserDataActivity.this, ulib);
					Toast.makeText(SetUserDataActivity.this, info, Toast.LENGTH_LONG).show();
					finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

			// Reached after every parsed reply and after a parse error, so the dialog is dismissed
			// in each of these cases.
			Toast.makeText(SetUserDataActivity.this, info, Toast.LENGTH_LONG).show();
			pd.dismiss();
	}

	/**
	 * bitmap转换成二进制字节
	 */

	public byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 100. Flushing and closing a ByteArrayOutputStream leaves its
		// buffer intact, so toByteArray still works afterwards.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
		try{
			out.flush();
			out.close();
		}catch(IOException  e){
			e.printStackTrace();
		}
		return out.toByteArray();
		
	}

	@Override
	public void picPicked(String path, Bitmap bmp) {
		// The picture is decoded again from the path. byteArray and the first preview come from
		// this full image.
		photo = BitmapFactory.decodeFile(path);
		byteArray=getBitmapByte(photo);
		drawable = new BitmapDrawable(photo);
		set_user_faceImg.setImageDrawable(drawable);

		// 圆角处理后保存
		Bitmap roundCorner = ImageUtils.toRoundCorner(photo, 10);
		FileUtils.SaveBitmap(roundCorner, path);

		// Kept so that a successful save stores this path as the head image.
		temp_path = path;

		set_user_faceImg.setImageBitmap(roundCorner);
	}

}
