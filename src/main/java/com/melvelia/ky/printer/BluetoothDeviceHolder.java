/*
 * Wraps one Bluetooth device so that discovered devices can be passed as a list to callbacks.
 */
package com.melvelia.ky.printer;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceHolder {

    private BluetoothDevice device;

    public BluetoothDeviceHolder(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
