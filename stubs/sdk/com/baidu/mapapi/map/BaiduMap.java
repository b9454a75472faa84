/*
 * Stand-in for the Baidu map SDK's BaiduMap, in place of the map renderer: it draws no tiles but
 * keeps the map's state: centre and zoom (from setMapStatus), the markers added, the info window
 * shown (its view is put on the MapView, centred, until hidden) and the marker click listener,
 * which Marker.performClick() calls.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mMapView;
    private LatLng mTarget;
    private float mZoom = Float.NaN;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private InfoWindow mInfoWindow;
    private OnMarkerClickListener mOnMarkerClickListener;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    /** Applies the update: its centre and/or zoom replace the map's. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null)
            mTarget = update.target;
        if (!Float.isNaN(update.zoom))
            mZoom = update.zoom;
    }

    /** The map's centre, or null before one is set. */
    public LatLng getTarget() {
        return mTarget;
    }

    /** The map's zoom level, or NaN before one is set. */
    public float getZoom() {
        return mZoom;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.create(this);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers added so far, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    boolean onMarkerClick(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    /** Shows the window in place of any shown one. */
    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        mInfoWindow = infoWindow;
        infoWindow.getView().setTranslationY(infoWindow.getYOffset());
        mMapView.addView(infoWindow.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow.getView());
            mInfoWindow = null;
        }
    }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return mInfoWindow;
    }
}
