// Stand-in for the OCR library's native image engine (com.ym.ocr, not served): engines are
// handles to images held in Java; a JPEG is decoded with Android's BitmapFactory. Calls that
// succeed return 1.
package com.ym.ocr.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class NativeImage {

    private final Map<Long, Bitmap[]> engines = new HashMap<Long, Bitmap[]>();
    private long nextEngine = 1;

    /** A new engine handle, never 0. */
    public synchronized long createEngine() {
        long engine = nextEngine++;
        engines.put(engine, new Bitmap[1]);
        return engine;
    }

    /** Gives the engine an empty image of the given size. */
    public synchronized int initImage(long engine, int height, int width) {
        Bitmap[] image = engines.get(engine);
        if (image == null || height <= 0 || width <= 0) {
            return 0;
        }
        image[0] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return 1;
    }

    public synchronized int loadmemjpg(long engine, byte[] content, int length) {
        Bitmap[] image = engines.get(engine);
        Bitmap decoded = BitmapFactory.decodeByteArray(content, 0, length);
        if (image == null || decoded == null) {
            return 0;
        }
        image[0] = decoded;
        return 1;
    }

    /** The engine's handle while it holds an image, else 0. */
    public synchronized long getImageDataEx(long engine) {
        Bitmap image = image(engine);
        return image == null ? 0 : engine;
    }

    public synchronized int getImageWidth(long engine) {
        Bitmap image = image(engine);
        return image == null ? 0 : image.getWidth();
    }

    public synchronized int getImageHeight(long engine) {
        Bitmap image = image(engine);
        return image == null ? 0 : image.getHeight();
    }

    /** Colour components per pixel: 1 for an alpha-only image, else 3. */
    public synchronized int getImageComponent(long engine) {
        Bitmap image = image(engine);
        if (image == null) {
            return 0;
        }
        return image.getConfig() == Bitmap.Config.ALPHA_8 ? 1 : 3;
    }

    public synchronized void freeImage(long engine) {
        Bitmap[] image = engines.get(engine);
        if (image != null) {
            image[0] = null;
        }
    }

    public synchronized void closeEngine(long engine) {
        engines.remove(engine);
    }

    private Bitmap image(long engine) {
        Bitmap[] image = engines.get(engine);
        return image == null ? null : image[0];
    }
}
