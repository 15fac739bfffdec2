/*
 * Lets the user pick a region in two steps: a first-level list fetched from
 * Constants.LOCATION_LIST_URL with parent id "0", then the sub-regions of the tapped entry,
 * fetched with that entry's region_id as pid. Both levels share locList, which LocationAdapter
 * renders. isCity tells which level is on screen, and tempList keeps the first level so going back
 * redraws it without a new request. Picking a second-level entry returns it to the caller with
 * RESULT_OK, and backing out from the first level returns RESULT_CANCELED.
 */
package com.alravio.corp.ui.school.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private String locId;//指定地区id
    private String locName;//指定地区名称
    private String defaultPid = "0";//默认地区父id
    /**
     * True while the first-level list is shown; it decides whether a tap drills down or finishes,
     * whether a response is also copied into tempList, and what back does.
     */
    private boolean isCity = true;
    private LocationAdapter locAdapter;
    private ArrayList<HashMap<String,String>> locList = new ArrayList<HashMap<String, String>>();//当前显示的地区列表
    /**
     * Copy of the first-level rows, filled only while isCity is true, and used to restore that
     * level on back.
     */
    private ArrayList<HashMap<String,String>> tempList = new ArrayList<HashMap<String, String>>();
    private ProgressDialog pd;
    /**
     * Names of the picked first- and second-level regions, sent back in the result Intent.
     */
    private String mCity = "";
    private String mArea = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_grade_location);
        initView();
        // requestData uses locAdapter and pd, so initView must run before this first load.
        requestData(defaultPid);
    }
    private void initView(){
        pd = new ProgressDialog(LocationActivity.this);
        pd.setMessage("Loading...");
        ImageView backIv = (ImageView)findViewById(R.id.grade_loc_back_iv);//返回
        backIv.setOnClickListener(this);
        TextView view = (TextView)findViewById(R.id.grade_loc_title_tv);
        ListView mListView = (ListView)findViewById(R.id.grade_loc_listview);
        locAdapter = new LocationAdapter();
        mListView.setAdapter(locAdapter);
        mListView.setOnItemClickListener(this);
    }
    private void requestData(String pid){
        // Clears the rows and redraws at once so the old level disappears while the progress
        // dialog shows; the response appends to locList afterwards.
        locList.clear();
        locAdapter.notifyDataSetChanged();
        pd.show();
        String url = Constants.LOCATION_LIST_URL;
        String[] key = {"pid"};
        String [] value = {pid};
        // The reply arrives on httpHandler; pid is sent as the only query key.
        NetUtils.getData(httpHandler, url, key, value);
    }
    /*网络返回*/
    Handler httpHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A null body means the request gave nothing, so only the dialog is closed and the
            // list stays empty.
            String webContent = NetUtils.getWebContent(msg);
            if(webContent!=null){
                getJsonData(webContent);
            }else{
                pd.cancel();
            }
        }
    };
    /**
     * Expects an object with status, info and data, where data is a JSON array string of region_id
     * and region_name pairs; rows are kept only when status is 1. For example, data
     * [{"region_id":"5","region_name":"A"}] adds one map with those two keys. A parse error keeps
     * the rows added before it, and the list is redrawn and the dialog closed in every case.
     */
    private void getJsonData(String webContent){
        try {
            if(webContent!=""){
                JSONObject jo = new JSONObject(webContent);
                int status = jo.getInt("status");
                String info = jo.getString("info");
                if(status == 1){
                    String data = jo.getString("data");
                    JSONArray ja = new JSONArray(data);
                    for(int i = 0;i<ja.length();i++){
                        JSONObject jo2 = (JSONObject)ja.opt(i);
                        String mId = jo2.getString("region_id");
                        String locName = jo2.getString("region_name");
                        HashMap<String,String> map = new HashMap<String, String>();
                        map.put("region_id", mId);
                        map.put("region_name", locName);
                        locList.add(map);
                    }
                    // onItemClick clears isCity before requesting the second level, so only the
                    // first-level response reaches tempList.
                    if(isCity){
                        for(int i =0;i<locList.size();i++){
                            tempList.add(locList.get(i));
                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        locAdapter.notifyDataSetChanged();
        pd.cancel();
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.grade_loc_back_iv){
            // From the second list the back icon goes up one level and restores the cached first
            // level without a network call; from the first level it ends the screen.
            if(!isCity){
                isCity = true;
                locList.clear();
                System.out.println(tempList.size());
                for(int i = 0; i<tempList.size();i++){
                    locList.add(tempList.get(i));
                }
                locAdapter.notifyDataSetChanged();
            }else{
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String,String> map = (HashMap<String, String>)parent.getItemAtPosition(position);
        locId = map.get("region_id");
        locName = map.get("region_name");
        if(isCity){
            mCity = locName;
            // Must be cleared before requestData so the incoming sub-region response is not copied
            // into tempList.
            isCity = false;
            requestData(locId);
        }else{
            mArea = locName;
            Intent data = new Intent();
            // The whole row map of the second-level pick (region_id and region_name) goes as a
            // Serializable extra; the caller reads region_id from it.
            data.putExtra("region",map);
            data.putExtra("region_name_city",mCity);
            data.putExtra("region_name_area",mArea);
            setResult(RESULT_OK,data);
            finish();
        }

    }
    //adapter
    class LocationAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return locList.size();
        }

        @Override
        public Object getItem(int position) {
            return locList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows reuse recycled views, and the ViewHolder kept in the tag saves a findViewById
            // on each bind.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.adapter_grade_location_item,null);
                holder.tv = (TextView)convertView.findViewById(R.id.grade_location_item_tv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            HashMap<String,String> map = (HashMap<String,String>)getItem(position);
            holder.tv.setText(map.get("region_name"));
            return convertView;
        }
    }
    //holder
    class ViewHolder{
        TextView tv;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back behaves like the back icon in onClick.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(!isCity){
                isCity = true;
                locList.clear();
                System.out.println(tempList.size());
                for(int i = 0; i<tempList.size();i++){
                    locList.add(tempList.get(i));
                }
                locAdapter.notifyDataSetChanged();
            }else{
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        return false;
    }

}
