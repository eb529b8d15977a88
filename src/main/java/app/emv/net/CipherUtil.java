/*
 * Hex helpers for MAC work; xorHex combines two hex strings through BytesUtil.
 */
package app.emv.net;

/**
 * 计算 MAC 用的十六进制运算，交由 {@link BytesUtil} 完成。
 */
public final class CipherUtil {

    private CipherUtil() {
    }

    public static String bytesToHex(byte[] b) {
        return BytesUtil.bytesToHex(b);
    }

    public static byte[] hexToBytes(String hex) {
        return BytesUtil.hexToBytes(hex);
    }

    public static String xorHex(String a, String b) {
        return BytesUtil.xorHex(a, b);
    }
}
