/*
 * Shows an AMap map of parking lots around the camera centre and lets the user pick one. Location
 * fixes from AMapLocationClient drive the map's own-position dot and are stored in the ParkLatLng
 * singleton. Each time the camera stops, at most once per INTERVAL, the activity requests the
 * parks within half a screen height, and the result handler reconciles the markers list by
 * parkingID. A marker tap or a search result from ParkSeachActivity makes a park the selection. It
 * is held in info, tmp_mark and tmpLatLng, drawn with the large marker layout and shown in the
 * detail panel, whose buttons and nav icon open further activities with that park.
 */
package com.prirazo.yuepark.park;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ParkInfo;
import com.prirazo.yuepark.data.ResParking;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.CommonUtility;
import com.prirazo.yuepark.util.GeoAddr;
import com.prirazo.yuepark.util.ImageUtility;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener {

    private MapView mapView;
    private Context context;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private AMap aMap;
    private UiSettings mUiSettings;
    /**
     * Position of the selected park; addMarkersToMap compares each new marker against it, so the
     * selection keeps its large icon when markers are rebuilt.
     */
    private LatLng tmpLatLng;
    /**
     * Time in milliseconds of the last park request, checked against INTERVAL; starting at 0 lets
     * the first camera stop always request.
     */
    private long mUpdateTime;
    /**
     * Half the screen height converted to map distance; sent as the search radius.
     */
    private int radius;
    private Marker center_marker;
    /**
     * Most recently added marker.
     */
    private Marker marker;
    /**
     * Park markers currently on the map, each carrying its ParkInfo through setObject; the result
     * handler keeps this list in step with the latest reply.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Count label inside the marker layout inflated last.
     */
    private TextView largeremain;
    /**
     * Marker currently shown with the large layout; onMarkerClick shrinks it back before enlarging
     * a new one.
     */
    private Marker tmp_mark;
    /**
     * Park shown in the detail panel and passed on by the button listeners.
     */
    private ParkInfo info;
    /**
     * Minimum gap in milliseconds between two park requests.
     */
    private static final int INTERVAL = 1500;
    private ImageView back;
    private View backview;
    private ImageView parklist;
    private View parklist_view;
    @Bind(R.id.map_seach_txt)
    TextView seach;
    @Bind(R.id.map_parkinfo_view)
    View parkinfo_view;
    @Bind(R.id.map_park_nav)
    ImageView nav;
    @Bind(R.id.map_park_parkname)
    TextView parkname;
    @Bind(R.id.map_park_distance)
    TextView distance;
    @Bind(R.id.map_park_remain)
    TextView remain;
    @Bind(R.id.map_park_price)
    TextView price;
    @Bind(R.id.map_park_address)
    TextView address;
    @Bind(R.id.map_park_immediately)
    Button immediately;
    @Bind(R.id.map_park_forward)
    Button forward;
    @Bind(R.id.map_park_rent)
    Button rent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        context = this;
        mapView = (MapView) findViewById(R.id.mapview);
        // The MapView must get onCreate with the saved state before initMap calls getMap on it.
        mapView.onCreate(savedInstanceState);
        // Binding has to come before initViews, which uses the bound fields straight away.
        ButterKnife.bind(this);
        initViews();
        initMap();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map's state so the next onCreate can restore it through mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Asks for coarse location when not granted. The request is asynchronous, so the map keeps
        // starting up either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        mapView.onResume();
        // With this activity set as location source, enabling my-location makes AMap call
        // activate. Because onPause destroys the client, this starts a fresh one on every resume.
        aMap.setMyLocationEnabled(true);
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client, so no fixes arrive while paused.
        deactivate();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client may already be null here, because deactivate clears it.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }
    private void initViews(){
        back = (ImageView) findViewById(R.id.map_back);
        backview = findViewById(R.id.map_backview);
        parklist = (ImageView) findViewById(R.id.map_parklist) ;
        parklist_view = findViewById(R.id.map_parklist_view);
        ButtonUtility.setButtonFocusChanged(immediately);
        ButtonUtility.setButtonFocusChanged(forward);
        ButtonUtility.setButtonFocusChanged(rent);
        // Raises the nav icon and search box above the views that overlap them, the map included.
        nav.bringToFront();
        seach.bringToFront();
        // Prefills the search box with the address held by the GeoAddr singleton.
        seach.setText(GeoAddr.sharedGeo().getAddress());
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The icon's alpha follows the touch action; returning false leaves the event
                // unconsumed, so the click listener still fires.
                ImageUtility.setImageAlpha(back,event.getAction());
                return false;
            }
        });
        parklist_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ParkListActivity.class);
                pushActivity(i);
            }
        });
        parklist_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(parklist,event.getAction());
                return false;
            }
        });
        seach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,ParkSeachActivity.class);
                // The picked park comes back in onActivityResult, which checks only the result
                // code, not this request code 0.
                startActivityForResult(i,0);
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.none);
            }
        });
        immediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,ParkAppDetailActivity.class);
                i.putExtra("parkinfo",info);
                // applytype 1, 2 and 3 tell the three buttons apart; each sends the currently
                // selected park.
                i.putExtra("applytype",1);
                pushActivity(i);
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,ParkAppDetailActivity.class);
                i.putExtra("parkinfo",info);
                i.putExtra("applytype",2);
                pushActivity(i);
            }
        });
        rent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,ParkAppDetailActivity.class);
                i.putExtra("parkinfo",info);
                i.putExtra("applytype",3);
                pushActivity(i);
            }
        });
        // 拦截详情区域的点击
        parkinfo_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,RouteActivity.class);
                // Latitude and Longitude are held as strings and parsed here; this relies on info
                // having been set by a tap or a search.
                i.putExtra("endlatitude",Double.parseDouble(info.Latitude));
                i.putExtra("endlongitude",Double.parseDouble(info.Longitude));
                i.putExtra("endaddr",info.Prakingname);
                pushActivity(i);
            }
        });
    }
    private void initMap(){
        // The null check makes setUpMap run only once, even if initMap is called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            setUpMap();
        }

    }
    private void setUpMap() {
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setScaleControlsEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        // Alpha 0 makes the accuracy circle fully transparent; with the clear stroke, only the
        // location icon shows.
        myLocationStyle.radiusFillColor(Color.argb(0,0,0,10));
        myLocationStyle.strokeWidth(0);// 精确区域边框
        myLocationStyle.anchor(1,1);
        myLocationStyle.myLocationType(6);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMarkerClickListener(this);
        // 设置定位监听
        aMap.setLocationSource(this);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Once tiles load, zooms to 17 and centres on the last fix stored in ParkLatLng.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(ParkLatLng.gpsPoint().latLng()));
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the bare map hides the detail panel.
                if (parkinfo_view.getVisibility() == View.VISIBLE) {
                    parkinfo_view.setVisibility(View.GONE);
                }
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Throttles requests. After a request at t=0, a stop at 1000 ms is dropped (not
                // deferred) and a stop at 2000 ms requests, since 2000 > 1500.
                if (System.currentTimeMillis() - mUpdateTime > INTERVAL){
                    // Scale per pixel times half the screen height. For example, 0.5 per pixel on
                    // a 1920-pixel-high screen gives 0.5 × 960 = 480.
                    radius = (int) (aMap.getScalePerPixel() * YueparkApplication.getHEIGHT() / 2);
                    LatLng target = cameraPosition.target;
                    // The centre goes out as "longitude,latitude", each with six decimals, e.g.
                    // "116.397128,39.916527".
                    requestParkInfo(String.format("%1.6f", target.longitude)+","+String.format("%1.6f", target.latitude), radius+"");
                    mUpdateTime = System.currentTimeMillis();
                    if (center_marker != null){
                        screenMarkerJump(center_marker);
                    }
                }
            }
        });
    }
    /**
     * Animates a marker toward a point 20dp above it on screen. The position is converted to
     * screen pixels, y is reduced because screen y grows downward, and the result is converted
     * back to a LatLng as the translation target.
     */
    public void screenMarkerJump(Marker screenMarker) {
        if (screenMarker == null)
            return;
        LatLng latLng = screenMarker.getPosition();
        Point point = aMap.getProjection().toScreenLocation(latLng);
        point.y -= CommonUtility.dip2px(20);
        LatLng target = aMap.getProjection().fromScreenLocation(point);
        Animation animation = new TranslateAnimation(target);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // 模拟重加速度的interpolator
                if (input <= 0.5) {
                    // f(0)=0, f(0.5)=0.5 and f(1)=0.5−√(0.5×0.5)=0. The marker therefore rises
                    // halfway to the target (about 10dp) and falls back to where it started; at
                    // input 0.75 it is at 0.5−√0.1875≈0.07.
                    return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                } else {
                    return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                }
            }
        });
        // 整个移动所需要的时间
        animation.setDuration(600);
        //设置动画
        screenMarker.setAnimation(animation);
        //开始动画
        screenMarker.startAnimation();
    }
    /**
     * Scales a marker from nothing to full size over 150 ms at a constant rate; any exception from
     * the animation is printed and ignored.
     */
    public void startGrowAnimation(Marker growMarker) {
        if (growMarker == null)
            return;
        try{
            Animation animation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(150);// 动画持续时间
            growMarker.setAnimation(animation);
            growMarker.startAnimation();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Creates a marker for one park, using the large layout when its position equals tmpLatLng and
     * the small one otherwise. The layout's count label shows berthstatus, and the ParkInfo is
     * attached so the handler and clicks can read it back. The marker is then added to markers and
     * played the jump animation.
     */
    private void addMarkersToMap(ParkInfo parkInfo) {
        LatLng latLng = new LatLng(Double.parseDouble(parkInfo.Latitude),
                Double.parseDouble(parkInfo.Longitude));
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.anchor(0.5f, 0.5f);
        View markview = null;
        // An exact LatLng match, so the selected park found again in a refreshed reply is drawn
        // large.
        if (latLng.equals(tmpLatLng)){
            markview = LayoutInflater.from(context).
                    inflate(R.layout.maker_large, null);
            largeremain = (TextView) markview.findViewById(R.id.markerlarge_carnum);
        } else {
            markview = LayoutInflater.from(context).
                    inflate(R.layout.marker_small, null);
            largeremain = (TextView) markview.findViewById(R.id.markersmall_carnum);
        }
        largeremain.setText(parkInfo.berthstatus);
        // The icon is built from the inflated view; changing it later needs setIcon, as
        // onMarkerClick does.
        options.icon(BitmapDescriptorFactory.fromView(markview));
        marker = aMap.addMarker(options);
        marker.setObject(parkInfo);
        marker.setPerspective(true);
        markers.add(marker);
        if (latLng.equals(tmpLatLng)){
            // Records the re-created selected marker so the next tap can shrink it.
            tmp_mark = marker;
        }
        //jump动画
        screenMarkerJump(marker);
    }
    private void requestParkInfo(String centerpoint, String radius) {
        // The centre point and radius are appended as query parameters to the fixed request URL.
        String url = HttpUrl.GetGISParkInfo_Url+"&centerpoint="+centerpoint+"&radius="+radius;
        // The reply reaches handler, which only acts on RESPONSE_SUCCESS.
        RequstClient.get(this, url, new HttpResponseHandler(null, handler, 0, new ResParking(), null));
    }
    private ResultHandler handler = new ResultHandler(null){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ResultHandler.RESPONSE_SUCCESS:
                    // Publishes the reply on MainActivity so other screens can read the latest
                    // park list.
                    MainActivity.resParking = (ResParking) msg.obj;
                    List <ParkInfo>items = MainActivity.resParking.data.items;
                    // Reconciles markers with the reply in two passes. The first removes map
                    // markers whose parkingID is missing from the reply, and the second adds parks
                    // not yet marked. For example, markers {A,B} and reply {B,C} remove A, add C
                    // and leave {B,C}.
                    List <Marker> delMakers = new ArrayList<Marker>();
                    //先删除
                    for (Marker marker : markers){
                        ParkInfo tmpInfo = (ParkInfo) marker.getObject();
                        //如果已存在，则跳过
                        boolean exists = false;
                        for (ParkInfo Info : items){
                            if (tmpInfo.parkingID == Info.parkingID) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists){
                            //不存在，删除
                            delMakers.add(marker);
                            // The marker leaves the map now, but its list entry stays until after
                            // the loop, because removing from markers while iterating it would
                            // throw ConcurrentModificationException.
                            marker.remove();
                        }
                    }
                    //再添加
                    for (ParkInfo parkInfo : items) {
                        boolean exists = false;
                        for (Marker marker : markers){
                            ParkInfo tmpInfo = (ParkInfo) marker.getObject();
                            //如果已存在，则跳过
                            if (parkInfo.parkingID == tmpInfo.parkingID) {
                                exists = true;
                                break;
                            }
                        }
                        //不存在，添加
                        if (!exists){
                            addMarkersToMap(parkInfo);
                        }
                    }
                    // Deferred list removal for the markers taken off the map above.
                    for (Marker marker : delMakers){
                        markers.remove(marker);
                    }
                    break;
            }
        }
    };
    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(500);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位
            mlocationClient.startLocation();
        }
    }
    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore late fixes, and nulling the client
        // lets the next activate build a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // No fix is forwarded or stored while deactivated, so ParkLatLng keeps the last position
        // seen while active.
        if (mListener != null && aMapLocation != null) {
            mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            //设置位置用单例保存下来
            ParkLatLng.build(aMapLocation.getLatitude(),aMapLocation.getLongitude());
        }
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        screenMarkerJump(marker);
        info = (ParkInfo) marker.getObject();
        if (info != null) {
            // The previous selection goes back to the small layout with its own count.
            if (tmp_mark != null){
                View smallview = LayoutInflater.from(context).inflate(R.layout.marker_small, null);
                ((TextView) smallview.findViewById(R.id.markersmall_carnum)).setText(((ParkInfo) tmp_mark.getObject()).berthstatus);
                tmp_mark.setIcon(BitmapDescriptorFactory.fromView(smallview));
            }
            View markview = LayoutInflater.from(context).
                    inflate(R.layout.maker_large, null);
            largeremain = (TextView) markview.findViewById(R.id.markerlarge_carnum);
            largeremain.setText(info.berthstatus);
            marker.setIcon(BitmapDescriptorFactory.fromView(markview));
            tmp_mark = marker;
            tmpLatLng = new LatLng(Double.parseDouble(info.Latitude),
                    Double.parseDouble(info.Longitude));
            setcurrentmarkerview();
        }
        return false;
    }
    /**
     * Fills the detail panel from info and shows it. The distance is measured from the stored GPS
     * point: below 1000 it shows whole metres, and above 1000 it shows kilometres to one decimal.
     * For example, 2345 gives round(23.45)=23, so 2.3 km.
     */
    private void setcurrentmarkerview(){
        //停车场名称用name，地址用addr
        parkname.setText(info.Prakingname);
        address.setText(info.addr);
        remain.setText(info.berthstatus);
        price.setText("收费规则:"+ info.feescales);
        LatLng end_latlng = new LatLng(Double.parseDouble(info.Latitude),
                Double.parseDouble(info.Longitude));
        float mdistance = AMapUtils.calculateLineDistance(ParkLatLng.gpsPoint().latLng(),end_latlng);
        if (mdistance > 0 && mdistance < 1000){
            distance.setText("距离:"+(int)mdistance+"m");
        } else if (mdistance > 1000) {
            distance.setText("距离:"+Math.round(mdistance / 1000 * 10) / 10f+"km");
        }
        //显示停车场详情
        if (parkinfo_view.getVisibility() == View.GONE){
            parkinfo_view.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            info = (ParkInfo) data.getSerializableExtra("parkinfo");
            // tmpLatLng is set before addMarkersToMap so that a newly added marker gets the large
            // layout and becomes tmp_mark.
            tmpLatLng = new LatLng(Double.parseDouble(info.Latitude),Double.parseDouble(info.Longitude));
            // A park already on the map is selected as a tap selects it, with no second marker.
            Marker shown = null;
            for (Marker m : markers) {
                if (((ParkInfo) m.getObject()).parkingID == info.parkingID) {
                    shown = m;
                }
            }
            if (shown != null) {
                onMarkerClick(shown);
            } else {
                addMarkersToMap(info);
            }
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(tmpLatLng));
            // Needed for the added-marker path; after onMarkerClick it only refills the same
            // values.
            setcurrentmarkerview();
        }
    }
}
