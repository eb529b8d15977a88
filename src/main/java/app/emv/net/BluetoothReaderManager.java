/*
 * Wraps three classic-Bluetooth helpers (scanner, connection handler, command channel) behind one
 * process-wide instance. getInstance returns the shared object, and init must run once with a
 * Context to create the helpers. Every other method forwards to one of them. Both connect paths
 * stop an active scan first, and the order methods send bytes and return the reply bytes.
 */
package app.emv.net;

import android.content.Context;

import com.alvadex.libqrcode.bluetooth3.internal.ClassicBTConInternal;
import com.alvadex.libqrcode.bluetooth3.internal.ClassicBTOrderInternal;
import com.alvadex.libqrcode.bluetooth3.internal.ClassicBTScanInternal;
import com.alvadex.libqrcode.model.DcBlueDevice;

// 单例，封装经典蓝牙的扫描、连接与指令收发。
public class BluetoothReaderManager {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile BluetoothReaderManager instance;
    /**
     * The three helpers stay null until init runs, and every other method dereferences one of
     * them, so calling it earlier throws NullPointerException.
     */
    private ClassicBTConInternal connectionInternal = null;
    private ClassicBTScanInternal scanInternal = null;
    private ClassicBTOrderInternal orderInternal = null;

    public static BluetoothReaderManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothReaderManager.class) {
                if (instance == null) {
                    instance = new BluetoothReaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates each helper only if it is missing, so repeat calls are harmless and keep the helpers
     * built from the first Context.
     */
    public void init(Context context) {
        if (connectionInternal == null) {
            connectionInternal = new ClassicBTConInternal(context);
        }
        if (scanInternal == null) {
            scanInternal = new ClassicBTScanInternal(context);
        }
        if (orderInternal == null) {
            orderInternal = new ClassicBTOrderInternal(context);
        }
    }

    public void scanDevices(boolean enable, int duration) {
        scanInternal.scanForDuration(enable, duration);
    }

    public void enableScan(boolean enable) {
        scanInternal.scan(enable);
    }

    public void startConnect(String macAddress, long timeout) {
        // 连接前先停止扫描
        if (scanInternal.isScanning()) {
            scanInternal.scan(false);
        }
        connectionInternal.connectAsync(macAddress, timeout);
    }

    public boolean connect(String macAddress, long timeout) {
        // Same pre-connect step as startConnect, but returns the result of connectionInternal.connect
        // instead of nothing.
        if (scanInternal.isScanning()) {
            scanInternal.scan(false);
        }
        return connectionInternal.connect(macAddress, timeout);
    }

    public DcBlueDevice getConnectedDevice() {
        return connectionInternal.getConnectedDevice();
    }

    public void setConnectionListener(ClassicConnectCallback callback) {
        connectionInternal.setCallback(callback);
    }

    public void setScanListener(ClassicScanCallback callback) {
        scanInternal.setScanCallback(callback);
    }

    public void disconnect() {
        connectionInternal.disconnect();
    }

    /**
     * Unregisters the scan and connection receivers but keeps the helper objects and does not call
     * disconnect.
     */
    public void stopAll() {
        scanInternal.unregisterScanReceiver();
        connectionInternal.unregisterConnectReceiver();
    }

    /**
     * Same as transmitOrder, with the read timeout fixed at 15.
     */
    public byte[] sendCommand(byte[] bytes) {
        return orderInternal.transceive(bytes, 15);
    }

    /**
     * Uses transceiveMinLength rather than transceive but is otherwise like transmitOrder.
     */
    public byte[] exchangeOrder(byte[] sendBuffer, int readTimeout) {
        return orderInternal.transceiveMinLength(sendBuffer, readTimeout);
    }

    public byte[] transmitOrder(byte[] sendBuffer, int readTimeout) {
        return orderInternal.transceive(sendBuffer, readTimeout);
    }

    public void writeOrder(byte[] sendBuffer, int readTimeout) {
        orderInternal.cancelOrder(sendBuffer, readTimeout);
    }
}
