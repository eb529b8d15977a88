/*
 * Launches CaptureActivity through Robolectric with the camera permission already granted. It
 * passes a decoded QR result straight to onScanResult, skipping the camera, and checks what the
 * activity returns to its caller.
 */
package com.quateza.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** Opened as DianQianMposBindActivity opens it: the decoded text goes back as "codedContent". */
    @Test
    public void returnsTheDecodedTextAsCodedContent() {
        // Granted before setup; with the permission in place, the activity is expected to stay
        // open after creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        // The result is built with only its text and format; the raw bytes and result points are
        // null.
        activity.onScanResult(new Result("DQ20240001", null, null, BarcodeFormat.QR_CODE));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("DQ20240001", shadowOf(activity).getResultIntent().getStringExtra("codedContent"));
        // Besides the extra and RESULT_OK, the activity must be finishing, so that the result is
        // handed back to the caller.
        assertTrue(activity.isFinishing());
    }
}
