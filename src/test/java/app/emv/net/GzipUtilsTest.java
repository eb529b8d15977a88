/*
 * Round-trips repetitive EMV-style text through GzipUtils, and checks that input which is not gzip
 * fails with IOException.
 */
package app.emv.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.Charset;

import org.junit.Test;

public class GzipUtilsTest {

    @Test
    public void compressedBytesDecompressToTheOriginal() throws IOException {
        StringBuilder sb = new StringBuilder();
        // 500 copies of one 28-character string give 14,000 bytes, repetitive enough that the gzip
        // output must be shorter.
        for (int i = 0; i < 500; i++) {
            sb.append("9F02060000000012505F2A020156");
        }
        byte[] data = sb.toString().getBytes(Charset.forName("UTF-8"));

        byte[] compressed = GzipUtils.compress(data);
        assertTrue(compressed.length < data.length);
        assertArrayEquals(data, GzipUtils.decompress(compressed));
    }

    @Test(expected = IOException.class)
    public void decompressRejectsDataThatIsNotGzip() throws IOException {
        // Four bytes with no gzip header must raise IOException rather than return data.
        GzipUtils.decompress(new byte[]{1, 2, 3, 4});
    }
}
