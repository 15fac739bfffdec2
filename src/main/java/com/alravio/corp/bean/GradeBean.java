/*
 * Plain data holder pairing a list of string-keyed row maps with a string array. Its setters store
 * and its getters return the same references, without copying.
 */
package com.alravio.corp.bean;

import java.util.ArrayList;
import java.util.Map;

public class GradeBean
{

	private ArrayList<Map<String, String>> greadList;
	private String[] items;

	public ArrayList<Map<String, String>> getGreadList()
	{
		return greadList;
	}

	public void setGreadList(ArrayList<Map<String, String>> greadList)
	{
		this.greadList = greadList;
	}

	public String[] getItems()
	{
		return items;
	}

	public void setItems(String[] items)
	{
		this.items = items;
	}

}
