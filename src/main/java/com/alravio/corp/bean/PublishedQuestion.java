/*
 * One question of a published questionnaire: id, title, type, required flag and two option arrays,
 * items and items_number. Only the title and the arrays can be read back.
 */
package com.alravio.corp.bean;

/** 已发布问卷的题目 */
public class PublishedQuestion
{

	private String id;
	private String title;
	private String type;
	private String is_required;
	private String[] items;
	private String[] items_number;

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setIs_required(String is_required)
	{
		this.is_required = is_required;
	}

	public String[] getItems()
	{
		return items;
	}

	public void setItems(String[] items)
	{
		// The array is stored as passed, not copied, so later changes the caller makes to it show
		// through getItems.
		this.items = items;
	}

	public String[] getItems_number()
	{
		return items_number;
	}

	public void setItems_number(String[] items_number)
	{
		this.items_number = items_number;
	}

}
