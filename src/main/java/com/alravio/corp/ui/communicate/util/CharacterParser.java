/*
 * Singleton that turns a string into lowercase, toneless pinyin with pinyin4j, one char at a time,
 * keeping chars with no reading unchanged. The shared output format is configured once in the
 * private constructor and reused by every call.
 */
package com.alravio.corp.ui.communicate.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成小写拼音，其他字符原样保留
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * Only the first reading of a polyphonic character is used, and readings are joined with no
	 * separator; e.g. "张a" gives "zhanga". A null argument throws NullPointerException.
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
