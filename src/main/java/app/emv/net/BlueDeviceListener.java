/*
 * Scan listener told about the start of a scan, each found device and the end.
 */
package app.emv.net;

import com.alvadex.libqrcode.model.DcBlueDevice;

/**
 * SwipeController 的扫描监听
 */
public interface BlueDeviceListener {
    void onScanStarted();

    void onDeviceFound(DcBlueDevice device);

    void onScanEnded();
}
