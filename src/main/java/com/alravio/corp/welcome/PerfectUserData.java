/*
 * Collects a user's profile (name, phone, email, signature, sex, region, parent and teacher roles,
 * and an optional avatar) and uploads it with the avatar bytes to the profile URL. The avatar
 * comes from the camera or the gallery and is passed to the system crop activity for a 320 by 320
 * square. The returned Bitmap is kept in photo and shown with rounded corners. The region is
 * picked in LocationActivity, which returns an id and a display name. Save checks the phone,
 * region and role before requestData runs; httpHandler parses the reply and, on status 1, caches
 * the avatar on external storage and opens the next profile screen by role.
 */
package com.alravio.corp.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.ui.school.activity.LocationActivity;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.HasSdCard;
import com.alravio.corp.utils.ImageUtils;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.utils.TabUser;
import com.alravio.corp.utils.UserPhoneEmail;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 完善个人信息的界面
 * 
 * **/
public class PerfectUserData extends Activity implements View.OnClickListener {
	/** 定义各种控件的资源 **/
	/**用户图片**/
	private ImageView set_user_icon_it; 
	/**主界面的返回键**/
	private ImageView set_user_data_iv;
	/***个人信息界面设置头像**/
	private ImageView select_user_icon_it;
	private ImageView set_user_faceImg;
	/**保存按钮**/
	private Button set_user_save_iv;
	/**开始修改电话*/
	private EditText perfect_set_user_photo_et;
	/**用户名 **/
	private EditText set_user_name_et;
	/**家长选择**/
	private CheckBox parent_check;
	/**老师选择**/
	private CheckBox teacher_check;
	/**用户性别**/
	private RadioGroup user_radioGroup;
	
	private EditText user_email_edit;
	/**个人签名**/
	private EditText user_autopraph_edit;
	
	MySharedPreferences spc;

	/**用户位于的城市id**/
	private String region_id = "";
	/***用户位于城市**/
	private String region_name = "";
	
	String user_idString;
	
	/***定义输入的放在图片控件所在的布局**/
	private RelativeLayout user_image_relative;
	
	private TextView user_city_edit;
	
	/**
	 * Kept apart from the three image request codes (0, 1, 2), so onActivityResult can tell a
	 * region pick from an image result.
	 */
	private static final int REQUEST_CITY_CODE = 3;
	
	/*** 定义上传数据的过程中出现的状态码和提示语**/
	int status;
	/**
	 * Message text from the last server reply; getJsonData shows it in toasts.
	 */
	String info;
	private ProgressDialog pd;
	private Resources res;
	
	UserPhoneEmail upe;
    /* 头像名称 */

	private String ImageName;
	String source;
	String getUserId;
	/**图片文件的路径**/
	private File filepath;
    /**
     * Request codes for startActivityForResult: gallery pick, camera capture and crop result;
     * onActivityResult switches on these and REQUEST_CITY_CODE.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    byte[] image_byteString;
    private String realpath;
	private ArrayList<String> picLists;
    /**
     * The camera writes its capture to this name under the external storage root, and
     * onActivityResult reopens the same name to crop it, so both places depend on this one
     * constant.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    
    private ViewGroup.LayoutParams para;
    private ViewGroup.LayoutParams layoutParams;
    private File tempFile;
    
    TabUser tu;
    boolean isPerson = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.perfect_set_user_data);
		res = this.getResources();
		this.initView();
		upe = new UserPhoneEmail();
		// Read once at creation. It is sent as user_id and also names the cached avatar file after
		// a successful save.
		getUserId =  MySharedPreferences.getData(this);
	}

	
	/**初始化控件**/
	private void initView() {
		
		/***头像按钮**/
		set_user_icon_it = (ImageView) this.findViewById(R.id.set_user_icon_it);
		/***设置资料上面的返回键**/
		set_user_data_iv = (ImageView) this.findViewById(R.id.set_user_data_iv);
		/***设置头像实体按钮**/
		select_user_icon_it =  (ImageView) this.findViewById(R.id.select_user_icon_it);
		/**获取到个人的相片的控件**/
		set_user_faceImg = (ImageView)  this.findViewById(R.id.set_user_faceImg);
		/**保存的控件**/
		set_user_save_iv = (Button) this.findViewById(R.id.set_user_save_iv);
		
		
		parent_check=(CheckBox) this.findViewById(R.id.parent_check);
		teacher_check=(CheckBox) this.findViewById(R.id.teacher_check);
		
		perfect_set_user_photo_et = (EditText)  this.findViewById(R.id.perfect_set_user_photo_et);
		set_user_name_et =(EditText) this.findViewById(R.id.set_user_name_et);
		user_radioGroup = (RadioGroup) this.findViewById(R.id.user_radioGroup);
		user_city_edit = (TextView)  this.findViewById(R.id.user_city_edit);
		/***这是邮箱的控件**/
		user_email_edit = (EditText) this.findViewById(R.id.user_email_edit);
		/***这是签名的控件**/
		user_autopraph_edit = (EditText) this.findViewById(R.id.user_autopraph_edit);
		
		user_city_edit.setOnClickListener(this);
		
		// Created once and reused. It is shown before a save request and dismissed in getJsonData
		// or when no network is found.
		pd = new ProgressDialog(PerfectUserData.this);
		pd.setMessage("正在提交....");

		tu = new TabUser();
	
		/***radioGroup的点击事件**/
		user_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Male maps to 0 and female to 1. If the user never touches the group, sex_index
				// keeps its initial 0 and that value is sent.
				switch (checkedId) {
				case R.id.radioGroup_reg_male:
					sex_index = 0;
					break;
				case R.id.radioGroup_reg_female:
					sex_index = 1;
					break;
				default:
				}
			
			}
			
		});
		/** 各控件添加点击事件 **/
		/***设置个人资料上面的返回键**/
		set_user_data_iv.setOnClickListener(this);
		/***设置用户的图片的控件**/
		set_user_icon_it.setOnClickListener(this);
		/***设置个人资料页面点击头像的控件**/
		select_user_icon_it.setOnClickListener(this);
		/**保存**/
		set_user_save_iv.setOnClickListener(this);
		/**把图片设置到这一个控件里面去**/
		user_image_relative = (RelativeLayout) this.findViewById(R.id.user_image_relative);
	
	}

	/**
	 * 将图片转成base64格式
	 */
	public static String getBitmapStrBase64(Bitmap bit) {
		// PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line
		// breaks into the encoded text.
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		Log.v("base64", "bitmap转换成base64成功。");
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
	
	/**
	 * 将Bitmap转成byte[]
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		// Gives the full PNG encoding of the bitmap. requestData uses it as the upload body for
		// the avatar.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	private void imageByte() {
	
	}

	
	/**
	 * 根据byte数组，生成文件
	 */
	public void getFile(byte[] bfile, String filePath, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			// Missing parent directories are created first. Any exception is printed and
			// swallowed, and both streams are closed in finally; closing bos also closes fos, so
			// the second close does nothing further.
			File dir = new File(filePath);
			if (!dir.exists())// 判断文件目录是否存在
			{
				dir.mkdirs();
			}
			file = new File(filePath + "\\" + fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	
	/**  网络请求资料文件上传数据  **/
	private void requestData() {
		String url = Constants.PERFECT_USER_DATA_URL;
		// With no cropped avatar, image_byteString is null and that null is passed on to
		// NetUtils.getData4Img.
		if (photo == null)
			this.image_byteString = null;
		else
			image_byteString = Bitmap2Bytes(photo);
		ArrayList<File> files = new ArrayList<File>();
		picLists = new ArrayList<String>();
		for (int i = 0; i < picLists.size(); i++) {
			if (!picLists.get(i).equals("default_img"))
				files.add(new File(picLists.get(i)));
		}
		String is_parent,is_teacher;
		// Each role is sent as "1" or "0". Save only calls this method when at least one box is
		// checked.
		if (parent_check.isChecked()) {
			is_parent =  "1";
		} else {
			is_parent =  "0";
		}
		if (teacher_check.isChecked()) {
			is_teacher = "1";
		} else {
			is_teacher =  "0";
		}
		// The keys are the server's field names. region_id is the id LocationActivity returned,
		// and the phone is sent untrimmed even though validation trimmed it.
		Map<String,String> params = new HashMap<String,String>();
		
				params.put("user_id",getUserId);
				params.put("real_name",set_user_name_et.getText().toString());
				params.put("sex",sex_index+"");
				params.put("region_id",region_id);
				params.put("email",user_email_edit.getText().toString());
				params.put("phone",perfect_set_user_photo_et.getText().toString());
				params.put("sign_desc",user_autopraph_edit.getText().toString());
				params.put("parent",is_parent);
				params.put("teacher",is_teacher);
				
		// The reply is delivered asynchronously to httpHandler, which hands it to getJsonData.
		NetUtils.getData4Img(httpHandler, url, image_byteString, params);
	}
	int sex_index=0;
	/** 获取http请求数据的handler  **/
	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			/** 获取到数据 **/
			String webContent = NetUtils.getWebContent(msg);
			if (webContent != null) {
				/** 解析数据 **/
				getJsonData(webContent);
			}
		}
	};

	/** 解析json数据，上传数据结果 **/
	private void getJsonData(String webContent) {
		try {
			JSONObject jo = new JSONObject(webContent);
			// getInt and getString throw JSONException when a field is missing. The catch below
			// only prints it, and the dialog is still dismissed afterwards.
			status = jo.getInt("status");
			info = jo.getString("info");
			if (status == 1) {
				/** 把图片也保存到本地 **/
				if (HasSdCard.hasSdcard() && photo != null) {  
                    String fileString = Environment.getExternalStorageDirectory().toString();
                    String fileName = fileString+"/alravio.corp/"+getUserId+".jpg";
                    try {
						ImageUtils.saveBitmapToFile(photo,fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
                }   
				Intent intent_student;
				Intent intent_teacher;
				Intent intent_all;
			
				/**判断身份是家长还是教师或者同时是教师和家长
				 *第一种家长
				 ***/
				if(parent_check.isChecked()&& !teacher_check.isChecked()){
						intent_student = new Intent(this, PerfectStudentData.class);
						Constants.REGION_ID=region_id;
					startActivity(intent_student);
					/***第二种老师**/
				}else if(teacher_check.isChecked()&&!parent_check.isChecked()){
						intent_teacher = new Intent(this, PerfectTeacherData.class);
						Constants.REGION_ID=region_id;
					startActivity(intent_teacher);
					/***第三种老师+家长**/
				}else if(teacher_check.isChecked()&&parent_check.isChecked()){
						intent_all =  new Intent(this, PerfectStudentData.class);
						intent_all.putExtra("is_all", "true");
						Constants.REGION_ID=region_id;
					startActivity(intent_all);
				}
				Toast.makeText(PerfectUserData.this, info, Toast.LENGTH_LONG)
						.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after success, non-1 status or a parse failure alike, closing the dialog that the
		// save click showed.
		pd.dismiss();
		Toast.makeText(PerfectUserData.this, info, Toast.LENGTH_LONG).show();
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 个人资料的返回键  **/
		case R.id.set_user_data_iv:
				PerfectUserData.this.finish();
			break;
		/***用户头像按钮**/
		case R.id.set_user_icon_it:
			  // With a card present, EXTRA_OUTPUT makes the camera write the full image to
			  // IMAGE_FILE_NAME. The CAMERA_REQUEST_CODE branch later reads that file back.
			  Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
              // 判断存储卡是否可用，存储照片文件
              if (HasSdCard.hasSdcard()) {    
                  intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),    
                          IMAGE_FILE_NAME)));    
              }    
                  
              startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);    
              break;    
		case R.id.select_user_icon_it:
			   Intent intentFromGallery = new Intent();    
		        intentFromGallery.setType(IMAGE_UNSPECIFIED); // 设置文件类型     
		        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);                        
		        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);   
		        break; 
			/***设置地区选择**/
		case R.id.user_city_edit:
			Intent intent_get_city =  new Intent(this,LocationActivity.class);
			startActivityForResult(intent_get_city, REQUEST_CITY_CODE);
			break;
		/** 保存的操作  **/
		case R.id.set_user_save_iv:
			/**判断是手机号码是否是为空**/
			if(perfect_set_user_photo_et.getText().toString().equals("")){
				Toast.makeText(PerfectUserData.this,"请填写手机号", Toast.LENGTH_LONG).show();
				/**判断手机号码的格式是不是正确**/
			}else if(!upe.isMobileNO(perfect_set_user_photo_et.getText().toString().trim())){
				Toast.makeText(PerfectUserData.this,"手机格式不正确!", Toast.LENGTH_LONG).show();
				/**判断是不是没有选择地区**/
			}else if(user_city_edit.getText().equals("")){
				Toast.makeText(PerfectUserData.this,"地区别能为空!", Toast.LENGTH_LONG).show();
				/**判断学生家长或者是老师是否一项内容都没有勾选，如果没有勾选的话，则显示toast说你没有选择家长，或者老师的身份**/
			}else if(teacher_check.isChecked()||parent_check.isChecked()){
				pd.show();
				// The dialog is already showing, so the offline branch must dismiss it itself.
				if (CheckNetWork.checkNetWorkStatus(PerfectUserData.this)) {
					requestData();
				} else {
					pd.dismiss();
					Toast.makeText(PerfectUserData.this, "亲：网络不给力啊！！",
							Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(PerfectUserData.this,"请选择身份", Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**得到数据**/
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
        
        // Any result other than cancelled is handled; a cancelled pick, capture, crop or region
        // choice changes nothing.
        if (resultCode != RESULT_CANCELED) {  
        	
            switch (requestCode) {    
            case IMAGE_REQUEST_CODE:    
                // The gallery's content Uri goes straight to the crop step.
                startPhotoZoom(data.getData());    
                break;    
            case CAMERA_REQUEST_CODE:    
                
                // The camera returns no image data here, so the file written through EXTRA_OUTPUT
                // is rebuilt from the same name and cropped.
                if (HasSdCard.hasSdcard()) {    
                    tempFile = new File(Environment.getExternalStorageDirectory(),    
                            IMAGE_FILE_NAME);    
                    startPhotoZoom(Uri.fromFile(tempFile));   
                } else {    
                	Toast.makeText(PerfectUserData.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();    
                }  
                break;    
            case RESULT_REQUEST_CODE:  
  
                // The crop result carries the bitmap in its extras. getImageToView reads it only
                // when an Intent came back.
                if (data != null) {    
                    getImageToView(data);    
                }    
                
                break;    
            	/**获取城市**/
            case REQUEST_CITY_CODE:
            	// LocationActivity returns a serializable map under "region" plus a separate city
            	// name. The shown text is the city followed by the region name; for example, city
            	// "X" and region "Y" display "XY". region_id keeps only the id.
            	HashMap<String,String>  map =(HashMap<String, String>) data.getSerializableExtra("region");
        		region_id =map.get("region_id");
        		region_name=map.get("region_name");
        		String region_name_city = data.getStringExtra("region_name_city");
        		data.getStringExtra("region_name_area");
        		region_name=region_name_city+region_name;
        		user_city_edit.setText(region_name);
            	break;
            default:    
                break;    
            }    
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

	 /**  
     * 裁剪图片方法实现  
     *   
     * @param uri  
     */    
    public void startPhotoZoom(Uri uri) {    
        // Asks for a 1:1 crop scaled to 320 by 320. With return-data true, the bitmap comes back
        // in the result extras under "data" rather than in a file, and the result arrives under
        // RESULT_REQUEST_CODE.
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
        startActivityForResult(intent, RESULT_REQUEST_CODE);    
    }    

    /**
     * The latest cropped avatar, null until a crop returns. requestData uploads it, and
     * getJsonData caches it after a successful save.
     */
    Bitmap photo;
    Drawable drawable;
    /**  
     * 保存裁剪之后的图片数据  
     *   
     * @param data  
     */    
    private void getImageToView(Intent data) {    
        Bundle extras = data.getExtras();    
        if (extras != null) {    
            // The plain drawable is set first and then immediately replaced by a copy with rounded
            // corners of radius 10.
            photo = extras.getParcelable("data");    
            drawable = new BitmapDrawable(photo);    
            
            set_user_faceImg.setImageDrawable(drawable);    
            
           set_user_faceImg.setImageBitmap(ImageUtils.toRoundCorner(photo, 10)) ; 
        }    
  
    }    


   
    }
