/*
 * Stand-in for ShareSDK's OnekeyShare: collects the fields of a share and, on show(), records it
 * on ShareSDK as a one-key share (platform null; see ShareSDK.getLastShare) instead of opening the
 * share screen. Hidden platforms are kept in the recorded params under "hiddenPlatforms".
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    private final Platform.ShareParams mParams = new Platform.ShareParams();
    private final List<String> mHiddenPlatforms = new ArrayList<String>();

    public void setText(String text) {
        mParams.setText(text);
    }

    public void setTitle(String title) {
        mParams.set("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.set("titleUrl", titleUrl);
    }

    public void setUrl(String url) {
        mParams.set("url", url);
    }

    public void setImageUrl(String imageUrl) {
        mParams.set("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        mParams.set("imagePath", imagePath);
    }

    public void setComment(String comment) {
        mParams.set("comment", comment);
    }

    public void setSite(String site) {
        mParams.set("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        mParams.set("siteUrl", siteUrl);
    }

    public void setAddress(String address) {
        mParams.set("address", address);
    }

    public void setLatitude(float latitude) {
        mParams.set("latitude", latitude);
    }

    public void setLongitude(float longitude) {
        mParams.set("longitude", longitude);
    }

    public void setSilent(boolean silent) {
        mParams.set("silent", silent);
    }

    /** No authorisation step in the stand-in, so nothing to disable. */
    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String platformName) {
        mHiddenPlatforms.add(platformName);
    }

    public void show(Context context) {
        mParams.set("hiddenPlatforms", new ArrayList<String>(mHiddenPlatforms));
        ShareSDK.recordShare(null, mParams);
    }
}
