/*
 * Wraps a BluetoothGatt so that executing it as a Dispatchable requests a remote RSSI read;
 * setGatt must be called first.
 */
package com.melvelia.datahub.io;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

public class GattRssiReader implements Dispatchable {

    private BluetoothGatt gatt;

    public void setGatt(BluetoothGatt gatt) {

        this.gatt =  gatt;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void execute() {

        gatt.readRemoteRssi();
    }
}
