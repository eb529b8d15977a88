/*
 * Scans for BLE devices with the adapter's LE scan and reports each device once per scan to a
 * BleScanCallback. Starting a scan clears the found list and posts stopScanTask to end the scan
 * after BleConfig.scanDuration, while stopping cancels that task; both paths end the adapter scan.
 */
package com.alvadex.libqrcode.bluetooth4.internal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.emv.net.BleConfig;
import app.emv.net.BleScanCallback;
import app.emv.net.BytesUtil;
import app.emv.net.Logger;

public class BleScanInternal {

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Static, so the listener and the found list are shared by all instances; the listener must be
     * set before scanning, since it is called without a null check.
     */
    private static BleScanCallback scanListener;
    private static ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private boolean scanning = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public BleScanInternal(Context context) {
        initBluetooth(context);

    }

    private void initBluetooth(Context context) {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger.debug("Unable to bleCheckInit BluetoothManager.");
                return;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger.debug("Unable to obtain a BluetoothAdapter.");
        }
    }


    public void setScanListener(BleScanCallback scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * Passes -1 so the configured scan duration is kept.
     */
    public void toggleScan(boolean enable) {
        setScanning(enable, -1);
    }

    @SuppressLint("NewApi")
    public void setScanning(boolean enable, int scanTime) {
        // A positive scanTime overwrites the shared BleConfig.scanDuration, so it also applies to
        // later scans.
        if (scanTime > 0) {
            BleConfig.scanDuration = scanTime;
        }
        // A stop ends scanning and reports onScanStopped; a start while a scan runs is ignored.
        if (enable && !scanning) {
            Logger.debug("...................scanBleDevices...................");
            foundDevices.clear();
            handler.postDelayed(stopScanTask, BleConfig.scanDuration);
            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else if (!enable) {
            Logger.debug("...................stopScanBleDevices...................");
            if (stopScanTask != null && scanning) {
                handler.removeCallbacks(stopScanTask);
            }
            scanning = false;
            scanListener.onScanStopped();
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            // Deduplicates by BluetoothDevice equality, so a device that advertises repeatedly
            // during one scan is reported only once, with its first rssi and data.
            if (!foundDevices.contains(bluetoothDevice)) {
                Logger.debug("obtained device Mac=" + bluetoothDevice.getAddress() + "--data=" + BytesUtil.bytesToHex(bytes));
                foundDevices.add(bluetoothDevice);
                scanListener.onDeviceFound(bluetoothDevice, rssi, bytes);
            }

        }
    };

    /**
     * Ends a scan when the duration runs out and reports onScanFinished, rather than the
     * onScanStopped sent for a manual stop.
     */
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug("Scan Ble devices finished");
            scanListener.onScanFinished();
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    };

}
