/*
 * Turns server JSON replies into spinner bean lists for schools, classes and subjects. Each parser
 * requires an integer "status" and a string "info". It returns null when status is not 1 or when
 * any JSONException occurs. School data is an object mapping ids to names, while class and subject
 * data are arrays of objects.
 */
package com.alravio.corp.utils;

import com.alravio.corp.bean.ClassSpinnerBean;
import com.alravio.corp.bean.SchoolSpinnerBean;
import com.alravio.corp.bean.SubjectSpinnerBean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @Description: 解析数据类
 */
public class JsonUtil {
	/**
	 * 解析学校数据
	 * @param webContent
	 */
	public static ArrayList<SchoolSpinnerBean> getSchoolJsonData(String webContent){
		try {
			System.out.println("==学校信息："+webContent);
			if(webContent != ""){
				JSONObject jo = new JSONObject(webContent);
				// A missing "status" or "info" key throws JSONException, which is caught below, so
				// the method returns null instead of propagating.
				int status = jo.getInt("status");
				String info = jo.getString("info");
				if(status == 1){
					ArrayList<SchoolSpinnerBean> list = new ArrayList<SchoolSpinnerBean>();
					JSONObject data = jo.getJSONObject("data");
					// Each key becomes one bean, with the key as its id and the value as its name;
					// for example, {"7":"North"} yields id "7" and name "North". Order follows the
					// JSONObject's key iteration.
					for(Iterator<String> its = data.keys();its.hasNext();){
						String key = its.next();  
						
						SchoolSpinnerBean bean = new SchoolSpinnerBean();
						bean.setSchool_id(key);
						bean.setSchool_name(data.getString(key));
						list.add(bean);
					}
					
					return list;
				}else{
					return null;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a parse error, or when the content check above fails.
		return null;
	}
	
	/**
	 * 解析班级信息
	 * @param webContent
	 */
	public static ArrayList<ClassSpinnerBean> getClassJsonData(String webContent){
		
		try {
			System.out.println("==班级信息："+webContent);
			JSONObject jo = new JSONObject(webContent);
			int status_class = jo.getInt("status");
			String info_class = jo.getString("info");
			if(status_class == 1){
				ArrayList<ClassSpinnerBean> list = new ArrayList<ClassSpinnerBean>();
				JSONArray ja = jo.getJSONArray("data");
				for (int index = 0; index < ja.length(); index++) {
					ClassSpinnerBean bean = new ClassSpinnerBean();
					// Each element must be a JSON object holding class_id and class_name. A
					// missing key throws and discards the whole list as null.
					JSONObject jsonObject = (JSONObject) ja.opt(index);
					String class_id = jsonObject.getString("class_id");
					String class_name = jsonObject.getString("class_name");
					bean.setClass_id(class_id);
					bean.setClass_name(class_name);
					list.add(bean);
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

	/**
	 * 解析科目信息
	 * @param webContent
	 */
	public static ArrayList<SubjectSpinnerBean> getSubjectJsonData(String webContent){
		
		try {
			System.out.println("==科目信息："+webContent);
			JSONObject jo = new JSONObject(webContent);
			int status_sub = jo.getInt("status");
			String info_sub = jo.getString("info");
			if(status_sub == 1){
				ArrayList<SubjectSpinnerBean> list = new ArrayList<SubjectSpinnerBean>();
				JSONArray ja = jo.getJSONArray("data");
				for (int index = 0; index < ja.length(); index++) {
					// Same element rule as the class parser, using the sub_id and sub_name keys.
					JSONObject jsonObject = (JSONObject) ja.opt(index);
					SubjectSpinnerBean bean = new SubjectSpinnerBean();
					String sub_id = jsonObject.getString("sub_id");
					String sub_name = jsonObject.getString("sub_name");
					bean.setSub_id(sub_id);
					bean.setSub_name(sub_name);
					list.add(bean);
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
	
}
