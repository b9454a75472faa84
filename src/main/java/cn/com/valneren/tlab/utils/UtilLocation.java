/*
 * Requests a single location fix from the Baidu location client and hands it to a caller's Handler
 * as a message. requestLocation sets up the client and its listener. The inner listener stops the
 * client on its first callback, then posts LocType, Latitude and Longitude in a Bundle with what
 * set to MSG_TYPE_LOCATION.
 */
package cn.com.valneren.tlab.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class UtilLocation {

	public LocationClient mLocClient;

	public BDLocation mLocation;

	public Handler mHandler;

	public MyLocationListener mMyLocationListener;

	public static final int MSG_TYPE_LOCATION = 0xC9;

	// 获取地理位置
	// context：上下文context为了判断网络
	// handler：消息处理器
	public boolean requestLocation(Context context, Handler handler) {
		boolean bSuccess = true;
		// Without a network connection nothing is started and false is returned, so no message
		// will arrive.
		if (UtilNetwork.isConnect(context)) {
			mHandler = handler;
			mLocClient = new LocationClient(context);
			mMyLocationListener = new MyLocationListener();
			mLocClient.registerLocationListener(mMyLocationListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			// 时间间隔
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} else {
			bSuccess = false;
		}
		return bSuccess;
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping here means the 1000 ms scan span yields one fix rather than repeated
			// updates.
			mLocClient.stop();
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = MSG_TYPE_LOCATION;
				Bundle data = new Bundle();
				data.putInt("LocType", location.getLocType());
				data.putDouble("Latitude", location.getLatitude());
				data.putDouble("Longitude", location.getLongitude());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

}
