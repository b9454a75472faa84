/*
 * Reports whether the device has a connected active network, as seen by ConnectivityManager.
 */
package cn.com.valneren.tlab.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class UtilNetwork {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected; a network that is still
		// connecting also gives false.
		return info != null && info.isConnected();
	}
}
