/*
 * Classic Bluetooth scan listener with start, per-device and end events; a stopped scan counts as
 * finished and disabled location counts as a scan error.
 */
package app.emv.net;

import android.bluetooth.BluetoothDevice;

/**
 * 经典蓝牙扫描回调
 */
public interface ClassicScanCallback {
    void onScanStarted();

    void onDeviceFound(BluetoothDevice device);

    void onScanFinished();

    void onScanError();

    /**
     * 扫描被停止，对监听者同扫描结束
     */
    default void onScanStopped() {
        onScanFinished();
    }

    /**
     * 定位已关闭，扫描无法进行
     */
    default void onLocationDisabled() {
        onScanError();
    }
}
