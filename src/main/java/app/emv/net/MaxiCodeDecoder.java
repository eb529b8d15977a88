/*
 * Decodes a MaxiCode symbol from a BitMatrix. MaxiCodeBitMatrixParser reads the codewords, and the
 * first 20 (10 data, 10 EC) are corrected as one Reed-Solomon block. The low four bits of codeword
 * 0 then choose the secondary layout, which is corrected as two interleaved halves. Finally the
 * data codewords are gathered and handed with the mode to DecodedResultFactory. One
 * ReedSolomonDecoder over the MaxiCode 64-element field serves every correction.
 */
package app.emv.net;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * MaxiCode 解码器
 * 读取码字，经 Reed-Solomon 纠错后提取数据码字并解码。
 */
public final class MaxiCodeDecoder {
  /**
   * 纠错时不区分奇偶位
   */
  private static final int BOTH_PARITY = 0;
  /**
   * 纠错时处理奇数位
   */
  private static final int ODD_PARITY = 1;
  /**
   * 纠错时处理偶数位
   */
  private static final int EVEN_PARITY = 2;

    /**
     * MaxiCode 纠错所用的 Reed-Solomon 解码器
     */
    private final ReedSolomonDecoder reedSolomonDecoder = new ReedSolomonDecoder(
            GenericGF.MAXICODE_FIELD_64);

  public DecoderResult decode(BitMatrix bits) throws ChecksumException,
                                                                                        FormatException {
    return decode(bits, null);
  }

  public DecoderResult decode(BitMatrix bits, Map<DecodeHintType,?> hints) throws FormatException,
                                                                                                                               ChecksumException {
    byte[] codewords = new MaxiCodeBitMatrixParser(bits).readCodewords();
    correctErrors(codewords, 0, 10, 10, BOTH_PARITY);
    // The mode is read only after the primary block has been corrected, so it comes from repaired
    // data.
    int mode = codewords[0] & 0x0F;
    byte[] datawords;

    switch (mode) {
      case 2:
      case 3:
      case 4:
        // Modes 2 to 4: 84 data plus 40 EC codewords from index 20, 124 in all, split by position
        // into two codes of 62, each with 20 EC symbols.
        correctErrors(codewords, 20, 84, 40, ODD_PARITY);
        correctErrors(codewords, 20, 84, 40, EVEN_PARITY);
        // 94 = 10 primary data codewords + 84 secondary data codewords.
        datawords = new byte[94];
        break;
      case 5:
        // Mode 5 uses the same 124 positions but shifts the split to 68 data and 56 EC, so each
        // half has 28 EC symbols.
        correctErrors(codewords, 20, 68, 56, ODD_PARITY);
        correctErrors(codewords, 20, 68, 56, EVEN_PARITY);
        // 78 = 10 primary data codewords + 68 secondary data codewords.
        datawords = new byte[78];
        break;
      default:
        // Modes 0, 1 and 6 to 15 have no layout here and fail as a format error.
        throw FormatException.getFormatInstance();
    }

    System.arraycopy(codewords, 0, datawords, 0, 10);
    // Skips indexes 10 to 19, the primary EC codewords; datawords[10] onward come from
    // codewords[20] onward.
    System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);
    return DecodedResultFactory.decode(datawords, mode);
  }

  /**
   * 对 MaxiCode 码字进行纠错。
   *
   * @param codewordBytes MaxiCode 码字
   * @param start 哪个地方开始
   * @param dataCodewords 多少个数据码字
   * @param ecCodewords 多少个错误纠错码字
   * @param mode 奇偶模式（BOTH_PARITY / ODD_PARITY / EVEN_PARITY）
   */
  private void correctErrors(byte[] codewordBytes,
                             int start,
                             int dataCodewords,
                             int ecCodewords,
                             int mode) throws ChecksumException {
    int codewords = dataCodewords + ecCodewords;
    // A parity mode takes every second codeword, so the block and its EC count are both halved.
    int divisor = mode == BOTH_PARITY ? 1 : 2;

    int[] codewordsInts = new int[codewords / divisor];
    for (int i = 0; i < codewords; i++) {
      // mode - 1 is the residue kept: ODD_PARITY keeps i = 0, 2, 4… and EVEN_PARITY keeps i = 1,
      // 3, 5…; i / 2 packs them densely, for example i = 4 to slot 2.
      if (mode == BOTH_PARITY || i % 2 == mode - 1) {
        codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
      }
    }
    try {
      // The decoder repairs codewordsInts in place, treating its last ecCodewords / divisor
      // entries as the EC symbols.
      reedSolomonDecoder.decode(codewordsInts, ecCodewords / divisor);
    } catch (ReedSolomonException ignored) {
      // An uncorrectable block reaches callers of decode as ChecksumException.
      throw ChecksumException.getChecksumInstance();
    }

    // Copy back into array of bytes -- only need to worry about the bytes that were data
    // We don't care about errors in the error-correction codeword bytes
    for (int i = 0; i < dataCodewords; i++) {
      if (mode == BOTH_PARITY || i % 2 == mode - 1) {
        codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
      }
    }
  }

}
