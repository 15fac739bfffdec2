/*
 * Serializable data holder for one dynamic entry, with plain getter and setter pairs and no other
 * logic. Implementing Serializable lets an instance be placed in an Intent or Bundle as a
 * serializable extra. Most values, including counts and flags, are kept as strings, beside two
 * string lists and one int.
 */
package com.alravio.corp.ui.grade.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GradeDynamicBean implements Serializable{
	
	/**
	 * An explicit version id keeps deserialization from failing on a computed id mismatch after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	// 头像URL
	private String headURL;
	// 姓名
	private String name;
	// 时间
	private String time;
	// 来源
	private String refer;
	// 内容
	private String content;
	private String isAt;
	// 是否置顶
	private String top = "1";
	// 图片URL
	private ArrayList<String> picList;
	/**
	 * Kept apart from picList, and nothing here keeps the two lists the same length or in the same
	 * order.
	 */
	private ArrayList<String> ThumbnailList;
	/**
	 * Stored as a string, so a caller must parse it before doing arithmetic with it.
	 */
	private String reviewNum;
	private String mess_id;
	private String add_user_id;
	/**
	 * The only primitive field, so it reads as 0 rather than null when never set.
	 */
	private int testHeader;
	
	
	public int getTestHeader() {
		return testHeader;
	}
	public void setTestHeader(int testHeader) {
		this.testHeader = testHeader;
	}
	public String getMess_id() {
		return mess_id;
	}
	public void setMess_id(String mess_id) {
		this.mess_id = mess_id;
	}



	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAdd_user_id() {
		return add_user_id;
	}
	public void setAdd_user_id(String add_user_id) {
		this.add_user_id = add_user_id;
	}
	public String getTop() {
		return top;
	}
	/**
	 * Overwrites the value "1" that every new instance starts with.
	 */
	public void setTop(String top) {
		this.top = top;
	}
	public String getRefer() {
		return refer;
	}
	public void setRefer(String refer) {
		this.refer = refer;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeadURL() {
		return headURL;
	}
	public void setHeadURL(String headURL) {
		this.headURL = headURL;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getIsAt() {
		return isAt;
	}
	public void setIsAt(String isAt) {
		this.isAt = isAt;
	}
	public ArrayList<String> getPicList() {
		return picList;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getPicList.
	 */
	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}
	public ArrayList<String> getThumbnailList() {
		return ThumbnailList;
	}
	public void setThumbnailList(ArrayList<String> thumbnailList) {
		this.ThumbnailList = thumbnailList;
	}
	public String getReviewNum() {
		return reviewNum;
	}
	public void setReviewNum(String reviewNum) {
		this.reviewNum = reviewNum;
	}
}
