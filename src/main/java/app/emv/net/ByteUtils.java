/*
 * Static byte helpers with many aliases: hex text, UTF-8 text, big-endian two- and four-byte
 * integers, concatenation, binary-to-hex and track unpacking, almost all delegating to BytesUtil
 * or HexUtils. Several methods with different names give identical results, so callers may use any
 * of them.
 */
package app.emv.net;

import java.nio.charset.Charset;

/**
 * 字节工具，交由 {@link BytesUtil} 完成。多字节整数均为大端。
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte[] hexToBytes(String hex) {
        return BytesUtil.hexToBytes(hex);
    }

    /**
     * 十六进制的密钥串转为字节
     */
    public static byte[] keyStringToBytes(String key) {
        return BytesUtil.hexToBytes(key);
    }

    public static byte[] stringToBytes(String s) {
        return BytesUtil.stringToBytes(s);
    }

    public static byte[] encodeString(String s) {
        // Explicit UTF-8, so the bytes do not depend on the platform default charset.
        return s.getBytes(Charset.forName("UTF-8"));
    }

    public static String bytesToHex(byte[] b) {
        return BytesUtil.bytesToHex(b);
    }

    public static String toHex(byte[] b) {
        return BytesUtil.bytesToHex(b);
    }

    public static String toHexString(byte[] b) {
        return BytesUtil.bytesToHex(b);
    }

    public static String toDebugString(byte[] b) {
        return BytesUtil.bytesToSpacedHex(b);
    }

    public static String formatBytes(byte[] b) {
        return BytesUtil.bytesToSpacedHex(b);
    }

    /**
     * 十六进制数值取两个字节："1" 得 {0x00, 0x01}
     */
    public static byte[] toBytes(String hexNumber) {
        // Parses the text as base 16 before taking two bytes: "1F" gives 31, then {0x00, 0x1F};
        // non-hex text throws NumberFormatException.
        return BytesUtil.toBytes(Integer.parseInt(hexNumber, 16), 2);
    }

    public static byte[] toBytes(int value) {
        return BytesUtil.toBytes(value, 2);
    }

    public static byte[] shortToBytes(short value) {
        return BytesUtil.toBytes(value, 2);
    }

    public static byte[] intToBytes(int value) {
        return BytesUtil.toBytes(value, 4);
    }

    public static byte lengthToByte(int length) {
        // Keeps only the low eight bits: 300 becomes 44, so lengths above 255 wrap.
        return (byte) length;
    }

    public static int twoBytesToInt(byte high, byte low) {
        return BytesUtil.toInt(high, low);
    }

    public static int bytesToInt(byte high, byte low) {
        return BytesUtil.toInt(high, low);
    }

    public static int lengthOf(byte high, byte low) {
        return BytesUtil.toInt(high, low);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        return BytesUtil.concat(a, b);
    }

    public static byte[] mergeTlv(byte[][] tlvs) {
        return BytesUtil.concat(tlvs);
    }

    /**
     * 8 位二进制串转两位十六进制："00001010" 得 "0A"
     */
    public static String binaryToHex(String bits) {
        // parseInt with radix 2 accepts up to 31 bits and the cast keeps the low eight, so
        // "100000001" gives "01" and "11111111" gives "FF".
        return BytesUtil.bytesToHex(new byte[]{(byte) Integer.parseInt(bits, 2)});
    }

    /**
     * BCD 压缩的磁道数据展开为 ASCII 字符，同 {@link HexUtils#unpack}
     */
    public static byte[] decodeTrack(byte[] data) {
        return HexUtils.unpack(data);
    }
}
