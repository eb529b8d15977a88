/*
 * Single alias turning a hex string into bytes through BytesUtil.hexToBytes.
 */
package app.emv.net;

/**
 * 十六进制转换，交由 {@link BytesUtil} 完成。
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static byte[] hexStringToBytes(String hex) {
        return BytesUtil.hexToBytes(hex);
    }
}
