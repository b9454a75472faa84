/*
 * Wraps android.util.Log at info, debug and error levels, writing under one fixed tag unless a tag
 * is passed.
 */
package cn.com.valneren.tlab.utils;

import android.util.Log;

/**
 * 日志工具类. A null message is logged as "null".
 */
public class UtilLog {

	private static final String TAG = "tlab";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
