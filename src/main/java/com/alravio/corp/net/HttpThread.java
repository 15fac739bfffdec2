/*
 * Sends one POST on its own thread and reports back through a single Message to the given Handler.
 * Callers set the url plus either key and value arrays (form mode) or params, files and a byte
 * array (multipart mode) before start, since run reads these fields only then. msg.what carries
 * the outcome: 1 with the body under "webContent" on HTTP 200, 404 or 500 as received, 901 for
 * other statuses, 900 for timeout, unknown host or refused connection, 902 for other I/O errors
 * and 903 otherwise. A ChatMsgEntity that was set comes back in the same Bundle whatever the
 * outcome.
 */
package com.alravio.corp.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alravio.corp.bean.ChatMsgEntity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 在子线程中POST请求url(表单或multipart)，把结果用一条Message发回handler
 */
public class HttpThread extends Thread {

    /**
     * This separator must match the boundary announced in the Content-Type header and must not
     * occur inside any part's bytes.
     */
    private static final String BOUNDARY = "----AlravioFormBoundary7MA4YWxk";
    private Handler handler;
    private boolean isMultipart;
    private ChatMsgEntity mEntity;
    private String url;
    private String[] key;
    private String[] value;
    private Map<String, String> params;
    private ArrayList<File> files;
    private byte[] byteArray;
    /**
     * Part name for byteArray; the filename sent is this name plus ".jpg", so subclasses assign it
     * before start.
     */
    protected String byteKey = "file";

    public HttpThread(Handler handler, boolean isMultipart, boolean hasFiles) {
        this.handler = handler;
        this.isMultipart = isMultipart;
    }

    public HttpThread(Handler handler, boolean isMultipart, boolean hasFiles, ChatMsgEntity entity) {
        this(handler, isMultipart, hasFiles);
        this.mEntity = entity;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKey(String[] key) {
        this.key = key;
    }

    public void setValue(String[] value) {
        this.value = value;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public void setmEntity(ChatMsgEntity mEntity) {
        this.mEntity = mEntity;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The content type must be set before getOutputStream, because opening the body stream
            // commits the request headers.
            conn.setRequestProperty("Content-Type", isMultipart
                    ? "multipart/form-data; boundary=" + BOUNDARY
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            if (isMultipart) {
                writeMultipart(new DataOutputStream(os));
            } else {
                StringBuilder sb = new StringBuilder();
                // Only pairs up to the shorter array are sent; for example, key {"a","b"} with
                // value {"1"} gives "a=1". A null value is sent as "a=", and null arrays send an
                // empty body.
                for (int i = 0; key != null && value != null && i < Math.min(key.length, value.length); i++) {
                    sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(key[i], "UTF-8")).append('=')
                            .append(URLEncoder.encode(value[i] == null ? "" : value[i], "UTF-8"));
                }
                os.write(sb.toString().getBytes("UTF-8"));
            }
            os.close();
            int code = conn.getResponseCode();
            if (code == 200) {
                msg.what = 1;
                bundle.putString("webContent", new String(read(conn.getInputStream()), "UTF-8"));
            } else {
                msg.what = code == 404 || code == 500 ? code : 901;
            }
        } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
            // These three connection failures are caught ahead of the broader IOException, so they
            // report 900 rather than 902.
            msg.what = 900;
        } catch (IOException e) {
            msg.what = 902;
        } catch (Exception e) {
            msg.what = 903;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The entity is attached after the try, so it comes back on success and failure alike and
        // the handler can tell which message the result belongs to.
        if (mEntity != null) {
            bundle.putSerializable("chat_msg_entity", mEntity);
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void writeMultipart(DataOutputStream out) throws IOException {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                writePart(out, e.getKey(), null, (e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
            }
        }
        // The first file's part is named file and the rest file1, file2 and so on; for example,
        // three files give file, file1 and file2, each with its own filename.
        for (int i = 0; files != null && i < files.size(); i++) {
            File f = files.get(i);
            writePart(out, i == 0 ? "file" : "file" + i, f.getName(), read(new FileInputStream(f)));
        }
        if (byteArray != null) {
            writePart(out, byteKey, byteKey + ".jpg", byteArray);
        }
        // The closing boundary ends in "--", which marks the end of the multipart body.
        out.writeBytes("--" + BOUNDARY + "--\r\n");
    }

    private void writePart(DataOutputStream out, String name, String fileName, byte[] data) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        // A filename marks a file part, which also gets an octet-stream content type; plain fields
        // send only the name header.
        out.write(("Content-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
                + "\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.writeBytes("\r\n");
    }

    private static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies the stream in 8192-byte chunks until read returns -1, then closes it, so the
        // caller must not reuse the stream.
        for (int n; (n = is.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }
}
