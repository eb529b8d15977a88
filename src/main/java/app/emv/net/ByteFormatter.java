/*
 * One-method hex helper for log text; its format is whatever BytesUtil.bytesToHex produces.
 */
package app.emv.net;

/**
 * 日志中的十六进制显示，交由 {@link BytesUtil} 完成。
 */
public final class ByteFormatter {

    private ByteFormatter() {
    }

    public static String toHex(byte[] b) {
        return BytesUtil.bytesToHex(b);
    }
}
