/*
 * Pins DesCipher.crypt and CryptoHelper.encrypt to fixed DES results, and checks that crypt's hex
 * output decrypts back to the text.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;

import javax.crypto.Cipher;

import org.junit.Test;

public class DesCipherTest {

    @Test
    public void desCipherMatchesKnownVectorAndDecryptsBack() {
        // DES-ECB, PKCS#5 padding, key "12345678"
        String encrypted = DesCipher.crypt(Cipher.ENCRYPT_MODE, "hello pos", "12345678");
        // crypt returns uppercase hex. Nine bytes of text pad to two 8-byte blocks, hence 32 hex
        // digits.
        assertEquals("1E61F03F2575DE1BE73A3FA3A83FEB15", encrypted);
        assertEquals("hello pos", DesCipher.crypt(Cipher.DECRYPT_MODE, encrypted, "12345678"));
    }

    @Test
    public void cryptoHelperMatchesTheDesReferenceVector() {
        byte[] cipher = CryptoHelper.encrypt(BytesUtil.hexToBytes("133457799BBCDFF1"), BytesUtil.hexToBytes("0123456789ABCDEF"));
        assertEquals("85E813540F0AB405", BytesUtil.bytesToHex(cipher));
    }
}
