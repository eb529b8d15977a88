/*
 * Builds one TLV from a byte value by going through hex text and EmvTlvBuilder.appendTlv, then
 * back to bytes.
 */
package app.emv.net;

/**
 * 单个 TLV 的字节形式，编码同 {@link EmvTlvBuilder}：标签、一字节长度、值。
 */
public final class TlvUtils {

    private TlvUtils() {
    }

    /**
     * ("9F41", {0x12, 0x34}) 得 9F 41 02 12 34
     */
    public static byte[] build(String tag, byte[] value) {
        return BytesUtil.hexToBytes(EmvTlvBuilder.appendTlv(tag, BytesUtil.bytesToHex(value)));
    }
}
