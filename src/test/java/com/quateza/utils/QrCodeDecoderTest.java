/*
 * Checks a round trip: QrCodeUtils writes a QR image of a URL to a file, and QrCodeDecoder reads
 * the same text back from that path.
 */
package com.quateza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QrCodeDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The share/collect QR image file is read back by the scanner's album path. */
    @Test
    public void decoderReadsBackTheWrittenQrImage() {
        // The file lives in a JUnit temporary folder, which is removed after the test.
        String path = new File(folder.getRoot(), "_1.jpg").getPath();
        // The non-ASCII query value makes the round trip cover characters outside ASCII as well.
        String url = "https://pay.example/api.php?map=share&uid=10086&name=收款";

        // createQrImage reports with true that the file was written, and only then is decoding
        // tried.
        assertTrue(QrCodeUtils.createQrImage(url, 240, 240, null, path));
        assertEquals(url, QrCodeDecoder.decodeQrCodeFromPath(path));
    }
}
