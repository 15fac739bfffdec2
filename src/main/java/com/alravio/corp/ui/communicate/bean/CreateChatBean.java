/*
 * Serializable holder for two lists, ids and names, set and read through plain accessors; nothing
 * here keeps the two lists the same length or in step.
 */
package com.alravio.corp.ui.communicate.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选中的联系人
 */
public class CreateChatBean implements Serializable {
	private ArrayList<String> ids;
	private ArrayList<String> names;

	public ArrayList<String> getIds() {
		return ids;
	}

	public void setIds(ArrayList<String> ids) {
		this.ids = ids;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}
}
