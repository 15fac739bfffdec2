/*
 * Shows a swipeable gallery of a class's photos with a row of clickable dots, one per photo.
 * onCreate reads class_id and add_time from the launching intent and starts a worker thread that
 * fetches the photo list. The result string is posted to a Handler, which parses it into URLs,
 * only then sets the layout, finds the views and builds one pager page and one dot per URL. The
 * pager and the dots share the current index: swiping moves the dot through onPageSelected, and
 * clicking a dot moves both the page and the dot.
 */
package com.alravio.corp.ui.grade.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.ui.utils.ApplyData;
import com.alravio.corp.ui.view.RemoteImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassGradeGalleryActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final int LOAD_URLS = 1;
    private ArrayList<View> views;
    private LinearLayout dotLl;
    private ArrayList<String> urls;
    private ImageView[] dots;
    private int current;
    private GuideAdapter adapter;
    private ViewPager viewPager;
    private String class_id, add_time;
    private ProgressDialog pd;
    /**
     * Sent as the p query parameter, so every request URL ends in ?p=6; nothing here changes it.
     */
    private int page = 6;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views, which the worker thread must not do.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == LOAD_URLS) {
                String result = (String) msg.obj;
                urls = parseImageURL(result);
                // The layout is set only once the response arrives, so initView has to follow it.
                // An empty or failed result still gets the layout, just with no pages or dots.
                setContentView(R.layout.activity_grade_galery);
                initView();
                if (urls != null && urls.size() > 0) {
                    createView(urls);
                }
            }
        }
    };

    /**
     * Returns the data array as strings, e.g. {"status":1,"info":"x","data":["a.jpg","b.jpg"]}
     * gives [a.jpg, b.jpg]. A null result, any other status or malformed JSON all give an empty
     * list, the last two after showing a toast.
     */
    private ArrayList<String> parseImageURL(String result) {
        ArrayList<String> list = new ArrayList<String>();
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                // info is read before status is checked, so it must be present even on success;
                // without it getString throws and the JSON error branch is taken.
                String info = jsonObject.getString("info");
                if (status == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String imageURL = jsonArray.getString(i);
                        list.add(imageURL);
                    }
                    return list;
                } else {
                    Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        class_id = intent.getStringExtra("class_id");
        add_time = intent.getStringExtra("add_time");

        MyThead thread = new MyThead();
        thread.start();


    }

    /**
     * Runs the ApplyData request off the main thread and posts its raw result, which may be null,
     * back through handler.
     */
    private class MyThead extends Thread {
        public MyThead() {
            super();
        }

        @Override
        public void run() {
            super.run();
            String url = Constants.CLASS_BIG_PHOTO_URL + "?p=" + page;
            String[] names = {"class_id", "add_time"};
            String[] values = {class_id, add_time};
            String result = ApplyData.getData(url, names, values);
            Message msg = Message.obtain(handler);
            msg.what = LOAD_URLS;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    //初始化控件
    private void initView() {
        ImageView backIv = (ImageView) findViewById(R.id.grade_gallery_title_back_iv);
        backIv.setOnClickListener(this);
        dotLl = (LinearLayout) findViewById(R.id.grade_gallery_ll);
        viewPager = (ViewPager) findViewById(R.id.grade_gallery_view_pager);

    }

    /**
     * Pages are the views built in createView; each page's key object is the view itself, which is
     * why isViewFromObject compares by identity.
     */
    class GuideAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views == null ? null : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //设置当前显示的picture
    private void setViews(int position) {
        // Checked against dots.length because createView sizes dots and views from the same URL
        // list.
        if (position >= 0 && position < dots.length) {
            viewPager.setCurrentItem(position);
        }
    }

    //设置当前显示的图片点
    private void setDots(int position) {
        // Moves the single enabled dot: with current 0 and position 2, dot 2 is enabled, dot 0
        // disabled and current becomes 2. An out-of-range index or the already current one returns
        // with nothing changed.
        if (position < 0 || position > dots.length - 1 || current == position) {
            return;
        }
        dots[position].setEnabled(true);
        dots[current].setEnabled(false);
        current = position;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        setDots(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.grade_gallery_title_back_iv) {
            finish();
        } else {
            // Any other click comes from a dot, whose tag holds its index as set in createView. If
            // the page change has already called setDots, the second call returns at its current
            // == position check.
            int position = (Integer) v.getTag();
            setViews(position);
            setDots(position);
        }

    }

    private void createView(ArrayList<String> urls) {
        if (urls == null || urls.size() == 0) {
            return;
        }
        int paperSize = urls.size();

        views = new ArrayList<View>();
        dots = new ImageView[paperSize];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < paperSize; i++) {
            RemoteImageView riv = new RemoteImageView(this, null);
            riv.setBg(true);
            riv.setImageUrl(urls.get(i));
            views.add(riv);


            ImageView dotIv = new ImageView(this);
            dotIv.setLayoutParams(params);
            dotIv.setScaleType(ImageView.ScaleType.CENTER);
            dotIv.setPadding(10, 2, 10, 2);
            dotIv.setImageResource(R.drawable.guide_dot);
            dotIv.setClickable(true);
            dots[i] = dotIv;
            // Every dot starts disabled; after the loop only dot 0 is enabled, matching current =
            // 0 and the pager's first page.
            dotIv.setEnabled(false);
            dotIv.setOnClickListener(this);
            dotIv.setTag(i);
            dotLl.addView(dotIv);

        }
        current = 0;
        dots[current].setEnabled(true);
        adapter = new GuideAdapter();
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }
}
