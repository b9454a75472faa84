/*
 * Plain bean of five settable fields with no parsing or checks: the ints start at 0 and the
 * strings at null until their setters run.
 */
package cn.com.valneren.tlab.api;

public class PushMessageInfo {

    /**
     * Plain int; no unit or range is enforced here.
     */
    private int distance;

    public int getDistance() {
        return distance;
    }
    public void setDistance(int distance) {
        this.distance = distance;
    }

    private String pushContent;

    public String getPushContent() {
        return pushContent;
    }
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    /**
     * Stored as a raw int; nothing here limits it to particular values.
     */
    private int enableFlg;

    public int getEnableFlg() {
        return enableFlg;
    }
    public void setEnableFlg(int enableFlg) {
        this.enableFlg = enableFlg;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    private String shareMsg;

    public String getShareMsg() {
        return shareMsg;
    }
    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }
}
