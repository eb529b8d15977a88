/*
 * Listener for BLE connection events; the four defaults let internal event names reach the six
 * abstract methods that implementers write.
 */
package app.emv.net;

/**
 * BLE 连接回调。BleConnectInternal 报告 onServicesReady 等，实现方按 onConnected 等接收。
 */
public interface BleConnectCallback {
    void onServicesDiscovered();

    void onCharacteristicChanged();

    void onTimeout();

    void onConnected();

    void onFailed();

    void onDisconnected();

    /**
     * 读写特征都已找到，连接可用
     */
    default void onServicesReady() {
        onConnected();
    }

    default void onConnectTimeout() {
        onTimeout();
    }

    default void onServiceFound() {
        onServicesDiscovered();
    }

    default void onServiceDiscoveryFailed() {
        // Failed discovery reaches listeners as a plain connection failure.
        onFailed();
    }
}
