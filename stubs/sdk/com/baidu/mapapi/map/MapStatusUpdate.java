/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and/or zoom, as
 * made by MapStatusUpdateFactory and applied by BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    /** The new centre, or null to keep the centre. */
    final LatLng target;
    /** The new zoom level, or NaN to keep the zoom. */
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
