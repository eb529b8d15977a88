/*
 * Receives BLE scan results with signal strength and the raw advertisement record, then an end or
 * error signal.
 */
package app.emv.net;

import android.bluetooth.BluetoothDevice;

/**
 * BLE 扫描回调
 */
public interface BleScanCallback {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanFinished();

    void onScanError();

    /**
     * 扫描被停止，对监听者同扫描结束
     */
    default void onScanStopped() {
        onScanFinished();
    }
}
