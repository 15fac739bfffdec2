/*
 * Holds one chat message as a plain record: the sender, message and recipient ids, display strings
 * such as name, date and time, the text, the image and voice file paths, and the read, type and
 * send-result flags. It is Serializable, so HttpThread can put an instance into its result Bundle
 * under "chat_msg_entity". The handler that receives a send result therefore also gets back the
 * message the result belongs to.
 */
package com.alravio.corp.bean;

import java.io.Serializable;

/** 一条聊天消息；msgType为true表示收到的消息，type 1文字 2图片 3语音，filed 1发送成功 0失败 */
public class ChatMsgEntity implements Serializable {

	private String userId;
	private String msgId;
	private String toId;
	private String headPath;
	private String name;
	private String date;
	private String text;
	private String imgPath;
	private String voicePath;
	/**
	 * voiceLength is held as a String, not a number, so any duration arithmetic must parse it
	 * first.
	 */
	private String voiceLength;
	private String time;
	private String refer;
	private boolean msgType;
	private boolean read;
	private int type;
	/**
	 * Set filed only once the send outcome is known; a new instance starts at 0, the same value
	 * the class comment gives for a failed send.
	 */
	private int filed;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRefer() {
		return refer;
	}

	public void setRefer(String refer) {
		this.refer = refer;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFiled() {
		return filed;
	}

	public void setFiled(int filed) {
		this.filed = filed;
	}

}
