/*
 * Stand-in for the Baidu map SDK's OverlayOptions: the description of something to add to a
 * BaiduMap. Markers (MarkerOptions) are the only kind.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** Makes the overlay this describes, on the given map. */
    abstract Marker create(BaiduMap map);
}
