/*
 * Classic Bluetooth connection listener; onConnectFailed is an alias reported as onFailed.
 */
package app.emv.net;

/**
 * 经典蓝牙连接回调
 */
public interface ClassicConnectCallback {
    void onTimeout();

    void onConnected();

    void onFailed();

    void onDisconnected();

    default void onConnectFailed() {
        onFailed();
    }
}
