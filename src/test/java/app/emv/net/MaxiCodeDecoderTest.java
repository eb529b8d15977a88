/*
 * Builds a mode 4 MaxiCode symbol by hand and checks that MaxiCodeDecoder corrects planted errors
 * and reads the text. The codewords are protected with ZXing's Reed–Solomon encoder over the
 * MaxiCode field. Module positions are learned from MaxiCodeBitMatrixParser itself, one module at
 * a time.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import org.junit.Test;

public class MaxiCodeDecoderTest {

    /** Adds ecCount correction codewords after every step-th codeword from start. */
    private static void addCorrection(byte[] codewords, int start, int step, int dataCount, int ecCount) {
        // Gathers the data codewords at start, start + step, and so on into one block. The encoder
        // fills the block's last ecCount entries, which are written back at the same stride.
        int[] block = new int[dataCount + ecCount];
        for (int i = 0; i < dataCount; i++) {
            block[i] = codewords[start + i * step];
        }
        new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(block, ecCount);
        for (int i = 0; i < ecCount; i++) {
            codewords[start + (dataCount + i) * step] = (byte) block[dataCount + i];
        }
    }

    /** A mode 4 symbol with one wrong codeword in each secondary half still reads its text. */
    @Test
    public void modeFourSymbolIsCorrectedAndRead() throws Exception {
        byte[] codewords = new byte[144];
        StringBuilder text = new StringBuilder();
        codewords[0] = 4;
        // Data codewords are 1 to 9 and 20 to 103, with i jumping from 9 to 20 past the primary
        // correction codewords. For i = 1, the codeword is 2 and the letter is B.
        for (int i = 1; i < 104; i = i == 9 ? 20 : i + 1) {
            codewords[i] = (byte) (1 + i % 26); // set A: 1 to 26 are A to Z
            text.append((char) ('A' + i % 26));
        }
        // Primary message: codewords 0 to 9, protected by 10 correction codewords at 10 to 19.
        addCorrection(codewords, 0, 1, 10, 10);
        // The secondary message is split into the even and odd codewords from 20, each half
        // holding 42 data and 20 correction codewords. Together they fill 20 to 143.
        addCorrection(codewords, 20, 2, 42, 20);
        addCorrection(codewords, 21, 2, 42, 20);
        // 30 is even and 57 is odd, so each half gets one error. Both masks are under 64, so the
        // codewords stay six-bit.
        codewords[30] ^= 0x15;
        codewords[57] ^= 0x2A;

        // Each module's codeword bit is found by reading a symbol with only that module set.
        BitMatrix symbol = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                BitMatrix one = new BitMatrix(30, 33);
                one.set(x, y);
                byte[] read = new MaxiCodeBitMatrixParser(one).readCodewords();
                for (int k = 0; k < read.length; k++) {
                    // Sets the module when it feeds a bit that codeword k has set. This relies on
                    // each module feeding at most one bit.
                    if ((read[k] & codewords[k]) != 0) {
                        symbol.set(x, y);
                    }
                }
            }
        }
        assertEquals(text.toString(), new MaxiCodeDecoder().decode(symbol).getText());
    }
}
