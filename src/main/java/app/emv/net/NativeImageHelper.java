/*
 * Wraps a native image engine: the constructor creates the engine, and every other call passes its
 * handle to NativeImage. init and loadJpeg report success only when the native call returns 1. The
 * getters return 0 if nativeImage is null. finalize frees the image and closes the engine, then
 * zeroes the handle so a second call does nothing.
 */
package app.emv.net;

import com.ym.ocr.img.NativeImage;

public class NativeImageHelper {

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_PARTIAL = 1;

    public static final int STATUS_PENDING = 2;

    public static final int MODE_SINGLE = 1;

    public static final int MODE_TRIPLE = 3;

    public static final int MODE_DEFAULT = 1;

    public static final int FLAG_NONE = 0;

    public static final int ERROR_GENERIC = -1;

    public static final int ERROR_PARAM = -2;

    public static final int ERROR_NOMEM = -3;

    /**
     * Native engine handle; 0 means none is open, which finalize checks before releasing anything.
     */
    protected long engine = 0;

    protected NativeImage nativeImage = null;

    public NativeImageHelper() {
        nativeImage = new NativeImage();
        engine = nativeImage.createEngine();
    }

    public boolean init(int height, int width) {

        if (nativeImage != null) {
            if (nativeImage.initImage(this.engine, height, width) == 1) {
                return true;
            }
        }
        return false;
    }

    public long getImageData() {
        long data = 0;
        if (nativeImage != null) {
            data = nativeImage.getImageDataEx(this.engine);
        }
        return data;
    }

    public int getHeight() {
        int height = 0;
        if (nativeImage != null) {
            height = nativeImage.getImageHeight(this.engine);
        }
        return height;
    }

    public int getWidth() {
        int width = 0;
        if (nativeImage != null) {
            width = nativeImage.getImageWidth(this.engine);
        }
        return width;
    }

    @Override
    public void finalize() {

        if (nativeImage != null && engine != 0) {
            // The image is freed before the engine is closed, both through the same handle.
            nativeImage.freeImage(this.engine);
            nativeImage.closeEngine(this.engine);
            engine = 0;
        }
    }

    public boolean loadJpeg(byte[] content) {
        if (nativeImage != null) {
            // A null content throws NullPointerException when its length is read.
            if (nativeImage.loadmemjpg(this.engine, content, content.length) == 1) {
                return true;
            }
        }
        return false;
    }

    public int getComponents() {
        int comp = 0;
        if (nativeImage != null) {
            comp = nativeImage.getImageComponent(engine);
        }
        return comp;
    }

}
