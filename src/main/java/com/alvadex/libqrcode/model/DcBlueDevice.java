/*
 * A plain holder for one discovered device. Each field can also be set after creation through the
 * no-argument constructor and the setters.
 */
package com.alvadex.libqrcode.model;

/**
 * 扫描或连接到的蓝牙设备：名称、地址、信号强度和 BLE 广播数据。
 */
public class DcBlueDevice {
    private String deviceName;
    private String address;
    /**
     * Signal strength is held as text, not as a number.
     */
    private String mRssi;
    /**
     * The array is kept as given, not copied, so later changes to the caller's array show up here.
     */
    private byte[] scanRecord;

    public DcBlueDevice() {
    }

    public DcBlueDevice(String deviceName, String address, String rssi, byte[] scanRecord) {
        this.deviceName = deviceName;
        this.address = address;
        this.mRssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setmRssi(String rssi) {
        this.mRssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
