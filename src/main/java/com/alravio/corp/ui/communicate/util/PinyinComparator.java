/*
 * Orders contacts by sort letter with "#" after every letter, and by the pinyin of the user name
 * within one letter; names are converted to pinyin on every comparison.
 */
package com.alravio.corp.ui.communicate.util;

import com.alravio.corp.bean.ContactorBean;

import java.util.Comparator;

/**
 * 按首字母排序，"#"排在最后，同一字母内按拼音排序
 */
public class PinyinComparator implements Comparator<ContactorBean> {

	public int compare(ContactorBean o1, ContactorBean o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		// e.g. "#" against "B" returns 1, so "#" sorts after B.
		if (!l1.equals(l2)) {
			if (l1.equals("#")) {
				return 1;
			}
			if (l2.equals("#")) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getUser_name()).compareTo(parser.getSelling(o2.getUser_name()));
	}
}
