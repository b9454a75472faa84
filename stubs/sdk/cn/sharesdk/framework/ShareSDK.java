/*
 * Stand-in for ShareSDK's ShareSDK entry point: hands out the WeChat platforms by name and keeps
 * the last share made (through Platform.share or OnekeyShare.show) so it can be read back.
 * Nothing is sent to any share service.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static String sLastSharePlatform;
    private static Platform.ShareParams sLastShare;

    /** Nothing to set up in the stand-in. */
    public static void initSDK(Context context) {
    }

    /** The platform with this NAME, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name))
            return new Wechat();
        if (WechatMoments.NAME.equals(name))
            return new WechatMoments();
        if (WechatFavorite.NAME.equals(name))
            return new WechatFavorite();
        return null;
    }

    /** Records a share; platformName is null for a one-key share, where the user picks the platform. */
    public static void recordShare(String platformName, Platform.ShareParams params) {
        sLastSharePlatform = platformName;
        sLastShare = params;
    }

    /** What was shared last, or null. */
    public static Platform.ShareParams getLastShare() {
        return sLastShare;
    }

    /** The platform NAME of the last share, or null (none yet, or a one-key share). */
    public static String getLastSharePlatform() {
        return sLastSharePlatform;
    }

    /** Forgets the last share, e.g. between tests. */
    public static void reset() {
        sLastSharePlatform = null;
        sLastShare = null;
    }
}
