/*
 * Process-wide facade that forwards BLE scanning to one BleScanInternal and connection, listeners
 * and order exchange to one BleConnectInternal. Both parts are made in init, so every other method
 * dereferences a null field until init has run. sendOrder waits for the reply and is the path
 * CommandBuilder uses when BLE is selected.
 */
package app.emv.net;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.alvadex.libqrcode.bluetooth4.internal.BleConnectInternal;
import com.alvadex.libqrcode.bluetooth4.internal.BleScanInternal;

// 单例，封装 BLE 的扫描、连接与指令收发，与 BluetoothReaderManager 对应。
public class BleManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BleManager instance;
    private BleScanInternal scanInternal = null;
    private BleConnectInternal connectInternal = null;

    public static BleManager getInstance() {
        // The outer check avoids locking once the instance exists; the inner one stops two threads
        // from both constructing it.
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any other method. Each part is built once.
     */
    public void init(Context context) {
        // Repeated init calls keep the existing parts, so the context given first stays in use.
        if (scanInternal == null) {
            scanInternal = new BleScanInternal(context);
        }
        if (connectInternal == null) {
            connectInternal = new BleConnectInternal(context);
        }
    }

    public void scanDevices(boolean enable, int duration) {
        scanInternal.setScanning(enable, duration);
    }

    public void enableScan(boolean enable) {
        scanInternal.toggleScan(enable);
    }

    public void setScanListener(BleScanCallback callback) {
        scanInternal.setScanListener(callback);
    }

    public void setConnectionListener(BleConnectCallback callback) {
        connectInternal.setConnectListener(callback);
    }

    public void connect(String address) {
        connectInternal.connectDevice(address);
    }

    public void disconnect() {
        connectInternal.disconnectDevice();
    }

    public BluetoothDevice getConnectedDevice() {
        return connectInternal.getDevice();
    }

    /**
     * 发出一条指令并等待应答，timeout 为秒数
     */
    public byte[] sendOrder(byte[] order, int timeout) {
        return connectInternal.sendOrder(order, timeout);
    }
}
