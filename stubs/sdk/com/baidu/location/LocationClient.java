/*
 * Stand-in for the Baidu location SDK's LocationClient, backed by the device: while started it
 * reads the Android LocationManager's last known location (GPS or network provider, the newer fix
 * when both are known) and hands it as a BDLocation to the registered listeners on the main
 * thread, right after start() and again every scan span. When no location is known, that round's
 * report says so (BDLocation.TypeNoLocation, no coordinates). stop() ends the reports.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted)
                return;
            BDLocation location = lastKnownLocation();
            // A copy, since a listener may stop this client or register another.
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
                listener.onReceiveLocation(location);
            if (mStarted && mOption.getScanSpan() > 0)
                mHandler.postDelayed(this, mOption.getScanSpan());
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (mStarted)
            return;
        mStarted = true;
        mHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    private BDLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps != null && (network == null || gps.getTime() >= network.getTime()))
            return new BDLocation(gps.getLatitude(), gps.getLongitude(), BDLocation.TypeGpsLocation);
        if (network != null)
            return new BDLocation(network.getLatitude(), network.getLongitude(), BDLocation.TypeNetWorkLocation);
        return new BDLocation(0, 0, BDLocation.TypeNoLocation);
    }
}
