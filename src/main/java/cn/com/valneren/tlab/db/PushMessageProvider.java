/*
 * Keeps one row of push and share settings behind the push-message URI and reads parts of it back.
 * updatePushMessage clears the table before inserting, so the table holds only the last settings
 * written. getShareMessage turns that row into a PushMessageInfo and falls back to built-in share
 * text when the row is missing or empty. getDistance and getPushContent read a single column
 * through the inherited query helpers.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.valneren.tlab.api.PushMessageInfo;

public class PushMessageProvider extends BaseProvider{

    /**
     * Column names of the push-message table; updatePushMessage writes all five, and the readers
     * below use them to find each value in the cursor.
     */
    private static final String PUSHMESSAGE_DISTANCE = "distance";

    private static final String PUSHMESSAGE_PUSHCONTENT = "push_content";

    private static final String PUSHMESSAGE_SHARE_MSG = "share_msg";

    private static final String PUSHMESSAGE_SHARE_URL = "share_url";

    private static final String PUSHMESSAGE_ENABLEFLAG = "enable_flag";

    /**
     * Share text and download URL returned when there is no row, or when both stored share fields
     * are blank.
     */
    private static final String DEFAULT_SHARE_MSG = " 广东永旺积FUN卡会员APP，更多优惠等您来领取！";
    private static final String DEFAULT_SHARE_URL = "http://download.example/download.html";

    public PushMessageProvider(Context context){
        super(context,AeonDB.PushMessage.PUSHMESSAGE_URI);
    }

    public void updatePushMessage(int distance, String pushContent, int enableFlg,
                                  String shareMsg, String shareUrl){
        // Clearing first keeps at most one row in the table, and getShareMessage reads only the
        // first row it gets.
        deleteTable();
        ContentValues values = new ContentValues();
        values.put(PUSHMESSAGE_DISTANCE, distance);
        values.put(PUSHMESSAGE_PUSHCONTENT, pushContent);
        values.put(PUSHMESSAGE_ENABLEFLAG, enableFlg);
        values.put(PUSHMESSAGE_SHARE_MSG, shareMsg);
        values.put(PUSHMESSAGE_SHARE_URL, shareUrl);

        // All five columns go into one insert, so distance, content, flag and share fields always
        // come from the same call.
        mContentResolver.insert(mUri, values);
    }
    /**
     * A blank or whitespace-only message or URL is stored as "". When both are blank, or no cursor
     * comes back or it holds no row, the built-in share text and download URL are used.
     */
    public PushMessageInfo getShareMessage(){
        PushMessageInfo info = new PushMessageInfo();
        Cursor c = mContentResolver.query(mUri, null,null, null, null);
        if(c != null){
            if(c.moveToNext()){
                String shareMsg = c.getString(c.getColumnIndex(PUSHMESSAGE_SHARE_MSG));
                String shareUrl = c.getString(c.getColumnIndex(PUSHMESSAGE_SHARE_URL));

                // Each field is handled on its own, so one blank field does not affect the other;
                // for example, message "Hi" with URL "  " gives message "Hi" and URL "", and the
                // defaults below are not used because the message is not blank.
                if(shareUrl != null && shareUrl.trim().length() > 0){
                    info.setShareUrl(shareUrl);
                } else{
                    info.setShareUrl("");
                }

                if(shareMsg != null && shareMsg.trim().length() >0){
                    info.setShareMsg(shareMsg);
                }else{
                    info.setShareMsg("");
                }

                // Fall back to the defaults when neither message nor URL is set
                if((shareMsg == null || shareMsg.trim().length() == 0) && (shareUrl == null ||
                        shareUrl.trim().length() == 0)){
                    info.setShareMsg(DEFAULT_SHARE_MSG);
                    info.setShareUrl(DEFAULT_SHARE_URL);
                }
            }else{
                info.setShareMsg(DEFAULT_SHARE_MSG);
                info.setShareUrl(DEFAULT_SHARE_URL);
            }
            // The cursor is closed only on this branch, because the other branch never received
            // one.
            c.close();
        }else{
            info.setShareMsg(DEFAULT_SHARE_MSG);
            info.setShareUrl(DEFAULT_SHARE_URL);
        }
        return info;
    }
    public int getDistance(){
        // Reads the distance column through the inherited integer query on this provider's URI.
        return queryIntValue(PUSHMESSAGE_DISTANCE);
    }

    public String getPushContent(){
        return queryStringValue(PUSHMESSAGE_PUSHCONTENT);
    }


}
