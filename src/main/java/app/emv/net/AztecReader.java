/*
 * Detects and decodes an Aztec symbol in a binarized image with ZXing's Aztec detector and
 * decoder, first reading the image in its normal orientation and then mirrored if that fails. Once
 * a decode succeeds, the detected corner points go to an optional result-point callback from the
 * hints. The text, raw bits and points are then packed into a Result, along with byte segments and
 * error-correction level when present. The reader keeps no state between calls, so reset has
 * nothing to clear.
 */
package app.emv.net;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {

  @Override
  public Result decode(BinaryBitmap image)
      throws NotFoundException, FormatException {
    // Passes null hints, so no result-point callback is notified on this path.
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, FormatException {
    // Try the normal orientation first, then the mirrored one
    FormatException bestEffortError = null;
    NotFoundException bestEffortNotFound = null;
    // One Detector, built from the black matrix, serves both attempts, so the image is binarized
    // only once.
    Detector detector = new Detector(image.getBlackMatrix());
    ResultPoint[] points = null;
    DecoderResult decoderResult = null;
    try {
      // False requests the normal orientation; either detection or decoding may throw, and both
      // are recorded rather than rethrown.
      AztecDetectorResult detectorResult = detector.detect(false);
      points = detectorResult.getPoints();
      Decoder decoder = new Decoder();
      decoderResult = decoder.decode(detectorResult);
    } catch (NotFoundException e) {
      bestEffortNotFound = e;
    } catch (FormatException e) {
      bestEffortError = e;
    }
    // The mirrored attempt runs only when the first attempt produced no decoded result.
    if (decoderResult == null) {
      try {
        AztecDetectorResult detectorResult = detector.detect(true);
        points = detectorResult.getPoints();
        Decoder decoder = new Decoder();
        decoderResult = decoder.decode(detectorResult);
      } catch (NotFoundException | FormatException e) {
        // When both attempts fail, an error from the first attempt wins: first its
        // NotFoundException, then its FormatException, and only otherwise the mirrored attempt's
        // own error.
        if (bestEffortNotFound != null) {
          throw bestEffortNotFound;
        } else if (bestEffortError != null) {
          throw bestEffortError;
        } else {
          throw e;
        }
      }
    }

    // Points is set whenever decoderResult is non-null, because each attempt assigns points before
    // it decodes.
    if (hints != null) {
      ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (rpcb != null) {
        for (ResultPoint point : points) {
          rpcb.foundPossibleResultPoint(point);
        }
      }
    }

    // The timestamp is the wall-clock time at which the Result is built.
    Result result = new Result(
        decoderResult.getText(), decoderResult.getRawBytes(), decoderResult.getNumBits(), points,
        BarcodeFormat.AZTEC, System.currentTimeMillis());

    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

}
