/*
 * Single alias: verify gives the same answer as RespondUtil.isSuccess for the response code.
 */
package app.emv.net;

/**
 * 同 {@link RespondUtil}。
 */
public final class CheckUtils {

    private CheckUtils() {
    }

    public static boolean verify(byte[] respondCode) {
        return RespondUtil.isSuccess(respondCode);
    }
}
