/*
 * Checks PinBlockCodec's two PIN block forms. One is encrypted with a fixed key; the other is
 * XORed with a field taken from the card number.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinBlockCodecTest {

    private static final String PAN = "6222021234567890123";

    @Test
    public void encryptedPinBlockDecryptsToLengthAndPaddedPin() throws Exception {
        String encrypted = PinBlockCodec.encryptPinBlock("123456");

        byte[] key = BytesUtil.toBytes(ProtocolConstants.encodedCipherA);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        // DESede with key1, key2, key1, built by appending the key's first 8 bytes. This lets a
        // 16-byte key work as triple DES.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BytesUtil.concat(key, Arrays.copyOf(key, 8)), "DESede"));
        // The plain block is the PIN length 06, then the digits, then F padding up to 8 bytes.
        assertEquals("06123456FFFFFFFF", BytesUtil.bytesToHex(cipher.doFinal(BytesUtil.hexToBytes(encrypted))));
    }

    @Test
    public void panMaskedBlockDecodesBackWithThePan() {
        byte[] block = BytesUtil.toBytes(PinBlockCodec.unmaskPinBlock("123456", PAN, 0));
        // PIN field 06 12 34 56 FF.. XOR PAN field 00 00 12 34 56 78 90 12 (12 digits before the check digit)
        assertEquals("06122662A9876FED", BytesUtil.bytesToHex(block));

        byte[] panField = BytesUtil.hexToBytes("0000123456789012");
        // XOR is its own inverse, so applying the PAN field again restores the PIN field.
        for (int i = 0; i < block.length; i++) {
            block[i] ^= panField[i];
        }
        assertEquals(PinBlockCodec.decodeHexKey("123456"), new String(BytesUtil.toChars(block)));
        // A 12-digit card number returns this message string instead of a block.
        assertEquals("CardNumber Length Error", PinBlockCodec.unmaskPinBlock("123456", "622202123456", 0));
    }
}
