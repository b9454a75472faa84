/*
 * Stand-in for the Baidu map SDK's MapView: a plain FrameLayout (constructible from XML) that owns
 * one BaiduMap. It draws no map; the info window shown on the BaiduMap is its child view.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /** Nothing to resume: no map is drawn. */
    public void onResume() {
    }

    /** Nothing to pause: no map is drawn. */
    public void onPause() {
    }
}
