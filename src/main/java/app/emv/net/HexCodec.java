/*
 * encode and decode pass straight through to BytesUtil.bytesToHex and BytesUtil.hexToBytes.
 */
package app.emv.net;

/**
 * 十六进制编解码，交由 {@link BytesUtil} 完成。
 */
public final class HexCodec {

    private HexCodec() {
    }

    public static String encode(byte[] b) {
        return BytesUtil.bytesToHex(b);
    }

    public static byte[] decode(String hex) {
        return BytesUtil.hexToBytes(hex);
    }
}
