/*
 * Stand-in for ShareSDK's Platform: a share target named by its NAME. share() sends nothing
 * anywhere; it records the share on ShareSDK (see ShareSDK.getLastShare).
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;

    /** What to share: the share type, the text, and any other named field. */
    public static class ShareParams {

        private final Map<String, Object> mFields = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            mFields.put("shareType", shareType);
        }

        public int getShareType() {
            Object shareType = mFields.get("shareType");
            return shareType == null ? 0 : (Integer) shareType;
        }

        public void setText(String text) {
            mFields.put("text", text);
        }

        public String getText() {
            return (String) mFields.get("text");
        }

        public void set(String key, Object value) {
            mFields.put(key, value);
        }

        public Object get(String key) {
            return mFields.get(key);
        }
    }

    private final String mName;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void share(ShareParams params) {
        ShareSDK.recordShare(mName, params);
    }
}
