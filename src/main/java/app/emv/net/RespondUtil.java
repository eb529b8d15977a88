/*
 * A code passes only when its first two bytes are ASCII '0'; null or shorter arrays fail.
 */
package app.emv.net;

/**
 * 设备应答码检查：两个 ASCII 字符，"00" 表示成功。
 */
public final class RespondUtil {

    private RespondUtil() {
    }

    public static boolean isSuccess(byte[] respondCode) {
        return respondCode != null && respondCode.length >= 2
                && respondCode[0] == '0' && respondCode[1] == '0';
    }
}
