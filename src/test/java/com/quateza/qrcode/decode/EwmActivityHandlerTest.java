/*
 * Feeds synthetic camera preview frames through CameraManager's shadowed camera to
 * EwmActivityHandler and watches ScanActivity collect onScanResult calls. frame paints either a QR
 * code or a blank frame at the preview size and converts it to YUV bytes. deliver fires the
 * preview callback and polls the main looper until the expected count of results arrives. After
 * each test the handler is quit and the camera driver closed.
 */
package com.quateza.qrcode.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.emv.net.BitmapUtils;
import app.emv.net.CameraManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EwmActivityHandlerTest {

    /** Stands for the scanner screen: it receives onScanResult like EwmQrCodeActivity. */
    public static class ScanActivity extends Activity {
        final List<Result> results = new ArrayList<Result>();

        public void onScanResult(Result result) {
            results.add(result);
        }
    }

    private EwmActivityHandler handler;

    @After
    public void tearDown() {
        // Quits the handler and closes the camera driver so none stays open into the next test.
        handler.quit();
        CameraManager.get().closeDriver();
    }

    private static byte[] frame(Camera.Size size, String text) throws Exception {
        int[] pixels = new int[size.width * size.height];
        // The code is square and sized to the frame height; only pixels inside its width can be
        // dark, and the rest of the frame stays white.
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = matrix != null && x < matrix.getWidth() && matrix.get(x, y);
                pixels[y * size.width + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
        return BitmapUtils.toYuvBytes(size.width, size.height, bitmap).clone();
    }

    private static void deliver(Camera camera, byte[] frame, ScanActivity activity, int expected) throws Exception {
        shadowOf(camera).invokePreviewCallback(frame);
        // Up to 200 rounds of a 10 ms sleep plus a main-looper idle, about two seconds, stopping
        // early once enough results have arrived.
        for (int i = 0; i < 200 && activity.results.size() < expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Preview frames are decoded until one holds a code; a round without one ends with null. */
    @Test
    public void previewFramesReachTheScreenAsScanResults() throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        CameraManager.init();
        assertTrue(CameraManager.get().openDriver(activity, new SurfaceView(activity).getHolder()));
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        handler = new EwmActivityHandler(activity);

        // A blank frame must yield no result, while the frame holding the code yields its text as
        // the first entry.
        deliver(camera, frame(size, null), activity, 1);
        assertTrue(activity.results.isEmpty());
        deliver(camera, frame(size, "134567890123456789"), activity, 1);
        assertEquals("134567890123456789", activity.results.get(0).getText());

        // After stop, 21 seconds of virtual time pass, and a blank frame then ends the round with
        // a null result as the second entry.
        handler.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        deliver(camera, frame(size, null), activity, 2);
        assertEquals(2, activity.results.size());
        assertNull(activity.results.get(1));
    }
}
