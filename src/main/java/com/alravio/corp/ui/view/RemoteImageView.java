/*
 * Loads images from URLs into an ImageView, using one process-wide LRU cache of decoded bitmaps
 * that every instance shares. Each URL setter first records the requested URL in mUrl, then calls
 * isCached, which shows a cached bitmap directly. On a miss it starts one of three AsyncTask
 * subclasses. Each task downloads and decodes in the background and stores the plain bitmap in the
 * cache; then, on the UI thread, it reads the bitmap back and shows it, rounded or resized, only
 * if mUrl still names that URL. The other setters decode drawable resources or local files
 * synchronously.
 */
package com.alravio.corp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.alravio.corp.R;
import com.alravio.corp.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteImageView extends ImageView {
    private final String tag = "RemoteImageView ";
    private static final int MAX_FAIL_TIME = 5;
    private int mRoundCornerFails = 0;

    private int mResizeRoundCornerFails = 0;
    private String mUrl;


    private boolean isBg = false;
    /**
     * Used to decode drawable resources; the download tasks receive it in their constructors but
     * do not store it.
     */
    private Context mContext;
    // Cache size is measured in KB (see sizeOf)
    private static LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(10 * 4000){
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts 4 bytes per pixel and converts to KB with integer division: a 512x512 bitmap
            // counts 512*512*4/1024 = 1024, so the 40000 limit holds about 39 of them, while a
            // 10x10 bitmap counts 0.
            return value.getHeight()*value.getWidth()*4/1024;
        }

        // An evicted bitmap is not recycled: a view may still show it, and it is freed once no
        // view holds it.
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            cacheLock.lock();
            if(evicted){
                remove(key);
            }
            cacheLock.unlock();
        }
    };

    /**
     * Shared by all instances, like imageCache; it is assigned after imageCache, but entryRemoved
     * only runs on later puts, so it is set by then.
     */
    private static final Lock cacheLock = new ReentrantLock();

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Returns null for an empty, null or literal "null" path without touching the cache; the
     * "".equals test can come first because it is simply false for null.
     */
    private Bitmap getImage(String filePath) {
        Bitmap ret = null;
        if (!"".equals(filePath) && null != filePath && !"null".equals(filePath)){
            cacheLock.lock();
            ret = imageCache.get(filePath);
            cacheLock.unlock();
        }
        return ret;
    }

    public void setDefaultImage(int drawableId){
        setImageResource(drawableId);
    }

    /**
     * Decodes on the calling thread and passes the result to ImageUtils.toRoundCorner with 10; it
     * bypasses the cache and leaves mUrl as it is, so a pending download for mUrl can still
     * replace this image.
     */
    public void setDefaultRoundCornerImage(int drawableId){
        setImageBitmap(ImageUtils.toRoundCorner(BitmapFactory.decodeResource(mContext.getResources(), drawableId), 10));
    }

    public void setDefaultRoundCornerImage(String filePath){
        if(!"".equals(filePath)){
            setImageBitmap(ImageUtils.toRoundCorner(BitmapFactory.decodeFile(filePath), 10));
        }
    }

    /**
     * Only resizes to 150; no rounding step is applied here.
     */
    public void setDefaultResizeRoundCornerImage(int drawableId){
        setImageBitmap(ImageUtils.resizeImage(BitmapFactory.decodeResource(mContext.getResources(), drawableId), 150));
    }

    /**
     * Decodes the local file on the calling thread; an empty path leaves the current image
     * unchanged.
     */
    public void setLocalResizeRoundCornerImage(String filePath){
        if(!"".equals(filePath)){
            setImageBitmap(ImageUtils.resizeImage(BitmapFactory.decodeFile(filePath), 150));
        }
    }

    /**
     * Same as the one-argument form, with a caller-chosen size instead of 150.
     */
    public void setLocalResizeRoundCornerImage(String filePath, int size) {
        if (!"".equals(filePath)) {
            setImageBitmap(ImageUtils.resizeImage(BitmapFactory.decodeFile(filePath), size));
        }
    }

    /**
     * mUrl must be set before isCached, which only displays when the URL equals mUrl; a finished
     * download checks the same field to detect that the view has since been given another URL.
     * Size 0 means unscaled.
     */
    public void setImageUrl(String imageUrl) {
        mUrl = imageUrl;
        boolean isCached = isCached(imageUrl, false, false, 0);
        if (!isCached) {
            startDownload(imageUrl);
        }
    }

    public void setImageUrl(String imageUrl, int size) {
        mUrl = imageUrl;
        boolean isCached = isCached(imageUrl, false, false, size);
        if (!isCached) {
            startDownload(imageUrl, size);
        }
    }

    /**
     * On a miss, the download task shows R.drawable.no_pic if no bitmap for this URL is cached
     * when it finishes.
     */
    public void setImageUrlWithError(String imageUrl, int size) {
        mUrl = imageUrl;
        boolean isCached = isCached(imageUrl, false, false, size);
        if (!isCached) {
            startDownloadWithError(imageUrl, size, true);
        }
    }

    /**
     * Rounds with 10 both on a cache hit and after the download.
     */
    public void setRoundCornerImageUrl(String imageUrl){
        mUrl = imageUrl;
        boolean isCached = isCached(imageUrl, true, false, 0);
        if(!isCached){
            startRoundCornerDownload(imageUrl);
        }
    }

    /**
     * An empty URL returns early, leaving mUrl and the displayed image unchanged; otherwise the
     * size is fixed at 150.
     */
    public void setResizeRoundCornerImageUrl(String imageUrl){
        if(!"".equals(imageUrl)){
            mUrl = imageUrl;
            boolean isCached = isCached(imageUrl, true, true, 150);
            if(!isCached){
                startRoundCornerResizeDownload(imageUrl, 150);
            }
        }
    }

    public void setResizeRoundCornerImageUrl(String imageUrl, int size) {
        mUrl = imageUrl;
        boolean isCached = isCached(imageUrl, true, true, size);
        if (!isCached) {
            startRoundCornerResizeDownload(imageUrl, size);
        }
    }

    /**
     * Shows the cached bitmap and returns true only when it is cached under imageUrl and imageUrl
     * is still mUrl. The cache keeps the plain bitmap, so rounding (10) and resizing (to size, as
     * the download would; 0 keeps it unscaled) are applied again on every display.
     */
    public boolean isCached(String imageUrl, boolean isRoundCorner, boolean isResize, int size) {
        boolean ret = false;
        if(!"".equals(imageUrl) && null != imageUrl && !"null".equals(imageUrl)){
            if(!isRoundCorner){
                if (null != getImage(imageUrl)) {
                    if (imageUrl.equals(mUrl)) {
                        // Example: size 0 shows the cached instance itself, while size 150 shows
                        // ImageUtils.resizeImage(bitmap, 150).
                        setImageBitmap(0 == size ? imageCache.get(imageUrl)
                                : ImageUtils.resizeImage(imageCache.get(imageUrl), size));
                        ret = true;
                    }
                }
            }else{
                if(!isResize){
                    if (null != getImage(imageUrl)) {
                        if (imageUrl.equals(mUrl)) {
                            setImageBitmap(ImageUtils.toRoundCorner(imageCache.get(imageUrl), 10));
                            ret = true;
                        }
                    }
                }else{
                    if (null != getImage(imageUrl)) {
                        if (imageUrl.equals(mUrl)) {
                            // Despite isRoundCorner, this branch only resizes, matching what
                            // RoundCornerResizeDownloadTask shows after a download.
                            setImageBitmap(ImageUtils.resizeImage(imageCache.get(imageUrl), size));
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }


    /**
     * AsyncTask.execute throws RejectedExecutionException when its executor cannot take the task;
     * it is swallowed here, so the view keeps its old image while mUrl already names the new URL,
     * until a setter is called again.
     */
    private void startDownload(String imageUrl){
        try{
            new DownloadTask(mContext).execute(imageUrl);
        }catch (RejectedExecutionException re) {
        }
    }

    /**
     * Same as startDownload(String), except that the rejection is printed.
     */
    private void startDownload(String imageUrl, int size){
        try{
            new DownloadTask(mContext, size).execute(imageUrl);
        }catch (RejectedExecutionException re) {
            System.out.println(" 报异常了");
            re.printStackTrace();
        }
    }

    private void startDownloadWithError(String imageUrl, int size, boolean isWithError){
        try{
            new DownloadTask(mContext, size, isWithError).execute(imageUrl);
        }catch (RejectedExecutionException re) {
            System.out.println(" 报异常了");
            re.printStackTrace();
        }
    }

    private void startRoundCornerDownload(String imageUrl){
        try{
            new RoundCornerDownloadTask(mContext).execute(imageUrl);
        }catch (RejectedExecutionException re) {
        }
    }

    private void startRoundCornerResizeDownload(String imageUrl, int size){
        try{
            new RoundCornerResizeDownloadTask(mContext, size).execute(imageUrl);
        }catch (RejectedExecutionException re) {
        }
    }

    /**
     * These go back through the public setters, so a bitmap cached in the meantime is shown
     * without another download.
     */
    private void reDownload(String imageUrl){
        setImageUrl(imageUrl);
    }

    /**
     * Calls the size-less setter, so on success the bitmap is shown at its decoded size.
     */
    private void reDownload(String imageUrl, int size){
        setImageUrl(imageUrl);
    }

    private void reRoundCornerDownload(String imageUrl){
        setRoundCornerImageUrl(imageUrl);
    }

    private void reRoundCornerResizeDownload(String imageUrl){
        setResizeRoundCornerImageUrl(imageUrl);
    }

    public boolean isBg() {
        return isBg;
    }

    public void setBg(boolean isBg) {
        this.isBg = isBg;
    }

    /**
     * Downloads one URL and shows it plain or resized; the Context argument is accepted but not
     * kept.
     */
    class DownloadTask extends AsyncTask<String, Void, String> {

        private String imageUrl;
        private boolean isWithError = false;
        /**
         * Stays 0 with the one-argument constructor, which shows the bitmap unscaled.
         */
        private int size;


        public DownloadTask(Context context){
        }

        public DownloadTask(Context context, int size) {
            this.size = size;
        }

        public DownloadTask(Context context, int size, boolean isWithError) {
            this.size = size;
            this.isWithError = isWithError;
        }

        @Override
        protected String doInBackground(String... params) {
            // Also kept in the field; the return value is what onPostExecute receives.
            imageUrl = params[0];
            InputStream is = null;
            try {
                Log.i(tag, "imageUrl : " + imageUrl);
                URL url = new URL(imageUrl);
                is = url.openStream();
                // decodeStream yields null for data it cannot decode; then nothing is cached, and
                // onPostExecute sees a miss.
                Bitmap bmp = BitmapFactory.decodeStream(is);
                if (bmp != null) {
                    // Caches the plain bitmap under the URL string for all views; two views that
                    // miss on the same URL each download it, and the later put replaces the entry.
                    imageCache.put(imageUrl, bmp);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Returned even when loading failed, so onPostExecute can choose between the image and
            // the fallback.
            return imageUrl;
        }

        @Override
        protected void onPostExecute(String imageUrl) {
            // Runs on the UI thread. It reads the cache again instead of keeping the decoded
            // bitmap, so an entry evicted in the meantime counts as a miss; the mUrl check drops
            // results for a URL the view no longer wants.
            if (null != getImage(imageUrl) && imageUrl.equals(mUrl)) {
                Bitmap bmp = imageCache.get(imageUrl);
                if (0 == size) {
                    setImageBitmap(bmp);
                } else {
                    setImageBitmap(ImageUtils.resizeImage(bmp, size));
                }
            } else if (isWithError) {
                setImageResource(R.drawable.no_pic);
            }
            super.onPostExecute(imageUrl);
        }
    }

    /**
     * Same download and caching as DownloadTask; the result is rounded with 10, and there is no
     * fallback image.
     */
    class RoundCornerDownloadTask extends AsyncTask<String, Void, String> {

        private String imageUrl;


        public RoundCornerDownloadTask(Context context){
        }

        @Override
        protected String doInBackground(String... params) {
            imageUrl = params[0];
            InputStream is = null;
            try {
                Log.i(tag, "imageUrl : " + imageUrl);
                URL url = new URL(imageUrl);
                is = url.openStream();
                Bitmap bmp = BitmapFactory.decodeStream(is);
                if (bmp != null) {
                    imageCache.put(imageUrl, bmp);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(null != is){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return imageUrl;
        }

        @Override
        protected void onPostExecute(String imageUrl) {
            if (null != getImage(imageUrl)) {
                if (imageUrl.equals(mUrl)) {
                    Bitmap bmp = imageCache.get(imageUrl);
                    setImageBitmap(ImageUtils.toRoundCorner(bmp, 10));
                }
            }
            super.onPostExecute(imageUrl);
        }
    }

    /**
     * Same download and caching as DownloadTask; onPostExecute only resizes to size. With the
     * one-argument constructor, size stays 0 and is passed to resizeImage unchanged.
     */
    class RoundCornerResizeDownloadTask extends AsyncTask<String, Void, String> {

        private String imageUrl;
        private int size;

        public RoundCornerResizeDownloadTask(Context context){
        }

        public RoundCornerResizeDownloadTask(Context context, int size) {
            this.size = size;
        }

        @Override
        protected String doInBackground(String... params) {
            imageUrl = params[0];
            InputStream is = null;
            try {
                Log.i(tag, "imageUrl : " + imageUrl);
                URL url = new URL(imageUrl);
                is = url.openStream();
                Bitmap bmp = BitmapFactory.decodeStream(is);
                if (bmp != null) {
                    imageCache.put(imageUrl, bmp);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(null != is){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return imageUrl;
        }

        @Override
        protected void onPostExecute(String imageUrl) {
            // As in the other tasks, a cache miss or a changed mUrl leaves the current image in
            // place.
            if (null != getImage(imageUrl)) {
                if (imageUrl.equals(mUrl)) {
                    Bitmap bmp = imageCache.get(imageUrl);
                    setImageBitmap(ImageUtils.resizeImage(bmp, size));
                }
            }
            super.onPostExecute(imageUrl);
        }
    }

}
