/*
 * Plain holder for one comment: its ids, text, sender and reply-target details and send time, all
 * kept as Strings that start null. Values are set and read through plain accessors with no checks
 * or conversion, so send_time stays a String here and nothing is parsed.
 */
package com.alravio.corp.ui.grade.bean;

/** 评论实体 */
public class ReviewBean {

	private String review_id;
	private String mess_id;
	private String parent_id;
	private String content;
	private String send_user_id;
	private String send_user_name;
	private String send_user_head;
	private String reply_user_id;
	private String reply_user_name;
	private String reply_user_head;
	private String send_time;

	public String getReview_id() {
		return review_id;
	}

	public void setReview_id(String review_id) {
		this.review_id = review_id;
	}

	public String getMess_id() {
		return mess_id;
	}

	public void setMess_id(String mess_id) {
		this.mess_id = mess_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSend_user_id(String send_user_id) {
		this.send_user_id = send_user_id;
	}

	public String getSend_user_name() {
		return send_user_name;
	}

	public void setSend_user_name(String send_user_name) {
		this.send_user_name = send_user_name;
	}

	public void setSend_user_head(String send_user_head) {
		this.send_user_head = send_user_head;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public void setReply_user_head(String reply_user_head) {
		this.reply_user_head = reply_user_head;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
}
