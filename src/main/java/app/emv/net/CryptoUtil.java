/*
 * Single alias; encrypt returns exactly what CryptoHelper.encrypt returns.
 */
package app.emv.net;

/**
 * 同 {@link CryptoHelper}。
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static byte[] encrypt(byte[] key, byte[] data) {
        return CryptoHelper.encrypt(key, data);
    }
}
