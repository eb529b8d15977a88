/*
 * Runs classic Bluetooth discovery and reports matching devices through a static
 * ClassicScanCallback, which must be set before scanning. The constructor creates a main-thread
 * handler and a background HandlerThread. The first scan call registers a high-priority receiver
 * on that background thread. The receiver deduplicates ACTION_FOUND results by address into
 * foundDevices, applies the optional name filter, forwards matches and confirms pairing for listed
 * devices. Starting a scan clears the list, checks location on Android 10 and later, retries
 * startDiscovery and posts a main-thread timeout that ends with onScanFinished. Stopping removes
 * that timeout and reports onScanStopped.
 */
package com.alvadex.libqrcode.bluetooth3.internal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.alvadex.libqrcode.model.DcBlueDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.emv.net.BytesUtil;
import app.emv.net.ClassicScanCallback;
import app.emv.net.Logger;
import app.emv.net.ScanConfig;

/**
 * 内部经典蓝牙扫描类
 * 
 * 功能特点：
 * 1. 支持经典蓝牙设备扫描
 * 2. 支持设备名称过滤
 * 3. 扫描超时控制
 * 4. 广播接收器管理
 * 5. 定位开关检查
 */
public class ClassicBTScanInternal {

    private static final String TAG = "ClassicBTScanInternal";
    
    /** 蓝牙适配器 */
    private BluetoothAdapter bluetoothAdapter;
    
    /** Context弱引用 */
    private static WeakReference<Context> contextRef;
    
    /** 扫描回调 */
    private static ClassicScanCallback scanCallback;
    
    /** 扫描处理器 */
    private Handler scanHandler;
    
    /** 主线程Handler */
    private Handler mainHandler;
    
    /** Context引用 */
    private Context context;
    
    /** 接收器是否已注册 */
    private boolean receiverRegistered = false;
    
    /** 搜索到的设备列表 */
    private List<DcBlueDevice> foundDevices = new ArrayList<>();
    
    /** 设备名称过滤器 */
    private List<String> nameFilters = null;
    
    /** 是否正在扫描 */
    private boolean scanning = false;
    
    /**
     * 构造函数
     * 
     * @param context 应用上下文
     */
    public ClassicBTScanInternal(Context context) {
        // The timeout runnable is posted on this main-looper handler, so onScanFinished runs on
        // the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        initialize(context);
    }

    /**
     * 启动扫描线程
     */
    private void startScanThread() {
        HandlerThread handlerThread = new HandlerThread("BlueScanReceiveThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        scanHandler = new Handler(handlerThread.getLooper());
        Logger.debug("currentThread:" + handlerThread.getName());
    }

    /**
     * 注册扫描接收器
     */
    private void registerScanReceiver() {
        Logger.debug("regisitScanBluetoothReceiver...");
        receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        // High priority lets this receiver see the ordered pairing broadcast early enough for its
        // abortBroadcast to stop lower-priority receivers.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // The scheduler argument makes onReceive run on BlueScanReceiveThread instead of the main
        // thread.
        contextRef.get().getApplicationContext().registerReceiver(scanReceiver, intentFilter, null, scanHandler);
    }

    /**
     * 注销接收器
     */
    public void unregisterScanReceiver() {
        if (scanReceiver != null && contextRef.get() != null && receiverRegistered) {
            contextRef.get().getApplicationContext().unregisterReceiver(scanReceiver);
        }
        // Cleared even when the context is gone, so the next scan call registers again.
        receiverRegistered = false;
    }

    /**
     * 初始化蓝牙适配器和Context
     * 
     * @param context 应用上下文
     */
    private void initialize(Context context) {
        this.context = context;
        // contextRef is static, so the latest instance's context is used by every instance for
        // registering and unregistering.
        contextRef = new WeakReference<>(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        startScanThread();
    }
    
    /**
     * 检查设备名称是否匹配过滤器
     * 
     * @param deviceName 设备名称
     * @return 是否匹配过滤器
     */
    private boolean matchesNameFilter(String deviceName) {
        if (nameFilters == null) return true;
        // A name matches if it contains any filter as a substring. For example, the filter "POS"
        // accepts "POS-123". The receiver never passes a null name.
        for (int i = 0; i < nameFilters.size(); i++) {
            if (deviceName.contains(nameFilters.get(i))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 设置扫描回调
     * 
     * @param callback 扫描回调
     */
    public void setScanCallback(ClassicScanCallback callback) {
        ClassicBTScanInternal.scanCallback = callback;
    }
    
    /**
     * 开始/停止扫描
     * 
     * @param enable true为开始扫描，false为停止扫描
     */
    public void scan(boolean enable) {
        if (!receiverRegistered) {
            registerScanReceiver();
            receiverRegistered = true;
        }
        // Passing -1 leaves ScanConfig.scanDuration at its current value.
        scanForDuration(enable, -1);
    }
    
    /**
     * 按指定时长扫描
     * 
     * @param enable true为开始扫描，false为停止扫描
     * @param duration 扫描时长(毫秒)
     */
    public void scanForDuration(boolean enable, int duration) {
        if (!receiverRegistered) {
            registerScanReceiver();
            receiverRegistered = true;
        }
        
        if (duration > 0) {
            // Stored globally, so the value also applies to later scan(true) calls. For example,
            // scanForDuration(true, 8000) followed by scan(true) times out after 8000 ms again.
            ScanConfig.scanDuration = duration;
        }
        
        // A second start request while scanning is ignored, and a stop request is handled even
        // when no scan is running.
        if (enable && !scanning) {
            Logger.info("----------------------startScanClassicBlueDevices----------------------");
            // Clearing resets deduplication, so devices from an earlier scan are reported again.
            foundDevices.clear();
            
            // 安卓10以下版本，定位可关闭  安卓10及以上版本，若关闭定位需要进行提示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!BytesUtil.isLocationEnabled(context)) {
                    Logger.debug("定位已关闭,提示错误");
                    scanCallback.onLocationDisabled();
                    // Returns without starting discovery, so scanning stays false and no timeout
                    // is posted.
                    return;
                } else {
                    Logger.debug("定位已打开,不做处理");
                }
            }
            
            int reTryTimes = 0;
            // Up to four startDiscovery calls are made with 100 ms sleeps between them. The
            // counter goes 0, 1, 2, 3, and a fourth failure reports onScanStopped. An interrupted
            // sleep is printed and the loop continues with the counter already raised.
            while (!bluetoothAdapter.startDiscovery()) {
                Logger.debug("startDiscovery failed, try again...");
                try {
                    if (reTryTimes > 2) {
                        scanCallback.onScanStopped();
                        return;
                    }
                    reTryTimes++;
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 设置扫描超时
            mainHandler.postDelayed(stopScanRunnable, ScanConfig.scanDuration);
            scanning = true;
            
        } else if (!enable) {
            Logger.info("----------------------stopScanClassicBlueDevices----------------------");
            // The pending timeout is removed only while scanning. cancelDiscovery and
            // onScanStopped run on every stop, even when no scan was active.
            if (stopScanRunnable != null && scanning) {
                mainHandler.removeCallbacks(stopScanRunnable);
            }
            scanning = false;
            bluetoothAdapter.cancelDiscovery();
            scanCallback.onScanStopped();
        }
    }
    
    /**
     * 检查是否正在扫描
     * 
     * @return true表示正在扫描，false表示未扫描
     */
    public boolean isScanning() {
        return scanning;
    }
    
    /**
     * 设置设备名称过滤器
     * 
     * @param filters 名称过滤器列表
     */
    private void setNameFilters(List<String> filters) {
        this.nameFilters = filters;
    }
    
    /**
     * 检查是否是新设备
     * 
     * @param macAddress 设备MAC地址
     * @return true表示新设备，false表示已存在
     */
    private boolean isNewDevice(String macAddress) {
        // A linear scan with a case-insensitive comparison, so the cost grows with the number of
        // devices found.
        for (DcBlueDevice device : foundDevices) {
            if (macAddress.equalsIgnoreCase(device.getAddress())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 扫描超时停止任务
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info("----------------------Scan Classic Blue devices finished----------------------");
            // Fires only when the timeout elapses, and reports onScanFinished, which is distinct
            // from the onScanStopped of a manual stop.
            scanning = false;
            bluetoothAdapter.cancelDiscovery();
            scanCallback.onScanFinished();
        }
    };

    /**
     * 蓝牙广播接收器
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        // Holds the device from the most recent ACTION_FOUND broadcast and is overwritten by each
        // one.
        private BluetoothDevice device;

        @SuppressLint({"NewApi", "MissingPermission"})
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("进入了蓝牙广播的方法" + action);
            
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获得已经搜索到的设备
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (isNewDevice(device.getAddress())){ //如果不是重复设备
                    Logger.debug("onDeviceDiscovered...");
                    String deviceName = device.getName();
                    if (deviceName == null) {
                        Logger.info("设备名称为空...地址::" + device.getAddress());
                        // A device without a name is given its address with the colons removed, so
                        // "12:34:56:78:9A:BC" becomes "123456789ABC" and the filter still has a
                        // string to match.
                        deviceName = device.getAddress().replace(":", "");
                        Logger.debug("获得设备名称::" + deviceName);
                    }

                    DcBlueDevice blueDevice = new DcBlueDevice(
                            deviceName,device.getAddress(),"",null);

                    if (matchesNameFilter(blueDevice.getDeviceName())) {
                        foundDevices.add(blueDevice);
                        // The callback receives the raw BluetoothDevice, not the DcBlueDevice that
                        // is stored in the list.
                        scanCallback.onDeviceFound(device);
                    }
                }

            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                Logger.debug("PAIRING_REQUEST...");
                BluetoothDevice btDevice = null;
                try {
                    btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Pairing is confirmed only for devices already in foundDevices, meaning
                    // devices seen in this scan that passed the filter. The broadcast is then
                    // aborted, and any exception is printed and swallowed.
                    if (btDevice != null && btDevice.getAddress() != null && !isNewDevice(btDevice.getAddress())) {
                        btDevice.setPairingConfirmation(true);
                        abortBroadcast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
