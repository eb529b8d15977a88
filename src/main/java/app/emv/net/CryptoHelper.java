/*
 * Encrypts with single or triple DES through the standard JCE Cipher API, choosing the algorithm
 * by key length.
 */
package app.emv.net;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/3DES ECB 加密，不补位（数据长度须为 8 的倍数）。
 * 8 字节密钥用 DES，16 字节密钥按 K1K2K1 用 3DES，24 字节密钥用 3DES。
 */
public final class CryptoHelper {

    private CryptoHelper() {
    }

    /**
     * @return 密文；密钥或数据长度不合要求时返回 null
     */
    public static byte[] encrypt(byte[] key, byte[] data) {
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                // A 16-byte key K1K2 is extended with its first 8 bytes; other lengths pass
                // unchanged, and an invalid one makes init throw, so null is returned.
                byte[] key24 = key.length == 16 ? BytesUtil.concat(key, Arrays.copyOf(key, 8)) : key;
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
            }
            // Data not a multiple of 8 bytes makes doFinal throw, also caught below.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Logger.error("encrypt error: {}", e);
            return null;
        }
    }
}
