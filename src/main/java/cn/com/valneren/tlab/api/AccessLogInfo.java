package cn.com.valneren.tlab.api;

/**
 * One access count sent by accessLog: objType 1 counts app launches, objType 2 the views of the
 * coupon objId.
 */
public class AccessLogInfo {

    private int objType;
    private int objId;
    private int count;

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public int getObjId() {
        return objId;
    }

    public void setObjId(int objId) {
        this.objId = objId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
