/*
 * Lets the user choose a school, either from a list searched by region and name or, after
 * switching to map mode, from nearby schools shown as markers. The screen opens in list mode, and
 * the map is set up only on the first switch to it, which makes this class the map's location
 * source for AMap location updates. The first position reported to the map triggers one request
 * for schools near it, and each result becomes a marker. The list is filled from a second request
 * built from the region picked in LocationActivity and the search text; tapping a row stores the
 * school in static fields of Constants and closes the screen.
 */
package com.alravio.corp.ui.school.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.alravio.corp.R;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSourceActivity extends Activity implements LocationSource,
        AMapLocationListener, View.OnClickListener, AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.OnMarkerDragListener,AMap.OnMapLoadedListener,AMap.InfoWindowAdapter,AdapterView.OnItemClickListener{
    private AMap aMap;
    private MapView mapView;
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    private RelativeLayout mapLayout;
    private LinearLayout schoolListLayout;
    private TextView cityTv;
    private TextView areaTv;
    private EditText searchEt;
    private ImageView searchIv;
    /**
     * Request code for LocationActivity; onActivityResult only acts on results carrying this code.
     */
    private int locRequestCode = 1;
    /**
     * Row map of the region returned by LocationActivity; while it is null, searches send an empty
     * region_id.
     */
    private HashMap<String,String> localData;
    private ProgressDialog pd;
    /**
     * Lets the nearby-schools request go out for the first map position only, not for every later
     * update.
     */
    private boolean isFirst = true;
    /**
     * Together with the null check on aMap, this makes setUpMap run at most once per activity.
     */
    private boolean isInit = true;//是否要初始化地图
    private SearchAdapter searchAdapter;
    private ArrayList<HashMap<String,String>> searchList = new ArrayList<HashMap<String, String>>();
    /**
     * Schools near the first position; rows are appended, and the whole list is passed to
     * addMarkersToMap.
     */
    private ArrayList<HashMap<String,String>> locArrayList = new ArrayList<HashMap<String, String>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_map);
        mapView = (MapView) findViewById(R.id.g_bmapsView);
        // MapView needs the activity's lifecycle calls forwarded to it, starting here with the
        // saved state; onResume, onPause, onSaveInstanceState and onDestroy forward the rest.
        mapView.onCreate(savedInstanceState);
        initView();
    }
    private void initView(){
        pd = new ProgressDialog(LocationSourceActivity.this);
        pd.setMessage("Loading...");
        ImageView backIv = (ImageView)findViewById(R.id.g_map_back_iv);//返回
        backIv.setOnClickListener(this);
        mapLayout = (RelativeLayout)findViewById(R.id.g_map_rl);
        ImageView turn2listIv = (ImageView)findViewById(R.id.g_map_to_list_iv);
        turn2listIv.setOnClickListener(this);
        schoolListLayout = (LinearLayout)findViewById(R.id.g_map_list_ll);
        ImageView turn2mapIv = (ImageView)findViewById(R.id.g_map_turn2map_iv);
        turn2mapIv.setOnClickListener(this);

        searchEt = (EditText)findViewById(R.id.g_map_search_et);//搜索输入框
        searchIv = (ImageView)findViewById(R.id.g_map_search_iv);
        searchIv.setOnClickListener(this);
        ListView searchListView = (ListView)findViewById(R.id.g_map_school_list);//搜索列表
        LinearLayout locLayout = (LinearLayout)findViewById(R.id.g_map_select_city);
        locLayout.setOnClickListener(this);
        cityTv = (TextView)findViewById(R.id.g_map_city_tv);
        areaTv = (TextView)findViewById(R.id.g_map_area_tv);

        // Starts in list mode; the map stays hidden and is not set up until the map icon is
        // tapped.
        schoolListLayout.setVisibility(View.VISIBLE);
        mapLayout.setVisibility(View.GONE);
        searchAdapter = new SearchAdapter();
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(this);
    }
    private void init() {
        if (aMap == null&&isInit) {
            isInit = false;
            aMap = mapView.getMap();
            setUpMap();
        }
    }
    /*获取学校位置*/
    private void getSchoolLocation(Location location){
        // Sends the position as lon and lat with a range of "1000" to the school endpoint. A null
        // location sends nothing, and since isFirst is already cleared, no later update retries.
        if(location!=null) {
            String lat = String.valueOf(location.getLatitude());
            String lon = String.valueOf(location.getLongitude());
            String url = Constants.CHANGE_SCHOOL_URL;
            String[] key = {"lon", "lat", "range"};
            String[] value = {lon, lat, "1000"};
            NetUtils.getData(locationHandler, url, key, value);
        }
    }
    private Handler locationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String webContent = NetUtils.getWebContent(msg);
            if(webContent!=null){
                getLocationJsonData(webContent);
            }else{
                pd.dismiss();
            }
        }
    };
    /**
     * Shows the server's info message as a toast whatever the status. With status 1, data is an
     * array of objects, each giving school_id, school_name, school_lon and school_lat, all kept as
     * strings. The dialog is dismissed on every path, including a parse failure.
     */
    private void getLocationJsonData(String webContent){
        try {
            JSONObject jo = new JSONObject(webContent);
            int status = jo.getInt("status");
            String info = jo.getString("info");
            Toast.makeText(this,info,Toast.LENGTH_LONG).show();
            if(status == 1){
                JSONArray ja = jo.getJSONArray("data");
                for(int i = 0;i<ja.length();i++){
                    JSONObject jo1 = (JSONObject)ja.opt(i);
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("school_id",jo1.getString("school_id"));
                    map.put("school_name",jo1.getString("school_name"));
                    map.put("school_lon",jo1.getString("school_lon"));
                    map.put("school_lat",jo1.getString("school_lat"));
                    locArrayList.add(map);
                }
                // The whole accumulated list is passed, not only this response's rows.
                addMarkersToMap(locArrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pd.dismiss();
        }
        pd.dismiss();
    }
    /*
    * 将maker添加至地图上
    * */
    private void addMarkersToMap(ArrayList<HashMap<String,String>> maps) {
        // aMap is set here because this path starts from the listener registered in setUpMap. If
        // either coordinate fails to parse, both fall back to lat 39, lon 116, so the school still
        // gets a marker titled with its name.
        if(maps!=null&&maps.size()>0) {
            for (int i = 0; i < maps.size(); i++) {
                HashMap<String, String> map = maps.get(i);
                double lon;
                double lat;
                try {
                    lon = Double.valueOf(map.get("school_lon"));
                    lat = Double.valueOf(map.get("school_lat"));
                } catch (NumberFormatException e) {
                    lon = 116;
                    lat = 39;
                    e.printStackTrace();
                }
                LatLng position = new LatLng(lat, lon);
                Marker sMarker = aMap.addMarker(new MarkerOptions()
                        .position(position)
                        .title(map.get("school_name"))
                        .perspective(true)
                        .draggable(true)
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(240.0f)));
            }
        }
    }
    /**
     * Registers this activity as the map's location source before enabling the my-location layer,
     * so the map drives location updates through activate and deactivate.
     */
    private void setUpMap() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // Initial rotation of the dot; onLocationChanged later replaces it with the camera
        // bearing.
        aMap.setMyLocationRotateAngle(180);
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 显示定位层并可触发定位
        aMap.setMyLocationEnabled(true);
        //设置位置改变监听
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Only the first reported position is used to look up schools; later moves only
                // move the dot.
                if(isFirst){
                    isFirst = false;
                    getSchoolLocation(location);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // deactivate stops and destroys the location manager, so no updates are requested while
        // the activity is paused.
        mapView.onPause();
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    /**
     * Plain Android location callbacks required by the listener interface; fixes are handled in
     * the AMapLocation overload below.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Forwards each fix to the map's listener, which is null before activate and after
        // deactivate, then turns the dot to match the camera bearing.
        if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);//显示系统小蓝点
            float bearing = aMap.getCameraPosition().bearing;
            aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
        }
    }
    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is replaced on each call, but a manager is created only if none exists, so
        // repeated activation does not register for updates twice.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 每5000毫秒或移动10米请求一次定位
            mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing mListener makes onLocationChanged ignore any fix still delivered; the manager
        // is released and nulled so the next activate builds a fresh one.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null from both InfoWindowAdapter methods supplies no custom view.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: back closes without a result, the two icons swap between list and
        // map, the region row opens LocationActivity for a result, and the search icon runs a
        // search only when the text is non-empty.
        int v_id = v.getId();
        if(v_id == R.id.g_map_back_iv){
            finish();
        }else if(v_id == R.id.g_map_to_list_iv){
            mapLayout.setVisibility(View.GONE);
            schoolListLayout.setVisibility(View.VISIBLE);
        }else if(v_id == R.id.g_map_turn2map_iv){
            // init runs before the map is shown, so the first switch sets up the map and later
            // switches skip it.
            init();
            mapLayout.setVisibility(View.VISIBLE);
            schoolListLayout.setVisibility(View.GONE);
        }else if(v_id == R.id.g_map_select_city){
            Intent intent = new Intent(this,LocationActivity.class);
            startActivityForResult(intent,locRequestCode);
        }else if(v_id == R.id.g_map_search_iv){
            if(!searchEt.getText().toString().equals(""))
                getSchoolList();
            else
                Toast.makeText(this,"请输入搜索内容！",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the region, the labels and the list unchanged.
        if(resultCode==RESULT_OK&&requestCode==locRequestCode){
            // The region extra is the row map from LocationActivity; its region_id also scopes
            // later searches from the search icon.
            localData = (HashMap<String,String>)data.getSerializableExtra("region");
            String city = data.getStringExtra("region_name_city");
            String area = data.getStringExtra("region_name_area");
            System.out.println(city+" : "+area);
            cityTv.setText(city);
            areaTv.setText(area);
            // Searches right away with the new region and whatever is in the search field, which
            // may be empty on this path.
            getSchoolList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /*通过地区和关键字获取学校列表*/
    private void getSchoolList(){
        // region_id stays empty until a region is picked. The name can be empty here only after a
        // region pick, since the search icon requires text.
        String regionId = "";
        String schoolName = searchEt.getText().toString();
        if(localData!=null){
            regionId = localData.get("region_id");
        }
        // Empties the list before the request so stale results vanish while the dialog shows.
        searchList.clear();
        searchAdapter.notifyDataSetChanged();
        pd.show();
        String url = Constants.GET_SCHOOLS_URL;
        String [] key = {"region_id","school_name"};
        String [] value = {regionId,schoolName};
        NetUtils.getData(httpHandler, url, key, value);
    }
    private Handler httpHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String webContent = NetUtils.getWebContent(msg);
            if(webContent!=null){
                getSchoolJsonData(webContent);
            }else{
                pd.cancel();
            }
        }
    };
    /**
     * With status 1, data is an object mapping each school id to its name, so each key becomes one
     * row. For example, {"7":"A"} gives school_id 7 and school_name A. The list is redrawn and the
     * dialog closed even when parsing fails.
     */
    private void getSchoolJsonData(String webContent){
        try {
            if(webContent!=""){
                JSONObject jo = new JSONObject(webContent);
                int status = jo.getInt("status");
                String info = jo.getString("info");
                if(status == 1){
                    JSONObject data = jo.getJSONObject("data");
                    Iterator<String> its = data.keys();
                    while(its.hasNext()){
                        String key = its.next();
                        HashMap<String,String> map = new HashMap<String, String>();
                        map.put("school_id",key);
                        map.put("school_name",data.getString(key));
                        searchList.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        searchAdapter.notifyDataSetChanged();
        pd.cancel();
    }
    //搜索点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String,String> map = (HashMap<String, String>)parent.getItemAtPosition(position);
        // The choice goes into static fields of Constants, written under both the SCHOOL and
        // ANOTHER_SCHOOL names, and the screen finishes without setting a result.
        Constants.SCHOOL_ID = map.get("school_id");
        Constants.SCHOOL_NAME = map.get("school_name");
        Constants.ANOTHER_SCHOOL_ID = map.get("school_id");
        Constants.ANOTHER_SCHOOL_NAME = map.get("school_name");
        finish();
    }
    //Adapter
    class SearchAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return searchList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the ViewHolder stored in the view's tag.
            ViewHolder viewHolder = null;
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(LocationSourceActivity.this).inflate(R.layout.adapter_search_school, null);
                viewHolder.searchTv = (TextView)convertView.findViewById(R.id.adapter_search_school_tv);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            HashMap<String,String> map = (HashMap<String,String>)getItem(position);
            viewHolder.searchTv.setText(map.get("school_name"));
            return convertView;
        }
    }
    //Holder
    class ViewHolder{
        TextView searchTv;
    }
}
