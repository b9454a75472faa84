/*
 * Passes the given update server URL straight back; the context argument is not read.
 */
package cn.com.valneren.tlab.utils;

import android.content.Context;

public class UtilUpdateURLs {
	
	/**
	 * 返回升级服务器的URL，即传入的URL
	 * strDefaultURL 传入的URL
	 */
	public static String getUpdateURLs(Context context, String strDefaultURL) {
		return strDefaultURL;
	}
}
