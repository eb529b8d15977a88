/*
 * Encrypts or decrypts strings with DES: encryption turns UTF-8 text into a HexCodec string, and
 * decryption reverses that from the hex back to text.
 */
package app.emv.net;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {

    private static String encrypt(String decrypted, String key) {
        return crypt(Cipher.ENCRYPT_MODE, decrypted, key);
    }

    private static String decrypt(String encrypted, String key) {
        return crypt(Cipher.DECRYPT_MODE, encrypted, key);
    }

    public static String crypt(int cryptMode, String src, String keyStr) {
        try {
            // Key bytes come from the platform default charset; any exception, such as an
            // unsuitable key or malformed hex input, makes crypt return null.
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "DES");

            // initialize cipher
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(cryptMode, key);

            byte[] dataBytes = cryptMode == Cipher.DECRYPT_MODE ? HexCodec.decode(src) : src.getBytes("UTF-8");
            byte[] retBytes = cipher.doFinal(dataBytes);

            return cryptMode == Cipher.DECRYPT_MODE ? new String(retBytes) : HexCodec.encode(retBytes);

        } catch(Exception e)
        {
            return null;
        }
    }
}
