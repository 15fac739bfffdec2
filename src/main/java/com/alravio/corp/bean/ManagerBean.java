/*
 * Mutable holder for one management summary entry: an id, a question count and a title kept as
 * strings, plus an int flag for new activity.
 */
package com.alravio.corp.bean;

public class ManagerBean
{

	private String id;//匹配的id数据
	private String send_num_question;//最新问卷数
	private String send_question_name;//标题
	/**
	 * A primitive int, so it reads 0 when never set, while the three string fields stay null.
	 */
	private int dynamic;//新动态提示

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
	

	public String getSend_question_name()
	{
		return send_question_name;
	}

	public void setSend_question_name(String send_question_name)
	{
		this.send_question_name = send_question_name;
	}

	public String getSend_num_question()
	{
		return send_num_question;
	}

	public void setSend_num_question(String send_num_question)
	{
		this.send_num_question = send_num_question;
	}

	public int getDynamic()
	{
		return dynamic;
	}

	public void setDynamic(int dynamic)
	{
		this.dynamic = dynamic;
	}

}
