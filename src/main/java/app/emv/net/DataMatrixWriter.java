/*
 * Encodes a non-empty string as a Data Matrix symbol using ZXing's encoder classes. encode checks
 * its arguments and reads the shape and size hints. It then encodes the text into codewords, picks
 * a symbol that fits, appends error correction and places the bits into the data regions.
 * buildMatrix then surrounds each region with solid and alternating edges and converts the result
 * to a BitMatrix. The returned matrix has one bit per module, at the symbol's own size.
 */
package app.emv.net;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a {@link BitMatrix}.
 */
public final class DataMatrixWriter implements Writer {

    /**
     * Delegates with null hints, so no shape constraint and no size bounds apply.
     */
    @Override
    public BitMatrix encode(String contents,
                                   BarcodeFormat format,
                                   int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                                   BarcodeFormat format,
                                   int width, int height,
                                   Map<EncodeHintType, ?> hints) {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero is accepted; width and height are not used after this check, and the result is
        // sized by the chosen symbol.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
                    height);
        }

        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        if (hints != null) {
            // Each hint is cast to its expected type, so a value of another type throws
            // ClassCastException.
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        //1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

        // The trailing true makes lookup throw instead of returning null when no symbol within the
        // shape and size bounds can hold the encoded length.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement placement =
                new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        placement.place();

        //4. step: low-level encoding
        return buildMatrix(placement, symbolInfo);
    }

    /**
     * Builds the matrix.
     *
     * @param placement       The placement.
     * @param symbolInfo      The symbol info.
     * @return The matrix.
     */
    private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo) {
        int symbolWidth = symbolInfo.getSymbolDataWidth();
        int symbolHeight = symbolInfo.getSymbolDataHeight();

        // The full symbol exceeds the data area by two modules per region on each axis, one for
        // each edge.
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        int matrixY = 0;

        // Example: a 10x10 symbol has one 8x8 region. For y=0 the loop first writes the
        // alternating top row at matrixY 0, then the data row at matrixY 1, between a solid left
        // module and an alternating right one. After y=7 the solid bottom row lands at matrixY 9.
        for (int y = 0; y < symbolHeight; y++) {
            //Fill the top edge with alternate 0 / 1
            int matrixX;
            if ((y % symbolInfo.matrixHeight) == 0) {
                matrixX = 0;
                for (int x2 = 0; x2 < symbolInfo.getSymbolWidth(); x2++) {
                    matrix.setBit(matrixX, matrixY, (x2 % 2) == 0);
                    matrixX++;
                }
                matrixY++;
            }
            matrixX = 0;
            for (int x = 0; x < symbolWidth; x++) {
                //Fill the left edge with full 1
                if ((x % symbolInfo.matrixWidth) == 0) {
                    matrix.setBit(matrixX, matrixY, true);
                    matrixX++;
                }
                // matrixX runs ahead of x because edge columns are inserted around each region.
                matrix.setBit(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;
                //Fill the right edge with alternate 0 / 1
                if ((x % symbolInfo.matrixWidth) == (symbolInfo.matrixWidth - 1)) {
                    matrix.setBit(matrixX, matrixY, (y % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;
            //Fill the bottom edge with full 1
            if ((y % symbolInfo.matrixHeight) == (symbolInfo.matrixHeight - 1)) {
                matrixX = 0;
                for (int x2 = 0; x2 < symbolInfo.getSymbolWidth(); x2++) {
                    matrix.setBit(matrixX, matrixY, true);
                    matrixX++;
                }
                matrixY++;
            }
        }

        return toCommonMatrix(matrix);
    }

    /**
     * Convert the ByteMatrix to com.google.zxing.common.BitMatrix
     *
     * @param matrix The input matrix.
     * @return The output matrix.
     */
    private static BitMatrix toCommonMatrix(ByteMatrix matrix) {
		BitMatrix bitMatrix = new BitMatrix(matrix.getWidth(), matrix.getHeight());
        bitMatrix.clear();
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Only cells equal to 1 are set. Any other value leaves the bit as it stands after
                // clear().
                if (matrix.get(x, y) == 1) {
                    bitMatrix.set(x, y);
                }
            }
        }

        return bitMatrix;
    }

}
