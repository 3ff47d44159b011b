/*
 * Plain data holder for one saved device configuration: an id, a name, the device address and
 * name, three battery description strings, a device type number, two byte arrays, an old state
 * number, a charging flag and an update time. Its field names match the static fields
 * BleControlCallback keeps for the connected charger, such as DeviceMac, SetBatteryInfo and
 * DeviceTypeId. Every member is a plain getter or setter with no checks, so nulls, empty strings
 * and any numbers are stored exactly as given.
 */
package quarinor.com.box.quarinor.Repository;

import java.util.Arrays;

public class ConfigEntity {

    /**
     * Boxed so it can be null, unlike the other numeric fields, which are 0 or false after the
     * no-argument constructor.
     */
    private Long id;
    private String name;
    private String deviceMac;
    private String deviceName;
    private String batteryInfo;
    private String batteryInfo_Li;
    private String batteryInfoDetail;
    private int deviceTypeId;
    /**
     * Both byte arrays are stored and returned by reference, so a caller that changes an array it
     * passed in or got back also changes this entity.
     */
    private byte[] saveByte;
    private byte[] saveByte2;
    private int oldState;
    private boolean isCharge;
    private long updated;


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceMac() {
        return this.deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBatteryInfo() {
        return this.batteryInfo;
    }

    public void setBatteryInfo(String batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public String getBatteryInfo_Li() {
        return this.batteryInfo_Li;
    }

    public void setBatteryInfo_Li(String batteryInfo_Li) {
        this.batteryInfo_Li = batteryInfo_Li;
    }

    public String getBatteryInfoDetail() {
        return this.batteryInfoDetail;
    }

    public void setBatteryInfoDetail(String batteryInfoDetail) {
        this.batteryInfoDetail = batteryInfoDetail;
    }

    public int getDeviceTypeId() {
        return this.deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public byte[] getSaveByte() {
        return saveByte;
    }

    public void setSaveByte(byte[] saveByte) {
        this.saveByte = saveByte;
    }


    public byte[] getSaveByte2() {
        return saveByte2;
    }

    public void setSaveByte2(byte[] saveByte2) {
        this.saveByte2 = saveByte2;
    }

    public int getOldState() {
        return this.oldState;
    }

    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    /**
     * Getter and setter follow the boolean bean pattern, isCharge and setCharge, around the field
     * isCharge.
     */
    public boolean isCharge() {
        return isCharge;
    }

    public void setCharge(boolean charge) {
        isCharge = charge;
    }

    public long getUpdated() {
        return this.updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }


    @Override
    public String toString() {
        // Lists every field except name; the byte arrays are printed element by element through
        // Arrays.toString, which prints null for a missing array.
        return "ConfigEntity{" +
                "id=" + id +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", batteryInfo='" + batteryInfo + '\'' +
                ", batteryInfo_Li='" + batteryInfo_Li + '\'' +
                ", batteryInfoDetail='" + batteryInfoDetail + '\'' +
                ", deviceTypeId=" + deviceTypeId +
                ", saveByte=" + Arrays.toString(saveByte) +
                ", saveByte2=" + Arrays.toString(saveByte2) +
                ", oldState=" + oldState +
                ", isCharge=" + isCharge +
                ", updated=" + updated +
                '}';
    }

    public ConfigEntity() {
    }


}
