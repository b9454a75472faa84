/*
 * Stand-in for the Baidu map SDK's MarkerOptions: position and title of a marker to add to a
 * BaiduMap (the icon is accepted but not kept: the stand-in map draws nothing).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    @Override
    Marker create(BaiduMap map) {
        return new Marker(map, mPosition, mTitle);
    }
}
