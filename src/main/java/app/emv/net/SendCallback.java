/*
 * Reports one BLE exchange: write outcome, reply and received frames, as hex text.
 */
package app.emv.net;

/**
 * BLE 一次收发的结果，数据为十六进制串
 */
public interface SendCallback {
    void onWriteSuccess();

    void onWriteFailed();

    void onReceiveSuccess(String hex);

    void onReceiveFailed();

    void onFrameReceived(String hex);
}
