/*
 * Persists the logged-in user's profile, teacher and parent account lists, role-switch data, exam
 * and user ids, notification switches and registration credentials in separate private
 * SharedPreferences files, and reads them back. Each save method writes through an Editor and
 * commits synchronously, and each getter rebuilds a bean or string from the same file and keys, so
 * a key renamed on only one side reads back as null or a default. Teacher and parent data are
 * stored as raw JSON arrays and parsed again on every read. initGredeList combines both parsed
 * lists into one deduplicated grade menu. The setConfig and getConfig overloads work on any file
 * the caller names.
 */
package com.alravio.corp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alravio.corp.bean.GradeBean;
import com.alravio.corp.bean.ParentBean;
import com.alravio.corp.bean.RegisterUser;
import com.alravio.corp.bean.TeacherInfoBean;
import com.alravio.corp.bean.UserLoadingInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state beyond these file-name fields; every call
 * reopens its preferences file through the Context it is given.
 */
public class MySharedPreferences {
	/*
	 * 保存用户登录信息
	 */
	public static final String USER_INFO = "user_info";
	/**
	 * Names the file used by saveUserPassword and getUserPassword; like the other constants here
	 * it is a file name, not a key inside a file.
	 */
	public static final String USER_DATA_PASSWORD = "user_data_pass";
	
	/*
	*      保存老师账号数据信息
	*/
	public static final String TEACHER_DATA_INFO = "teacher_data_info";
	
	/*
	*      保存主账号数据信息
	*/
	public static final String MASTER_DATA_INFO = "master_data_info";
	
	/*
	*      保存家长账号数据信息
	*/
	public static final String PARENT_DATA_INFO = "parent_data_info";
	
	/*
	*       保存角色切换数据信息
	*/
	public static final String TEAM_ARRAY = "team_array";

	/*
	 *       保存软件设置开关的信息
	*/		
	public static String SOFT_SET="soft_set";
		/**
		 * 保存用户信息
		 * 
		 * @param context
		 * @param ulib
		 */
		public static void saveUserDataInfo(Context context, UserLoadingInfoBean ulib) {
			// Every field is written as a string; a null from the bean is recorded by putString as
			// a removal of that key, so it later reads back as null.
			SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("user_id", ulib.getUser_id());
			editor.putString("real_name", ulib.getReal_name());
			editor.putString("integral", ulib.getIntegral());
			editor.putString("sex", ulib.getSex());
			editor.putString("region_id", ulib.getRegion_id());
			editor.putString("region_name", ulib.getRegion_name());
			editor.putString("email", ulib.getEmail());
			editor.putString("phone", ulib.getPhone());		
			editor.putString("user_head", ulib.getUser_head());
			editor.putString("sign_desc", ulib.getSign_desc());
			editor.putString("school_id", ulib.getSchool_id());
			editor.putString("teacher", ulib.getTeacher());
			editor.putString("parent", ulib.getParent());
			editor.putString("master", ulib.getMaster());
			editor.putString("student", ulib.getStudent());         
			editor.putString("work", ulib.getWork());
			editor.putString("is_ok", ulib.getIs_ok());
			// commit writes synchronously on the calling thread, so all of the keys above are
			// stored together before this method returns.
			editor.commit();
		}
	
	
	// 获取用户信息
	public static UserLoadingInfoBean getUserDataInfo(Context context) {
		// A bean is returned even when nothing was ever saved, with every absent field set to
		// null, so callers must test individual fields such as user_id rather than the bean
		// itself.
		UserLoadingInfoBean ulib = new UserLoadingInfoBean();
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		ulib.setUser_id(sharedPreferences.getString("user_id", null));
		ulib.setReal_name(sharedPreferences.getString("real_name", null));
		ulib.setIntegral(sharedPreferences.getString("integral", null));
		ulib.setSex(sharedPreferences.getString("sex", null));
		ulib.setRegion_id(sharedPreferences.getString("region_id", null));
		ulib.setRegion_name(sharedPreferences.getString("region_name", null));
		ulib.setEmail(sharedPreferences.getString("email", null));
		ulib.setPhone(sharedPreferences.getString("phone", null));	
		ulib.setUser_head(sharedPreferences.getString("user_head", null));
		ulib.setSign_desc(sharedPreferences.getString("sign_desc", null));
		ulib.setSchool_id(sharedPreferences.getString("school_id", null));
		ulib.setTeacher(sharedPreferences.getString("teacher", null));
		ulib.setParent(sharedPreferences.getString("parent", null));
		ulib.setMaster(sharedPreferences.getString("master", null));
		ulib.setStudent(sharedPreferences.getString("student", null));
		ulib.setWork(sharedPreferences.getString("work", null));
		ulib.setIs_ok(sharedPreferences.getString("is_ok", null));
		
		return ulib;
	}	
	
	//老师账号
	public static void savaTeacherData(Context context, String teacherJson) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(TEACHER_DATA_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The JSON text is stored unparsed; getTeacherInfo parses it on each call and expects a
		// JSON array of objects.
		editor.putString("teacher_info", teacherJson);
		editor.commit();
	}
	
	public static  String getTeacherData(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(TEACHER_DATA_INFO, Context.MODE_PRIVATE);
		// Null when nothing has been saved, which makes getTeacherInfo return null.
		String teacherJson = sharedPreferences.getString("teacher_info", null);
		return teacherJson;
	}
	
	/**
	 * 解析老师账号Json
	 * @param context
	 * @return
	 */
	public static ArrayList<TeacherInfoBean> getTeacherInfo(Context context) {
		
		// Returns null both when no JSON is stored and when parsing fails, but an empty list when
		// the stored array is empty, so callers must check for null before using the result.
		try {
			ArrayList<TeacherInfoBean> list = new ArrayList<TeacherInfoBean>();

			String teacherJson = getTeacherData(context);
			if (teacherJson != null) {
				JSONArray ja = new JSONArray(teacherJson);
				for (int i = 0; i < ja.length(); i++) {
					TeacherInfoBean tib = new TeacherInfoBean();
					JSONObject jo = (JSONObject) ja.opt(i);
					// getString throws JSONException when any key read here is missing; that
					// abandons the whole list, and the method returns null instead of a partial
					// list.
					tib.setSchool_id(jo.getString("school_id"));
					tib.setClass_id(jo.getString("class_id"));
					tib.setSubject_id(jo.getString("subject_id"));
					tib.setSchool_name(jo.getString("school_name"));
					tib.setRegion_id(jo.getString("region_id"));
					tib.setRegion_name(jo.getString("region_name"));
					tib.setClass_name(jo.getString("class_name"));
					tib.setYear(jo.getString("year"));
					tib.setYear_name(jo.getString("year_name"));
					tib.setSub_name(jo.getString("sub_name"));
					tib.setCutover(jo.getString("cutover"));
					// The JSON field named type is stored as the bean's role.
					tib.setRole(jo.getString("type"));
					tib.setSchoolLogo(jo.getString("school_logo"));

					System.out.println("cutover:::"+jo.getString("cutover"));
					list.add(tib);
				}
				return list;
			}else{
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	
	//家长账号
	public static void savaParentJson(Context context, String parentJson) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(PARENT_DATA_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored as raw JSON text and parsed again by getParentInfo on every read.
		editor.putString("parent_info", parentJson);
		editor.commit();
	}
	
	public static  String getParentData(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PARENT_DATA_INFO, Context.MODE_PRIVATE);
		String parentJson = sharedPreferences.getString("parent_info", null);
		return parentJson;
	}
	
	/**
	 * 解析家长账号Json
	 * @param context
	 * @return
	 */
	public static ArrayList<ParentBean> getParentInfo(Context context) {
		
		// Same contract as getTeacherInfo: null when nothing is stored or any element lacks one of
		// the keys read below, and an empty list for an empty array.
		try {
			ArrayList<ParentBean> list = new ArrayList<ParentBean>();
			String parentJson = getParentData(context);
			if (parentJson != null) {
				JSONArray ja = new JSONArray(parentJson);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = (JSONObject) ja.opt(i);
					ParentBean pb = new ParentBean();
					pb.setStudent_id(jo.getString("student_id"));
					pb.setClass_id(jo.getString("class_id"));
					pb.setRelation(jo.getString("relation"));
					pb.setSchool_id(jo.getString("school_id"));
					pb.setReal_name(jo.getString("real_name"));
					pb.setBirthday(jo.getString("birthday"));
					pb.setSex(jo.getString("sex"));
					pb.setSchool_name(jo.getString("school_name"));
					pb.setRegion_id(jo.getString("region_id"));
					pb.setRegion_name(jo.getString("region_name"));
					pb.setClass_name(jo.getString("class_name"));
					pb.setYear(jo.getString("year"));
					pb.setYear_name(jo.getString("year_name"));
					pb.setCutover(jo.getString("cutover"));
					pb.setShoolLogo(jo.getString("school_logo"));
					pb.setRole(jo.getString("type"));

					list.add(pb);
				}
				return list;
			}else{
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

	/*
	 * 保存老师和家长的Id
	 */
	public static void savaTeamIds(Context context, String teamJsonStr) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(TEAM_ARRAY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Replaces the previous team JSON. Readers get it back unparsed through getTeamIds, or as
		// an array through getJSONArrayTeamIds.
		editor.putString("teams_info", teamJsonStr);
		editor.commit();
	}

	public static  String getTeamIds(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(TEAM_ARRAY, Context.MODE_PRIVATE);
		String teamJson = sharedPreferences.getString("teams_info", null);
		return teamJson;
	}
	
	/**
	 * @param context
	 * @return
	 * 返回一个JsonArray对象
	 */
	public static JSONArray getJSONArrayTeamIds(Context context){
		// Null when nothing is stored. On malformed JSON the exception is printed and ja stays
		// null, so both cases return null.
		String teamIds = getTeamIds(context);
		JSONArray ja = null;
		if (teamIds == null) {
			return ja;
		}
		try {
			ja = new JSONArray(teamIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ja;
	}

	//存储考试的信息
	public static String SAVE_EXAM_ID="exam_id";
	/**
	 * The value is stored under the caller's key, but getDataExamId reads only the key exam_id, so
	 * a value saved under any other key is not returned by it.
	 */
	public static void saveDataExamId(Context mContext, String key, String value) {     
        SharedPreferences settings = mContext.getSharedPreferences(SAVE_EXAM_ID, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit();    
        editor.putString(key, value);
        editor.commit(); 
    }    
    
    public static String getDataExamId(Context context){
    	SharedPreferences get_data = context.getSharedPreferences(SAVE_EXAM_ID, Context.MODE_PRIVATE);
    	// Defaults to the empty string, not null, when no exam id has been saved.
    	String exam_id = get_data.getString(SAVE_EXAM_ID, "");
    	return exam_id;
    }	
    
    public static String STORE_NAME="user_id";
    /**
     * Same pattern as saveDataExamId: getData reads back only the key user_id from the file of the
     * same name.
     */
    public static void saveData(Context mContext, String key, String value) {     
        SharedPreferences settings = mContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit();    
        editor.putString(key, value);
        editor.commit(); 
    }
    
    public static String getData(Context context){
    	SharedPreferences get_data = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    	String source = get_data.getString(STORE_NAME, "");
    	return source;
    }
    
 /**
  * Builds the grade selector from teacher entries first and then parent entries. Only the first
  * entry for each distinct cutover value is kept, so items and greadList stay index-aligned.
  * Example: teacher cutovers a, a, b and parent cutovers b, c give items {a, b, c} and three maps,
  * taken from the first teacher, the third teacher and the second parent.
  */
 public static GradeBean initGredeList(Context context) {
		
		ArrayList<Map<String, String>> greadList = new ArrayList<Map<String, String>>();
		String[] items = {};//定义了一个空数组
		GradeBean bean = new GradeBean();
		ArrayList<TeacherInfoBean> teacherList = getTeacherInfo(context);
		ArrayList<ParentBean> parentList = getParentInfo(context);
		ArrayList<String> list = new ArrayList<String>();

		if (teacherList != null) {
			System.out.println("teacherList 不为空");
			for (int i = 0; i < teacherList.size(); i++) {

				String curover = teacherList.get(i).getCutover();
				// list holds the cutover values already seen in both loops, so a parent entry
				// whose cutover matches a teacher entry is skipped.
				if (!list.contains(curover)) {
					list.add(curover);
					Map<String, String> map = new HashMap<String, String>();
					String school_id = teacherList.get(i).getSchool_id();
					String school_name = teacherList.get(i).getSchool_name();
					String school_logo = teacherList.get(i).getSchoolLogo();
					String class_id = teacherList.get(i).getClass_id();
					String year_name = teacherList.get(i).getYear_name();
					String class_name = teacherList.get(i).getClass_name();

					map.put("school_id", school_id);
					map.put("school_name", school_name);
					map.put("school_logo", school_logo);
					map.put("class_id", class_id);
					map.put("year_name", year_name);
					map.put("class_name", class_name);
					greadList.add(map);
				}
			}
		}
		
		if (parentList != null) {
			System.out.println("parentList 不为空");

			for (int i = 0; i < parentList.size(); i++) {

				String curover = parentList.get(i).getCutover();
				if (!list.contains(curover)) {
					System.out.println("curover::"+curover);

					list.add(curover);
					Map<String, String> map = new HashMap<String, String>();
					String school_id = parentList.get(i).getSchool_id();
					String school_name = parentList.get(i).getSchool_name();
					String school_logo = parentList.get(i).getShoolLogo();
					String class_id = parentList.get(i).getClass_id();
					String year_name = parentList.get(i).getYear_name();
					String class_name = parentList.get(i).getClass_name();

					map.put("school_id", school_id);
					map.put("school_name", school_name);
					map.put("school_logo", school_logo);
					map.put("class_id", class_id);
					map.put("year_name", year_name);
					map.put("class_name", class_name);
					greadList.add(map);

				}
			}
		}

		 // toArray with the zero-length array allocates a new String array sized to list, one
		 // element per distinct cutover. When both lists are null or empty, items stays empty.
		 items = list.toArray(items);
		//bean是我自定义的一个实体类，greadList、items
		bean.setGreadList(greadList);
		bean.setItems(items);
		
		return bean;
	}
	
/**
 * Both switches are written in a single commit.
 */
public static void savaSoftSet(Context context,boolean gradeNotice,boolean chatNotice){	
		
	    SharedPreferences settings = context.getSharedPreferences(SOFT_SET, Context.MODE_PRIVATE); 
	    SharedPreferences.Editor editor = settings.edit();   
	    editor.putBoolean("grade_notice",gradeNotice);		
	    editor.putBoolean("chat_notice",chatNotice);
	    editor.commit();

	}

/**
 * A switch that was never saved reads as false, so both entries return false until savaSoftSet has
 * stored them.
 */
public static Map<String, Boolean> getSoftSet(Context context) {

	Map<String, Boolean> map=new  HashMap<String, Boolean>();
	SharedPreferences settings = context.getSharedPreferences(SOFT_SET, Context.MODE_PRIVATE); 
	map.put("grade_notice", settings.getBoolean("grade_notice", false));
	map.put("chat_notice", settings.getBoolean("chat_notice", false));
	return map;
	
}
    
	// 存储整型
	public static void setConfig(Context context, String prefname, String key,
			int value) {
		// Writes into the file the caller names. A key must later be read with the same type
		// overload, because SharedPreferences throws ClassCastException when the stored value has
		// a different type.
		SharedPreferences sharedata = context.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	// 获取整型数据
	public static int getConfig(Context context, String prefname, String key,
			int value) {
		// A null context returns the caller's default unchanged. Otherwise the stored int is
		// returned, or the default when the key is absent. A literal such as 0 selects this int
		// overload, so reading a value written by the long setter needs a default such as 0L.
		int result = value;
		if (context != null) {
			SharedPreferences sharedata = context.getSharedPreferences(
					prefname, Context.MODE_PRIVATE);
			result = sharedata.getInt(key, value);
		}
		return result;
	}

	// 存储长整型
	public static void setConfig(Context context, String prefname, String key,
			long value) {
		SharedPreferences sharedata = context.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	// 获取长整型数据
	public static long getConfig(Context context, String prefname, String key,
			long value) {
		// Same null-context rule as the int getter; only a long default such as 0L reaches this
		// overload.
		long result = value;
		if (context != null) {
			SharedPreferences sharedata = context.getSharedPreferences(
					prefname, Context.MODE_PRIVATE);
			result = sharedata.getLong(key, value);
		}
		return result;
	}

	// 存储字符串型
	public static void setConfig(Context context, String prefname, String key,
			String value) {
		SharedPreferences sharedata = context.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// 获取字符串型数据
	public static String getConfig(Context context, String prefname,
			String key, String value) {
		// A null context or an absent key yields the caller's default, which may itself be null.
		String result = value;
		if (context != null) {
			SharedPreferences sharedata = context.getSharedPreferences(
					prefname, Context.MODE_PRIVATE);
			result = sharedata.getString(key, value);
		}
		return result;
	}

	// 存储布尔型
	public static void setConfig(Context context, String prefname, String key,
			boolean value) {
		SharedPreferences sharedata = context.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	// 获取布尔型数据
	public static boolean getConfig(Context context, String prefname,
			String key, boolean value) {
		// A null context or an absent key yields the caller's default.
		boolean result = value;
		if (context != null) {
			SharedPreferences sharedata = context.getSharedPreferences(
					prefname, Context.MODE_PRIVATE);
			result = sharedata.getBoolean(key, value);
		}
		return result;
	}
	
	/**************************************************注册用户*************************************************/
	public static void saveUserPassword(Context context, RegisterUser ulib) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_DATA_PASSWORD, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// 只保存登录时发送的MD5值，不存明文密码
		editor.putString("user_password", Safety.getMD5(ulib.getUser_password()));
		editor.putString("user_phoneNum", ulib.getUser_phoneNum());
		editor.putString("is_check", ulib.getIs_check());        
		editor.commit();
	}
	
	// 获取注册用户信息
	public static RegisterUser getUserPassword(Context context) {
		RegisterUser ulib = new RegisterUser();
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_DATA_PASSWORD, Context.MODE_PRIVATE);
		ulib.setUser_phoneNum(sharedPreferences.getString("user_phoneNum", null));
		// The password returned here is the hashed form written by saveUserPassword, not the text
		// that was originally passed in.
		ulib.setUser_password(sharedPreferences.getString("user_password", null));
		ulib.setIs_check(sharedPreferences.getString("is_check", null));
		
		return ulib;
	}	
	
}
