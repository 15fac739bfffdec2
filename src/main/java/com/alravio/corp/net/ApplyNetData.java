/*
 * Sends blocking HTTP POST requests with Apache HttpClient and returns the response body as a
 * string. getAdData posts with no body and 30-second timeouts. getJsonData form-encodes paired key
 * and value arrays as UTF-8 and allows 200 seconds. Both return an empty string when the status is
 * not 200. When a caught exception is thrown, getAdData still returns the empty string, but
 * getJsonData returns "0", so its callers can tell a failed request from a non-OK reply. Each call
 * builds its own client and shares nothing but the log tag, and execute blocks, so callers should
 * run these off the main thread.
 */
package com.alravio.corp.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ApplyNetData {

    private static final String TAG = "ApplyNetData";
    //刷新广告信息
    public static String getAdData(String url) {

        // Stays empty when the status is not 200 or a caught exception occurs, so the caller gets
        // "" in both cases.
        String jsonString = "";
        // A fresh client per call; both parameters below are in milliseconds, so 30000 gives 30
        // seconds for the connection and 30 seconds for reads.
        HttpClient client = new DefaultHttpClient();
        // 读取超时
        client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
                30000);
        // 连接超时
        client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
                30000);

        // 实例化请求头信息，并设置url
        HttpPost post = new HttpPost(url);
        try {
            // 发送请求获取相应
            HttpResponse response = client.execute(post);
            // 解析服务器返回的信息
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取响应实体
                HttpEntity entity = response.getEntity();
                // Reads the whole entity into memory, decoding it with the charset the entity
                // declares.
                jsonString = EntityUtils.toString(entity);
                Log.i(TAG, "jsonString");
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException and UnsupportedEncodingException are subclasses of
            // IOException, so they must be caught before it or these branches could never be
            // reached.
            Log.e(TAG, "请求网络协议异常");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "编码异常");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "网络IO异常");
            e.printStackTrace();
        }
        Log.i(TAG, jsonString);
        return jsonString;
    }


    //http请求
    public static String getJsonData(String url, String key[], String value[]) {
        // The default for a non-200 reply; the catch blocks below overwrite it with "0".
        String jsonString = "";
        // 200000 ms gives 200 seconds each for connecting and reading, far longer than getAdData
        // allows.
        HttpClient client = new DefaultHttpClient();
        // 读取超时
        client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
                200000);
        // 连接超时
        client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
                200000);
        // Pairs key[i] with value[i], so value needs at least as many entries as key; extra values
        // are ignored. If either array is null, an empty form is sent. This loop runs before the
        // try, so an index error here is not caught below.
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        if (key != null && value != null) {
            for (int i = 0; i < key.length; i++) {
                BasicNameValuePair dataItem = new BasicNameValuePair(key[i], value[i]);
                data.add(dataItem);
            }
        }
        // 实例化请求头信息，并设置url
        HttpPost post = new HttpPost(url);
        try {
            // 设置参数
            HttpEntity entity = new UrlEncodedFormEntity(data, "UTF-8");
            post.setEntity(entity);
            // 发送请求获取相应
            HttpResponse response = client.execute(post);


            // 解析服务器返回的信息
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取响应实体
                HttpEntity dataEntity = response.getEntity();
                // Copies the body in 2048-byte chunks until read returns -1, then turns the
                // buffered bytes into one string.
                InputStream dataIs = dataEntity.getContent();
                //使用流连接转换返回的数据
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

                byte buff[] = new byte[2048];
                int len = 0;
                while ((len = dataIs.read(buff)) != -1) {
                    dataStream.write(buff, 0, len);
                }

                dataStream.flush();
                byte[] jsonByte = dataStream.toByteArray();
                // The bytes are decoded with the platform default charset, not the one the
                // response declares.
                jsonString = new String(jsonByte);

                if (dataIs != null) {
                    dataIs.close();
                }
                if (dataStream != null) {
                    dataStream.close();
                }

            }
        } catch (ClientProtocolException e) {
            // "0" marks a thrown failure and differs from the "" returned for a non-200 status.
            jsonString = "0";
            Log.e(TAG, "请求网络协议异常");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            jsonString = "0";
            Log.e(TAG, "编码异常");
            e.printStackTrace();
        } catch (IOException e) {
            jsonString = "0";
            Log.e(TAG, "网络IO异常");
            e.printStackTrace();
        } catch (Exception e) {
            jsonString = "0";
            Log.e(TAG, "异常");
            e.printStackTrace();
        }
        Log.i(TAG, jsonString);
        return jsonString;
    }
}
