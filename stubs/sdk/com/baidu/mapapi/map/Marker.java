/*
 * Stand-in for the Baidu map SDK's Marker: a marker on a BaiduMap. There is no renderer to deliver
 * a tap, so performClick() is the tap: it goes to the map's OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

    private final BaiduMap mMap;
    private final LatLng mPosition;
    private final String mTitle;

    Marker(BaiduMap map, LatLng position, String title) {
        mMap = map;
        mPosition = position;
        mTitle = title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Taps the marker; returns what the map's listener returned, or false with no listener. */
    public boolean performClick() {
        return mMap.onMarkerClick(this);
    }
}
