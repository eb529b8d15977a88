/*
 * Checks AztecReader and QuadrantDecoder against Aztec symbols drawn by ZXing's own encoder into
 * plain white pictures. Every test builds its picture with picture(), which places a symbol at 4
 * pixels per module at a chosen spot. The same drawing serves three cases: a direct read, a crop
 * that leaves the symbol out, and a quarter-by-quarter read whose result points must be mapped
 * back to the whole picture.
 */
package app.emv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

import java.util.Arrays;

public class AztecReaderTest {

    private static final String TEXT = "Aztec 6217000012345678 amount 128.50";

    /** Draws the symbol 4 pixels a module at (left, top) on a white picture of the given size. */
    private static BinaryBitmap picture(int width, int height, int left, int top) {
        // ZXing's Aztec encoder with at least 33 percent error correction and 0 layers, which lets
        // the encoder choose the symbol size.
        BitMatrix symbol = Encoder.encode(TEXT, 33, 0).getMatrix();
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
        // Each picture pixel maps back to module (x / 4, y / 4). The whole symbol, 4 × its width
        // from left, must fit inside the picture's width.
        for (int y = 0; y < symbol.getHeight() * 4; y++) {
            for (int x = 0; x < symbol.getWidth() * 4; x++) {
                if (symbol.get(x / 4, y / 4)) {
                    pixels[(top + y) * width + left + x] = 0xFF000000;
                }
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }

    @Test
    public void symbolIsReadBack() throws Exception {
        assertEquals(TEXT, new AztecReader().decode(picture(160, 160, 20, 20)).getText());
    }

    @Test(expected = NotFoundException.class)
    public void pictureWithoutCodeIsNotFound() throws Exception {
        // crop takes left, top, width and height, so this is the bottom-left quarter. The symbol
        // starts at x = 180, so none of it lies inside.
        new AztecReader().decode(picture(320, 320, 180, 20).crop(0, 160, 160, 160));
    }

    /** A symbol in the top-right quarter is found there, its points given in whole-picture terms. */
    @Test
    public void quadrantResultPointsAreShifted() throws Exception {
        Result result = new QuadrantDecoder(new AztecReader()).decode(picture(320, 320, 180, 20));
        assertEquals(TEXT, result.getText());
        // Every point must lie in the top-right quarter (x over 160, y under 160) of the 320-pixel
        // picture, so the quarter's offset must be added back.
        for (ResultPoint point : result.getResultPoints()) {
            assertTrue(point.getX() > 160 && point.getY() < 160);
        }
    }
}
