/*
 * Singleton that numbers and frames each QR box command, then sends it over BLE when
 * ProtocolConstants.enableFlagA is set and over the classic reader otherwise, waiting for the
 * reply up to the given seconds. Every frame takes the next sequence number, wrapping after 255,
 * and stamps lastCommandTime. The context passed to getInstance is not used, and reset restarts
 * numbering at 0.
 */
package app.emv.net;

import android.content.Context;

import com.melvelia.pos.datahub.protocol.PackageUtils;

/**
 * 二维码盒子的指令：按 PackageUtils 的帧格式组帧，经当前连接（BLE 或经典蓝牙）发出并等待应答，
 * 返回应答帧（连接断开时为 null），由 ResponseParser 解析。
 */
public class CommandBuilder {
    /** 最近一条指令发出的时间，SwipeController 据此让指令间隔至少 500 毫秒 */
    public static long lastCommandTime = 0;
    /** 最近一次往蓝牙写数据的时间（BluetoothConn） */
    public static long lastSendTime = 0;

    private static final byte CLASS_QR = (byte) ProtocolConstants.CHAR_F1;
    private static final byte[] QR_STATUS_COMMAND = {CLASS_QR, 0x10};
    private static final byte[] SHOW_QR_COMMAND = {CLASS_QR, 0x11};
    private static final byte[] SCAN_QR_COMMAND = {CLASS_QR, 0x12};
    private static final byte[] CANCEL_COMMAND = {CLASS_QR, 0x13};
    /**
     * Seconds to wait for a reply; the scan command adds this to its own timeout.
     */
    private static final int REPLY_SECONDS = 5;

    private static CommandBuilder instance;
    private final PackageUtils packageUtils = new PackageUtils();
    private int sequence = 0;

    public static synchronized CommandBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new CommandBuilder();
        }
        return instance;
    }

    public byte[] buildBatteryStatus() {
        return exchange(PackageUtils.BATTERY_COMMAND, new byte[0], REPLY_SECONDS);
    }

    public byte[] buildQRCodeStatus() {
        return exchange(QR_STATUS_COMMAND, new byte[0], REPLY_SECONDS);
    }

    public byte[] buildDeviceInfo() {
        return exchange(PackageUtils.STATE_COMMAND, new byte[0], REPLY_SECONDS);
    }

    public byte[] buildDeviceDetail() {
        return exchange(PackageUtils.HW_VERSION_COMMAND, new byte[0], REPLY_SECONDS);
    }

    /**
     * @param content 二维码内容，GBK 编码的十六进制串
     * @param appId   两位十六进制的应用号
     * @param time    显示的秒数
     */
    public byte[] buildShowQRCode(String content, String appId, int time) {
        // The head is the first byte of the parsed appId and the display time cast to a byte, so
        // times above 255 wrap; appId "01" with time 30 gives {0x01, 0x1E}.
        byte[] head = {BytesUtil.hexToBytes(appId)[0], (byte) time};
        return exchange(SHOW_QR_COMMAND, BytesUtil.concat(head, BytesUtil.hexToBytes(content)), REPLY_SECONDS);
    }

    /**
     * 让盒子扫付款码，timeout 秒内没有扫到则应答失败
     */
    public byte[] buildQRCode(int timeout) {
        // timeout is sent as one byte and the wait is timeout plus 5 seconds: 30 gives 35 seconds.
        return exchange(SCAN_QR_COMMAND, new byte[]{(byte) timeout}, timeout + REPLY_SECONDS);
    }

    /**
     * 取消正在进行的指令，不等应答
     */
    public void cancelTransfer() {
        // Takes a sequence number like any other command, so the following frame's number advances
        // too.
        byte[] frame = nextFrame(CANCEL_COMMAND, new byte[0]);
        // The frame is sent without using any reply.
        if (ProtocolConstants.enableFlagA) {
            BleManager.getInstance().sendOrder(frame, REPLY_SECONDS);
        } else {
            BluetoothReaderManager.getInstance().writeOrder(frame, REPLY_SECONDS);
        }
    }

    public void reset() {
        sequence = 0;
        lastCommandTime = 0;
    }

    /**
     * synchronized so two concurrent commands never get the same sequence number.
     */
    private synchronized byte[] nextFrame(byte[] command, byte[] data) {
        byte[] frame = packageUtils.buildPacket((byte) sequence, command, data);
        // Masking keeps the number in 0 to 255: after 255 comes 0.
        sequence = (sequence + 1) & 0xff;
        lastCommandTime = System.currentTimeMillis();
        return frame;
    }

    private byte[] exchange(byte[] command, byte[] data, int seconds) {
        byte[] frame = nextFrame(command, data);
        Logger.debug("command: {}", BytesUtil.bytesToHex(frame));
        if (ProtocolConstants.enableFlagA) {
            return BleManager.getInstance().sendOrder(frame, seconds);
        }
        return BluetoothReaderManager.getInstance().transmitOrder(frame, seconds);
    }
}
