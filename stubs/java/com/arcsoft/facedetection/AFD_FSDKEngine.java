// Stand-in for the ArcSoft face-detection engine (not served): a face service, so it is not
// rebuilt. It hands the still-image search to Android's own android.media.FaceDetector, after
// turning the NV21 frame (format 2050) back into a bitmap.
package com.arcsoft.facedetection;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.util.List;

public class AFD_FSDKEngine {

    private static final int NV21 = 2050;

    private int maxFaces;

    /**
     * appId and sdkKey go unchecked here, and orientPriority and scale are ignored, unlike
     * ArcSoft's engine, which rejects a key it cannot verify.
     */
    public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority, int scale, int maxFaceNum) {
        if (maxFaceNum <= 0) {
            return new AFD_FSDKError(AFD_FSDKError.MERR_INVALID_PARAM);
        }
        maxFaces = maxFaceNum;
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    /** Adds each face found in the frame to result. */
    public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format, List<AFD_FSDKFace> result) {
        if (maxFaces == 0) {
            return new AFD_FSDKError(AFD_FSDKError.MERR_BAD_STATE);
        }
        // FaceDetector needs an even width.
        int evenWidth = width & ~1;
        if (format != NV21 || evenWidth == 0 || data.length < width * height * 3 / 2) {
            return new AFD_FSDKError(AFD_FSDKError.MERR_INVALID_PARAM);
        }
        Bitmap bitmap = Bitmap.createBitmap(toArgb(data, width, height), 0, width, evenWidth, height, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
        int found = new FaceDetector(evenWidth, height, maxFaces).findFaces(bitmap, faces);
        for (int i = 0; i < found; i++) {
            result.add(new AFD_FSDKFace());
        }
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
        maxFaces = 0;
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    private static int[] toArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = (nv21[y * width + x] & 0xff) - 16;
                int uv = frame + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = 1192 * Math.max(luma, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
