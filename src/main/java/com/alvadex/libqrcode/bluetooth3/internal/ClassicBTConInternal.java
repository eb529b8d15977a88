/*
 * Manages one classic Bluetooth connection through a BluetoothConnector, plus a broadcast receiver
 * that detects unexpected drops and confirms pairing requests. The constructor starts a background
 * HandlerThread. The first connect or connectAsync call registers the receiver on that thread's
 * looper, so onReceive runs there while connecting runs on the caller's thread, and both touch
 * connected, connectedDevice and targetAddress. connect returns its outcome as a boolean, while
 * connectAsync reports through the callback from setCallback. That callback must be set before
 * connectAsync runs or a disconnect event arrives.
 */
package com.alvadex.libqrcode.bluetooth3.internal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import com.alvadex.libqrcode.model.DcBlueDevice;

import java.lang.ref.WeakReference;

import app.emv.net.ClassicConnectCallback;
import app.emv.net.BluetoothConnector;
import app.emv.net.Logger;
import app.emv.net.ProtocolConstants;

/**
 * 内部经典蓝牙连接类，负责管理经典蓝牙设备的连接、断开和连接状态监听
 * 
 * 功能特点：
 * 1. 支持经典蓝牙设备的连接和断开
 * 2. 异步连接和同步连接两种方式
 * 3. 连接状态监听和异常断开检测
 * 4. 蓝牙广播接收器管理
 * 5. 连接重试机制
 */
public class ClassicBTConInternal {

    // ==================== 常量定义 ====================
    
    /** 日志标签 */
    private static final String TAG = "ClassicBTConInternal";
    
    // ==================== 蓝牙管理器 ====================
    
    /** 蓝牙适配器 */
    private BluetoothAdapter bluetoothAdapter;
    
    // ==================== 上下文对象 ====================
    
    /** 弱引用Context */
    private static WeakReference<Context> contextRef;
    
    // ==================== 连接状态管理 ====================
    
    /** 当前连接的设备 */
    private DcBlueDevice connectedDevice;

    /** 正在发起连接的设备地址 */
    private String targetAddress;
    
    // ==================== 事件处理器 ====================
    
    /** 接收器处理器，用于处理蓝牙广播 */
    private Handler receiverHandler;
    
    // ==================== 回调接口 ====================
    
    /** 连接状态回调接口 */
    private ClassicConnectCallback callback;
    
    // ==================== 连接管理器 ====================
    
    /** 蓝牙连接管理器 */
    private BluetoothConnector connectionManager;

    // ==================== 状态标志 ====================
    
    /** 接收器是否已注册 */
    private boolean receiverRegistered = false;
    
    /** 是否正在断开连接 */
    private boolean disconnecting = false;
    
    /** 是否已连接 */
    private boolean connected = false;
    
    // ==================== 时间管理 ====================
    
    /** ACL断开时间戳 */
    private long aclDisconnectTime = 0;
    
    /** 状态变化时间戳 */
    private long stateChangeTime = 0;

    /**
     * 构造函数
     * 初始化蓝牙相关组件和接收器线程
     * 
     * @param context 应用上下文
     */
    public ClassicBTConInternal(Context context) {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // contextRef is static, so constructing another instance replaces the context that every
        // instance uses to register, unregister and connect.
        contextRef = new WeakReference<>(context);
        this.connectionManager = BluetoothConnector.getInstance();
        // The thread must exist before registerConnectReceiver, because the receiver is scheduled
        // on receiverHandler.
        startReceiverThread();
    }

    // ==================== 广播接收器实现 ====================
    
    /**
     * 蓝牙广播接收器
     * 处理蓝牙相关的系统广播事件
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Holds the device from the most recent ACL broadcast and is overwritten by each one.
        private BluetoothDevice device;

        @SuppressLint({"NewApi", "MissingPermission"})
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("current Thread:" + Thread.currentThread().getName());
            String action = intent.getAction();
            
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // 处理ACL断开连接事件
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only the first two characters of the address are logged, followed by the
                // connected flag.
                Logger.debug("蓝牙连接断开:" + device.getAddress().substring(0, 2) + connected);
                
                // 只有在ignoreAclDisconnect为false时才处理异常断开
                if (!ProtocolConstants.ignoreAclDisconnect) {
                    // Recorded for every ACL drop, including drops of other devices, so that a
                    // later adapter state change can compare against it.
                    aclDisconnectTime = System.currentTimeMillis();
                    
                    // 检查是否是异常断开（非主动断开）
                    if (!disconnecting && connectedDevice != null && 
                        connectedDevice.getAddress().equals(device.getAddress()) && 
                        isTimeGapExceeded(aclDisconnectTime, stateChangeTime)) {
                        
                        // Reached only when disconnecting is false, the address matches
                        // connectedDevice, and the last adapter state change is more than 500 ms
                        // away. If stateChangeTime is still 0, the gap is huge and the drop counts
                        // as abnormal. If the ACL drop is at 10,300 and TURNING_OFF was at 10,000,
                        // the 300 ms gap skips this branch because the shutdown branch already
                        // reported it.
                        connected = false;
                        Logger.debug("abnormal disconnectDevice before");
                        Logger.debug("abnormal disconnectDevice after: " + connectionManager.disconnect());
                        // Runs on the receiver thread, and callback must already be set.
                        callback.onDisconnected();
                    }
                }
                
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 处理配对状态变化事件
                Logger.debug("ACTION_BOND_STATE_CHANGED。。。");
                
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                // 处理扫描模式变化事件
                Logger.debug("ACTION_SCAN_MODE_CHANGED");
                
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // 处理蓝牙适配器状态变化事件
                int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                Logger.debug("ACTION_STATE_CHANGED>>>bleState::" + bleState);
                // Updated for every adapter state, not only for turning off, so any state change
                // within 500 ms suppresses the ACL branch.
                stateChangeTime = System.currentTimeMillis();
                
                // 蓝牙正在关闭且与ACL断开时间相差较大时视为异常断开
                if (bleState == BluetoothAdapter.STATE_TURNING_OFF && 
                    isTimeGapExceeded(aclDisconnectTime, stateChangeTime)) {
                    
                    // Mirrors the ACL check so that one shutdown yields a single onDisconnected.
                    // If the ACL drop came at 10,000 and TURNING_OFF comes at 10,300, the ACL
                    // branch has already reported it and this branch is skipped. The connected
                    // flag is cleared even when no device is connected, but the callback fires
                    // only when connectedDevice is set.
                    connected = false;
                    if (connectedDevice != null) {
                        Logger.debug("abnormal10 disconnectDevice before");
                        Logger.debug("abnormal10 disconnectDevice after: " + connectionManager.disconnect());
                        callback.onDisconnected();
                    }
                }
                
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // 处理配对请求事件，对正在连接的设备自动确认配对
                Logger.debug("PAIRING_REQUEST...");
                try {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Confirms pairing only for the address being connected or already connected,
                    // compared case-insensitively. abortBroadcast then stops lower-priority
                    // receivers of the ordered broadcast.
                    if (btDevice != null && isTargetDevice(btDevice.getAddress())) {
                        btDevice.setPairingConfirmation(true);
                        abortBroadcast();
                    }
                } catch (Exception e) {
                    // Any exception, such as a SecurityException from setPairingConfirmation, is
                    // printed and swallowed so that the receiver keeps handling events.
                    e.printStackTrace();
                }
            }
        }
    };

    // ==================== 私有方法 ====================
    
    /**
     * 启动接收器线程
     * 创建专用的HandlerThread处理蓝牙广播
     */
    private void startReceiverThread() {
        // A background-priority thread whose looper delivers this class's broadcasts off the main
        // thread.
        HandlerThread handlerThread = new HandlerThread("BlueConnectReceiveThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        receiverHandler = new Handler(handlerThread.getLooper());
        Logger.debug("currentThread:" + handlerThread.getName());
    }

    /**
     * 注册蓝牙广播接收器
     * 注册所有需要监听的蓝牙事件
     */
    private void registerConnectReceiver() {
        Logger.debug("regisitConnectBluetoothReceiver...");
        receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The fourth argument is the scheduler, so onReceive runs on BlueConnectReceiveThread.
        // Registration uses the application context and requires contextRef to still hold a
        // context.
        contextRef.get().getApplicationContext().registerReceiver(receiver, intentFilter, null, receiverHandler);
    }

    // ==================== 公共方法 ====================
    
    /**
     * 注销接收器
     */
    public void unregisterConnectReceiver() {
        // Unregisters only if the context is still reachable. The flag is cleared regardless, so
        // the next connect registers again.
        if (receiver != null && contextRef.get() != null && receiverRegistered) {
            contextRef.get().getApplicationContext().unregisterReceiver(receiver);
        }
        receiverRegistered = false;
    }

    /**
     * 同步连接蓝牙设备
     * 
     * @param value 设备地址
     * @param timeout 连接超时时间
     * @return 是否连接成功
     */
    public boolean connect(String value, long timeout) {
        if (!receiverRegistered) {
            registerConnectReceiver();
            receiverRegistered = true;
        }
        Logger.debug("传统蓝牙的连接");
        // Set before connecting so that a pairing request raised during the connection is
        // auto-confirmed by the receiver.
        targetAddress = value;
        
        // Up to three attempts, with a 2 s sleep after each failed one, including the last. If the
        // adapter is disabled at any attempt, the method returns false at once. The worst case
        // blocks for 3 × timeout plus 6 s, so this must not run on the main thread.
        for (int i = 0; i <= 2; i++) {
            if (bluetoothAdapter.isEnabled()) {
                connectionManager.connect(value, contextRef.get(), timeout);
                
                if (connectionManager.isConnected()) {
                    break;
                }
            } else {
                return false;
            }
            SystemClock.sleep(2000);
        }
        
        Logger.debug("连接的状态" + connectionManager.isConnected());
        
        // The outcome is read again from the connector instead of from the loop, and on success
        // connectedDevice is copied from connector.getDevice().
        if (connectionManager.isConnected()) {
            Logger.debug("连接" + value + "成功");
            connected = true;
            disconnecting = false;
            connectedDevice = connectionManager.getDevice();
            return true;
        } else {
            connected = false;
            disconnecting = false;
            Logger.debug("连接" + value + "失败");
            return false;
        }
    }

    public void setCallback(ClassicConnectCallback callback) {
        this.callback = callback;
    }

    /**
     * Blocks the calling thread like connect, but delivers the outcome through callback instead of
     * a return value, and does not check whether the adapter is enabled.
     */
    public void connectAsync(String value, long timeout) {
        if (!receiverRegistered) {
            registerConnectReceiver();
            receiverRegistered = true;
        }
        Logger.debug("传统蓝牙的连接" + timeout);
        targetAddress = value;
        
        // Each of the two attempts gets half the timeout, with a floor of 5 in the same unit. A
        // timeout of 20000 gives 10000 per attempt, and a timeout of 6 gives 3, raised to 5. The
        // worst case is 2 × that value plus 4 s of sleep.
        long singleConnectTimeout = timeout / 2;
        singleConnectTimeout = singleConnectTimeout > 5 ? singleConnectTimeout : 5;
        
        for (int i = 0; i <= 1; i++) {
            connectionManager.connect(value, contextRef.get(), singleConnectTimeout);
            
            if (connectionManager.isConnected()) {
                break;
            }
            SystemClock.sleep(2000);
        }
        
        Logger.debug("连接的状态" + connectionManager.isConnected());
        
        if (connectionManager.isConnected()) {
            Logger.debug("连接" + value + "成功");
            connected = true;
            disconnecting = false;
            connectedDevice = connectionManager.getDevice();
            callback.onConnected();
        } else {
            connected = false;
            disconnecting = false;
            Logger.debug("连接" + value + "失败");
            callback.onConnectFailed();
        }
    }

    public DcBlueDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Leaves connectedDevice and targetAddress set, so getConnectedDevice still returns the old
     * device and pairing requests from that address are still confirmed.
     */
    public void disconnect() {
        connected = false;
        connectionManager.disconnect();
    }

    /**
     * 检查两个时间戳之间的差值是否超过500毫秒
     * 
     * @param time1 第一个时间戳
     * @param time2 第二个时间戳
     * @return 时间差是否超过500毫秒
     */
    private boolean isTimeGapExceeded(long time1, long time2) {
        // Uses the absolute difference, so argument order does not matter. A gap of exactly 500 ms
        // does not count as exceeded.
        return Math.abs(time1 - time2) > 500;
    }

    /**
     * 判断地址是否为正在连接或已连接的设备
     */
    private boolean isTargetDevice(String address) {
        // Checks the address being connected first, then the connected device, both
        // case-insensitively. A null address never matches.
        if (address == null) return false;
        if (targetAddress != null && targetAddress.equalsIgnoreCase(address)) return true;
        return connectedDevice != null && address.equalsIgnoreCase(connectedDevice.getAddress());
    }

}
