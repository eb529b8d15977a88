/*
 * Listener for connection and scan state codes, each paired with the device involved;
 * onConnectResult and onScanResult are aliases that forward to the abstract methods.
 */
package app.emv.net;

import com.alvadex.libqrcode.model.DcBlueDevice;

/**
 * BlueManager 的通知接口：连接状态 1 成功、0 失败、2 断开；扫描状态 1 发现设备、0 结束、2 失败、3 开始。
 */
public interface BlueCallback {
    void onConnectStateChanged(int state, DcBlueDevice device);

    void onScanStateChanged(int state, DcBlueDevice device);

    void onNotConnected();

    default void onConnectResult(int state, DcBlueDevice device) {
        onConnectStateChanged(state, device);
    }

    default void onScanResult(int state, DcBlueDevice device) {
        onScanStateChanged(state, device);
    }
}
