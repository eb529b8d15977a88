/*
 * Receives found devices and connection changes from the reader layer.
 */
package app.emv.net;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描与连接回调
 */
public interface SdkCallback {
    void onDeviceFound(BluetoothDevice device);

    void onDeviceConnected();

    void onDeviceDisconnected();
}
