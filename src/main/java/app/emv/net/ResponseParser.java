/*
 * Turns raw reply frames from the reader into values. Each public parser first passes the frame
 * through payloadOf, which checks the length, format byte, tail and respond code and returns the
 * data part or null. The parser then builds its result from that data and, where the device
 * classes need them, the header bytes. One shared instance is created on first use and dropped by
 * reset.
 */
package app.emv.net;

import android.os.Handler;

import com.melvelia.ky.oaf.device.BatteryInfo;
import com.melvelia.ky.oaf.device.HWVer;
import com.melvelia.ky.oaf.device.StateResult;
import com.melvelia.pos.datahub.protocol.PackageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析 CommandBuilder 返回的应答帧。帧须通过校验、应答码为 "00"；否则按结果类型返回失败值，带 Handler
 * 的方法另向它发错误码：没有应答 1003，应答无效 1009。
 */
public class ResponseParser {
    private static ResponseParser instance;
    private final PackageUtils packageUtils = new PackageUtils();

    /**
     * This is lazy and synchronized; after reset, the next call builds a new instance.
     */
    public static synchronized ResponseParser getInstance() {
        if (instance == null) {
            instance = new ResponseParser();
        }
        return instance;
    }

    /**
     * @return 电池电压（毫伏），失败为 -1
     */
    public int parseBatteryStatus(byte[] reply) {
        byte[] payload = payloadOf(reply, null);
        if (payload == null) {
            return -1;
        }
        BatteryInfo info = new BatteryInfo(packageUtils.extractHeaderBytes(reply), payload);
        // The reading is scaled by 1000 and rounded, so 3.7 becomes 3700.
        return (int) Math.round(info.getBatttery() * 1000);
    }

    /**
     * @return 盒子的二维码状态（1 可扫码，2 可显示），失败为 -1
     */
    public int parseQRCodeStatus(byte[] reply) {
        byte[] payload = payloadOf(reply, null);
        // The first data byte is read unsigned; an empty data part also gives -1.
        return payload == null || payload.length == 0 ? -1 : payload[0] & 0xff;
    }

    public boolean parseShowQRCodeResult(byte[] reply) {
        // Success here only means a valid frame with respond code "00"; the data itself is not
        // examined.
        return payloadOf(reply, null) != null;
    }

    public boolean parseQueryResult(byte[] reply, Handler handler) {
        byte[] payload = payloadOf(reply, handler);
        // The result is true only when the state value in the data is 0. Any other state, or a bad
        // frame, gives false.
        return payload != null && new StateResult(payload, packageUtils.extractHeaderBytes(reply)).getValue() == 0;
    }

    /**
     * 设备信息：终端号、KSN、固件、应用和硬件版本
     */
    public Map<String, String> parseDeviceInfo(byte[] reply, Handler handler) {
        byte[] payload = payloadOf(reply, handler);
        if (payload == null) {
            return null;
        }
        HWVer ver = new HWVer(payload, packageUtils.extractHeaderBytes(reply));
        Map<String, String> info = new HashMap<>();
        info.put("TERMINALSN", ver.getMachineIFN());
        info.put("KSN", ver.getKsn());
        info.put("FIRMARE_VERSION", ver.getFWVersion());
        info.put("APP_VERSION", ver.getAppVersion());
        info.put("HARDWARE_VERSION", ver.getHardwareVersion());
        return info;
    }

    /**
     * 扫到的付款码放在 "QRCODE" 下
     */
    public Map<String, String> parseQRCode(byte[] reply, Handler handler) {
        byte[] payload = payloadOf(reply, handler);
        if (payload == null) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        info.put("QRCODE", HexUtils.toAscii(payload));
        return info;
    }

    public void reset() {
        instance = null;
    }

    /**
     * 应答帧的数据部分；帧无效或应答失败时为 null，并向 handler（可为 null）发错误码。
     */
    private byte[] payloadOf(byte[] reply, Handler handler) {
        if (reply == null) {
            if (handler != null) {
                // A missing reply is reported as 1003, and any bad or failed frame below is
                // reported as 1009. With a null handler, both cases just return null.
                handler.sendEmptyMessage(ErrorCodes2.CODE_1003);
            }
            return null;
        }
        // The length is checked first so that reply[4] lies inside the array. A frame needs at
        // least 12 bytes, FORMAT_LONG_CHECK at index 4, a valid tail and respond code "00".
        if (reply.length < 12 || reply[4] != PackageUtils.FORMAT_LONG_CHECK || !packageUtils.isValidTailFrame(reply)
                || !RespondUtil.isSuccess(packageUtils.extractHeaderBytes(reply))) {
            Logger.debug("invalid reply: {}", BytesUtil.bytesToHex(reply));
            if (handler != null) {
                handler.sendEmptyMessage(1009);
            }
            return null;
        }
        return packageUtils.extractPayload(reply);
    }
}
