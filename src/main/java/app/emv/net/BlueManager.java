/*
 * Singleton front end for a Bluetooth reader device, routing scanning, connecting and
 * disconnecting to either a classic Bluetooth back end or a BLE back end, chosen by
 * ProtocolConstants flags. createManager must run first, because it sets the static back ends,
 * command builder, response parser and callback that every other method uses. Scan and connection
 * events arrive on back-end listeners, which update the discovering, connected and connecting
 * flags and the discovered-device list, then report numeric codes through onScanResult and
 * onConnectResult. Device queries build a command with CommandBuilder and hand it to
 * ResponseParser for the result.
 */
package app.emv.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alvadex.libqrcode.model.DcBlueDevice;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙对外接口管理类
 */
public class BlueManager {
    /**
     * Volatile so the double-checked creation in createManager publishes a fully built instance.
     */
    private static volatile BlueManager instance;

    /**
     * Copy-on-write, because scan listeners add to this list while callers may be iterating the
     * list returned by getDeviceList.
     */
    private List<DcBlueDevice> deviceList = new CopyOnWriteArrayList<>();//已发现的蓝牙列表
    /**
     * Null on hardware without Bluetooth, which startDiscovery and startConnect check before doing
     * anything.
     */
    private static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Static and replaced on every createManager call, so only the most recent caller receives
     * events.
     */
    private static BlueCallback callback;//通知接口

    private static CommandBuilder commandBuilder;//指令构建类
    private static ResponseParser responseParser;//响应解析类

    private static BluetoothReaderManager classicManager;
    private static BleManager bleManager;
    /**
     * Static, so it keeps its value even after onDestroy drops the instance.
     */
    private static boolean discovering = false; // 设备扫描标志
    private DcBlueDevice connectedDevice;//已连接的设备
    /**
     * Null disables filtering; see isNameAllowed for how entries match.
     */
    private List<String> nameFilter = null;//过滤关键词
    private boolean connecting = false;//是否正在连接中
    private boolean connected = false;//连接标志

    private BlueManager() {
    }

    /**
     * 获取电池电量
     *
     * @return 设备电量
     */
    public int getBatteryStatus() {
        Logger.debug("----------getBatteryStatus:----------");

        // Makes no connection check, unlike getDeviceInfo and getQRCode.
        byte[] sendData = commandBuilder.buildBatteryStatus();
        return responseParser.parseBatteryStatus(sendData);
    }


    /**
     * 获取当前连接的设备，相当于查询连接状态
     *
     * @return 当前连接的设备，未连接时为null
     */
    public DcBlueDevice getConnectedDevice() {
        Logger.debug("----------getConnectedDevice----------");
        if (connected) {
            // In BLE mode a new DcBlueDevice is built on every call from the BLE device's name and
            // address, leaving the other two fields null; the classic back end returns its own
            // object.
            if (ProtocolConstants.enableFlagA) {
                BluetoothDevice temp = bleManager.getConnectedDevice();
                return new DcBlueDevice(temp.getName(), temp.getAddress(), null, null);
            } else {
                return classicManager.getConnectedDevice();
            }
        } else {
            return null;
        }
    }

    /**
     * 返回设备列表
     */
    public List<DcBlueDevice> getDeviceList() {
        Logger.debug("----------getDeviceList----------");
        // Returns the live list itself, which the next startDiscovery clears.
        return deviceList;
    }

    /**
     * 获取二维码状态
     *
     * @return 设备返回的状态
     */
    public int getQRCodeStatus() {
        Logger.debug("----------getQRCodeStatus:----------");

        byte[] sendData = commandBuilder.buildQRCodeStatus();
        return responseParser.parseQRCodeStatus(sendData);
    }

    /**
     * 返回是否处于连接状态
     *
     * @return : true-处在连接状态  false-没有连接
     */
    public boolean isConnected() {
        Logger.debug("----------isConnected----------");
        return connected;
    }

    /**
     * APP退出时释放资源
     */
    public void onDestroy() {
        Logger.debug("----------onDestroy----------");
        // Stops the classic back end unconditionally, whichever mode is active.
        classicManager.stopAll();
        // 结束扫描
        if (discovering) {
            // Because of the else-if, a connection is not closed here while a scan is still
            // running.
            stopDiscovery();
            // 关闭蓝牙连接
        } else if (connected) {
            disconnectDevice();
        }
        // 清空缓存
        instance = null;
        // 重置状态
        commandBuilder.reset();
        responseParser.reset();
        Logger.debug("----------onDestroy finished----------");
    }

    /**
     * 停止搜索设备
     */
    public void stopDiscovery() {
        Logger.debug("----------stopDiscovery----------");
        // Same condition startDiscovery uses to pick the classic scanner: classic when flag B is
        // off or flag D is on.
        if (!ProtocolConstants.enableFlagB || ProtocolConstants.enableFlagD) {
            classicManager.enableScan(false);
        } else {
            // The BLE scan calls are made only on API 18 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bleManager.enableScan(false);
            }
        }
        discovering = false; // 设备扫描标志

        // Reports code 0, the same code a scan timeout sends, so callers see a single end-of-scan
        // event.
        callback.onScanResult(0, null);

    }

    /**
     * 关闭当前连接的蓝牙
     */
    public void disconnectDevice() {
        Logger.debug("----------disconnectDevice----------");
        if (!connected) {
            Logger.debug("no connected...");
        } else {
            // The classic path clears the flag before disconnecting; the BLE path clears it only
            // when connectedDevice is set and the API is 18 or above, and otherwise connected
            // stays true.
            if (!ProtocolConstants.enableFlagA) {
                // 经典蓝牙
                connected = false;
                classicManager.disconnect();

            } else {
                // BLE版本
                if (connectedDevice == null) {
                    Logger.debug("connect device is null...");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        connected = false;
                        bleManager.disconnect();
                    }
                }
            }
        }
    }

    /**
     * 蓝牙操作接口类,并初始化SDK配置
     *
     * @param ctx      上下文
     * @param callback 蓝牙通知接口
     * @return 单例
     */
    public static BlueManager createManager(Context ctx, BlueCallback callback) {
        // The weak reference is only read back within this call to pass the context to the back
        // ends.
        WeakReference<Context> mCtx = new WeakReference<>(ctx);
        Logger.info("createBlueManager,mCtx=" + ctx);
        // Double-checked locking, so concurrent first calls build one instance and initialize the
        // back ends once.
        if (instance == null) {
            synchronized (CommandBuilder.class) {
                if (instance == null) {
                    Logger.debug("dcBlueManager is null...");
                    instance = new BlueManager();
                    // 是否是ble类型
                    Logger.debug("initSDK isCurrentBLE::" + ProtocolConstants.enableFlagA);
                    // The BLE back end is created only when flag B is on and the API is 18 or
                    // above; the classic back end is always created.
                    if (ProtocolConstants.enableFlagB) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            bleManager = BleManager.getInstance();
                            bleManager.init(mCtx.get());
                        }
                    }
                    classicManager = BluetoothReaderManager.getInstance();
                    classicManager.init(mCtx.get());
                }
            }
        }

        // These lines run on every call, not only the first, so the builder and parser are
        // re-fetched each time.
        commandBuilder = CommandBuilder.getInstance(ctx);
        responseParser = ResponseParser.getInstance();

        BlueManager.callback = callback;
        Logger.debug("dcBlueManager is returned..." + instance);
        return instance;
    }

    /**
     * 查询设备基本信息
     *
     * @param handler 结果回调Handler
     */
    public boolean queryDeviceInfo(Handler handler) {
        Logger.debug("----------getDeviceInfo----------");
        byte[] sendData = commandBuilder.buildDeviceInfo();
        return responseParser.parseQueryResult(sendData, handler);
    }

    /**
     * 查看是否为新设备
     */
    private boolean isNewAddress(String address) {
        boolean newdev = true;
        // Linear, case-insensitive comparison against every discovered address; any match marks
        // the device as already seen.
        for (DcBlueDevice dcBlueDevice : deviceList) {
            if (address.equalsIgnoreCase(dcBlueDevice.getAddress()))
                newdev = false;
        }
        return newdev;
    }

    /**
     * 寻找蓝牙外设，一旦发现蓝牙设备，将在callback 中通知，已经发现的设备和名称不符合过滤条件的设备不再通知
     *
     * @param handler 蓝牙不可用时，通过此Handler通知
     * @param timeout 搜索超时时间，单位为ms（毫秒），最小为5000
     */
    public void startDiscovery(Handler handler, long timeout) {
        Logger.debug("----------startDiscovery----------");
        // The list is cleared before the adapter checks, so a failed start still empties earlier
        // results.
        if (deviceList != null) {
            deviceList.clear();
        }

        // Adapter problems are reported only through the handler (1001 with no adapter, 2003 when
        // disabled), and the scan callback is never invoked.
        if (adapter == null) {
            handler.sendEmptyMessage(1001);
            return;
        }
        if (!adapter.isEnabled()) {
            handler.sendEmptyMessage(2003);
            return;
        }
        // Enforces the 5000 ms floor: a request of 3000 becomes 5000, while 8000 passes unchanged.
        if (timeout < 5000) {
            timeout = 5000;
        }
        discovering = true;
        if (!ProtocolConstants.enableFlagB || ProtocolConstants.enableFlagD) {
            Logger.debug("正在搜索>>>蓝牙版本:3.0");
            // Listener codes: 3 when the scan starts, 1 for each new allowed device, 0 when the
            // scan times out and 2 on error; the last two also clear discovering.
            classicManager.setScanListener(new ClassicScanCallback() {
                @Override
                public void onScanStarted() {
                    callback.onScanResult(3, null);
                }

                @Override
                public void onDeviceFound(BluetoothDevice bluetoothDevice) {//设备变化通知
                    // Devices with an empty or null name are skipped entirely and never enter
                    // deviceList.
                    if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
                        DcBlueDevice blueDevice = new DcBlueDevice(bluetoothDevice.getName(), bluetoothDevice.getAddress(),
                                null, null);
                        if (isNewAddress(blueDevice.getAddress()) && isNameAllowed(blueDevice.getDeviceName())) {
                            deviceList.add(blueDevice);
                            callback.onScanResult(1, blueDevice);
                        }
                    }
                }

                @Override
                public void onScanFinished() {//超时通知
                    discovering = false;
                    callback.onScanResult(0, null); //超时通知
                }

                @Override
                public void onScanError() {//失败通知
                    discovering = false;
                    callback.onScanResult(2, null);
                }
            });

            classicManager.scanDevices(true, (int) timeout);
        } else {
            Logger.info("正在搜索>>>蓝牙版本:Ble");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bleManager.setScanListener(new BleScanCallback() {
                    @Override
                    public void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                        if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
                            // The BLE variant also records the RSSI as a string and the raw scan
                            // record, which the classic path leaves null.
                            DcBlueDevice blueDevice = new DcBlueDevice();
                            blueDevice.setAddress(bluetoothDevice.getAddress());
                            blueDevice.setDeviceName(bluetoothDevice.getName());
                            blueDevice.setmRssi(String.valueOf(rssi));
                            blueDevice.setScanRecord(scanRecord);
                            if (isNewAddress(blueDevice.getAddress()) && isNameAllowed(blueDevice.getDeviceName())) {
                                deviceList.add(blueDevice);
                                callback.onScanResult(1, blueDevice);
                            }
                        }
                    }

                    @Override
                    public void onScanFinished() {
                        discovering = false;
                        callback.onScanResult(0, null);
                    }

                    @Override
                    public void onScanError() {
                        discovering = false;
                        callback.onScanResult(2, null);
                    }
                });
                bleManager.scanDevices(true, (int) timeout);
            }
        }
    }

    /**
     * 连接蓝牙POS
     *
     * @param handler   连接蓝牙，结果会通过此Handler传递
     * @param addStr    连接设备地址，通过发现蓝牙等方式获知
     * @param timeoutMs 连接超时时间
     */
    public void startConnect(Handler handler, String addStr, long timeoutMs) {
        Logger.debug("----------startConnect：" + addStr + "----------");
        // Stopping the scan here also sends scan code 0 to the callback before any connection
        // begins.
        if (discovering) {//如果正在扫描设备，强制停止扫描
            stopDiscovery();
        }
        // Cleared before the connecting guard, so a repeated call during a connection attempt
        // still resets connected and then returns.
        connected = false;
        if (connecting) {
            return;
        }
        if (adapter == null) {
            handler.sendEmptyMessage(1001);
            return;
        }
        if (!adapter.isEnabled()) {
            handler.sendEmptyMessage(2003);
            return;
        }

        // Set on the calling thread before the worker starts, so a second call made immediately
        // afterwards returns early.
        connecting = true;
        Logger.debug("开始连接>>>addStr::" + addStr);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // BLE is used only when both flag A and flag B are on; any other combination
                    // goes to the classic back end.
                    if (ProtocolConstants.enableFlagA && ProtocolConstants.enableFlagB) {
                        Logger.debug("ble的连接");
                        // The BLE path keeps a device holding only the target address with an
                        // empty name, and every BLE connect event reports this object.
                        connectedDevice = new DcBlueDevice("", addStr, "", null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            bleManager.setConnectionListener(new BleConnectCallback() {
                                @Override
                                public void onServicesDiscovered() {

                                }

                                @Override
                                public void onCharacteristicChanged() {

                                }

                                @Override
                                public void onTimeout() {
                                    connected = false;
                                    connecting = false;
                                    Logger.debug("BLE连接" + addStr + "超时");
                                    // Connect codes: 0 for timeout or failure, 1 for connected and
                                    // 2 for disconnected.
                                    callback.onConnectResult(0, connectedDevice);
                                }

                                @Override
                                public void onConnected() {
                                    connected = true;
                                    connecting = false;
                                    callback.onConnectResult(1, connectedDevice);
                                }

                                @Override
                                public void onFailed() {
                                    connected = false;
                                    connecting = false;
                                    Logger.debug("BLE连接" + addStr + "失败");
                                    callback.onConnectResult(0, connectedDevice);
                                }

                                @Override
                                public void onDisconnected() {
                                    connected = false;
                                    connecting = false;
                                    callback.onConnectResult(2, connectedDevice);
                                }
                            });
                            bleManager.connect(addStr);
                        }
                    } else {//经典蓝牙
                        classicManager.setConnectionListener(new ClassicConnectCallback() {
                            @Override
                            public void onTimeout() {
                                connected = false;
                                connecting = false;
                                Logger.debug("传统蓝牙连接" + addStr + "超时");
                                callback.onConnectResult(0, connectedDevice);
                            }

                            @Override
                            public void onConnected() {
                                Logger.debug("传统蓝牙连接" + addStr + "成功");
                                connected = true;
                                connecting = false;
                                // On success the classic path replaces connectedDevice with the
                                // back end's own device object.
                                connectedDevice = classicManager.getConnectedDevice();
                                callback.onConnectResult(1, connectedDevice);
                            }

                            @Override
                            public void onFailed() {
                                connected = false;
                                connecting = false;
                                Logger.debug("传统蓝牙连接" + addStr + "失败");
                                callback.onConnectResult(0, connectedDevice);
                            }

                            @Override
                            public void onDisconnected() {
                                connected = false;
                                connecting = false;
                                Logger.debug("传统蓝牙断开连接");
                                callback.onConnectResult(2, connectedDevice);
                            }
                        });
                        classicManager.startConnect(addStr, timeoutMs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs as soon as the connect call returns, which can be before any listener
                    // reports the outcome, so connecting may turn false while the attempt is still
                    // in progress.
                    connecting = false;
                }

            }
        }).start();
    }

    /**
     * 是否是允许的名称
     *
     * @return true=允许，false=排斥
     */
    private boolean isNameAllowed(String name) {
        // With no filter every name passes; an empty list rejects every name, because the loop
        // never matches.
        if (nameFilter == null) {
            return true;
        }

        for (int i = 0; i < nameFilter.size(); i++) {
            // Case-sensitive substring match against each entry: with the filter ["POS"],
            // "MyPOS01" passes but "mypos" does not.
            if (name.contains(nameFilter.get(i)))
                return true;
        }
        return false;
    }

    /**
     * 设置过滤列表，过滤的名称包含指定字符串
     * NULL表示不过滤
     *
     * @param filterList 过滤的列表,即名称中包含如下字符串
     */
    public void setNameFilter(List<String> filterList) {
        Logger.debug("----------setNameFilter----------");
        // Stored by reference and applied only to devices found after this call; devices already
        // in deviceList are kept.
        nameFilter = filterList;
    }

    /**
     * 获取设备详细的信息
     *
     * @param handler 结果回调Handler，未连接时发送1003
     * @return 设备信息，未连接时为null
     */

    public Map<String, String> getDeviceInfo(Handler handler) {
        Logger.debug("----------getDeviceInfo----------");
        if (!connected) {

            // When not connected, 1003 goes to the handler and the method returns null without
            // sending anything to the device.
            handler.sendEmptyMessage(1003);
            return null;
        }
        byte[] sendData = commandBuilder.buildDeviceDetail();
        return responseParser.parseDeviceInfo(sendData, handler);
    }

    /**
     * @param content  二维码内容
     * @param colorstr 二维码颜色
     * @param showtime 显示时间
     * @return true表示成功，false表示失败
     */
    public boolean showQRCode(String content, String colorstr, int showtime) {
        Logger.debug("----------showQRCode:----------");
        // No connection check is made before the command is built and parsed.
        byte[] sendData = commandBuilder.buildShowQRCode(content, colorstr, showtime);
        return responseParser.parseShowQRCodeResult(sendData);
    }

    /**
     * 获取二维码
     *
     * @param timeOutSeconds 等待超时时间
     * @param handler        结果回调Handler，未连接时发送1003
     * @return 二维码信息，未连接时为null
     */
    public Map<String, String> getQRCode(int timeOutSeconds, Handler handler) {
        Logger.debug("----------getQRCode,timeout:" + timeOutSeconds + "----------");

        if (!connected) {
            // Same not-connected handling as getDeviceInfo; the timeout in seconds is carried
            // inside the built command.
            handler.sendEmptyMessage(1003);
            return null;
        }
        byte[] sendData = commandBuilder.buildQRCode(timeOutSeconds);
        return responseParser.parseQRCode(sendData, handler);
    }

    /**
     * 取消传输，未连接时不做处理
     */
    public void cancelTransfer() {
        Logger.debug("----------cancelTrans----------");
        // Does nothing silently when not connected; the handler-based methods send 1003 in that
        // case instead.
        if (!connected) {
            return;
        }

        commandBuilder.cancelTransfer();
    }
}
