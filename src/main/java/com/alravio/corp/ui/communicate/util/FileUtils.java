/*
 * Static helpers for chat images and the cache: decode a local image at reduced size, save a
 * bitmap as JPEG, measure a folder tree in megabytes, and empty the cache folder. The size and
 * delete helpers walk folders recursively through listFiles.
 */
package com.alravio.corp.ui.communicate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 聊天图片的读取与保存，缓存目录的大小与清理
 */
public class FileUtils {
	private static final int MAX_SIDE = 1024;

	/**
	 * 读取本地图片，长边缩小到不超过1024像素
	 */
	public static Bitmap downloadImage(Context context, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only width and height; no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// Doubling keeps the sample size a power of two; e.g. a 3000 px long side goes 1, 2, 4 and
		// stops at 4, giving 750 px. An unreadable file reports -1, so the loop does not run.
		while (side / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static void SaveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Always written as JPEG at quality 80, whatever extension the path has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 目录（含子目录）大小，单位M
	 */
	public static double getDirSize(File dir) {
		// Bytes to megabytes; e.g. 5,242,880 bytes gives 5.0.
		return sizeOf(dir) / 1024.0 / 1024.0;
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a missing or unreadable folder, which then counts as zero
		// bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * 清空缓存目录 SD卡/alravio.corp/
	 */
	public static void deleteCacheFile() {
		// false keeps the root folder and removes everything below it.
		delete(new File(Environment.getExternalStorageDirectory(), "alravio.corp"), false);
	}

	private static void delete(File file, boolean self) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child, true);
			}
		}
		if (self) {
			// Children are deleted first because File.delete fails on a non-empty folder.
			file.delete();
		}
	}
}
