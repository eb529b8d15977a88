/*
 * Thin static wrappers for hex, text and big-endian integer conversions, nearly all forwarding to
 * BytesUtil.
 */
package app.emv.net;

import java.nio.charset.Charset;

/**
 * 字节工具，交由 {@link BytesUtil} 完成。多字节整数均为大端。
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static byte[] hexToBytes(String hex) {
        return BytesUtil.hexToBytes(hex);
    }

    public static String bytesToHex(byte[] b) {
        return BytesUtil.bytesToHex(b);
    }

    public static char[] encodeHex(byte[] b) {
        // Same characters as bytesToHex, as an array; asString turns such an array back into a
        // String.
        return BytesUtil.bytesToHex(b).toCharArray();
    }

    public static String asString(char[] chars) {
        return new String(chars);
    }

    /**
     * 设备返回的 UTF-8 文本，去掉首尾的空白和补位的 0x00
     */
    public static String toText(byte[] b) {
        // String.trim removes leading and trailing characters at or below U+0020, which includes
        // NUL padding, so a reply like "ABC\0\0" becomes "ABC".
        return new String(b, Charset.forName("UTF-8")).trim();
    }

    public static String toHexDump(byte[] b) {
        return BytesUtil.bytesToSpacedHex(b);
    }

    public static byte[] intToTwoBytes(int value) {
        // Two bytes, high byte first, per the big-endian rule above.
        return BytesUtil.toBytes(value, 2);
    }

    public static int bytesToInt(byte[] b) {
        return BytesUtil.toInt(b);
    }

    public static int toInt(byte high, byte low) {
        return BytesUtil.toInt(high, low);
    }
}
