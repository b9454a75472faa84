/*
 * Fetches the app's version record and copies its Android fields into versionInfo. The request
 * sends only the constant isFixed value "1", with an empty access token input.
 */
package cn.com.valneren.tlab.api;

import org.json.JSONObject;

public class APIUpVersion extends APIBase {

    private VersionInfo versionInfo = new VersionInfo();

    public APIUpVersion() {
        super(JSON_ID_UPVERSION, URL_UPVERSION);
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    @Override
    public void setRequestParamMap() {
    	setAccessToken("");
        requestParamMap.put("isFixed", "1");
        super.setRequestParamMap();
    }

    /**
     * Keys come from the VersionInfo constants. When the sub-object is absent, versionInfo keeps
     * its prior values, and absent keys become "". Nothing is returned.
     */
    public void parseJson(String strJson) {
        JSONObject jsonObj = super.parseJsonData(strJson);
        if (jsonObj != null) {
            JSONObject jsonSubObj = jsonObj.optJSONObject(VersionInfo.RESPONSE_VERSIONINFO);
            if (jsonSubObj != null) {
                versionInfo.setAppAndroidVersion( jsonSubObj.optString(VersionInfo.RESPONSE_APPANDROIDVERSION));
                versionInfo.setAppAndroidMinVersion( jsonSubObj.optString(VersionInfo.RESPONSE_APPANDROIDMINVERSION));
                versionInfo.setAppAndroidUpdateurl( jsonSubObj.optString(VersionInfo.RESPONSE_APPANDROIDUPDATEURL));
                versionInfo.setAppAndroidUpdateInfo( jsonSubObj.optString(VersionInfo.RESPONSE_APPANDROIDUPDATEINFO));
                versionInfo.setUpdateDateStr( jsonSubObj.optString(VersionInfo.RESPONSE_UPDATEDATESTR));
            }
        }
    }
}
