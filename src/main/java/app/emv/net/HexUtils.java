/*
 * Helpers for card data bytes: hex in BytesUtil's case or lowercased, raw ASCII text, BCD unpacked
 * to ASCII digits, and a two-byte length from BytesUtil.toInt.
 */
package app.emv.net;

import java.nio.charset.Charset;

/**
 * 十六进制与 ASCII 转换，交由 {@link BytesUtil} 完成。
 */
public final class HexUtils {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private HexUtils() {
    }

    /**
     * 小写十六进制，磁道数据以 'f' 补位
     */
    public static String toHex(byte[] b) {
        return BytesUtil.bytesToHex(b).toLowerCase();
    }

    public static String toHexString(byte[] b) {
        return BytesUtil.bytesToHex(b);
    }

    public static String toAscii(byte[] b) {
        // Decoding with US-ASCII turns bytes above 0x7F into the replacement character.
        return new String(b, ASCII);
    }

    /**
     * BCD 每半字节展开为一个 ASCII 字符：{0x25, 0x12} 得 "2512" 的字节
     */
    public static byte[] unpack(byte[] bcd) {
        return BytesUtil.bytesToHex(bcd).getBytes(ASCII);
    }

    public static int combineLength(byte high, byte low) {
        return BytesUtil.toInt(high, low);
    }
}
