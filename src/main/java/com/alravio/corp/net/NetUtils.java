/*
 * Starts background HTTP requests for screens and decodes the Messages they get back. Each getData
 * method builds one HttpThread, or an HttpImageThread for getImageData. It gives the thread the
 * URL plus form arrays, a file list, a byte array or a parameter map, attaches a ChatMsgEntity for
 * the chat variants, and starts it, returning at once. getWebContent and getChatMsgEntity then
 * read such a Message. They return a payload only when what is 1 and return null in every other
 * case.
 */
package com.alravio.corp.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alravio.corp.bean.ChatMsgEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 网络核心工具类
 * 负责有关网络请求操作
 */
public class NetUtils {

    /**
     * Plain form request: key and value go to the thread unchanged. Both flags are false, the same
     * pair getData4Chat uses.
     */
    public static void getData(
            final Handler cHandler,
            final String url,
            final String[] key,
            final String[] value) {
        // Every setter runs before start(), and Java guarantees that writes made before
        // Thread.start are visible to the started thread.
        HttpThread ht = new HttpThread(cHandler, false, false);
        ht.setUrl(url);
        ht.setKey(key);
        ht.setValue(value);
        ht.start();
    }

    /**
     * Unlike the other entry points, the handler, single key, parameter map and bytes all go
     * through the HttpImageThread constructor; only the URL is set afterwards.
     */
    public static void getImageData(final Handler cHandler, String url, String key, Map<String, String> params, byte[] bytes) {
        HttpImageThread ht = new HttpImageThread(cHandler, key, params, bytes);
        ht.setUrl(url);

        ht.start();
    }

    /**
     * 聊天页面的数据请求
     *
     * @param cHandler 所有请求成功的回调函数
     * @param url      请求的URL
     * @param key      参数
     * @param value    参数的值
     * @param entity   即时通信消息对象
     */
    public static void getData4Chat(
            final Handler cHandler,
            final String url,
            final String[] key,
            final String[] value,
            ChatMsgEntity entity) {
        // The chat entity is given both to the constructor and to setmEntity.
        HttpThread ht = new HttpThread(cHandler, false, false, entity);
        ht.setUrl(url);
        ht.setKey(key);
        ht.setValue(value);
        ht.setmEntity(entity);
        ht.start();
    }


    /**
     * 获取聊天界面图片(参数一个文件列表，几个参数)
     *
     * @param cHandler     消息返回对象
     * @param url          请求的URL
     * @param files        文件列表
     * @param key_and_name 非文件参数的key-value集
     */
    public static void getData4ImgFiles(
            final Handler cHandler,
            final String url, ArrayList<File> files,
            final Map<String, String> key_and_name) {
        // Uses the flag pair (true, false), as getData4Img does. The file-upload variants
        // getData4Files and getData4FilesChat use (true, true).
        HttpThread ht = new HttpThread(cHandler, true, false);
        ht.setUrl(url);
        ht.setFiles(files);
        ht.setParams(key_and_name);
        ht.start();
    }

    /**
     * 获取聊天界面图片(二进制图，几个参数)
     *
     * @param cHandler  返回消息对象
     * @param url       请求的URL
     * @param image     二进制数组
     * @param param_key 几个非图片参数的名字
     */
    public static void getData4Img(
            final Handler cHandler,
            final String url,
            final byte[] image,
            final Map<String, String> param_key) {
        HttpThread ht = new HttpThread(cHandler, true, false);
        ht.setUrl(url);
        ht.setByteArray(image);
        ht.setParams(param_key);
        ht.start();
    }

    /**
     * 有文件上传的网络请求
     *
     * @param cHandler 所有请求成功的回调函数
     * @param url      请求的URL
     * @param files    文件列表
     * @param key      参数
     */
    public static void getData4Files(
            final Handler cHandler,
            final String url, ArrayList<File> files,
            final Map<String, String> key) {
        // Both flags true; getData4FilesChat uses the same pair and adds a chat entity.
        HttpThread ht = new HttpThread(cHandler, true, true);
        ht.setUrl(url);
        ht.setFiles(files);
        ht.setParams(key);
        ht.start();
    }

    /**
     * 通信消息体本身有文件上传的请求
     *
     * @param cHandler 所有请求成功的回调函数
     * @param url      请求的URL
     * @param files    文件列表
     * @param key      参数
     */
    public static void getData4FilesChat(
            final Handler cHandler,
            final String url, ArrayList<File> files,
            final Map<String, String> key, ChatMsgEntity entity) {
        HttpThread ht = new HttpThread(cHandler, true, true, entity);
        ht.setUrl(url);
        ht.setFiles(files);
        ht.setParams(key);
        ht.setmEntity(entity);
        ht.start();
    }

    /**
     * 从message中获得内容
     */
    public static String getWebContent(Message msg) {
        // Only what == 1 carries content, read from the "webContent" extra and cast to String. For
        // example, what 404 prints 404 and returns null, and what 2 returns null without printing.
        if (msg.what == 1) {
            Bundle bundle = msg.getData();
            return bundle != null ? (String) bundle.get("webContent")
                    : null;
        } else if (msg.what == 404) {
            System.out.println(404);
        } else if (msg.what == 500) {
            System.out.println(500);
        } else if (msg.what == 900) {
            System.out.println(900);
        } else if (msg.what == 901) {
            System.out.println(901);
        } else if (msg.what == 902) {
            System.out.println(902);
        } else if (msg.what == 903) {
            System.out.println(903);
        }
        // Reached for every what other than 1, including the printed codes, so callers must treat
        // null as "no content".
        return null;
    }

    /**
     * @return 封装了msg的对象
     */
    public static ChatMsgEntity getChatMsgEntity(Message msg) {
        // Follows the same what codes as getWebContent, but the payload is the Serializable stored
        // under "chat_msg_entity".
        if (msg.what == 1) {
            Bundle bundle = msg.getData();
            return bundle != null ? (ChatMsgEntity) bundle.getSerializable("chat_msg_entity")
                    : null;
        } else if (msg.what == 404) {
            System.out.println(404);
        } else if (msg.what == 500) {
            System.out.println(500);
        } else if (msg.what == 900) {
            System.out.println(900);
        } else if (msg.what == 901) {
            System.out.println(901);
        } else if (msg.what == 902) {
            System.out.println(902);
        } else if (msg.what == 903) {
            System.out.println(903);
        }
        return null;
    }
}
