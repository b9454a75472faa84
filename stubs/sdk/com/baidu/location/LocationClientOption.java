/*
 * Stand-in for the Baidu location SDK's LocationClientOption: only the scan span matters to the
 * stand-in LocationClient; GPS and coordinate type are accepted and not used (the client always
 * reads both the GPS and the network provider, and passes coordinates through unchanged).
 */
package com.baidu.location;

public class LocationClientOption {

    private int mScanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between reports while the client is started; 0 or less reports once. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    int getScanSpan() {
        return mScanSpan;
    }
}
