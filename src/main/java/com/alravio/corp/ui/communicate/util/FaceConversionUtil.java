/*
 * Loads the emoji asset once into a shared ordered map from code to image name, and wraps a code
 * in a SpannableString that shows a drawable instead of the text. The map is static and guarded by
 * its own lock, and getDrawable only finds names after some caller has run getFileText. getInstace
 * lazily creates one shared instance.
 */
package com.alravio.corp.ui.communicate.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情：assets/emoji 每行 "[代码],图片名"，聊天文字中的 [代码] 显示为对应图片
 */
public class FaceConversionUtil {
	private static FaceConversionUtil mFaceConversionUtil;
	/**
	 * LinkedHashMap keeps the asset's line order, which is the order FaceRelativeLayout shows
	 * faces in its grid.
	 */
	private static final Map<String, String> emojiMap = new LinkedHashMap<String, String>();

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情列表（只读一次），返回 代码->图片名
	 */
	public Map<String, String> getFileText(Context context) {
		synchronized (emojiMap) {
			// Loading runs only while the map is empty, so an empty or unreadable asset is read
			// again on the next call.
			if (emojiMap.isEmpty()) {
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
					String line;
					while ((line = br.readLine()) != null) {
						// Lines without exactly one comma are skipped; a repeated code keeps the
						// last image name but stays at the position where it was first seen.
						String[] pair = line.trim().split(",");
						if (pair.length == 2) {
							emojiMap.put(pair[0], pair[1]);
						}
					}
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return emojiMap;
		}
	}

	/**
	 * 表情代码对应的图片名，未知代码返回null
	 */
	public static String getDrawable(String code) {
		synchronized (emojiMap) {
			return emojiMap.get(code);
		}
	}

	/**
	 * 把 text 整体显示为 resId 图片，边长 size 像素
	 */
	public SpannableString addFace(Context context, int resId, String text, int size) {
		SpannableString ss = new SpannableString(text);
		// resId 0 means no drawable was found, so the text is returned plain. Otherwise the span
		// covers the whole text, so a code such as "[code]" shows as one size by size image.
		if (resId != 0) {
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			ss.setSpan(new ImageSpan(drawable), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
