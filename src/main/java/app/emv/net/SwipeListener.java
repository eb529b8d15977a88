/*
 * Events from one swipe session: connection, errors, cancel, result, device info and QR data.
 */
package app.emv.net;

import java.util.Map;

/**
 * SwipeController 的交易监听，回调都在主线程。
 */
public interface SwipeListener {
    void onConnected();

    void onDisconnected();

    void onConnectFailed();

    void onError(String code, String message);

    void onTransCancelled();

    void onTransResult(boolean success);

    void onDeviceInfo(Map<String, String> info);

    void onQrCode(String qrCode);

    void onQrCodeStatus(int status);
}
