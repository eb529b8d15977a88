/*
 * Gives one-byte XOR and two-byte additive checksums over a slice of a frame.
 */
package app.emv.net;

import java.util.Arrays;

/**
 * 报文校验，区间均为 [start, end)。
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    /**
     * 逐字节异或
     */
    public static byte checksum8(byte[] data, int start, int end) {
        return (byte) BytesUtil.xor(Arrays.copyOfRange(data, start, end));
    }

    /**
     * 无符号字节累加和的低 16 位，大端两字节
     */
    public static byte[] checksum16(byte[] data, int start, int end) {
        int sum = 0;
        for (int i = start; i < end; i++) {
            // Masking adds each byte as 0 to 255; bytes 0xFF and 0x02 sum to 257, or 0x01 0x01.
            sum += data[i] & 0xff;
        }
        return BytesUtil.toBytes(sum, 2);
    }
}
