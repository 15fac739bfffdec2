/*
 * Downloads a URL into a folder under external storage through a blocking HttpURLConnection, so
 * Android requires calling it off the main thread. Returns 1 without connecting when the file
 * already exists, 0 after a full copy, and -1 on a non-200 reply or any exception.
 */
package com.alravio.corp.ui.homework.activity;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 附件下载到SD卡：0 下载完成，-1 下载失败，1 文件已存在
 */
public class HttpDownloadHelper {

	public int downFile(String url, String dir, String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		File file = new File(folder, fileName);
		if (file.exists()) {
			return 1;
		}
		InputStream input = null;
		OutputStream output = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Any non-200 status, redirects included, returns -1 before the folder or file is
			// created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			folder.mkdirs();
			input = conn.getInputStream();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.flush();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes the partial file so a later call doesn't treat it as already downloaded and
			// return 1.
			file.delete();
			return -1;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
