/*
 * Gives the same answer as RespondUtil for every input.
 */
package app.emv.net;

/**
 * 同 {@link RespondUtil}。
 */
public final class StatusUtil {

    private StatusUtil() {
    }

    public static boolean isSuccess(byte[] respondCode) {
        return RespondUtil.isSuccess(respondCode);
    }
}
