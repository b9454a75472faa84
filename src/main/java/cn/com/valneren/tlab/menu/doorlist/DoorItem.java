/*
 * Plain mutable holder for a shop list entry's name, address and distance strings. The
 * two-argument constructor fills the name and address but leaves the distance null; the
 * no-argument constructor leaves all three null.
 */
package cn.com.valneren.tlab.menu.doorlist;

/**
 * 列表项
 */
public class DoorItem {
    private String doorName;
    private String doorAddress;
    private String doorDistance;

    public DoorItem(){

    }

    public DoorItem(String storeName, String storeAddress){
        this.doorName = storeName;
        this.doorAddress = storeAddress;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public String getDoorAddress() {
        return doorAddress;
    }

    public void setDoorAddress(String doorAddress) {
        this.doorAddress = doorAddress;
    }

    public String getDoorDistance() {
        return doorDistance;
    }

    public void setDoorDistance(String doorDistance) {
        this.doorDistance = doorDistance;
    }
}
