/*
 * Reads and writes the app-wide settings row: the guide-page flag and the latest version details.
 * Every write updates the existing row and never inserts one.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;

import cn.com.valneren.tlab.api.VersionInfo;

public class SystemProvider extends BaseProvider{

    public SystemProvider(Context context){
        super(context,AeonDB.System.SYSTEM_URI);
    }

    public boolean  queryShowGuideFlag(){
        boolean showGuide = false;
        // The flag is stored as an integer. Only 1 means show, so 0 and any other value read back
        // as false.
        int nShowGuideFlg = queryIntValue("guide_page_flag");

        if(nShowGuideFlg == 1){
            showGuide = true;
        }
        return showGuide;
    }

    public void updateShowGuideFlag(boolean showGuide){
        // Hands the boolean to the inherited updateValue, which stores it in the guide_page_flag
        // column.
        updateValue("guide_page_flag",showGuide);
    }

    public void updateVersion(VersionInfo versionInfo){

        ContentValues values = new ContentValues();
        values.put("app_min_version",
                versionInfo.getAppAndroidMinVersion());
        values.put("app_update_info",
                versionInfo.getAppAndroidUpdateInfo());
        values.put("app_update_url",
                versionInfo.getAppAndroidUpdateurl());
        values.put("app_version",
                versionInfo.getAppAndroidVersion());
        values.put("app_update_date",
                versionInfo.getUpdateDateStr());

        // An update with no selection changes every row but creates none, so nothing is saved if
        // the table is empty.
        mContentResolver.update(mUri, values, null, null);
    }


}
