/*
 * Shows one shop's details from intent extras and marks its location on a Baidu map. onCreate
 * reads the string extras and fills each text view, hiding any view whose value is null or empty.
 * It then parses latitude and longitude to center the map and add a marker titled with the shop
 * name. Tapping the marker pops an info window holding a button with the shop name, and tapping
 * that button hides the window. The map view is resumed and paused together with the activity,
 * beside the analytics session calls.
 */
package cn.com.valneren.tlab.menu.doorlist;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.common.BaseActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

public class DoorDetailActivity extends BaseActivity{

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private TextView mShopNameTextView;
    private TextView mShopAddressTextView;
    private TextView mShopBusinessTimeTextView;
    private TextView mShopTelTextView;
    private TextView mShopGroupBuyingTelTextView;
    private String mShopName;
    private String mShopAddress;
    private String mShopBusinessTime;
    private String mShopTel;
    private String mGroupBuyingTel;
    private String mShopLongitude;
    private String mShopLatitude;
    private InfoWindow mInfoWindow;
    /**
     * The marker icon is built from a drawable resource once per activity instance, when the
     * fields are initialized.
     */
    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_door_detail);
        super.setTitleBar(R.string.titlebar_door_detail_title);

        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map);
        mBaiduMap = mMapView.getMap();
        // The zoom is set before any center is known; a center is applied later only if both
        // coordinates parse.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));

        mShopNameTextView = (TextView) findViewById(R.id.door_name);
        mShopAddressTextView = (TextView) findViewById(R.id.store_address);
        mShopBusinessTimeTextView = (TextView) findViewById(R.id.store_time);
        mShopTelTextView = (TextView) findViewById(R.id.store_store_phone);
        mShopGroupBuyingTelTextView = (TextView) findViewById(R.id.store_group_phone);

        // The starting intent must carry extras. These keys match the ones DoorListFragment's row
        // click handler puts in.
        mShopName = getIntent().getExtras().getString("Name");
        mShopAddress = getIntent().getExtras().getString("Address");
        mShopBusinessTime = getIntent().getExtras().getString("BusinessTime");
        mShopTel = getIntent().getExtras().getString("Tel");
        mGroupBuyingTel = getIntent().getExtras().getString("groupBuyingTel");
        mShopLongitude = getIntent().getExtras().getString("Longitude");
        mShopLatitude = getIntent().getExtras().getString("Latitude");

        if (mShopName != null && mShopName.length() != 0)
            mShopNameTextView.setText(mShopName);
        else
            mShopNameTextView.setVisibility(View.GONE);
        // The title bar receives the name even when it is null or empty, although the name view is
        // hidden in that case.
        super.setTitleBarTitle(mShopName);

        if (mShopAddress != null && mShopAddress.length() != 0) {
            // Selectable text lets the user copy the address; both phone numbers below are made
            // selectable the same way.
            mShopAddressTextView.setTextIsSelectable(true);
            mShopAddressTextView.setText(mShopAddress);
        }
        else
            mShopAddressTextView.setVisibility(View.GONE);

        if (mShopBusinessTime != null && mShopBusinessTime.length() != 0)
            mShopBusinessTimeTextView.setText(mShopBusinessTime);
        else
            mShopBusinessTimeTextView.setVisibility(View.GONE);

        if (mShopTel != null && mShopTel.length() != 0) {
            mShopTelTextView.setTextIsSelectable(true);
            mShopTelTextView.setText(mShopTel);
        }
        else
            mShopTelTextView.setVisibility(View.GONE);

        if (mGroupBuyingTel != null && mGroupBuyingTel.length() != 0) {
            mShopGroupBuyingTelTextView.setTextIsSelectable(true);
            mShopGroupBuyingTelTextView.setText(mGroupBuyingTel);
        }
        else
            mShopGroupBuyingTelTextView.setVisibility(View.GONE);

        // Both coordinates must be present. An unparsable value throws NumberFormatException,
        // which the empty catch absorbs, so the map keeps its default center and gets no marker.
        // For example, "31.23" and "121.47" produce a marker at LatLng(31.23, 121.47).
        if (mShopLatitude != null && mShopLongitude != null) {
            try {
                double lat = Double.parseDouble(mShopLatitude);
                double lon = Double.parseDouble(mShopLongitude);
                LatLng point = new LatLng(lat, lon);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                OverlayOptions markerOptions = new MarkerOptions().position(point).icon(bitmapDescriptor).title(mShopName);
                mBaiduMap.addOverlay(markerOptions);
            }
            catch (Exception e) {}
        }

        // Each marker click builds a new button and InfoWindow and replaces mInfoWindow; returning
        // true marks the click as consumed.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            public boolean onMarkerClick(final Marker marker) {
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.popup);
                button.setText(mShopName);
                button.setTextColor(Color.BLACK);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mBaiduMap.hideInfoWindow();
                    }
                });
                LatLng ll = marker.getPosition();
                // The third argument sets the window's vertical offset from the marker position.
                mInfoWindow = new InfoWindow(button, ll, -60);
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * MapView needs the activity's onResume and onPause forwarded to it so the map resumes and
     * pauses with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mMapView.onPause();
    }
}
