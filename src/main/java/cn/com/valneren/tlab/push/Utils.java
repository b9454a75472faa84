/*
 * Holds shared helpers for push setup; its one method reads a string meta-data value from the
 * application's manifest entry.
 */
package cn.com.valneren.tlab.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.com.valneren.tlab.utils.UtilLog;

/**
 * 推送相关的共通处理
 */
public class Utils {

    /**
     * 读取AndroidManifest.xml中application的meta-data值（如推送的api_key）。
     * 没有该键时返回null。
     */
    public static String getMetaValue(Context context, String metaKey) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // metaData is null when the application declares no meta-data, and getString also
            // gives null when the value is not a String.
            if (metaData != null) {
                value = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only logged, so callers get null just as for a missing key.
            UtilLog.e("getMetaValue: " + e.getMessage());
        }
        return value;
    }
}
