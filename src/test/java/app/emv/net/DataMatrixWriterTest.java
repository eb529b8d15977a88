/*
 * Encodes a long text with the project's DataMatrixWriter and reads it back with ZXing's
 * module-level Decoder. It then compares the whole matrix with what ZXing's own writer produces
 * for the same input.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.decoder.Decoder;

import org.junit.Test;

public class DataMatrixWriterTest {

    /**
     * Long enough for a symbol of several data regions, so the inner borders are placed too; the
     * finder and timing borders are checked against ZXing's own writer.
     */
    @Test
    public void encodedTextDecodesBack() throws Exception {
        String text = "Order 20240611-0042 paid by card 6217 **** 5678, amount 128.50 CNY; "
                + "terminal SN DQ8800123, merchant 898310048160011, batch 000123, trace 004567";
        // Width and height of 0 set no minimum size. The module-level Decoder below needs one
        // matrix cell per module and no margin.
        BitMatrix symbol = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
        assertEquals(text, new Decoder().decode(symbol).getText());
        assertEquals(new com.google.zxing.datamatrix.DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0), symbol);
    }
}
