/*
 * Manages one BLE GATT link to a device and runs blocking request/response exchanges over it.
 * connectDevice starts a GATT connection and a timeout, and gattCallback then discovers services,
 * picks the write and notify characteristics from a fixed service, enables notifications and marks
 * the link connected. Connection events are relayed as message codes to mainHandler, which calls
 * the BleConnectCallback on the main thread. sendOrder splits a command into packets, writes one
 * packet per write acknowledgement, and polls a flag until onCharacteristicChanged assembles a
 * reply or the timeout passes. Most protocol state is static, so all instances share the
 * callbacks, handler, buffers and characteristics.
 */
package com.alvadex.libqrcode.bluetooth4.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.List;
import java.util.UUID;

import app.emv.net.BleConfig;
import app.emv.net.BleConnectCallback;
import app.emv.net.BytesUtil;
import app.emv.net.Logger;
import app.emv.net.SendCallback;

public class BleConnectInternal {

    private static final String TAG = "BleConnect";
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * True while replies are gathered in plainBuffer by hex length instead of being parsed as
     * headed frames; sendOrder clears it, and a first notification whose fifth byte is 2F sets it.
     */
    private static boolean plainReceive = true;
    /**
     * Hex-character length of the last sent command; a plain reply counts as complete once
     * plainBuffer holds at least this many characters, e.g. a 6-byte command gives 12.
     */
    private static int expectedLength;
    private static SendCallback sendCallback;
    private static BleConnectCallback connectListener;

    private static Handler mainHandler;//主线程的Handler
    private BluetoothGatt gatt;

    private static BluetoothGattCharacteristic notifyCharacteristic;
    private static BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Polled by sendOrder; it stays true until a SendCallback reports a reply or a failure.
     */
    private static boolean sendPending = true;
    /**
     * True until the first notification after sendOrder, which is the only one checked for the
     * frame header.
     */
    private static boolean awaitingHeader = true;
    private static String lastResponse;
    /**
     * frameLength is the two-byte length read from the header; packetCount is the number of writes
     * the current command needs.
     */
    private static int frameLength, packetCount = 1;
    /**
     * sentCount counts writes of the current command and also gives the offset of the next slice;
     * retryCount limits automatic reconnects after a failing connection status.
     */
    private static int sentCount, retryCount;

    /**
     * receiveBuffer accumulates the hex text of a headed frame and plainBuffer that of a plain
     * reply; sendOrder clears both for each command.
     */
    private static StringBuilder receiveBuffer = new StringBuilder();
    private static StringBuilder plainBuffer = new StringBuilder();

    private static BluetoothDevice device;
    private String address;
    private Context context;

    /**
     * Set to STATE_CONNECTING by connectDevice, to STATE_CONNECTED only once both characteristics
     * are found, and to STATE_DISCONNECTED on timeout, disconnect or error.
     */
    private int connectionState = STATE_DISCONNECTED;
    /**
     * Blocks overlapping connectDevice calls; it stays true from a request until services are
     * ready or the attempt fails.
     */
    private boolean connectRequested = false;
    private final Object lock = new Object();

    /**
     * Leaves bluetoothAdapter null if the system service or the adapter is unavailable, and
     * connectDevice then refuses to connect.
     */
    private void initAdapter() {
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

    public BleConnectInternal(Context context) {
        init(context);
    }

    /**
     * Posted by connectDevice with BleConfig.connectTimeout and removed once the link reports
     * connected; if it fires first, the pending GATT is closed and code 207 reaches
     * onConnectTimeout.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("连接超时");
            connectionState = STATE_DISCONNECTED;
            connectRequested = false;
            closeGatt();
            Message message = Message.obtain();
            message.what = 207;
            mainHandler.sendMessage(message);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Connection events arrive off the main thread; results are passed to the main thread as
        // mainHandler message codes.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Logger.debug("onConnectionStateChange received: " + status + "--" + newState);
            Message message;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // Discovery only runs for a connection this class requested; the timeout is
                    // cancelled here, so a stall during discovery is no longer timed.
                    if (connectRequested) {
                        BleConnectInternal.this.gatt.discoverServices();
                        mainHandler.removeCallbacks(connectTimeoutTask);
                        Logger.debug("Connected to GATT server,Attempting to start service discovery");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.debug("Disconnected from GATT server.");
                    // Waits a second, then branches on the GATT state BluetoothManager reports for
                    // the device rather than on newState; only the settled connected or
                    // disconnected states close the GATT and send 208.
                    SystemClock.sleep(1000);
                    switch (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT)) {
                        case BluetoothProfile.STATE_CONNECTING:
                            Logger.debug("正在连接");
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            Logger.debug("已经连接");
                            closeGatt();
                            // Reconnects only if a request is still flagged and the link had been
                            // connected; disconnectDevice sets STATE_DISCONNECTED before this
                            // callback arrives, so a deliberate disconnect does not reconnect.
                            if (connectRequested && connectionState == STATE_CONNECTED) {
                                Logger.debug("连接断开后连接");
                                connectRequested = false;
                                connectDevice(address);
                            }
                            connectionState = STATE_DISCONNECTED;
                            message = Message.obtain();
                            message.what = 208;
                            mainHandler.sendMessage(message);
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            Logger.debug("正在断开");
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            Logger.debug("已经断开连接:" + connectRequested + ",mConnectionState:" + connectionState);
                            closeGatt();
                            if (connectRequested && connectionState == STATE_CONNECTED) {
                                Logger.debug("断开后连接");
                                connectRequested = false;
                                connectDevice(address);
                            }
                            connectionState = STATE_DISCONNECTED;
                            message = Message.obtain();
                            message.what = 208;
                            mainHandler.sendMessage(message);
                            break;
                    }
                }
            } else if (status == 8) {
                Logger.debug("设备非正常断开");
                connectionState = STATE_DISCONNECTED;
                connectRequested = false;
                closeGatt();
                message = Message.obtain();
                message.what = 208;
                mainHandler.sendMessage(message);
            } else {
                Logger.debug("设备重新连接");
                connectionState = STATE_DISCONNECTED;
                connectRequested = false;
                closeGatt();
                retryCount++;
                if (retryCount < 3) {
                    int attempts = retryCount;
                    connectDevice(address);
                    retryCount = attempts;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.debug("onServicesDiscovered received: " + status);
            Message message;
            // Only the service with the fixed UUID is used; code 209 is sent for it before its
            // characteristics are examined.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = getGattServices();
                if (gattServices == null || gattServices.size() <= 0) {
                    return;
                }
                for (BluetoothGattService gattService : gattServices) {
                    String strServiceUuid = gattService.getUuid().toString();
                    Logger.debug("Scanned Service UUID：" + strServiceUuid);
                    if ("49535343-FE7D-4AE5-8FA9-9FAFD205E455".equalsIgnoreCase(strServiceUuid)) {
                        message = new Message();
                        message.what = 209;
                        mainHandler.sendMessage(message);
                        boolean isWriteFound = false;
                        boolean isNotifyFound = false;
                        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            String characteristicUUID = characteristic.getUuid().toString();
                            if ("49535343-8841-43F4-A8D4-ECBE34729BB3".equalsIgnoreCase(characteristicUUID)) {
                                Logger.debug("Write Characteristic UUID：" + characteristicUUID);
                                writeCharacteristic = characteristic;
                                isWriteFound = true;
                            }
                            if ("49535343-1E4D-4BD9-BA61-23C647249616".equalsIgnoreCase(characteristicUUID)) {
                                Logger.debug("Notify Characteristic UUID：" + characteristicUUID);
                                notifyCharacteristic = characteristic;
                                isNotifyFound = true;
                            }
                            // Checked inside the loop, so it acts as soon as both characteristics
                            // have been seen in either order; if either is missing, no 205 is sent
                            // and connectionState is not set to connected.
                            if (isWriteFound && isNotifyFound) {
                                enableNotifications();
                                connectRequested = false;
                                connectionState = STATE_CONNECTED;
                                message = Message.obtain();
                                message.what = 205;
                                mainHandler.sendMessage(message);
                                break;
                            }
                        }
                    }
                }
            } else {
                message = new Message();
                message.what = 210;
                mainHandler.sendMessage(message);
                Logger.debug("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.debug("onCharacteristicRead：status=" + status + ",value=" + BytesUtil.bytesToHexUpper(characteristic.getValue()));
            }
        }

        // Each write acknowledgement drives the callback installed by sendOrder, which writes the
        // next packet, so packets go out strictly one at a time.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Logger.debug("特征：" + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.debug("onCharacteristicWrite：status=" + status + ",value=" + BytesUtil.bytesToHexUpper(characteristic.getValue()));
                sendCallback.onWriteSuccess();
            } else {
                sendCallback.onWriteFailed();
            }
        }

        // Reassembles replies from notifications. The first notification after sendOrder decides
        // the mode: bytes 4C 4B with a fifth byte of 4F start a length-checked frame, 4C 4B with
        // 2F start a plain reply, and anything else fails the exchange; later notifications join
        // the buffer that mode selected.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String strFrame;
            byte[] frameData = characteristic.getValue();
            Logger.debug("onCharacteristicChanged received data：" + BytesUtil.bytesToHexUpper(frameData));
            if (awaitingHeader) {
                awaitingHeader = false;
                String strHeader = BytesUtil.bytesToHexUpper(frameData);
                // Ten hex characters are needed to read the two marker bytes, the two-byte length
                // and the type byte.
                boolean hasHeader = strHeader != null && strHeader.length() >= 10;
                if (hasHeader && ("4c4b".equalsIgnoreCase(strHeader.substring(0, 4)) || "4C4B".equalsIgnoreCase(strHeader.substring(0, 4))) &&
                        ("4f".equalsIgnoreCase(strHeader.substring(8, 10)) || "4F".equalsIgnoreCase(strHeader.substring(8, 10)))) {
                    // Characters 4 to 8 hold the length as big-endian hex, e.g. 000A gives a
                    // frameLength of 10.
                    frameLength = Integer.valueOf(strHeader.substring(4, 8), 16);
                    receiveBuffer.append(strHeader);
                    String substring = receiveBuffer.toString();
                    int len = substring.length();
                    // The frame is complete when its byte count minus six equals frameLength and
                    // the byte before the last is 03. For a frameLength of 4 the frame holds 10
                    // bytes, or 20 hex characters, and characters 16 to 18 hold that byte; until
                    // then more notifications are awaited.
                    if (len / 2 - 6 == frameLength) {
                        String substring1 = receiveBuffer.toString();
                        String strEnd = substring1.substring(len - 4, len - 2);
                        if ("03".equals(strEnd)) {
                            strFrame = receiveBuffer.toString();
                            sendCallback.onFrameReceived(strFrame);
                        }
                    }
                } else if (hasHeader && ("4c4b".equalsIgnoreCase(strHeader.substring(0, 4)) || "4C4B".equalsIgnoreCase(strHeader.substring(0, 4))) &&
                        ("2f".equalsIgnoreCase(strHeader.substring(8, 10)) || "2F".equalsIgnoreCase(strHeader.substring(8, 10)))) {
                    plainReceive = true;
                    // For a single-packet command, the plain reply is delivered at once from this
                    // notification; otherwise this notification starts plainBuffer and
                    // expectedLength decides when the reply is complete.
                    if (packetCount == 1) {
                        Logger.debug("测试接收数据成功。");
                        String message = BytesUtil.bytesToHexUpper(frameData);
                        sendCallback.onReceiveSuccess(message);
                    } else {
                        plainBuffer.append(BytesUtil.bytesToHexUpper(frameData));
                    }
                } else {
                    Logger.debug("接收数据失败。");
                    sendCallback.onReceiveFailed();
                }

            } else {
                // Plain mode completes as soon as the buffered hex reaches the command's hex
                // length, e.g. 40 characters for a 20-byte command.
                if (plainReceive) {
                    String message = BytesUtil.bytesToHexUpper(frameData);
                    plainBuffer.append(message);
                    int len = plainBuffer.toString().length();
                    if (expectedLength <= len) {
                        Logger.debug("测试接收数据成功。。。");
                        String message2 = plainBuffer.toString();
                        sendCallback.onReceiveSuccess(message2);
                    }
                } else {
                    String message = BytesUtil.bytesToHexUpper(frameData);
                    receiveBuffer.append(message);
                    String substring = receiveBuffer.toString();
                    int len = substring.length();
                    // Uses the same completion test as the first notification; a frame whose byte
                    // count passes frameLength plus six never matches, so that exchange ends only
                    // by timeout.
                    if (len / 2 - 6 == frameLength) {
                        String substring1 = receiveBuffer.toString();
                        String strEnd = substring1.substring(len - 4, len - 2);
                        if ("03".equals(strEnd)) {
                            strFrame = receiveBuffer.toString();
                            sendCallback.onFrameReceived(strFrame);
                        }
                    }
                }
            }
        }
    };

    /**
     * Does nothing when no GATT is held; clearing the field lets connectDevice open a new one.
     */
    private void closeGatt() {
        Logger.debug("...................close...................");
        if (gatt == null) {
            return;
        }
        gatt.close();
        gatt = null;
    }

    private List<BluetoothGattService> getGattServices() {
        if (gatt == null) {
            return null;
        }
        Logger.debug("Find Services and obtain services...");
        return gatt.getServices();
    }

    /**
     * Enables local notification delivery for both characteristics, then writes the standard
     * Client Characteristic Configuration descriptor (0x2902) on the notify characteristic so the
     * device starts sending; if that descriptor is absent, only the local setting is made.
     */
    private void enableNotifications() {
        if (bluetoothAdapter == null || gatt == null) {
            Logger.debug("BluetoothAdapter not initialized");
            return;
        }
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        gatt.setCharacteristicNotification(writeCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * mainHandler is static, so the most recently constructed instance's handler dispatches codes
     * for all instances; each code maps to one BleConnectCallback method, and connectListener must
     * be set before any code arrives.
     */
    private void init(Context context) {
        Logger.debug("...................bleInternalInit...................");
        this.context = context;
        mainHandler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 205:
                        connectListener.onServicesReady();
                        break;
                    case 206:
                        connectListener.onConnected();
                        break;
                    case 207:
                        connectListener.onConnectTimeout();
                        break;
                    case 208:
                        connectListener.onDisconnected();
                        break;
                    case 209:
                        connectListener.onServiceFound();
                        break;
                    case 210:
                        connectListener.onServiceDiscoveryFailed();
                        break;
                }
            }
        };
        gatt = null;
        connectionState = STATE_DISCONNECTED;
        initAdapter();
    }

    /**
     * On Android 6.0 and later the LE transport is requested explicitly; older versions use the
     * overload without it and call connect() on the result.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private BluetoothGatt connectGattAboveM(BluetoothDevice device) {
        Logger.info("6.0及以上连接");
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        return gatt;
    }

    private BluetoothGatt connectGattBelowM(BluetoothDevice device) {
        Logger.info("6.0以下连接");
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
        return gatt;
    }

    /**
     * Resets the retry count, then ignores the call while another request is flagged. The timeout
     * is re-armed on each call, and a new GATT is opened 100 ms later on the main thread only when
     * none is held; connectionState becomes STATE_CONNECTING at once, before that GATT exists.
     */
    @SuppressLint("NewApi")
    public void connectDevice(final String address) {
        Logger.debug("...................connectDevice...................");
        this.address = address;
        retryCount = 0;
        if (connectRequested) {
            return;
        }
        connectRequested = true;
        if (bluetoothAdapter == null || address == null) {
            Logger.debug("BluetoothAdapter not initialized or unspecified address.");
            return;
        }
        Logger.debug("BluetoothAdapter initialized and address=" + address);
        device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.debug("Device not found.  Unable to connectDevice.");
            return;
        }
        Logger.debug(device.getName() + "===" + device.getAddress());
        Logger.debug("Connected ble device info:API=" + android.os.Build.VERSION.SDK_INT + ",VERSION=" + android.os.Build.VERSION.RELEASE
                + ",MODEL=" + android.os.Build.MODEL + ",Mac=" + address);
        mainHandler.removeCallbacks(connectTimeoutTask);
        mainHandler.postDelayed(connectTimeoutTask, BleConfig.connectTimeout);
        if (gatt == null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        gatt = connectGattAboveM(device);
                    } else {
                        gatt = connectGattBelowM(device);
                        gatt.connect();
                    }
                }
            }, 100);
        }
        Logger.debug("Trying to create a new connection.");
        this.address = address;
        connectionState = STATE_CONNECTING;
    }

    /**
     * Only requests the disconnect; closing the GATT and sending code 208 happen later in
     * onConnectionStateChange.
     */
    public void disconnectDevice() {
        Logger.debug("...................disconnectDevice...................");
        if (bluetoothAdapter == null || gatt == null) {
            Logger.debug("BluetoothAdapter not initialized");
            return;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            gatt.disconnect();
        }
        connectionState = STATE_DISCONNECTED;
    }

    /**
     * Converts the hex command to bytes and sends it with sendOrder, returning that method's
     * reply.
     */
    public byte[] sendOrderHex(String orderHex, int outTime) {
        byte[] order = BytesUtil.hexToBytes(orderHex);
        return sendOrder(order, outTime);
    }

    /**
     * Blocks the calling thread until a reply, a failure or the timeout in seconds, which has a
     * floor of 15. It resets the per-command state, installs a SendCallback that both sends the
     * remaining packets and records the result, writes the first packet, and polls sendPending
     * every 100 ms.
     */
    public byte[] sendOrder(byte[] orderBytes, int outTime) {
        Logger.debug("...................sendOrder...................");
        if (outTime < 5 * 3) {
            outTime = 5 * 3;
        }
        long start = System.currentTimeMillis();
        sendPending = true;
        lastResponse = null;
        frameLength = 0;
        awaitingHeader = true;
        sentCount = 0;
        if (receiveBuffer != null) {
            receiveBuffer.delete(0, receiveBuffer.length());
        }
        // Without a connected link nothing is written, and lastResponse, just cleared to null, is
        // converted and returned.
        if (gatt == null || connectionState != STATE_CONNECTED) {
            Logger.debug("Received data return：" + lastResponse);
            return BytesUtil.hexToBytes(lastResponse);
        }
        Logger.debug("待发送数据：" + BytesUtil.bytesToHexUpper(orderBytes));
        plainReceive = false;
        expectedLength = BytesUtil.bytesToHexUpper(orderBytes).length();
        if (plainBuffer != null) {
            plainBuffer.delete(0, plainBuffer.length());
        }
        // packetCount is the ceiling of the length divided by BleConfig.packetSize; with a size of
        // 20, a 45-byte command needs 3 packets.
        if (orderBytes.length % BleConfig.packetSize == 0) {
            packetCount = (orderBytes.length / BleConfig.packetSize);
        } else {
            packetCount = (orderBytes.length / BleConfig.packetSize) + 1;
        }
        setSendCallback(new SendCallback() {
            @Override
            public void onWriteSuccess() {
                Logger.debug("sendDataSuccess:" + sentCount);
                //写成功
                if (packetCount > 1) {
                    Logger.debug("No " + sentCount + " instruction send success");
                    // Trace for 45 bytes and a packet size of 20: the first write sends bytes 0 to
                    // 19 and sentCount becomes 1; the next acknowledgement sends bytes 20 to 39
                    // and sentCount becomes 2; then packetCount 3 equals sentCount plus one, and
                    // the remaining 5 bytes, 40 to 44, go out. Later acknowledgements match
                    // neither branch.
                    if (packetCount > (sentCount + 1)) {
                        byte[] bytes = new byte[BleConfig.packetSize];
                        System.arraycopy(orderBytes, sentCount * BleConfig.packetSize, bytes, 0, BleConfig.packetSize);
                        writePacket(bytes);
                    } else if (packetCount == (sentCount + 1)) {
                        byte[] bytes = new byte[orderBytes.length - sentCount * BleConfig.packetSize];
                        System.arraycopy(orderBytes, sentCount * BleConfig.packetSize, bytes, 0, (orderBytes.length - sentCount * BleConfig.packetSize));
                        writePacket(bytes);
                    }
                } else {
                    Logger.debug("Instruction send success");
                }
            }

            @Override
            public void onWriteFailed() {
                Logger.debug("Instruction send Failed");
                lastResponse = null;
                sendPending = false;
            }

            @Override
            public void onReceiveSuccess(String hex) {
                Logger.debug("Instruction data receive Test Success");
                lastResponse = hex;
                sendPending = false;
            }

            @Override
            public void onReceiveFailed() {
                Logger.debug("Instruction data receive Failed");
                lastResponse = null;
                sendPending = false;
            }

            @Override
            public void onFrameReceived(String hex) {
                lastResponse = hex;
                sendPending = false;
            }
        });
        // Only the first packet is written here; the others follow from onWriteSuccess.
        if (packetCount == 1) {
            Logger.debug("Pending instruction length：" + orderBytes.length + ",don't need subpackage");
            writePacket(orderBytes);
        } else {
            Logger.debug("Pending instruction length：" + orderBytes.length + ",need subpackage");
            byte[] bytes = new byte[BleConfig.packetSize];
            System.arraycopy(orderBytes, 0, bytes, 0, BleConfig.packetSize);
            writePacket(bytes);
        }
        long end = System.currentTimeMillis();
        // Elapsed time is compared in whole seconds, so with an outTime of 15 the loop runs until
        // 16000 ms have passed, since 15999 / 1000 is still 15.
        while (sendPending && ((end - start) / 1000) <= outTime) {
            end = System.currentTimeMillis();
            SystemClock.sleep(100);
        }
        // A timeout replaces any reply with the fixed hex value 3037.
        if (((end - start) / 1000) > outTime) {
            lastResponse = "3037";
        }
        Logger.debug("Received data return：" + lastResponse);
        return BytesUtil.hexToBytes(lastResponse);
    }

    /**
     * Increments sentCount before writing, so inside onWriteSuccess it equals the number of
     * packets already sent, and multiplied by packetSize it gives the next offset. Uses
     * acknowledged writes, which is what lets onCharacteristicWrite pace the packets.
     */
    private void writePacket(byte[] packet) {
        sentCount++;
        Logger.debug("currSend:" + sentCount + ",data=" + BytesUtil.bytesToHexUpper(packet));
        writeCharacteristic.setValue(packet);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Stored statically, so one listener serves every instance.
     */
    public void setConnectListener(BleConnectCallback connectListener) {
        BleConnectInternal.connectListener = connectListener;
    }

    private void setSendCallback(SendCallback sendCallback) {
        BleConnectInternal.sendCallback = sendCallback;
    }

}
