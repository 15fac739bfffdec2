package com.alravio.corp.ui.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 同步POST表单请求(须在子线程调用)，返回UTF-8内容，失败返回"" */
public class ApplyData {

	public static String getData(String url, String[] key, String[] value) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; key != null && value != null && i < Math.min(key.length, value.length); i++) {
				sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(key[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(value[i] == null ? "" : value[i], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != 200) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1; ) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
