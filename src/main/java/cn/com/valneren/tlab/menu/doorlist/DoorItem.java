package cn.com.valneren.tlab.menu.doorlist;

/**
 * 列表项
 */
public class DoorItem {
    /**
     * Plain holder for name, address and distance strings; any of them may be null.
     */
    private String DoorName;
    private String DoorAddress;
    private String DoorDistance;

    public DoorItem(){

    }

    /**
     * The second argument is stored as the address; distance stays null until set.
     */
    public DoorItem(String storeName, String storeIntroduce){
        this.DoorName = storeName;
        this.DoorAddress = storeIntroduce;
    }

    public String getDoorName() {
        return DoorName;
    }

    public void setDoorName(String doorName) {
        DoorName = doorName;
    }

    public String getDoorAddress() {
        return DoorAddress;
    }

    public void setDoorAddress(String doorAddress) {
        DoorAddress = doorAddress;
    }

    public String getDoorDistance() {
        return DoorDistance;
    }

    public void setDoorDistance(String doorDistance) {
        DoorDistance = doorDistance;
    }
}
