/*
 * Carries one homework record as strings: id, content, subject, time window, attachment path, add
 * time, header image URL and a check value. add_user, users, start_time, end_time and refer have
 * setters but no getters, so they can be filled but not read back through this class. Being
 * Serializable lets a whole record be passed in a Bundle.
 */
package com.alravio.corp.bean;

import java.io.Serializable;

/** 作业 */
public class HomeWorkBean implements Serializable
{

	private String hw_id;
	private String content;
	private String add_user;
	private String users;
	private String subject;
	private String start_time;
	private String end_time;
	private String path;
	private String refer;
	private String add_time;
	private String headerUrl;
	/**
	 * is_check is a String, not a boolean, so callers must compare its text rather than test it as
	 * a flag.
	 */
	private String is_check;

	public String getHw_id()
	{
		return hw_id;
	}

	public void setHw_id(String hw_id)
	{
		this.hw_id = hw_id;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setAdd_user(String add_user)
	{
		this.add_user = add_user;
	}

	public void setUsers(String users)
	{
		this.users = users;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setStart_time(String start_time)
	{
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time)
	{
		this.end_time = end_time;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setRefer(String refer)
	{
		this.refer = refer;
	}

	public String getAdd_time()
	{
		return add_time;
	}

	public void setAdd_time(String add_time)
	{
		this.add_time = add_time;
	}

	public String getHeaderUrl()
	{
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl)
	{
		this.headerUrl = headerUrl;
	}

	public String getIs_check()
	{
		return is_check;
	}

	public void setIs_check(String is_check)
	{
		this.is_check = is_check;
	}

}
