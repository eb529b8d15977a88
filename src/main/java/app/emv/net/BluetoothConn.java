/*
 * Manages one Bluetooth serial-port link to a device by MAC address and exchanges framed messages
 * over it. connect opens the socket while a watchdog thread closes it if the timeout passes; a
 * ReceiveThread then assembles incoming bytes into frames that start with a four-byte header, and
 * receiveData hands each completed frame to the caller. sendData is expected before receiveData,
 * since it resets the frame state and records the send time that receiveData's timeout counts
 * from. The two threads share buffer, bufferPos and the frame counters, coordinated by the
 * readBusy/writeBusy spin flags.
 */
package app.emv.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConn {

    /**
     * Static, and grown by the receive thread in 1024-byte steps when a frame outgrows it;
     * sendData and receiveData reset it to 3072.
     */
    private static int bufferSize = 3072;
    private static BluetoothConn instance;
    private byte[] buffer = new byte[bufferSize];
    /**
     * Length of a completed frame waiting in buffer for receiveData; 0 means none, and while it is
     * non-zero the receive thread discards new reads.
     */
    private int bufferPos = 0;
    private boolean connected = false;
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private static final byte FLAG_READ_SET = 1;
    private static final byte FLAG_READ_CLEAR = 2;
    private static final byte FLAG_WRITE_SET = 3;
    private static final byte FLAG_WRITE_CLEAR = 4;
    private static final String TAG = "BlueCom";
    private String macAddress;
    private BluetoothDevice device;
    /**
     * Read once at class load; selects the socket type and whether receiveData restarts the
     * receive thread.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    private long totalBytesRead = 0;
    private long totalBytesSent = 0;
    private long connectTime = 0;
    private long disconnectTime = 0;
    private boolean receiving = false;
    private boolean readBusy = false;
    private boolean writeBusy = false;
    private boolean closing = false;
    private boolean stopReceive = false;
    private BluetoothConn.ReceiveThread receiveThread = new BluetoothConn.ReceiveThread();
    /**
     * Milliseconds when set by connect, seconds when set by sendData; 0 means wait without limit.
     */
    private int timeout;
    private boolean timedOut = false;
    private long sendTime = 0L;
    private long connectStart = 0L;
    private long lastCheckTime = 0L;
    /**
     * Set by parseHeader when the header arrives together with enough bytes for the whole frame.
     */
    private boolean frameReady = false;
    /**
     * Set when socket creation or connect fails; it stops the connect watchdog early.
     */
    private boolean errorFlag = false;
    private boolean pending = false;
    /**
     * receivedLen counts bytes gathered for the current frame, header included; expectedLen is the
     * payload length from the header, 0 until a valid header has been parsed.
     */
    private int receivedLen = 0;
    private int expectedLen = 0;

    BluetoothConn(String sMAC, Context ctx) {
        this.timeout = 0;
        this.sendTime = 0L;
        this.lastCheckTime = 0L;
        Logger.log("BlueCom::");
        this.macAddress = sMAC;
    }

    private boolean createConnection() {
        if (!this.adapter.isEnabled()) {
            return false;
        } else {
            // An existing link is closed first so the new socket replaces it.
            if (this.connected) {
                Logger.log("createConn－>已经存在连接关闭前");
                this.closeConnection();
                Logger.log("createConn－>已经存在连接关闭后");
            }

            Logger.log("outTime::" + this.timeout);
            Logger.log("MAC::" + this.macAddress);
            this.device = this.adapter.getRemoteDevice(this.macAddress);
            Logger.error("==============================");
            Logger.log("是否为" + this.device);
            String UUID_SPP = "00001101-0000-1000-8000-00805F9B34FB";
            UUID uuid = UUID.fromString(UUID_SPP);
            Logger.log("UUID_SPP::" + UUID_SPP);
            ParcelUuid[] cUuids;
            if (this.device.getUuids() != null) {
                cUuids = this.device.getUuids();
                int count = cUuids.length;

                for(int index = 0; index < count; ++index) {
                    ParcelUuid cUUID = cUuids[index];
                    Logger.log("UUID_SPP::" + cUUID.getUuid());
                }
            }

            try {
                Logger.log("start outTimetask...");
                this.connectStart = System.currentTimeMillis();
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("set errortag = false");
                        BluetoothConn.this.errorFlag = false;

                        while(!BluetoothConn.this.connected) {
                            SystemClock.sleep(100L);
                            BluetoothConn.this.lastCheckTime = System.currentTimeMillis();
                            // E.g. timeout 3000 with connectStart at 10,000 ms: the first poll
                            // later than 13,000 ms breaks out.
                            if (BluetoothConn.this.timeout > 0 && BluetoothConn.this.lastCheckTime - BluetoothConn.this.connectStart > (long)BluetoothConn.this.timeout || BluetoothConn.this.errorFlag) {
                                Logger.log("break");
                                break;
                            }
                        }

                        Logger.log("mbConectOk::" + BluetoothConn.this.connected);
                        // When errorFlag is set the connecting thread has already taken its
                        // failure path, so only a timeout needs the cleanup below.
                        if (BluetoothConn.this.errorFlag) {
                            Logger.log("errortag == true");
                        } else if (!BluetoothConn.this.connected) {
                            try {
                                Logger.log("超时");
                                BluetoothConn.this.closing = true;
                                if (BluetoothConn.this.inputStream != null) {
                                    BluetoothConn.this.inputStream.close();
                                }

                                if (BluetoothConn.this.outputStream != null) {
                                    BluetoothConn.this.outputStream.close();
                                }

                                if (BluetoothConn.this.socket != null) {
                                    BluetoothConn.this.socket.close();
                                }

                                BluetoothConn.this.connected = false;
                            } catch (IOException e) {
                                BluetoothConn.this.inputStream = null;
                                BluetoothConn.this.outputStream = null;
                                BluetoothConn.this.socket = null;
                                BluetoothConn.this.connected = false;
                            } finally {
                                BluetoothConn.this.disconnectTime = System.currentTimeMillis();
                            }
                        }

                    }
                })).start();
                Logger.log("SDK_VER::" + sdkVersion);
                // Discovery is stopped first, since an active scan slows the connection.
                this.adapter.cancelDiscovery();
                Logger.log("版本：" + Build.MODEL + " SDK:" + sdkVersion);
                //蓝牙连接
                this.createSocket(uuid);
                Logger.log("mbsSocket.connect()...");
                // One retry when the first attempt left no socket; a second failure ends in the
                // IOException path.
                if (this.socket == null) {
                    this.createSocket(uuid);
                }
                if (this.socket == null) {
                    throw new IOException("create bluetoothSocket failed");
                }
                // Blocks until connected or until the watchdog closes the socket.
                this.socket.connect();
                this.closing = false;
                this.outputStream = this.socket.getOutputStream();
                this.inputStream = this.socket.getInputStream();
                this.connected = true;
                this.connectTime = System.currentTimeMillis();
                // A fresh thread each time, since a Thread cannot be started twice.
                this.receiveThread = new BluetoothConn.ReceiveThread();
                this.receiveThread.start();
                this.outputStream.flush();
            } catch (IOException e) {
                Logger.log("mbsSocket.connect().异常啦.." + e.getMessage());
                Logger.log("异常关闭前");
                this.closeConnection();
                Logger.log("异常关闭后");
                this.errorFlag = true;
                return false;
            } finally {
                // Zeroed on every exit, marking no recorded end for the session.
                this.disconnectTime = 0L;
            }

            return true;
        }
    }

    /**
     * Lazily creates one shared instance through the private constructor, which sets no MAC
     * address.
     */
    public static BluetoothConn getInstance() {
        if(instance == null) {
            synchronized(BluetoothConn.class) {
                if(instance == null) {
                    instance = new BluetoothConn();
                }
            }
        }

        return instance;
    }

    public long getConnectedSeconds() {
        // 0 before any connect, the live duration while disconnectTime is 0, otherwise the closed
        // session's length; e.g. connect at 10,000 ms and close at 25,500 ms give 15 s after
        // integer division.
        return 0L == this.connectTime?0L:(0L == this.disconnectTime?(System.currentTimeMillis() - this.connectTime) / 1000L:(this.disconnectTime - this.connectTime) / 1000L);
    }

    public int getBufferPos() {
        return this.bufferPos;
    }

    public long getBytesRead() {
        return this.totalBytesRead;
    }

    int getBondState() {
        // Maps the platform's BOND_NONE (10), BOND_BONDING (11) and BOND_BONDED (12) to 0, 1 and
        // 2; anything else gives 111. Needs a prior connect, since device is set there.
        switch(this.device.getBondState()) {
            case 10:
                return 0;
            case 11:
                return 1;
            case 12:
                return 2;
            default:
                return 111;
        }
    }

    public long getBytesSent() {
        return this.totalBytesSent;
    }

    boolean isConnected() {
        Logger.log("mbConectOk：" + this.connected);
        return this.connected;
    }

    /**
     * Makes a waiting receiveData stop with its stop marker or null; receiveData clears the flag
     * when it starts.
     */
    void killReceiveData() {
        Logger.log("killReceiveData_StopFlg");
        this.stopReceive = true;
    }

    void sendHeartbeat() throws Exception {
        if(this.outputStream != null) {
            // Writes the text "00" as its character bytes, not two zero bytes.
            this.outputStream.write("00".getBytes());
            this.outputStream.flush();
        }

    }

    String getDeviceName() {
        return this.isConnected()?this.device.getName():null;
    }

    String getDeviceAddress() {
        return this.isConnected()?this.device.getAddress():null;
    }

    void closeConnection() {
        Logger.log("closeConn");
        // Does nothing unless connected. disconnectTime is stamped whether or not the closes
        // succeed, and a failed close still drops the stream and socket references.
        if(this.connected) {
            this.timeout = 0;
            this.sendTime = 0L;
            this.lastCheckTime = 0L;
            try {
                this.closing = true;
                if(this.inputStream != null) {
                    this.inputStream.close();
                    Logger.log("closeConn::this.misIn.close()");
                }

                if(this.outputStream != null) {
                    this.outputStream.close();
                }

                if(this.socket != null) {
                    this.socket.close();
                }

                this.connected = false;
            } catch (Exception e) {
                this.inputStream = null;
                this.outputStream = null;
                this.socket = null;
                this.connected = false;
            } finally {
                this.disconnectTime = System.currentTimeMillis();
            }

        }
    }

    final boolean connect(long timeout) {
        this.timeout = (int)timeout;
        return this.createConnection();
    }

    private void createSocket(UUID uuid) {
        try {
            // One device model on API 19 gets a secure RFCOMM socket; other devices above API 10
            // use an insecure one, older ones a secure one.
            if (Build.MODEL.trim().equals("MI4LTE") && sdkVersion == 19) {
                socket = device.createRfcommSocketToServiceRecord(uuid);
            } else if(sdkVersion > 10) {
                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            } else {
                socket = device.createRfcommSocketToServiceRecord(uuid);
            }
        } catch (IOException e) {
            Logger.log("创建bluetoothSocket失败：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of bytes written, -2 when not connected or without an output stream, and
     * -3 after an IOException, which also closes the link. timeout is in seconds and bounds the
     * next receiveData.
     */
    int sendData(byte[] data, int timeout) {
        if(this.connected) {
            try {
                // Clears any unread or partial frame so the reply starts at buffer position 0.
                this.bufferPos = 0;
                this.receivedLen = 0;
                this.expectedLen = 0;
                bufferSize = 3072;
                this.buffer = new byte[bufferSize];
                this.timeout = timeout;
                // Start point of receiveData's timeout.
                this.sendTime = System.currentTimeMillis();
                Logger.log("sendTime.in.SendData::" + this.sendTime);
                this.timedOut = false;
                this.frameReady = false;
                SystemClock.sleep(100L);
                if(this.outputStream != null) {
                    CommandBuilder.lastSendTime = System.currentTimeMillis();
                    this.outputStream.flush();
                    this.outputStream.write(data);
                    this.outputStream.flush();
                    this.totalBytesSent += data.length;
                    return data.length;
                } else {
                    return -2;
                }
            } catch (IOException e) {
                Logger.log("senddate失败关闭前");
                this.closeConnection();
                Logger.log("senddate失败关闭后");
                return -3;
            }
        } else {
            return -2;
        }
    }

    private void clearFlag(byte flag) {
        if(2 == flag) {
            this.readBusy = false;
        } else if(4 == flag) {
            this.writeBusy = false;
        }

    }

    private BluetoothConn() {
    }

    /**
     * Returns the next complete frame including its header, the fixed two-byte marker {48, 55} on
     * timeout or {51, 52} when stopped by killReceiveData, or null when not connected or when the
     * link drops. It relies on the sendTime and timeout set by sendData.
     */
    final byte[] receiveData() {
        if(this.connected) {
            Logger.log("mbReceiveThread::" + this.receiving);
            // Restarts the receive thread if it has ended, then waits 50 ms for it to start.
            if(!this.receiving && !this.receiveThread.isAlive()) {
                if(sdkVersion >= 11) {
                    this.receiveThread = new BluetoothConn.ReceiveThread();
                    this.receiveThread.start();
                }

                SystemClock.sleep(50L);
            }

            Logger.log("outTime* 1000::" + this.timeout * 1000);
            this.stopReceive = false;

            // Polls every 500 ms, so a timeout can overshoot by up to that much: with timeout 5 it
            // gives up at the first poll more than 5000 ms after sendTime. With timeout 0 it waits
            // until data arrives or killReceiveData is called.
            while(this.bufferPos <= 0) {
                SystemClock.sleep(500L);
                long curTime = System.currentTimeMillis();
                int outTime = this.timeout;
                if(outTime > 0 && curTime - this.sendTime > outTime * 1000) {
                    Logger.log("超时(curTime - sendTime)>outTime * 1000::" + (curTime - this.sendTime) + ">" + this.timeout * 1000);
                    Logger.log("outTime::" + this.timeout);
                    Logger.log("curTime::" + curTime);
                    Logger.log("sendTime.in.while::" + this.sendTime);
                    this.timedOut = true;
                    break;
                }

                if(this.stopReceive) {
                    Logger.log("while.break.because (mbKillReceiveData_StopFlg == true)");
                    break;
                }
            }

            Logger.log("isTimeOut::" + this.timedOut);
            if(this.timedOut) {
                return new byte[]{(byte)48, (byte)55};
            } else if(this.stopReceive) {
                return new byte[]{(byte)51, (byte)52};
            } else {
                // After the first loop bufferPos is already positive, so this normally returns on
                // its first pass; it returns null if the link drops first.
                while(this.connected) {
                    if(this.bufferPos > 0) {
                        Logger.log("miBufDataSite::" + this.bufferPos);
                        // Waits until the receive thread is not publishing, then copies exactly
                        // bufferPos bytes and resets buffer and counters before clearing readBusy.
                        this.acquireFlag((byte)1);
                        int cursize = this.bufferPos;
                        byte[] oDataBuf = new byte[cursize];
                        System.arraycopy(this.buffer, 0, oDataBuf, 0, cursize);
                        this.bufferPos = 0;
                        this.receivedLen = 0;
                        this.expectedLen = 0;
                        bufferSize = 3072;
                        this.buffer = new byte[bufferSize];
                        this.clearFlag((byte)2);
                        Logger.log("set outTime = 0");
                        // Later receiveData calls without a new sendData wait without a time
                        // limit.
                        this.timeout = 0;
                        return oDataBuf;
                    }

                    if(this.stopReceive) {
                        return null;
                    }

                    SystemClock.sleep(100L);
                }

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Spin handshake with clearFlag: 1 waits for writeBusy to clear and then sets readBusy, 3
     * waits for readBusy to clear and then sets writeBusy; clearFlag 2 and 4 release them,
     * matching the FLAG_* constants.
     */
    private void acquireFlag(byte dir) {
        if(1 == dir) {
            while(this.writeBusy) {
                SystemClock.sleep(2L);
            }

            this.readBusy = true;
        } else if(3 == dir) {
            while(this.readBusy) {
                SystemClock.sleep(2L);
            }

            this.writeBusy = true;
        }

    }

    String getLastError() {
        return null;
    }

    private class ReceiveThread extends Thread {
        byte[] buf = new byte[1024];
        private static final int BUF_SIZE = 1024;

        ReceiveThread() {
            this.setPriority(10);
        }

        // Reads the frame header ("LK" + 2-byte length) and checks whether the whole frame has arrived
        private void parseHeader() {
            byte head1_1 = BluetoothConn.this.buffer[0];
            byte head1_2 = BluetoothConn.this.buffer[1];
            if(BytesUtil.byteToUnsignedChar(head1_1) == 76 && BytesUtil.byteToUnsignedChar(head1_2) == 75) {
                byte lenH = BluetoothConn.this.buffer[2];
                byte lenL = BluetoothConn.this.buffer[3];
                StringBuilder sbl = new StringBuilder();
                sbl.append("lenH::");
                sbl.append((int) BytesUtil.byteToUnsignedChar(lenH));
                sbl.append(">>>");
                sbl.append("lenL::");
                sbl.append((int) BytesUtil.byteToUnsignedChar(lenL));
                Logger.log(sbl.toString());
                // Big-endian payload length: lenH 0x01 and lenL 0x02 give 258, so the frame is
                // complete at 264 bytes, the payload plus six.
                BluetoothConn.this.expectedLen = (BytesUtil.byteToUnsignedChar(lenH) << 8) + BytesUtil.byteToUnsignedChar(lenL);
                Logger.log("dataLen::" + BluetoothConn.this.expectedLen);
                BluetoothConn.this.frameReady = BluetoothConn.this.receivedLen >= BluetoothConn.this.expectedLen + 6;
            } else {
                // Without the expected header the gathered bytes are discarded by resetting
                // receivedLen, so the next read is written from buffer position 0.
                BluetoothConn.this.expectedLen = 0;
                BluetoothConn.this.receivedLen = 0;
            }

        }

        @Override
        public void run() {
            // Resets frame state so a restarted thread begins a fresh frame.
            BluetoothConn.this.receiving = true;
            BluetoothConn.this.bufferPos = 0;
            BluetoothConn.this.receivedLen = 0;
            BluetoothConn.this.expectedLen = 0;

            receiveLoop:
            while(BluetoothConn.this.connected && BluetoothConn.this.receiving) {
                try {
                    while(true) {
                        Logger.log("开始接收数据...");
                        int len = BluetoothConn.this.inputStream.read(this.buf, 0, 1024);
                        Logger.log("len::" + len + ">>>" + "miBufDataSite::" + BluetoothConn.this.bufferPos);
                        // Bytes read while a previous frame still awaits receiveData are dropped.
                        if(len <= 0 || BluetoothConn.this.bufferPos != 0) {
                            continue;
                        }

                        BluetoothConn.this.receivedLen += len;
                        // One read adds at most 1024 bytes, so a single 1024-byte growth always
                        // makes room; e.g. receivedLen 4000 with bufferSize 3072 grows it to 4096.
                        if(BluetoothConn.this.receivedLen > BluetoothConn.bufferSize) {
                            byte[] byte1 = new byte[BluetoothConn.bufferSize];
                            System.arraycopy(BluetoothConn.this.buffer, 0, byte1, 0, BluetoothConn.bufferSize);
                            BluetoothConn.bufferSize += 1024;
                            BluetoothConn.this.buffer = new byte[BluetoothConn.bufferSize];
                            System.arraycopy(byte1, 0, BluetoothConn.this.buffer, 0, byte1.length);
                        }

                        System.arraycopy(this.buf, 0, BluetoothConn.this.buffer, BluetoothConn.this.receivedLen - len, len);
                        // Header parsing reads the first four bytes, so it waits for at least
                        // five.
                        if(BluetoothConn.this.receivedLen < 5) {
                            continue;
                        }

                        if(BluetoothConn.this.expectedLen == 0) {
                            this.parseHeader();
                        }

                        // Either parseHeader already saw the full frame, or a header parsed
                        // earlier and the byte count has now reached expectedLen + 6; otherwise
                        // reading continues.
                        if(BluetoothConn.this.frameReady) {
                            BluetoothConn.this.frameReady = false;
                        } else {
                            if(BluetoothConn.this.expectedLen == 0) {
                                continue;
                            }

                            if(BluetoothConn.this.receivedLen < BluetoothConn.this.expectedLen + 6) {
                                continue;
                            }

                            BluetoothConn.this.expectedLen = 0;
                        }

                        // Waits for receiveData to finish copying, then publishes the whole
                        // gathered count as bufferPos.
                        BluetoothConn.this.acquireFlag((byte)3);
                        BluetoothConn.this.totalBytesRead += (long)BluetoothConn.this.receivedLen;
                        if(BluetoothConn.this.buffer != null) {
                            Logger.log("iReadCnt::" + BluetoothConn.this.receivedLen);
                            BluetoothConn.this.bufferPos = BluetoothConn.this.receivedLen;
                            BluetoothConn.this.receivedLen = 0;
                            BluetoothConn.this.expectedLen = 0;
                            BluetoothConn.this.clearFlag((byte)4);
                        }
                        continue receiveLoop;
                    }
                } catch (IOException e) {
                    Logger.error("IOException e " + e.toString());
                    if(!BluetoothConn.this.closing) {
                        BluetoothConn.this.inputStream = null;
                        BluetoothConn.this.outputStream = null;
                        BluetoothConn.this.socket = null;
                        BluetoothConn.this.connected = false;
                        BluetoothConn.this.receiving = false;
                    } else {
                        BluetoothConn.this.inputStream = null;
                        BluetoothConn.this.outputStream = null;
                        BluetoothConn.this.socket = null;
                        BluetoothConn.this.connected = false;
                        BluetoothConn.this.receiving = false;
                    }
                }
                break;
            }
        }
    }
}
