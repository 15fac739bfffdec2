/*
 * One questionnaire template with its id, name and question count. The count is stored as a
 * String, so it must be parsed before any arithmetic.
 */
package com.alravio.corp.bean;

/** 问卷模板 */
public class ManagerAllBean
{

	private String id;
	private String all_question_name;
	private String all_question_question_num;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getAll_question_name()
	{
		return all_question_name;
	}

	public void setAll_question_name(String all_question_name)
	{
		this.all_question_name = all_question_name;
	}

	public String getAll_question_question_num()
	{
		return all_question_question_num;
	}

	public void setAll_question_question_num(String all_question_question_num)
	{
		this.all_question_question_num = all_question_question_num;
	}

}
