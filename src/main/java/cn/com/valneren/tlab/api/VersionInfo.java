/*
 * Holds the Android version details from the response. The RESPONSE_ constants name the enclosing
 * "versionBean" object and its five keys, and every field is a plain string set through a setter.
 */
package cn.com.valneren.tlab.api;

public class VersionInfo {

    public static final String  RESPONSE_VERSIONINFO  = "versionBean";
    public static final String  RESPONSE_APPANDROIDVERSION = "appAndroidVersion";
    public static final String  RESPONSE_APPANDROIDMINVERSION = "appAndroidMinVersion";
    public static final String  RESPONSE_APPANDROIDUPDATEURL = "appAndroidUpdateurl";
    public static final String  RESPONSE_APPANDROIDUPDATEINFO = "appAndroidUpdateInfo";
    public static final String  RESPONSE_UPDATEDATESTR = "updateDateStr";

    /**
     * No version comparison happens in this class; both the current and the minimum version are
     * kept as the strings sent.
     */
    private String appAndroidVersion;

    public String getAppAndroidVersion() {
        return appAndroidVersion;
    }

    public void setAppAndroidVersion(String appAndroidVersion) {
        this.appAndroidVersion = appAndroidVersion;
    }

    private String appAndroidMinVersion;

    public String getAppAndroidMinVersion() {
        return appAndroidMinVersion;
    }

    public void setAppAndroidMinVersion(String appAndroidMinVersion) {
        this.appAndroidMinVersion = appAndroidMinVersion;
    }

    private String appAndroidUpdateurl;

    public String getAppAndroidUpdateurl() {
        return appAndroidUpdateurl;
    }

    public void setAppAndroidUpdateurl(String appAndroidUpdateurl) {
        this.appAndroidUpdateurl = appAndroidUpdateurl;
    }

    private String updateDateStr;

    public String getUpdateDateStr() {
        return updateDateStr;
    }

    public void setUpdateDateStr(String updateDateStr) {
        this.updateDateStr = updateDateStr;
    }

    /**
     * Stored already converted, so the getter returns text with real line breaks.
     */
    private String appAndroidUpdateInfo;

    public String getAppAndroidUpdateInfo() {
        return appAndroidUpdateInfo;
    }

    // the server sends line breaks as a literal "\n"
    public void setAppAndroidUpdateInfo(String appAndroidUpdateInfo) {
        // The argument must be non-null because replace is called on it directly; "Fix A\nFix B"
        // with a literal backslash comes out as two lines.
        this.appAndroidUpdateInfo = appAndroidUpdateInfo.replace("\\n", "\n");
    }
}
