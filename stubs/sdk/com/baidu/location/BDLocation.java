/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient reports it, taken
 * from an Android Location (coordinates passed through unchanged), or the report that no location
 * is known.
 */
package com.baidu.location;

public class BDLocation {

    /** Location type of a fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Location type of a fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;
    /** Location type of a report made while no location is known; it holds no coordinates (0, 0). */
    public static final int TypeNoLocation = 0;

    private final double mLatitude;
    private final double mLongitude;
    private final int mLocType;

    public BDLocation(double latitude, double longitude, int locType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getLocType() {
        return mLocType;
    }
}
