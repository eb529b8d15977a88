/*
 * Receives the events of a printer session: Bluetooth scanning and device discovery, connecting,
 * device information, status such as paper and cover, print progress, errors and disconnection.
 * Found devices arrive wrapped in BluetoothDeviceHolder.
 */
package com.melvelia.ky.printer;

import java.util.List;
import java.util.Map;

public interface PrinterCallback {
    void onConnecting();
    void onProgress(double progress);
    void onMessage(String message);
    void onDeviceInfo(String deviceName, String deviceModel,
                      String hardwareVersion, String softwareVersion, String serialNumber);
    void onDevicesFound(List<BluetoothDeviceHolder> devices);
    void onParamsUpdated(Map<String, String> params);
    void onEnabledChanged(boolean enabled);
    void onDisconnected();
    void onAddressSelected(String address);
    void onStatusMapped(Map<String, String> status);
    void onBusyChanged(boolean busy);
    void onConnected();
    void onNameSelected(String name);
    void onScanChanged(boolean scanning);
    void onScanStarted();
    void onPrintChanged(boolean printing);
    void onPaperChanged(boolean hasPaper);
    void onScanFinished();
    void onCoverChanged(boolean open);
    void onPrintStarted();
    void onPrintFinished();
    void onPaused();
    void onResumed();
    void onReset();
    void onError(int code);
    void onStopped();

    /**
     * startSwiper 已把交易发给设备，等待刷卡
     */
    default void onWaitingForCard() {
        // Implementations that do not override this method see waiting for a card as a stop.
        onStopped();
    }
}
