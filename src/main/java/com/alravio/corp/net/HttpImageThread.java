/*
 * Configures a multipart HttpThread that uploads params and one image byte array under the part
 * name fileKey.
 */
package com.alravio.corp.net;

import android.os.Handler;

import java.util.Map;

/**
 * 以multipart上传参数和一张图片(字段名fileKey)，结果同HttpThread
 */
public class HttpImageThread extends HttpThread {

    public HttpImageThread(Handler handler, String fileKey, Map<String, String> params, byte[] bytes) {
        super(handler, true, false);
        // setUrl must still be called before start, because the constructor sets no URL.
        byteKey = fileKey;
        setParams(params);
        setByteArray(bytes);
    }
}
