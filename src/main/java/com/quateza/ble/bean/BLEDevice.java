/*
 * Represents a device found by a Bluetooth scan, holding its name, MAC address and signal
 * strength, and lets it cross Android component boundaries as a Parcelable. writeToParcel writes
 * the signal value as a one-element int array, then the name and MAC in a three-element String
 * array. The private Parcel constructor, reached through CREATOR, reads them back in that order
 * and with those array sizes. Equality and hashing use only the MAC.
 */
package com.quateza.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能:搜索到的蓝牙设备
 */

public class BLEDevice implements Parcelable {

    private String deviceName;
    private String mac;
    private int rssi; //信号

    public static Creator<BLEDevice> getCreator() {
        return CREATOR;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj != null && BLEDevice.class == obj.getClass()) {

            BLEDevice device = (BLEDevice) obj;

            // Two scans of the same device with different names or signal values compare equal, so
            // a set keeps one entry per MAC.
            return this.mac.equals(device.mac);
        }
        return false;
    }

    @Override
    public int hashCode() {

        return mac.hashCode();

    }

    @Override
    public String toString() {
        return "BLEDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", mac='" + mac + '\'' +
                ", rssi=" + rssi +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int[] rssi = new int[]{this.rssi};
        dest.writeIntArray(rssi);

        // 长度须与读取时的数组一致
        String[] info = new String[]{deviceName, mac, null};
        dest.writeStringArray(info);

    }

    public BLEDevice() {
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    private BLEDevice(Parcel in) {
        int[] rssi = new int[1];
        in.readIntArray(rssi);
        setRssi(rssi[0]);

        // Parcel.readStringArray throws when the given length differs from the written one, so
        // this 3 must match writeToParcel; the third slot is read but unused.
        String[] info = new String[3];
        in.readStringArray(info);
        setDeviceName(info[0]);
        setMac(info[1]);
    }


    public static final Creator<BLEDevice> CREATOR = new Creator<BLEDevice>() {
        @Override
        public BLEDevice createFromParcel(Parcel in) {
            return new BLEDevice(in);
        }

        @Override
        public BLEDevice[] newArray(int size) {
            return new BLEDevice[size];
        }
    };

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }


}
