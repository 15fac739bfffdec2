// Stands in for xUtils' BitmapUtils: loads http(s) URLs and local files into views off the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * The Context is ignored; the library's BitmapUtils uses it to place a disk cache, which this
     * stub lacks, so bitmaps are kept only in this 8 MiB memory cache and are lost with the
     * process.
     */
    public BitmapUtils(Context context) {
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        PENDING.put(container, uri);
        Bitmap cached = uri == null ? null : CACHE.get(uri);
        if (uri == null || uri.length() == 0 || cached != null) {
            finish(container, uri, cached, callBack, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = load(uri);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(PENDING.get(container))) {
                            if (bmp != null) {
                                CACHE.put(uri, bmp);
                            }
                            finish(container, uri, bmp, callBack, BitmapLoadFrom.URI);
                        }
                    }
                });
            }
        });
    }

    private static <T extends View> void finish(T container, String uri, Bitmap bmp, BitmapLoadCallBack<T> callBack, BitmapLoadFrom from) {
        PENDING.remove(container);
        if (callBack != null) {
            if (bmp != null) {
                callBack.onLoadCompleted(container, uri, bmp, new BitmapDisplayConfig(), from);
            } else {
                // A failed load passes a null drawable and, with no callback, leaves the view as
                // it was, whereas the library can show a configured load-failed image.
                callBack.onLoadFailed(container, uri, null);
            }
        } else if (bmp != null && container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bmp);
        } else if (bmp != null) {
            container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bmp));
        }
    }

    private static Bitmap load(String uri) {
        try {
            InputStream is;
            HttpURLConnection conn = null;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                is = conn.getInputStream();
            } else {
                is = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) {
                bos.write(buf, 0, n);
            }
            is.close();
            if (conn != null) {
                conn.disconnect();
            }
            byte[] data = bos.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inSampleSize = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1280) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            return null;
        }
    }
}
