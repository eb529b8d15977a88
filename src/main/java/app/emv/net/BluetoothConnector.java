/*
 * Keeps one shared Bluetooth link behind a lazily created singleton and sends command bytes over
 * it in chunks. connect closes any open link and replaces it with a new connection to the given
 * address. Each send method first refreshes connected, and does nothing or returns null while the
 * link is closed. sendData and sendPacketed read one reply after their last chunk; sendOrder reads
 * none. Small helpers compute an XOR checksum, read big-endian bytes and test digit strings.
 */
package app.emv.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alvadex.libqrcode.model.DcBlueDevice;

import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class BluetoothConnector extends Thread {
    private static BluetoothConnector instance;
    private static final String TAG = "ConnectDevice";
    private BluetoothConn connection = BluetoothConn.getInstance();
    private boolean connected = false;

    /**
     * Creates the one instance on the first call, locking only while it is still null.
     */
    public static BluetoothConnector getInstance() {
        if (instance == null) {
            synchronized (BluetoothConnector.class) {
                if (instance == null) {
                    instance = new BluetoothConnector();
                }
            }
        }
        return instance;
    }

    /**
     * connect
     *
     * @param deviceAddr
     */
    public void connect(String deviceAddr, Context activity, long timetoWait) {
        connected = connection.isConnected();
        if (connected){
            Logger.debug("connectDevice is connection begfore");
            connection. closeConnection();
            Logger.debug("connectDevice is connection after");
        }
        Logger.debug("connectDevice::new BlueCom");
        connection = new BluetoothConn(deviceAddr, activity);
        // Stores whether the new link opened within timetoWait; callers learn the outcome only
        // through isConnected.
        connected = connection.connect(timetoWait);
    }

    public void sendOrder(byte[] cmdBytes, int recvWaitTime) {
        connected = connection.isConnected();
        if (connected) {
            if (cmdBytes == null) {
                return;
            }
            Logger.debug("orderStr::" + BytesUtil.bytesToHexUpper(cmdBytes));
            int c = 0;
            int sendLenght = 0;
            // Over 200 bytes, the first 200 go out as one packet and the rest as a second packet
            // of any length, e.g. 450 bytes as 200 then 250; shorter commands go as one packet.
            if (cmdBytes.length > 200) {
                int orderStrPacket = 200;
                byte[] orderStrPacket1 = new byte[orderStrPacket];
                System.arraycopy(cmdBytes, 0, orderStrPacket1, 0, orderStrPacket);
                sendLenght = orderStrPacket1.length;
                c = connection.sendData(orderStrPacket1, recvWaitTime);
                Logger.debug("cancel c::" + c);
            }
            byte[] orderStrPacket2 = new byte[cmdBytes.length - sendLenght];
            System.arraycopy(cmdBytes, sendLenght, orderStrPacket2, 0, cmdBytes.length - sendLenght);
            c += connection.sendData(orderStrPacket2, recvWaitTime);
            Logger.debug("cancel c::" + c);
        }
    }

    /**
     * @param packet 命令
     */
    public byte[] sendData(byte[] packet, int recvTime) {
        connected = connection.isConnected();
        if (connected) {
            if (packet == null) {
                return null;
            }
            Logger.debug("connectDevice orderStr::" + BytesUtil.bytesToHexUpper(packet));
            int packetLenth = packet.length;
            int c = 0;
            int limit = ProtocolConstants.bufferSize;
            // Ceiling division: with a limit of 100, 250 bytes need 3 chunks (100, 100, 50) and
            // 200 bytes need 2.
            int times = packetLenth % limit > 0 ? packetLenth / limit + 1 : packetLenth / limit;
            for (int i = 0; i < times; i++) {
                byte[] orderStrPacket = null;
                if (packetLenth >= (i + 1) * limit) {
                    orderStrPacket = new byte[limit];
                    System.arraycopy(packet, i * limit, orderStrPacket, 0, limit);
                } else {
                    orderStrPacket = new byte[packetLenth - i * limit];
                    System.arraycopy(packet, i * limit, orderStrPacket, 0, packetLenth - i * limit);
                }
                // c keeps only the last chunk's result; an empty packet sends nothing and leaves c
                // at 0, so null is returned.
                c = connection.sendData(orderStrPacket, recvTime);
                Logger.debug("normal c::" + c);
            }
            // One reply is read after every chunk is sent, and it is returned only if the last
            // send reported more than 0.
            byte[] jieshou = connection.receiveData();
            if (c > 0 && jieshou != null) {
                Logger.debug("connectDevice jieshou::" + BytesUtil.bytesToHexUpper(jieshou));
                return jieshou;
            }
        }
        Logger.debug("blueCom disConnected");
        return null;
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void close() throws Exception {
        connection.sendHeartbeat();
    }

    public byte[] sendPacketed(byte[] orderStr, int recvTime) {
        connected = connection.isConnected();
        if (connected) {
            if (orderStr == null) {
                return null;
            }
            Logger.debug("connectDevice orderStr::" + BytesUtil.bytesToHexUpper(orderStr));
            // Chunks of 100 bytes: 250 bytes go from offsets 0, 100 and 200 as 100, 100 and 50
            // bytes.
            int limit = 100;
            int packetLenth = orderStr.length;
            int c = 0;
            int offset = 0;
            while (packetLenth > offset) {
                int endL = packetLenth - offset;
                if (endL >= limit) {
                    endL = limit;
                }
                byte[] orderStrPacket1 = new byte[endL];
                Logger.debug("connectDevice offset::" + offset + " endL::" + endL + " orderStrPacket1::" + orderStrPacket1.length);
                System.arraycopy(orderStr, offset, orderStrPacket1, 0, endL);
                Logger.debug(BytesUtil.bytesToHexUpper(orderStrPacket1));
                c = connection.sendData(orderStrPacket1, recvTime);
                // The first chunk the connection reports as unsent ends the loop with c at 0 or
                // less, so the reply below is discarded.
                if (c <= 0) {
                    break;
                }
                offset += limit;
                Logger.debug("normal c::" + c);
            }
            byte[] jieshou = connection.receiveData();
            if (c > 0 && jieshou != null) {
                Logger.debug("connectDevice jieshou::" + BytesUtil.bytesToHexUpper(jieshou));
                return jieshou;
            }
        }
        Logger.debug("blueCom disConnected");
        return null;
    }

    /**
     * XOR of all bytes, e.g. {0x01, 0x03} gives 0x02; an empty array gives 0.
     */
    static byte xorChecksum(byte[] codeText) {
        byte ck = 0;
        for (byte c : codeText)
            ck ^= c;
        return ck;
    }


    public DcBlueDevice getDevice() {
        if (connection.isConnected()) {
            return new DcBlueDevice(connection.getDeviceName(), connection.getDeviceAddress(), connection.getLastError(), null);
        }
        return null;
    }


    public int getBondState() {
        return connection.getBondState();
    }

    /**
     * Stops the receive side before closing the link; always returns false.
     */
    public boolean disconnect() {
        Logger.debug("disconnectDevice before");
        connection.killReceiveData();
        connection.closeConnection();
        Logger.debug("disconnectDevice after");
        return false;
    }

    /**
     * Big-endian unsigned read, e.g. {0x01, 0x02} gives 258; an empty array gives 0, and beyond
     * four bytes only the last four remain after shifting.
     */
    public int bytesToInt(byte[] b) {
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        for (int i = 0; i < b.length; i++) {
            res <<= 8;
            temp = b[i] & mask;
            res |= temp;
        }
        return res;
    }

    /**
     * True only for a non-empty string made of digits 0 to 9, e.g. "042" but not "-1"; a null str
     * throws NullPointerException at equals.
     */
    public static boolean isNumeric(String str) {
        if (!str.equals("")) {
            Pattern pattern = Pattern.compile("[0-9]*");
            return pattern.matcher(str).matches();
        }
        return false;
    }


}
